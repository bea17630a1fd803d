/*
 * Cancel-button handler for ChoiceListDialog. It only closes the dialog, so the item listener
 * never learns of a cancel.
 */
package melbelio;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final ChoiceListDialog dialog;

    public DismissClickListener(ChoiceListDialog choiceListDialog) {
        this.dialog = choiceListDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
