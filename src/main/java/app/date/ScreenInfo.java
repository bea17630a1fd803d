/*
 * Holds the default display's size in a lazily created shared instance. It also offers a helper
 * that rewrites yyyyMMdd strings as dd/MM/yyyy.
 */
package app.date;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ScreenInfo {

    public int screenWidth = 0;
    public int screenHeight = 0;

    public static ScreenInfo instance;

    public ScreenInfo(Context context) {
        // A null context leaves both dimensions at 0.
        if (context == null) return;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * Returns an empty string for null or empty input, or when parsing fails.
     */
    public static String formatDate(String dateString) {
        if (dateString != null && dateString.length() > 0) {
            DateFormat originalFormat = new SimpleDateFormat("yyyyMMdd");
            DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date date = originalFormat.parse(dateString);
                return targetFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        return "";
    }

    public static ScreenInfo getInstance(Context context) {
        // Only the first call's context is used; if that context was null, the shared instance
        // keeps a 0 by 0 size.
        if (instance == null) {
            instance = new ScreenInfo(context);
        }

        return instance;
    }

}
