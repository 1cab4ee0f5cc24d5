/*
 * Calls the handler's updateCache with the network value. An exception, or a null result rejected
 * by fromCallable, reaches ErrorResultConsumer.
 */
package com.renvivel.common.utility;

import java.util.concurrent.Callable;

class UpdateCacheCallable
    implements Callable
{

    @Override
    public Object call()
        throws Exception
    {
        return parent.parent.handler.updateCache(value);
    }

    final NetworkSuccessConsumer parent;
    final Object value;

    UpdateCacheCallable(final NetworkSuccessConsumer parent, final Object value)
    {
        this.parent = parent;
        this.value = value;
    }
}
