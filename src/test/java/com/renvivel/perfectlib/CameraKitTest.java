/*
 * Exercises CameraKit end to end under Robolectric: creation from the APK assets, from an asset
 * folder or from a file folder, then quality checks on synthetic camera frames. Each test gets its
 * kit through create, which hands a CreateCallback to a creation call and waits for the outcome.
 * openKit then reports the camera as opened on a single-thread executor that plays the camera
 * thread. check installs a fresh quality-check callback, sends one frame on that executor and
 * waits for the callback. Waiting idles the main looper in a loop, so results posted there are
 * delivered on the test thread.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvivel.common.PfCommons;
import com.renvivel.common.utility.FileUtils;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.CameraKitQualityCheck.FaceAreaQuality;
import com.renvivel.perfectlib.CameraKitQualityCheck.FacePoseQuality;
import com.renvivel.perfectlib.CameraKitQualityCheck.LightingQuality;
import com.renvivel.perfectlib.core.VenusModel;
import com.renvivel.perfectlib.exceptions.ModuleLoadFailedException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class CameraKitTest {
  /**
   * Frame size of every synthetic frame, also passed to the kit when the camera is reported as
   * opened.
   */
  static final int WIDTH = 640;
  static final int HEIGHT = 480;
  /**
   * The file-folder creation test writes one file under each of these names.
   */
  static final String[] MODELS = {"YMK_Davinci_1.0.mnn", "YMK_Venus_1.0.mnn",
      "backlighting_net_1.0.bin", "exposure_net_1.0.bin", "uneven_lighting_net_1.0.bin"};

  /**
   * Plays the camera thread; JUnit builds a new test instance for each test, so each test gets its
   * own executor, which tearDown shuts down.
   */
  private final ExecutorService cameraThread = Executors.newSingleThreadExecutor();
  private CameraKit kit;

  @Before
  public void initSdk() {
    // Initialises the SDK with a default configuration before each test; both outcome callbacks
    // stay empty because PerfectLibTest asserts them.
    PerfectLib.init(RuntimeEnvironment.getApplication(), Configuration.builder().build(),
        new PerfectLib.InitialCallback() {
          @Override
          public void onInitialized(Set<Functionality> enabled, Map<String, Throwable> pending) {
          }

          @Override
          public void onFailure(Throwable error, Map<String, Throwable> pending) {
          }
        });
  }

  @After
  public void tearDown() {
    // Tests that never open a kit, or that destroy it themselves and then clear the field, skip
    // this step.
    if (kit != null) {
      kit.onDestroyed();
    }
    cameraThread.shutdownNow();
  }

  /** A dark frame (luma 60) with a bright (luma 180) square of the given side at (left, top). */
  static byte[] frame(int left, int top, int side) {
    // Sized as a 4:2:0 frame: 640 × 480 = 307200 luma bytes plus half as many again, 460800 bytes
    // in all; only the first HEIGHT rows of WIDTH bytes form the luma plane.
    final byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
    // The chroma bytes are filled with 60 too; the bright square is drawn only into luma rows.
    java.util.Arrays.fill(data, (byte) 60);
    // A side of 0 skips the loop and leaves a uniform frame, which the tests use as a frame
    // without a face.
    for (int y = top; y < top + side; y++) {
      java.util.Arrays.fill(data, y * WIDTH + left, y * WIDTH + left + side, (byte) 180);
    }
    return data;
  }

  static byte[] centredFace(int side) {
    // For example, side 400 gives left (640 − 400) / 2 = 120 and top (480 − 400) / 2 = 40.
    return frame((WIDTH - side) / 2, (HEIGHT - side) / 2, side);
  }

  /** Runs the main looper until the reference holds a value or ten seconds pass. */
  static <T> T await(AtomicReference<T> ref) throws InterruptedException {
    final long deadline = System.currentTimeMillis() + 10_000;
    // Returns null once the deadline passes, so a null result means nothing arrived in time.
    while (ref.get() == null && System.currentTimeMillis() < deadline) {
      // Runs the tasks posted to the main looper, which is how callbacks delivered there can set
      // the reference.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    return ref.get();
  }

  /** Starts a creation and returns the kit or the failure that reached the callback. */
  static Object create(Consumer<CameraKit.CreateCallback> creation) throws InterruptedException {
    final AtomicReference<Object> outcome = new AtomicReference<>();
    // Success and failure land in the same reference, so callers tell them apart with instanceof.
    creation.accept(new CameraKit.CreateCallback() {
      @Override
      public void onSuccess(CameraKit cameraKit) {
        outcome.set(cameraKit);
      }

      @Override
      public void onFailure(Throwable throwable) {
        outcome.set(throwable);
      }
    });
    return await(outcome);
  }

  private CameraKit openKit() throws Exception {
    kit = (CameraKit) create(CameraKit::create);
    // get() blocks until the camera thread has handled the open, so every later frame reaches a
    // kit that has seen the camera opened.
    cameraThread.submit(() -> kit.onCameraOpened(true, WIDTH, HEIGHT, 270)).get();
    return kit;
  }

  private CameraKitQualityCheck check(byte[] data) throws Exception {
    return check(new CameraFrame(data, WIDTH, HEIGHT, false));
  }

  private CameraKitQualityCheck check(CameraFrame frame) throws Exception {
    final AtomicReference<CameraKitQualityCheck> result = new AtomicReference<>();
    // A new reference on each call keeps a result from an earlier frame from ending this wait.
    kit.setCameraKitQualityCheckCallback(result::set);
    // Blocking on get() makes sure the frame has reached the kit before the wait for the callback
    // starts.
    cameraThread.submit(() -> kit.sendCameraBuffer(frame)).get();
    return await(result);
  }

  @Test
  public void createLoadsTheModelsOfTheConfigurationFromTheApkAssetsOffTheMainThread() throws Exception {
    final AtomicReference<String> builtOn = new AtomicReference<>();
    final Log.Printer printer = new Log.Printer() {
      @Override
      public int print(int priority, String tag, String msg) {
        // The thread name is taken from the log line written when creation succeeds, which shows
        // where the kit was built.
        if (msg.equals("[createInstance] succeeded")) {
          builtOn.set(Thread.currentThread().getName());
        }
        return 0;
      }

      @Override
      public int printThrowable(String tag, String msg, Throwable tr) {
        return 0;
      }
    };
    Log.addPrinter(printer);
    try {
      assertTrue(create(CameraKit::create) instanceof CameraKit);
    } finally {
      // Removed in finally so the printer does not stay installed for later tests if creation
      // throws.
      Log.removePrinter(printer);
    }
    assertEquals("CameraKitSerialExecutor", builtOn.get());
  }

  @Test
  public void createFromAssetsLoadsTheModelsOfTheGivenAssetFolder() throws Exception {
    assertTrue(create(callback -> CameraKit.createFromAssets("", callback)) instanceof CameraKit);
  }

  @Test
  public void createFromFilesLoadsTheModelsOfTheGivenFolder() throws Exception {
    final File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "models");
    // mkdirs returns false if the folder already exists, so the assertion needs a cache directory
    // without it.
    assertTrue(folder.mkdirs());
    for (String model : MODELS) {
      // Each model gets a one-byte file, and the test expects creation to succeed with files
      // present under these names.
      try (FileOutputStream out = new FileOutputStream(new File(folder, model))) {
        out.write(1);
      }
    }
    assertTrue(create(callback -> CameraKit.createFromFiles(folder.getPath(), callback)) instanceof CameraKit);
  }

  @Test
  public void aMissingModelFailsWithModuleLoadFailedException() throws Exception {
    // Models that an earlier test extracted are reused whatever the asset folder, so none may stay.
    FileUtils.deleteRecursive(new File(VenusModel.Assets.getExternalFolder(PfCommons.getApplicationContext())));
    assertTrue(create(callback -> CameraKit.createFromAssets("missing", callback)) instanceof ModuleLoadFailedException);
    // The cache directory itself holds no file under any model name, so creation from it must fail
    // as well.
    final File empty = RuntimeEnvironment.getApplication().getCacheDir();
    assertTrue(create(callback -> CameraKit.createFromFiles(empty.getPath(), callback)) instanceof ModuleLoadFailedException);
  }

  @Test
  public void aCentredFaceOfGoodSizeInEvenLightPassesEveryCheck() throws Exception {
    openKit();
    // The 400-pixel square spans x 120–520 and y 40–440, the middle of the frame.
    final CameraKitQualityCheck check = check(centredFace(400));
    assertEquals(FaceAreaQuality.GOOD, check.getFaceAreaQuality());
    assertEquals(FacePoseQuality.GOOD, check.getFacePoseQuality());
    assertEquals(0f, check.getFacePoseDegree(), 0.01f);
    assertEquals(LightingQuality.GOOD, check.getLightingQuality());
  }

  @Test
  public void framesWithASmallFaceAFaceAtTheEdgeATurnedFaceOrNoFaceFailTheirChecks() throws Exception {
    openKit();
    // A 100-pixel square centred at (270, 190).
    assertEquals(FaceAreaQuality.TOO_SMALL, check(centredFace(100)).getFaceAreaQuality());
    // This square touches the left edge, spanning x 0–400.
    assertEquals(FaceAreaQuality.OUT_OF_BOUNDARY, check(frame(0, 40, 400)).getFaceAreaQuality());
    // This square spans x 330–630, off to the right of centre, and is expected to fail the pose
    // check.
    assertEquals(FacePoseQuality.BAD, check(frame(330, 90, 300)).getFacePoseQuality());
    // Side 0 gives a uniform frame without a bright square, so both area and pose come back
    // UNKNOWN.
    final CameraKitQualityCheck none = check(frame(0, 0, 0));
    assertEquals(FaceAreaQuality.UNKNOWN, none.getFaceAreaQuality());
    assertEquals(FacePoseQuality.UNKNOWN, none.getFacePoseQuality());
  }

  @Test
  public void aStricterLevelOrAnOverwriteChangesTheOutcomeOfTheSameFrame() throws Exception {
    openKit();
    final byte[] face = centredFace(320);
    assertEquals(FaceAreaQuality.GOOD, check(face).getFaceAreaQuality());
    kit.setCameraKitLevel(CameraKitLevel.STRICT);
    // The same 320-pixel square that passed at the default level is too small once the level is
    // STRICT.
    assertEquals(FaceAreaQuality.TOO_SMALL, check(face).getFaceAreaQuality());

    final CameraKitParameterBuilder builder = kit.getParameterBuilder();
    builder.setFaceSizeRatio(0.6f);
    // The builder comes from the kit itself, and only the face size ratio is changed before the
    // overwrite is applied.
    kit.setCameraKitOverwrite(builder.build());
    assertEquals(FaceAreaQuality.GOOD, check(face).getFaceAreaQuality());
    // The overwrite changes the outcome but leaves the reported level at STRICT.
    assertEquals(CameraKitLevel.STRICT, kit.getCurrentParameter().getCurrentLevel());
  }

  @Test
  public void aFrameIsTrackedAtItsOwnOrientationOrElseAtTheDeviceRotation() throws Exception {
    openKit();
    // The square spans x 230–630 and y 40–440; its centre at x 430 lies 110 pixels right of the
    // frame centre at 320.
    final CameraFrame upright = new CameraFrame(frame(230, 40, 400), WIDTH, HEIGHT, false);
    // An explicit orientation of 0 makes the kit track this frame as sent, giving a turned pose of
    // about 15.47°.
    upright.setFrameOrientation(0);
    final CameraKitQualityCheck asSent = check(upright);
    assertEquals(FacePoseQuality.BAD, asSent.getFacePoseQuality());
    assertEquals(15.47f, asSent.getFacePoseDegree(), 0.01f);
    // The same pixels without an orientation of their own are reported as a good pose at 0°.
    final CameraKitQualityCheck turned = check(frame(230, 40, 400));
    assertEquals(FacePoseQuality.GOOD, turned.getFacePoseQuality());
    assertEquals(0f, turned.getFacePoseDegree(), 0.01f);
  }

  @Test
  public void eachCheckReportsItsOwnFrameWhenTheMainThreadLags() throws Exception {
    openKit();
    // A thread-safe list keeps every callback in arrival order instead of only the last.
    final java.util.List<CameraKitQualityCheck> checks = new java.util.concurrent.CopyOnWriteArrayList<>();
    kit.setCameraKitQualityCheckCallback(checks::add);
    // Two frames are sent 300 ms apart while the main looper is not idled, so both results are
    // still pending when it is; each must then report its own frame, GOOD for the first and
    // TOO_SMALL for the second.
    cameraThread.submit(() -> kit.sendCameraBuffer(new CameraFrame(centredFace(400), WIDTH, HEIGHT, false))).get();
    Thread.sleep(300);
    cameraThread.submit(() -> kit.sendCameraBuffer(new CameraFrame(centredFace(100), WIDTH, HEIGHT, false))).get();
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, checks.size());
    assertEquals(FaceAreaQuality.GOOD, checks.get(0).getFaceAreaQuality());
    assertEquals(FaceAreaQuality.TOO_SMALL, checks.get(1).getFaceAreaQuality());
  }

  @Test
  public void noCheckArrivesAfterOnDestroyed() throws Exception {
    openKit();
    assertNotNull(check(centredFace(400)));
    // After onDestroyed, a frame is still sent and the main looper idled, and no callback may
    // arrive.
    kit.onDestroyed();
    final AtomicReference<CameraKitQualityCheck> result = new AtomicReference<>();
    kit.setCameraKitQualityCheckCallback(result::set);
    cameraThread.submit(() -> kit.sendCameraBuffer(new CameraFrame(centredFace(400), WIDTH, HEIGHT, false))).get();
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(result.get());
    // Cleared so tearDown does not destroy the kit a second time.
    kit = null;
  }
}
