/*
 * Loads and lists news for one stock. loadNews asks StockApiClient for news by newsKey and
 * stockCode. A response containing "SESSEXPD" goes to the session-expiry handling; any other
 * response is parsed by NewsParser on a new thread, and the result is applied to the list on the
 * UI thread. Item clicks and pull-to-refresh are handled by listener objects that receive this
 * fragment. newsKey and stockCode are saved with instance state and trigger a reload in
 * onActivityCreated.
 */
package com.zenrevo.mystock.fragment;

import app.adapter.DashboardNewsAdapter;
import app.fragment.handlers.NewsItemClickListener2;
import handlers.NewsRefreshListener;
import quote.QuoteData;
import api.network.StockApiClient;
import news.NewsParser;
import chart.LoginScraper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PullListView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class StockNewsFragment extends BaseFragment {

	public String stockCode;
	public ArrayList<QuoteData> newsItems = new ArrayList<QuoteData>();

	public DashboardNewsAdapter adapter;
	public PullListView newsList;
	public ProgressBar progressBar;
	public TextView noDataLabel;
	public String newsKey = null;
	/**
	 * While true, the success and error callbacks reset newsList's refresh state to 0, apply it,
	 * and clear this flag.
	 */
	public boolean refreshing;

	@Override
	public final void onSaveInstanceState(Bundle savedState) {
		savedState.putString("NEWS_KEY", newsKey);
		savedState.putString("STOCK_CODE", stockCode);
	}

	@Override
	public final void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		// Only a restored fragment reloads here; a new one loads from onCreateView.
		if (savedState != null) {
			newsKey = savedState.getString("NEWS_KEY", "");
			stockCode = savedState.getString("STOCK_CODE", "");
			loadNews();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_stk_news, container, false);
		newsKey = getString(R.string.bursa_key_item);

		if (getArguments() != null) {
			stockCode = getArguments().getString("STOCK_CODE");
		}

		loadNews();

		newsList = (PullListView) view.findViewById(R.id.newsList);
		noDataLabel = (TextView) view.findViewById(R.id.no_data_lbl);
		adapter = new DashboardNewsAdapter(activity);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		newsList.setOnItemClickListener(new NewsItemClickListener2(this));
		newsList.setOnRefreshListener(new NewsRefreshListener(this));
		newsList.setAdapter(adapter);

		return view;
	}

	@Override
	public final void onRetryRequested(int optionId) {
	}

	public final void loadNews() {
		if (isAdded()) {
			// newsKey is reset to the bursa_key_item string on every load, so a key restored from
			// saved state is replaced.
			newsKey = getString(R.string.bursa_key_item);
			StockApiClient apiClient = new StockApiClient(activity, 0);
			apiClient.fetchNewsById(new StockApiClient.ResponseCallback() {
				@Override
				public void onSuccess(final String response) {
					// Each callback checks isAdded first, so a response that arrives after the
					// fragment is detached is ignored.
					if (isAdded()) {
						progressBar.setVisibility(View.GONE);

						if (response.contains("SESSEXPD")) {
							LoginScraper scraper = LoginScraper.getInstance(activity);
							scraper.parseSessionExpiry(response);
							activity.showSessionExpired(scraper.sessionExpired);
						}
						else {

							// Parsing runs off the UI thread. newsItems is replaced there, and the
							// views are changed only inside the runOnUiThread block.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									NewsParser parser = new NewsParser(activity, response, getString(R.string.bursa_key_item));
									parser.parse();
									newsItems = parser.items;
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// A non-empty result goes into the existing adapter,
												// or into a new one if onDestroyView cleared it. A
												// null or empty result leaves the adapter as it was
												// but hides the list behind noDataLabel.
												if (newsItems != null && newsItems.size() > 0) {
													if (adapter != null) {
														adapter.newsItems = newsItems;
														adapter.notifyDataSetChanged();
													}
													else {
														adapter = new DashboardNewsAdapter(activity);
														adapter.newsItems = newsItems;
														newsList.setAdapter(adapter);
													}
												}
												if (refreshing) {
													refreshing = false;
													newsList.refreshState = 0;
													newsList.applyRefreshState();
												}
												if (newsItems != null && newsItems.size() != 0) {
													newsList.setVisibility(View.VISIBLE);
													noDataLabel.setVisibility(View.GONE);
												}
												else { //empty list
													newsList.setVisibility(View.GONE);
													noDataLabel.setVisibility(View.VISIBLE);
												}
											}
										});
									}
								}
							});
							thread.start();
						}
					}
				}

				@Override
				public void showError(String message) {
					if (isAdded()) {
						showDialog(message);
					}
				}

				@Override
				public void onError(Throwable throwable) {
					if (isAdded()) {
						progressBar.setVisibility(View.GONE);
						if (refreshing) {
							refreshing = false;
							newsList.refreshState = 0;
							newsList.applyRefreshState();
						}
						// A timeout gets this fragment's dialog; any other failure gets the
						// activity's no-network dialog.
						if (throwable instanceof SocketTimeoutException) {
							showDialog(getString(R.string.connection_timeout));
						}
						else {
							activity.showErrorDialog(getString(R.string.no_network));
						}
					}
				}
			}, newsKey, stockCode);
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		newsItems = null;
		adapter = null;
		newsList.setAdapter(null);
	}
}
