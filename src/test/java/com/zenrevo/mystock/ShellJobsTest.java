/*
 * End-to-end checks of the app shell, each starting logged in and driving MainActivity through the
 * shared driver: menu navigation and logout, switching the header account, periodic and manual
 * refresh, a session the server forgets, a silent feed, lost connectivity, the settings page and
 * turning the phone on the chart. Each test checks two sides: the fragment on top of the
 * activity's stack and the texts on screen, and what the stub servers recorded in their call log,
 * feed requests and session table. Waits go through waitUntil, which pumps the main looper, so
 * replies arriving on network threads are handled before each check.
 */
package com.zenrevo.mystock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrevo.mystock.custom_views.floating_menu.FloatingMenuHelper;
import com.zenrevo.mystock.fragment.AboutUsFragment;
import com.zenrevo.mystock.fragment.AccSummaryFragment;
import com.zenrevo.mystock.fragment.DashboardFragment;
import com.zenrevo.mystock.fragment.FavoriteFragment;
import com.zenrevo.mystock.fragment.FullScreenChartFragment;
import com.zenrevo.mystock.fragment.IndicesListingFragment;
import com.zenrevo.mystock.fragment.MarketSummaryFragment;
import com.zenrevo.mystock.fragment.NewsFragment;
import com.zenrevo.mystock.fragment.OrderStatusFragment;
import com.zenrevo.mystock.fragment.PortfoliosFragment;
import com.zenrevo.mystock.fragment.SearchFragment;
import com.zenrevo.mystock.fragment.SellableListFragment;
import com.zenrevo.mystock.fragment.SettingsFragment;
import com.zenrevo.mystock.fragment.StockEnquiriesFragment;
import com.zenrevo.mystock.fragment.StockFragment;
import com.zenrevo.mystock.fragment.TopListFragment;
import com.zenrevo.mystock.fragment.UnclearedFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import account.AccountList;
import app.date.SettingsStore;
import chart.LoginScraper;
import l1.ShakeDetector;

/** Menu and navigation, account switch, refresh, session expiry, network loss, settings. */
public class ShellJobsTest extends JobsTest {
    @Test
    public void eachMenuEntryOpensItsScreenAndLogoutEndsTheSession() throws Exception {
        startLoggedIn();
        // Each row pairs a menu title with the fragment class it must open; every entry is opened
        // from whatever screen the previous one left on top, so the loop also shows that the menu
        // opens from each of those screens.
        Object[][] entries = {{"Top Lists", TopListFragment.class}, {"Favorites", FavoriteFragment.class},
                {"Market", MarketSummaryFragment.class}, {"Indices", IndicesListingFragment.class},
                {"Stock", SearchFragment.class}, {"Stock Enquiry", StockEnquiriesFragment.class},
                {"Order Status", OrderStatusFragment.class}, {"Sellable List", SellableListFragment.class},
                {"Account Summary", AccSummaryFragment.class}, {"Uncleared Trades", UnclearedFragment.class},
                {"Portfolio", PortfoliosFragment.class}, {"News", NewsFragment.class},
                {"Settings", SettingsFragment.class}};
        for (Object[] entry : entries) {
            app.openMenu((String) entry[0]);
            // isInstance rather than equality, so a subclass of the expected fragment also passes;
            // the title doubles as the failure message.
            assertTrue((String) entry[0], app.waitUntil(() -> ((Class<?>) entry[1]).isInstance(app.top()), 3000));
        }
        app.openMenu("Logout");
        assertTrue(app.screen().contains("Are you sure you want to log out?"));
        app.click("custom_confirmation_dialog_positive_btn");
        // The driver lists an empty field by its hint in angle brackets, so "<User ID>" on screen
        // means the login form's empty user-ID field is back.
        assertTrue(app.waitUntil(() -> app.screen().contains("<User ID>"), 5000));
        // Logout must also end the session on the stub exchange, not only show the login form.
        assertTrue(app.stub.exchange.sessions.isEmpty());
    }

    @Test
    public void theAccountSwitchReloadsTheScreenForTheOtherAccount() throws Exception {
        startLoggedIn();
        app.openMenu("Portfolio");
        app.click("header_account_tab");
        app.clickText("1005678 - DEMO TRADER MARGIN");
        // Both the header and the activity's current account are read at once, with no wait, since
        // the list tap was already idled through.
        assertEquals("1005678", ((TextView) app.view("header_account_txt")).getText().toString());
        assertEquals("1005678", app.activity.getCurrentAccount().accountNo);
        // The reload shows up as a getPortfolio.aspx call that carries the chosen account number.
        assertTrue(app.waitUntil(() -> app.stub.calls.stream()
                .anyMatch(c -> c.startsWith("getPortfolio.aspx") && c.contains("1005678")), 3000));
    }

    @Test
    public void intervalModeRefreshesTheScreenAndSoDoesTheRefreshButton() throws Exception {
        startLoggedIn();
        app.click("btnSearch");
        app.type("txt_search", "MAYBANK");
        assertTrue(app.waitUntil(() -> app.view("resultList").isShown(), 5000));
        app.clickRow("resultList", 0);
        // The first counted request is the one sent as the stock page opens; only requests
        // matching quoteRequests are compared, so other feed traffic does not move the counts.
        assertTrue(app.waitUntil(() -> quoteRequests() >= 1, 3000));
        // The default interval is 5 seconds: the stock page asks for its quote again (an interval
        // may also fall in the same pass of the looper as the opening).
        long opened = quoteRequests();
        // 7 s leaves a margin over the 5 s interval.
        assertTrue(app.waitUntil(() -> quoteRequests() > opened, 7000));
        long refreshed = quoteRequests();
        app.click("btnRefresh");
        // The refresh button must bring a request of its own within 2 s, less than the interval.
        assertTrue(app.waitUntil(() -> quoteRequests() > refreshed, 2000));
    }

    /**
     * Counts the feed requests whose raw text holds both fragments, matched as plain substrings,
     * so the request's key order and spacing must match exactly.
     */
    long quoteRequests() {
        return app.stub.feed.requests.stream().filter(r -> r.contains("\"mt\":\"RS\"") && r.contains("\"66\":7003,\"67\":2")).count();
    }

    @Test
    public void anExpiredSessionReturnsToTheLogin() throws Exception {
        startLoggedIn();
        // Emptying the stub's session table leaves the app holding a session the server no longer
        // knows; the Portfolio load is the next request to meet it.
        app.stub.exchange.sessions.clear();
        app.openMenu("Portfolio");
        assertTrue(app.waitUntil(() -> app.screen().contains("<User ID>"), 5000));
        // The toast is read after the wait as the latest toast, so any toast shown after the
        // expiry one would make this fail.
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSilentFeedMakesTheWatchdogAskForANewSessionId() throws Exception {
        startLoggedIn();
        // The test keeps this AccountList object and reads its sessionId again later, so it passes
        // only if the new id is written into the same object getLoginData returned.
        AccountList login = LoginScraper.getInstance(app.activity).getLoginData();
        String first = login.sessionId;
        // With the heartbeat off, the idleFor below moves the looper clock 21 s at once, one
        // second past the 20 s window, so delayed checks fire without real waiting.
        app.stub.feed.heartbeat = false;
        // 20 seconds without an MS summary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // Both must hold in the same pass: a getSSID.aspx call was logged and the stored id
        // differs from the one captured before.
        assertTrue(app.waitUntil(() -> app.stub.calls.stream().anyMatch(c -> c.startsWith("getSSID.aspx"))
                && !first.equals(login.sessionId), 3000));
    }

    @Test
    public void aLostNetworkShowsTheNoNetworkDialogAndItsOkLogsOut() throws Exception {
        startLoggedIn();
        ConnectivityManager manager = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow then reports no active network; changing the shadow sends no broadcast, so
        // the test sends CONNECTIVITY_ACTION itself for the app's receiver.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.waitUntil(() -> app.screen().contains("No network connection. Please check your connection."), 3000));
        // The notice's OK ends the session and returns to the login form.
        app.click("custom_notice_dialog_ok_btn");
        assertTrue(app.waitUntil(() -> app.screen().contains("<User ID>"), 5000));
    }

    @Test
    public void settingsChangeTheMenuStyleTheTradingPinSkipTheIntervalAndShowAboutUs() throws Exception {
        startLoggedIn();
        // The settings singleton is read directly, so each step is checked against stored values
        // and not only against the screen.
        SettingsStore settings = SettingsStore.getInstance(app.activity);
        app.openMenu("Settings");
        app.clickText("Menu style");
        app.clickText("Floating");
        assertEquals("floating", settings.getMenuStyle());
        // In floating style the toolbar's menu icon is hidden, so openMenu, which taps iconMenu,
        // cannot be used until the style is back.
        assertFalse(app.view("iconMenu").isShown());
        // The floating button opens the same menu.
        app.pause(1100);
        // The floating button is reached through FloatingMenuHelper's static menuView and clicked
        // directly; idling lets the menu draw before the search for Top Lists.
        FloatingMenuHelper.menuView.performClick();
        app.idle();
        assertTrue(app.waitUntil(() -> app.find("Top Lists") != null, 2000));
        // Searching only inside menu_frame keeps the tap on the menu entry even if the screen
        // behind shows the same text.
        app.clickText(app.view("menu_frame"), "Settings");

        app.clickText("Trading PIN");
        // The first tap turns the skip on.
        assertTrue(settings.isSkipTradingPassword());
        settings.setPassword("123456");
        app.clickText("Trading PIN");
        assertFalse(settings.isSkipTradingPassword());
        // Turning the skip back off also clears the stored password: the value set between the two
        // taps is empty afterwards.
        assertEquals("", settings.getPassword());

        app.clickText("Update interval");
        app.clickText("Streaming");
        // Choosing Streaming first asks for confirmation; screen() puts "[dialog]" in its list
        // while a dialog shows, and both stored values are checked after the positive button.
        assertTrue(app.screen().contains("[dialog]"));
        app.click("custom_confirmation_dialog_positive_btn");
        assertEquals("Streaming", settings.getIntervals());
        assertTrue(app.activity.streamingEnabled);

        app.clickText("About us");
        assertTrue(app.waitUntil(() -> app.top() instanceof AboutUsFragment, 2000));
        // The About us page is loaded from the stub server's local address, not from an asset.
        assertEquals("http://127.0.0.1:18088/aboutus.html",
                shadowOf((WebView) app.view("new_detail_web")).getLastLoadedUrl());
        // Back: a child page backs out to its parent, a top-level page to the dashboard.
        app.activity.onBackPressed();
        assertTrue(app.waitUntil(() -> app.top() instanceof SettingsFragment, 2000));
        app.activity.onBackPressed();
        assertTrue(app.waitUntil(() -> app.top() instanceof DashboardFragment, 2000));
    }

    @Test
    public void turningThePhoneOnTheStockChartShowsItFullScreenUntilTurnedBack() throws Exception {
        startLoggedIn();
        // The test selects tab 4 before tilting and, after turning back, checks that tab 4 is
        // still selected.
        assertTrue(app.openStock("MAYBANK"));
        StockFragment stock = (StockFragment) app.top();
        stock.viewPager.setCurrentItem(4);
        app.idle();
        // 9.8 is about standard gravity in m/s²; along x it reads as a phone on its side, and
        // tilt(0, 9.8) later puts it along y, upright.
        tilt(9.8f, 0f);
        assertTrue(app.waitUntil(() -> app.top() instanceof FullScreenChartFragment, 3000));
        // While the chart is full screen the activity asks for the sensor variant of landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.activity.getRequestedOrientation());
        FullScreenChartFragment chart = (FullScreenChartFragment) app.top();
        // The chart page gets the streamed price.
        assertTrue(app.waitUntil(() -> String.valueOf(shadowOf(chart.chartView).getLastLoadedUrl())
                .startsWith("javascript:liveUpdatePrice("), 7000));
        // Back does not leave the full-screen chart.
        app.activity.onBackPressed();
        app.idle();
        assertTrue(app.top() instanceof FullScreenChartFragment);
        tilt(0f, 9.8f);
        // Turning back must return to the very same StockFragment instance, not a new one, still
        // on tab 4.
        assertTrue(app.waitUntil(() -> app.top() == stock && stock.viewPager.getCurrentItem() == 4, 3000));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());
    }

    void tilt(float x, float y) {
        // An accelerometer event whose values are x, y and 0 for the z axis.
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, 0f}).build();
        // Delivered to the listeners on the sensor manager held by ShakeDetector.instance, which
        // must be non-null by this point.
        shadowOf(ShakeDetector.instance.sensorManager).sendSensorEventToListeners(event);
        // Idling lets the orientation request and fragment swap run before the caller's checks.
        app.idle();
    }
}
