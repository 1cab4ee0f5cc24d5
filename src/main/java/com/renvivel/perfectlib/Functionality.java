package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;

/**
 * Contains all functionality module definitions.
 */
@Keep
public enum Functionality {
  /**
   * This is the only functionality that init() reports as enabled.
   */
  CAMERA_KIT,
}
