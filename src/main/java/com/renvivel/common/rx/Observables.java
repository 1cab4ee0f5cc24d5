package com.renvivel.common.rx;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

/**
 * A utility class for {@code Observable}.
 */
public final class Observables {
    /**
     * Retrieves all items of an observable and then convert the result as a concrete container {@link List}.
     *
     * @param <T> type of the {@link Observable}'s publish item
     */
    public static <T> Function<? super Observable<T>, List<T>> list() {
        return new Function<Observable<T>, List<T>>() {
            @Override
            public List<T> apply(final Observable<T> observable) throws Exception {
                // Blocks the calling thread until the observable completes; an observable that
                // never completes never returns, and an error is rethrown from here.
                return observable.toList().blockingGet();
            }
        };
    }

    /**
     * Retrieves all items of an observable and then convert the result as a concrete container array.
     *
     * @param containerType class type of {@code <T>[]}
     * @param <T> type of the {@link Observable}'s publish item
     */
    public static <T> Function<? super Observable<T>, T[]> array(final Class<T[]> containerType) {
        return new Function<Observable<T>, T[]>() {
            @Override
            public T[] apply(final Observable<T> observable) throws Exception {
                // toArray yields Object[], which cannot be cast to T[], so the elements are copied
                // into a new array of the requested runtime type.
                final Object[] rawArray = observable.toList().blockingGet().toArray();
                // An element that is not an instance of the component type of containerType makes
                // this throw ArrayStoreException.
                return Arrays.copyOf(rawArray, rawArray.length, containerType);
            }
        };
    }

    private Observables() {
    }
}
