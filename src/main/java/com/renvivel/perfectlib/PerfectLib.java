package com.renvivel.perfectlib;

import android.content.Context;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.io.IO;
import com.renvivel.perfectlib.ymk.Globals;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * This object contains common functions to initialize PerfectLib SDK. Some basic information,such as
 * SDK version, is also provided here.
 */
@Keep
@KeepPublicClassMembers
public final class PerfectLib {
  /**
   * Defines model path.
   */
  @Keep
  @KeepPublicClassMembers
  public static final class ModelPath {
    final boolean isAssets;
    final String path;

    private ModelPath(boolean isAssets, String path) {
      this.isAssets = isAssets;
      // The path is passed through IO.makeDirPrefix once here, so later code takes path as a
      // directory prefix.
      this.path = IO.makeDirPrefix(Objects.requireNonNull(path));
    }

    /**
     * Set model path at assets resource.
     *
     * @param path Assets path.
     */
    public static ModelPath assets(String path) {
      return new ModelPath(true, Objects.requireNonNull(path, "path can't be null"));
    }

    /**
     * Set model path at local file.
     *
     * @param path Local file path.
     */
    public static ModelPath file(String path) {
      // Unlike assets(), this passes the path on without a message, but the constructor still
      // throws NullPointerException on null.
      return new ModelPath(false, path);
    }
  }

  /**
   * The field starts as DEFAULT, which isSdkInitialized reads as not initialized; volatile lets a
   * later init() be seen on other threads.
   */
  static volatile Configuration configuration = Configuration.DEFAULT;

  private PerfectLib() {
  }

  /**
   * Helper interface to retrieve initialization result.
   */
  @Keep
  @KeepPublicClassMembers
  public interface InitialCallback {
    /**
     * onInitialized() callback, if there exists error, it will notify user through this method.
     *
     * @param enabledFunctionalities Return verified and enabled functionality.
     * @param pendingFunctionalities Return functionality with the messages.
     */
    void onInitialized(Set<Functionality> enabledFunctionalities, Map<String,
        Throwable> pendingFunctionalities);

    /**
     * onFailure() callback, notifies the user that initialization failed.
     *
     * @param error                  Error.
     * @param pendingFunctionalities Pending functionalitys with the error message.
     */
    void onFailure(Throwable error, Map<String, Throwable> pendingFunctionalities);
  }

  /**
   * <p>Initialize the PerfectLib SDK.</p>
   *
   * @param applicationContext Application context.
   * @param configuration      Specific configuration for construction. User SHOULD achieve this
   *                           configuration at once and use it every time at {@code init()} call.
   * @param initialCallback    Functionality initialization result callback.
   */
  public static void init(Context applicationContext,
                          Configuration configuration,
                          InitialCallback initialCallback) {
    Objects.requireNonNull(applicationContext, "applicationContext can't be null");
    // The configuration is stored before the callback null check, so a null callback still leaves
    // the new configuration in place.
    PerfectLib.configuration = Objects.requireNonNull(configuration, "configuration can't be null");

    // Globals are created only once; later init() calls only update the configuration and fire the
    // callback again.
    if (Globals.getInstance() == null) {
      // init Globals
      final Globals globals = new Globals(applicationContext.getApplicationContext());
      globals.onCreate();
    }

    // The callback runs synchronously on the calling thread, always with CAMERA_KIT enabled and no
    // pending entries, and onFailure is never called here.
    Objects.requireNonNull(initialCallback, "initialCallback can't be null")
        .onInitialized(Collections.singleton(Functionality.CAMERA_KIT), Collections.emptyMap());
  }

  /**
   * Check whether SDK initialized.
   */
  public static boolean isSdkInitialized() {
    // Passing Configuration.DEFAULT itself to init() leaves this false, while an equal
    // configuration from builder() makes it true.
    return configuration != null && configuration != Configuration.DEFAULT;
  }

  /**
   * Get PerfectLib SDK version.
   *
   * @return SDK version as String.
   */
  public static String getVersion() {
    return "2.5.0.112021609";
  }
}
