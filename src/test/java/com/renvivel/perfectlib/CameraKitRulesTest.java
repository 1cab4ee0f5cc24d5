/*
 * Pins down camera-kit rules through their outputs: CameraFrame size and orientation checks,
 * CameraKitParameterBuilder range checks and per-level defaults, how lighting scores map to a
 * LightingQuality, and LivePreviewHelper's camera rotation. Each test builds its own objects, and
 * only the rotation test initialises the common library first.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvivel.common.PfCommons;
import com.renvivel.perfectlib.CameraKitQualityCheck.LightingQuality;
import com.renvivel.perfectlib.core.FrameProcessingThread;
import com.renvivel.perfectlib.core.LivePreviewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CameraKitRulesTest {

  @Test
  public void cameraFrameNeedsPositiveEvenSizesAndAWholeYuv420Buffer() {
    // Width and height must be positive and even, and the buffer must hold a full YUV 4:2:0 frame
    // of width * height * 3 / 2 bytes, 6 for 2 x 2, so 5 bytes fails.
    assertThrows(IllegalArgumentException.class, () -> new CameraFrame(new byte[6], 0, 2, false));
    assertThrows(IllegalArgumentException.class, () -> new CameraFrame(new byte[6], 3, 2, false));
    assertThrows(IllegalArgumentException.class, () -> new CameraFrame(new byte[6], 2, -2, false));
    assertThrows(IllegalArgumentException.class, () -> new CameraFrame(new byte[5], 2, 2, false));
    new CameraFrame(new byte[6], 2, 2, false);
  }

  @Test
  public void cameraFramePassesRightAnglesOnAndTurnsOtherOrientationsToZero() {
    final CameraFrame frame = new CameraFrame(new byte[6], 2, 2, false);
    final FrameProcessingThread.Frame unset = new FrameProcessingThread.Frame();
    frame.setFrameOrientation(unset);
    // With no orientation set, the frame writes -1.
    assertEquals(-1, unset.frameOrientation);
    for (int orientation : new int[]{0, 90, 180, 270, 45, 360}) {
      frame.setFrameOrientation(orientation);
      final FrameProcessingThread.Frame f = new FrameProcessingThread.Frame();
      frame.setFrameOrientation(f);
      // 0, 90, 180 and 270 pass through; 45 and 360 become 0.
      assertEquals(orientation % 90 == 0 && orientation < 360 ? orientation : 0, f.frameOrientation);
    }
  }

  @Test
  public void parameterBuilderAcceptsTheEndsOfEachRangeAndRejectsValuesOutside() {
    final CameraKitParameterBuilder builder = CameraKitParameterBuilder.builder(CameraKitLevel.MODERATE);
    builder.setFaceSizeRatio(CameraKitParameterBuilder.FACE_SIZE_RATIO_MIN);
    builder.setFaceYaw(CameraKitParameterBuilder.FACE_YAW_MAX);
    builder.setFacePitchLower(CameraKitParameterBuilder.FACE_PITCH_MIN);
    builder.setLightingUpper(CameraKitParameterBuilder.LIGHTING_UPPER_MAX);
    // Each end constant is accepted; a 0.5 ratio, negative yaw, 10.5 pitch upper, NaN lighting
    // upper and 0.5 lighting lower are refused.
    assertThrows(IllegalArgumentException.class, () -> builder.setFaceSizeRatio(0.5f));
    assertThrows(IllegalArgumentException.class, () -> builder.setFaceYaw(-1f));
    assertThrows(IllegalArgumentException.class, () -> builder.setFacePitchUpper(10.5f));
    assertThrows(IllegalArgumentException.class, () -> builder.setLightingUpper(Float.NaN));
    assertThrows(IllegalArgumentException.class, () -> builder.setLightingLower(0.5f));
    // A refused value leaves the earlier setting in place.
    assertEquals(CameraKitParameterBuilder.FACE_SIZE_RATIO_MIN, builder.getFaceSizeRatio(), 0f);
  }

  @Test
  public void buildTakesTheSourceParameterForEveryFieldNotSet() {
    final CameraKitParameter strict = CameraKitParameterBuilder.builder(CameraKitLevel.STRICT).build();
    assertEquals(CameraKitLevel.STRICT, strict.getCurrentLevel());
    // Fields never set take the STRICT parameter's values.
    assertEquals(0.75f, strict.getFaceSizeRatio(), 0f);
    assertEquals(5f, strict.getFaceYaw(), 0f);
    assertEquals(0f, strict.getFacePitchUpper(), 0f);
    assertEquals(-10f, strict.getFacePitchLower(), 0f);
    assertEquals(0.9f, strict.getLightingUpper(), 0f);
    assertEquals(0.8f, strict.getLightingLower(), 0f);

    final CameraKitParameterBuilder relaxed = CameraKitParameterBuilder.builder(CameraKitLevel.RELAXED);
    relaxed.setFaceSizeRatio(0.7f);
    // fromParameter starts a new builder from the built RELAXED parameter, keeping the 0.7 ratio.
    final CameraKitParameterBuilder again = CameraKitParameterBuilder.fromParameter(relaxed.build());
    again.setFaceYaw(3f);
    final CameraKitParameter built = again.build();
    assertEquals(3f, built.getFaceYaw(), 0f);
    assertEquals(0.7f, built.getFaceSizeRatio(), 0f);
    // -20 comes from the RELAXED source, since pitch lower was never set.
    assertEquals(-20f, built.getFacePitchLower(), 0f);
    assertEquals(CameraKitLevel.RELAXED, built.getParameterBuilder().getLevel());
    // withLevel at the current level returns the same instance.
    assertSame(built, built.withLevel(CameraKitLevel.RELAXED));
  }

  private static LightingQuality lighting(boolean valid, float back, float over, float under, float uneven) {
    final CameraKit.BadLightingReport report = new CameraKit.BadLightingReport();
    report.is_valid = valid;
    report.backlighting = back;
    report.over_exposure = over;
    report.under_exposure = under;
    report.uneven_lighting = uneven;
    // Builds a check from an empty result and the given report, and reads only its lighting
    // quality.
    return new CameraKitQualityCheck(new CameraKit.CameraKitCheckResult(), report, true, 0f).getLightingQuality();
  }

  @Test
  public void lightingIsGoodNormalOrTheWorstProblemByTheLargestScore() {
    // An invalid report is UNKNOWN whatever its scores.
    assertEquals(LightingQuality.UNKNOWN, lighting(false, 0.9f, 0f, 0f, 0f));
    assertEquals(LightingQuality.GOOD, lighting(true, 0.149f, 0.1f, 0f, -1f));
    // A largest score of 0.149 is GOOD and a largest of 0.3 is NORMAL; the negative uneven score
    // above changes nothing.
    assertEquals(LightingQuality.NORMAL, lighting(true, 0.1f, 0.3f, 0.2f, 0.05f));
    assertEquals(LightingQuality.BACKLIGHTING, lighting(true, 0.5f, 0.1f, 0f, 0f));
    assertEquals(LightingQuality.OVER_EXPOSED, lighting(true, 0.1f, 0.4f, 0f, 0f));
    // The largest score names the problem: under-exposure at 0.6 beats uneven at 0.5.
    assertEquals(LightingQuality.UNDER_EXPOSED, lighting(true, 0.1f, 0.2f, 0.6f, 0.5f));
    assertEquals(LightingQuality.UNEVEN, lighting(true, 0f, 0f, 0f, 0.45f));
    // On a four-way tie, backlighting wins.
    assertEquals(LightingQuality.BACKLIGHTING, lighting(true, 0.5f, 0.5f, 0.5f, 0.5f));
    assertTrue(LightingQuality.NORMAL.isOk());
    assertFalse(LightingQuality.UNEVEN.isOk());
  }

  @Test
  public void cameraRotationFollowsTheOpenedCameraAndTheScreenRotation() {
    // Initialises the common library before the helper is created.
    PfCommons.init(RuntimeEnvironment.getApplication(), Collections.singletonList("perfect"));
    final LivePreviewHelper helper = new LivePreviewHelper();
    // Arguments are front-facing, sensor orientation, then preview width and height, as the
    // orientation and width getters below confirm.
    helper.onCameraOpened(true, 270, 640, 480);
    helper.applyOnPreview();
    // With screen rotation 0, a front camera at 270 gives 360 - 270 = 90.
    assertEquals(90, helper.getCameraRotation());
    assertEquals(270, helper.getCameraOrientation());
    assertEquals(640, helper.getPreviewWidth());
    helper.onCameraOpened(false, 90, 640, 480);
    helper.applyOnPreview();
    // A back camera keeps its orientation: 90 stays 90, and 180 below stays 180.
    assertEquals(90, helper.getCameraRotation());
    helper.onCameraOpened(false, 180, 640, 480);
    helper.applyOnPreview();
    assertEquals(180, helper.getCameraRotation());
    // Screen rotation reads 0 here, which the rotations above rely on.
    assertEquals(0, helper.getScreenRotation());
  }
}
