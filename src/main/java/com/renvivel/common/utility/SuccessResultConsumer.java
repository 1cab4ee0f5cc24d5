/*
 * Delivers the value returned by updateCache to the outer Single through the emitter kept in the
 * parent NetworkSuccessConsumer.
 */
package com.renvivel.common.utility;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class SuccessResultConsumer
    implements Consumer
{

    @Override
    public void accept(@NonNull final Object value)
        throws Exception
    {
        parent.emitter.onSuccess(value);
    }

    final NetworkSuccessConsumer parent;

    SuccessResultConsumer(final NetworkSuccessConsumer parent)
    {
        this.parent = parent;
    }
}
