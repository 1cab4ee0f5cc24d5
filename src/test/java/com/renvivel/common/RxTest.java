/*
 * Covers the Rx helpers without Robolectric: Singles combining lists and adapting futures,
 * Observables collectors, no-op observers whose errors go to Log, and the always-network cache
 * strategy. An added Log printer records tag and first message line so logged errors can be
 * counted, and it is removed after each test because printers are added through static Log calls.
 */
package com.renvivel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.common.rx.CompletableObservers;
import com.renvivel.common.rx.Observables;
import com.renvivel.common.rx.Observers;
import com.renvivel.common.rx.SingleObservers;
import com.renvivel.common.rx.Singles;
import com.renvivel.common.utility.CacheStrategies;
import com.renvivel.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class RxTest {
  private final List<String> logged = new CopyOnWriteArrayList<>();
  private final Log.Printer printer = new Log.Printer() {
    @Override
    public int print(int priority, String tag, String msg) {
      logged.add(tag + ": " + msg.split("\n")[0]);
      return 0;
    }

    @Override
    public int printThrowable(String tag, String msg, Throwable tr) {
      return 0;
    }
  };

  @After
  public void removePrinter() {
    Log.removePrinter(printer);
  }

  @Test
  public void successfulAsListKeepsOrderAndGivesNullForAFailedSingle() {
    // a is delayed 20 ms yet stays first, so results follow input order, not finish order; the
    // failed single becomes null rather than failing the whole list.
    final List<Single<String>> singles = List.of(Single.just("a").delay(20, TimeUnit.MILLISECONDS),
        Single.<String>error(new IOException("lost")), Single.just("c"));
    assertEquals(Arrays.asList("a", null, "c"), Singles.successfulAsList(singles).blockingGet());
    // An empty input list completes with an empty list.
    assertEquals(List.of(), Singles.successfulAsList(List.<Single<String>>of()).blockingGet());
  }

  @Test
  public void aListenableFutureBecomesASingle() {
    final SettableFuture<String> future = SettableFuture.create();
    final Single<String> single = Singles.fromListenableFuture(future, MoreExecutors.directExecutor());
    // Completed before blockingGet, and the direct executor forwards the result at once.
    future.set("done");
    assertEquals("done", single.blockingGet());
    final Throwable error = Singles.fromListenableFuture(Futures.<String>immediateFailedFuture(new IOException("no")),
        MoreExecutors.directExecutor()).test().errors().get(0);
    assertEquals("no", error.getMessage());
  }

  @Test
  public void observablesAreCollectedIntoListsAndArrays() throws Exception {
    final Observable<String> source = Observable.just("x", "y");
    // list() and array() are functions from an Observable to its collected items.
    assertEquals(List.of("x", "y"), Observables.<String>list().apply(source));
    assertArrayEquals(new String[]{"x", "y"}, Observables.array(String[].class).apply(source));
  }

  @Test
  public void nopObserversIgnoreValuesAndLogErrors() {
    Log.addPrinter(printer);
    final List<Object> seen = new ArrayList<>();
    Observable.just(1).subscribe(Observers.nop());
    Observable.error(new IOException("o")).subscribe(Observers.nop());
    Single.just(2).subscribe(SingleObservers.onSuccess(seen::add));
    Single.error(new IOException("s")).subscribe(SingleObservers.onSuccess(seen::add));
    Completable.complete().subscribe(CompletableObservers.nop());
    Completable.error(new IOException("c")).subscribe(CompletableObservers.nop());
    assertEquals(List.of(2), seen);
    // Each of the three failures logs once under ErrorConsumers with onError as its first line; of
    // the values, only the one SingleObservers.onSuccess forwards reaches seen.
    assertEquals(List.of("ErrorConsumers: onError", "ErrorConsumers: onError", "ErrorConsumers: onError"), logged);
  }

  @Test
  public void requestAlwaysNetworkPassesTheNetworkValueThroughTheCache() {
    final List<String> cached = new CopyOnWriteArrayList<>();
    // Throws on an empty value so a failing cache step can be told apart from a network failure.
    final CacheStrategies.CacheHandler<String> handler = value -> {
      if (value.isEmpty()) {
        throw new IllegalStateException("nothing to cache");
      }
      cached.add(value);
      return "cached " + value;
    };
    // The network value goes through the handler, and the handler's return value is what the
    // single emits.
    assertEquals("cached news", CacheStrategies.requestAlwaysNetwork(Single.just("news"), handler).blockingGet());
    assertEquals(List.of("news"), cached);

    final Throwable network = CacheStrategies.requestAlwaysNetwork(Single.<String>error(new IOException("offline")), handler)
        .test().awaitDone(5, TimeUnit.SECONDS).errors().get(0);
    // A network error reaches the subscriber and the handler never runs.
    assertEquals("offline", network.getMessage());
    final Throwable cache = CacheStrategies.requestAlwaysNetwork(Single.just(""), handler)
        .test().awaitDone(5, TimeUnit.SECONDS).errors().get(0);
    assertTrue(cache instanceof IllegalStateException);
    // Neither failure added anything to the cache list.
    assertEquals(List.of("news"), cached);
  }
}
