package com.renvivel.common.rx;

import com.renvivel.common.utility.Log;
import io.reactivex.functions.Consumer;

/**
 * Holds the default error consumer used by {@link SingleObservers}, {@link Observers} and
 * {@link CompletableObservers}; it logs the error.
 */
public final class ErrorConsumers {
    private static final String TAG = "ErrorConsumers";

    /**
     * Shared, stateless instance, so every factory in this package logs errors under the same tag.
     */
    public static final Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(final Throwable throwable) throws Exception {
            Log.e(TAG, "onError", throwable);
        }
    };
}
