/*
 * Runs one cache sequence through PreferencesCache over two backings, the app's SharedPreferences
 * file and a database-backed store used from a worker thread, and checks the string cache
 * provider's update and eviction.
 */
package com.renvivel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvivel.common.cache.CacheProviders;
import com.renvivel.common.cache.PreferencesCache;
import com.renvivel.common.utility.BasicPreferences;
import com.renvivel.common.utility.DatabaseSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreferencesCacheTest {

  @Before
  public void init() {
    PfCommons.init(RuntimeEnvironment.getApplication(), Collections.singletonList("perfect"));
  }

  /**
   * Expects no stored entry for news at the start: an empty value and an update needed.
   */
  private static void checkCache(BasicPreferences preferences) {
    final PreferencesCache cache = new PreferencesCache.Builder(preferences, "news")
        .addTimestamp(5, TimeUnit.MINUTES).build();
    assertTrue(cache.isNeedUpdate());
    assertEquals("", cache.getCache());
    cache.saveCache("headlines");
    assertFalse(cache.isNeedUpdate());
    assertEquals("headlines", cache.getCache());
    // The timestamp lives under the key plus _TIMESTAMP; backdating it six minutes passes the
    // five-minute interval.
    preferences.putLong("news_TIMESTAMP", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6));
    assertTrue(cache.isNeedUpdate());
    cache.saveCache("later");
    // Clearing drops both value and timestamp, so the state matches a fresh cache.
    cache.clearCache();
    assertTrue(cache.isNeedUpdate());
    assertEquals("", cache.getCache());
  }

  @Test
  public void aCacheInTheAppsPreferencesExpiresAfterItsInterval() {
    final BasicPreferences preferences = new BasicPreferences("cache");
    checkCache(preferences);
    preferences.putString("kept", "value");
    // Shows that the named BasicPreferences writes into the app's private SharedPreferences file
    // of the same name.
    assertEquals("value", RuntimeEnvironment.getApplication()
        .getSharedPreferences("cache", Context.MODE_PRIVATE).getString("kept", null));
  }

  @Test
  public void aCacheOverADatabaseWorksTheSameOnAWorker() throws Exception {
    final BasicPreferences preferences = new BasicPreferences(DatabaseSharedPreferences.create("cache.db"));
    // get rethrows any assertion failure from the worker, so the test fails with it.
    Executors.newSingleThreadExecutor().submit(() -> checkCache(preferences)).get();
  }

  @Test
  public void aStringProviderKeepsUpdatesUntilEvicted() {
    final CacheProviders.StringPreferenceCacheProvider provider = new CacheProviders.StringPreferenceCacheProvider() {
      @Override
      protected PreferencesCache createPreferencesCache() {
        return new PreferencesCache.Builder(new BasicPreferences("provider"), "key").build();
      }
    };
    assertEquals("", provider.get());
    provider.update("value");
    assertEquals("value", provider.get());
    provider.evictAll();
    assertEquals("", provider.get());
  }
}
