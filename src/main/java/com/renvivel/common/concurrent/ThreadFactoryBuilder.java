package com.renvivel.common.concurrent;

import java.util.Objects;
import java.util.concurrent.ThreadFactory;

/**
 * A convenient thread factory used to define specific thread name and priority.
 * It could be used on thread pool and provide additional thread instructions.
 * <p>
 * Usage example:
 * <code>
 *     // Use default priority and remove counter in thread name
 *     Executors.newSingleTheadExecutor(new ThreadFactoryBuilder().withName("My Thread").build());
 *
 *     // Use default priority and counter in thread name
 *     Executors.newCachedThreadPool(new ThreadFactoryBuilder().withNameAndCounter("MyThread").build());
 * </code>
 */
public final class ThreadFactoryBuilder
{
	private String name;
	private boolean withCounter;
	private boolean hasPriority;
	/**
	 * Only applied when withPriority was called; otherwise threads keep the priority they inherit.
	 */
	private int priority = android.os.Process.THREAD_PRIORITY_DEFAULT;

	/**
	 * Define the thread name and remove counter from it.
	 * @param name The thread name
	 * @return This builder
	 */
	public final ThreadFactoryBuilder withName(String name)
	{
		this.name = Objects.requireNonNull(name);
		withCounter = false;
		return this;
	}

	/**
	 * Define the thread name and counter. Counter is appended after name.
	 * @param name The thread name
	 * @return This builder
	 */
	public final ThreadFactoryBuilder withNameAndCounter(String name)
	{
		this.name = Objects.requireNonNull(name);
		withCounter = true;
		return this;
	}

	/**
	 * Define the Android thread priority. It is used on the thread method
	 * {@link android.os.Process#setThreadPriority(int)}. The default value is
	 * {@link android.os.Process#THREAD_PRIORITY_DEFAULT}
	 *
	 * @param priority The Android thread priority
	 * @return This builder
	 */
	public final ThreadFactoryBuilder withPriority(int priority)
	{
		this.priority = priority;
		hasPriority = true;
		return this;
	}

	/**
	 * Returns a thread factory used for construct new thread instances.
	 *
	 * @return A thread factory instance.
	 */
	public final ThreadFactory build()
	{
		// The factory copies the builder's state here, so later builder changes do not affect
		// factories already built.
		return new PriorityThreadFactory(this);
	}

	static final class PriorityThreadFactory implements ThreadFactory
	{
		private final boolean applyPriority;
		private final int priority;
		private final ThreadFactory delegate;

		private PriorityThreadFactory(ThreadFactoryBuilder builder)
		{
			applyPriority = builder.hasPriority;
			priority = builder.priority;
			// If neither name method was called, name is null and is passed to the factory as is.
			delegate = builder.withCounter ? NamedThreadFactory.withNameAndCounter(builder.name)
					: NamedThreadFactory.withName(builder.name);
		}

		@Override
		public final Thread newThread(Runnable r)
		{
			// Wrapping happens only when a priority was set explicitly, so default builds add no
			// setThreadPriority call.
			if (applyPriority)
			{
				r = new PriorityRunnable(r, priority);
			}
			return delegate.newThread(r);
		}
	}

	/**
	 * Sets the Android priority from inside the new thread, because setThreadPriority(int) affects
	 * the calling thread.
	 */
	static final class PriorityRunnable implements Runnable
	{
		private final Runnable delegate;
		private final int priority;

		private PriorityRunnable(Runnable delegate, int priority)
		{
			this.delegate = delegate;
			this.priority = priority;
		}

		@Override
		public final void run()
		{
			// Runs before the task body, so the whole task executes at the requested priority.
			android.os.Process.setThreadPriority(priority);
			delegate.run();
		}

	}
}
