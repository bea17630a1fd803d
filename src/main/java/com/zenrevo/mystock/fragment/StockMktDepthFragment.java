/*
 * Shows a stock's order book as two lists of bid and ask rows built from the quote record in
 * dataSource. updateDepth reads entry counts, prices, quantities and trade counts from that
 * record. It then either rebuilds both lists (update side 1) or merges changed price levels into
 * them (side 0). After that it totals the top depthLimit rows of each side, pads both lists with
 * zero rows up to depthLimit, and hands them to the adapter. onCreateView binds the views and
 * schedules the first refresh, while setChangeRate and setTradeSide store values and recolour
 * views once the fragment is added.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import app.adapter.MarketDepthAdapter;
import app.adapter.MktDepthBridge;
import app.adapter.StockDetailPagerAdapter;
import app.format.MessageBuilder;
import app.fragment.handlers.AscendingPriceComparator;
import app.fragment.handlers.PriceComparator2;
import app.fragment.handlers.StockMktDepthRefreshRunnable;
import quote.QuoteData;
import chart.LoginScraper;
import model.StockInfo;
import app.date.ThemeUtils;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StockMktDepthFragment extends BaseFragment {

	public interface Callback2 {}

	public Callback2 callback;

	public ListView marketDepthList;
	public MarketDepthAdapter adapter;
	public TextView lastDoneQty, buyRate, buyVol, sellVol, buyTrans, sellTrans;

	public String lastDoneQtyText;
	public String tradeSide;
	public String changeRate;
	public StockInfo stockInfo;
	public QuoteData dataSource;
	public int defaultPrecision;
	public int lotSize = 0;

	/**
	 * Rows shown and summed per side. onCreateView resets it from the data_size_limit resource,
	 * and updateDepth overrides it with the login data's dataSizeLimit whenever that string is
	 * non-empty.
	 */
	public int depthLimit = 3;
	/**
	 * Each row maps "price", "qty" and "total_trx". The lists are null until a side-1 update
	 * creates them and are set back to null by onDestroyView.
	 */
	public ArrayList<Map<String, Integer>> buyDepth;
	public ArrayList<Map<String, Integer>> sellDepth;

	public final void updateDepth() {

		if (dataSource != null) {

			// A record for another stock is ignored: the value under "1" must equal the code of
			// the shown stockInfo.
			final String code = String.valueOf(dataSource.get("1"));

			if (stockInfo != null && stockInfo.code.equals(code)) {

				int bidOffers = 0;
				int askOffers = 0;
				int buyVol = 0;
				int sellVol = 0;
				int buyTrans = 0;
				int sellTrans = 0;

				// The lists under "209", "210" and "91" hold bid entries first, then ask entries.
				// With bids 2 and five prices, indices 0 and 1 become bid rows and indices 2 to 4
				// become ask rows.
				final int bids = Integer.parseInt(String.valueOf(dataSource.get("79")));
				final int asks = Integer.parseInt(String.valueOf(dataSource.get("80")));

				final int mdUpdateSide = (Integer) dataSource.get("71");
				final ArrayList<Integer> prices = (ArrayList<Integer>) dataSource.get("209");
				final ArrayList<Integer> qty = (ArrayList<Integer>) dataSource.get("210");
				final ArrayList<Integer> transactions = (ArrayList<Integer>) dataSource.get("91");

				// clear depths when entire update
				if (mdUpdateSide == 1) {
					buyDepth = new ArrayList<Map<String, Integer>>();
					sellDepth = new ArrayList<Map<String, Integer>>();
				}

				final LoginScraper scraper = LoginScraper.getInstance(activity);

				if (scraper.getLoginData() != null && scraper.getLoginData().dataSizeLimit != null && scraper.getLoginData().dataSizeLimit.length() > 0) {
					depthLimit = Integer.parseInt(scraper.getLoginData().dataSizeLimit);
				}

				// Any update other than side 1 needs lists from an earlier full update. Without
				// them the record is dropped and the views keep their previous values.
				if (buyDepth == null || sellDepth == null) {
					return;
				}

				// bidOffers is still 0 here, so the loop is skipped only when bids is zero or
				// negative.
				if (bids > bidOffers) {
					for (bidOffers = 0; bidOffers < bids; bidOffers++) {
						final Map<String, Integer> map = new HashMap<String, Integer>();
						map.put("price", prices.get(bidOffers));
						map.put("qty", qty.get(bidOffers));
						map.put("total_trx", transactions.get(bidOffers));

						// Side 0 merges one level at a time. A new price is appended, a matched
						// price with zero qty and zero trades is removed, and any other match is
						// replaced. Zero-price, zero-qty rows (such as last update's padding) are
						// then dropped and the list is re-sorted. Any other side value, including
						// 1 after the clear above, simply appends.
						if (mdUpdateSide == 0) {
							final int indexPval = findPriceIndex(prices.get(bidOffers), "buy");
							if (indexPval == -1) {
								buyDepth.add(map);
							} else {
								if (qty.get(bidOffers) == 0 && transactions.get(bidOffers) == 0) {
									buyDepth.remove(indexPval);
								} else {
									buyDepth.set(indexPval, map);
								}
							}

							// Walks backwards so that removing a row does not shift rows that are
							// still to be checked.
							for (int i = buyDepth.size() - 1; i >= 0; i--) {
								Map<String, Integer> m = buyDepth.get(i);
								if (m.get("price") == 0 && m.get("qty") == 0) {
									buyDepth.remove(i);
								}
							}

							Collections.sort(buyDepth, new PriceComparator2());
						}
						else {
							buyDepth.add(map);
						}
					}
				}

				// Only the first depthLimit rows are summed. With depthLimit 3 and row quantities
				// 100, 200, 300 and 400, buyVol becomes 600.
				for (int i = 0; i < buyDepth.size(); i++) {
					final Map<String, Integer> map = buyDepth.get(i);
					if (i < depthLimit) {
						buyVol = buyVol + map.get("qty");
						buyTrans = buyTrans + map.get("total_trx");
					}
				}

				// asks only gates the loop; the number of ask rows read is qty.size() minus bids.
				if (asks > askOffers) {

					// ask entries follow the bid entries in the same lists
					for (askOffers = bids; askOffers < qty.size(); askOffers++) {
						final Map<String, Integer> map = new HashMap<String, Integer>();
						map.put("price", prices.get(askOffers));
						map.put("qty", qty.get(askOffers));
						map.put("total_trx", transactions.get(askOffers));

						// Same merge as the bid side, except that findPriceIndex matches a sell
						// price whatever its qty.
						if (mdUpdateSide == 0) {
							final int indexPval = findPriceIndex(prices.get(askOffers), "sell");
							if (indexPval == -1) {
								sellDepth.add(map);
							} else {
								if (qty.get(askOffers) == 0 && transactions.get(askOffers) == 0) {
									sellDepth.remove(indexPval);
								} else {
									sellDepth.set(indexPval, map);
								}
							}

							for (int i = sellDepth.size() - 1; i >= 0; i--) {
								Map<String, Integer> m = sellDepth.get(i);
								if (m.get("price") == 0 && m.get("qty") == 0) {
									sellDepth.remove(i);
								}
							}
							Collections.sort(sellDepth, new AscendingPriceComparator());
						}
						else {
							sellDepth.add(map);
						}
					}
				}

				for (int i = 0; i < sellDepth.size(); i++) {
					final Map<String, Integer> map = sellDepth.get(i);
					if (i < depthLimit) {
						sellVol = sellVol + map.get("qty");
						sellTrans = sellTrans + map.get("total_trx");
					}
				}

				// Pads each side to at least depthLimit rows. With depthLimit 3 and one real bid,
				// two zero rows are added. Padding happens after the totals, so it never changes
				// them, and the next side-0 update strips it again.
				if (buyDepth.size() < depthLimit) {
					final int p = depthLimit - buyDepth.size();
					for (int i = 0; i < p; i++) {
						final Map<String, Integer> placeHolder = new HashMap<String, Integer>();
						placeHolder.put("price", 0);
						placeHolder.put("qty", 0);
						placeHolder.put("total_trx", 0);
						buyDepth.add(placeHolder);
					}
				}

				if (sellDepth.size() < depthLimit) {
					final int s = depthLimit - sellDepth.size();
					for (int i = 0; i < s; i++) {
						final Map<String, Integer> placeHolder = new HashMap<String, Integer>();
						placeHolder.put("price", 0);
						placeHolder.put("qty", 0);
						placeHolder.put("total_trx", 0);
						sellDepth.add(placeHolder);
					}
				}

				this.buyVol.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(buyVol)));
				this.sellVol.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(sellVol)));
				this.buyTrans.setText(MessageBuilder.NumberFormatter.formatGrouped(buyTrans));
				this.sellTrans.setText(MessageBuilder.NumberFormatter.formatGrouped(sellTrans));

				adapter.bids = buyDepth;
				adapter.asks = sellDepth;
				adapter.rowCount = depthLimit;

				// callback is cast to MktDepthBridge, and the formatted price of each side's first
				// row is written into its owner StockDetailPagerAdapter. Because of the padding,
				// an empty side yields the placeholder's price 0 instead of the "0.000" default
				// whenever depthLimit is positive.
				if (callback != null) {

					String highestBidPrice = "0.000";
					String lowestAskPrice = "0.000";

					if (buyDepth != null && buyDepth.size() > 0) {
						highestBidPrice = MessageBuilder.NumberFormatter.formatThousands(buyDepth.get(0).get("price"));
					}
					if (sellDepth != null && sellDepth.size() > 0) {
						lowestAskPrice = MessageBuilder.NumberFormatter.formatThousands(sellDepth.get(0).get("price"));
					}

					MktDepthBridge bridge = (MktDepthBridge) callback;
					StockDetailPagerAdapter adapter = bridge.owner;
					adapter.depthInfoY = highestBidPrice;
					adapter.depthInfoZ = lowestAskPrice;
				}

				// lotSize keeps its previous value when the record has nothing under "152".
				if (dataSource.get("152") != null) {
					lotSize = (Integer) dataSource.get("152");
				}

				// A positive lotSize is used; otherwise defaultPrecision is used.
				adapter._openPrice = lotSize > 0 ? lotSize : defaultPrecision;

				// Setting the adapter again makes the list rebuild its rows from the new bids,
				// asks and rowCount.
				marketDepthList.setAdapter(adapter);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_stk_mktdepth, container, false);

		if (getArguments() != null) {
			stockInfo = (StockInfo) getArguments().getSerializable("STOCK_INFO");
		}
		this.adapter = new MarketDepthAdapter(activity, activity.getLayoutInflater());

		marketDepthList = (ListView) view.findViewById(R.id.marketDepthList);
		marketDepthList.setAdapter(adapter);

		buyRate = (TextView) view.findViewById(R.id.buyRate);

		lastDoneQty = (TextView) view.findViewById(R.id.lastDoneQty);
		if (lastDoneQtyText != null) {
			lastDoneQty.setText(lastDoneQtyText);
		}

		buyVol = (TextView) view.findViewById(R.id.buyVol);
		sellVol = (TextView) view.findViewById(R.id.sellVol);
		buyTrans = (TextView) view.findViewById(R.id.buyTrans);
		sellTrans = (TextView) view.findViewById(R.id.sellTrans);

		// This runs on every view creation, and the next updateDepth may change the value again
		// from login data.
		depthLimit = getResources().getInteger(R.integer.data_size_limit);

		// changeRate must be an integer string, because Integer.parseInt throws on anything else.
		// A null value shows the neutral colour instead.
		if (changeRate != null) {
			int rate = Integer.parseInt(changeRate);
			if (buyRate != null) {
				buyRate.setTextColor(ThemeUtils.getChangeTextColor(activity, rate));
				buyRate.setText(changeRate + "%");
			}
		}
		else {
			if (buyRate != null) {
				buyRate.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.non_selected_color_light));
			}
		}

		// "B" uses the up colour, "S" the down colour, and any other non-null value the third
		// colour. A null value leaves the layout's colour.
		if (tradeSide != null) {

			int colorAttrId;
			if (tradeSide.equals("B")) {
				colorAttrId = R.attr.up_text_color;
			}
			else if (tradeSide.equals("S")) {
				colorAttrId = R.attr.down_text_color;
			}
			else {
				colorAttrId = R.attr.ace_text_color;
			}

			lastDoneQty.setTextColor(ThemeUtils.resolveAttributeData(activity, colorAttrId));
		}

		// The first refresh is run by StockMktDepthRefreshRunnable 500 ms later on a Handler bound
		// to the calling thread's looper. It is scheduled only if dataSource was set before the
		// view was created.
		if (dataSource != null) {
			try {
				new Handler().postDelayed(new StockMktDepthRefreshRunnable(this), 500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return view;
	}

	@Override
	public final void onRetryRequested(int optionId) {
	}

	/**
	 * Returns the first bid row's price formatted, taking the second row instead when the first
	 * has price 0. Returns null before any full update or after onDestroyView.
	 */
	public final String getBuyPrice() {
		if (buyDepth != null && buyDepth.size() > 0) {
			if (buyDepth.get(0).get("price") == 0) {
				return MessageBuilder.NumberFormatter.formatThousands(buyDepth.get(1).get("price"));
			}
			return MessageBuilder.NumberFormatter.formatThousands(buyDepth.get(0).get("price"));
		}
		return null;
	}

	/**
	 * Same rule as getBuyPrice, applied to the ask list.
	 */
	public final String getSellPrice() {
		if (sellDepth != null && sellDepth.size() > 0) {
			if (sellDepth.get(0).get("price") == 0) {
				return MessageBuilder.NumberFormatter.formatThousands(sellDepth.get(1).get("price"));
			}
			return MessageBuilder.NumberFormatter.formatThousands(sellDepth.get(0).get("price"));
		}
		return null;
	}

	/**
	 * Compares index with each row's "price" and returns the first matching position, or -1; a
	 * side other than "buy" or "sell" also gives -1. On the buy side the row must also have a
	 * non-zero qty, so a zero-qty row at that price is not matched and the caller appends a new
	 * row.
	 */
	public final int findPriceIndex(int index, String side) {

		if (side.equals("buy")) {

			if (buyDepth == null) {
				return -1;
			}

			for (int i = 0; i < buyDepth.size(); i++) {
				Map<String, Integer> m = buyDepth.get(i);
				if (m.get("price") == index) {
					if (m.get("qty") != 0) {
						return i;
					}
				}
			}
		}
		else if (side.equals("sell")) {

			if (sellDepth == null) {
				return -1;
			}

			for (int i = 0; i < sellDepth.size(); i++) {
				Map<String, Integer> m = sellDepth.get(i);
				if (m.get("price") == index) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The value is stored so onCreateView can apply it later; views are touched only while the
	 * fragment is added.
	 */
	public final void setChangeRate(String change) {
		changeRate = change;
		if (isAdded()) {
			if (changeRate != null) {
				int rate = Integer.parseInt(change);
				if (buyRate != null) {
					buyRate.setTextColor(ThemeUtils.getChangeTextColor(activity, rate));
					buyRate.setText(change + "%");
				}
			}
			else {
				if (buyRate != null) {
					buyRate.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.non_selected_color_light));
				}
			}
		}
	}

	/**
	 * Same pattern as setChangeRate: stored for onCreateView, and applied now only when the
	 * fragment is added and lastDoneQty exists.
	 */
	public final void setTradeSide(String tradeSide) {
		this.tradeSide = tradeSide;
		if (isAdded()) {
			if (tradeSide != null && lastDoneQty != null) {
				int colorAttrId;
				if (tradeSide.equals("B")) {
					colorAttrId = R.attr.up_text_color;
				}
				else if (tradeSide.equals("S")) {
					colorAttrId = R.attr.down_text_color;
				}
				else {
					colorAttrId = R.attr.ace_text_color;
				}

				lastDoneQty.setTextColor(ThemeUtils.resolveAttributeData(activity, colorAttrId));
			}
		}
	}

	/**
	 * With dataSource cleared, later updateDepth calls return at once. marketDepthList is kept, so
	 * its adapter is detached explicitly.
	 */
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		buyDepth = null;
		sellDepth = null;
		adapter = null;
		stockInfo = null;
		dataSource = null;
		marketDepthList.setAdapter(null);
	}
}
