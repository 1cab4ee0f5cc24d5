/*
 * Declares the static native entry points for both CUITracking and UIMakeupLiveFaceAlignData. new_
 * functions return a raw handle, delete_ functions free one, and instance calls take the handle
 * followed by its wrapper. Because calling a static method initializes the class, the libraries
 * load before the first native call from any wrapper constructor.
 */
package com.renvivel.perfectlib.jniproxy;

import com.renvivel.common.NativeLibraryLoader;

public class UITrackingJNI {
  /**
   * Returns the handle that UIMakeupLiveFaceAlignData stores as cPtr; width and height pass
   * through unchanged.
   */
  public static final native long new_UIMakeupLiveFaceAlignData(int width, int height);

  public static final native boolean UIMakeupLiveFaceAlignData_isFaceRectOutOfBoundary(long cPtr, UIMakeupLiveFaceAlignData arg);

  public static final native void UIMakeupLiveFaceAlignData_getHairStylistQuad(long cPtr, UIMakeupLiveFaceAlignData arg, float[] quad);

  public static final native void delete_UIMakeupLiveFaceAlignData(long cPtr);

  /**
   * The returned handle becomes CUITracking.cPtr and is freed only through delete_CUITracking.
   */
  public static final native long new_CUITracking(String dataDir);

  public static final native void delete_CUITracking(long cPtr);

  public static final native boolean CUITracking_GetInternalModelVersion(long cPtr, CUITracking arg, Object[] argModelVer);

  public static final native boolean CUITracking_SetInternalModelPaths(long cPtr, CUITracking arg, String modelPath, String configPath);

  public static final native boolean CUITracking_GetInternalModelVersionLV(long cPtr, CUITracking arg, Object[] argModelVer);

  /**
   * The four strings map in order to arg0 through arg3 of CUITracking.SetInternalModelPathsLV.
   */
  public static final native boolean CUITracking_SetInternalModelPathsLV(long cPtr, CUITracking arg, String arg1, String arg2, String arg4, String arg5);

  public static final native boolean CUITracking_SetFaceRegionOccludeLV(long cPtr, CUITracking arg, boolean arg1);

  public static final native boolean CUITracking_IsModelLoaded(long cPtr, CUITracking arg);

  /**
   * Static and handle-free, like its camera-kit counterpart.
   */
  public static final native int CUITracking_GetMaxDetectedFaceCount();

  public static final native boolean CUITracking_SetMaxDetectedFaceNumber(long cPtr, CUITracking arg, int n);

  public static final native boolean CUITracking_TrackYUV420Biplanar(long cPtr, CUITracking arg, byte[] pArrayY, int width, int height, int stride, boolean bExtractFeature, boolean bAsyncCrop);

  public static final native boolean CUITracking_AnalyzeFrameYUV420Biplanar(long cPtr, CUITracking arg, byte[] image, int width, int height, int stride, boolean bExtractFeature);

  public static final native boolean CUITracking_GetFaceRectangle(long cPtr, CUITracking arg, Object[] rectangle, boolean[] hasRectangle);

  public static final native boolean CUITracking_GetMakeupMetadata(long cPtr, CUITracking arg, long[] metadata, boolean[] status);

  /**
   * A return of 0 means no object; CUITracking.GetVenusTrackingLive turns that into null.
   */
  public static final native long CUITracking_GetVenusTrackingLive(long cPtr, CUITracking arg);

  // Make sure the native libraries are loaded before any native call.
  static {
    NativeLibraryLoader.load();
  }
}
