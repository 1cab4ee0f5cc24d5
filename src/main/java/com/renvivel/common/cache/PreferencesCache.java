/*
 * Stores one string under a primary preference key, along with components that each keep their own
 * key and decide when that string is stale. A Builder collects the components; saveCache writes
 * the value and refreshes every component, isNeedUpdate is true as soon as one component says so,
 * and clearCache deletes the value and every component key.
 */
package com.renvivel.common.cache;

import com.renvivel.common.utility.BasicPreferences;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * This class provides utilities to composite several components
 * to check cache can use or not.
 */
public final class PreferencesCache {
    private static final class Timestamp extends Component {
        private final long interval;

        Timestamp(BasicPreferences preferences, String primaryKey, long interval) {
            // A primary key of "CONFIG" keeps its time under "CONFIG_TIMESTAMP", so it never
            // overwrites the cached value.
            super(preferences, primaryKey + "_TIMESTAMP");
            this.interval = interval;
        }

        @Override
        protected final boolean needsUpdate() {
            long timestamp = preferences.getLong(key, 0);
            // With interval 60000, stored 1,000,000 and now 1,070,000, the gap of 70000 counts as
            // stale; a missing key reads as 0, and abs also treats a stored time in the future as
            // stale once it is far enough ahead.
            return Math.abs(System.currentTimeMillis() - timestamp) > interval;
        }

        @Override
        protected final void update() {
            preferences.putLong(key, System.currentTimeMillis());
        }
    }

    public abstract static class Component {
        protected final BasicPreferences preferences;
        protected final String key;

        public Component(BasicPreferences preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        protected abstract boolean needsUpdate();

        protected abstract void update();

        final void clear() {
            preferences.remove(key);
        }
    }

    public static final class Builder {
        private final BasicPreferences preferences;
        private final String primaryKey;
        private final ImmutableList.Builder<Component> components = ImmutableList.builder();

        public Builder(BasicPreferences preferences, String primaryKey) {
            this.preferences = Objects.requireNonNull(preferences, "preferences can't be null");
            this.primaryKey = Objects.requireNonNull(primaryKey, "primaryKey can't be null");
        }

        public final Builder addTimestamp(long interval, TimeUnit timeUnit) {
            // For example, 2 and TimeUnit.HOURS become 7,200,000 milliseconds.
            return addTimestamp(timeUnit.toMillis(interval));
        }

        public final Builder addTimestamp(long intervalInMillis) {
            components.add(new Timestamp(preferences, primaryKey, intervalInMillis));
            return this;
        }

        public final PreferencesCache build() {
            return new PreferencesCache(this);
        }
    }

    private final BasicPreferences preferences;
    private final String key;
    private final List<Component> components;

    private PreferencesCache(Builder builder) {
        this.preferences = builder.preferences;
        this.key = builder.primaryKey;
        // The component list is fixed here, so adding components to the same builder afterwards
        // does not change a cache already built.
        this.components = builder.components.build();
    }

    public final boolean isNeedUpdate() {
        // With no components the loop never runs and the method returns false, so such a cache
        // never asks for an update.
        for (Component component : components) {
            if (component.needsUpdate()) {
                return true;
            }
        }
        return false;
    }

    public final void saveCache(String v) {
        preferences.putString(key, v);
        updateComponents();
    }

    public final void updateComponents() {
        for (Component component : components) {
            component.update();
        }
    }

    public final String getCache() {
        // An empty string means either nothing is saved or an empty value was saved; callers
        // cannot tell these apart.
        return preferences.getString(key, "");
    }

    public final void clearCache() {
        // Removing the timestamp keys too makes a later isNeedUpdate read 0 as the stored time and
        // report stale.
        preferences.remove(key);
        for (Component component : components) {
            component.clear();
        }
    }
}
