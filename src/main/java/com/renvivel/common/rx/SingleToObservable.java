package com.renvivel.common.rx;

import com.google.common.base.Optional;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Converts a {@code Single} to an {@link Observable} of {@link Optional}.<br>
 * An error of the Single is emitted as {@code Optional.absent()}.
 */
/* package */ class SingleToObservable<T> implements Function<Single<T>, Observable<Optional<T>>> {
    @Override
    public Observable<Optional<T>> apply(final Single<T> single) throws Exception {
        // A Single emits at most one item, so the resulting observable emits exactly one Optional
        // whether it succeeds or fails.
        return single.toObservable()
                .map(new Function<T, Optional<T>>() {
                    @Override
                    public Optional<T> apply(final T value)
                            throws Exception {
                        return Optional.of(value);
                    }
                })
                .onErrorReturn(new Function<Throwable, Optional<T>>() {
                    @Override
                    public Optional<T> apply(final Throwable throwable)
                            throws Exception {
                        // The throwable is discarded here; callers only see that the value is
                        // missing, not why.
                        return Optional.absent();
                    }
                });
    }
}
