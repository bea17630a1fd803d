/*
 * Opens the detail screen for a tapped market summary row, building it from the row's quote data
 * and the market number the adapter passes in.
 */
package app.fragment.handlers;

import app.adapter.MarketSummaryAdapter2;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.fragment.MarketSummaryListingFragment;
import com.zenrevo.mystock.fragment.MktSummaryDetailFragment;
import quote.QuoteData;

public final class MarketSummaryItemListener implements MarketSummaryAdapter2.SummaryListener {
    public final MarketSummaryListingFragment fragment;

    public MarketSummaryItemListener(MarketSummaryListingFragment fragment) {
        this.fragment = fragment;
    }

    public final void openDetail(int market, int position) {
        QuoteData item = fragment.rows.get(position);
        // Field "6" must hold integer text; any other text makes parseInt throw
        // NumberFormatException.
        int stockId = Integer.parseInt(item.getString("6"));
        String name = item.getString("265");
        MktSummaryDetailFragment detailFragment = MktSummaryDetailFragment.newInstance(stockId, market);
        MainActivity activity = fragment.activity;
        activity.showFragment(detailFragment, -1, false);
        // The title is set after showFragment and joins the list title with the row name, e.g.
        // "Banks" and "ABC" give "Banks - ABC".
        detailFragment.titleText = fragment.title + " - " + name;
    }
}
