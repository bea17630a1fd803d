/*
 * Shows a PreferenceScreen inside a support-library Fragment, which the platform's own preference
 * fragment cannot do. onCreate makes the PreferenceManager and hooks its tree clicks back to this
 * fragment. The list is bound by bindPreferences once the screen and the view both exist. That
 * happens either in onActivityCreated, when preferencesReady is already set, or later through
 * message 1 on updateHandler. The manager is shared state: getPreferenceScreen and findPreference
 * both read it, so neither gives a result before onCreate.
 */
package com.zenrevo.mystock.custom_views.preferences;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

/**
 * A support-library fragment that shows a PreferenceScreen in the ListView android.R.id.list of its
 * layout. The subclass fills the screen after super.onCreate, then sets preferencesReady; the list
 * is bound once both the screen and the view are there (message 1 of updateHandler).
 */
public abstract class PreferenceFragment extends Fragment implements PreferenceTreeClickHook.PreferenceClickCallback {

    /** The activity of a preference fragment may handle preference-tree clicks. */
    public interface OnPreferenceTreeClickHandler {
        boolean handlePreferenceTreeClick();
    }

    /**
     * Passed to the PreferenceManager made in onCreate as its first request code.
     */
    public static final int FIRST_REQUEST_CODE = 100;

    public PreferenceManager preferenceManager;
    public boolean preferencesReady;
    /**
     * Set only when onActivityCreated runs before preferencesReady; bindPreferences clears it on
     * every call.
     */
    public boolean hasPendingUpdate;

    /**
     * Bound to the main looper, so bindPreferences runs on the UI thread from whichever thread
     * sends message 1; every other message code is ignored.
     */
    public final Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                bindPreferences();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new manager is made on each onCreate, and the click hook is installed on it straight
        // away so tree clicks reach this fragment's callback.
        preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
        PreferenceTreeClickHook.installTreeClickListener(preferenceManager, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by this point, so binding now needs only the screen; otherwise the bind
        // waits for a later bindPreferences call.
        if (preferencesReady) {
            bindPreferences();
        } else {
            hasPendingUpdate = true;
        }
    }

    public void bindPreferences() {
        hasPendingUpdate = false;
        PreferenceScreen screen = getPreferenceScreen();
        // The screen is null until the subclass fills it, and the view is null before onCreateView
        // or after the view is destroyed; in either case nothing is bound.
        if (screen != null && getView() != null) {
            screen.bind((ListView) getView().findViewById(android.R.id.list));
        }
    }

    /** The manager's screen; PreferenceManager.getPreferenceScreen is hidden, so it is read by reflection. */
    public PreferenceScreen getPreferenceScreen() {
        try {
            // The method is looked up again on every call, and any reflective failure is rethrown
            // as IllegalStateException rather than returned as null.
            Method method = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            method.setAccessible(true);
            return (PreferenceScreen) method.invoke(preferenceManager);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Preference findPreference(CharSequence key) {
        // Gives null when called before onCreate has made the manager.
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }
}
