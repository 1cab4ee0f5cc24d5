/*
 * Passes a value from the network through the handler's updateCache and emits that call's result,
 * or its error, to the outer subscriber.
 */
package com.renvivel.common.utility;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class NetworkSuccessConsumer
    implements Consumer
{

    @Override
    public void accept(@NonNull final Object value)
        throws Exception
    {
        Log.d("CacheStrategies", "requestAlwaysNetwork, onErrorResumeNext, network success. handler:" + parent.handler);
        // fromCallable runs updateCache on the current io thread because no scheduler is given.
        // The outer emitter receives updateCache's return value, not the raw network value.
        Single.fromCallable(new UpdateCacheCallable(this, value)).subscribe(new SuccessResultConsumer(this), new ErrorResultConsumer(this));
    }

    final SingleEmitter emitter;
    final NetworkOnSubscribe parent;

    NetworkSuccessConsumer(final NetworkOnSubscribe parent, final SingleEmitter emitter)
    {
        this.parent = parent;
        this.emitter = emitter;
    }
}
