/*
 * A TextView subclass that reads its countingTextView style attributes while it is being built and
 * otherwise shows text as a plain TextView. The start, end, duration, interpolator and format
 * setters have empty bodies, so calling them changes nothing.
 */
package com.zenrevo.mystock.custom_views.risenumber;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.zenrevo.mystock.R;

public class countingTextView extends TextView {

    public countingTextView(Context context) {
        // Delegates to the two-argument constructor with no attributes, which has already read the
        // style attributes once.
        this(context, null);
        readStyleAttributes(null, 0);
    }

    public countingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview, sets the inflated text again through setText.
        if (isInEditMode()) {
            setText(getText());
        }
        readStyleAttributes(attrs, 0);
    }

    public countingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            setText(getText());
        }
        readStyleAttributes(attrs, defStyleAttr);
    }


    public final void readStyleAttributes(AttributeSet attrs, int defStyle) {
        // defStyle is passed as the default style attribute and 0 as the default style resource,
        // so a null AttributeSet yields theme defaults only.
        final TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.countingTextView, defStyle, 0);
        styled.getInt(0, 1200);

        new AccelerateDecelerateInterpolator();
    }

    public void setEndValue(int v) {

    }

    public void setEndValue(float v) {

    }

    public void setStartValue(int v) {

    }

    public void setStartValue(float v) {

    }

    public void setDuration(int duration) {

    }

    public void setInterpolator(TimeInterpolator interpolator) {

    }

    public void setFormat(String format) {
    }
}
