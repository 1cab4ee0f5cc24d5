package com.renvivel.common.guava;

import com.google.common.util.concurrent.FutureCallback;

/**
 * The base of the library's own future callbacks.
 *
 * @param <V> The value type
 */
public abstract class GuavaFutureCallback<V> implements FutureCallback<V>
{
}
