package app.fragment.handlers;

import android.view.View;

/**
 * An OnLongClickListener that consumes the long click event (returns true) without performing any action.
 */
public final class ConsumingLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View view) {
        // Returning true stops the long press from reaching other handling, such as a context
        // menu.
        return true;
    }
}
