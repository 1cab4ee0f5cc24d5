package com.renvivel.perfectlib.ymk;

import android.content.Context;

import com.renvivel.common.PfCommons;

import java.util.Collections;

/**
 * The SDK's process-wide state, created once by PerfectLib.init.
 */
public final class Globals {
  private static volatile Globals instance;

  private final Context context;

  public Globals(Context context) {
    this.context = context;
  }

  public static Globals getInstance() {
    return instance;
  }

  /**
   * Makes this the instance and starts the common library with the native library that the JNI
   * proxies need.
   */
  public void onCreate() {
    instance = this;
    PfCommons.init(context, Collections.singletonList("perfect"));
  }
}
