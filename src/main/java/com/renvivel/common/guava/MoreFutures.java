package com.renvivel.common.guava;

import com.renvivel.common.concurrent.CallingThread;
import com.renvivel.common.utility.Unchecked;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class MoreFutures
{
	/**
	 * <p>Register a callback to be run on the {@linkplain CallingThread#MAIN
	 * Android main UI thread}.
	 *
	 * @param future   The source future of callback
	 * @param callback The callback to invoke when {@code future} is completed.
	 */
	public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback)
	{
		// Defaults to delivering callbacks on the UI thread through CallingThread.MAIN.
		return addCallback(future, callback, CallingThread.MAIN);
	}

	/**
	 * Registers a callback to be run on the specified executor when the
	 * {@code Future}'s computation is {@linkplain
	 * java.util.concurrent.Future#isDone() complete}.
	 * <p>
	 * A {@link FinishingFutureCallback} is adapted so that its onFinish is called
	 * after onSuccess or onFailure.
	 */
	public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor)
	{
		if (callback instanceof FinishingFutureCallback)
		{
			// Adapted so onFinish follows either outcome; other callbacks are registered
			// unchanged.
			callback = toFutureCallback((FinishingFutureCallback<V>)callback);
		}
		Futures.addCallback(future, callback, executor);
		return future;
	}

	static <V> FutureCallback<V> toFutureCallback(final FinishingFutureCallback<V> callback)
	{
		return new FinishingCallbackAdapter<V>(callback);
	}

	public static <V> V getUninterruptibly(Future<V> future)
	{
		try
		{
			return Uninterruptibles.getUninterruptibly(future);
		}
		catch (ExecutionException e)
		{
			// Unwraps ExecutionException and rethrows the task's own cause unchecked.
			throw Unchecked.of(e.getCause());
		}
	}

	public static <V> V getUninterruptibly(Future<V> future, long timeout, TimeUnit unit)
	{
		try
		{
			return Uninterruptibles.getUninterruptibly(future, timeout, unit);
		}
		catch (ExecutionException e)
		{
			throw Unchecked.of(e.getCause());
		}
		catch (TimeoutException e)
		{
			// Timeout is rethrown unchecked, so callers do not need to declare TimeoutException.
			throw Unchecked.of(e);
		}
	}

	static final class FinishingCallbackAdapter<V> implements FutureCallback<V>
	{
		private final FinishingFutureCallback<V> callback;

		FinishingCallbackAdapter(FinishingFutureCallback<V> callback)
		{
			this.callback = Objects.requireNonNull(callback);
		}

		@Override
		public final void onSuccess(V result)
		{
			try
			{
				callback.onSuccess(result);
			}
			finally
			{
				// In finally, so onFinish runs even if onSuccess throws.
				callback.onFinish();
			}
		}

		@Override
		public final void onFailure(Throwable t)
		{
			try
			{
				callback.onFailure(t);
			}
			finally
			{
				callback.onFinish();
			}
		}
	}

	private MoreFutures()
	{
	}
}
