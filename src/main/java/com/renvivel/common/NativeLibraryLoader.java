package com.renvivel.common;

import com.getkeepsafe.relinker.ReLinker;

/**
 * Loads the native libraries named at {@link PfCommons#init}, once per process.
 */
public final class NativeLibraryLoader {
    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        for (String name : PfCommonsJni.getLibraryNames()) {
            ReLinker.loadLibrary(PfCommons.getApplicationContext(), name);
        }
        loaded = true;
    }

    private NativeLibraryLoader() {} // no instance.
}
