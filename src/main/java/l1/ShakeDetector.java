/*
 * Turns accelerometer readings into two callbacks, with a gap between the two states. The screen's
 * x axis must carry over 7 m/s² of gravity, more than the y axis, to start. The y axis must then
 * win the same way to stop. Readings in between change nothing. The started field holds the state
 * between events, so each callback fires once per change.
 */
package l1;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer for the phone being turned on its side: shakeStarted when gravity
 * comes to lie along the screen's width (landscape), shakeStopped when it is back along the height
 * (portrait). The activity registers sensorListener while it is resumed.
 */
public class ShakeDetector {

    public interface ShakeCallback {
        void shakeStarted();

        void shakeStopped();
    }

    /** Gravity along one axis, in m/s², that counts as the phone held that way. */
    public static final float THRESHOLD = 7.0f;

    public static ShakeDetector instance;

    public ShakeCallback callback;
    public final SensorManager sensorManager;
    /**
     * Flipped only inside onSensorChanged; it keeps shakeStarted and shakeStopped strictly
     * alternating.
     */
    public boolean started;

    public final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Index 0 is the x axis and index 1 the y axis; taking absolute values means either
            // side down counts.
            float x = Math.abs(event.values[0]);
            float y = Math.abs(event.values[1]);
            // For example, x=9.5 and y=1.2 start; x=y=6.9 (about 45°) does neither, so a half tilt
            // never toggles the state back and forth.
            if (!started && x > THRESHOLD && x > y) {
                started = true;
                if (callback != null) {
                    callback.shakeStarted();
                }
            } else if (started && y > THRESHOLD && y > x) {
                started = false;
                if (callback != null) {
                    callback.shakeStopped();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public ShakeDetector(Context context) {
        // Holds the application context's SensorManager, so the detector keeps no reference to the
        // activity.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }
}
