package com.renvivel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.renvivel.common.utility.DatabaseSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSharedPreferencesTest {
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  private DatabaseSharedPreferences preferences;

  @Before
  public void init() throws Exception {
    PfCommons.init(RuntimeEnvironment.getApplication(), Collections.singletonList("perfect"));
    preferences = DatabaseSharedPreferences.create("test.db");
    onWorker(() -> preferences.edit().clear().commit());
  }

  @After
  public void shutdown() {
    worker.shutdownNow();
  }

  private <T> T onWorker(Callable<T> read) throws Exception {
    try {
      return worker.submit(read).get();
    } catch (ExecutionException e) {
      throw (Exception) e.getCause();
    }
  }

  @Test
  public void everyTypeIsReadBackAfterACommit() throws Exception {
    final Set<String> set = new HashSet<>(Set.of("x", "y"));
    assertTrue(onWorker(() -> preferences.edit().putString("s", "text").putInt("i", 7).putLong("l", 1L << 40)
        .putFloat("f", 0.1f).putBoolean("b", true).putStringSet("set", set).commit()));
    set.add("z");
    onWorker(() -> {
      assertEquals("text", preferences.getString("s", null));
      assertEquals(7, preferences.getInt("i", 0));
      assertEquals(1L << 40, preferences.getLong("l", 0));
      assertEquals(0.1f, preferences.getFloat("f", 0), 0f);
      assertTrue(preferences.getBoolean("b", false));
      assertEquals(Set.of("x", "y"), preferences.getStringSet("set", null));
      assertEquals("default", preferences.getString("absent", "default"));
      assertTrue(preferences.contains("i"));
      return null;
    });
    assertThrows(AssertionError.class, () -> preferences.getInt("i", 0));
  }

  @Test
  public void appliedEditsAreReadAtOnceAndReachTheDatabase() throws Exception {
    preferences.edit().putInt("count", 1).apply();
    assertEquals(1, (int) onWorker(() -> preferences.getInt("count", 0)));
    onWorker(() -> preferences.edit().commit());
    assertEquals(Map.of("count", 1), onWorker(preferences::getAll));
  }

  @Test
  public void removeAndClearHideStoredValues() throws Exception {
    onWorker(() -> preferences.edit().putString("a", "1").putString("b", "2").putString("c", "3").commit());
    preferences.edit().remove("a").putString("b", null).apply();
    assertFalse(onWorker(() -> preferences.contains("a")));
    assertEquals("gone", onWorker(() -> preferences.getString("b", "gone")));
    assertEquals(Map.of("c", "3"), onWorker(preferences::getAll));

    preferences.edit().putInt("d", 4).clear().apply();
    assertEquals(Map.of("d", 4), onWorker(preferences::getAll));
    assertFalse(onWorker(() -> preferences.contains("c")));
    onWorker(() -> preferences.edit().commit());
    assertEquals(Map.of("d", 4), onWorker(preferences::getAll));
  }

  @Test
  public void getAllLayersPendingEditsOverStoredRows() throws Exception {
    onWorker(() -> preferences.edit().putString("a", "1").putString("b", "2").commit());
    onWorker(() -> {
      preferences.edit().remove("b").putString("c", "3").apply();
      return preferences.getAll();
    });
    assertEquals(Map.of("a", "1", "c", "3"), onWorker(preferences::getAll));
    preferences.edit().clear().putString("e", "5").remove("a").apply();
    assertEquals(Map.of("e", "5"), onWorker(preferences::getAll));
  }

  @Test
  public void aStoredValueReadAsAnotherTypeThrowsTypeMismatchException() throws Exception {
    onWorker(() -> preferences.edit().putInt("i", 1).commit());
    assertThrows(DatabaseSharedPreferences.TypeMismatchException.class, () -> onWorker(() -> preferences.getBoolean("i", false)));
  }

  @Test
  public void oneInstanceServesEachName() {
    assertSame(preferences, DatabaseSharedPreferences.create("test.db"));
    assertTrue(preferences != DatabaseSharedPreferences.create("other.db"));
    assertThrows(UnsupportedOperationException.class,
        () -> preferences.registerOnSharedPreferenceChangeListener((SharedPreferences p, String k) -> { }));
  }
}
