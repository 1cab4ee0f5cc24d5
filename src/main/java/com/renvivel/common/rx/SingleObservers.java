package com.renvivel.common.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.Objects;

/**
 * A factory which generates {@code SingleObserver}.
 */
public final class SingleObservers {
    /**
     * Create a single observer with success consumer.
     * @param onSuccess is the handler responsible for handling successfully handled value.
     */
    public static <T> ConsumerSingleObserver<T> onSuccess(final Consumer<? super T> onSuccess) {
        // Fails fast on a null handler, at creation time rather than when the single succeeds;
        // errors are logged, not rethrown.
        return new ConsumerSingleObserver<>(Objects.requireNonNull(onSuccess, "onSuccess can't be null"), ErrorConsumers.errorConsumer);
    }

    private SingleObservers() {
    }
}
