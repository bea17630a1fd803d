/*
 * Reloads the news page of the dashboard header pager when the third page (index 2) is selected.
 * The listener holds the dashboard fragment and reads its header pager adapter on each selection,
 * so nothing happens until that adapter is set. On a match it resets or creates the news list
 * adapter of the adapter's news fragment and shows its progress bar. It then starts a news fetch
 * whose reply goes to a NewsResponseCallback bound to that same news fragment. Scroll and
 * scroll-state events are ignored.
 */
package app.fragment.handlers;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.adapter.NewsListAdapter;
import quote.QuoteData;

import api.network.StockApiClient;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.DashboardFragment;
import com.zenrevo.mystock.fragment.DefaultNewsFragment;
import com.zenrevo.mystock.fragment.NewsResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles page change events in the dashboard view pager.
 * Loads news data when page 2 is selected.
 */
public final class DashboardPageChangeListener implements ViewPager.OnPageChangeListener {

    public final DashboardFragment dashboardFragment;

    public DashboardPageChangeListener(DashboardFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so 2 is the third page, and a null header pager adapter skips
        // the whole reload.
        if (position == 2 && dashboardFragment.headerPagerAdapter != null) {
            DefaultNewsFragment newsFragment = dashboardFragment.headerPagerAdapter.newsFragment;
            // An existing adapter keeps its list object, which is emptied, or created if null,
            // before the views are told to refresh. Without an adapter, a new one over an empty
            // list is built and attached to the news list view.
            if (newsFragment.newsAdapter != null) {
                List<QuoteData> newItems = new ArrayList<>();
                if (newsFragment.newsAdapter.newsItems == null) {
                    newsFragment.newsAdapter.newsItems = new ArrayList<>();
                } else {
                    newsFragment.newsAdapter.newsItems.clear();
                }
                newsFragment.newsAdapter.newsItems.addAll(newItems);
                newsFragment.newsAdapter.notifyDataSetChanged();
                newsFragment.newsAdapter.notifyDataSetChanged();
            } else {
                LayoutInflater inflater = newsFragment.activity.getLayoutInflater();
                List<QuoteData> newsItems = new ArrayList<>();
                newsFragment.newsAdapter = new NewsListAdapter(newsFragment.activity, inflater, newsItems);
                newsFragment.newsList.setAdapter(newsFragment.newsAdapter);
            }
            if (newsFragment.progressBar != null) {
                newsFragment.progressBar.setVisibility(View.VISIBLE);
            }
            // The feed key from the bursa_key_item resource is stored on the news fragment as
            // newsId and is the same value passed to fetchNews below.
            newsFragment.newsId = newsFragment.getString(R.string.bursa_key_item);
            StockApiClient.ResponseCallback callback = new NewsResponseCallback(newsFragment);
            // A new client is built on each selection with the news fragment's activity, and the
            // reply is delivered to the callback created above.
            new StockApiClient(newsFragment.activity, 0).fetchNews(callback, newsFragment.newsId);
        }
    }
}
