/*
 * Handles a failed network Single by logging the handler and passing the error to the emitter of
 * the outer subscriber.
 */
package com.renvivel.common.utility;

import io.reactivex.SingleEmitter;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class NetworkErrorConsumer
    implements Consumer<Throwable>
{

    @Override
    public void accept(@NonNull final Throwable throwable)
        throws Exception
    {
        Log.d("CacheStrategies", "requestAlwaysNetwork, onErrorResumeNext, network error, handler:" + parent.handler);
        // tryOnError ignores an emitter that is already disposed or terminated, instead of routing
        // the error to RxJava's global error handler.
        emitter.tryOnError(throwable);
    }

    final SingleEmitter emitter;
    final NetworkOnSubscribe parent;

    NetworkErrorConsumer(final NetworkOnSubscribe parent, final SingleEmitter emitter)
    {
        this.parent = parent;
        this.emitter = emitter;
    }
}
