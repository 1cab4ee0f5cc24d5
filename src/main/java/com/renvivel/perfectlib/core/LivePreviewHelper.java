/*
 * Tracks camera and screen geometry for a live preview and derives the preview rotation and flip
 * flags from it. onCameraOpened stores the camera facing, sensor orientation and preview size, and
 * applyOnPreview then reads the display rotation and computes cameraRotation, flipHorizontal and
 * flipVertical from those stored values. Separately, onResume and onPause register and unregister
 * a sensor listener that writes display-aligned gravity into a shared array under a lock.
 * getDeviceRotation reads that array under the same lock to estimate how the device is held.
 */
package com.renvivel.perfectlib.core;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.renvivel.common.PfCommons;
import com.renvivel.common.utility.Log;

import java.util.Objects;

public final class LivePreviewHelper {

    private final Object lock = new Object();
    /**
     * Gravity x, y, z already remapped into the current display's axes, written by the sensor
     * listener and read by getDeviceRotation, both while holding lock.
     */
    private final float[] gravity = new float[]{0, 0, 0};

    private final SensorManager sensorManager;

    private final Sensor sensor;

    private final WindowManager windowManager;

    /**
     * Volatile so values written by one thread, such as through onCameraOpened or applyOnPreview,
     * are visible to getters called on another.
     */
    private volatile boolean frontCamera;
    private volatile int cameraOrientation;
    private volatile int previewWidth;
    private volatile int previewHeight;
    private volatile int screenRotation;
    private volatile int cameraRotation;
    private volatile boolean flipHorizontal;
    private volatile boolean flipVertical;

    public LivePreviewHelper() {
        final Context applicationContext = PfCommons.getApplicationContext();
        sensorManager = (SensorManager) applicationContext.getSystemService(Context.SENSOR_SERVICE);
        // Prefer the gravity sensor, fall back to the accelerometer
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        this.sensor = sensor;
        // When neither sensor type exists, no listener is registered, gravity stays at zero and
        // calculateOrientation returns its default of 90.
        if (this.sensor == null) {
            Log.e("LivePreviewHelper", "sensor is null");
        }
        windowManager = (WindowManager) Objects.requireNonNull(applicationContext.getSystemService(Context.WINDOW_SERVICE), "Can't get WINDOW_SERVICE.");
    }

    public final void onResume() {
        try {
            if (sensor != null) {
                // SENSOR_DELAY_UI asks for a moderate update rate; any exception from registering
                // is logged and not rethrown.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        } catch (Exception e) {
            Log.e("LivePreviewHelper", "onResume", e);
        }
    }

    public final void onPause() {
        try {
            // Unregistering is attempted even when no sensor was found, and failures are only
            // logged.
            sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
            Log.e("LivePreviewHelper", "onPause", e);
        }
    }

    public final void onCameraOpened(boolean frontCamera, int cameraOrientation, int previewWidth, int previewHeight) {
        this.frontCamera = frontCamera;
        this.cameraOrientation = cameraOrientation;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    /**
     * Must run after onCameraOpened, since it reads frontCamera and cameraOrientation; rotations
     * other than the four Surface values count as 0.
     */
    public final void applyOnPreview() {
        final Display display = windowManager.getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                screenRotation = 0;
                break;
            case Surface.ROTATION_90:
                screenRotation = 90;
                break;
            case Surface.ROTATION_180:
                screenRotation = 180;
                break;
            case Surface.ROTATION_270:
                screenRotation = 270;
                break;
            default:
                screenRotation = 0;
                break;

        }
        // Front camera: (360 - (orientation + screen) % 360) % 360, so orientation 270 with screen
        // 0 gives 90. Back camera: (orientation - screen + 360) % 360, so orientation 90 with
        // screen 0 gives 90, and the added 360 keeps the result non-negative when screen exceeds
        // orientation.
        cameraRotation = frontCamera ?
                ((360 - (cameraOrientation + screenRotation) % 360) % 360)
                : ((cameraOrientation - screenRotation + 360) % 360);
        final boolean landscapeMode = PfCommons.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!frontCamera) {
            // For the back camera both flags always get the same value, for the front camera
            // always opposite values. Example: back camera in portrait, orientation 90, screen 0
            // gives sum 90, not a multiple of 180, so both flags become true; in landscape with
            // screen 90 the sum 180 takes the same branch and both become false.
            if ((landscapeMode && (screenRotation + cameraOrientation) % 180 == 0)
                    || (!landscapeMode && (screenRotation + cameraOrientation) % 180 != 0)) {
                flipHorizontal = !landscapeMode;
                flipVertical = !landscapeMode;
            } else {
                flipHorizontal = landscapeMode;
                flipVertical = landscapeMode;
            }
        } else {
            if ((landscapeMode && (screenRotation + cameraOrientation) % 180 == 0)
                    || (!landscapeMode && (screenRotation + cameraOrientation) % 180 != 0)) {
                flipHorizontal = landscapeMode;
                flipVertical = !landscapeMode;
            } else {
                flipHorizontal = !landscapeMode;
                flipVertical = landscapeMode;
            }
        }
    }

    /**
     * get camera is front camera.
     */
    public final boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * get camera orientation.
     */
    public final int getCameraOrientation() {
        return cameraOrientation;
    }

    public final int getPreviewWidth() {
        return previewWidth;
    }

    public final int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * get screen rotation.
     */
    public final int getScreenRotation() {
        return screenRotation;
    }

    /**
     * get camera rotation.
     */
    public final int getCameraRotation() {
        return cameraRotation;
    }

    /**
     * whether the preview needs to be flipped horizontally.
     */
    public final boolean flipHorizontal() {
        return flipHorizontal;
    }

    /**
     * whether the preview needs to be flipped vertically.
     */
    public final boolean flipVertical() {
        return flipVertical;
    }

    /**
     * get device rotation.
     */
    public final int getDeviceRotation() {
        // Reading gravity under lock keeps the listener from replacing x and y between the two
        // reads. For the back camera the angle is mirrored, so 90 becomes 270 while 0 and 180 stay
        // the same.
        int rotation;
        synchronized (lock) {
            rotation = calculateOrientation(gravity, sensor);
            rotation = frontCamera ? rotation : (360 - rotation) % 360;
        }
        return rotation;
    }

    private static int calculateOrientation(float[] gravity, Sensor sensor) {
        final float x = gravity[0], y = gravity[1];
        if (sensor != null) {
            // A strong x component is checked first and decides between 270 and 90; otherwise y
            // beyond ±3 picks 0 when positive and 180 when negative. Example: x 0.5, y 9.8 gives
            // 0, and a device lying flat matches neither test and falls through to 90.
            if (Math.abs(x) > 9.2f) {
                return x > 0 ? 270 : 90;
            } else if (Math.abs(y) > 3) {
                return y > 0 ? 0 : 180;
            }
        }
        return 90;
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            synchronized (lock) {
                // Rotates the sensor's x and y into display axes according to the current
                // rotation, leaving z unchanged; for ROTATION_90 the new x is minus the raw y and
                // the new y is the raw x. A rotation outside the four cases leaves the previous
                // values in place.
                switch (windowManager.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        gravity[0] = event.values[0];
                        gravity[1] = event.values[1];
                        gravity[2] = event.values[2];
                        break;
                    case Surface.ROTATION_90:
                        gravity[0] = -event.values[1];
                        gravity[1] = event.values[0];
                        gravity[2] = event.values[2];
                        break;
                    case Surface.ROTATION_180:
                        gravity[0] = -event.values[0];
                        gravity[1] = -event.values[1];
                        gravity[2] = event.values[2];
                        break;
                    case Surface.ROTATION_270:
                        gravity[0] = event.values[1];
                        gravity[1] = -event.values[0];
                        gravity[2] = event.values[2];
                        break;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
