package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * CameraKit quality check result class.
 */
@Keep
@KeepPublicClassMembers
public final class CameraKitQualityCheck {
  /**
   * Makeup cam lighting quality for assessment.
   */
  @Keep
  @KeepPublicClassMembers
  public enum LightingQuality {
    /**
     * Unknown quality.
     */
    UNKNOWN,
    /**
     * Over exposed.
     */
    OVER_EXPOSED,
    /**
     * Under exposed.
     */
    UNDER_EXPOSED,
    /**
     * Backlighting.
     */
    BACKLIGHTING,
    /**
     * Uneven lighting.
     */
    UNEVEN,
    /**
     * Normal quality.
     */
    NORMAL,
    /**
     * Good quality.
     */
    GOOD;

    /**
     * Check if lighting is OK or not.
     *
     * @return Returns true if lighting quality is OK, otherwise false.
     */
    public final boolean isOk() {
      // UNKNOWN and all four bad-lighting kinds count as not OK; only GOOD and NORMAL pass.
      return this == LightingQuality.GOOD || this == LightingQuality.NORMAL;
    }
  }

  /**
   * Makeup cam face pose quality for assessment.
   */
  @Keep
  @KeepPublicClassMembers
  public enum FacePoseQuality {
    /**
     * Unknown quality.
     */
    UNKNOWN,
    /**
     * Bad quality.
     */
    BAD,
    /**
     * Good quality.
     */
    GOOD;

    /**
     * Check if face pose is OK or not.
     *
     * @return Returns true if quality is GOOD, ortherwise false.
     */
    public final boolean isOk() {
      return this == FacePoseQuality.GOOD;
    }
  }

  /**
   * Makeup cam face area quality for assessment.
   */
  @Keep
  @KeepPublicClassMembers
  public enum FaceAreaQuality {
    /**
     * Unknown quality.
     */
    UNKNOWN,
    /**
     * Too small face area.
     */
    TOO_SMALL,
    /**
     * Out of boundary face area.
     */
    OUT_OF_BOUNDARY,
    /**
     * Good face area quality.
     */
    GOOD;

    /**
     * Check if face area is OK or not.
     *
     * @return Returns true if quality is GOOD, otherwise false.
     */
    public final boolean isOk() {
      return this == FaceAreaQuality.GOOD;
    }
  }

  CameraKitQualityCheck(
      CameraKit.CameraKitCheckResult checkResult,
      CameraKit.BadLightingReport lightingReport, boolean frontFacing, float facePoseDegree) {
    this.checkResult = checkResult;
    this.lightingReport = lightingReport;
    this.frontFacing = frontFacing;
    this.facePoseDegree = facePoseDegree;
  }

  /**
   * FaceAreaQuality retrieves current face placement.
   *
   * @return FaceAreaQuality
   */
  public final FaceAreaQuality getFaceAreaQuality() {
    // The native code 0 and any code outside 0 to 3 both map to UNKNOWN, so a new native value
    // cannot cause an exception here.
    switch (checkResult.m_face_area_quality) {
      case 0:
        return FaceAreaQuality.UNKNOWN;
      case 1:
        return FaceAreaQuality.TOO_SMALL;
      case 2:
        return FaceAreaQuality.OUT_OF_BOUNDARY;
      case 3:
        return FaceAreaQuality.GOOD;
      default:
        return FaceAreaQuality.UNKNOWN;
    }
  }

  /**
   * FacePoseQuality retrieves current face pose quality.
   *
   * @return FacePoseQuality
   */
  public final FacePoseQuality getFacePoseQuality() {
    // As for the area, any code other than 1 or 2 becomes UNKNOWN.
    switch (checkResult.m_face_frontal_quality) {
      case 0:
        return FacePoseQuality.UNKNOWN;
      case 1:
        return FacePoseQuality.BAD;
      case 2:
        return FacePoseQuality.GOOD;
      default:
        return FacePoseQuality.UNKNOWN;
    }
  }

  /**
   * FacePoseDegree retrieves current face pose degree.
   *
   * @return float
   */
  public final float getFacePoseDegree() {
    return this.facePoseDegree;
  }

  /**
   * LightingQuality retrieves current lighting report.
   *
   * @return LightingQuality
   */
  public final LightingQuality getLightingQuality() {
    if (lightingReport.is_valid) {
      // The order here must match badLightingQualities item by item, because the index of the
      // largest score picks the reported problem.
      final float[] qualities = new float[]{ lightingReport.backlighting,
          lightingReport.over_exposure, lightingReport.under_exposure, lightingReport
          .uneven_lighting };
      final LightingQuality[] badLightingQualities = new LightingQuality[]{
          LightingQuality.BACKLIGHTING, LightingQuality.OVER_EXPOSED, LightingQuality
          .UNDER_EXPOSED, LightingQuality.UNEVEN };

      // Starting at 0 means negative scores are never taken; if all are zero or below, maxValue
      // stays 0 and the result is GOOD.
      float maxValue = 0.0F;
      int maxIndex = 0;
      for (int i = 0; i < qualities.length; i++) {
        final float value = qualities[i];
        // The strict comparison keeps the first of two equal scores, so a tie goes to the earlier
        // kind, with backlighting first.
        if (Float.compare(value, maxValue) > 0) {
          maxValue = value;
          maxIndex = i;
        }
      }

      // Worked example: scores of 0.1, 0.3, 0.2 and 0.05 give a max of 0.3 at index 1, which falls
      // in [0.15, 0.4) and returns NORMAL; a max of 0.5 there would return OVER_EXPOSED.
      if (maxValue < 0.15F) {
        return LightingQuality.GOOD;
      } else if (maxValue < 0.4F) {
        return LightingQuality.NORMAL;
      } else {
        return badLightingQualities[maxIndex];
      }
    } else {
      return LightingQuality.UNKNOWN;
    }
  }

  private final CameraKit.CameraKitCheckResult checkResult;
  private final CameraKit.BadLightingReport lightingReport;
  private final boolean frontFacing;
  private final float facePoseDegree;
}
