package com.renvivel.common.debug;

import android.annotation.TargetApi;
import android.util.Log;
import android.util.LogPrinter;
import android.util.Printer;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A collection of time elapsed for named execution.  The time unit elapsed could be defined in this counter.
 * <p>
 * Usage example:
 * <pre><code>
 *     // using millisecond in default
 *     PerformanceCounter counter = PerformanceCounter.create("MyMethod");
 *
 *     try (Tracer t = counter.startTracing()) // use java7 try-with-resources statement
 *     {
 *         // do your thing
 *     }
 *
 *     // or manually
 *     Tracer tracer = counter.startTracing();
 *     //do your thing
 *     long elapsed = tracer.stopTracing();
 *
 *     // get the tracing value
 *     long average = counter.getAverage();
 *     long min = counter.getMin();
 *     long max = counter.getMax();
 *
 *     // Output elapsed tracer to Logcat
 *     counter.setPrinter(new LogPrinter(Log.DEBUG, "My Counter"));
 *     counter.startTracing(); // and stop tracing, the performance will be output to Logcat
 * </code></pre>
 *
 */
public class PerformanceCounter
{
	@TargetApi(19)
	public interface Tracer extends AutoCloseable
	{
		/**
		 * Stop tracing this section and return elapsed time.
		 *
		 * @return The elapsed time from startTracing until now.
		 */
		public long stopTracing();

		/**
		 * Force running {@link #stopTracing} if user doesn't call stopTracing.
		 */
		@Override
		public void close();
	}
	public interface Reporter
	{
		void report(PerformanceCounter counter, long elapsed);
	}

	private final String name;
	private final TimeUnit unit;

	/**
	 * Sentinels: until the first stopTracing, getMin returns Long.MAX_VALUE and getMax returns
	 * Long.MIN_VALUE.
	 */
	private long min = Long.MAX_VALUE;
	private long max = Long.MIN_VALUE;
	private long totalNanos;
	private long count;

	private Reporter reporter;

	/**
	 * Creates a performance counter using the specified name.  The time unit use millisecond used for counter.
	 *
	 * @param name The performance counter name
	 * @return New performance counter instance.
	 */
	public static PerformanceCounter create(String name)
	{
		return create(name, TimeUnit.MILLISECONDS);
	}

	/**
	 * Creates a performance counter using the specified name and elapsed time unit.
	 *
	 * @param name The performance counter name
	 * @param unit The time unit used for elapsed time
	 * @return New performance counter instance.
	 */
	public static PerformanceCounter create(String name, TimeUnit unit)
	{
		return new PerformanceCounter(name, unit);
	}

	public static PerformanceCounter createIf(boolean cond, String name)
	{
		return createIf(cond, name, TimeUnit.MILLISECONDS);
	}

	public static PerformanceCounter createIf(boolean cond, String name, TimeUnit unit)
	{
		return cond ? create(name, unit) : NOP_COUNTER;
	}

	/**
	 * Shared counter for createIf(false) that never records anything; its name is null and its
	 * totals, always 0, read in milliseconds.
	 */
	public static final PerformanceCounter NOP_COUNTER = new PerformanceCounter(null, TimeUnit.MILLISECONDS)
	{
		@Override
		public Tracer startTracing()
		{
			return NOP_TRACER;
		}
	};

	/**
	 * Returns 0 and never touches counter state, so disabled counters cost nothing beyond the
	 * call.
	 */
	private static final Tracer NOP_TRACER = new Tracer()
	{
		@Override
		public long stopTracing()
		{
			return 0;
		}

		@Override
		public void close()
		{
			// NOP
		}
	};

	private PerformanceCounter(String name, TimeUnit unit)
	{
		this.name = name;
		this.unit = unit;
		// Reports every stopTracing to Logcat at DEBUG level, tagged with the counter name, until
		// replaced.
		reporter = new PrinterReporter(new LogPrinter(Log.DEBUG, this.name));
	}

	public void setReporter(Reporter reporter)
	{
		this.reporter = Objects.requireNonNull(reporter);
	}

	public void setPrinter(Printer printer)
	{
		setReporter(new PrinterReporter(printer));
	}

	private static class PrinterReporter implements Reporter
	{
		private final Printer printer;

		protected PrinterReporter(Printer printer)
		{
			this.printer = Objects.requireNonNull(printer);
		}

		@Override
		public final void report(PerformanceCounter counter, long elapsed)
		{
			final long count = counter.getTimes();
			final long total = counter.getTotalElapsed();
			final long average = counter.getAverage();
			final long min = counter.getMin();
			final long max = counter.getMax();
			String message = "#" + count + " elapsed:" + elapsed + " total:" + total + " avg/min/max:" + average + "/" + min + "/" + max;
			printer.println(message);
		}
	}

	public Tracer startTracing()
	{
		return new TracerImpl();
	}

	private class TracerImpl implements Tracer
	{
		private PerformanceCounter counter;
		private long startNanos;

		private TracerImpl()
		{
			counter = PerformanceCounter.this;
			startNanos = System.nanoTime();
		}

		@Override
		public long stopTracing()
		{
			// Marks a tracer already stopped; a second stopTracing would record a bogus elapsed
			// time when assertions are off.
			assert startNanos >= 0;
			long elapsedNanos = System.nanoTime() - startNanos;
			startNanos = -1;
			// Totals accumulate in nanoseconds and convert only on read, so the truncation of each
			// sample does not pile up.
			counter.totalNanos += elapsedNanos;
			// Converting truncates, so with milliseconds a 1.9 ms section counts as 1 toward min
			// and max.
			long elapsed = counter.convertNanos(elapsedNanos);
			if (counter.min > elapsed)
			{
				counter.min = elapsed;
			}
			if (counter.max < elapsed)
			{
				counter.max = elapsed;
			}
			counter.count++;
			// Runs after all fields are updated, so the reporter sees statistics that include this
			// sample.
			counter.reporter.report(counter, elapsed);
			return elapsed;
		}

		@Override
		public void close()
		{
			// Lets try-with-resources close a tracer already stopped manually without counting it
			// twice.
			if (startNanos >= 0)
			{
				stopTracing();
			}
		}
	}

	public long getMin()
	{
		return min;
	}

	public long getMax()
	{
		return max;
	}

	public long getTotalElapsed()
	{
		return convertNanos(totalNanos);
	}

	public long getTimes()
	{
		return count;
	}

	public long getAverage()
	{
		// Averages in nanoseconds, then converts: 3 samples totalling 5,000,000 ns give 1,666,667
		// ns, which is 1 ms. With no samples, returns 0.
		return count > 0 ? convertNanos(Math.round(totalNanos / (double) count)) : 0;
	}

	private long convertNanos(long nanos)
	{
		return unit.convert(nanos, TimeUnit.NANOSECONDS);
	}
}
