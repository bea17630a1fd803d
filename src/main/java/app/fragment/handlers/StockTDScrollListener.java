/*
 * Sends a quote request over the shared WebSocket as the trade list nears its end. All state lives
 * on StockTDFragment: pendingCount keeps the smallest total item count seen, and while firstLoad
 * is true no request is sent.
 */
package app.fragment.handlers;

import android.widget.AbsListView;

import app.format.MessageBuilder;
import app.socket.WebSocketManager;
import com.zenrevo.mystock.fragment.StockTDFragment;

/**
 * Handles scroll behavior for the stock trade detail list view. Requests more data when
 * the user scrolls near the end of the loaded data.
 */
public final class StockTDScrollListener implements AbsListView.OnScrollListener {

    public final StockTDFragment stockFragment;

    public StockTDScrollListener(StockTDFragment stockFragment) {
        this.stockFragment = stockFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!stockFragment.isAdded())
            return;
        // Track the smallest total count seen so far
        if (totalItemCount < stockFragment.pendingCount) {
            // A falling item count lowers the stored count, and a drop to zero also sets
            // firstLoad, which holds off requests.
            stockFragment.pendingCount = totalItemCount;
            if (totalItemCount == 0)
                stockFragment.firstLoad = true;
        }
        if (stockFragment.firstLoad && totalItemCount == stockFragment.pendingCount)
            stockFragment.pendingCount = totalItemCount;
        // Requests wait until the rows below the visible window number at most maxRows. For
        // example, with total 100, visible 10 and maxRows 5, a first visible index of 85 gives 90
        // > 90, which is false, so the request proceeds; a first visible index of 80 gives 90 > 85
        // and returns.
        if (stockFragment.firstLoad || (totalItemCount - visibleItemCount) > (firstVisibleItem + stockFragment.maxRows))
            return;
        // Only view mode 0 sends, and only with a non-zero lastCursor and stockId.
        if (stockFragment.viewMode == 0) {
            int cursor = stockFragment.lastCursor;
            if (cursor != 0 && stockFragment.stockId != 0) {
                WebSocketManager.getInstance(stockFragment.activity).send(MessageBuilder.buildQuoteRequest(stockFragment.stockId, cursor));
            }
        }
        // Reaching this point sets firstLoad even when nothing was sent, so each approach to the
        // end yields at most one request.
        stockFragment.firstLoad = true;
    }
}
