/*
 * On each subscription, subscribes to the network Single. Its value goes through
 * NetworkSuccessConsumer, which updates the cache, and its error goes through
 * NetworkErrorConsumer. Both consumers share this object's handler and the subscriber's emitter.
 */
package com.renvivel.common.utility;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

class NetworkOnSubscribe implements SingleOnSubscribe
{
    private final Single network;
    final CacheStrategies.CacheHandler handler;

    @Override
    public void subscribe(@NonNull final SingleEmitter emitter)
            throws Exception
    {
        // observeOn makes both callbacks, including the cache update, run on the io scheduler.
        network.observeOn(Schedulers.io()).subscribe(new NetworkSuccessConsumer(this, emitter), new NetworkErrorConsumer(this, emitter));
    }

    NetworkOnSubscribe(final Single network, final CacheStrategies.CacheHandler handler)
    {
        this.network = network;
        this.handler = handler;
    }
}
