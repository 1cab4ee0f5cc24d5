/*
 * Checks and holds one camera frame for CameraKit: the constructor rejects odd or non-positive
 * sizes and buffers too short for the frame. The public orientation setter only records a value,
 * and CameraKit.sendCameraBuffer later copies it onto the processing frame through the
 * package-private overload.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.core.FrameProcessingThread;

@Keep
@KeepPublicClassMembers
public final class CameraFrame {

  public CameraFrame(byte[] data, int width, int height, boolean needToResetTracking) {
    if (width <= 0 || width % 2 != 0) {
      throw new IllegalArgumentException("width must be positive even number");
    }
    if (height <= 0 || height % 2 != 0) {
      throw new IllegalArgumentException("height must be positive even number");
    }
    // The required length is width*height plus half of that, so 640x480 needs 307200 + 153600 =
    // 460800 bytes; longer arrays are accepted as they are.
    final int size = width * height;
    final int recommend = size + (size >> 1);
    if (data.length < recommend) {
      throw new IllegalArgumentException("data has insufficient length");
    }
    this.data = data;
    this.width = width;
    this.height = height;
    this.needToResetTracking = needToResetTracking;
  }

  final byte[] data;

  final int width;
  final int height;

  final boolean needToResetTracking;

  private boolean orientationSet;
  private int orientation;

  public final void setFrameOrientation(int orientation) {
    orientationSet = true;
    this.orientation = orientation;
  }

  final void setFrameOrientation(FrameProcessingThread.Frame frame) {
    // When no orientation was set, the frame's field is left untouched; any value other than 0,
    // 90, 180 or 270 is sent as 0.
    if (orientationSet) {
      int validOrientation = 0;
      switch (orientation) {
        case 0:
        case 90:
        case 180:
        case 270:
          validOrientation = orientation;
      }
      frame.frameOrientation = validOrientation;
    }
  }

}
