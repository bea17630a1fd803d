/*
 * Handles the watch-list adapter's row events for the favourite fragment, reading and writing that
 * fragment's adapter, list view and dialog directly. Each row lives in the adapter's items as a
 * map keyed by field-number strings. rowStock turns one row into a fresh StockInfo, which is what
 * the stock page and the order screen receive.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.FavoriteListFragment;
import com.zenrevo.mystock.fragment.FavoriteStockActionListener;
import com.zenrevo.mystock.fragment.StockFragment;
import com.zenrevo.mystock.fragment.TradeFragment;

import java.util.ArrayList;
import java.util.Map;

import app.adapter.WatchListAdapter;
import melbelio.OptionListDialog;
import model.StockInfo;

/**
 * What a watch-list row does: a tap opens or closes its details, a long press offers moving or
 * deleting the stock, the quote button opens the stock page, Buy and Sell open the order screen
 * at the row's price.
 */
public final class WatchListController implements WatchListAdapter.RowActionListener {
    public final FavoriteListFragment fragment;

    public WatchListController(FavoriteListFragment fragment) {
        this.fragment = fragment;
    }

    public final void onRowAction(int position, WatchListAdapter.RowAction action) {
        WatchListAdapter adapter = fragment.adapter;
        switch (action) {
            case CHILDVIEW_ONCLICK:
                // Flips the stored flag for this position; notifyDataSetChanged then redraws the
                // rows with the new state.
                adapter.expandedFlags.put(position, !adapter.isExpanded(position));
                adapter.notifyDataSetChanged();
                // Posted instead of run now, so the scroll happens after this handler returns.
                fragment.listView.post(new ScrollToPositionRunnable(this, position));
                break;
            case CHILDVIEW_ONLONGCLICK:
                ArrayList<String[]> options = new ArrayList<>();
                // Each option is {label, id, "0"}, and the second value tells the two options
                // apart. The listener built below is given the row position so that it acts on the
                // pressed row.
                options.add(new String[]{fragment.getString(R.string.move_to_group), "1", "0"});
                options.add(new String[]{fragment.getString(R.string.delete_dialog_header), "2", "0"});
                fragment.alertDialog = new OptionListDialog(3, fragment.activity, options,
                        new FavoriteStockActionListener(this, position));
                // The dialog title is the row's key "3" value, the same value rowStock uses as the
                // stock name.
                fragment.alertDialog.title = adapter.items.get(position).get("3");
                fragment.alertDialog.show();
                break;
            case QUOTES_BTN:
                fragment.activity.showFragment(StockFragment.newInstance(rowStock(position)), -1, false);
                break;
            default:
                break;
        }
    }

    public final void onPriceAction(int position, WatchListAdapter.RowAction action, String price) {
        StockInfo stockInfo = rowStock(position);
        // rowStock builds a new object on each call, so setting the price here leaves the row's
        // data unchanged.
        stockInfo.initialPrice = price;
        // BUY_BTN opens the screen as type 1; every other action, such as a sell press, opens it
        // as type 2.
        int type = action == WatchListAdapter.RowAction.BUY_BTN ? 1 : 2;
        fragment.activity.showFragment(TradeFragment.newInstance(type, stockInfo), -1, false);
    }

    private StockInfo rowStock(int position) {
        // Keys missing from the row map give null fields in the result.
        Map<String, String> row = fragment.adapter.items.get(position);
        StockInfo stockInfo = new StockInfo();
        stockInfo.stockId = row.get("1");
        stockInfo.code = row.get("2");
        stockInfo.name = row.get("3");
        stockInfo.marketCode = row.get("6");
        stockInfo.marketStatus = row.get("250");
        stockInfo.bestBuyPrice = row.get("136");
        stockInfo.bestSellPrice = row.get("133");
        return stockInfo;
    }
}
