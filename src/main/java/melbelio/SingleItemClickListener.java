/*
 * Row-tap handler that ChoiceListDialog gives its adapter. It ignores a tap less than 1000 ms
 * after the last accepted one. Otherwise it calls the adapter's markSelected with -1 and passes
 * the tapped row, without its index, to the dialog's ItemSelectListener.
 */
package melbelio;

import android.os.SystemClock;

import widget.RadioSelectListener;

import java.util.List;

public final class SingleItemClickListener implements RadioSelectListener {
    public final ChoiceListDialog dialog;

    public SingleItemClickListener(ChoiceListDialog choiceListDialog) {
        this.dialog = choiceListDialog;
    }

    @Override // widget.RadioSelectListener
    public final void onItemSelected(int i, List<String[]> list) {
        ChoiceListDialog choiceListDialog = this.dialog;
        if (SystemClock.elapsedRealtime() - choiceListDialog.lastClickTime < 1000) {
            return;
        }
        // The time is stored even when no listener is set, so that tap still starts the 1000 ms
        // window.
        this.dialog.lastClickTime = SystemClock.elapsedRealtime();
        if (this.dialog.listener != null) {
            String[] strArr = list.get(i);
            ChoiceListDialog choiceListDialog2 = this.dialog;
            choiceListDialog2.adapter.markSelected(-1);
            this.dialog.listener.onItemSelected(strArr);
        }
    }
}
