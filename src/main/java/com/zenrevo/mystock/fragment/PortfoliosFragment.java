/*
 * Shows the current account's holdings in a list and keeps them current from quote replies.
 * loadPortfolios fetches a summary over HTTP, parses it on a worker thread, and then, on the UI
 * thread, rebuilds rows (one 12-slot String[] per holding) and stockCodes and subscribes those
 * codes through requestQuotes. Replies tagged with list id 9999999 reach onPortfolioResponse,
 * which matches them to rows by the code in slot 8 and fills the remaining slots. rows, stockCodes
 * and adapter are shared by all these paths, and onDestroyView nulls rows and adapter, so the
 * UI-thread callback checks both before use.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenrevo.mystock.R;

import account.AccountItem;
import app.adapter.PortfolioAdapter;
import chart.LoginScraper;
import app.format.MessageBuilder;
import app.format.MessageBuilder.DeltaFormatter;
import app.format.MessageBuilder.NumberFormatter;
import app.fragment.handlers.PortfolioItemClickListener;
import app.fragment.handlers.StringArrayComparator;
import api.network.StockApiClient;
import quote.QuoteData;
import app.socket.WebSocketManager;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class PortfoliosFragment extends BaseFragment implements View.OnClickListener {
	public static final int DEFAULT_VALUE = 0;

	public ListView portfolioList;
	public PortfolioAdapter adapter;
	public ArrayList<String> stockCodes;
	/**
	 * Each entry is a String[12]: slots 0–2, 4, 5 and 8 come from the summary, and slots 3, 6, 7,
	 * 9, 10 and 11 come from quote replies; slot 8 holds the stock code used for matching.
	 */
	public ArrayList rows;
	public RelativeLayout loadingLayout;

	private final static int STOCK_CODE = 1000;
	private final static int MARKET_VALUE = 1001;
	private final static int DAY_CHANGE = 1002;
	private final static int SELLABLE = 1003;
	private final static int COST = 1004;
	private final static int REALIZED = 1005;
	private final static int UNREALIZED = 1006;
	/**
	 * onClick only moves this between MARKET_VALUE and DAY_CHANGE, starting from MARKET_VALUE.
	 */
	public int sortState = MARKET_VALUE;
	/**
	 * Holds the last reply whose list id matched, until onDestroyView releases it.
	 */
	public QuoteData lastResponse;

	public PortfoliosFragment() {
		stockCodes = new ArrayList<String>();
	}

	/**
	 * Load the user's portfolio data, then request quotes with a request type
	 * depending on the user's interval setting.
	 */
	public final void loadPortfolios() {
		final AccountItem acc = activity.getCurrentAccount();
		// Empties the shown list before reloading so old holdings are not visible while the
		// request runs; rows must already exist, which onCreateView ensures by creating it before
		// calling here.
		if (rows.size() > 0){
			rows.clear();
			adapter.setRows(rows);
			adapter.notifyDataSetChanged();
		}
		// With no current account, nothing is fetched and the list stays empty.
		if (acc != null) {
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
			}

		
			// Fetch the portfolio summary
			StockApiClient apiClient = new StockApiClient(activity, 1);
			apiClient.fetchPortfolioSummary(new StockApiClient.ResponseCallback() {
				@Override
				public void onSuccess(final String resObject) {
					// The reply can arrive after the fragment is detached, so isAdded guards all
					// view access.
					if (isAdded()) {
						// Hide the loading spinner
						if (loadingLayout != null) {
							loadingLayout.setVisibility(View.GONE);
						}

						// A blank body ends here and leaves the list as cleared above.
						if(resObject.trim().equals("")) {
							return;
						} else if(resObject.contains("SESSEXPD"))
						{
							// A body containing SESSEXPD goes to the shared LoginScraper, and its
							// sessionExpired value decides what the activity shows.
							LoginScraper loginScraper;
							loginScraper = LoginScraper.getInstance(activity);
							loginScraper.parseSessionExpiry(resObject);
							activity.showSessionExpired(loginScraper.sessionExpired);
						}
						else{
						// Parsing runs off the UI thread, and the results are posted back with
						// runOnUiThread because rows and adapter are only touched there.
						new Thread(new Runnable(){
							@Override
							  public void run() {
								 	LoginScraper loginScraper;
								 	loginScraper = LoginScraper.getInstance(activity);
									loginScraper.parseResults(resObject);
									final ArrayList<String> results = (ArrayList<String>) loginScraper.results;
									if(activity!=null){
									activity.runOnUiThread(new Runnable() {
										  public void run() {
											  // The view may have been destroyed while parsing
											  // ran, which nulls rows and adapter.
											  if (rows == null || adapter == null || !isAdded()) {
												  return;
											  }
											  if(results.size()>0){
			
											//Clear old data
											if (null != rows && rows.size() > 0) {
											rows.clear();
										}
											//Clear old stock codes
											if (null != stockCodes && stockCodes.size() > 0) {
											stockCodes.clear();
										}
											// Request type 2 is the default; streaming mode
											// switches it to 1 below.
											int type = 2;
											for (String resultItem : results) {
											// Split the result item
											String[] dataArray = resultItem.split(",");
											// Slot 1 is the fourth field reformatted to three
											// decimals, e.g. "1234.5" becomes "1234.500";
											// onPortfolioResponse later parses it back as a
											// double.
											String mv=String.format(Locale.US, "%.3f", Double.parseDouble(dataArray[3]));											
											// Each result is a comma-separated line with at least
											// seven fields. Field 0 goes into slot 8 and into
											// stockCodes, so both lists stay in the same order.
											// Slot 2 must parse as an int when quotes arrive.
											rows.add(new String[]{dataArray[1], mv, dataArray[2], "", 
													dataArray[5], DeltaFormatter.formatPercentString(dataArray[6]),"", "", 
													dataArray[0], "", "", ""});
											stockCodes.add(dataArray[0]);
										}
		
										// Streaming interval uses request type 1
										if(userSession.getIntervals().equals(getString(R.string.streaming)))
											type = 1;
		
			
										adapter.setRows(rows);
										adapter.notifyDataSetChanged();
										// Subscribes the newly collected codes now that the rows
										// they will update exist.
										requestQuotes(type);
			                           }
									  else{
										   // An empty result list empties the shown rows instead
										   // of subscribing.
										   if(rows.size()>0){
												rows.clear();	
												
												if(adapter!=null){
				
													adapter.setRows(rows);
													adapter.notifyDataSetChanged();
												
												}	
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
				public void onError(Throwable t) {
					if (isAdded()) {
						//Hide the loading spinner
						loadingLayout.setVisibility(View.GONE);

						// A timeout gets its own message; any other failure is reported as no
						// network.
						if (t instanceof SocketTimeoutException) {
							activity.showErrorDialog(getString(R.string.connection_timeout));
						} else {
							showDialog(getString(R.string.no_network));
						}
					}
				}

				@Override
				public void showError(final String message) {
					if (isAdded()) {
						loadingLayout.setVisibility(View.GONE);
						showDialog(message);
						}
				}
			}, acc.accountNo, acc.branchCode);
		}
	}

		/**
		 * Passed to StringArrayComparator by onClick.
		 */
		private final static int SYMBOL = 9999;
		private final static int CHANGE = 8888;

	/**
	 * Attach click listeners, initialize the adapter, and load portfolio data.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_portfolios, container, false);

		portfolioList = (ListView) root.findViewById(R.id.portfolio_list_view);
		RelativeLayout header = (RelativeLayout) root.findViewById(R.id.header1);
		loadingLayout = (RelativeLayout) root.findViewById(R.id.loadingLayout);

		// Set listeners
		header.setOnClickListener(this);
		portfolioList.setOnItemClickListener(new PortfolioItemClickListener(this));

		// Initialize adapter
		rows = new ArrayList<>();
		// rows is created before loadPortfolios because that method reads rows.size(). The adapter
		// can be created afterwards because rows is still empty, so loadPortfolios touches the
		// adapter only from its callbacks. Any exception from the lookup or the load is logged,
		// and the view is still returned.
		try {
			if (LoginScraper.getInstance(activity).getLoginData() != null) {
				LoginScraper.getInstance(activity).getLoginData().getAccounts();
				if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0) {
					loadPortfolios();
				} 
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter = new PortfolioAdapter(getActivity());
		adapter.setRows(rows);
		portfolioList.setAdapter(adapter);

		return root;
	}


	/**
	 * When streaming, reload the portfolios when shown and send request type 0 when hidden.
	 *
	 * @param hidden						Portfolio fragment is either on-screen or hidden
	 */
	@Override
	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// This only happens in streaming mode: showing the fragment reloads and resubscribes, and
		// hiding it sends type 0 for the same codes.
		if(userSession.getIntervals().equals(getString(R.string.streaming))) {
			if (!hidden) {
				// Start request again if fragment is shown
				loadPortfolios();
			} else {
				requestQuotes(0);
			}
		}
	}

	/**
	 * Send a quote request for the portfolio's stock codes.
	 *
	 * @param type	Request type
	 */
	public final void requestQuotes(int type) {
		// Every request uses list id 9999999, which onPortfolioResponse checks to recognise its
		// own replies.
		if (stockCodes != null) {
			// Build the request
			WebSocketManager.getInstance(activity).send(
					MessageBuilder.buildListAddRequest(stockCodes, 9999999, type));
		}
	}

	/**
	 * Process the server's response and parse it into Portfolios field values.
	 *
	 * @param response	Server response
	 */
	public final void onPortfolioResponse(QuoteData response) {
		if (isAdded()) {
			// The id is read as an Integer, and replies for other lists are ignored.
			int request_id = (Integer) response.get("66");
			
			if (request_id == 9999999) {

				//Initialize portfolio data
				lastResponse = response;

				// The lists are read under numeric keys and indexed together by i, so entry i in
				// each list belongs to the same stock. The trading price list may be absent, in
				// which case it stays empty.
				ArrayList<Integer> changes = (ArrayList<Integer>)response.get("87");
				ArrayList<String> codes = (ArrayList<String>) lastResponse.get("3");
				ArrayList<Integer> sellables = (ArrayList<Integer>) lastResponse.get("6");
				ArrayList<Double> cost = (ArrayList<Double>) lastResponse.get("1");
				ArrayList<String> stockCode = (ArrayList<String>) lastResponse.get("2");
				ArrayList<Integer >closePrices = (ArrayList<Integer>) lastResponse.get("153");
				ArrayList<String> dates = (ArrayList<String>) lastResponse.get("250");
				ArrayList<Integer> tradingPrices = new ArrayList<Integer>();
				if(lastResponse.get("152") != null) {
					 tradingPrices = (ArrayList<Integer>) lastResponse.get("152");
				}

					//Set set data items and update prices and change percentage
					for (int i = 0; i < codes.size(); i++) {
						// Each quote entry is compared against every row by the code in slot 8, so
						// rows that share a code are all updated.
						for (int j = 0; j < rows.size(); j++) {
							if (stockCode.get(i).equals(((String[])rows.get(j))[8])) {
								// Price from the change field, or the close price when it is zero
								double cp = (changes.get(i) != 0) ?
										Double.parseDouble(NumberFormatter.formatThousands(changes.get(i))) :
										Double.parseDouble(NumberFormatter.formatThousands(closePrices.get(i)));
								if(changes.get(i)!=0){
									DeltaFormatter.printDelta(cp, Double.parseDouble(((String[])rows.get(j))[1]), 
										Integer.parseInt(((String[])rows.get(j))[2]));
									if(Double.parseDouble(((String[])rows.get(j))[1])>0){
										DeltaFormatter.printPercentChange(Double.parseDouble(((String[])rows.get(j))[1]), 
											Double.parseDouble(NumberFormatter.formatThousands(changes.get(i))));
									}
							    }else{
									DeltaFormatter.printDelta(cp,Double.parseDouble(((String[])rows.get(j))[1]),
										Integer.parseInt(((String[])rows.get(j))[2]));
									if(Double.parseDouble(((String[])rows.get(j))[1])>0){
										DeltaFormatter.printPercentChange(Double.parseDouble(((String[])rows.get(j))[1]), 
											Double.parseDouble(NumberFormatter.formatThousands(closePrices.get(i))));
									}
								}

								// Trading price, falling back to the close price
								double tp = 0;
								// tp stays 0 when no trading prices were sent. Otherwise a null or
								// non-positive trading price falls back to the close price, e.g. a
								// trading price of 0 with a close of 150 gives tp 150.
								if (tradingPrices.size() > 0) {
									tp = (tradingPrices.get(i) != null && tradingPrices.get(i) > 0) ? tradingPrices.get(i) : closePrices.get(i);

								}

								//Then assemble the row
								rows.set(j, new String[]{
										codes.get(i),
										((String[])rows.get(j))[1],
										((String[])rows.get(j))[2],
										NumberFormatter.formatThousands(changes.get(i)),
										((String[])rows.get(j))[4],
										((String[])rows.get(j))[5],
										String.valueOf(sellables.get(i)),
										String.valueOf(cost.get(i)),
										((String[])rows.get(j))[8],
										NumberFormatter.formatThousands(closePrices.get(i)),
										dates.get(i),
										NumberFormatter.formatThousands((int)tp)});
							}
						}
					}

					//Update
					adapter.setRows(rows);
					// rows was changed in place, so one refresh after the loops redraws every
					// matched row.
					adapter.notifyDataSetChanged();

			}
		}

	}

	/**
	 * Handle sort field clicks.
	 *
	 * @param v									Clicked view
	 */
	@Override
	public final void onClick(View v) {
		// Only the header1 view triggers sorting.
		switch (v.getId()) {
			case R.id.header1:
				switch (sortState) {
					case STOCK_CODE:
					case DAY_CHANGE:
					case SELLABLE:
					case COST:
					case REALIZED:
					case UNREALIZED:
						// DAY_CHANGE and the other listed states move to MARKET_VALUE and sort
						// with CHANGE.
						sortState = MARKET_VALUE;

						if(rows!=null){
						    Collections.sort(rows, new StringArrayComparator(CHANGE));
						}

					break;

					// MARKET_VALUE, which is also the state after creation, moves to DAY_CHANGE
					// and sorts with SYMBOL.
					case MARKET_VALUE:
						sortState = DAY_CHANGE;
						if(rows!=null){
						Collections.sort(rows, new StringArrayComparator(SYMBOL));
						}
						break;

					// An unlisted state changes nothing and skips the refresh.
					default:
						return;
				}
				if(adapter!=null){
				if(rows!=null){
					adapter.setRows(rows);
					adapter.notifyDataSetChanged();
				}
				}
				break;
		}
	}
	
	/**
	 * Request quotes again
	 *
	 * @param requestType	The type of request
	 */
	@Override
	public final void onRetryRequested(int requestType) {
		// Resends only while the fragment is visible and still attached.
		if(!isHidden() && !isDetached()){
			requestQuotes(requestType);
		}
	}

	/**
	 * Send request type 0 when streaming and release references on fragment destruction.
	 */
	@Override
	public final void onDestroyView () {
		super.onDestroyView();

		// In streaming mode, the subscription is sent as type 0 before rows is released;
		// stockCodes is kept.
		if(userSession.getIntervals().equals(getString(R.string.streaming))) {
			requestQuotes(0);
		}

		// Release references
		adapter = null;
		rows = null;
		lastResponse = null;
		// Detaches the adapter so the list keeps no reference to it.
		portfolioList.setAdapter(null);
	}
}
