package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * What an app's camera code drives: it reports the opened camera, then sends each preview frame.
 */
@Keep
@KeepPublicClassMembers
public interface CameraOperator {

  void onCameraOpened(boolean isFront, int displayWidth, int displayHeight, int cameraRotation);

  void sendCameraBuffer(CameraFrame frame);
}
