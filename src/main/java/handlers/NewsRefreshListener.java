/*
 * Adapts a pull-to-refresh gesture on the news list into a news reload on the fragment it holds.
 */
package handlers;

import com.zenrevo.mystock.custom_views.PullListView;
import com.zenrevo.mystock.fragment.StockNewsFragment;

/** Pull to refresh on the stock page's news tab: loads the stock's news again. */
public final class NewsRefreshListener implements PullListView.PullRefreshListener {
    public final StockNewsFragment fragment;

    public NewsRefreshListener(StockNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // The flag is set before loadNews starts, so it is already true while that load runs.
        this.fragment.refreshing = true;
        this.fragment.loadNews();
    }
}
