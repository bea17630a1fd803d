/*
 * Row-tap handler that OptionListDialog gives its adapter. It drops a tap less than 1000 ms after
 * the last accepted one. Otherwise it calls the adapter's markSelected with -1 and passes the
 * row's index and data to the dialog's listener.
 */
package melbelio;

import android.os.SystemClock;

import widget.RadioSelectListener;

import java.util.List;

public final class IndexedItemClickListener implements RadioSelectListener {
    public final OptionListDialog dialog;

    public IndexedItemClickListener(OptionListDialog optionListDialog) {
        this.dialog = optionListDialog;
    }

    @Override // widget.RadioSelectListener
    public final void onItemSelected(int i, List<String[]> list) {
        OptionListDialog optionListDialog = this.dialog;
        if (SystemClock.elapsedRealtime() - optionListDialog.lastClickTime < 1000) {
            return;
        }
        // The time is stored even when no listener is set, so that tap still starts the 1000 ms
        // window.
        this.dialog.lastClickTime = SystemClock.elapsedRealtime();
        if (this.dialog.listener != null) {
            String[] strArr = list.get(i);
            OptionListDialog optionListDialog2 = this.dialog;
            optionListDialog2.adapter.markSelected(-1);
            this.dialog.listener.onItemSelected(i, strArr);
        }
    }
}
