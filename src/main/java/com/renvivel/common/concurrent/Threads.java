/*
 * Static helpers that test or assert whether the caller is on the main thread, as
 * PfCommons.isMainThread reports it, and that hand a throwable to the current thread's handler.
 */
package com.renvivel.common.concurrent;

import com.renvivel.common.PfCommons;

public final class Threads
{
	public static void assertMainThread()
	{
		if (isWorkerThread())
		{
			throw new AssertionError("You must call this method on the main thread.");
		}
	}

	public static void assertWorkerThread()
	{
		if (isMainThread())
		{
			throw new AssertionError("You must call this method on a worker thread.");
		}
	}

	public static boolean isMainThread()
	{
		return PfCommons.isMainThread();
	}

	public static boolean isWorkerThread()
	{
		return !isMainThread();
	}

	public static void dispatchUncaughtException(Throwable uncaughtException)
	{
		Thread thread = Thread.currentThread();
		Thread.UncaughtExceptionHandler exceptionHandler = thread.getUncaughtExceptionHandler();
		// The throwable goes to the handler and is not rethrown; if no handler is returned, it is
		// dropped and the method simply returns.
		if (exceptionHandler != null)
		{
			exceptionHandler.uncaughtException(thread, uncaughtException);
		}
	}

	private Threads()
	{
	}
}
