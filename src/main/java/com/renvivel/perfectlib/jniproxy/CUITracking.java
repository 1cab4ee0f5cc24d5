/*
 * Wraps a native face-tracking object created from a data directory; instance methods pass its
 * handle and this to UITrackingJNI. Models are set through SetInternalModelPaths or its LV
 * variant. Frames go in through TrackYUV420Biplanar or AnalyzeFrameYUV420Biplanar, and results
 * come back through out-parameter arrays. GetVenusTrackingLive exposes a second native object as a
 * wrapper that owns nothing. delete or finalize frees the tracker once.
 */
package com.renvivel.perfectlib.jniproxy;

public class CUITracking {
  private transient long cPtr;
  private transient boolean cMemOwn = true;

  private CUITracking(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Same once-only release as the other wrappers: the flag is cleared before the native free, and
   * the handle is zeroed afterward.
   */
  public synchronized void delete() {
    if (this.cPtr != 0L) {
      if (this.cMemOwn) {
        this.cMemOwn = false;
        UITrackingJNI.delete_CUITracking(this.cPtr);
      }
      this.cPtr = 0L;
    }
  }

  public CUITracking(String dataDir) {
    this(UITrackingJNI.new_CUITracking(dataDir), true);
  }

  public boolean GetInternalModelVersion(Object[] argModelVer) {
    return UITrackingJNI.CUITracking_GetInternalModelVersion(this.cPtr, this, argModelVer);
  }

  public boolean SetInternalModelPaths(String modelPath, String configPath) {
    return UITrackingJNI.CUITracking_SetInternalModelPaths(this.cPtr, this, modelPath, configPath);
  }

  public boolean GetInternalModelVersionLV(Object[] argModelVer) {
    return UITrackingJNI.CUITracking_GetInternalModelVersionLV(this.cPtr, this, argModelVer);
  }

  /**
   * The four paths go to the native LV setter in the order given.
   */
  public boolean SetInternalModelPathsLV(String arg0, String arg1, String arg2, String arg3) {
    return UITrackingJNI.CUITracking_SetInternalModelPathsLV(this.cPtr, this, arg0, arg1, arg2,
      arg3);
  }

  public boolean SetFaceRegionOccludeLV(boolean arg) {
    return UITrackingJNI.CUITracking_SetFaceRegionOccludeLV(this.cPtr, this, arg);
  }

  public boolean IsModelLoaded() {
    return UITrackingJNI.CUITracking_IsModelLoaded(this.cPtr, this);
  }

  public static int GetMaxDetectedFaceCount() {
    return UITrackingJNI.CUITracking_GetMaxDetectedFaceCount();
  }

  public boolean SetMaxDetectedFaceNumber(int n) {
    return UITrackingJNI.CUITracking_SetMaxDetectedFaceNumber(this.cPtr, this, n);
  }

  public boolean TrackYUV420Biplanar(byte[] pArrayY, int width, int height, int stride,
    boolean bExtractFeature, boolean bAsyncCrop) {
    return UITrackingJNI.CUITracking_TrackYUV420Biplanar(this.cPtr, this, pArrayY, width, height,
      stride, bExtractFeature, bAsyncCrop);
  }

  public boolean AnalyzeFrameYUV420Biplanar(byte[] image, int width, int height, int stride,
    boolean bExtractFeature) {
    return UITrackingJNI.CUITracking_AnalyzeFrameYUV420Biplanar(this.cPtr, this, image, width,
      height, stride, bExtractFeature);
  }

  /**
   * rectangle and hasRectangle are both filled as out-parameters; the returned boolean is the
   * native call's own result.
   */
  public boolean GetFaceRectangle(Object[] rectangle, boolean[] hasRectangle) {
    return UITrackingJNI.CUITracking_GetFaceRectangle(this.cPtr, this, rectangle, hasRectangle);
  }

  /**
   * The native call fills metadata, a long array, and status together.
   */
  public boolean GetMakeupMetadata(long[] metadata, boolean[] status) {
    return UITrackingJNI.CUITracking_GetMakeupMetadata(this.cPtr, this, metadata, status);
  }

  public SWIGTYPE_p_IVenusTrackingLive GetVenusTrackingLive() {
    // A zero handle becomes null instead of a wrapper around 0. The wrapper has no delete, so
    // dropping it never frees the native object.
    long cPtr = UITrackingJNI.CUITracking_GetVenusTrackingLive(this.cPtr, this);
    return cPtr == 0L ? null : new SWIGTYPE_p_IVenusTrackingLive(cPtr);
  }
}
