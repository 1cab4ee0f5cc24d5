/*
 * Checks that PerfectLib.init with a default configuration reports CAMERA_KIT as the only enabled
 * functionality and leaves the SDK marked as initialised.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PerfectLibTest {

  @Test
  public void initReportsCameraKitAndMarksTheSdkInitialized() {
    final AtomicReference<Set<Functionality>> enabled = new AtomicReference<>();
    PerfectLib.init(RuntimeEnvironment.getApplication(), Configuration.builder().build(),
        new PerfectLib.InitialCallback() {
          @Override
          public void onInitialized(Set<Functionality> enabledFunctionalities, Map<String, Throwable> pending) {
            enabled.set(enabledFunctionalities);
          }

          @Override
          public void onFailure(Throwable error, Map<String, Throwable> pending) {
            // Turns a reported failure into a test failure.
            throw new AssertionError(error);
          }
        });
    // Asserted straight after init, with no looper idling, so onInitialized must already have run
    // when init returns.
    assertEquals(Set.of(Functionality.CAMERA_KIT), enabled.get());
    assertTrue(PerfectLib.isSdkInitialized());
  }
}
