/*
 * Checks that a bare MainActivity start, without the stubs or the driver, adds LoginFragment under
 * the tag "LoginTag" and puts the user ID field inside the login frame.
 */
package com.zenrevo.mystock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.zenrevo.mystock.fragment.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startShowsTheLoginScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper so that posted fragment transactions run before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment login = activity.getSupportFragmentManager().findFragmentByTag("LoginTag");
        assertNotNull(login);
        assertTrue(login instanceof LoginFragment);
        assertTrue(login.isAdded());
        assertNotNull(activity.findViewById(R.id.login_frame).findViewById(R.id.login_userID));
    }
}
