/*
 * Loads a news list for the key in newsKey from the stock API, parses it off the main thread, and
 * shows it in a pull-to-refresh list or a no-data label. A fresh fragment loads in onCreateView. A
 * recreated one skips that load and instead restores the key in onActivityCreated, which runs
 * after the view exists, and loads there, so one load happens per creation. Click and refresh
 * handling sit in listener objects that receive this fragment, and refreshing lets the parsed
 * result reset the list's pull state. A session-expiry reply goes to the login scraper instead of
 * the parser.
 */
package com.zenrevo.mystock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PullListView;

import app.adapter.NewsAdapter;
import chart.LoginScraper;
import app.fragment.handlers.NewListingItemClickListener;
import app.fragment.handlers.NewListingRefreshListener;
import quote.QuoteData;
import api.network.StockApiClient;
import news.NewsParser;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class NewListingFragment extends BaseFragment {
    /**
     * Empty by default; saved under "NEWS_KEY" and passed to both the request and the parser.
     */
    public String newsKey = "";
    public PullListView listView;
    public NewsAdapter adapter;
    public ArrayList<QuoteData> items;
    public TextView noDataLabel;
    public ProgressBar progressBar;
    /**
     * When true, the UI callback clears it after a load and resets the list's refresh state; when
     * false, that state is left alone.
     */
    public boolean refreshing;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored bundle without the key gives null here, and that null goes to the request
            // as is.
            newsKey = savedInstanceState.getString("NEWS_KEY");
            loadNews();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_listing, container, false);

        noDataLabel = (TextView) view.findViewById(R.id.no_data_lbl);
        listView = (PullListView) view.findViewById(R.id.newsList);
        adapter = new NewsAdapter(activity);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        listView.setOnItemClickListener(new NewListingItemClickListener(this));
        listView.setOnRefreshListener(new NewListingRefreshListener(this));

        // Skipped on recreation because onActivityCreated loads after restoring the key.
        if (savedInstanceState == null) loadNews();
        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Keeps the key across recreation so the same list is requested again.
        outState.putString("NEWS_KEY", newsKey);
    }

    @Override
    public final void onRetryRequested(int tabPosition) {

    }

    public final void loadNews() {
        StockApiClient client = new StockApiClient(activity, 0);
        client.fetchNews(new StockApiClient.ResponseCallback() {
            @Override
            public void onSuccess(final String response) {
                // Callbacks can arrive after the fragment has left its activity, and isAdded drops
                // them then.
                if (isAdded()) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    // A reply containing "SESSEXPD" is not news: the scraper reads the expiry from
                    // it and the activity shows it.
                    if (response.contains("SESSEXPD")) {
                        LoginScraper scraper = LoginScraper.getInstance(activity);
                        scraper.parseSessionExpiry(response);
                        activity.showSessionExpired(scraper.sessionExpired);
                    } else {
                        // Parsing runs on a plain background thread, and the results go back
                        // through runOnUiThread because views may only be touched on the UI
                        // thread.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NewsParser parser = new NewsParser(activity, response, newsKey);
                                parser.parse();
                                // items is written on the background thread and read in the UI
                                // runnable posted after this point.
                                items = parser.items;

                                // The host is read once into a local, so the null check and the
                                // post use the same reference.
                                Activity hostActivity = NewListingFragment.this.activity;
                                if (hostActivity != null) {
                                    hostActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An empty or null result does not touch the adapter
                                            // or the list's adapter; the visibility step below
                                            // hides the list instead.
                                            if (items != null && items.size() > 0) {
                                                if (adapter != null) {
                                                    adapter.items = items;
                                                }
                                                if (listView != null) {
                                                    listView.setAdapter(adapter);
                                                }
                                            }
                                            // Setting refreshState to 0 and applying it ends the
                                            // pull indicator, but only for loads started by a
                                            // refresh.
                                            if (refreshing) {
                                                refreshing = false;
                                                listView.refreshState = 0;
                                                listView.applyRefreshState();
                                            }

                                            if (items == null || items.size() == 0) {
                                                listView.setVisibility(View.GONE);
                                                noDataLabel.setVisibility(View.VISIBLE);
                                            } else {
                                                listView.setVisibility(View.VISIBLE);
                                                noDataLabel.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }

                            }
                        });
                        t.start();
                    }
                }
            }

            @Override
            public void showError(String error) {
                if (isAdded()) {
                    showDialog(error);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (isAdded()) {
                    // A timeout gets a dialog with the timeout message; any other failure is
                    // reported as no network through the activity.
                    if (throwable instanceof SocketTimeoutException){
                        showDialog(getString(R.string.connection_timeout));
                    }else {
                        activity.showErrorDialog(getString(R.string.no_network));
                    }
                }
            }
        },newsKey);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // After this, a parse result that arrives later finds adapter null and does not set items
        // on it.
        items = null;
        adapter = null;
        listView.setAdapter(null);
    }
}
