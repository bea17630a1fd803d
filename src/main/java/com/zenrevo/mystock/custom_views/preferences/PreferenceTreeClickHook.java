package com.zenrevo.mystock.custom_views.preferences;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Hooks the OnPreferenceTreeClickListener of a PreferenceManager by reflection, so that a click
 * on a preference tree is handed to the activity hosting the preference fragment.
 */
public final class PreferenceTreeClickHook {

    public static final int ZERO = 0;

    /**
     * Anything passed as a callback must also be a PreferenceFragment, because the click handler
     * casts it to one.
     */
    public interface PreferenceClickCallback {
    }

    /**
     * Install the click listener on the given PreferenceManager. Set it to null to remove.
     *
     * @param manager  PreferenceManager to install the listener in.
     * @param callback preference fragment whose activity handles the clicks.
     */
    public static void installTreeClickListener(final PreferenceManager manager,
                                                final PreferenceClickCallback callback) {
        try {
            // The field is private, so it is looked up by name; if it is absent the lookup throws
            // and the catch below only logs, leaving the listener as it was.
            Field treeClickListenerField =
                    PreferenceManager.class.getDeclaredField("mOnPreferenceTreeClickListener");
            treeClickListenerField.setAccessible(true);

            if (callback != null) {
                // The proxy implements the field's own declared type, so it can be stored in the
                // field without naming that type at compile time.
                Object listener = Proxy.newProxyInstance(
                        treeClickListenerField.getType().getClassLoader(),
                        new Class[]{treeClickListenerField.getType()},
                        new InvocationHandler() {
                            public Object invoke(Object proxy, Method method, Object[] args) {
                                // When the hosting activity is not a click handler, false is
                                // returned and the click counts as unhandled.
                                if (method.getName().equals("onPreferenceTreeClick")) {
                                    PreferenceScreen preferenceScreen = (PreferenceScreen) args[0];
                                    Preference preference = (Preference) args[1];
                                    // The callback must also be a PreferenceFragment, or this cast
                                    // throws on the first click.
                                    Fragment fragment = (PreferenceFragment) callback;
                                    // The hosting activity decides whether the click is handled
                                    return fragment.getActivity() instanceof PreferenceFragment.OnPreferenceTreeClickHandler
                                            ? ((PreferenceFragment.OnPreferenceTreeClickHandler) fragment.getActivity())
                                                    .handlePreferenceTreeClick()
                                            : false;
                                }
                                return null;
                            }
                        });
                treeClickListenerField.set(manager, listener);
            } else {
                // A null callback clears any listener already installed.
                treeClickListenerField.set(manager, null);
            }
        } catch (Exception e) {
            Log.w("a", "Couldn't set PreferenceManager" +
                    ".mOnPreferenceTreeClickListener by reflection", e);
        }

    }

}
