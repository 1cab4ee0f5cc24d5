/*
 * Checks face quality and lighting on camera frames through a native kit and reports each result
 * to a callback on the main thread. The static create methods build the kit on a single background
 * thread, which loads the native libraries, gives the model files to the native side and applies
 * the RELAXED parameters, and then report success or failure on the main thread. Lifecycle and
 * parameter methods must run on the main thread, while camera methods must run on a worker thread.
 * Each frame goes into a Frame and then to a dedicated processing thread, which tracks the face,
 * reads the native results and posts a quality check.
 */
package com.renvivel.perfectlib;

import android.content.Context;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.PfCommons;
import com.renvivel.common.PfCommonsJni;
import com.renvivel.common.concurrent.NamedThreadFactory;
import com.renvivel.common.concurrent.Threads;
import com.renvivel.common.io.IO;
import com.renvivel.common.reflect.Proxies;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.core.FrameProcessingThread;
import com.renvivel.perfectlib.core.LivePreviewHelper;
import com.renvivel.perfectlib.core.VenusModel;
import com.renvivel.perfectlib.exceptions.ModuleLoadFailedException;
import com.renvivel.perfectlib.jniproxy.CUICameraKit;
import com.getkeepsafe.relinker.ReLinker;
import com.google.common.base.Preconditions;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * CameraKit checks the face quality on camera frames.
 *
 * This class is <strong>NOT</strong> thread-safe.
 */
@Keep
@KeepPublicClassMembers
public final class CameraKit implements CameraOperator {

  @Keep
  @KeepPublicClassMembers
  public interface CreateCallback {

    void onSuccess(CameraKit cameraKit);

    void onFailure(Throwable throwable);

  }

  @Keep
  @KeepPublicClassMembers
  public interface CameraKitQualityCheckCallback {

    void onAnalyze(CameraKitQualityCheck qualityCheck);

  }

  /**
   * Runs every CameraKit construction, so native loading and model setup for two instances never
   * overlap.
   */
  private static final Scheduler serialScheduler;

  static {
    final ScheduledThreadPoolExecutor executor =
        new ScheduledThreadPoolExecutor(1, NamedThreadFactory.withName("CameraKitSerialExecutor"));
    // Together with a single core thread and allowCoreThreadTimeOut, at most one thread exists and
    // it ends after 5 seconds without work.
    executor.setKeepAliveTime(5, TimeUnit.SECONDS);
    executor.setMaximumPoolSize(1);
    executor.allowCoreThreadTimeOut(true);
    serialScheduler = Schedulers.from(executor);
  }

  private enum ModelPathType {ASSETS, FILES, PERFECT_LIB;}

  /**
   * Says where models are read from; the path has the IO.makeDirPrefix form for ASSETS and FILES
   * and is null for PERFECT_LIB, whose location is read from PerfectLib.configuration only when
   * initModels runs.
   */
  private static final class ModelPathConfig {
    final ModelPathType type;
    final String path;

    private ModelPathConfig(ModelPathType type, String path) {
      this.type = type;
      this.path = path;
    }

    /**
     * A null folder throws here on the caller's thread, before any work is scheduled.
     */
    static ModelPathConfig forAssets(String assetsModelFolder) {
      return new ModelPathConfig(ModelPathType.ASSETS,
          IO.makeDirPrefix(Objects.requireNonNull(assetsModelFolder, "assetsModelFolder can't be null")));
    }

    static ModelPathConfig forFiles(String modelFolderPath) {
      return new ModelPathConfig(ModelPathType.FILES,
          IO.makeDirPrefix(Objects.requireNonNull(modelFolderPath, "modelFolderPath can't be null")));
    }

    static ModelPathConfig forPerfectLib() {
      return new ModelPathConfig(ModelPathType.PERFECT_LIB, null);
    }
  }

  /**
   * The constructor runs on serialScheduler and both callbacks run on the main thread; any
   * constructor failure, including ModuleLoadFailedException, goes to onFailure after being
   * logged.
   */
  private static void createInstance(CameraView view, ModelPathConfig modelPathConfig, CreateCallback createCallback) {
    final CreateCallback dispatchedCreateCallback = Proxies.dispatchUncaughtException(CreateCallback.class, createCallback);
    Single.fromCallable(() -> new CameraKit(modelPathConfig))
        .subscribeOn(serialScheduler)
        .doOnSuccess(cameraKit -> Log.d("CameraKit", "[createInstance] succeeded"))
        .doOnError((Throwable e) -> Log.e("CameraKit", "[createInstance] failed", e))
        .onErrorResumeNext(Single::error) // re-throw the error to the main thread
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ConsumerSingleObserver<>(dispatchedCreateCallback::onSuccess, dispatchedCreateCallback::onFailure));
  }

  /**
   * Create {@link CameraKit} with the models configured in {@link PerfectLib}.
   */
  public static void create(CreateCallback createCallback) {
    // Must be called on the main thread; a null callback fails at once, and the kit arrives later
    // through the callback.
    Threads.assertMainThread();
    Objects.requireNonNull(createCallback, "createCallback can't be null");
    createInstance(null, ModelPathConfig.forPerfectLib(), createCallback);
  }

  /**
   * Create {@link CameraKit}
   */
  public static void createFromAssets(String assetsModelFolder, CreateCallback createCallback) {
    Threads.assertMainThread();
    Objects.requireNonNull(createCallback, "createCallback can't be null");
    createInstance(null, ModelPathConfig.forAssets(assetsModelFolder), createCallback);
  }

  /**
   * Create {@link CameraKit}.
   *
   * @param modelFolderPath the path to file models.
   */
  public static void createFromFiles(String modelFolderPath, CreateCallback createCallback) {
    Threads.assertMainThread();
    Objects.requireNonNull(createCallback, "createCallback can't be null");
    createInstance(null, ModelPathConfig.forFiles(modelFolderPath), createCallback);
  }

  private final CameraKitFrameProcessingThread frameThread;
  private final LivePreviewHelper livePreviewHelper;

  private final CUICameraKit nativeKit;
  private final ModelPathConfig modelPathConfig;

  private CameraKitLevel level = CameraKitLevel.RELAXED;
  private CameraKitParameter parameter = CameraKitParameter.forLevel(CameraKitLevel.RELAXED);

  /**
   * The three native libraries load in this order before the native kit is built from
   * libvenus_camerakit.so in the native library folder. initModels either returns true or throws,
   * and a throw ends construction. Parameters go to native only after the models are set, and the
   * frame thread is created last, once the native kit is ready.
   */
  private CameraKit(ModelPathConfig modelPathConfig) {
    final Context context = PfCommons.getApplicationContext();
    ReLinker.loadLibrary(context, "PFMNN");
    ReLinker.loadLibrary(context, "venus_tracking");
    ReLinker.loadLibrary(context, "venus_camerakit");
    //noinspection AndroidLintUnsafeDynamicallyLoadedCode
    this.nativeKit = new CUICameraKit(IO.makeDirPrefix(PfCommonsJni.getNativeLibraryPath()) + "libvenus_camerakit.so");
    this.modelPathConfig = Objects.requireNonNull(modelPathConfig, "modelPathConfig can't be null");
    if (!initModels()) {
      Log.e("CameraKit", "Init Failed");
    } else {
      applyParameters(parameter, "initCameraKit"); // Only apply when init models succeeded
    }
    this.livePreviewHelper = new LivePreviewHelper();
    this.frameThread = new CameraKitFrameProcessingThread(nativeKit, livePreviewHelper);
  }

  /**
   * Picks assets or files and the folder, asks the native kit which model versions it expects,
   * builds two internal model paths and three bad-lighting model paths from them, and passes each
   * group to native. A false native result or any other failure in the try block is rethrown as
   * ModuleLoadFailedException.
   */
  private boolean initModels() {
    final Context context = PfCommons.getApplicationContext();
    final boolean isAssets;
    final String finalPath;
    switch (modelPathConfig.type) {
      case ASSETS:
        isAssets = true;
        finalPath = Objects.requireNonNull(modelPathConfig.path, "modelPath can't be null");
        break;
      case FILES:
        isAssets = false;
        finalPath = Objects.requireNonNull(modelPathConfig.path, "modelPath can't be null");
        break;
      case PERFECT_LIB:
        isAssets = PerfectLib.configuration.modelPath.isAssets;
        finalPath = PerfectLib.configuration.modelPath.path;
        break;
      default:
        throw new AssertionError("unknown ModelPathType");
    }
    try {
      // Filled by native: index 0 names the Davinci model and index 1 the Venus model.
      final String[] versions = new String[2];
      Preconditions.checkState(nativeKit.GetInternalModelVersion(versions));
      Log.d("CameraKit", "internal model versions=" + Arrays.toString(versions));
      //noinspection ConstantConditions
      final String davinciModelPath = isAssets
          ? VenusModel.Assets.getPath(context, finalPath, new VenusModel.Assets("YMK_Davinci_", ".mnn", versions[0]))
          : VenusModel.Files.getPath(finalPath, new VenusModel.Files(versions[0]));
      //noinspection ConstantConditions
      final String venusModelPath = isAssets
          ? VenusModel.Assets.getPath(context, finalPath, new VenusModel.Assets("YMK_Venus_", ".mnn", versions[1]))
          : VenusModel.Files.getPath(finalPath, new VenusModel.Files(versions[1]));
      {
        final long start = System.nanoTime();
        Preconditions.checkState(nativeKit.SetInternalModelPaths(davinciModelPath, venusModelPath));
        Log.d("CameraKit", "SetInternalModelPaths in " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + " ms");
      }
      // Model loading is confirmed before the bad-lighting models are set.
      Preconditions.checkState(nativeKit.IsModelLoaded());
      {
        // Indices 0, 1 and 2 give the backlighting, exposure and uneven-lighting versions, the
        // same order in which SetBadLightingModelPath takes the paths.
        final String[] internalVersion = new String[3];
        Preconditions.checkState(nativeKit.GetBadLightingModelVersion(internalVersion));
        Log.d("CameraKit", "bad lighting model versions=" + Arrays.toString(internalVersion));
        //noinspection ConstantConditions
        final String backlighting_net_model_path = isAssets
            ? VenusModel.Assets.getPath(context, finalPath, new VenusModel.Assets("backlighting_net_", ".bin", internalVersion[0]))
            : VenusModel.Files.getPath(finalPath, new VenusModel.Files(internalVersion[0]));
        //noinspection ConstantConditions
        final String exposure_net_model_path = isAssets
            ? VenusModel.Assets.getPath(context, finalPath, new VenusModel.Assets("exposure_net_", ".bin", internalVersion[1]))
            : VenusModel.Files.getPath(finalPath, new VenusModel.Files(internalVersion[1]));
        //noinspection ConstantConditions
        final String uneven_net_model_path = isAssets
            ? VenusModel.Assets.getPath(context, finalPath, new VenusModel.Assets("uneven_lighting_net_", ".bin", internalVersion[2]))
            : VenusModel.Files.getPath(finalPath, new VenusModel.Files(internalVersion[2]));
        final long start = System.nanoTime();
        Preconditions.checkState(nativeKit.SetBadLightingModelPath(backlighting_net_model_path, exposure_net_model_path, uneven_net_model_path));
        Log.d("CameraKit", "SetBadLightingModelPath in " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + " ms");
      }
    } catch (Throwable e) {
      Log.e("CameraKit", "Module load failed", e);
      throw new ModuleLoadFailedException(e);
    }

    // These enable calls run outside the try, so a false result here throws a plain
    // IllegalStateException, not ModuleLoadFailedException.
    Preconditions.checkState(nativeKit.EnableCameraKitFaceQualityCheck(true));
    Preconditions.checkState(nativeKit.SetIsBadLightingDetectionEnabled(true));
    Preconditions.checkState(nativeKit.SetMaxDetectedFaceNumber(1));

    return true;

  }

  public final void onCreated() {
    Threads.assertMainThread();
  }

  public final void onStarted() {
    Threads.assertMainThread();
  }

  public final void onResumed() {
    Threads.assertMainThread();
    livePreviewHelper.onResume();
  }

  public final void onPaused() {
    Threads.assertMainThread();
    livePreviewHelper.onPause();
  }

  public final void onStopped() {
    Threads.assertMainThread();
  }

  public final void onDestroyed() {
    Threads.assertMainThread();
    // Ends the frame thread; the native kit and the preview helper are not released here.
    frameThread.quit();
  }

  /**
   * Invoked on a worker thread.
   */
  @Override
  public final void onCameraOpened(boolean isFront, int displayWidth, int displayHeight, int cameraRotation) {
    // Stores the facing flag for the processing thread and passes the display size and rotation to
    // the preview helper before it is applied.
    Threads.assertWorkerThread();
    livePreviewHelper.onCameraOpened(isFront, cameraRotation, displayWidth, displayHeight);
    frameThread.setFrontFacing(isFront);
    livePreviewHelper.applyOnPreview();
  }

  @Override
  public final void sendCameraBuffer(CameraFrame frame) {
    Threads.assertWorkerThread();
    // The Frame shares the caller's byte array, not a copy, so the caller must not reuse the
    // buffer while the frame is queued. The timestamp is taken at send time.
    FrameProcessingThread.Frame f = new FrameProcessingThread.Frame();
    f.data = frame.data;
    f.width = frame.width;
    f.height = frame.height;
    f.timestamp = System.nanoTime();
    f.needToResetTracking = frame.needToResetTracking;
    frame.setFrameOrientation(f);
    frameThread.sendNewFrame(f);
  }

  /**
   * Set the level of parameters at runtime.
   */
  public final void setCameraKitLevel(CameraKitLevel level) {
    // Replaces any custom values with the preset for the level and sends them to native at once; a
    // false native result throws IllegalStateException.
    Threads.assertMainThread();
    this.level = Objects.requireNonNull(level, "level can't be null");
    this.parameter = CameraKitParameter.forLevel(this.level);
    applyParameters(parameter, "setCameraKitLevel");
  }

  /**
   * Change parameters of CameraKit. You should use
   * {@link #getParameterBuilder()} to
   * get a {@link CameraKitParameterBuilder} then modify parameter values based
   * on it.
   */
  public final void setCameraKitOverwrite(CameraKitParameter parameter) {
    Threads.assertMainThread();
    final CameraKitParameter newParameter = Objects.requireNonNull(parameter, "parameter can't be null");
    // A different level in the parameter only logs a warning: values are kept but relabelled with
    // the current level, so a STRICT-built parameter applied at MODERATE stays labelled MODERATE.
    if (newParameter.getCurrentLevel() != this.level) {
      Log.w("CameraKit", "setCameraKitOverwrite: parameter currentLevel=" + newParameter.getCurrentLevel() +
          " differs from currentLevel=" + this.level + "; keeping current level and applying values");
    }
    this.parameter = newParameter.withLevel(this.level);
    applyParameters(this.parameter, "setCameraKitOverwrite");
  }

  /**
   * Get current parameter to be used on CameraKit
   *
   * @return the current parameter.
   */
  public final CameraKitParameter getCurrentParameter() {
    Threads.assertMainThread();
    return parameter;
  }

  /**
   * Return a {@link CameraKitParameterBuilder}
   *
   * @return {@link CameraKitParameterBuilder}
   *
   * @see CameraKitParameterBuilder
   */
  public final CameraKitParameterBuilder getParameterBuilder() {
    Threads.assertMainThread();
    // The builder starts from the parameter in use, so edits build on any earlier overwrite.
    return parameter.getParameterBuilder();
  }

  /**
   * Set CameraKit face check callback
   */
  public final void setCameraKitQualityCheckCallback(CameraKitQualityCheckCallback callback) {
    Threads.assertMainThread();
    // Passing null stops callbacks, because processing skips a null callback.
    frameThread.setQualityCheckCallback(callback);
  }

  /**
   * Converts the immutable parameter into the native struct; a rejected set throws
   * IllegalStateException.
   */
  private void applyParameters(CameraKitParameter parameter, String reason) {
    @SuppressWarnings("ConstantConditions") final CameraKitParameter checked = Objects.requireNonNull(parameter, "parameter can't be null");
    Log.d("CameraKit", reason + ": " + checked.describe());
    Preconditions.checkState(nativeKit.SetFaceCheckParameters(checked.toFaceCheckParameters()));
  }

  /**
   * Filled in place by GetCameraKitCheckResult on the processing thread; the field names must
   * match what the native side writes.
   */
  @Keep
  @KeepPublicClassMembers
  public static class CameraKitCheckResult {
    public int m_face_area_quality;
    public int m_face_frontal_quality;
    public int m_lighting_quality;
    public int m_naked_eye_quality;
    public int m_face_center_quality;
    public float m_yaw;
    public float m_pitch;
    public float m_roll;
  }

  /**
   * Filled in place by GetBadLightingReport for the same frame as the check result.
   */
  @Keep
  @KeepPublicClassMembers
  public static class BadLightingReport {
    public boolean is_valid;
    public float over_exposure;
    public float under_exposure;
    public float uneven_lighting;
    public float backlighting;
  }

  /**
   * Built only by CameraKitParameter.toFaceCheckParameters, whose argument order matches this
   * constructor.
   */
  @Keep
  @KeepPublicClassMembers
  public static final class FaceCheckParameters {
    @Keep
    public final float face_size_ratio_threshold;
    @Keep
    public final float face_yaw_threshold;
    @Keep
    public final float face_pitch_pos_threshold;
    @Keep
    public final float face_pitch_neg_threshold;
    @Keep
    public final float lighting_upper_threshold;
    @Keep
    public final float lighting_lower_threshold;

    FaceCheckParameters(
        float face_size_ratio_threshold,
        float face_yaw_threshold,
        float face_pitch_pos_threshold,
        float face_pitch_neg_threshold,
        float lighting_upper_threshold,
        float lighting_lower_threshold
    ) {
      this.face_size_ratio_threshold = face_size_ratio_threshold;
      this.face_yaw_threshold = face_yaw_threshold;
      this.face_pitch_pos_threshold = face_pitch_pos_threshold;
      this.face_pitch_neg_threshold = face_pitch_neg_threshold;
      this.lighting_upper_threshold = lighting_upper_threshold;
      this.lighting_lower_threshold = lighting_lower_threshold;
    }

  }

  /**
   * Fills a new result and report object for every frame, by native code on this thread.
   */
  static final class CameraKitFrameProcessingThread extends FrameProcessingThread {

    public CameraKitFrameProcessingThread(CUICameraKit nativeKit, LivePreviewHelper livePreviewHelper) {
      super("CameraKitFrameProcessingThread");
      this.nativeKit = nativeKit;
      this.livePreviewHelper = livePreviewHelper;
    }

    private final CUICameraKit nativeKit;
    private final LivePreviewHelper livePreviewHelper;
    /**
     * Written from the main thread and read on the processing thread, so it is volatile.
     */
    private volatile CameraKitQualityCheckCallback qualityCheckCallback;

    /**
     * Set from onCameraOpened on a worker thread and read for each frame here.
     */
    private volatile boolean frontFacing;

    @Override
    protected final void processing(Frame frame) {
      // -1 means no orientation on the frame, so the device rotation from the preview helper is
      // used; a frame set to 45 reaches here as 0, which is used as it is.
      int cameraAngle = frame.frameOrientation != -1 ? frame.frameOrientation
          : livePreviewHelper.getDeviceRotation();
      // A false tracking result throws, so no results are read or posted for that frame.
      Preconditions.checkState(nativeKit.TrackYUV420Biplanar(frame.data, frame.width, frame.height, cameraAngle,
          frontFacing, frame.needToResetTracking));

      final CameraKitCheckResult checkResult = new CameraKitCheckResult();
      final BadLightingReport lightingReport = new BadLightingReport();
      nativeKit.GetCameraKitCheckResult(checkResult);
      nativeKit.GetBadLightingReport(lightingReport);

      // Read once into a local so a callback cleared at the same time cannot turn null between the
      // check and the post.
      CameraKitQualityCheckCallback callback = qualityCheckCallback;
      if (callback != null) {
        CameraKitQualityCheck check = new CameraKitQualityCheck(checkResult, lightingReport, frontFacing, checkResult.m_yaw);
        // The callback runs later, off this thread; the check keeps this frame's own objects.
        PfCommons.post(() -> callback.onAnalyze(check));
      }


    }

    final void setQualityCheckCallback(CameraKitQualityCheckCallback qualityCheckCallback) {
      this.qualityCheckCallback = qualityCheckCallback;
    }

    final void setFrontFacing(boolean isFront) {
      frontFacing = isFront;
    }
  }
}
