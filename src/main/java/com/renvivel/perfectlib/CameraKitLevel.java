package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * Indicate the parameter level of {@link CameraKit}
 */
@Keep
@KeepPublicClassMembers
public enum CameraKitLevel {


  /**
   * Strict level
   */
  STRICT,


  /**
   * Moderate level
   */

  MODERATE,


  /**
   * Relaxed level
   */
  RELAXED;

}
