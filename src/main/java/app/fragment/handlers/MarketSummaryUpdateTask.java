/*
 * Runnable that installs a new quote snapshot on the listing fragment, then hides the progress bar
 * and rebuilds the rows when that snapshot is not null.
 */
package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.fragment.MarketSummaryListingFragment;
import quote.QuoteData;

public final class MarketSummaryUpdateTask implements Runnable {

    public final QuoteData item;
    public final MarketSummaryListingFragment fragment;

    public MarketSummaryUpdateTask(MarketSummaryListingFragment fragment, QuoteData item) {

        this.fragment = fragment;
        this.item = item;

    }

    @Override
    public void run() {
        // A null item still replaces the previous marketData before the null check.
        fragment.marketData = item;
        if (fragment.marketData != null) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.buildRows();
        }
    }
}
