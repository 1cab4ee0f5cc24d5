package com.renvivel.perfectlib;

import static com.renvivel.perfectlib.CameraKitTest.HEIGHT;
import static com.renvivel.perfectlib.CameraKitTest.WIDTH;
import static com.renvivel.perfectlib.CameraKitTest.await;
import static com.renvivel.perfectlib.CameraKitTest.centredFace;
import static com.renvivel.perfectlib.CameraKitTest.frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An app's part, on Robolectric as the Android host: init the SDK, create a kit from the APK's
 * assets, open the camera on a worker thread and send it made frames, printing each frame's
 * check; an off-centre square goes once as upright (orientation 0) and once at the device rotation
 * (90 for the front camera without a sensor reading). Then set STRICT and send the same frames
 * again.
 * Run it with {@code mvn -q test -Dtest=CameraKitExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraKitExample {

  @Test
  public void run() throws Exception {
    PerfectLib.init(RuntimeEnvironment.getApplication(), Configuration.builder().build(),
        new PerfectLib.InitialCallback() {
          @Override
          public void onInitialized(Set<Functionality> enabled, Map<String, Throwable> pending) {
            System.out.println("init: enabled " + enabled);
          }

          @Override
          public void onFailure(Throwable error, Map<String, Throwable> pending) {
            System.out.println("init failed: " + error);
          }
        });

    final AtomicReference<CameraKit> created = new AtomicReference<>();
    CameraKit.createFromAssets("", new CameraKit.CreateCallback() {
      @Override
      public void onSuccess(CameraKit cameraKit) {
        created.set(cameraKit);
      }

      @Override
      public void onFailure(Throwable throwable) {
        System.out.println("create failed: " + throwable);
      }
    });
    final CameraKit kit = await(created);
    if (kit == null) {
      return;
    }

    final ExecutorService camera = Executors.newSingleThreadExecutor();
    camera.submit(() -> kit.onCameraOpened(true, WIDTH, HEIGHT, 270)).get();
    final String[] names = {"a face-sized square", "a small square", "no face", "off-centre, upright",
        "off-centre, turned"};
    final byte[][] frames = {centredFace(320), centredFace(100), centredFace(0), frame(230, 40, 400),
        frame(230, 40, 400)};
    final int[] orientations = {-1, -1, -1, 0, -1};
    for (CameraKitLevel level : new CameraKitLevel[]{CameraKitLevel.RELAXED, CameraKitLevel.STRICT}) {
      kit.setCameraKitLevel(level);
      System.out.println("level " + level);
      for (int i = 0; i < frames.length; i++) {
        final AtomicReference<CameraKitQualityCheck> checked = new AtomicReference<>();
        kit.setCameraKitQualityCheckCallback(checked::set);
        final CameraFrame frame = new CameraFrame(frames[i], WIDTH, HEIGHT, false);
        if (orientations[i] != -1) {
          frame.setFrameOrientation(orientations[i]);
        }
        camera.submit(() -> kit.sendCameraBuffer(frame)).get();
        final CameraKitQualityCheck check = await(checked);
        System.out.printf("  %-20s area=%-15s pose=%-7s (%.1f degrees) lighting=%s%n", names[i],
            check.getFaceAreaQuality(), check.getFacePoseQuality(), check.getFacePoseDegree(),
            check.getLightingQuality());
      }
    }
    kit.onDestroyed();
    camera.shutdown();
  }
}
