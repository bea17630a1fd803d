/*
 * Long-click handler that returns true, reporting every long press as consumed.
 */
package app.adapter;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
