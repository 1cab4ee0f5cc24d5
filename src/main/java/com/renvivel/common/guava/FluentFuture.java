/*
 * Wraps a ListenableFuture so that Guava's Futures operations chain as method calls. Each
 * operation applies the Futures call to the wrapped delegate and wraps the derived future again
 * through from. Overloads without an executor use directExecutor, so their function runs on
 * whichever thread completes the source future.
 */
package com.renvivel.common.guava;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * A fluent wrapper around a listenable future.
 *
 * @param <V> The value type
 */
public final class FluentFuture<V> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<V>
{
	private FluentFuture(ListenableFuture<V> future)
	{
		super(future);
	}

	public static <V> FluentFuture<V> from(ListenableFuture<V> future)
	{
		// An existing FluentFuture is returned as it is, so wrapping twice never nests.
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
	 * Without an explicit executor, the fallback runs on the executor returned by MoreExecutors.directExecutor().
	 */
	public final <X extends Throwable> FluentFuture<V> catching(
			Class<X> exceptionType, Function<? super X, ? extends V> fallback)
	{
		return catching(exceptionType, fallback, MoreExecutors.directExecutor());
	}

	public final <X extends Throwable> FluentFuture<V> catching(
			Class<X> exceptionType,
			Function<? super X, ? extends V> fallback,
			Executor executor)
	{
		// When the delegate fails with an instance of exceptionType, the fallback's value becomes
		// the result; other failures and successes pass through unchanged.
		return from(Futures.catching(delegate(), exceptionType, fallback, executor));
	}

	public final <O> FluentFuture<O> transform(Function<? super V, ? extends O> function)
	{
		return transform(function, MoreExecutors.directExecutor());
	}

	public final <O> FluentFuture<O> transform(Function<? super V, ? extends O> function, Executor executor)
	{
		return from(Futures.transform(delegate(), function, executor));
	}

	public final <O> FluentFuture<O> transformAsync(AsyncFunction<? super V, ? extends O> function)
	{
		return transformAsync(function, MoreExecutors.directExecutor());
	}

	public final <O> FluentFuture<O> transformAsync(AsyncFunction<? super V, ? extends O> function, Executor executor)
	{
		// The function returns a future, and the result completes only when that inner future
		// does.
		return from(Futures.transformAsync(delegate(), function, executor));
	}

	public final FluentFuture<V> addCallback(FutureCallback<? super V> callback, Executor executor)
	{
		// MoreFutures.addCallback returns the same delegate, so the returned wrapper carries the
		// original result and further steps can chain after the callback.
		return from(MoreFutures.addCallback(delegate(), callback, executor));
	}

	public final <R> FluentFuture<R> compose(Function<FluentFuture<V>, FluentFuture<R>> transformer)
	{
		Objects.requireNonNull(transformer, "transformer can't be null");
		// The transformer's return value goes back as it is, without passing through from.
		return transformer.apply(this);
	}
}
