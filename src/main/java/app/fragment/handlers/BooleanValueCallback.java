package app.fragment.handlers;

import android.webkit.ValueCallback;

/**
 * A ValueCallback<Boolean> that ignores the value.
 */
public final class BooleanValueCallback implements ValueCallback<Boolean> {

    public BooleanValueCallback() {
    }

    /**
     * The result is discarded, including null.
     */
    @Override
    public void onReceiveValue(Boolean value) {
    }
}
