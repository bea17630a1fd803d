/*
 * On pull-to-refresh, sets NewListingFragment's refreshing flag before calling its loadNews, so
 * the flag is already set when loading starts.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.custom_views.PullListView;
import com.zenrevo.mystock.fragment.NewListingFragment;

public final class NewListingRefreshListener implements PullListView.PullRefreshListener {
    public final NewListingFragment fragment;

    public NewListingRefreshListener(NewListingFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        this.fragment.refreshing = true;
        this.fragment.loadNews();
    }
}
