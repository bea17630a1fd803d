package app.fragment.handlers;

import android.webkit.ValueCallback;

/** Accepts a Boolean result and does nothing with it. */
public final class BooleanValueCallback2 implements ValueCallback {
    @Override
    public final void onReceiveValue(Object value) {
        // A non-null value that is not a Boolean throws ClassCastException here.
        value = (Boolean)value;
    }
}
