/*
 * Confirm-button handler for ConfirmDialog. It drops a press less than 1000 ms after the last
 * accepted one, stores the new time, calls onConfirm and then dismisses the dialog.
 */
package melbelio;

import android.os.SystemClock;
import android.view.View;

public final class PositiveClickListener implements View.OnClickListener {
    public final ConfirmDialog dialog;

    public PositiveClickListener(ConfirmDialog confirmDialog) {
        this.dialog = confirmDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConfirmDialog confirmDialog = this.dialog;
        if (SystemClock.elapsedRealtime() - confirmDialog.lastClickTime < 1000) {
            return;
        }
        this.dialog.lastClickTime = SystemClock.elapsedRealtime();
        this.dialog.listener.onConfirm();
        this.dialog.dismiss();
    }
}
