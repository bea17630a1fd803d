/*
 * Recomputes MelbeLioDialog's change-price label on every edit of the price field, comparing the
 * entered price with the order's entry-price label.
 */
package melbelio;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher for the price input field in {@link MelbeLioDialog}.
 * Updates the change-price label to show +/- difference from current price.
 */
public final class PriceWatcher implements TextWatcher {

    public final MelbeLioDialog dialog;

    public PriceWatcher(MelbeLioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field itself rather than s. An empty field shows 0, and so does an unparsable
        // value, because free stays 0.0 when parsing throws.
        if (!dialog.priceInput.getText().toString().equals("")) {
            float free = 0.0f;
            try {
                float oriPrice = Float.parseFloat(dialog.price.getText().toString());
                float newPrice = Float.parseFloat(dialog.priceInput.getText().toString());
                // free is original minus new, so its sign is the opposite of the change shown.
                // Example: original 1.50 and new 1.55 give about -0.05, shown as 0.050 with no
                // plus sign, while new 1.45 shows -0.050. Differences of one or more use two
                // decimals.
                free = oriPrice - newPrice;
            } catch (Exception treif) {
            }
            if (free < 0) {
                float freshFree = Math.abs(free);
                String prettyFree = freshFree >= 1
                        ? String.format("%.2f", freshFree)
                        : String.format("%.3f", freshFree);
                dialog.changePrice.setText(prettyFree);
            } else if (free > 0) {
                String prettyFree = free >= 1 ? String.format("%.2f", free) : String.format("%.3f", free);
                dialog.changePrice.setText("-" + prettyFree);
            } else {
                dialog.changePrice.setText(String.valueOf("0"));
            }
        } else {
            dialog.changePrice.setText(String.valueOf("0"));
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Not used
    }
}
