/*
 * Long-click listener that reports every long press as handled by returning true.
 */
package app.fragment.handlers;

import android.view.View;

public final class LongClickConsumer implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
