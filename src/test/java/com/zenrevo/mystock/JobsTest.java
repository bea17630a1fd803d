package com.zenrevo.mystock;

import static org.junit.Assert.assertTrue;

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
