/*
 * Switches an activity between portrait and landscape on request and hands rotation back to the
 * sensor once the device is physically turned to match. startOrientationSensor registers an
 * accelerometer listener once and enables sensor rotation. toggleOrientation locks the other
 * orientation and arms the listener by clearing screenChanged. The listener turns each reading
 * into an angle, updates isPortrait, and when it equals isLandScape restores sensor rotation after
 * 500 ms.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public class ScreenOrientationController {
    private Activity activity;

    private SensorManager sensorManager;
    private Sensor sensor;
    private OrientationSensorListener orientationListener;
    /**
     * False while a toggle waits for the device to match; set again when the restore is scheduled.
     */
    private boolean screenChanged = false;
    private boolean isLandScape = true;
    private boolean isPortrait = true;

    public ScreenOrientationController(Activity activity) {
        this.activity = activity;
    }

    public void startOrientationSensor() {

        if (sensorManager == null) {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            orientationListener = new OrientationSensorListener();
            // The period is in microseconds: one reading per second is requested.
            sensorManager.registerListener(orientationListener, sensor, 1000000);

            screenChanged = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    public void setLandscape(boolean landscape) {
        isLandScape = landscape;
    }

    public void toggleOrientation() {
        // With isLandScape true the screen locks to landscape and isLandScape becomes false;
        // holding the device landscape then makes isPortrait false too, so sensor rotation
        // returns.
        screenChanged = false;
        if (isLandScape) {
            isLandScape = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            isLandScape = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public void release() {
        activity = null;
        if (sensorManager != null) {
            sensorManager.unregisterListener(orientationListener);
        }
    }

    public class OrientationSensorListener implements SensorEventListener {

        private static final int ORIENTATION_0 = 0;
        private static final int ORIENTATION_1 = 1;
        private static final int ORIENTATION_2 = 2;
        public static final int NO_ORIENTATION = -1;//默认手机方向尚无法确定

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int orientation = NO_ORIENTATION;
            float X = -event.values[0];
            float Y = -event.values[1];
            float Z = -event.values[2];
            float magnitude = X * X + Y * Y;

            // Flat on a table, values (0, 0, 9.8) give 0 >= 96, so orientation stays
            // NO_ORIENTATION.
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X);
                // Upright (0, 9.8, 0) gives atan2(9.8, 0) = 90 degrees, so 0; landscape (9.8, 0,
                // 0) gives 180, so -90, normalized to 270.
                orientation = 90 - Math.round(angle * OneEightyOverPi);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }

            // Bounds are exclusive: exactly 0, 45, 135, 225, 315, anything from 135 to 225 and
            // NO_ORIENTATION leave isPortrait unchanged.
            if (orientation > 225 && orientation < 315) {
                isPortrait = false;
            } else if (orientation > 45 && orientation < 135) {
                isPortrait = false;
            } else if (orientation > 315 && orientation < 360
                    || orientation > 0 && orientation < 45) {
                isPortrait = true;
            }
            if (isLandScape == isPortrait && !screenChanged) {
                screenChanged = true;
                // The activity is checked in the runnable because release may clear it before the
                // delay ends.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                }, 500);
            }
        }
    }
}
