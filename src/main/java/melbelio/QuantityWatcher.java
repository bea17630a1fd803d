/*
 * Rewrites MelbeLioDialog's change-quantity label on each edit of the quantity field, comparing
 * the entered lots with the balance label rather than the full order quantity.
 */
package melbelio;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher for the quantity input field in {@link MelbeLioDialog}.
 * Updates the change-quantity label to show +/- difference from balance quantity.
 */
public final class QuantityWatcher implements TextWatcher {

    public final MelbeLioDialog dialog;

    public QuantityWatcher(MelbeLioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!dialog.qtyInput.getText().toString().equals("")) {
            int oriQty;
            int newQty;
            try {
                oriQty = Integer.parseInt(dialog.balanceQty.getText().toString());
                newQty = Integer.parseInt(dialog.qtyInput.getText().toString());
            } catch (NumberFormatException e) {
                // If either value is not a whole number, the label keeps its previous text.
                return;
            }
            // Example: a balance of 30 and an input of 20 give free 10, shown as -10; an input of
            // 35 shows +5; an equal input shows 0.
            int free = oriQty - newQty;
            if (free < 0) {
                dialog.changeQty.setText("+" + String.valueOf(Math.abs(free)));
            } else if (free > 0) {
                dialog.changeQty.setText(String.valueOf("-" + free));
            } else {
                dialog.changeQty.setText(String.valueOf(Math.abs(free)));
            }
        } else {
            dialog.changeQty.setText(String.valueOf("0"));
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Not used
    }
}
