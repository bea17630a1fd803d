/*
 * CheckBox subclass that keeps the three standard view constructors, so layouts can inflate it,
 * and otherwise behaves like a plain CheckBox.
 */
package com.zenrevo.mystock.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the superclass value unchanged, and final stops subclasses from changing it.
     */
    @Override
    public final int getCompoundPaddingLeft() {
        return super.getCompoundPaddingLeft();
    }
}
