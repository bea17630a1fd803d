package com.zenrevo.mystock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenrevo.mystock.custom_views.PullListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.network.ApiHelper;
import stubs.AppDriver;
import stubs.Exchange;

/** The app under Robolectric against the stub servers, stopped after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsTest {
    AppDriver app;

    @After
    public void stop() throws Exception {
        if (app != null) {
            app.stop();
        }
    }

    /** Starts the app and logs in as the demo user. */
    void startLoggedIn() throws Exception {
        app = AppDriver.start();
        assertTrue(app.login("DEMO", "demo123"));
    }

    /** Sets the update interval to streaming in the settings. */
    void chooseStreaming() {
        app.openMenu("Settings");
        app.clickText("Update interval");
        app.clickText("Streaming");
        app.click("custom_confirmation_dialog_positive_btn");
    }

    /** Pulls the list down from its top and lets go: it reloads (one more call naming the text) and settles. */
    void pullReloads(PullListView list, String call) {
        long calls = app.stub.calls.stream().filter(c -> c.contains(call)).count();
        long now = SystemClock.uptimeMillis();
        float pull = 2 * PullListView.PULL_DISTANCE_DP * list.getResources().getDisplayMetrics().density;
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10 + pull, 0));
        assertEquals("Release to refresh", list.header.getText().toString());
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10 + pull, 0));
        assertTrue(app.waitUntil(() -> list.refreshState == 0 && list.header.getVisibility() == View.GONE
                && app.stub.calls.stream().filter(c -> c.contains(call)).count() == calls + 1, 5000));
    }

    /** The server's state: a confirmed buy for the demo user's first account. */
    void buy(String code, String price, String lots) {
        Exchange.User demo = app.stub.exchange.users.get("DEMO");
        Map<String, String> order = new HashMap<>();
        order.put("pwd", ApiHelper.xorEncodeUpper(demo.pin, Exchange.EN_KEY));
        order.put("sCode", code);
        order.put("price", price);
        order.put("lot", lots);
        order.put("clnt", "1001234");
        order.put("orderType", "B");
        String reply = app.stub.exchange.trading.newOrder(demo, order);
        app.stub.exchange.trading.confirm(demo, reply.split("\\*")[2], "1");
    }
}
