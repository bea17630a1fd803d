package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import app.adapter.SearchResultAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import melbelio.ChoiceListDialog;
import melbelio.GroupEditDialog;
import api.network.StockApiClient;
import app.date.ThemeUtils;
import app.fragment.handlers.SearchResponseCallback;
import app.listeners.SearchFragmentCallback;
import app.socket.WebSocketManager;
import news.ResponseParser;
import model.StockInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs stock searches, lets checked results be added to favorites, and opens a stock's detail
 * view.
 */
public class SearchFragment extends BaseFragment
		implements
			AdapterView.OnItemClickListener,
			View.OnClickListener {

	public SearchResultAdapter adapter;
	public ListView resultList;
	public RelativeLayout searchProgress;
	public SearchNavigator navigator;
	public RelativeLayout exchangeTab;
	public Button addButton;
	public TextView noResultText;

	public ArrayList<StockInfo> items;
	public List<Map<String, String>> suggestionMaps;

	public ArrayList<String> selectedStocks;
	public ChoiceListDialog searchDialog;
	public GroupEditDialog confirmDialog;
	public ResponseParser favoritesManager;

	/**
	 * Reconnect
	 *
	 * @param requestType	The type of request
	 */
	@Override
	public final void onRetryRequested(int requestType) {
		//Unused
	}

	public interface SearchNavigator {
	}

	/**
	 * Initialize view elements, set listeners, and hide results until a search
	 * is conducted.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		//Inflate the layout
		View root = inflater.inflate(R.layout.fragment_search, container, false);

		//Find views
		resultList = (ListView) root.findViewById(R.id.resultList);
		searchProgress = (RelativeLayout) root.findViewById(R.id.searchProgress);
		addButton = (Button) root.findViewById(R.id.addToFavorites);
		addButton.setTypeface(ThemeUtils.getInstance().getTypeface(activity,
				"font/Roboto-Medium.ttf"));



		exchangeTab = (RelativeLayout) root.findViewById(R.id.exchange_tab);
		noResultText = (TextView) root.findViewById(R.id.noResultFound);

		// Initially hide results and button
		resultList.setVisibility(View.GONE);
		searchProgress.setVisibility(View.GONE);
		addButton.setVisibility(View.GONE);
		exchangeTab.setVisibility(View.GONE);

		// Set Listeners
		addButton.setOnClickListener(this);
		resultList.setOnItemClickListener(this);

		return root;
	}

	/**
	 * Assemble the JSON search query and send it to the server.
	 *
	 * @param searchText						Search query
	 */
	public final void sendSearchQuery(String searchText) {
		// The query is trimmed and upper-cased, so " abc " is sent as "ABC".
		String searchQuery = searchText.trim().toUpperCase();

		//Build search request
		JSONObject searchRequest = new JSONObject();
		JSONObject objectData = new JSONObject();

		try {
			//Build the request
			searchRequest.put("mt", "1F");
			objectData.put("6016", 3);
			objectData.put("5760", searchQuery);
			searchRequest.put("data", objectData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jsonRequest = searchRequest.toString();
		WebSocketManager.getInstance(activity).send(jsonRequest);

		// Results stay hidden and the spinner shows until a response arrives. The null checks
		// allow a call before the view exists.
		if (searchProgress != null)
			searchProgress.setVisibility(View.VISIBLE);
		if (resultList != null)
			resultList.setVisibility(View.GONE);
		if (addButton != null)
			addButton.setVisibility(View.GONE);
		if (exchangeTab != null)
			exchangeTab.setVisibility(View.GONE);

	}

	/**
	 * Collect the checked stocks and fetch their details when adding to favorites.
	 *
	 * @param v									Clicked view
	 */
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.addToFavorites:
				if (adapter != null) {
					//Set selectedStocks items checked state
					selectedStocks = new ArrayList<String>();
					if (adapter.checkedStates != null) {
						for (int i = 0; i < adapter.checkedStates.size(); i++) {
							if ((Boolean)adapter.checkedStates.get(i)) {
								selectedStocks.add(adapter.stocks.get(i).code);
							}
						}
					}
					// Favorites details are fetched only for at least one checked stock.
					// Otherwise, or with no adapter, the no-selection dialog is shown.
					if (selectedStocks.size() > 0) {
						favoritesManager = ResponseParser.getInstance();
						fetchStockDetails();
						return;
					}
				}
				showDialog(getString(R.string.no_stock_selected));
				break;
		}
	}

	/**
	 * Hide the list of results.
	 */
	public final void hideResults() {
		// Views are hidden only when all four exist.
		if (resultList != null && searchProgress != null
				&& addButton != null && exchangeTab != null) {
			resultList.setVisibility(View.GONE);
			searchProgress.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			exchangeTab.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetch the stock's details from the server via StockApiClient request.
	 */
	public final void fetchStockDetails() {
		//Show progress spinner
		if (searchProgress != null)
			searchProgress.setVisibility(View.VISIBLE);

		//Fetch Favorites list from server
		StockApiClient apiClient = new StockApiClient(activity, 1);
		// The group list response is handled by SearchResponseCallback, which receives this
		// fragment.
		apiClient.fetchFavGroupList(new SearchResponseCallback(this));

	}

	/**
	 * Open the detail view of the selected stock.
	 *
	 * @param parent							AdapterView
	 * @param view								The clicked view
	 * @param position						Position in list
	 * @param id									Stock list ID
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes items, so items must stay in the adapter's order.
		StockInfo stock = (StockInfo) this.items.get(position);

		//Load stock detail fragment
		if (navigator != null) {
			// navigator is cast to SearchFragmentCallback. With no navigator the click is ignored.
			SearchFragmentCallback callback = (SearchFragmentCallback)navigator;
			callback.activity.setFloatingMenuVisible(true);
			callback.activity.setSearchMode(false);
			StockFragment fragment = StockFragment.newInstance(stock);
			callback.activity.showFragment(fragment, -1, false);
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();

		items = null;
		adapter = null;
		suggestionMaps = null;

		resultList.setAdapter(null);

		//Dismiss confirmDialog if it is visible when the fragment is destroyed
		if (confirmDialog != null
				&& confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		if (searchDialog != null
				&& searchDialog.isShowing()) {
			searchDialog.dismiss();
		}
	}
}
