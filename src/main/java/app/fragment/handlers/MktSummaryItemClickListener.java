/*
 * Opens a StockFragment for the market-summary row the user selects. The row's QuoteData values
 * under keys "1", "2", "3" and "6" fill the StockInfo's stockId, code, name and marketCode, and
 * the activity then shows the new fragment.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.fragment.MktSummaryDetailListingFragment;
import com.zenrevo.mystock.fragment.StockFragment;

import app.adapter.MarketDetailAdapter;
import quote.QuoteData;
import model.StockInfo;

public final class MktSummaryItemClickListener implements MarketDetailAdapter.DetailListener {
    public final MktSummaryDetailListingFragment fragment;

    public MktSummaryItemClickListener(MktSummaryDetailListingFragment fragment) {
        super();

        this.fragment = fragment;
    }

    public final void onRowSelected(int position) {
        // position must be a valid index into items; only a null or empty list is screened out.
        if(this.fragment.items != null && this.fragment.items.size() > 0) {
            QuoteData row = this.fragment.items.get(position);
            String name = ((String) row.get("3"));
            String code = ((String) row.get("2"));
            String sector = ((String) row.get("6"));
            String id = ((String) row.get("1"));
            StockInfo info = new StockInfo();
            info.name = name;
            info.stockId = id;
            info.code = code;
            info.marketCode = sector;
            StockFragment stockFragment = StockFragment.newInstance(info);
            this.fragment.activity.showFragment(stockFragment, -1, false);
        }
    }
}
