package com.renvivel.common.guava;

import com.renvivel.common.utility.Log;
import com.google.common.util.concurrent.FutureCallback;

/**
 * The default future implementation which the onFailure method gives default log behaviour.
 *
 * @param <V> The value type
 */
public class DefaultFutureCallback<V> implements FinishingFutureCallback<V>
{
	@Override
	public void onSuccess(V result)
	{
		// do nothing by default
	}

	@Override
	public void onFailure(Throwable t)
	{
		// Default failure handling only logs, so errors do not propagate unless a subclass
		// overrides this.
		Log.e("DefaultFutureCallback", "onFailure", t);
	}

	@Override
	public void onFinish()
	{
		// do nothing by default
	}

	/**
	 * Adapts this callback so onFinish runs after onSuccess or onFailure when used as a plain
	 * FutureCallback.
	 */
	public final FutureCallback<V> promote()
	{
		return MoreFutures.toFutureCallback(this);
	}
}
