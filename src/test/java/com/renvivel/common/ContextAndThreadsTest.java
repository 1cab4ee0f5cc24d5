package com.renvivel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renvivel.common.concurrent.CallingThread;
import com.renvivel.common.concurrent.NamedThreadFactory;
import com.renvivel.common.concurrent.ThreadFactoryBuilder;
import com.renvivel.common.concurrent.Threads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@RunWith(RobolectricTestRunner.class)
public class ContextAndThreadsTest {
  private final ExecutorService worker = Executors.newSingleThreadExecutor();

  @Before
  public void init() {
    PfCommons.init(RuntimeEnvironment.getApplication(), Collections.singletonList("perfect"));
  }

  @Test
  public void initKeepsTheApplicationContextWhichIsRequiredBeforeUse() {
    ReflectionHelpers.setStaticField(PfCommons.class, "appContext", null);
    assertThrows(IllegalStateException.class, PfCommons::getApplicationContext);
    final Context activityLike = new android.content.ContextWrapper(RuntimeEnvironment.getApplication());
    PfCommons.init(activityLike, Collections.singletonList("perfect"));
    assertSame(RuntimeEnvironment.getApplication(), PfCommons.getApplicationContext());
    assertEquals(Collections.singletonList("perfect"), PfCommonsJni.getLibraryNames());
  }

  @Test
  public void runOnUiThreadRunsAtOnceOnTheMainThreadAndPostsFromAWorker() throws Exception {
    final List<String> ran = new CopyOnWriteArrayList<>();
    PfCommons.runOnUiThread(() -> ran.add("main"));
    assertEquals(List.of("main"), ran);
    worker.submit(() -> PfCommons.runOnUiThread(() -> ran.add(Thread.currentThread().getName()))).get();
    assertEquals(1, ran.size());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Looper.getMainLooper().getThread().getName(), ran.get(1));
    assertTrue(PfCommons.post(() -> ran.add("posted")));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("posted", ran.get(2));
  }

  @Test
  public void threadAssertionsTellTheMainThreadFromAWorker() throws Exception {
    Threads.assertMainThread();
    assertThrows(AssertionError.class, Threads::assertWorkerThread);
    assertTrue(worker.submit(() -> {
      Threads.assertWorkerThread();
      assertThrows(AssertionError.class, Threads::assertMainThread);
      return Threads.isWorkerThread();
    }).get());
  }

  @Test
  public void callingThreadRunsOnTheMainThreadOrInline() throws Exception {
    final List<Thread> ran = new CopyOnWriteArrayList<>();
    worker.submit(() -> {
      CallingThread.ANY.execute(() -> ran.add(Thread.currentThread()));
      CallingThread.MAIN.execute(() -> ran.add(Thread.currentThread()));
    }).get();
    assertEquals(1, ran.size());
    assertFalse(ran.get(0) == Looper.getMainLooper().getThread());
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(Looper.getMainLooper().getThread(), ran.get(1));
  }

  @Test
  public void threadFactoriesNameThreadsWithOrWithoutACounter() throws Exception {
    final ThreadFactory named = NamedThreadFactory.withName("single");
    assertEquals("single", named.newThread(() -> { }).getName());
    assertEquals("single", named.newThread(() -> { }).getName());
    final ThreadFactory counted = NamedThreadFactory.withNameAndCounter("pool-");
    assertEquals("pool-0", counted.newThread(() -> { }).getName());
    assertEquals("pool-1", counted.newThread(() -> { }).getName());

    final ThreadFactory built = new ThreadFactoryBuilder().withNameAndCounter("bg")
        .withPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND).build();
    final int[] priority = new int[1];
    final Thread thread = built.newThread(() -> priority[0] = android.os.Process.getThreadPriority(0));
    assertEquals("bg0", thread.getName());
    thread.start();
    thread.join();
    assertEquals(android.os.Process.THREAD_PRIORITY_BACKGROUND, priority[0]);
    assertEquals("plain", new ThreadFactoryBuilder().withNameAndCounter("bg").withName("plain").build()
        .newThread(() -> { }).getName());
  }
}
