/*
 * On pull-to-refresh, sets DefaultNewsFragment.isLoading and resets newsId to the bursa_key_item
 * string. It then fetches news for that key with a NewsResponseCallback, so a refresh always
 * requests that key whatever newsId held before.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PullListView;
import com.zenrevo.mystock.fragment.DefaultNewsFragment;
import com.zenrevo.mystock.fragment.NewsResponseCallback;

import api.network.StockApiClient;

public final class NewsRefreshListener implements PullListView.PullRefreshListener {
    public final DefaultNewsFragment fragment;

    public NewsRefreshListener(DefaultNewsFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        this.fragment.isLoading = true;
        this.fragment.newsId = this.fragment.getString(R.string.bursa_key_item);
        StockApiClient client = new StockApiClient(this.fragment.activity, 0);
        client.fetchNews(new NewsResponseCallback(this.fragment), this.fragment.newsId);
    }
}
