/*
 * Wraps a native image buffer held as a long handle. The public constructors create it, in a given
 * or default pixel format, and delete frees it once; finalize also calls delete. Bitmap attach,
 * detach and channel-swap calls forward to CommonJNI.
 */
package com.renvivel.perfectlib.jniproxy;

public class CImageBuffer {
  private transient long cPtr;
  private transient boolean cMemOwn = true;

  private CImageBuffer(long cPtr, boolean cMemoryOwn) {
    this.cPtr = cPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so delete and finalize free the native object at most once. Clearing cMemOwn
   * before the native call and zeroing cPtr afterward make any repeat call a no-op.
   */
  public synchronized void delete() {
    if (this.cPtr != 0L) {
      if (this.cMemOwn) {
        this.cMemOwn = false;
        CommonJNI.delete_CImageBuffer(this.cPtr);
      }
      this.cPtr = 0L;
    }
  }

  public CImageBuffer(PixelFormat format) {
    this(CommonJNI.new_CImageBuffer__SWIG_0(format.swigValue()), true);
  }

  public CImageBuffer() {
    this(CommonJNI.new_CImageBuffer__SWIG_1(), true);
  }

  public boolean AttachAndroidBitmap(Object bitmap) {
    return CommonJNI.CImageBuffer_AttachAndroidBitmap(this.cPtr, this, bitmap);
  }

  public boolean DetachAndroidBitmap() {
    return CommonJNI.CImageBuffer_DetachAndroidBitmap(this.cPtr, this);
  }

  public static boolean SwapColorChannel(CImageBuffer src) {
    // A null src is sent as handle 0 rather than throwing a NullPointerException.
    return CommonJNI.CImageBuffer_SwapColorChannel__SWIG_0(src == null ? 0L : src.cPtr, src);
  }

  public static void SwapColorChannel(Object bitmap) {
    CommonJNI.CImageBuffer_SwapColorChannel__SWIG_1(bitmap);
  }

  public static void changeRGB(Object bitmap, int index) {
    CommonJNI.CImageBuffer_changeRGB(bitmap, index);
  }
}
