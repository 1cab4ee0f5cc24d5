package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

import java.util.Locale;
import java.util.Objects;

/**
 * Immutable value object for {@link CameraKit} parameter values. You can modify parameters by
 * acquiring a {@link CameraKitParameterBuilder CameraKitParameterBuilder} from
 * {@link CameraKit#getParameterBuilder()} first.
 */
@Keep
@KeepPublicClassMembers
public final class CameraKitParameter {

  /**
   * Convenience method for accessing the current camera-kit level.
   *
   * @return the current {@link CameraKitLevel}
   */
  public final CameraKitLevel getCurrentLevel() {
    return level;
  }

  /**
   * Same as {@link #getCurrentLevel()}.
   *
   * @return the current {@link CameraKitLevel}
   */
  public final CameraKitLevel getLevel() {
    return getCurrentLevel();
  }

  /**
   * Get the face size ratio threshold.
   *
   * @return the face size ratio threshold
   *
   * @see CameraKitLevel
   */
  public final float getFaceSizeRatio() {
    return faceSizeRatio;
  }

  /**
   * Get the face yaw threshold. Yaw is the rotation angle whether the head is facing left or right.
   *
   * @return the face yaw threshold
   *
   * @see CameraKitLevel
   */
  public final float getFaceYaw() {
    return faceYaw;
  }

  /**
   * Get the face pitch positive threshold. Pitch is the rotation angle whether the head is facing up or down.
   *
   * @return the face pitch positive threshold
   *
   * @see CameraKitLevel
   */
  public final float getFacePitchUpper() {
    return facePitchUpper;
  }

  /**
   * Get the face pitch negative threshold. Pitch is the rotation angle whether the head is facing up or down.
   *
   * @return the face pitch negative threshold
   *
   * @see CameraKitLevel
   */
  public final float getFacePitchLower() {
    return facePitchLower;
  }

  /**
   * Get the lighting upper threshold.
   */
  public final float getLightingUpper() {
    return lightingUpper;
  }

  /**
   * Get the lighting lower threshold.
   */
  public final float getLightingLower() {
    return lightingLower;
  }

  /**
   * Returns a {@link CameraKitParameterBuilder CameraKitParameterBuilder} representation of this parameter
   * instance.
   */
  public final CameraKitParameterBuilder getParameterBuilder() {
    return CameraKitParameterBuilder.fromParameter(this);
  }

  /**
   * Returns a {@link CameraKitParameterBuilder CameraKitParameterBuilder} representation of this parameter
   * instance.
   */
  public final CameraKitParameterBuilder parameterBuilder() {
    return getParameterBuilder();
  }

  /**
   * Only level is null-checked; the thresholds are stored without range checks.
   */
  CameraKitParameter(CameraKitLevel level,
                     float faceSizeRatio,
                     float faceYaw,
                     float facePitchUpper,
                     float facePitchLower,
                     float lightingUpper,
                     float lightingLower) {
    this.level = Objects.requireNonNull(level, "level can't be null");
    this.faceSizeRatio = faceSizeRatio;
    this.faceYaw = faceYaw;
    this.facePitchUpper = facePitchUpper;
    this.facePitchLower = facePitchLower;
    this.lightingUpper = lightingUpper;
    this.lightingLower = lightingLower;
  }

  final CameraKit.FaceCheckParameters toFaceCheckParameters() {
    // Argument order matches the FaceCheckParameters constructor: size ratio, yaw, pitch upper
    // then lower, lighting upper then lower.
    return new CameraKit.FaceCheckParameters(faceSizeRatio, faceYaw, facePitchUpper, facePitchLower, lightingUpper, lightingLower);
  }

  /**
   * Keeps every threshold and changes only the level tag; returns this when the level already
   * matches, since the object is immutable.
   */
  final CameraKitParameter withLevel(CameraKitLevel currentLevel) {
    final CameraKitLevel checked = Objects.requireNonNull(currentLevel, "currentLevel can't be null");
    if (this.level == checked) {
      return this;
    }
    return new CameraKitParameter(checked, faceSizeRatio, faceYaw, facePitchUpper, facePitchLower, lightingUpper, lightingLower);
  }

  final String describe() {
    // Locale.US keeps the decimal point a dot in the log, whatever the device locale.
    return String.format(Locale.US,
        "currentLevel=%s, faceSizeRatio=%.2f, faceYaw=%.2f, facePitchUpper=%.2f, facePitchLower=%.2f, lightingUpper=%.2f, lightingLower=%.2f",
        level, faceSizeRatio, faceYaw, facePitchUpper, facePitchLower, lightingUpper, lightingLower);
  }

  private final CameraKitLevel level;
  private final float faceSizeRatio;
  private final float faceYaw;
  private final float facePitchUpper;
  private final float facePitchLower;
  private final float lightingUpper;
  private final float lightingLower;

  /*
   * Pre-defined parameters for RELAXED / MODERATE / STRICT.
   */
  static CameraKitParameter forLevel(CameraKitLevel level) {
    switch (Objects.requireNonNull(level, "level can't be null")) {
      case STRICT:
        return new CameraKitParameter(CameraKitLevel.STRICT, 0.75f, 5f, 0f, -10f, 0.9f, 0.8f);
      case MODERATE:
        return new CameraKitParameter(CameraKitLevel.MODERATE, 0.65f, 10f, 5f, -15f, 0.85f, 0.7f);
      // Any level other than STRICT or MODERATE falls through to RELAXED.
      default:
        return new CameraKitParameter(CameraKitLevel.RELAXED, 0.55f, 15f, 10f, -20f, 0.8f, 0.55f);
    }
  }

}
