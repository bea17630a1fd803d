/*
 * Loads news for one stock code from the server, parses it off the main thread and shows it in a
 * pull-to-refresh list, or shows a no-data label when the parsed list is empty. loadNews is the
 * single entry point: onCreateView calls it after wiring the views and listeners, and onCreate
 * also calls it when restoring saved state. Its callback hides the progress bar and handles an
 * expired session. Otherwise it hands parsing to a worker thread that posts the result back to the
 * UI thread. The fields news, adapter and refreshing are shared between those callbacks and the
 * list listeners, which are built with this fragment.
 */
package com.zenrevo.mystock.fragment;

import app.adapter.DashboardNewsAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.network.StockApiClient;
import app.fragment.handlers.PortfolioNewsItemClickListener;
import app.fragment.handlers.PortfolioNewsRefreshListener;
import chart.LoginScraper;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PullListView;
import news.NewsParser;
import quote.QuoteData;

import java.util.ArrayList;

/**
 * Fragment that will display news item for the stock in Portfolio.
 */
public class PortfolioNewsFragment extends BaseFragment {
    public DashboardNewsAdapter adapter;
    public PullListView newsList;
    public TextView noDataLabel;
    public ProgressBar progressBar;
    /**
     * The key and the stock code are sent with each news request, and both are saved in
     * onSaveInstanceState.
     */
    public String newsKey;
    public String stockCode;
    /**
     * When true, the next finished load, success or error, clears it and resets the list's refresh
     * state to 0.
     */
    public boolean refreshing;
    public ArrayList<QuoteData> news;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On restore, the saved key and code are read back, falling back to an empty string if
        // missing, and a load starts before any view exists, which is why the callbacks check
        // views for null.
        if (savedInstanceState != null) {
            newsKey = savedInstanceState.getString("NEWS_KEY", "");
            stockCode = savedInstanceState.getString("STOCK_CODE", "");

            loadNews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.fragment_stk_news, container, false);

        // Arguments take precedence over a restored stock code; without arguments, the restored or
        // earlier value stays.
        if (getArguments() != null) {
            stockCode = getArguments().getString("STOCK_CODE");
        }

        newsList = (PullListView) thisView.findViewById(R.id.newsList);
        noDataLabel = (TextView) thisView.findViewById(R.id.no_data_lbl);
        progressBar = (ProgressBar) thisView.findViewById(R.id.progress_bar);

        adapter = new DashboardNewsAdapter(activity);
        // The key is reset from resources here every time, replacing any value restored in
        // onCreate.
        newsKey = getString(R.string.bursa_key_item);

        newsList.setOnItemClickListener(new PortfolioNewsItemClickListener(this));
        newsList.setOnRefreshListener(new PortfolioNewsRefreshListener(this));

        loadNews();

        return thisView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("NEWS_KEY", newsKey);
        outState.putString("STOCK_CODE", stockCode);
    }

    @Override
    public void onRetryRequested(int fragmentId) {

    }

    public final void loadNews() {
        StockApiClient apiClient = new StockApiClient(activity, 0);
        apiClient.fetchNewsById(new StockApiClient.ResponseCallback() {
            @Override
            public void onSuccess(final String response) {
                // The request can finish after the fragment has been removed, and isAdded keeps
                // the callback from touching views or resources then.
                if (!isAdded()) {
                    return;
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                // check and validate login session.
                if (response.contains("SESSEXPD")) {
                    LoginScraper loginScraper = LoginScraper.getInstance(activity);
                    loginScraper.parseSessionExpiry(response);

                    activity.showSessionExpired(loginScraper.sessionExpired);

                } else {
                    // Parsing runs on a separate thread so the UI thread is not blocked, and only
                    // the view updates are posted back through runOnUiThread.
                    Thread updateGsUi = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String responseString = response;
                            String key = getString(R.string.bursa_key_item);

                            // parse response to item.
                            NewsParser newsParser = new NewsParser(activity, responseString, key);
                            newsParser.parse();
                            // news is written here on the worker thread and read later inside the
                            // posted runnable and in onError.
                            news = newsParser.items;

                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter is attached only when there is at least one
                                        // item, so an empty result leaves the previous adapter in
                                        // place.
                                        if (news != null && news.size() > 0) {
                                            if (adapter != null) {
                                                adapter.newsItems = news;
                                            }

                                            newsList.setAdapter(adapter);
                                        }

                                        if (refreshing) {
                                            refreshing = false;

                                            if (newsList != null) {
                                                newsList.refreshState = 0;
                                                newsList.applyRefreshState();
                                            }
                                        }

                                        // An empty list hides the list and shows the label, while
                                        // a null list, like a non-empty one, falls to the else
                                        // branch and shows the list.
                                        if (news != null && news.size() == 0) {
                                            if (newsList != null) {
                                                newsList.setVisibility(View.GONE);
                                            }

                                            if (noDataLabel != null) {
                                                noDataLabel.setVisibility(View.VISIBLE);
                                            }

                                        } else {
                                            if (newsList != null) {
                                                newsList.setVisibility(View.VISIBLE);
                                            }

                                            if (noDataLabel != null) {
                                                noDataLabel.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });

                    updateGsUi.start();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (!isAdded()) {
                    return;
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                if (refreshing) {
                    refreshing = false;

                    if (newsList != null) {
                        newsList.refreshState = 0;
                        newsList.applyRefreshState();
                    }
                }

                // The label appears only if nothing was loaded before, so news from an earlier
                // successful load stays on screen after a failed refresh.
                if ((news == null || news.size() == 0) && noDataLabel != null) {
                    noDataLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void showError(String message) {
                // The message is dropped, and an error message is handled exactly like a failure
                // with a null throwable.
                onError(null);
            }
        }, newsKey, stockCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The parsed items and the adapter are released with the view, and setAdapter(null)
        // detaches the old adapter from the list.
        news = null;
        adapter = null;
        newsList.setAdapter(null);
    }
}
