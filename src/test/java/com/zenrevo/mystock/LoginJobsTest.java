/*
 * Runs the login screen against the stub servers: user id first, then password, ending in the
 * dashboard or a dialog that the tests match by its text. enterUserId waits until either the
 * password field shows or a notice dialog opens, so the same helper serves accepted and refused
 * ids; enterPassword only submits and leaves the waiting to the test. Outcomes are checked on
 * screen, in the app's settings and login data, in the stub exchange and feed, and in the requests
 * recorded by the mock web server. The last test calls the encoding helpers directly, with no app
 * started.
 */
package com.zenrevo.mystock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.RuntimeEnvironment;

import com.zenrevo.mystock.fragment.DashboardFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import api.network.ApiHelper;
import app.date.SettingsStore;
import chart.LoginScraper;
import stubs.AppDriver;
import stubs.Exchange;

/** The start, the two-step login and its errors, the password change, the session start. */
public class LoginJobsTest extends JobsTest {
    void enterUserId(String id) {
        // Keeps the typing and click more than a second after the previous press.
        app.pause(1100);
        app.type("login_userID", id);
        app.click("login_btn");
        // The wait ends on either outcome and its result is not asserted, so on a timeout the
        // test's own next check decides.
        app.waitUntil(() -> app.view("login_password").isShown() || app.view("custom_notice_dialog_ok_btn") != null, 5000);
    }

    void enterPassword(String password) {
        app.pause(1100);
        app.type("login_password", password);
        app.click("login_btn");
    }

    boolean dialogShows(String text) {
        // screen() is a list of lines, so contains needs a whole line equal to the text, and
        // get(0) being "[dialog]" puts that text in a dialog.
        return app.waitUntil(() -> app.screen().get(0).equals("[dialog]") && app.screen().contains(text), 5000);
    }

    @Test
    public void loginOpensTheDashboardAndStartsTheSession() throws Exception {
        app = AppDriver.start();
        assertTrue(app.screen().contains("<User ID>"));
        enterUserId("DEMO");
        assertTrue(app.view("login_password").isShown());
        enterPassword("demo123");
        // The null and empty checks come first because the stack can still be missing or empty
        // while the login runs, and lastElement throws on an empty stack.
        assertTrue(app.waitUntil(() -> app.activity.fragmentStack != null && !app.activity.fragmentStack.isEmpty()
                && app.activity.fragmentStack.lastElement() instanceof DashboardFragment
                && app.screen().contains("Dashboard"), 8000));
        // 1001234 is the demo user's first account, the same number that buy in the base class
        // orders for.
        assertTrue(app.screen().contains("1001234"));
        assertEquals("DEMO", SettingsStore.getInstance(app.activity).getUserId());
        // The login data of DEMO holds two accounts; the trade tests switch to the second one,
        // 1005678.
        assertEquals(2, LoginScraper.getInstance(app.activity).getLoginData().getAccounts().size());
        // The feed accepted the socket's LG login with the session id of the login reply.
        assertTrue(app.waitUntil(() -> app.stub.feed.loggedIn("DEMO"), 5000));
    }

    @Test
    public void loginErrorsAreShown() throws Exception {
        app = AppDriver.start();
        app.pause(1100);
        // Pressing login with the id field still empty.
        app.click("login_btn");
        assertTrue(dialogShows("Please enter your user ID"));
        app.click("custom_notice_dialog_ok_btn");
        enterUserId("nobody");
        assertTrue(dialogShows("Invalid user ID."));
        app.click("custom_notice_dialog_ok_btn");
        enterUserId("DEMO");
        // Submits an empty password after an accepted id.
        enterPassword("");
        assertTrue(dialogShows("Please enter your password"));
        app.click("custom_notice_dialog_ok_btn");
        enterPassword("wrong");
        assertTrue(dialogShows("Invalid user ID or password."));
    }

    @Test
    public void firstLoginAsksForANewPassword() throws Exception {
        app = AppDriver.start();
        enterUserId("NEWUSER");
        enterPassword("welcome1");
        assertTrue(dialogShows("First time login. Please change your password."));
        app.click("custom_notice_dialog_ok_btn");
        assertTrue(app.screen().contains("<Current password>"));
        app.type("current_password", "welcome1");
        app.type("new_password", "secret22");
        // The confirmation differs from the new password by its last character, which must raise
        // the mismatch toast.
        app.type("confirm_new_password", "secret23");
        app.click("btnOk");
        assertEquals("The new passwords do not match", ShadowToast.getTextOfLatestToast());
        app.pause(1100);
        // Only the confirmation is typed again; the other two fields keep their text.
        app.type("confirm_new_password", "secret22");
        app.click("btnOk");
        assertTrue(app.waitUntil(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("secret22", app.stub.exchange.users.get("NEWUSER").password);
        // The passwords go in the request's body, not in its address.
        RecordedRequest change;
        do {
            // With a zero timeout, takeRequest returns null if no request is queued, so the loop
            // relies on the password change having been recorded. Earlier requests, such as the
            // login calls, are taken and skipped.
            change = app.stub.server.takeRequest(0, TimeUnit.SECONDS);
        } while (!change.getPath().startsWith("/chgpwd.aspx"));
        assertEquals("POST", change.getMethod());
        // Equality with the bare path shows that no query string was added to the address.
        assertEquals("/chgpwd.aspx", change.getPath());
    }

    @Test
    public void anExpiredPasswordAndAnOldAppVersionAreRefused() throws Exception {
        app = AppDriver.start();
        enterUserId("OLDUSER");
        enterPassword("oldpass1");
        assertTrue(dialogShows("Your password has expired. Please change your password."));
        app.click("custom_notice_dialog_ok_btn");
        assertTrue(app.screen().contains("<Current password>"));
        // Cancel leaves the password change without changing anything.
        app.click("btnCancel");
        // The login form is usable again: the loading overlay went with the refusal.
        assertFalse(app.view("loadingView").isShown());

        // Raising the stub's minimum version makes the next login end in the download prompt
        // instead of the dashboard.
        app.stub.exchange.minVersion = "9.0";
        // Calls the login fragment's onResume directly; the id is then entered again from the
        // first step.
        app.activity.getSupportFragmentManager().findFragmentByTag("LoginTag").onResume();
        enterUserId("DEMO");
        enterPassword("demo123");
        assertTrue(dialogShows("Download"));
        app.click("custom_confirmation_dialog_positive_btn");
        // The positive button starts an activity; its intent's data must name the app's own
        // package on the store.
        Intent store = shadowOf(app.activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("market://details?id=com.zenrevo.mystock", store.getDataString());
    }

    @Test
    public void withoutANetworkTheStartShowsTheNoNetworkDialog() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection from the start.
        shadowOf(manager).setActiveNetworkInfo(null);
        app = AppDriver.start();
        assertTrue(dialogShows("No network connection. Please check your connection."));
    }

    @Test
    public void passwordsAreXorEncodedWithTheKey() {
        // The 7 characters of "demo123" encode to 14, two output characters each, as the length
        // check below shows; decoding with the same key must give back the input.
        String encoded = ApiHelper.xorEncode("demo123", "MyStockKey2026");
        assertEquals("demo123", Exchange.xorDecode(encoded, "MyStockKey2026"));
        assertEquals(14, encoded.length());
        assertEquals(encoded.toUpperCase(), encoded);
        // xorEncodeUpper upper-cases its input before encoding, so "pin" gives the same result as
        // "PIN".
        assertEquals(ApiHelper.xorEncode("PIN", "MyStockKey2026"), ApiHelper.xorEncodeUpper("pin", "MyStockKey2026"));
        // A text longer than the key's digits cannot be encoded.
        assertEquals(null, ApiHelper.xorEncode("x".repeat(60), "MyStockKey2026"));
    }
}
