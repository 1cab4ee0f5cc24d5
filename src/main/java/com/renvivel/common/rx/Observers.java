package com.renvivel.common.rx;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;

/**
 * A factory which generates {@code Observer}.
 */
public final class Observers {
    /**
     * Creates an observer that ignores all items and completion and logs errors.
     */
    public static <T> LambdaObserver<T> nop() {
        // Every item and the subscription callback are ignored; only errors produce output,
        // through the shared logging consumer.
        return new LambdaObserver<>(Functions.emptyConsumer(), ErrorConsumers.errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    private Observers() {
    }
}
