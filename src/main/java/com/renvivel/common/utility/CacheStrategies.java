package com.renvivel.common.utility;

import io.reactivex.Single;

public final class CacheStrategies
{
    /**
     * Stores a network result in the cache and returns what the request emits.
     */
    public interface CacheHandler<T>
    {
        T updateCache(T value);
    }

    /**
     * Always asks the network; its result passes through the handler's updateCache, and a network
     * or cache error reaches the subscriber.
     */
    @SuppressWarnings("unchecked")
    public static <T> Single<T> requestAlwaysNetwork(Single<T> network, CacheHandler<T> handler)
    {
        return Single.create(new NetworkOnSubscribe(network, handler));
    }

    private CacheStrategies()
    {
    }
}
