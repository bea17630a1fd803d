/*
 * On a tap in the sector list, sends a request over the shared WebSocketManager naming the tapped
 * row's field "6" value. It then opens a MarketSummaryListingFragment for that same value, passed
 * as the "sector" argument.
 */
package app.fragment.handlers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.socket.WebSocketManager;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.fragment.MarketSummaryFragment;
import com.zenrevo.mystock.fragment.MarketSummaryListingFragment;
import quote.QuoteData;

public final class SectorClickListener implements AdapterView.OnItemClickListener {
    public final MarketSummaryFragment fragment;

    public SectorClickListener(MarketSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // The value is concatenated without quotes, so its text must form a valid JSON value; e.g.
        // 12 yields {"data":{"6":12},"mt":"RV"}.
        String message = "{\"data\":{\"6\":" + ((QuoteData) fragment.adapter.getItem(position)).getValue("6") + "},\"mt\":\"RV\"}";
        WebSocketManager manager = WebSocketManager.getInstance(fragment.activity);
        manager.send(message);
        MarketSummaryListingFragment summaryFragment = new MarketSummaryListingFragment();
        String requestionCateg = String.valueOf(((QuoteData) fragment.adapter.getItem(position)).getValue("6"));


        Bundle args = new Bundle();
        args.putString("sector", requestionCateg);
        summaryFragment.setArguments(args);

        MainActivity activity = fragment.activity;
        activity.showFragment(summaryFragment, -1, false);
        // fragment.tabs must line up with the adapter positions, and the title is set only after
        // showFragment.
        summaryFragment.title = fragment.tabs[position];
    }
}
