/*
 * Defines an evictable cache interface and a base provider that keeps one string in a
 * PreferencesCache, which the subclass creates on the first get, update or evictAll call.
 */
package com.renvivel.common.cache;

/**
 * A useful cache provider for common cases
 */
public final class CacheProviders {

    public interface CacheProvider {
        void evictAll();
    }

    /**
     * Cache provider that keeps a string in a {@link PreferencesCache}.
     */
    public static abstract class StringPreferenceCacheProvider implements CacheProvider {
        protected abstract PreferencesCache createPreferencesCache();

        private PreferencesCache cache;
        public String get() {
            // Yields an empty string when nothing has been saved, following the default in
            // PreferencesCache.getCache.
            return getPreferencesCache().getCache();
        }

        private PreferencesCache getPreferencesCache() {
            if (null == cache) {
                cache = createPreferencesCache();
            }
            return cache;
        }

        public void update(String newData) {
            getPreferencesCache().saveCache(newData);
        }

        @Override
        public void evictAll() {
            getPreferencesCache().clearCache();
        }
    }
}
