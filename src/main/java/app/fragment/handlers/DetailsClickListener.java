/*
 * Click handler that opens the fragment's option dialog for the trade-details header.
 */
package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.fragment.StockTDFragment;

/** A tap on the trade-details header opens the All / Price / Volume choice. */
public final class DetailsClickListener implements View.OnClickListener {
    private final StockTDFragment fragment;

    public DetailsClickListener(StockTDFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The dialog may not exist yet; then the tap does nothing.
        if (fragment.optionDialog != null) {
            fragment.optionDialog.show();
        }
    }
}
