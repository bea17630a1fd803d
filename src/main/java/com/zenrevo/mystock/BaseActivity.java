/*
 * Common base for the app's activities. It loads the settings store, shares one ShakeDetector
 * among all activities, and attaches or detaches the floating menu as the activity moves through
 * its lifecycle. Subclasses supply the shake handlers and refreshLayout. The menu style is read
 * again on every resume. The detector's accelerometer listener is registered on resume and
 * unregistered on pause, so only the activity in front receives shakes.
 */
package com.zenrevo.mystock;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenrevo.mystock.custom_views.floating_menu.FloatingMenuHelper;
import com.zenrevo.mystock.custom_views.grid_menu.GridMenuFragment;

import l1.ShakeDetector;
import app.date.SettingsStore;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * When either isBlocked or isModal is true, onResume and onPause leave the floating menu
     * untouched.
     */
    public boolean isBlocked = false;
    public boolean isModal = false;
    /**
     * Recomputed from the menu style on every onResume: false for the classic option and true for
     * any other value.
     */
    public boolean useFloatingMenu = false;

    public ShakeDetector shakeDetector;
    /**
     * Kept so onDestroy can tell whether the shared detector still points at this activity's
     * callback.
     */
    private ShakeDetector.ShakeCallback shakeCallback;

    public abstract void refreshLayout();
    public abstract void onShakeStart();
    public abstract void onShakeStop();

    public SettingsStore settings;
    public GridMenuFragment gridMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = SettingsStore.getInstance(this);
        // One ShakeDetector is shared by all activities. Each onCreate and onResume replaces its callback, so
        // shakes go to the most recently resumed activity.
        if (ShakeDetector.instance == null) {
            ShakeDetector.instance = new ShakeDetector(this);
        }

        shakeDetector = ShakeDetector.instance;
        shakeDetector.callback = shakeCallback = new ShakeDetector.ShakeCallback() {
            @Override
            public void shakeStarted() {
                onShakeStart();
            }

            @Override
            public void shakeStopped() {
                onShakeStop();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        if (settings == null) {
            settings = SettingsStore.getInstance(this);
        }

        if (settings.getMenuStyle().equals(getString(R.string.classic_opt))) {
            useFloatingMenu = false;
        }
        else {
            useFloatingMenu = true;
        }

        if (!isBlocked && !isModal && useFloatingMenu) {
            FloatingMenuHelper.attach(this);
        }

        if (shakeDetector != null) {
            // Points the shared detector back at this activity, since another activity's onCreate
            // or onResume may have replaced the callback.
            shakeDetector.callback = shakeCallback;
            SensorManager sensorManager = shakeDetector.sensorManager;
            sensorManager.registerListener(shakeDetector.sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches without checking the flags, unlike onPause.
        FloatingMenuHelper.detach(this);

        // Unregisters only while this activity's callback is still current, so destroying a
        // background activity does not stop shakes for the activity that replaced it.
        if (shakeDetector != null && shakeDetector.callback == shakeCallback) {
            shakeDetector.sensorManager.unregisterListener(shakeDetector.sensorListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isBlocked && !isModal && useFloatingMenu) {
            FloatingMenuHelper.detach(this);
        }

        if (shakeDetector != null) {
            shakeDetector.sensorManager.unregisterListener(shakeDetector.sensorListener);
        }
    }

    /**
     * Has an effect only when the style is the floating option and the menu view exists; false
     * uses GONE, so the hidden menu takes no layout space.
     */
    public final void setFloatingMenuVisible(boolean visible) {
        if (settings == null) {
            settings = SettingsStore.getInstance(this);
        }

        if (settings.getMenuStyle().equals(getString(R.string.floating_opt))) {
            if (FloatingMenuHelper.menuView != null) {
                FloatingMenuHelper.menuView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Changes only the flag, which the next onPause checks before detaching; the next onResume
     * recomputes the flag from the menu style.
     */
    public final void setFloatingMenuEnabled(boolean enabled) {
        if (settings == null) {
            settings = SettingsStore.getInstance(this);
        }

        if (settings.getMenuStyle().equals(getString(R.string.floating_opt))) {
            useFloatingMenu = enabled;
        }
    }
}
