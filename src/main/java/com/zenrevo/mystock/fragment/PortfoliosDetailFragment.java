/*
 * Shows the details of one stock from a portfolio: a header with name, price, change, percentage
 * and volume; a Summary/News pager; and buy, sell and favourite buttons. onCreateView builds a
 * StockInfo from fixed slots of the "DATA" string array and subscribes to the stock's quotes over
 * the shared WebSocketManager. onHiddenChanged and onDestroyView unsubscribe or resubscribe as the
 * fragment's visibility changes. updatePrice and updateShariahIndicator accept QuoteData records,
 * skip those whose "1" value is not this stock's id, and repaint the header; updatePrice also
 * pushes the price into the summary page. updatePrice caches best bid and ask prices, which the
 * buy and sell buttons copy into StockInfo before opening TradeFragment.
 */
package com.zenrevo.mystock.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PortfolioPagerAdapter;
import melbelio.ChoiceListDialog;
import melbelio.GroupEditDialog;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PagerSlidingTabStrip;
import app.format.MessageBuilder;
import app.format.MessageBuilder.DeltaFormatter;
import app.format.MessageBuilder.NumberFormatter;
import app.fragment.handlers.PortfoliosDetailCallback;
import model.StockInfo;
import api.network.ApiHelper;
import api.network.StockApiClient;
import news.ResponseParser;
import quote.QuoteData;
import app.socket.WebSocketManager;
import app.date.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * To query detail from stock item
 * 
 */
public class PortfoliosDetailFragment extends BaseFragment implements
		View.OnClickListener,
		ViewPager.OnPageChangeListener {

	public TextView stockNameView;

	public TextView priceView;

	public TextView priceChgView;

	public TextView priceChgPerView;

	public TextView volumeView;

	public TextView shariahIndicatorView;

	public PagerSlidingTabStrip tabStrip;

	public ViewPager viewPager;

	public Button buyButton;

	public Button sellButton;

	public Button favButton;

	public PortfolioPagerAdapter pagerAdapter;

	/**
	 * The "DATA" argument array; this class reads slot 0 (name), 3 (price text), 6 (price-change
	 * level), 7 (stock id), 8 (code) and 10 (suspended code), so it needs at least eleven entries.
	 */
	public String[] stockData;

	public LinearLayout tabContainer;

	public StockInfo stockInfo;

	/**
	 * Assigned from ResponseParser.getInstance() on each favourite click.
	 */
	public ResponseParser favouriteManager;

	public RelativeLayout progressLayout;

	/**
	 * Dismissed, if showing, when the fragment is hidden or its view is destroyed.
	 */
	public GroupEditDialog orderDialog;

	public ChoiceListDialog tradeDialog;

	/**
	 * Formatted from the record's "136" value in updatePrice; it stays null until such a record
	 * arrives, so a buy or sell before then passes null prices to the trade screen.
	 */
	public String bestBidPrice;

	/**
	 * Formatted from the record's "133" value in updatePrice, with the same null-until-received
	 * rule as bestBidPrice.
	 */
	public String bestAskPrice;

	/**
	 * The previously shown formatted price, compared with each new one to decide whether to play
	 * the slide animation.
	 */
	public String lastPrice;

	/**
	 * Only cleared in onDestroyView within this class.
	 */
	public List<Map<String, String>> resultList;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_portfolios_detail, container, false);

		// instanize all views
		tabStrip = view.findViewById(R.id.tabs);
		viewPager = view.findViewById(R.id.pager);
		buyButton = view.findViewById(R.id.portfolios_buy_btn);
		sellButton = view.findViewById(R.id.portfolios_sell_btn);
		favButton = view.findViewById(R.id.portfolios_fav_btn);

		// instanize and color change for custom button
		buyButton.setTypeface(ThemeUtils.getInstance().getTypeface(
				activity, "font/Roboto-Bold.ttf"));
		sellButton.setTypeface(ThemeUtils.getInstance().getTypeface(
				activity, "font/Roboto-Bold.ttf"));
		favButton.setTypeface(ThemeUtils.getInstance().getTypeface(
				activity, "font/Roboto-Bold.ttf"));
		stockNameView = view.findViewById(R.id.stockName);
		priceView = view.findViewById(R.id.price);
		priceChgView = view.findViewById(R.id.priceChg);
		priceChgPerView = view.findViewById(R.id.priceChgPer);
		volumeView = view.findViewById(R.id.volume);
		shariahIndicatorView = view.findViewById(R.id.shariah_indicator);
		progressLayout = view.findViewById(R.id.searchProgress);
		((GradientDrawable) buyButton.getBackground()).setColor(ThemeUtils
				.resolveAttributeData(activity,
						R.attr.up_text_color));
		((GradientDrawable) sellButton.getBackground()).setColor(ThemeUtils
				.resolveAttributeData(activity,
						R.attr.down_text_color));
		// Without arguments stockData and stockInfo stay null, and the pager adapter built below
		// reads stockInfo.code.
		Bundle args = getArguments();
		if (args != null) {
			stockData = args.getStringArray("DATA");
			stockInfo = new StockInfo();
			stockInfo.priceChange = stockData[6];
			stockInfo.name = stockData[0];
			stockInfo.code = stockData[8];
			stockInfo.stockId = stockData[7];
			stockInfo.suspendedCode = stockData[10];
		}
		favButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);

		// Tab order matches pager positions, so position 0 is Summary, which the loop below
		// colours as selected at start.
		ArrayList<String> tabs = new ArrayList<>();
		tabs.add("Summary");
		tabs.add("News");
		pagerAdapter = new PortfolioPagerAdapter(getChildFragmentManager(),
				tabs, stockData, stockInfo.code);
		// With only two tabs, a limit of 1 keeps both the Summary and the News page alive while
		// either is shown.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setAllCaps(false);
		tabStrip.setTextSize((int) getResources().getDimension(
				R.dimen._13sdp));
		tabStrip.setTabBackground(0);
		tabStrip.setShouldExpand(true);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		// The strip's first child is taken to hold one TextView per tab; both this loop and
		// onPageSelected cast each child to TextView.
		tabContainer = (LinearLayout) tabStrip.getChildAt(0);
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabContainer.getChildAt(i);
			tab.setTextColor(ThemeUtils
					.resolveAttributeData(
							activity,
							i == 0 ? R.attr.selected_tab_color
									: R.attr.unselected_tab_color));
		}
		if (stockInfo != null) {
			String title = stockInfo.code + " - " + stockInfo.name;
			stockNameView.setText(title);
			// Slot 6 of stockData is parsed as an int level that picks the name colour; a
			// non-numeric value throws NumberFormatException.
			stockNameView
					.setTextColor(ThemeUtils
							.getTextColorForLevel(
									activity,
									Integer.parseInt(stockInfo.priceChange)));
			// A suspended stock shows the stored price from slot 3 with dashes for both changes,
			// and uses the suspended colour for the name and the default colour for the prices.
			if (ApiHelper.isKnownCode(stockInfo.suspendedCode)) {
				stockNameView.setTextColor(ThemeUtils.resolveAttributeData(
						activity, R.attr.supended_text_color));
				priceView.setText(stockData[3]);
				priceChgView.setText("-");
				priceChgPerView.setText("-");

				priceView.setTextColor(ThemeUtils
						.resolveAttributeData(activity,
								R.attr.default_text_color));
				priceChgView.setTextColor(ThemeUtils
						.resolveAttributeData(activity,
								R.attr.default_text_color));
				priceChgPerView.setTextColor(ThemeUtils
						.resolveAttributeData(activity,
								R.attr.default_text_color));
			} else {
				priceView.setText(stockData[3]);
			}
		}

		// request for streaming data by stockId
		requestQuote(!userSession.getIntervals().equals(getString(R.string.streaming)) ? 2 : 1);
		// Before returning, the view has already sent a quote subscription: type 2 when the user's
		// interval setting is not the streaming option, otherwise type 1.
		return view;
	}

	/**
	 * Dismisses open dialogs on hide; in streaming mode it also sends stream type 0 on hide and 1
	 * on show, while other interval modes send nothing here.
	 */
	@Override
	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if (orderDialog != null && orderDialog.isShowing()) {
				orderDialog.dismiss();
			}
			if (tradeDialog != null && tradeDialog.isShowing()) {
				tradeDialog.dismiss();
			}
		}
		if (userSession.getIntervals().equals(getString(R.string.streaming))) {
			requestQuote(hidden ? 0 : 1);
		}
	}

	/**
	 * Unsubscribes first, while stockInfo is still set, and then drops the array, adapter and list
	 * references; detaching the adapter from the pager lets its child pages go.
	 */
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// request for unsubscribe data by stockId

		if (userSession.getIntervals().equals(getString(R.string.streaming))) {
			requestQuote(0);
		}
		if (orderDialog != null && orderDialog.isShowing()) {
			orderDialog.dismiss();
		}
		if (tradeDialog != null && tradeDialog.isShowing()) {
			tradeDialog.dismiss();
		}
		//clear memory
		stockData = null;
		pagerAdapter = null;
		resultList = null;
		viewPager.setAdapter(null);
	}

	/**
	 * Builds a subscribe message with the "7002" code, the given stream type and the stock id,
	 * then sends it on the WebSocketManager singleton. Callers pass 0 to stop, 1 for streaming and
	 * 2 for non-streaming mode. It does nothing when stockInfo or its id is null.
	 */
	public final void requestQuote(int streamType) {
		if (stockInfo != null && stockInfo.stockId != null) {
			String manageRequest = MessageBuilder.buildSubscribeRequest(
					"7002", streamType,
					stockInfo.stockId);
			WebSocketManager.getInstance(activity).send(
					manageRequest);
		}
	}

	/**
	 * Buy sets type 1 and uses the ask as the initial price; sell sets type 2 and uses the bid.
	 * Both copy the bid and ask into the shared stockInfo object, which is passed on to
	 * TradeFragment.newInstance. The favourite button instead reloads the group list. Any click
	 * with a null stockInfo, or on another view, returns without opening a screen.
	 */
	@Override
	public final void onClick(View view) {
		StockInfo info;
		int tradeType;
		switch (view.getId()) {
			case R.id.portfolios_fav_btn:
				if (stockInfo != null) {
					favouriteManager = ResponseParser.getInstance();
					reloadData();
				}
				return;
			case R.id.portfolios_buy_btn:
				if (stockInfo != null) {
					tradeType = 1;
					stockInfo.initialPrice = bestAskPrice;
					stockInfo.bestSellPrice = bestAskPrice;
					stockInfo.bestBuyPrice = bestBidPrice;
					info = stockInfo;
				} else {
					return;
				}
				break;
			case R.id.portfolios_sell_btn:
				if (stockInfo != null) {
					tradeType = 2;
					stockInfo.initialPrice = bestBidPrice;
					stockInfo.bestSellPrice = bestAskPrice;
					stockInfo.bestBuyPrice = bestBidPrice;
					info = stockInfo;
				} else {
					return;
				}
				break;
			default:
				return;
		}
		final TradeFragment fragment = TradeFragment.newInstance(
				tradeType, info);
		activity.showFragment(fragment, -1, false);
	}

	/**
	 * Shows the progress overlay, then asks StockApiClient for the favourite group list with a
	 * PortfoliosDetailCallback that is given this fragment.
	 */
	public final void reloadData() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.VISIBLE);
		}
		new StockApiClient(activity, 1).fetchFavGroupList(new PortfoliosDetailCallback(PortfoliosDetailFragment.this));
	}

	// Re-sends the quote request while the fragment is not hidden
	@Override
	public final void onRetryRequested(int reqCode) {
		// reqCode is passed straight through as the stream type.
		if (!isHidden()) {
			requestQuote(reqCode);
		}
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	/**
	 * Recolours every tab so that only the one at pos uses the selected colour.
	 */
	@Override
	public final void onPageSelected(int pos) {
		if (tabContainer != null) {
			for (int i = 0; i < tabContainer.getChildCount(); i++) {
				TextView tab = (TextView) tabContainer.getChildAt(i);
				tab.setTextColor(ThemeUtils
						.resolveAttributeData(
								activity,
								i == pos ? R.attr.selected_tab_color
										: R.attr.unselected_tab_color));
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * Applies a quote record for this stock. A "87" value updates the price and its change against
	 * a reference taken from "152" when that is above zero, else from "153". A "89" value updates
	 * volume, and "133" and "136" refresh the cached ask and bid. It does nothing while the
	 * fragment is not added.
	 */
	public final void updatePrice(QuoteData record) {
		if (isAdded()) {
			// Check if it is the data of the current stock
			if (stockInfo.stockId.equals(String.valueOf(record.get("1")))) {
				if (record.get("87") != null) {
					String newPrice = NumberFormatter.formatThousands(
							(Integer) record.getOrDefault("", "87"));
					// The first price only sets lastPrice; later prices animate the three views
					// only when they differ numerically, for example "1.230" followed by "1.250".
					if (lastPrice == null) {
						lastPrice = newPrice;
					} else if (Float.parseFloat(lastPrice) != Float.parseFloat(newPrice)) {
						//start anaimation
						lastPrice = newPrice;
						Animation priceAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_down);
						priceAnim.setDuration(500);
						priceView.startAnimation(priceAnim);
						priceChgPerView.startAnimation(priceAnim);
						priceChgView.startAnimation(priceAnim);
					}
					priceView.setText(newPrice);
					// Example: "152" = 0 and "153" = 120 give refPrice 120, because the first
					// value is used only when it is present and above zero.
					int refPrice = record.get("152") != null && (Integer)record.get("152") > 0 ?
							(Integer)record.get("152") :
							(Integer)record.get("153");
					String diff = DeltaFormatter.formatDiff(
							(Integer) record.getOrDefault("", "87"), refPrice);
					String percentChange = DeltaFormatter
							.formatPercentChange((Integer) record.getOrDefault("", "87"), refPrice);
					// A formatted difference of "0.000" is shown as dashes for both change fields
					// instead of zeros.
					if (diff.equals("0.000")) {
						priceChgView.setText("-");
						priceChgPerView.setText("-");
					} else {
						priceChgView.setText(diff);
						priceChgPerView.setText(percentChange);
					}
					// Set text color for price and change
					if (refPrice == (Integer)record.get("87")) {
						priceView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.unchange_text_color));
						priceChgView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.unchange_text_color));
						priceChgPerView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.unchange_text_color));
					} else if (refPrice > (Integer)record.get("87")) {
						priceView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.down_text_color));
						priceChgView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.down_text_color));
						priceChgPerView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.down_text_color));
					} else {
						priceView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.up_text_color));
						priceChgView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.up_text_color));
						priceChgPerView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.up_text_color));
					}
					// When the price is zero, the value from "153" is shown instead, with dashes
					// and the unchanged colour, and that same value is pushed into the summary
					// page.
					if (Double.parseDouble(newPrice) == 0) {
						// If price is zero, mean no data
						// Set default all
						String empPrice = NumberFormatter.formatThousands(
								(Integer) record.getOrDefault("", "153"));
						priceView.setText(empPrice);
						priceChgView.setText("-");
						priceChgPerView.setText("-");

						priceView.setTextColor(ThemeUtils
								.resolveAttributeData(activity,
										R.attr.unchange_text_color));
						priceChgView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.unchange_text_color));
						priceChgPerView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.unchange_text_color));

						// The summary page is only touched while its own isAdded() check passes.
						// summaryData[3] mirrors the price slot of stockData.
						if (pagerAdapter.summaryFragment.isAdded()) {
							pagerAdapter.summaryFragment.lastView.setText(empPrice);
							pagerAdapter.summaryFragment.summaryInfo[3] = empPrice;
							pagerAdapter.summaryFragment.showSummary();
						}
					} else if (pagerAdapter.summaryFragment.isAdded())
					{
						pagerAdapter.summaryFragment.lastView.setText(newPrice);
						pagerAdapter.summaryFragment.summaryInfo[3] = newPrice;
						pagerAdapter.summaryFragment.showSummary();
					}
					// For a suspended stock the stored slot-3 price and dashes overwrite whatever
					// the record produced above.
					pagerAdapter.notifyDataSetChanged();
					// Check if suspended, show the stored price without change
					if (ApiHelper.isKnownCode(stockInfo.suspendedCode)) {
						priceView.setText(stockData[3]);
						priceChgView.setText("-");
						priceChgPerView.setText("-");

						priceView.setTextColor(ThemeUtils
								.resolveAttributeData(activity,
										R.attr.unchange_text_color));
						priceChgView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.unchange_text_color));
						priceChgPerView
								.setTextColor(ThemeUtils.resolveAttributeData(
										activity,
										R.attr.unchange_text_color));
					}
				}
				if (record.get("89") != null) {
					// The volume value is turned into a string first and passed to
					// formatAbbreviated with 0 as its first argument.
					volumeView.setText(NumberFormatter.formatAbbreviated(0,
							String.valueOf(record.getOrDefault("", "89"))));
				}
				if (record.get("133") != null) {
					bestAskPrice = NumberFormatter.formatThousands(
							(Integer) record.get("133"));
				}
				if (record.get("136") != null) {
					bestBidPrice = NumberFormatter.formatThousands(
							(Integer) record.get("136"));
				}
			}
		}
	}

	/**
	 * Builds the indicator label from a record for this stock. The syariah string is added unless
	 * "179" is "N". A non-zero "147" is added as a character in parentheses, and "!" is added when
	 * "150" is the character '1'. A space separates parts only after text is present, so a record
	 * with "179" not "N", "147" = 65 and "150" = 49 produces the syariah text, then " (A)", then "
	 * !".
	 */
	public final void updateShariahIndicator(QuoteData record) {
		if (isAdded()) {
			if (stockInfo.stockId.equals(String.valueOf(record.get("1")))) {
				String shariahIndicator = "";
				int pacType = 0;
				int SPACFlag = 0;
				String val;

				if (!record.getString("179").equals("N")) {
					shariahIndicator = shariahIndicator
							+ getString(R.string.syariah);
				}

				if (record.get("147") != null) {
					pacType = (Integer) record.get("147");
				}
				if (pacType != 0) {
					val = String.valueOf((char) pacType);
					if (!shariahIndicator.equals("")) {
						shariahIndicator = shariahIndicator + " (" + val + ")";
					} else {
						shariahIndicator = shariahIndicator + "(" + val + ")";
					}
				}
				if (record.get("150") != null) {
					SPACFlag = (Integer) record.get("150");
				}
				if (String.valueOf((char) SPACFlag).equals("1")) {
					if (shariahIndicator.equals("")) {
						shariahIndicator = shariahIndicator + "!";
					} else {
						shariahIndicator = shariahIndicator + " !";
					}
				}
				shariahIndicatorView.setText(shariahIndicator);
			}
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public final void onDetach() {
		super.onDetach();
	}
}
