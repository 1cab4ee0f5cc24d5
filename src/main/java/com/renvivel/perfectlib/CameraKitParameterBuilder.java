package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

import java.util.Objects;

/**
 * Builder class for {@link com.renvivel.perfectlib.CameraKitParameter}.
 * In most of the cases, use {@link CameraKitParameterBuilder#builder(CameraKitLevel)}. If there is
 * a need to modify existing {@link com.renvivel.perfectlib.CameraKitParameter}, use {@link
 * CameraKitParameterBuilder#fromParameter(CameraKitParameter)}.
 */
@Keep
@KeepPublicClassMembers
public final class CameraKitParameterBuilder {
  /**
   * Each MIN/MAX pair is an inclusive range that checkRange applies to a setter argument and again
   * in build(); a value equal to either end is accepted.
   */
  public static final float FACE_SIZE_RATIO_MIN = 0.55F;
  public static final float FACE_SIZE_RATIO_MAX = 1.0F;
  public static final float FACE_YAW_MIN = 0.0F;
  public static final float FACE_YAW_MAX = 15.0F;
  /**
   * Pitch allows negative values, so both the upper and lower pitch settings share the one range
   * from -20 to 10 degrees.
   */
  public static final float FACE_PITCH_MIN = -20.0F;
  public static final float FACE_PITCH_MAX = 10.0F;
  public static final float LIGHTING_UPPER_MIN = 0.8F;
  public static final float LIGHTING_UPPER_MAX = 1.0F;
  public static final float LIGHTING_LOWER_MIN = 0.55F;
  public static final float LIGHTING_LOWER_MAX = 1.0F;

  /**
   * The level, the getter fallbacks and build()'s values for unset fields come from this parameter.
   */
  private final CameraKitParameter parameter;
  private float faceSizeRatio;
  private float faceYaw;
  private float facePitchUpper;
  private float facePitchLower;
  private float lightingUpper;
  private float lightingLower;
  /**
   * Each flag marks that its field holds a caller value; while it is false the float field is
   * unused and reads fall back to a default.
   */
  private boolean faceSizeRatioSet;
  private boolean faceYawSet;
  private boolean facePitchUpperSet;
  private boolean facePitchLowerSet;
  private boolean lightingUpperSet;
  private boolean lightingLowerSet;

  /**
   * Create a builder based on preset {@link com.renvivel.perfectlib.CameraKitParameter}.
   *
   * @param level Check {@link com.renvivel.perfectlib.CameraKitLevel} for more details.
   * @return Returns builder for constructing {@link com.renvivel.perfectlib.CameraKitParameter}.
   * @see CameraKitLevel
   */
  public static CameraKitParameterBuilder builder(CameraKitLevel level) {
    level = Objects.requireNonNull(level, "level can't be null");

    return new CameraKitParameterBuilder(
        level, CameraKitParameter.forLevel(level));
  }

  /**
   * Create a builder based on {@link com.renvivel.perfectlib.CameraKitParameter}. Initial values
   * of the builder equal to the given parameter. Check {@link com.renvivel.perfectlib
   * .CameraKitParameter} for more details.
   *
   * @return Returns builder for constructing {@link com.renvivel.perfectlib.CameraKitParameter}.
   * @see CameraKitParameter
   */
  public static CameraKitParameterBuilder fromParameter(
      CameraKitParameter parameter) {
    // The new builder keeps this parameter's level and, for any field that is not set again, its
    // value.
    parameter = Objects.requireNonNull(parameter,
        "parameter can't be null");
    return new CameraKitParameterBuilder(parameter.getCurrentLevel(), parameter);
  }

  private CameraKitParameterBuilder(CameraKitLevel level,
                                    CameraKitParameter parameter) {
    // This null check is the only use of the level argument; the builder reads its level from the
    // parameter instead.
    Objects.requireNonNull(level, "level can't be null");
    this.parameter = Objects.requireNonNull(parameter, "parameter can't be null");
  }

  /**
   * Get assessment level.
   *
   * @return Assessment level.
   * @see CameraKitLevel
   */
  public final CameraKitLevel getLevel() {
    return parameter.getCurrentLevel();
  }

  /**
   * Get the face size ratio setting in range{@value #FACE_SIZE_RATIO_MIN} to {@value
   * #FACE_SIZE_RATIO_MAX}.
   *
   * @return The face size ratio setting.
   * @see CameraKitParameterBuilder#setFaceSizeRatio
   */
  public final float getFaceSizeRatio() {
    // Before setFaceSizeRatio is called this reads the source parameter, as build() does.
    return faceSizeRatioSet ? faceSizeRatio : parameter.getFaceSizeRatio();
  }

  /**
   * Customize the ratio of face area width and image width, ranges from {@value
   * #FACE_SIZE_RATIO_MIN} to {@value #FACE_SIZE_RATIO_MAX}.
   *
   * @param faceSizeRatio Ratio used for assessment.
   * @see CameraKitParameterBuilder#getFaceSizeRatio
   */
  public final void setFaceSizeRatio(float faceSizeRatio) {
    // An out-of-range value throws IllegalArgumentException before either field changes, so a
    // failed set leaves the earlier value in place.
    checkRange("faceSizeRatio", faceSizeRatio, FACE_SIZE_RATIO_MIN, FACE_SIZE_RATIO_MAX);

    this.faceSizeRatioSet = true;
    this.faceSizeRatio = faceSizeRatio;
  }

  /**
   * Get the absolute value of face yaw setting, Ranges from {@value #FACE_YAW_MIN} to {@value
   * #FACE_YAW_MAX}.
   *
   * @return The absolute value of face yaw.
   * @see CameraKitParameterBuilder#setFaceYaw
   */
  public final float getFaceYaw() {
    return faceYawSet ? faceYaw : parameter.getFaceYaw();
  }

  /**
   * Customize the absolute value of face yaw, ranges from {@value #FACE_YAW_MIN} to {@value
   * #FACE_YAW_MAX}.
   *
   * @param faceYaw Degree used for assessment.
   * @see CameraKitParameterBuilder#getFaceYaw
   */
  public final void setFaceYaw(float faceYaw) {
    checkRange("faceYaw", faceYaw, FACE_YAW_MIN, FACE_YAW_MAX);

    this.faceYawSet = true;
    this.faceYaw = faceYaw;
  }

  /**
   * Get the face upper pitch setting, ranges from {@value #FACE_PITCH_MIN} to {@value
   * #FACE_PITCH_MAX}. Upper pitch would be used when face is facing the sky.
   *
   * @return The upper value for checking pitch error.
   * @see CameraKitParameterBuilder#setFacePitchUpper
   */
  public final float getFacePitchUpper() {
    return facePitchUpperSet ? facePitchUpper : parameter.getFacePitchUpper();
  }

  /**
   * Customize the face upper pitch, ranges from {@value #FACE_PITCH_MIN} to {@value
   * #FACE_PITCH_MAX}. Upper degree would be used when face is facing the sky.
   *
   * @param facePitchUpper Degree used for assessment.
   * @see CameraKitParameterBuilder#getFacePitchUpper
   */
  public final void setFacePitchUpper(float facePitchUpper) {
    checkRange("facePitchUpper", facePitchUpper, FACE_PITCH_MIN, FACE_PITCH_MAX);

    this.facePitchUpperSet = true;
    this.facePitchUpper = facePitchUpper;
  }

  /**
   * Get the face pitch lower, ranges from {@value #FACE_PITCH_MIN} to {@value #FACE_PITCH_MAX}.
   * Lower degree would be used when face is facing the ground.
   *
   * @return The lower value for checking pitch error.
   * @see CameraKitParameterBuilder#setFacePitchLower
   */
  public final float getFacePitchLower() {
    return facePitchLowerSet ? facePitchLower : parameter.getFacePitchLower();
  }

  /**
   * Customize the face lower pitch, Ranges from {@value #FACE_PITCH_MIN} to {@value
   * #FACE_PITCH_MAX}.
   *
   * @param facePitchLower Degree used for assessment.
   * @see CameraKitParameterBuilder#getFacePitchLower
   */
  public final void setFacePitchLower(float facePitchLower) {
    checkRange("facePitchLower", facePitchLower, FACE_PITCH_MIN, FACE_PITCH_MAX);

    this.facePitchLowerSet = true;
    this.facePitchLower = facePitchLower;
  }

  /**
   * Get the upper bound of lighting condition, ranges from {@value #LIGHTING_UPPER_MIN} to {@value
   * #LIGHTING_UPPER_MAX}.
   *
   * @return The upper bound of lighting condition.
   * @see CameraKitParameterBuilder#setLightingUpper
   */
  public final float getLightingUpper() {
    return lightingUpperSet ? lightingUpper : parameter.getLightingUpper();
  }

  /**
   * Customize upper bound of lighting condition, ranges from {@value #LIGHTING_UPPER_MIN} to {@value
   * #LIGHTING_UPPER_MAX}.
   *
   * @param lightingUpper illumination used for assessment.
   * @see CameraKitParameterBuilder#getLightingUpper
   */
  public final void setLightingUpper(float lightingUpper) {
    checkRange("lightingUpper", lightingUpper, LIGHTING_UPPER_MIN, LIGHTING_UPPER_MAX);

    this.lightingUpperSet = true;
    this.lightingUpper = lightingUpper;
  }

  /**
   * Get the lower bound for lighting condition, ranges from {@value #LIGHTING_LOWER_MIN} to {@value
   * #LIGHTING_LOWER_MAX}.
   *
   * @return The lower bound of lighting condition.
   * @see CameraKitParameterBuilder#setLightingLower
   */
  public final float getLightingLower() {
    return lightingLowerSet ? lightingLower : parameter.getLightingLower();
  }

  /**
   * Customize the lower bound of lighting condition, ranges from {@value #LIGHTING_LOWER_MIN} to
   * {@value #LIGHTING_LOWER_MAX}.
   *
   * @param lightingLower illumination used for assessment.
   * @see CameraKitParameterBuilder#getLightingLower
   */
  public final void setLightingLower(float lightingLower) {
    checkRange("lightingLower", lightingLower, LIGHTING_LOWER_MIN, LIGHTING_LOWER_MAX);

    this.lightingLowerSet = true;
    this.lightingLower = lightingLower;
  }

  /**
   * Build {@link com.renvivel.perfectlib.CameraKitParameter} based on this builder.
   *
   * @return The created {@link com.renvivel.perfectlib.CameraKitParameter} with customized
   * configuration.
   */
  public final CameraKitParameter build() {
    // The level is read from the source parameter each time, so repeated build() calls give equal
    // results as long as no setter runs in between.
    final CameraKitLevel level = Objects.requireNonNull(
        this.parameter.getCurrentLevel(), "level can't be null");

    // These checks repeat the setter checks; with fields changed only through the setters they
    // always pass.
    if (faceSizeRatioSet) {
      checkRange("faceSizeRatio", faceSizeRatio, FACE_SIZE_RATIO_MIN, FACE_SIZE_RATIO_MAX);
    }

    if (faceYawSet) {
      checkRange("faceYaw", faceYaw, FACE_YAW_MIN, FACE_YAW_MAX);
    }

    if (facePitchUpperSet) {
      checkRange("facePitchUpper", facePitchUpper, FACE_PITCH_MIN, FACE_PITCH_MAX);
    }

    if (facePitchLowerSet) {
      checkRange("facePitchLower", facePitchLower, FACE_PITCH_MIN, FACE_PITCH_MAX);
    }

    if (lightingUpperSet) {
      checkRange("lightingUpper", lightingUpper, LIGHTING_UPPER_MIN, LIGHTING_UPPER_MAX);
    }

    if (lightingLowerSet) {
      checkRange("lightingLower", lightingLower, LIGHTING_LOWER_MIN, LIGHTING_LOWER_MAX);
    }

    // The getters give an unset field the source parameter's value: for builder(level) that is the
    // level's preset.
    return new CameraKitParameter(level, getFaceSizeRatio(), getFaceYaw(), getFacePitchUpper(),
        getFacePitchLower(), getLightingUpper(), getLightingLower());
  }

  private static void checkRange(String field, float val, float min, float max) {
    // Float.compare orders NaN above every value, so a NaN argument fails the max test and throws,
    // where plain < and > would let it through.
    if (Float.compare(val, min) < 0 || Float.compare(val, max) > 0) {
      throw new IllegalArgumentException(
          field + " must be within [" + min + ", " + max + "] but was " + val);
    }
  }
}
