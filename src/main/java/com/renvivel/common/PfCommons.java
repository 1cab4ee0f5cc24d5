/*
 * Holds process-wide state for the library: a main-thread Handler created once when the class
 * loads, plus the application context and debuggable flag recorded by init. init must run before
 * getApplicationContext, which throws until then, and it also hands the library name list to
 * PfCommonsJni. runOnUiThread runs a task directly when already on the main thread and otherwise
 * queues it through the shared handler.
 */
package com.renvivel.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class PfCommons {
    private static final Handler handler;
    private static boolean hasHandler;
    private static volatile Context appContext;
    private static volatile boolean debuggable;

    static {
        Handler h = null;
        try {
            h = new Handler(Looper.getMainLooper());
        } catch (RuntimeException ex) {
            // A RuntimeException whose message contains "not mocked" (as from stubbed Android
            // classes in local unit tests) is swallowed and leaves the handler null; any other one
            // propagates.
            if (!ex.getMessage().contains("not mocked")) {
                // unless anything mocked.
                throw ex;
            }
        }
        handler = h;
        // With no handler, isMainThread always reports true, so runOnUiThread runs every task
        // inline instead of posting it.
        hasHandler = (null != h);
    }

    /**
     * <p>
     * This is the entry point of this library.
     * </p>
     */
    public static void init(Context appCtx, List<String> pathDependencies) {
        // Storing the application context rather than the caller's context keeps, for example, an
        // Activity passed in from being held by this static field.
        appContext = appCtx.getApplicationContext();
        debuggable = (0 != (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        PfCommonsJni.setLibraryNames(pathDependencies);
    }

    public static Context getApplicationContext() {
        if (null == appContext) {
            throw new IllegalStateException("PfCommon.init() must be called first.");
        }
        return appContext;
    }

    public static void runOnUiThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            post(r);
        }
    }

    public static boolean isMainThread() {
        return !hasHandler || (Thread.currentThread() == Looper.getMainLooper().getThread());
    }

    public static boolean post(Runnable r) {
        // Returns the result of Handler.post, which is false when the message could not be queued.
        return handler.post(r);
    }

    private PfCommons() {} // no instance.
}
