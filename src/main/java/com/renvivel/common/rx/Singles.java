package com.renvivel.common.rx;

import com.renvivel.common.guava.GuavaFutureCallback;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.observable.ObservableSingleSingle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A utility class for {@code Single}.
 */
public final class Singles {
    private Singles() {
    }

    /**
     * Subscribes to the singles in order and emits their results as one list;
     * a single that fails contributes {@code null}.
     */
    public static <T> Single<List<T>> successfulAsList(final Collection<Single<T>> singles) {
        // concatMap subscribes to the singles one at a time, so results keep collection order and
        // none runs in parallel with the next.
        final Observable<List<T>> concatSingles = Observable.fromIterable(singles)
                .concatMap(new SingleToObservable<T>())
                .buffer(Math.max(1, singles.size()))
                .map(new Function<List<Optional<T>>, List<T>>() {
                    @Override
                    public List<T> apply(final List<Optional<T>> optionals) throws Exception {
                        final List<T> result = new ArrayList<>();

                        for (final Optional<T> optional : optionals) {
                            // Absent entries become null so the output list has one slot per input
                            // single, at the same index.
                            result.add(optional.isPresent() ? optional.get() : null);
                        }

                        return result;
                    }
                });
        // With an empty collection no buffer is emitted, and this falls back to the given default,
        // an empty list.
        return new ObservableSingleSingle<>(concatSingles, Collections.<T>emptyList());
    }

    /**
     * Creates a new {@code Single} from a target {@code ListenableFuture} object.
     *
     * @param future the {@code ListenableFuture} which should be wrapped.
     * @param executor the {@code Executor} on which the future's callback runs.
     * @param <V> the enclosing type of an {@code ListenableFuture}.
     * @return a {@code Single} which responsible to handle the result or error of an {@code ListenableFuture}.
     */
    public static <V> Single<V> fromListenableFuture(final ListenableFuture<V> future, final Executor executor) {
        return Single.create(new SingleOnSubscribe<V>() {
            @Override
            public void subscribe(final SingleEmitter<V> emitter) {
                // The callback is registered when the Single is subscribed, not at creation; each
                // subscriber adds its own callback to the same future.
                Futures.addCallback(future, new GuavaFutureCallback<V>() {
                    @Override
                    public void onSuccess(final V result) {
                        emitter.onSuccess(result);
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        // tryOnError drops the error instead of routing it to the global handler
                        // when the subscriber has already disposed.
                        emitter.tryOnError(t);
                    }
                }, executor);
            }
        });
    }
}
