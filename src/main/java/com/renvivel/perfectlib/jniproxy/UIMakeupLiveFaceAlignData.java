/*
 * Wraps a native face-alignment record sized by width and height, created and freed through
 * UITrackingJNI. It offers one boundary query and one quad read. getCPtr lets package code pass
 * its handle, or 0 for null, to other native calls.
 */
package com.renvivel.perfectlib.jniproxy;

public class UIMakeupLiveFaceAlignData {
  private transient long cPtr;
  private transient boolean cMemOwn = true;

  private UIMakeupLiveFaceAlignData(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected static long getCPtr(UIMakeupLiveFaceAlignData obj) {
    return obj == null ? 0L : obj.cPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native record at most once: the flag is cleared before the free, and the handle is
   * zeroed after it.
   */
  public synchronized void delete() {
    if (this.cPtr != 0L) {
      if (this.cMemOwn) {
        this.cMemOwn = false;
        UITrackingJNI.delete_UIMakeupLiveFaceAlignData(this.cPtr);
      }
      this.cPtr = 0L;
    }
  }

  public UIMakeupLiveFaceAlignData(int width, int height) {
    this(UITrackingJNI.new_UIMakeupLiveFaceAlignData(width, height), true);
  }

  public boolean isFaceRectOutOfBoundary() {
    return UITrackingJNI.UIMakeupLiveFaceAlignData_isFaceRectOutOfBoundary(this.cPtr, this);
  }

  /**
   * quad is an out-parameter that the native call writes; the caller supplies an array of the
   * needed length.
   */
  public void getHairStylistQuad(float[] quad) {
    UITrackingJNI.UIMakeupLiveFaceAlignData_getHairStylistQuad(this.cPtr, this, quad);
  }
}
