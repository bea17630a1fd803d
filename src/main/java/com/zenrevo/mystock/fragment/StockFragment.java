/*
 * A screen for one stock: a header with name, code, price and change, and seven detail pages in a
 * ViewPager with a tab strip. It asks for data over the shared WebSocketManager connection. The
 * setting and subscription requests carry a code: 1 in streaming mode, 2 otherwise, and 0 when
 * hiding or tearing down. Incoming quote maps, keyed by numeric field-id strings, go through
 * updateQuote. It redraws the header and passes values to each page that is still added. It also
 * caches them on the adapter for pages built later. Each settled page swipe re-sends requests
 * suited to that page.
 */
package com.zenrevo.mystock.fragment;

import app.adapter.StockDetailPagerAdapter;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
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

import melbelio.ChoiceListDialog;
import melbelio.GroupEditDialog;
import api.network.ApiHelper;
import api.network.StockApiClient;
import app.date.SettingsStore;
import app.date.ThemeUtils;
import app.format.MessageBuilder;
import app.fragment.handlers.StockGroupCallback;
import app.socket.WebSocketManager;
import chart.LoginScraper;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PagerSlidingTabStrip;
import quote.QuoteData;
import news.ResponseParser;
import model.StockInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gets page events from the tab strip and clicks from the three header buttons. Most state is kept
 * in public fields, which the pager's pages and callbacks can reach directly.
 */
public class StockFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public TextView stockNameView;
    public TextView stockCodeView;
    public TextView stockTypeView;
    public TextView priceView;
    public TextView priceChgPerView;
    public TextView priceChgView;

    public ViewPager viewPager;

    public PagerSlidingTabStrip tabStrip;
    public StockDetailPagerAdapter pagerAdapter;

    public ArrayList<String> tabTitles;

    /**
     * Read as a character code by createChartRequest. When ApiHelper recognises that one-character
     * string, the chart board type becomes "suspend".
     */
    public int marketStatusCode;
    public StockInfo stockInfo;
    /**
     * Both dialogs are dismissed whenever the fragment is hidden or its view is destroyed, so
     * neither outlives the screen.
     */
    public ChoiceListDialog firstDialog;

    public Button favButton;


    public QuoteData quoteData;
    /**
     * Passed to the adapter's setFinancialData when the financial page (index 5) settles, but only
     * when it is non-null.
     */
    public QuoteData pendingQuoteData;

    public GroupEditDialog confirmDialog;
    /**
     * Taken from quote field "153". It is the comparison base when refPrice is not positive, and
     * it is the price shown when the current price arrives as 0.
     */
    public int prevClosePrice;
    /**
     * Taken from quote field "152". Whenever it is above 0, it takes priority over prevClosePrice
     * as the base for colour and change.
     */
    public int refPrice = 0;
    /**
     * Stays -1 until the first quote carrying field "87" arrives. A value of 0 makes
     * createChartRequest send "-" for both change fields.
     */
    public int currentPrice = -1;

    /**
     * Both are written by onPageScrolled. The delayed work in onPageScrollStateChanged reads them
     * to find the settled page and to give up if a new drag began within the delay.
     */
    public boolean pageScrolling;
    public int pageIndex;
    /**
     * Fetched when the favourite button is pressed and set back to null in onDestroyView.
     */
    public ResponseParser favoriteStore;


    /**
     * onCreateView reads the StockInfo back under "STOCK_INFO" and uses stockInfo.code with no
     * null check, so the fragment must be made here with a non-null StockInfo.
     */
    public static StockFragment newInstance(StockInfo stockInfo) {
        StockFragment fragment = new StockFragment();
        Bundle args = new Bundle();
        args.putSerializable("STOCK_INFO", stockInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public RelativeLayout progressLayout;

    public Button buyButton, sellButton;

    /**
     * Copies the header's current text into a chart request. When no real price exists yet
     * (currentPrice 0), the change and percentage fields become "-" rather than whatever the
     * header shows.
     */
    public final LoginScraper createChartRequest() {
        LoginScraper data = new LoginScraper();
        data.price = priceView.getText().toString();
        if (currentPrice == 0) {
            data.change = "-"; // chg
        }else{
            data.change = priceChgView.getText().toString();
        }
        if (currentPrice == 0) {
            data.percentage = "-"; // chg%
        }else{
            data.percentage = priceChgPerView.getText().toString();
        }
        data.name = stockInfo.name; // stock name
        data.code = stockInfo.code; // stock code
        data.pending = stockInfo.stockId; // stock index
        // marketCode must parse as an integer, or a NumberFormatException is thrown. For example,
        // "720" gives "leap", "450" gives "ace", and "120" or "550" gives "main".
        data.boardType = Integer.parseInt(stockInfo.marketCode) >= 700 ? "leap"
                : Integer.parseInt(stockInfo.marketCode) >= 400 && Integer.parseInt(stockInfo.marketCode) < 500 ? "ace" : "main";
        // This check runs after the board type is chosen, so a recognised status code always
        // overrides it.
        if (ApiHelper.isKnownCode(String.valueOf((char) marketStatusCode))) {
            data.boardType = "suspend";
        }
        data.type = "CHART_STOCK";

        return data;
    }
    public List<Map<String, String>> detailRows;

    /**
     * Hiding stops the feeds only in streaming mode, releases the chart and clears dialogs and the
     * spinner. Showing again re-sends requests with code 1 or 2, the same choice onCreateView
     * makes. The show branch dereferences userSession directly, so it must already be set.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {

            // Code 0 is sent for both the setting and the subscription, and the trade-details page
            // gets 0 with its current cursor.
            if (userSession != null && userSession.getIntervals().equals(getString(R.string.streaming))) {

                sendStockSetting(0);
                sendStockSubscription(0);
                if (pagerAdapter != null && pagerAdapter.tdFragment != null && pagerAdapter.tdFragment.isAdded()) {
                    pagerAdapter.tdFragment.sendSubscribe(pagerAdapter.tdFragment.cursorMark, 0);
                }

            }

            // The chart is released whether or not streaming is on.
            if (pagerAdapter != null) {
                pagerAdapter.releaseChart();
            }
            if (firstDialog != null && firstDialog.isShowing()) {
                firstDialog.dismiss();
            }
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }

            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
        } else {

            // In streaming mode, the trade-details page is also switched back through
            // toggleTdMode. Non-streaming mode only renews with code 2.
            if (userSession.getIntervals().equals(getString(R.string.streaming))) {

                sendStockSetting(1);
                sendStockSubscription(1);

                if (pagerAdapter != null) {

                    pagerAdapter.toggleTdMode();
                }
            } else {

                sendStockSetting(2);
                sendStockSubscription(2);
            }

            // The chart page gets its first-visible call again so it can redraw after being
            // released while hidden.
            if (pagerAdapter != null) {
                if (pagerAdapter.chartFragment != null && pagerAdapter.chartFragment.isAdded()) {
                    pagerAdapter.chartFragment.onFirstVisible();
                }
            }
        }
    }

    /**
     * Does nothing without a stock id. The code is placed into a fixed JSON template before it is
     * sent.
     */
    public final void sendStockSetting(int crash) {
        if (stockInfo != null && stockInfo.stockId != null) {
            // Both placeholders go in without quotes, so stockId must be numeric text for valid
            // JSON. For stock id "1234" and code 1, the data part becomes "67":[1],"1":[1234].
            String packetDataSetting = "{\"data\":{\"66\":122,\"67\":[SETTING],\"1\":[STOCK_INDEX]},\"mt\":\"RP\"}";

            packetDataSetting = packetDataSetting
                    .replace("[STOCK_INDEX]", stockInfo.stockId)
                    .replace("[SETTING]", crash + "");

            WebSocketManager.getInstance(activity).send(packetDataSetting);
        }
    }

    /**
     * Does nothing without a stock id. The message is built by MessageBuilder with the fixed
     * request type "7003", the given code and the stock id.
     */
    public final void sendStockSubscription(int interval) {
        if (stockInfo != null && stockInfo.stockId != null) {
            String packetData = MessageBuilder.buildSubscribeRequest("7003", interval, stockInfo.stockId);

            WebSocketManager.getInstance(activity).send(packetData);
        }
    }

    /**
     * Passes trade-details data to the trade-details page if it is currently added, then always
     * caches it on the adapter.
     */
    public final void updateTradeDetails(QuoteData quoteData) {
        if (isAdded() && pagerAdapter != null) {
            int stockIndex = Integer.parseInt(stockInfo.stockId);
            if (pagerAdapter.tdFragment != null && pagerAdapter.tdFragment.isAdded()) {
                StockTDFragment tdFragment = pagerAdapter.tdFragment;
                // Storing the data on the page before refreshing lets updateHeaders and
                // refreshData read it from the page itself.
                tdFragment.latestData = quoteData;
                if (tdFragment.isAdded() && tdFragment.latestData != null) {
                    View emptyView = tdFragment.noDataLabel;
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    tdFragment.updateHeaders();
                    tdFragment.refreshData();
                }
            }
            // Cached even when the page is gone, so a page the pager builds later can start from
            // this data.
            pagerAdapter.tdData = quoteData;
        }
    }

    /**
     * Applies one quote map to the header and to the pages. Each field is handled only when
     * present, so partial updates leave the other values alone.
     */
    public final void updateQuote(QuoteData quoteData1) {
        if (isAdded()) {

            // Field "1" is unboxed for this comparison, so every quote must carry it. Quotes for
            // any other stock are ignored.
            if (stockInfo != null && stockInfo.stockId != null
                    && (Integer) quoteData1.get("1") == Integer.parseInt(stockInfo.stockId)
            ) {

                if (quoteData1.get("153") != null) {
                    prevClosePrice = (int) quoteData1.get("153");
                }

                if (quoteData1.get("152") != null) {
                    refPrice = (int) quoteData1.get("152");
                }

                // Field "87" holds the current price. The header text, colours and change all
                // depend on it.
                if (quoteData1.get("87") != null) {
                    currentPrice = (int) quoteData1.get("87");
                    int formatted = (int) quoteData1.get("87");
                    // The first price is shown without animation. Later ones animate the three
                    // price views for 500 ms only when the new text differs by value, because the
                    // texts are compared as floats and not as strings.
                    if (lastPrice == null) {
                        lastPrice = MessageBuilder.NumberFormatter.formatThousands(formatted);
                        priceView.setText(MessageBuilder.NumberFormatter.formatThousands(formatted));
                    } else {
                        String str = MessageBuilder.NumberFormatter.formatThousands(formatted);
                        // The formatted text must parse as a float here. Otherwise the exception
                        // leaves the price unchanged on screen.
                        if (Float.parseFloat(lastPrice) != Float.parseFloat(str)) {
                            lastPrice = str;
                            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_down);
                            anim.setDuration(500);
                            priceView.startAnimation(anim);
                            priceChgView.startAnimation(anim);
                            priceChgPerView.startAnimation(anim);
                        }
                        priceView.setText(str);

                    }
                    // At this point the header holds the newly formatted price, so the info and
                    // financial pages get it as a double. "-" is sent to them as 0.
                    if (pagerAdapter != null) {
                        double price = !priceView.getText().toString().equals("-")
                                ? Double.parseDouble(priceView.getText().toString())
                                : 0;

                        if (pagerAdapter.infoFragment != null && pagerAdapter.infoFragment.isAdded()) {
                            pagerAdapter.infoFragment.price = price;
                            pagerAdapter.infoFragment.showStockData(quoteData);
                        }
                        if (pagerAdapter.financialFragment != null && pagerAdapter.financialFragment.isAdded()) {
                            pagerAdapter.financialFragment.updateData(quoteData, price);
                        }
                        pagerAdapter.financialRate = price;
                        pagerAdapter.infoData = quoteData;

                    }

                    // Colour base is refPrice if positive, else prevClosePrice. With refPrice 0,
                    // prevClose 1000 and a price of 1050, the colour is up; at 990 it is down; at
                    // 1000 or a price of 0 it is unchanged. A price of 0 shows prevClosePrice, or
                    // "-" if that is also 0.
                    if (formatted == 0) {
                        if (prevClosePrice != 0) {
                            priceView.setText(MessageBuilder.NumberFormatter.formatThousands(prevClosePrice));
                        } else {
                            priceView.setText("-");
                        }
                        priceView.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                        priceChgView.setTextColor(
                                ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                        priceChgPerView.setTextColor(
                                ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                    } else if (formatted > (refPrice > 0 ? refPrice
                            : prevClosePrice))
                        priceView
                                .setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
                    else if (formatted < (refPrice > 0 ? refPrice
                            : prevClosePrice))
                        priceView.setTextColor(
                                ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
                    else
                        priceView.setTextColor(
                                ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));

                    // The change text is drawn only for a positive price. Otherwise both change
                    // views show "-" in the unchanged colour.
                    if (formatted > 0) {
                        int calcBase = refPrice > 0 ? refPrice
                                : prevClosePrice;
                        String chgPer = String.valueOf(
                                MessageBuilder.PercentFormatter.formatPercentChange(formatted, calcBase));
                        // For example, a price of 1050 against a base of 1000 gives chgVal 50,
                        // shown as "+" and the formatted 50 in the up colour. The percentage comes
                        // from formatPercentChange(1050, 1000).
                        int chgVal = formatted - calcBase;
                        // A change of exactly 0 shows "-" in both change views, not a formatted
                        // zero.
                        if (chgVal != 0) {
                            String chgStr = String.valueOf(MessageBuilder.NumberFormatter.formatThousands(chgVal));
                            if (chgVal > 0) {
                                chgStr = "+" + chgStr;
                                priceChgView.setTextColor(
                                        ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
                                priceChgPerView.setTextColor(
                                        ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
                            } else if (chgVal < 0) {
                                priceChgView.setTextColor(
                                        ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
                                priceChgPerView.setTextColor(
                                        ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
                            } else {
                                priceChgView.setTextColor(
                                        ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                                priceChgPerView.setTextColor(
                                        ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                            }
                            priceChgView.setText(chgStr);
                            priceChgPerView.setText(chgPer);
                        } else {
                            priceChgView.setText("-");
                            priceChgPerView.setText("-");
                            priceChgView
                                    .setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                            priceChgPerView.setTextColor(
                                    ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                        }
                    } else {
                        priceChgView.setText("-");
                        priceChgPerView.setText("-");
                        priceChgView.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                        priceChgPerView
                                .setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                    }

                }

                // From here on, pagerAdapter is used without a null check, so it must still exist
                // while quotes for this stock arrive.
                if (quoteData1.get("88") != null) {
                    int level = (int) quoteData1.get("88");
                    if (pagerAdapter.depthFragment != null && pagerAdapter.depthFragment.isAdded()) {
                        StockMktDepthFragment depthFragment = pagerAdapter.depthFragment;
                        depthFragment.lastDoneQtyText = MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(level));
                        if (depthFragment.isAdded()) {
                            TextView levelView = depthFragment.lastDoneQty;
                            if (levelView != null) {
                                levelView.setText(depthFragment.lastDoneQtyText);
                            }
                        }
                    }
                    pagerAdapter.depthLevel = level;
                }

                if (quoteData1.get("92") != null) {
                    // Field "92" is an int character code. It is turned into a one-character
                    // string before it goes to the depth page and the adapter cache.
                    String sort = String.valueOf((char) ((Integer) quoteData1.get("92")).intValue());
                    if (pagerAdapter.depthFragment != null && pagerAdapter.depthFragment.isAdded()) {
                        pagerAdapter.depthFragment.setTradeSide(sort);
                    }
                    pagerAdapter.depthSort = sort;
                }

                // All four values must be present. The ratio is (first + third) × 100 / total,
                // rounded; for example, 300, 100, 200 and 400 give 500 × 100 / 1000 = 50. A total
                // of 0 skips the update and keeps the previous value.
                if (quoteData1.get("114") != null && quoteData1.get("117") != null && quoteData1.get("120") != null && quoteData1.get("123") != null) {
                    int vol1 = (Integer) quoteData1.get("114");
                    int vol2 = (Integer) quoteData1.get("117");
                    int vol3 = (Integer) quoteData1.get("120");
                    int vol4 = (Integer) quoteData1.get("123");
                    int totalVol = vol1 + vol2 + vol3 + vol4;
                    if (totalVol != 0) {
                        // Working in double keeps the × 100 product from overflowing an int before
                        // the division.
                        int ratio = (int) Math.round(((double) vol1 + (double) vol3) * 100.0 / totalVol);
                        String change = String.valueOf(ratio);
                        if (pagerAdapter.depthFragment != null && pagerAdapter.depthFragment.isAdded()) {
                            pagerAdapter.depthFragment.setChangeRate(change);
                        }
                        pagerAdapter.depthCode = change;
                    }
                }

                // The quote page gets the latest currentPrice along with the whole map.
                // currentPrice is still -1 if no price has arrived yet. Both are cached for a page
                // created later.
                if (pagerAdapter.quoteFragment != null && pagerAdapter.quoteFragment.isAdded()) {
                    pagerAdapter.quoteFragment.handleResponse(currentPrice, quoteData1);
                }
                pagerAdapter.quoteData = quoteData1;
                pagerAdapter.quoteType = currentPrice;

                // Field "91" is formatted with formatAbbreviated and cached on the adapter even
                // when the quote page is not added.
                if (quoteData1.get("91") != null) {
                    String stopLoss = MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(quoteData1.get("91")));

                    if (pagerAdapter.quoteFragment != null && pagerAdapter.quoteFragment.isAdded()) {
                        if (stopLoss != null) {
                            // This is a static field, so the value is shared by every
                            // StockQuoteFragment2 instance, not just this screen's page.
                            StockQuoteFragment2.selectedCode = stopLoss;
                            if (pagerAdapter.quoteFragment.isAdded()) {
                                pagerAdapter.quoteFragment.showSelectedCode();
                            }
                        }
                    }
                    pagerAdapter.quoteCode = stopLoss;
                }
            }
        }
    }

    /**
     * Formatted text of the last price shown, or null before the first one. updateQuote compares
     * against it to decide whether to animate.
     */
    public String lastPrice;

    /**
     * The feeds are stopped and the adapter is torn down only in streaming mode; otherwise the
     * adapter and its caches are left as they are. userSession is dereferenced directly, so it
     * must be set.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Code 0 is sent for setting, subscription and trade details before the references are
        // dropped, so pages are not sent data after the view is gone.
        if (this.userSession.getIntervals().equals(getString(R.string.streaming))) {

            sendStockSetting(0);
            sendStockSubscription(0);

            if (pagerAdapter != null) {

                if (pagerAdapter.tdFragment != null && pagerAdapter.tdFragment.isAdded()) {
                    pagerAdapter.tdFragment.sendSubscribe(pagerAdapter.tdFragment.cursorMark, 0);
                }

                // Cached data and page references are cleared before the adapter is detached from
                // the pager. After this, pagerAdapter is null.
                pagerAdapter.quoteData = null;
                pagerAdapter.tdData = null;
                pagerAdapter.infoData = null;
                pagerAdapter.quoteDepthData = null;
                pagerAdapter.financialData = null;
                pagerAdapter.quoteFragment = null;
                pagerAdapter.depthFragment = null;
                pagerAdapter.tdFragment = null;
                pagerAdapter.chartFragment = null;
                pagerAdapter.infoFragment = null;
                pagerAdapter.financialFragment = null;
                pagerAdapter = null;
                viewPager.setAdapter(null);
            }
        }
        // Dismissal and clearing happen in both modes, as does hiding the spinner.
        if (firstDialog != null && firstDialog.isShowing()) {
            firstDialog.dismiss();
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        detailRows = null;
        firstDialog = null;
        confirmDialog = null;
        favoriteStore = null;

        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the header and pager. The buy and sell button backgrounds are cast to
     * GradientDrawable, so the layout must give them shape drawables, or the cast throws.
     * stockInfo must be non-null by the time the adapter is created.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stock, container, false);

        if (this.getArguments() != null) {
            // The factory method stored this under the same key.
            stockInfo = (StockInfo) getArguments().getSerializable("STOCK_INFO");
        }

        stockNameView = rootView.findViewById(R.id.stockName);
        stockCodeView = rootView.findViewById(R.id.stockCode);
        stockTypeView = rootView.findViewById(R.id.stockType);

        priceView = rootView.findViewById(R.id.price);
        priceChgPerView = rootView.findViewById(R.id.priceChgPer);
        priceChgView = rootView.findViewById(R.id.priceChg);

        tabStrip = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.pager);
        favButton = rootView.findViewById(R.id.btnFav);
        buyButton = rootView.findViewById(R.id.btnBuy);
        sellButton = rootView.findViewById(R.id.btnSell);

        progressLayout = rootView.findViewById(R.id.searchProgress);

        buyButton.setTypeface(ThemeUtils.getInstance().getTypeface(activity, "font/Roboto-Bold.ttf"));
        sellButton.setTypeface(ThemeUtils.getInstance().getTypeface(activity, "font/Roboto-Bold.ttf"));
        favButton.setTypeface(ThemeUtils.getInstance().getTypeface(activity, "font/Roboto-Bold.ttf"));

        ((GradientDrawable) buyButton.getBackground())
                .setColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
        ((GradientDrawable) sellButton.getBackground())
                .setColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));

        // The order added here fixes the page indexes used in onPageScrollStateChanged and
        // onRetryRequested: 0 depth, 1 quote, 2 info, 3 trade details, 4 chart, 5 financial, 6
        // news.
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.market_depth));
        tabTitles.add(getString(R.string.quote));
        tabTitles.add(getString(R.string.info));
        tabTitles.add(getString(R.string.trade_details));
        tabTitles.add(getString(R.string.chart));
        tabTitles.add(getString(R.string.financial_info));
        tabTitles.add(getString(R.string.news));

        // The adapter gets the stock code when it is built and the whole StockInfo just after, so
        // pages it creates can read both.
        pagerAdapter = new StockDetailPagerAdapter(getChildFragmentManager(), tabTitles, stockInfo.code);
        pagerAdapter.stockInfo = stockInfo;
        // Only pages next to the current one are kept, so the adapter's page fields can refer to
        // pages that are gone. Every use is guarded with isAdded() first.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setAllCaps(false);
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen._13sdp));
        tabStrip.setTabBackground(0);
        tabStrip.setViewPager(viewPager);
        // This must run after setViewPager, because updateTabColors reads the tab views the strip
        // builds from the pager.
        updateTabColors(0);

        // Page events are taken through the tab strip rather than set on the ViewPager directly.
        tabStrip.setOnPageChangeListener(this);
        favButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);

        // The first depth setting and subscription use 1 in streaming mode and 2 otherwise, the
        // same choice B makes when shown.
        if (userSession.getIntervals().equals(getString(R.string.streaming))) {
            sendStockSetting(1);
            sendStockSubscription(1);
        } else {
            sendStockSetting(2);
            sendStockSubscription(2);
        }

        // The initial requests are sent before the view is returned, so data may arrive while the
        // pages are still being created. The adapter caches cover that case.
        return rootView;
    }

    /**
     * Ignores taps while stockInfo is null. The buy and sell buttons write prices taken from the
     * adapter into the shared StockInfo before opening the trade screen.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // Shows the spinner and asks for the favourite groups; StockGroupCallback receives the
            // reply.
            case R.id.btnFav:
                if (stockInfo != null) {
                    favoriteStore = ResponseParser.getInstance();
                    requestStockInfo();
                }
                break;
            // Buy opens the trade screen with mode 1. Its starting price is the same depth value
            // used for best sell.
            case R.id.btnBuy:
                if (stockInfo == null) {
                    return;
                }
                // These assignments change the StockInfo object this fragment and the adapter also
                // hold, not a copy.
                stockInfo.initialPrice = pagerAdapter.getDepthInfoZ();
                stockInfo.bestBuyPrice = pagerAdapter.getDepthInfoY();
                stockInfo.bestSellPrice = pagerAdapter.getDepthInfoZ();

                activity.showFragment(TradeFragment.newInstance(1, stockInfo),
                        -1, false);
                break;
            // Sell opens the trade screen with mode 2. Its starting price is the same depth value
            // used for best buy.
            case R.id.btnSell:
                if (stockInfo == null) {
                    return;
                }
                stockInfo.initialPrice = pagerAdapter.getDepthInfoY();
                stockInfo.bestBuyPrice = pagerAdapter.getDepthInfoY();
                stockInfo.bestSellPrice = pagerAdapter.getDepthInfoZ();
                TradeFragment fragment = TradeFragment.newInstance(2, stockInfo);
                activity.showFragment(fragment,
                        -1, false);
                break;
        }
    }

    /**
     * Only the idle state does anything. The work waits 200 ms so that a new drag within that time
     * cancels it through pageScrolling.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Handler() binds to the looper of the calling thread, which is the main thread for
            // pager callbacks, so the views can be touched inside.
            new Handler().postDelayed(() -> {

                // pageScrolling is true if the pager has moved off a page boundary since it went
                // idle, so a half-finished swipe sends nothing.
                if (pageScrolling)
                    return;
                try {
                    // pageIndex is the last position from onPageScrolled. Any exception, such as a
                    // parse failure on stock id or price text, is caught and printed, so that
                    // switch is skipped.
                    switch (pageIndex) {
                        case 0: { // Market depth ke time
                            if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                                sendStockSetting(1);
                            } else {
                                sendStockSetting(2);
                            }
                        }
                            break;
                        case 1: // Quote
                        case 2: // info
                        {
                            if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                                sendStockSubscription(1);
                            } else {
                                sendStockSubscription(2);
                            }

                            if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                                sendStockSubscription(1);
                            } else {
                                sendStockSubscription(2);
                            }

                            // On quote and info pages, the depth setting is stopped with code 0,
                            // but only in streaming mode. Trade details are stopped for every
                            // mode.
                            if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                                sendStockSetting(0);
                            }
                            if (pagerAdapter != null) {
                                if (pagerAdapter.tdFragment != null && pagerAdapter.tdFragment.isAdded()) {

                                    pagerAdapter.tdFragment.sendSubscribe(pagerAdapter.tdFragment.cursorMark, 0);
                                }
                            }
                        }
                            break;
                        // The trade-details page's paging state is reset and refreshed, the chart
                        // is released, and a fresh quote request with -1 is sent.
                        case 3: // Trade Details

                            if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                                sendStockSetting(0);
                            }
                            if (pagerAdapter != null) {
                                if (pagerAdapter.tdFragment != null && pagerAdapter.tdFragment.isAdded()) {
                                    StockTDFragment tdFragment = pagerAdapter.tdFragment;
                                    // These four fields are set before refreshData so the refresh
                                    // starts from an empty, fully reloading state.
                                    tdFragment.fullLoad = true;
                                    tdFragment.lastCursor = -1;
                                    tdFragment.cursorMark = 0;
                                    tdFragment.pendingCount = 0;
                                    tdFragment.refreshData();
                                }
                                pagerAdapter.releaseChart();
                                // prevClosePrice is passed so the adapter uses the current base;
                                // it is 0 if field "153" has not arrived.
                                pagerAdapter.setSortMode(prevClosePrice);
                            }
                            // Sent in both modes, after the page state is reset, so the reply
                            // fills a cleared list.
                            if (stockInfo != null && stockInfo.stockId != null) {
                                WebSocketManager.getInstance(activity).send(
                                        MessageBuilder.buildQuoteRequest(Integer.parseInt(stockInfo.stockId), -1));
                            }
                            break;
                        // The chart stops the depth setting (streaming only) and trade details.
                        // Unlike pages 3 and 5, it does not release the chart.
                        case 4: // Chart ke time

                            if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                                sendStockSetting(0);
                            }
                            if (pagerAdapter != null) {
                                if (pagerAdapter.tdFragment != null && pagerAdapter.tdFragment.isAdded()) {
                                    pagerAdapter.tdFragment.sendSubscribe(pagerAdapter.tdFragment.cursorMark, 0);
                                }
                            }
                            break;
                        // The financial page renews the subscription. If a pending quote exists,
                        // it passes it on with the header price, with "-" becoming 0.
                        case 5: // Financial info ke time

                            if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                                sendStockSubscription(1);
                            } else {
                                sendStockSubscription(2);
                            }
                            // Integer.parseInt on stockId and Double.parseDouble on the header
                            // text can throw here. The surrounding catch keeps that from leaving
                            // the handler.
                            if (pendingQuoteData != null && pagerAdapter != null) {
                                if (!priceView.getText().toString().equals("-")) {
                                    pagerAdapter.setFinancialData(pendingQuoteData, Integer.parseInt(stockInfo.stockId),
                                            Double.parseDouble(priceView.getText().toString()));
                                } else {
                                    pagerAdapter.setFinancialData(pendingQuoteData, Integer.parseInt(stockInfo.stockId),
                                            0);
                                }
                            }

                            if (pagerAdapter != null) {
                                pagerAdapter.releaseChart();
                            }

                            break;
                        // The news page sends nothing and keeps whatever feeds were already
                        // running.
                        case 6: // News ke time

                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 200L);
        }
    }

    /**
     * ViewPager reports the left-hand page while dragging. For example, dragging from page 2
     * towards 3 gives position 2 with offset 0.4 and marks scrolling. Once settled on page 3, it
     * gives position 3 with offset 0, which clears it.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        pageIndex = position;
        updateTabColors(position);
        // Both offsets must be 0 to count as settled, so any sub-pixel remainder still blocks the
        // delayed page work.
        pageScrolling = positionOffset != 0.0F || positionOffsetPixels != 0;
    }

    /**
     * Left empty: per-page work runs from onPageScrollStateChanged once the pager is idle, not on
     * selection.
     */
    @Override
    public final void onPageSelected(int position) {
    }

    /**
     * Every tab uses the unselected colour except the one at selectedPos. An index outside the tab
     * range therefore greys every tab.
     */
    public final void updateTabColors(int selectedPos) {
        // Assumes the strip's first child is a LinearLayout whose children are all TextViews, one
        // per tab. Any other layout would fail these casts.
        LinearLayout tabContainer = (LinearLayout) tabStrip.getChildAt(0);
        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TextView tabTitle = (TextView) tabContainer.getChildAt(i);
            tabTitle.setTextColor(ThemeUtils.resolveAttributeData(activity, i == selectedPos
                    ? R.attr.selected_tab_color
                    : R.attr.unselected_tab_color));
        }
    }

    /**
     * Shows the spinner before the request starts. This class hides it again only in
     * onHiddenChanged and onDestroyView.
     */
    public final void requestStockInfo() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        // StockApiClient is built with 1, and the callback is given this fragment, so it can reach
        // the fields above when the reply arrives.
        new StockApiClient(activity, 1).fetchFavGroupList(new StockGroupCallback(this));
    }

    /**
     * Only the chart page is told. It must be added, since the adapter may still hold a reference
     * to a page that is gone.
     */
    @Override
    public final void onFirstVisible() {
        if (pagerAdapter != null) {
            if (pagerAdapter.chartFragment != null && pagerAdapter.chartFragment.isAdded()) {
                pagerAdapter.chartFragment.onFirstVisible();
            }
        }
    }

    /**
     * Re-sends requests on the UI thread. It does nothing if the fragment is hidden or detached.
     * userSession is reloaded from SettingsStore if it is null.
     */
    @Override
    public final void onRetryRequested(int retryCount) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // This check runs inside the posted task, not before posting, so it sees the state
                // at the time the task runs.
                if (isHidden() || isDetached()) {
                    return;
                }
                try {
                    // The later checks dereference userSession, so it is restored here first.
                    if (userSession == null) {
                        userSession = SettingsStore.getInstance(activity);
                    }
                    if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                        sendStockSubscription(1);
                    } else {
                        // In non-streaming mode, code 0 is sent before 2 for both the subscription
                        // and, on page 0, the setting. Streaming mode sends 1 only.
                        sendStockSubscription(0);
                        sendStockSubscription(2);
                    }
                    switch (pageIndex) {
                        case 0:
                            if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                                sendStockSetting(1);
                            } else {
                                // The depth setting is renewed only when the depth page (index 0)
                                // is the current one.
                                sendStockSetting(0);
                                sendStockSetting(2);
                            }
                            break;
                        case 3:
                            // pagerAdapter is not null-checked here. If it has been cleared, the
                            // exception is caught below and only printed.
                            pagerAdapter.toggleTdMode();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

}
