/*
 * Exercises the futures helpers end to end: a FluentFuture chain fed by a SettableFuture through
 * plain, async and composed transforms and then typed fallbacks, MoreFutures.addCallback posting
 * results to the Robolectric main looper, and getUninterruptibly unwrapping failures and timeouts.
 * A shared Recorder callback logs each call into a thread-safe list, so tests can compare the
 * exact sequence of calls, including the trailing finish.
 */
package com.renvivel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.common.guava.DefaultFutureCallback;
import com.renvivel.common.guava.FluentFuture;
import com.renvivel.common.guava.MoreFutures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class FuturesTest {

  @Before
  public void init() {
    // Runs before each test so the common library is initialised against the Robolectric
    // application before any helper is used.
    PfCommons.init(RuntimeEnvironment.getApplication(), Collections.singletonList("perfect"));
  }

  /** Records what a callback was told, and on which thread. */
  static final class Recorder extends DefaultFutureCallback<String> {
    /**
     * Copy-on-write because callbacks can append from a worker thread or the main looper while the
     * test thread reads the list.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Only onSuccess fills this, so index 0 is the thread that delivered the first success.
     */
    final List<Thread> threads = new CopyOnWriteArrayList<>();

    @Override
    public void onSuccess(String result) {
      calls.add("success " + result);
      threads.add(Thread.currentThread());
    }

    @Override
    public void onFailure(Throwable t) {
      calls.add("failure " + t.getMessage());
      // Passes the failure on to the base class after recording it; every expected failure
      // sequence in these tests is followed by finish.
      super.onFailure(t);
    }

    @Override
    public void onFinish() {
      calls.add("finish");
    }
  }

  @Test
  public void fluentFuturesChainTransformsFallbacksAndCallbacks() throws Exception {
    final SettableFuture<Integer> source = SettableFuture.create();
    final FluentFuture<Integer> fluent = FluentFuture.from(source);
    assertSame(fluent, FluentFuture.from(fluent));
    // Worked trace for source 21: doubled to 42, wrapped asynchronously as n=42, then composed to
    // append an exclamation mark, giving n=42!.
    final FluentFuture<String> chained = fluent
        .transform(n -> n * 2)
        .transformAsync(n -> Futures.immediateFuture("n=" + n))
        .compose(f -> f.transform(s -> s + "!"));
    final Recorder recorder = new Recorder();
    // The direct executor runs the callback on whichever thread completes the chain, here the set
    // call below, so the recorder is filled before get returns.
    chained.addCallback(recorder, MoreExecutors.directExecutor());
    source.set(21);
    assertEquals("n=42!", chained.get());
    assertEquals(List.of("success n=42!", "finish"), recorder.calls);

    final FluentFuture<String> failed = FluentFuture.from(Futures.<String>immediateFailedFuture(new IOException("offline")));
    assertEquals("cached", failed.catching(IOException.class, e -> "cached").get());
    final FluentFuture<String> uncaught = failed.catching(IllegalStateException.class, e -> "never");
    // The fallback only matches IllegalStateException, so the IOException stays and
    // getUninterruptibly rethrows it unwrapped rather than as an ExecutionException.
    assertThrows(IOException.class, () -> MoreFutures.getUninterruptibly(uncaught));
  }

  @Test
  public void moreFuturesCallsBackOnTheMainThreadAndFinishesAfterEitherOutcome() throws Exception {
    final Recorder succeeded = new Recorder();
    final SettableFuture<String> value = SettableFuture.create();
    assertSame(value, MoreFutures.addCallback(value, succeeded));
    Executors.newSingleThreadExecutor().submit(() -> value.set("v")).get();
    // The value is already set on the worker, yet nothing is recorded until the main looper is
    // drained on the next line.
    assertEquals(List.of(), succeeded.calls);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("success v", "finish"), succeeded.calls);
    assertSame(Looper.getMainLooper().getThread(), succeeded.threads.get(0));

    final Recorder failed = new Recorder();
    // Even an already failed future reports only after the main looper runs.
    MoreFutures.addCallback(Futures.immediateFailedFuture(new IOException("down")), failed);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("failure down", "finish"), failed.calls);

    final Recorder promoted = new Recorder();
    // promote yields a plain FutureCallback; calling its onFailure directly records failure then
    // finish with no looper step.
    final FutureCallback<String> plain = promoted.promote();
    plain.onFailure(new IOException("once"));
    assertEquals(List.of("failure once", "finish"), promoted.calls);
  }

  @Test
  public void getUninterruptiblyRethrowsTheCauseOrTheTimeout() {
    final IOException cause = new IOException("cause");
    final IOException thrown = assertThrows(IOException.class,
        () -> MoreFutures.getUninterruptibly(Futures.immediateFailedFuture(cause)));
    assertSame(cause, thrown);
    assertEquals("done", MoreFutures.getUninterruptibly(Futures.immediateFuture("done")));
    assertThrows(java.util.concurrent.TimeoutException.class,
        () -> MoreFutures.getUninterruptibly(SettableFuture.create(), 1, java.util.concurrent.TimeUnit.MILLISECONDS));
  }
}
