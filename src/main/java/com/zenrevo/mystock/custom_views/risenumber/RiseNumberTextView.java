/*
 * A TextView subclass whose three constructors pass straight to TextView, so it shows text exactly
 * as its parent does; it keeps no state of its own.
 */
package com.zenrevo.mystock.custom_views.risenumber;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView {

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Builds a two-decimal number format but keeps no reference to it.
        new DecimalFormat("##0.00");
    }


    public void setOnEnd(OnRiseEndListener mListener) {
    }


    public interface OnRiseEndListener {

    }
}
