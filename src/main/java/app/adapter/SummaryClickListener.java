/*
 * Handles a click on a market-summary entry by pointing the detail-listing fragment at the entry's
 * code. It then starts a favourite-group request whose callback receives that fragment.
 */
package app.adapter;

import android.view.View;

import api.network.StockApiClient;
import app.fragment.handlers.MktSummaryGroupCallback;
import app.fragment.handlers.MktSummaryItemClickListener;
import com.zenrevo.mystock.fragment.MktSummaryDetailListingFragment;
import quote.QuoteData;
import news.ResponseParser;

public final class SummaryClickListener implements View.OnClickListener {
    public final MarketDetailAdapter owner;
    public final QuoteData source;

    public SummaryClickListener(MarketDetailAdapter owner, QuoteData source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void onClick(View view) {
        MktSummaryItemClickListener clickListener = (MktSummaryItemClickListener) this.owner.listener;
        // Field "2" of the quote becomes the fragment's query.
        String code = source.lookup("2");
        MktSummaryDetailListingFragment fragment = clickListener.fragment;
        fragment.query = code;
        // The query and data store are set on the fragment before the request, so the callback
        // finds them in place.
        fragment.dataStore = ResponseParser.getInstance();
        // Show the loading view and request the details for the selected code.
        fragment.searchProgress.setVisibility(View.VISIBLE);
        new StockApiClient(fragment.activity, 1).fetchFavGroupList(new MktSummaryGroupCallback(fragment));
    }
}
