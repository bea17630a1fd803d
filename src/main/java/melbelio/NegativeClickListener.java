/*
 * Cancel-button handler for ConfirmDialog. It calls the listener's onCancel and then dismisses,
 * with no 1000 ms throttle, unlike the confirm button.
 */
package melbelio;

import android.view.View;

public final class NegativeClickListener implements View.OnClickListener {
    public final ConfirmDialog dialog;

    public NegativeClickListener(ConfirmDialog confirmDialog) {
        this.dialog = confirmDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.listener.onCancel();
        this.dialog.dismiss();
    }
}
