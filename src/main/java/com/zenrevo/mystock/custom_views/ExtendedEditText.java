/*
 * EditText that sends the Back key through its own key handling before the input method consumes
 * it. This lets the view react to Back while the soft keyboard is showing. The
 * OnBackPressedListener setter accepts a listener and keeps nothing.
 */
package com.zenrevo.mystock.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ExtendedEditText extends EditText {

    @SuppressWarnings("unused")
    public ExtendedEditText(final Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public ExtendedEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public ExtendedEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The check reads the key code from the event itself rather than from the keyCode argument.
     */
    @Override
    public final boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // Back key: pass it on to the view instead of letting the IME consume it
        if (event.getKeyCode() == 4) {
            // The event is first dispatched through the view's normal key path. Returning false
            // then reports it as unhandled, so the input method still receives it.
            dispatchKeyEvent(event);
            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    @SuppressWarnings("unused")
    public void setOnBackPressedListener(final OnBackPressedListener onBackPressedListener) {
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
