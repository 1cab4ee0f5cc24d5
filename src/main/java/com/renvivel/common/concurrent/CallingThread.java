/*
 * Executors that pick where a task runs: MAIN passes it to PfCommons.runOnUiThread, and ANY runs
 * it inline on the calling thread.
 */
package com.renvivel.common.concurrent;

import com.renvivel.common.PfCommons;

import java.util.concurrent.Executor;

public enum CallingThread implements Executor
{
	MAIN
	{
		@Override
		public final void execute(Runnable runnable)
		{
			PfCommons.runOnUiThread(runnable);
		}
	},
	ANY
	{
		@Override
		public final void execute(Runnable command)
		{
			command.run();
		}
	};
}
