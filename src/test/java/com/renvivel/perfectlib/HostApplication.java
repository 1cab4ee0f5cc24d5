package com.renvivel.perfectlib;

import android.app.Application;

import dalvik.system.PathClassLoader;

/**
 * Stand-in for what a device gives every app: a PathClassLoader as the application's class loader,
 * which finds native libraries on java.library.path. Robolectric's own loader is no
 * PathClassLoader.
 */
public class HostApplication extends Application {
  @Override
  public ClassLoader getClassLoader() {
    return new PathClassLoader("", HostApplication.class.getClassLoader());
  }
}
