package com.renvivel.common.guava;

import com.renvivel.thirdparty.com.getkeepsafe.relinker.ReLinker;
import com.renvivel.thirdparty.com.google.common.base.Function;
import com.renvivel.thirdparty.com.google.common.util.concurrent.FutureCallback;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Futures;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.o;
import com.renvivel.thirdparty.com.google.common.util.concurrent.v;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * A fluent wrapper around a listenable future.
 *
 * @param <V> The value type
 */
public final class FluentFuture<V> extends o.a<V>
{
	private FluentFuture(ListenableFuture<V> future)
	{
		super(future);
	}

	/**
	 * Avoids double wrapping when the future is already fluent; a wrapped future delegates to the
	 * given one.
	 */
	public static <V> FluentFuture<V> from(ListenableFuture<V> future)
	{
		if (future instanceof FluentFuture)
		{
			return (FluentFuture<V>) future;
		}
		else
		{
			return new FluentFuture<V>(future);
		}
	}

	/**
	 * Without an explicit executor, the fallback runs on the executor returned by v.a().
	 */
	public final <X extends Throwable> FluentFuture<V> catching(
			Class<X> exceptionType, Function<? super X, ? extends V> fallback)
	{
		return catching(exceptionType, fallback, v.a());
	}

	public final <X extends Throwable> FluentFuture<V> catching(
			Class<X> exceptionType,
			Function<? super X, ? extends V> fallback,
			Executor executor)
	{
		final ListenableFuture<V> future = b();
		// Each operator returns a new FluentFuture; this instance is unchanged.
		return from(Futures.catching(future, exceptionType, fallback, executor));
	}

	public final <O> FluentFuture<O> transform(Function<? super V, ? extends O> function)
	{
		return transform(function, v.a());
	}

	public final <O> FluentFuture<O> transform(Function<? super V, ? extends O> function, Executor executor)
	{
		final ListenableFuture<V> future = b();
		return from(Futures.transform(future, function, executor));
	}

	public final <O> FluentFuture<O> transformAsync(ReLinker.c<? super V, ? extends O> function)
	{
		return transformAsync(function, v.a());
	}

	public final <O> FluentFuture<O> transformAsync(ReLinker.c<? super V, ? extends O> function, Executor executor)
	{
		final ListenableFuture<V> future = b();
		return from(Futures.transformAsync(future, function, executor));
	}

	public final FluentFuture<V> addCallback(FutureCallback<? super V> callback, Executor executor)
	{
		final ListenableFuture<V> future = b();
		// Returns this future wrapped again, not a derived one, so chained calls continue from the
		// same result.
		return from(MoreFutures.addCallback(future, callback, executor));
	}

	/**
	 * Lets reusable chains of operators be applied inline; the transformer's result is returned
	 * unchanged.
	 */
	public final <R> FluentFuture<R> compose(Function<FluentFuture<V>, FluentFuture<R>> transformer)
	{
		Objects.requireNonNull(transformer, "transformer can't be null");
		return transformer.apply(this);
	}
}
