/*
 * Keeps the native library names passed in through PfCommons.init, and finds the folder holding
 * the "perfect" native library through the app's class loader, which needs init to have run first.
 */
package com.renvivel.common;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PfCommonsJni {

    private static List<String> libraryNames;

    static void setLibraryNames(List<String> libNames) {
        // Copying into an unmodifiable list means later changes to the caller's list are not seen
        // here.
        libraryNames = Collections.unmodifiableList(new ArrayList<String>(libNames));
    }

    static List<String> getLibraryNames() {
        return libraryNames;
    }

    public static String getNativeLibraryPath() {
        PathClassLoader classLoader = (PathClassLoader) PfCommons.getApplicationContext().getClassLoader();
        String libraryPath = classLoader.findLibrary("perfect");
        return new File(libraryPath).getParent();
    }

    private PfCommonsJni() {} // no instance.
}
