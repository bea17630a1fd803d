/*
 * Callback for a wheel's current item; the index it gets is already clamped to the item range.
 */
package com.zenrevo.mystock.custom_views.antistatic.spinnerwheel;

/** Told the wheel's new item whenever the current item changes. */
public interface WheelChangedListener {
    void onChanged(int newValue);
}
