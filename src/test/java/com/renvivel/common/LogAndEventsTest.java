/*
 * Checks four helpers against recorded output: Log sends each message to the default printer only
 * at or above the set level but to every added printer regardless, EventPublisher hands one
 * delivery task per publish to the caller's executor, Proxies reports a thrown exception to the
 * thread's uncaught handler and rethrows it, and PerformanceCounter tallies traced sections. Log
 * is configured through static calls, so resetLog restores a no-op default, removes the added
 * printer and reopens all levels after every test.
 */
package com.renvivel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvivel.common.concurrent.CallingThread;
import com.renvivel.common.debug.PerformanceCounter;
import com.renvivel.common.reflect.Proxies;
import com.renvivel.common.utility.EventPublisher;
import com.renvivel.common.utility.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogAndEventsTest {
  /**
   * Shared by every Recording, so the interleaving across printers is visible in one list.
   */
  private final List<String> printed = new CopyOnWriteArrayList<>();

  private final class Recording implements Log.Printer {
    private final String name;

    Recording(String name) {
      this.name = name;
    }

    @Override
    public int print(int priority, String tag, String msg) {
      // Only the first line of the message is kept, so any further lines don't affect the
      // comparisons.
      printed.add(name + " " + priority + " " + tag + " " + msg.split("\n")[0]);
      return 1;
    }

    @Override
    public int printThrowable(String tag, String msg, Throwable tr) {
      printed.add(name + " wtf " + tag + " " + msg + " " + tr.getClass().getSimpleName());
      return 1;
    }
  }

  private final Recording added = new Recording("added");

  @After
  public void resetLog() {
    Log.removePrinter(added);
    Log.setDefaultPrinter(Log.PrinterType.NOP);
    Log.setLogLevel(Log.VERBOSE);
  }

  @Test
  public void theDefaultPrinterGetsMessagesAtTheLevelAndAddedPrintersGetAll() {
    Log.setDefaultPrinter(new Recording("default"));
    Log.addPrinter(added);
    // With WARN, debug (priority 3) reaches only the added printer while error (6) reaches both,
    // added first; Log.d still returns 0 although the added printer returned 1.
    Log.setLogLevel(Log.WARN);
    assertEquals(0, Log.d("T", "debug"));
    assertEquals(1, Log.e("T", "error", new IOException("io")));
    assertEquals(1, Log.wtf("T", "never"));
    // wtf arrives through printThrowable with an AssertionError even though no throwable was
    // passed.
    assertEquals(List.of("added 3 T debug", "added 6 T error", "default 6 T error",
        "added wtf T never AssertionError", "default wtf T never AssertionError"), printed);
    // For an UnknownHostException the text is only its message, not a stack trace.
    assertEquals("no host", Log.getStackTraceString(new java.net.UnknownHostException("no host")));
  }

  interface Listener extends EventPublisher.Subscriber {
    void onEvent(String event);
  }

  @Test
  public void eventsReachTheSubscribersOfTheirClassUntilUnsubscribed() {
    final EventPublisher publisher = new EventPublisher();
    final List<String> received = new ArrayList<>();
    final List<Runnable> queued = new ArrayList<>();
    // Collects tasks instead of running them, so delivery happens only when the test runs the
    // queued task.
    final Executor executor = queued::add;
    publisher.subscribe(Listener.class, event -> received.add("first " + event));
    publisher.subscribe(Listener.class, event -> received.add("second " + event));
    publisher.publish(Listener.class, listener -> listener.onEvent("e1"), executor);
    assertTrue(received.isEmpty());
    // A single queued task delivers to both subscribers; the order between them is not asserted.
    queued.get(0).run();
    assertEquals(2, received.size());
    assertTrue(received.contains("first e1") && received.contains("second e1"));

    publisher.unsubscribe(Listener.class);
    // After unsubscribing the class nothing is queued or delivered, so both counts stay as they
    // were.
    publisher.publish(Listener.class, listener -> listener.onEvent("e2"), CallingThread.ANY);
    assertEquals(1, queued.size());
    assertEquals(2, received.size());
  }

  public interface Callback {
    String call(String value);
  }

  @Test
  public void aProxiedCallbackDispatchesAndRethrowsWhatItThrows() {
    final List<Throwable> dispatched = new ArrayList<>();
    final Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
    // Captures dispatched exceptions on this thread; the finally block puts the previous handler
    // back.
    Thread.currentThread().setUncaughtExceptionHandler((t, e) -> dispatched.add(e));
    try {
      final IllegalStateException failure = new IllegalStateException("bad");
      final Callback proxy = Proxies.dispatchUncaughtException(Callback.class, value -> {
        if (value == null) {
          throw failure;
        }
        return value + "!";
      });
      assertEquals("ok!", proxy.call("ok"));
      // The same instance is rethrown to the caller and also handed exactly once to the uncaught
      // handler.
      assertSame(failure, assertThrows(IllegalStateException.class, () -> proxy.call(null)));
      assertEquals(List.of(failure), dispatched);
      // A type that is not an interface is refused.
      assertThrows(IllegalArgumentException.class, () -> Proxies.dispatchUncaughtException(Object.class, new Object()));
    } finally {
      Thread.currentThread().setUncaughtExceptionHandler(previous);
    }
  }

  @Test
  public void performanceCountersRecordEachTracedSection() throws Exception {
    final PerformanceCounter counter = PerformanceCounter.create("section", TimeUnit.MICROSECONDS);
    final List<String> reports = new ArrayList<>();
    counter.setPrinter(reports::add);
    try (PerformanceCounter.Tracer ignored = counter.startTracing()) {
      // The section lasts at least 2 ms, which is at least 2000 in this counter's microsecond
      // unit.
      Thread.sleep(2);
    }
    final PerformanceCounter.Tracer tracer = counter.startTracing();
    final long elapsed = tracer.stopTracing();
    // close after stopTracing doesn't count a third section, hence two times below.
    tracer.close();
    assertEquals(2, counter.getTimes());
    assertTrue(counter.getMax() >= 2000);
    assertEquals(elapsed, counter.getMin());
    // The average of the two sections is at least (2000 + 0) / 2 = 1000, and the near-empty second
    // section gives the minimum.
    assertTrue(counter.getAverage() >= 1000);
    assertEquals(2, reports.size());
    assertTrue(reports.get(1).startsWith("#2 elapsed:" + elapsed + " total:"));

    final PerformanceCounter off = PerformanceCounter.createIf(false, "off");
    // A counter created with false measures nothing: stop returns 0 and no section or elapsed time
    // is recorded.
    assertEquals(0, off.startTracing().stopTracing());
    assertEquals(0, off.getTimes());
    assertEquals(0, off.getTotalElapsed());
  }
}
