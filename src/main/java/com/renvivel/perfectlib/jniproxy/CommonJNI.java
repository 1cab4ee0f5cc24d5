package com.renvivel.perfectlib.jniproxy;

import com.renvivel.common.NativeLibraryLoader;

/**
 * Static native entry points for CImageBuffer.
 */
public final class CommonJNI {
  private CommonJNI() {}

  public static native long new_CImageBuffer__SWIG_0(int format);

  public static native long new_CImageBuffer__SWIG_1();

  public static native void delete_CImageBuffer(long cPtr);

  public static native boolean CImageBuffer_AttachAndroidBitmap(long cPtr, CImageBuffer arg, Object bitmap);

  public static native boolean CImageBuffer_DetachAndroidBitmap(long cPtr, CImageBuffer arg);

  public static native boolean CImageBuffer_SwapColorChannel__SWIG_0(long cPtr, CImageBuffer src);

  public static native void CImageBuffer_SwapColorChannel__SWIG_1(Object bitmap);

  public static native void CImageBuffer_changeRGB(Object bitmap, int index);

  // Make sure the native libraries are loaded before any native call.
  static {
    NativeLibraryLoader.load();
  }
}
