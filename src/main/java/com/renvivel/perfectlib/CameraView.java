package com.renvivel.perfectlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * <p>
 * View that displays a preview of the camera feed.
 * </p>
 */
@Keep
@KeepPublicClassMembers
public final class CameraView extends GLSurfaceView {
  /**
   * Some supporting scale type.
   */
  @Keep
  @KeepPublicClassMembers
  public enum ScaleType {
    /**
     * Center inside in image view.
     */
    CENTER_INSIDE,
    /**
     * Center crop in image view.
     */
    CENTER_CROP,
    /**
     * Fit xy in image view.
     */
    FIT_XY
  }

  /**
   * <p>View that displays a preview of the camera feed.</p>
   *
   * @param context the context.
   */
  public CameraView(Context context) {
    super(context);
    // Both constructors start with CENTER_INSIDE, so getScaleType returns that until a caller
    // changes it.
    setScaleType(ScaleType.CENTER_INSIDE);
  }

  /**
   * <p>View that displays a preview of the camera feed.</p>
   *
   * @param context the context.
   * @param attrs   the attrs.
   */
  public CameraView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setScaleType(ScaleType.CENTER_INSIDE);
  }

  /**
   * Set {@link com.renvivel.perfectlib.CameraView.ScaleType}.
   *
   * @param scaleType scale type.
   */
  public final void setScaleType(ScaleType scaleType) {
    this.scaleType = scaleType;
  }

  /**
   * Get {@link com.renvivel.perfectlib.CameraView.ScaleType}.
   *
   * @return scale type.
   */
  public final ScaleType getScaleType() {
    return scaleType;
  }

  /**
   * The field is volatile so that a change made on the UI thread is seen by the GL render thread
   * without locking.
   */
  private volatile ScaleType scaleType;
}
