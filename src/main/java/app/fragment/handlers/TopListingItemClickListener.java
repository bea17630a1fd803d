package app.fragment.handlers;

import android.view.View;
import android.widget.AdapterView;

import model.StockInfo;

import com.zenrevo.mystock.fragment.StockFragment;
import com.zenrevo.mystock.fragment.TopListingFragment;

import java.util.Map;

/**
 * Handles item clicks in the top listing.
 */
public final class TopListingItemClickListener implements AdapterView.OnItemClickListener {
    public final TopListingFragment topListingFragment;

    public TopListingItemClickListener(TopListingFragment topListingFragment) {
        this.topListingFragment = topListingFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position -1 is skipped. Other positions index stockList directly, so it must match the
        // rows shown.
        if (position != -1) {
            Map<String, String> stockData = (Map<String, String>) topListingFragment.stockList.get(position);
            StockInfo stockInfo = new StockInfo();
            // Only these four keys are copied; a missing key leaves its field null. MARKET_STATUS
            // holds the board level (field 6).
            stockInfo.name = stockData.get("NAME");
            stockInfo.stockId = stockData.get("STOCK_INDEX");
            stockInfo.code = stockData.get("CODE");
            stockInfo.marketCode = stockData.get("MARKET_STATUS");
            StockFragment stockFragment = StockFragment.newInstance(stockInfo);
            topListingFragment.activity.showFragment(stockFragment, -1, false);
        }
    }
}
