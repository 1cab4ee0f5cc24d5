/*
 * Forwards a failure of the cache update to the outer Single through the emitter held by the
 * owning NetworkSuccessConsumer.
 */
package com.renvivel.common.utility;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class ErrorResultConsumer
    implements Consumer<Throwable>
{

    @Override
    public void accept(@NonNull final Throwable throwable)
        throws Exception
    {
        // tryOnError drops the error if the emitter is already disposed or terminated.
        parent.emitter.tryOnError(throwable);
    }

    final NetworkSuccessConsumer parent;

    ErrorResultConsumer(final NetworkSuccessConsumer parent)
    {
        this.parent = parent;
    }
}
