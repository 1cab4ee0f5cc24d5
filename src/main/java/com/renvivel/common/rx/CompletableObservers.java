package com.renvivel.common.rx;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.CallbackCompletableObserver;

/**
 * Provides a factory method for a {@code CompletableObserver}.
 */
public final class CompletableObservers {
    /**
     * Creates an observer that ignores completion and logs errors.
     */
    public static CallbackCompletableObserver nop() {
        // Errors go to the shared logging consumer; completion runs the library's empty action, so
        // a terminated stream leaves no trace beyond the log.
        return new CallbackCompletableObserver(ErrorConsumers.errorConsumer, Functions.EMPTY_ACTION);
    }

    private CompletableObservers() {
    }
}
