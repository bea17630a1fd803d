/*
 * Checks on each scroll of the trade detail list whether its last row is visible, together with
 * the fragment's refreshing flag and view mode.
 */
package app.fragment.handlers;

import android.widget.AbsListView;

import com.zenrevo.mystock.fragment.StockTradeDetailFragment;

/**
 * Watches scroll events in the trade detail list. Reaching the bottom of the list
 * triggers no further action.
 */
public final class StockTradeDetailScrollListener implements AbsListView.OnScrollListener {

    public final StockTradeDetailFragment stockTradeDetailFragment;

    public StockTradeDetailScrollListener(StockTradeDetailFragment stockTradeDetailFragment) {
        this.stockTradeDetailFragment = stockTradeDetailFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The bottom is reached when the first visible index plus the visible count equals the
        // total. For example, first 40 with 10 visible reaches the bottom of a 50-row list.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (!stockTradeDetailFragment.refreshing &&
                    stockTradeDetailFragment.viewMode == 0) {
            }
        }
    }
}
