/*
 * Object exposed to the chart pages' JavaScript that writes their messages to the debug log.
 */
package bridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

/** The "WebSocketFactory" object of the chart pages: they report to the app's log through it. */
public final class WebSocketBridge {
    /**
     * Only methods with this annotation can be called from page scripts.
     */
    @JavascriptInterface
    public void log(String message) {
        Log.d("chart", message);
    }
}
