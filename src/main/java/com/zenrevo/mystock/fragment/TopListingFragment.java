/*
 * Turns a quote payload of parallel per-field lists into a ranked list of at most 30 stock rows
 * and shows it with two switchable header panes. refreshList builds the per-stock maps on a
 * background thread under refreshLock, merging partial updates by stock code, sorting by RANKING
 * and trimming. It then hands the result to the UI thread, where buildDisplayRows maps each stock
 * into pane columns chosen by leftSortState and rightSortState. Header taps flip those states and
 * rebuild the rows. listData survives recreation through the saved-instance bundle, and
 * onDestroyView nulls the shared fields so pending work stops.
 */
package com.zenrevo.mystock.fragment;

import app.adapter.SortChangeListener;
import app.adapter.TopListAdapter;
import app.format.MessageBuilder.NumberFormatter;
import app.format.MessageBuilder.SignedFormatter;
import app.fragment.handlers.TopListingItemClickListener;
import quote.QuoteData;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.mystock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopListingFragment extends BaseFragment implements View.OnClickListener
{

	public static final int DEFAULT_INDEX = 0;
	/**
	 * Left pane mode: 1001 shows volume under the name and 1002 shows the code; onClick flips
	 * between the two.
	 */
	public int leftSortState = 1001;
	/**
	 * Right pane mode: 1003 shows last price, change, last volume and buy rate, while 1004 shows
	 * buy and sell prices and quantities.
	 */
	public int rightSortState = 1003;
	public ListView listView;
	public ArrayList stockList;
	public ArrayList<Map> displayRows;
	public TextView headerLeftTop, headerLeftBottom;
	public TextView headerMidTop, headerMidBottom;
	public TextView headerRightTop, headerRightBottom;
	public TopListAdapter listAdapter;
	public ProgressBar progressBar;
	public QuoteData listData;
	public TopListingListener listener;
	public TopListingComparator rankComparator = new TopListingComparator();
	/**
	 * Serialises background refreshes so two runs never read and replace stockList at the same
	 * time.
	 */
	private final Object refreshLock = new Object();

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_top_listing, container, false);

		stockList = new ArrayList();
		headerLeftTop = view.findViewById(R.id.h1row1);
		headerLeftBottom = view.findViewById(R.id.h1row2);
		headerMidTop = view.findViewById(R.id.h2row1);
		headerMidBottom = view.findViewById(R.id.h2row2);
		headerRightTop = view.findViewById(R.id.h3row1);
		headerRightBottom = view.findViewById(R.id.h3row2);

		RelativeLayout headerLeft = view.findViewById(R.id.header1);
		RelativeLayout headerRight = view.findViewById(R.id.header2);
		progressBar = view.findViewById(R.id.progress_bar);
		listView = view.findViewById(R.id.top_list_listing);

		LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		manager.setOrientation(RecyclerView.VERTICAL);

		headerLeft.setOnClickListener(this);
		headerRight.setOnClickListener(this);
		listView.setOnItemClickListener(new TopListingItemClickListener(this));

		// Data that arrived before the view existed is rendered now, since refreshList returned
		// early without a list view.
		if( listData != null )
		{
			refreshList();
		}
		return view;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		System.out.println("onrestore");
		// Restores the payload saved under TOPLIST_DATA and rebuilds the list from it.
		if( savedInstanceState != null )
		{
			listData = (QuoteData) savedInstanceState.getSerializable("TOPLIST_DATA");
			refreshList();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		System.out.println("onsaveinstance");
		outState.putSerializable("TOPLIST_DATA", listData);
	}

	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();
		// Nulling these makes an in-flight refresh discard its result: the background step finds
		// stockList null or changed, and the UI step finds listView null.
		displayRows = null;
		stockList = null;
		listAdapter = null;
		listView.setAdapter(null);
		listView = null;
		listData = null;
	}

	public final void refreshList()
	{

		if( listView == null )
		{
			// The views won't exist yet; onCreateView() invokes this again
			return;
		}

		// Data being present means loading is over, so the spinner is hidden before the rebuild
		// starts.
		if( listData != null && progressBar != null )
		{
			progressBar.setVisibility(View.GONE);
		}


		new Thread(new Runnable() // Do all processing off the UI thread
		{
			@Override
			public void run()
			{
				synchronized( refreshLock )
				{
				// A refresh that runs after onDestroyView finds the field null and stops here.
				ArrayList baseList = TopListingFragment.this.stockList;
				if( baseList == null )
				{
					return;
				}
				// Works on a copy, which replaces the field once it is complete.
				ArrayList stockList = new ArrayList(baseList);
				QuoteData listData = TopListingFragment.this.listData;

				if( listData != null )
				{
					// Each column list holds one entry per stock, and all are indexed by the same
					// row i; keys 6 and 28 may be absent.
					ArrayList stockIndexList = (ArrayList) listData.get("1");
					ArrayList stockNameList = (ArrayList) listData.get("3");
					ArrayList stockCodeList = (ArrayList) listData.get("2");
					ArrayList stockVol = (ArrayList) listData.get("89");
					ArrayList stockLast = (ArrayList) listData.get("87");
					ArrayList stockRef = (ArrayList) listData.get("153");
					ArrayList stockBuyTrades = (ArrayList) listData.get("262");
					ArrayList stockSellTrades = (ArrayList) listData.get("263");
					ArrayList stockLastTranxType = (ArrayList) listData.get("92");
					ArrayList stockStatus = (ArrayList) listData.get("250");
					ArrayList stockMarketStatus = new ArrayList();
					ArrayList<Integer> stockLastVol = (ArrayList<Integer>) listData.get("88");

					if( listData.get("6") != null )
					{
						stockMarketStatus = (ArrayList) listData.get("6");
					}

					ArrayList stockRankingList = null;
					if( listData.get("28") != null )
					{
						stockRankingList = (ArrayList) listData.get("28");
					}

					ArrayList<QuoteData> stockBuyPriceList = (ArrayList<QuoteData>) listData.get("133");  //Buy Price            133
					ArrayList<QuoteData> stockSellPriceList = (ArrayList<QuoteData>) listData.get("136"); //Sell Price           136
					ArrayList<QuoteData> stockBuyVolList = (ArrayList<QuoteData>) listData.get("134");   // Buy Quantity         134
					ArrayList<QuoteData> stockSellVolList = (ArrayList<QuoteData>) listData.get("137"); //Sell Quantity        137

					ArrayList priceChangeList = (ArrayList) listData.get("152");

					if( stockIndexList != null )
					{
						// Exactly 30 entries are taken as a full snapshot, so the working list is
						// emptied and every row is appended. Any other size is merged into the
						// rows already held.
						if( stockIndexList.size() == 30 )
						{
							if( stockList != null && stockList.size() > 0 )
							{
								stockList.clear();
							}
						}

						for( int i = 0; i < stockIndexList.size(); ++i )
						{
							// Only the first element of each price and quantity array is used,
							// giving the BUY, SELL, BUY_VOL and SELL_VOL values.
							ArrayList bpBPs = (ArrayList) ((QuoteData) stockBuyPriceList.get(i)).get("JSONARRAY");
							ArrayList bpSPs = (ArrayList) ((QuoteData) stockSellPriceList.get(i)).get("JSONARRAY");
							ArrayList bpBVs = (ArrayList) ((QuoteData) stockBuyVolList.get(i)).get("JSONARRAY");
							ArrayList bpSVs = (ArrayList) ((QuoteData) stockSellVolList.get(i)).get("JSONARRAY");

							Map stockInfoMap = new HashMap();
							stockInfoMap.put("NAME", String.valueOf(stockNameList.get(i)));
							stockInfoMap.put("CODE", String.valueOf(stockCodeList.get(i)));
							stockInfoMap.put("STOCK_INDEX", String.valueOf(stockIndexList.get(i)));

							// MARKET_STATUS is left unset when key 6 was missing or its entry is
							// null, so the HM column later gets null in that slot.
							if( stockMarketStatus.size() > 0 && stockMarketStatus.get(i) != null )
							{
								stockInfoMap.put("MARKET_STATUS", String.valueOf(stockMarketStatus.get(i)));
							}

							stockInfoMap.put("LAST", String.valueOf(NumberFormatter.formatThousands(((Integer) stockLast.get(i)).intValue())));
							stockInfoMap.put("LAST_VOL", NumberFormatter.formatAbbreviated(0, String.valueOf(stockLastVol.get(i))));

							stockInfoMap.put("VOL", NumberFormatter.formatAbbreviated(0, String.valueOf(stockVol.get(i))));

							String chg;

							// The reference is the price-change entry when it is non-empty and not
							// "0"; otherwise it falls back to the stockRef entry. CHG is then
							// derived from last against that reference.
							if( priceChangeList != null && priceChangeList.get(i) != null && !((String) priceChangeList.get(i)).equals("") && !((String) priceChangeList.get(i)).equals("0") )
							{
								chg = (String) priceChangeList.get(i);
							} else
							{
								chg = String.valueOf(stockRef.get(i));
							}
							// A difference that formats as "0.000" is shown as "-".
							if( SignedFormatter.formatDifference(Integer.parseInt(String.valueOf(stockLast.get(i))), Integer.parseInt(String.valueOf(chg))).equals("0.000") )
							{
								stockInfoMap.put("CHG", "-");
							} else
							{
								stockInfoMap.put("CHG", SignedFormatter.formatDifference(Integer.parseInt(String.valueOf(stockLast.get(i))), Integer.parseInt(String.valueOf(chg))));
							}

							stockInfoMap.put("REFERENCE", chg);
							stockInfoMap.put("BUY", NumberFormatter.formatThousands(((int) bpBPs.get(0))));
							stockInfoMap.put("SELL", NumberFormatter.formatThousands(((int) bpSPs.get(0))));

							// Percentage of buy trades among all trades, rounded: 3 buys and 1
							// sell give round(300.0/4) = 75, stored as "75%". Zero trades give
							// "0%" without dividing.
							String buyRate = (((int) stockBuyTrades.get(i) + (int) stockSellTrades.get(i)) == 0) ? "0%" : (int) Math.round((((int) stockBuyTrades.get(i)) * 100.0) / (((int) stockBuyTrades.get(i)) + ((int) stockSellTrades.get(i))))
									+ "%";
							stockInfoMap.put("BUY_RATE", buyRate);
							stockInfoMap.put("BUY_VOL", NumberFormatter.formatAbbreviated(0, String.valueOf(bpBVs.get(0))));
							stockInfoMap.put("SELL_VOL", NumberFormatter.formatAbbreviated(0, String.valueOf(bpSVs.get(0))));

							stockInfoMap.put("LAST_TRANX_TYPE", String.valueOf(stockLastTranxType.get(i)));
							stockInfoMap.put("STOCK_STATUS", (String) stockStatus.get(i));

							// Without key 28, the row's position in this payload becomes its rank.
							stockInfoMap.put("RANKING", ((stockRankingList != null) ? String.valueOf(stockRankingList.get(i)) : String.valueOf(i)));

							if( stockIndexList.size() != 30 )
							{
								// A stock whose CODE is already held is replaced in place; a new
								// code is appended.
								String key = String.valueOf(stockCodeList.get(i));
								int stockListIndex = -1;

								for( int p = 0; p < stockList.size(); p++ )
								{
									Map stocks = (Map) stockList.get(p);
									if( key.equals(stocks.get("CODE")) )
									{
										stockListIndex = p;
										break;
									}
								}

								if( stockListIndex != -1 )
								{
									stockList.set(stockListIndex, stockInfoMap);
								} else
								{
									stockList.add(stockInfoMap);  //Add the stock if it is not in the list yet
								}
							} else
							{
								stockList.add(stockInfoMap);
							}
						}

						if( stockList != null )
						{
							// Sorts a copy ascending by RANKING and swaps it in.
							ArrayList tmpStockList = new ArrayList(stockList);
							Collections.sort(tmpStockList, rankComparator);
							stockList = tmpStockList;
						}

						// Reduce to at most 30
						if( stockList != null && stockList.size() > 30 )
						{
							// Drops the tail, which after sorting holds the largest rank numbers:
							// 33 rows give pop = 3, leaving the first 30 ranks.
							int pop = stockList.size() - 30;
							for( int i = 0; i < pop; i++ )
							{
								stockList.remove(stockList.size() - 1);
							}
						}
					}
				}

				// The result replaces the field only if the field still refers to the list copied
				// at the start; if it was cleared or replaced meanwhile, the result is dropped.
				if( TopListingFragment.this.stockList == baseList )
				{
					TopListingFragment.this.stockList = stockList;
				}
				}

				// update the adapter and UI on the UI thread
				if( activity != null )
				{
					// Adapter and views are touched only on the UI thread. There, the view and
					// list are checked again because they may have been cleared after the
					// background step.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if( listView == null || stockList == null )
							{
								return;
							}
							buildDisplayRows();
							// The first result creates the adapter; later results refill its items
							// list in place and notify it, keeping the same adapter on the list
							// view.
							if( listAdapter == null )
							{
								listAdapter = new TopListAdapter(activity);
								listAdapter.setData(displayRows);
								listView.setAdapter(listAdapter);
							} else
							{
								List items = listAdapter.items;
								if( items == null )
								{
									listAdapter.items = new ArrayList();
								} else
								{
									items.clear();
								}
								listAdapter.items.addAll((java.util.Collection) displayRows);
								listAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Rebuilds displayRows from stockList, one map per stock. Keys H1, H2 and H3 hold the three
	 * panes, H1I and H2I name the active left and right layouts, and HM holds market status,
	 * reference and stock index. It also sets the header texts, so it must run on the UI thread;
	 * with an empty list the headers keep their old text.
	 */
	public final void buildDisplayRows()
	{
		displayRows = new ArrayList<Map>();
		ArrayList stockList = this.stockList;

		for( int i = 0; i < stockList.size(); i++ )
		{

			Map stockList_i = (Map) stockList.get(i);
			Map displayRow = new HashMap();


			// Logic for Header-Pane Sorting
			if( leftSortState == 1001 )
			{
				// In mode 1001 volume goes under the name and H1I is "2"; any other value shows
				// the code and marks H1I "1".
				headerLeftTop.setText(getString(R.string.stock_name));
				headerLeftBottom.setText(getString(R.string.stock_vol));
				displayRow.put("H1", new String[]{(String) stockList_i.get("NAME"), (String) stockList_i.get("VOL"), (String) stockList_i.get("STOCK_STATUS")});
				displayRow.put("H1I", new String[]{"2"});
			} else
			{
				headerLeftTop.setText(getString(R.string.stock_name));
				headerLeftBottom.setText(getString(R.string.stock_code));
				displayRow.put("H1", new String[]{(String) stockList_i.get("NAME"), (String) stockList_i.get("CODE"), (String) stockList_i.get("STOCK_STATUS")});
				displayRow.put("H1I", new String[]{"1"});
			}
			// Mode 1003 fills the middle pane with last and change and the right pane with last
			// volume, buy rate and last trade type, marking H2I "1". Otherwise the panes get buy
			// and sell prices and quantities, marked "2".
			if( rightSortState == 1003 )
			{
				headerMidTop.setText(getString(R.string.stock_last));
				headerMidBottom.setText(getString(R.string.stock_change));
				displayRow.put("H2", new String[]{(String) stockList_i.get("LAST"), (String) stockList_i.get("CHG")});

				headerRightTop.setText(getString(R.string.stock_last_vol));
				headerRightBottom.setText(getString(R.string.buy_perc));
				displayRow.put("H3", new String[]{(String) stockList_i.get("LAST_VOL"), (String) stockList_i.get("BUY_RATE"), (String) stockList_i.get("LAST_TRANX_TYPE")});
				displayRow.put("H2I", new String[]{"1"});

			} else
			{
				headerMidTop.setText(getString(R.string.stock_buy));
				headerMidBottom.setText(getString(R.string.stock_sell));
				displayRow.put("H2", new String[]{(String) stockList_i.get("BUY"), (String) stockList_i.get("SELL")});

				headerRightTop.setText(getString(R.string.stock_buy_q));
				headerRightBottom.setText(getString(R.string.stock_sell_q));
				displayRow.put("H3", new String[]{(String) stockList_i.get("BUY_VOL"), (String) stockList_i.get("SELL_VOL")});
				displayRow.put("H2I", new String[]{"2"});
			}
			// END: Logic for Header-Pane Sorting


			// BEGIN: Logic for Remaining values

			displayRow.put("HM", new String[]{(String) stockList_i.get("MARKET_STATUS"), String.valueOf(stockList_i.get("REFERENCE")), String.valueOf(stockList_i.get("STOCK_INDEX"))});

			displayRows.add(displayRow);

			// END: Logic for Remaining values

		}
	}

	/**
	 * Called when the sort-parameters change.
	 * The display rows are then rebuilt and handed to the adapter.
	 */
	public final void setLeftSort(int newSort)
	{
		this.leftSortState = newSort;
		if( isAdded() )
		{
			buildDisplayRows();
			if( listAdapter != null )
			{
				listAdapter.setData(displayRows);
				listAdapter.notifyDataSetChanged();
				listView.setAdapter(listAdapter);
			}
		}
	}

	/**
	 * Works like setLeftSort for the right pane: rows are rebuilt only while the fragment is added
	 * and pushed only when an adapter exists.
	 */
	public final void setRightSort(int newSort)
	{
		this.rightSortState = newSort;
		if( isAdded() )
		{
			buildDisplayRows();
			if( listAdapter != null )
			{
				listAdapter.setData(displayRows);
				listAdapter.notifyDataSetChanged();
				listView.setAdapter(listAdapter);
			}
		}
	}

	/**
	 * <ul>
	 * <li>Left pane toggles between stock-volume and stock-code
	 * <li>Right pane toggles between last-price and buy/sell
	 * </ul>
	 */
	@Override
	public final void onClick(View view)
	{
		// The listener must be set and must implement SortChangeListener, since it is cast on each
		// header tap.
		if( view.getId() == R.id.header1 )
		{
			if( leftSortState == 1001 )
			{
				leftSortState = 1002;
			} else
			{
				leftSortState = 1001;
			}
			((SortChangeListener) listener).onSortChanged(leftSortState, rightSortState);
		} else if( view.getId() == R.id.header2 )
		{
			if( rightSortState == 1003 )
			{
				rightSortState = 1004;
			} else
			{
				rightSortState = 1003;
			}
			((SortChangeListener) listener).onSortChanged(leftSortState, rightSortState);
		}

		// Rows are rebuilt and the adapter reattached on every click, including clicks on views
		// other than the two headers.
		buildDisplayRows();
		if( listAdapter != null )
		{
			listAdapter.setData(displayRows);
			listAdapter.notifyDataSetChanged();
			listView.setAdapter(listAdapter);
		}
	}

	@Override
	public final void onRetryRequested(int identifier)
	{
	}

	public interface TopListingListener
	{

	}
}
