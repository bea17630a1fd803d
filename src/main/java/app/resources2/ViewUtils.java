package app.resources2;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

public final class ViewUtils {

    //This takes a color, and returns a slightly darker version of the same color.
    static public int darkenColor(int color) {
        // Scales the HSV value by 0.8, so value 1.0 becomes 0.8 while hue and saturation stay
        // unchanged. The result is always opaque, because the input alpha is dropped.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    public static int getAccentColor(Activity activity) {
        TypedValue typedValue = new TypedValue();
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //Lollipop
            activity.getTheme().resolveAttribute(android.R.attr.colorAccent,
                    typedValue, true);
            return typedValue.data;
        } else {
            //Pre Lollipop
            int attributeId = activity.getResources()
                    .getIdentifier("colorAccent", "attr", activity.getPackageName());
            if (attributeId != 0) {
                //attribute exists
                if (activity.getTheme().resolveAttribute(attributeId, typedValue, true))  {
                    return typedValue.data;
                }
            }
            //default
            return ContextCompat.getColor(activity, com.wdullaer.materialdatetimepicker.R.color.mdtp_accent_color);
        }
    }

    /**
     * @param view The view to animate.
     * @param clickAnimationSize The scale reached at 27.5% of the animation.
     * @param animationSize The scale reached at 69% of the animation.
     */
    public static ObjectAnimator createScaleAnimator(View view, float clickAnimationSize, float animationSize) {
        Keyframe kf0, kf1, kf2, kf3;
        float midwayPoint = 0.275f;
        // With 544 ms, the click size is reached at about 150 ms (0.275) and animationSize at
        // about 375 ms (0.69). The scale starts and ends at 1.
        int duration = 544;

        kf0 = Keyframe.ofFloat(0f, 1f);
        kf1 = Keyframe.ofFloat(midwayPoint, clickAnimationSize);
        kf2 = Keyframe.ofFloat(0.69f, animationSize);
        kf3 = Keyframe.ofFloat(1, 1f);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", kf0, kf1, kf2, kf3);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", kf0, kf1, kf2, kf3);

        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        scaleAnimator.setDuration(duration);
        return scaleAnimator;
    }

    /**
     * Reads the dark theme attribute from the activity's theme.
     * @return the attribute's value, or defValue if it is not set
     */
    public static boolean isDarkTheme(Activity activity, boolean defValue) {
        int[] attrs_colors = new int[] { com.wdullaer.materialdatetimepicker.R.attr.mdtp_theme_dark };
        final TypedArray ta = activity
                .getTheme()
                .obtainStyledAttributes(attrs_colors);

        try {
            return ta.getBoolean(0, defValue);
        } finally {
            // The TypedArray is recycled even if getBoolean throws.
            ta.recycle();
        }


    }

    /***
     * Clear the time of the input Calendar.
     *
     * @param calendar the Calendar to clear the time for
     */
    public static void clearTime(Calendar calendar) {
        // HOUR_OF_DAY rather than HOUR, so the result is midnight whatever the AM/PM field holds.
        // The date fields are left unchanged.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /***
     * Announces text for accessibility reader
     */
    @SuppressLint("NewApi")
    public static void announce(String text, View view) {
        // Null text or a null view is ignored.
        if ((view != null) && (text != null)) {
            view.announceForAccessibility(text);
        }
    }
}
