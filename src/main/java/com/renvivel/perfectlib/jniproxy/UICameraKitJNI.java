/*
 * Declares the static native entry points behind CUICameraKit. A constructor returns a raw handle,
 * a destructor takes one, and every instance call takes the handle followed by its wrapper. The
 * static block loads the native libraries when the class first initializes, which happens before
 * any of these methods can run. The private constructor prevents instantiation.
 */
package com.renvivel.perfectlib.jniproxy;

import com.renvivel.common.NativeLibraryLoader;

public final class UICameraKitJNI {
  private UICameraKitJNI() {}

  /**
   * Returns the raw address of the new native object, which CUICameraKit stores as cPtr.
   */
  public static native long new_CUICameraKit(String dataDir);

  /**
   * CUICameraKit.delete calls this at most once per handle, because it clears its ownership flag
   * first.
   */
  public static native void delete_CUICameraKit(long cPtr);

  /**
   * Passing the wrapper along with its handle keeps the wrapper reachable during the call, so its
   * finalizer cannot free the handle while native code is using it.
   */
  public static native boolean CUICameraKit_GetInternalModelVersion(long cPtr, CUICameraKit arg, String[] argModelVer);

  public static native boolean CUICameraKit_GetInternalModelState(long cPtr, CUICameraKit arg, Object internalModelState);

  public static native boolean CUICameraKit_SetInternalModelPaths(long cPtr, CUICameraKit arg, String modelPath, String configPath);

  public static native boolean CUICameraKit_IsModelLoaded(long cPtr, CUICameraKit arg);

  public static native boolean CUICameraKit_GetBadLightingModelVersion(long cPtr, CUICameraKit arg, String[] argModelVer);

  public static native boolean CUICameraKit_SetBadLightingModelPath(long cPtr, CUICameraKit arg, String modelPath, String configPath, String labelPath);

  /**
   * Takes no handle, so no CUICameraKit instance is needed to call it.
   */
  public static native int CUICameraKit_GetMaxDetectedFaceCount();

  public static native boolean CUICameraKit_SetMaxDetectedFaceNumber(long cPtr, CUICameraKit arg, int n);

  public static native boolean CUICameraKit_SetIsBadLightingDetectionEnabled(long cPtr, CUICameraKit arg, boolean bEnable);

  public static native boolean CUICameraKit_EnableSkinCareFaceQualityCheck(long cPtr, CUICameraKit arg, boolean bEnable);

  public static native boolean CUICameraKit_SetFaceCheckParameters(long cPtr, CUICameraKit arg, Object faceCheckParameters);

  public static native boolean CUICameraKit_TrackYUV420Biplanar(long cPtr, CUICameraKit arg, byte[] pArrayY, int width, int height, int stride, boolean bForceSync, boolean bExtractFeature);

  public static native boolean CUICameraKit_GetFrameInformation(long cPtr,
    CUICameraKit arg, Object[] rectangle, Object[] landmarks, boolean[] status);

  public static native boolean CUICameraKit_GetSkinCareCheckResult(long cPtr,
    CUICameraKit arg, Object skinCareCheckResult);

  public static native boolean CUICameraKit_GetBadLightingReport(long cPtr, CUICameraKit arg, Object badLightingReport);

  // Make sure the native libraries are loaded before any native call.
  static {
    NativeLibraryLoader.load();
  }
}
