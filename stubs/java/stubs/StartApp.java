package stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see the README): the stub servers and the app under Robolectric. It prints
 * what the screen shows; -Dsteps="type:login_userID=DEMO;click:login_btn;wait:2000" acts first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver driver = AppDriver.start();
        try {
            driver.run(System.getProperty("steps"));
        } finally {
            driver.stop();
        }
    }
}
