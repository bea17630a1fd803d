/*
 * Provides static helpers for themed UI: resolving theme attributes, converting dp to pixels,
 * looking up colors, hiding the keyboard, loading cached fonts and choosing text colors from
 * numeric thresholds. The singleton instance holds no state; the cached typefaces live in static
 * fields.
 */
package app.date;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenrevo.mystock.R;

import androidx.core.content.ContextCompat;

public final class ThemeUtils {

    public static Typeface boldTypeface;
    public static Typeface mediumTypeface;

    public static ThemeUtils instance;

    public synchronized static ThemeUtils getInstance() {
        if (instance == null) {
            instance = new ThemeUtils();
        }
        return instance;
    }

    public static int resolveAttributeResourceId(Context context, int id) {
        // An attribute id of 0 returns 0 without touching the theme.
        if (id == 0) return 0;
        TypedValue value = new TypedValue();
        // Passing true follows references, so resourceId names the final resource; an attribute
        // the theme does not define leaves it at 0.
        context.getTheme().resolveAttribute(id, value, true);
        return value.resourceId;
    }

    public static int resolveAttributeData(Context context, int id) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(id, value, true);
        // Returns the raw data word, such as the packed color value for a color attribute.
        return value.data;
    }

    public static int toPx(int dp) {
        Resources resources = Resources.getSystem();
        float density = resources.getDisplayMetrics().density;
        // Uses the system display density and truncates, so 10 dp at density 2.625 gives 26 px.
        return (int) (dp * density);
    }

    public static final int getColor2(Context context, int resId) {
        // API 23 and above go through ContextCompat; older versions use Resources.getColor
        // directly.
        if (Build.VERSION.SDK_INT > 22) {
            return ContextCompat.getColor(context, resId);
        } else {
            return context.getResources().getColor(resId);
        }
    }

    public static void hideKeyboard(Context context) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // The context must be an Activity. When nothing has focus, the exception thrown
                // here is caught and printed, so the call does nothing.
                inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void hideKeyboardForView(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

    }

    /**
     * Only these two asset paths are loaded and cached, each once per process; any other path
     * returns null.
     */
    public static Typeface getTypeface(Context context, String assetPath) {
        if (assetPath.equals("font/Roboto-Bold.ttf")) {
            if (boldTypeface == null) {
                boldTypeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            }
            return boldTypeface;

        } else if (assetPath.equals("font/Roboto-Medium.ttf")) {
            if (mediumTypeface == null) {
                mediumTypeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            }
            return mediumTypeface;
        }
        return null;
    }

    public static int getTextColorForLevel(Context context, int level) {
        int colorId;
        // A level of 700 or more picks leap_text_color, 400 to 499 picks ace_text_color, and
        // everything else, including 500 to 699, picks main_text_color.
        if (level >= 700) {
            colorId = R.attr.leap_text_color;
        } else if (level >= 400 && level < 500) {
            colorId = R.attr.ace_text_color;
        } else {
            colorId = R.attr.main_text_color;
        }
        return resolveAttributeData(context, colorId);
    }

    public static int getChangeTextColor(Context context, int changedInPercentage) {
        int colorId;
        // A value of 51 or more picks up_text_color, 1 to 50 picks down_text_color, and 0 or less
        // picks non_selected_color_light.
        if (changedInPercentage >= 51) {
            colorId = R.attr.up_text_color;
        } else if (changedInPercentage > 0 && changedInPercentage < 51) {
            colorId = R.attr.down_text_color;
        } else {
            colorId = R.attr.non_selected_color_light;
        }
        return resolveAttributeData(context, colorId);
    }
}
