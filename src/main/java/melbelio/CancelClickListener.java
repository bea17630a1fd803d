/*
 * Click handler for the cancel button of an OptionListDialog: it tells the dialog's listener about
 * the cancel first, then closes the dialog.
 */
package melbelio;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final OptionListDialog dialog;

    public CancelClickListener(OptionListDialog optionListDialog) {
        this.dialog = optionListDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.listener.onCancel();
        this.dialog.dismiss();
    }
}
