package com.zenrevo.mystock;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppDriver;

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
}
