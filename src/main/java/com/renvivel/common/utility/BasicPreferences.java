/*
 * A SharedPreferences wrapper whose single backing store is fixed at construction, and which
 * getPreferences and delegate both return.
 */
package com.renvivel.common.utility;

import android.content.SharedPreferences;

/**
 * Simple delegation implementation of SharedPreferences.
 */
public class BasicPreferences extends DelegatingSharedPreferences {

    private final SharedPreferences preferences;

    public BasicPreferences(final String name) {
        // Uses the AsyncSharedPreferences instance for the given name.
        preferences = AsyncSharedPreferences.getInstance(name);
    }

    public BasicPreferences(final DatabaseSharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    protected final SharedPreferences getPreferences() {
        return preferences;
    }

    @Override
    protected Object delegate() {
        return preferences;
    }
}
