/*
 * Handles the news request reply for DefaultNewsFragment. A reply containing the session-expiry
 * marker goes to LoginScraper and the activity. Any other reply is parsed by NewsParser on a new
 * background thread, and the parsed items are applied on the UI thread via runOnUiThread. There
 * the adapter is created on first use or has its list replaced, the refresh state is reset if a
 * load was running, and the dashboard's widget list gets its adapter set again. onSuccess and
 * showError need isVisible(), while onError needs only isAdded().
 */
package com.zenrevo.mystock.fragment;

import android.view.View;
import android.widget.ListView;

import com.zenrevo.mystock.R;

import app.adapter.NewsFragmentBridge;
import app.adapter.NewsListAdapter;
import app.fragment.handlers.DashboardListener;
import chart.LoginScraper;
import api.network.StockApiClient;
import news.NewsParser;
import quote.QuoteData;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles API callbacks for news loading, shows news items or displays error
 */
public final class NewsResponseCallback implements StockApiClient.ResponseCallback {

    public final DefaultNewsFragment newsFragment;

    public NewsResponseCallback(DefaultNewsFragment newsFragment) {
        this.newsFragment = newsFragment;
    }

    @Override
    public void onSuccess(final String response) {
        // A reply arriving while the fragment is not visible is dropped, and the progress bar is
        // left as it was.
        if (newsFragment.isVisible()) {
            if (newsFragment.progressBar != null) {
                newsFragment.progressBar.setVisibility(View.GONE);
            }
            if (response.contains("SESSEXPD")) {
                LoginScraper loginScraper = LoginScraper.getInstance(newsFragment.activity);
                loginScraper.parseSessionExpiry(response);

                newsFragment.activity.showSessionExpired(loginScraper.sessionExpired);
            } else {
                // Parsing runs off the main thread; view updates are posted back with
                // runOnUiThread, because Android views may only be changed on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final NewsParser newsParser = new NewsParser(newsFragment.activity, response, newsFragment.newsId);
                        newsParser.parse();
                        // If the activity is gone after parsing, the parsed items are discarded.
                        if (newsFragment.activity != null) {
                            final ArrayList<QuoteData> items = newsParser.items;
                            newsFragment.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // normal scenario - add items
                                    if (items.size() > 0) {
                                        // An empty result leaves the adapter and list untouched;
                                        // the first non-empty result builds the adapter around the
                                        // parsed list itself.
                                        if (newsFragment.newsAdapter == null) {
                                            newsFragment.newsAdapter = new NewsListAdapter(newsFragment.activity, newsFragment.inflater, items);
                                        } else {
                                            List<QuoteData> newsItems = newsFragment.newsAdapter.newsItems;
                                            // The old items are replaced, not appended: e.g. 20
                                            // shown and 15 parsed leaves 15.
                                            if (newsItems == null) {
                                                newsFragment.newsAdapter.newsItems = new ArrayList<>();
                                            } else {
                                                // clear items first
                                                newsItems.clear();
                                            }
                                            newsFragment.newsAdapter.newsItems.addAll(items);
                                            newsFragment.newsAdapter.notifyDataSetChanged();
                                        }
                                        // The adapter is set on the list on every non-empty load.
                                        newsFragment.newsList.setAdapter(newsFragment.newsAdapter);
                                    }
                                    // Resets the pull-to-refresh state only when a refresh started
                                    // the load; refreshState 0 is applied through
                                    // applyRefreshState.
                                    if (newsFragment.isLoading) {
                                        newsFragment.isLoading = false;
                                        newsFragment.newsList.refreshState = 0;
                                        newsFragment.newsList.applyRefreshState();
                                    }

                                    if (newsFragment.listener != null) {
                                        // The cast chain requires listener to be a
                                        // NewsFragmentBridge whose pager callback is a
                                        // DashboardListener; the widget list then gets the
                                        // dashboard adapter set again.
                                        ListView widgetList = ((DashboardListener)((NewsFragmentBridge)newsFragment.listener).pager.callback).fragment.widgetList;
                                        if (widgetList != null) {
                                            widgetList.setAdapter(((DashboardListener)((NewsFragmentBridge)newsFragment.listener).pager.callback).fragment.dashboardAdapter);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void showError(String errorMsg) {
        // Messages are shown only while the fragment is visible.
        if (newsFragment.isVisible()) {
            newsFragment.showDialog(errorMsg);
        }
    }

    @Override
    public void onError(Throwable error) {
        // Runs only when isAdded() returns true. A timeout shows the server error through the activity;
        // other failures show the no-network message.
        if (newsFragment.isAdded()) {
            if (error instanceof SocketTimeoutException) {
                newsFragment.activity.showErrorDialog(newsFragment.getString(R.string.server_error));
            } else {
                newsFragment.showDialog(newsFragment.getString(R.string.no_network));
            }
        }
    }
}
