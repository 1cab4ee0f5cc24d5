package com.renvivel.common.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A convenient ThreadFactory implementation.
 *
 * Example usage:
 * <pre><code>
 *     // Removes the counter number after name
 *     Executors.newSingleTheadExecutor(NamedThreadFactory.withName("My Thread"));
 *
 *     // Use counter number after name
 *     Executors.newCachedThreadPool(NamedThreadFactory.withNameAndCounter("MyThread"));
 * </code></pre>
 */
public abstract class NamedThreadFactory implements ThreadFactory
{
	/**
	 * Appends a per-factory counter starting at 0, so threads are named "name0", "name1" and so
	 * on.
	 */
	private static final class Counter extends NamedThreadFactory
	{
		private final AtomicInteger counter = new AtomicInteger();
		private String name;

		Counter(String name)
		{
			this.name = name;
		}

		@Override
		protected final String threadName()
		{
			// getAndIncrement keeps the names distinct when several threads are created
			// concurrently by a pool.
			return name + counter.getAndIncrement();
		}
	}

	/**
	 * @param name Thread name
	 * @return Creates a name and counter based thread factory.
	 */
	public static ThreadFactory withNameAndCounter(String name)
	{
		return new Counter(name);
	}

	/**
	 * Every thread from this factory gets the same name, so it fits single-thread executors.
	 */
	private static final class SingleThread extends NamedThreadFactory
	{
		private String name;

		SingleThread(String name)
		{
			this.name = name;
		}

		@Override
		protected final String threadName()
		{
			return name;
		}

	}

	/**
	 * @param name The thread name
	 * @return Creates a name only thread factory.
	 */
	public static ThreadFactory withName(String name)
	{
		return new SingleThread(name);
	}

	@Override
	public Thread newThread(Runnable r)
	{
		// The thread name is computed once per thread; the counter variant advances on each call.
		return new Thread(r, threadName());
	}

	protected abstract String threadName();
}
