package com.renvivel.common.guava;

import com.google.common.util.concurrent.FutureCallback;

/**
 * A future callback that is told, after onSuccess or onFailure, that the future has finished.
 *
 * @param <V> The value type
 */
public interface FinishingFutureCallback<V> extends FutureCallback<V>
{
	void onFinish();
}
