package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.fragment.StockTradeDetailFragment;

/**
 * Sets up and shows the group popup of the trade detail view on click.
 */
public final class StockTradeDetailClickListener implements View.OnClickListener {

    public final StockTradeDetailFragment tradeDetailFragment;

    public StockTradeDetailClickListener(StockTradeDetailFragment tradeDetailFragment) {
        this.tradeDetailFragment = tradeDetailFragment;
    }

    @Override
    public void onClick(View v) {
        tradeDetailFragment.setupGroupPopup();
        tradeDetailFragment.groupPopup.show();
    }
}
