package com.renvivel.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivel.common.PfCommons;

public final class AsyncSharedPreferences {
    /**
     * The application's private preferences of the given name.
     */
    public static SharedPreferences getInstance(String name) {
        return PfCommons.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private AsyncSharedPreferences() {}
}
