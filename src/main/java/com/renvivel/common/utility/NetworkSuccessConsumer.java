package com.renvivel.common.utility;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class NetworkSuccessConsumer
    implements Consumer
{

    @Override
    public void accept(@NonNull final Object o)
        throws Exception
    {
        Log.d("CacheStrategies", (new StringBuilder()).append("requestAlwaysNetwork, onErrorResumeNext, network success. handler:").append(parent.handler).toString());
        // The emitter completes only after updateCache; its return value, not the raw network
        // result, is what subscribers receive.
        Single.fromCallable(new UpdateCacheCallable(this, o)).subscribe(new SuccessResultConsumer(this), new ErrorResultConsumer(this));
    }

    final SingleEmitter emitter;
    final NetworkOnSubscribe parent;

    NetworkSuccessConsumer(final NetworkOnSubscribe networkonsubscribe, final SingleEmitter singleemitter)
    {
        parent = networkonsubscribe;
        emitter = singleemitter;
    }
}
