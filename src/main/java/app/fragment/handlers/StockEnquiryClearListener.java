/*
 * Click handler that empties StockEnquiriesFragment's stockEditText; it sends no request and
 * changes no other fragment state.
 */
package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.fragment.StockEnquiriesFragment;

public final class StockEnquiryClearListener implements View.OnClickListener {
    public final StockEnquiriesFragment fragment;

    public StockEnquiryClearListener(StockEnquiriesFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.stockEditText.setText("");
    }
}
