/*
 * Wraps one native camera-kit object, created from a data directory. Each instance method passes
 * its handle and this to UICameraKitJNI and returns the native boolean. Callers set model paths
 * and options, feed frames through TrackYUV420Biplanar, then read results through the Get methods
 * into arrays or holder objects they supply. delete or finalize frees the native object once;
 * after that, methods pass handle 0.
 */
package com.renvivel.perfectlib.jniproxy;

public final class CUICameraKit {
  private transient long cPtr;
  private transient boolean cMemOwn;

  private CUICameraKit(long cPtr, boolean cMemoryOwn) {
    // cMemOwn is set true whatever cMemoryOwn holds, so every instance frees its own native object
    // when deleted.
    this.cMemOwn = true;
    this.cPtr = cPtr;
  }

  protected final void finalize() {
    delete();
  }

  /**
   * Synchronized check-and-clear: cMemOwn drops to false before the native free and cPtr drops to
   * 0 after it, so a second delete or a later finalize does nothing.
   */
  public final synchronized void delete() {
    if (this.cPtr != 0L) {
      if (this.cMemOwn) {
        this.cMemOwn = false;
        UICameraKitJNI.delete_CUICameraKit(this.cPtr);
      }
      this.cPtr = 0L;
    }
  }

  public CUICameraKit(String dataDir) {
    this(UICameraKitJNI.new_CUICameraKit(dataDir), true);
  }

  /**
   * argModelVer is an out-parameter that the native call fills; the boolean reports whether that
   * succeeded.
   */
  public final boolean GetInternalModelVersion(String[] argModelVer) {
    return UICameraKitJNI.CUICameraKit_GetInternalModelVersion(this.cPtr, this, argModelVer);
  }

  public final boolean GetInternalModelState(Object internalModelState) {
    return UICameraKitJNI.CUICameraKit_GetInternalModelState(this.cPtr, this, internalModelState);
  }

  public final boolean SetInternalModelPaths(String modelPath, String configPath) {
    return UICameraKitJNI.CUICameraKit_SetInternalModelPaths(this.cPtr, this, modelPath, configPath);
  }

  public final boolean IsModelLoaded() {
    return UICameraKitJNI.CUICameraKit_IsModelLoaded(this.cPtr, this);
  }

  public final boolean GetBadLightingModelVersion(String[] argModelVer) {
    return UICameraKitJNI.CUICameraKit_GetBadLightingModelVersion(this.cPtr, this, argModelVer);
  }

  public final boolean SetBadLightingModelPath(String modelPath, String configPath,
    String labelPath) {
    return UICameraKitJNI.CUICameraKit_SetBadLightingModelPath(this.cPtr, this, modelPath,
      configPath, labelPath);
  }

  /**
   * Static and handle-free, so it can be called before any instance exists.
   */
  public static int GetMaxDetectedFaceCount() {
    return UICameraKitJNI.CUICameraKit_GetMaxDetectedFaceCount();
  }

  public final boolean SetMaxDetectedFaceNumber(int n) {
    return UICameraKitJNI.CUICameraKit_SetMaxDetectedFaceNumber(this.cPtr, this, n);
  }

  public final boolean SetIsBadLightingDetectionEnabled(boolean enable) {
    return UICameraKitJNI.CUICameraKit_SetIsBadLightingDetectionEnabled(this.cPtr, this, enable);
  }

  public final boolean EnableCameraKitFaceQualityCheck(boolean enable) {
    return UICameraKitJNI.CUICameraKit_EnableSkinCareFaceQualityCheck(this.cPtr, this, enable);
  }

  public final boolean SetFaceCheckParameters(Object faceCheckParameters) {
    return UICameraKitJNI.CUICameraKit_SetFaceCheckParameters(this.cPtr, this, faceCheckParameters);
  }

  /**
   * Only the Y-plane array is passed, with the width, height and stride that describe it; both
   * flags pass through unchanged.
   */
  public final boolean TrackYUV420Biplanar(byte[] pArrayY, int width, int height, int stride,
    boolean bForceSync, boolean bExtractFeature) {
    return UICameraKitJNI.CUICameraKit_TrackYUV420Biplanar(this.cPtr, this, pArrayY, width, height,
      stride, bForceSync, bExtractFeature);
  }

  /**
   * The native side writes rectangle, landmarks and status, so all three arrays must be allocated
   * by the caller before the call.
   */
  public final boolean GetFrameInformation(Object[] rectangle, Object[] landmarks, boolean[] status) {
    return UICameraKitJNI.CUICameraKit_GetFrameInformation(this.cPtr, this, rectangle, landmarks,
      status);
  }

  /**
   * Forwards to the native skin-care check-result call and fills skinCareCheckResult in place.
   */
  public final boolean GetCameraKitCheckResult(Object skinCareCheckResult) {
    return UICameraKitJNI.CUICameraKit_GetSkinCareCheckResult(this.cPtr, this, skinCareCheckResult);
  }

  public final boolean GetBadLightingReport(Object badLightingReport) {
    return UICameraKitJNI.CUICameraKit_GetBadLightingReport(this.cPtr, this, badLightingReport);
  }
}
