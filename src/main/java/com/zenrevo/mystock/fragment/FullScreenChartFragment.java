/*
 * Shows a full-screen history chart for one stock or index in a WebView and feeds it live prices.
 * loadChartPage fills a query template from chartInfo, copies the saved login session into the
 * WebView cookie store and posts the query to the chart server; it runs when the view is created
 * and again on each resume. requestStreaming sends a subscribe message for chartInfo.pending over
 * the shared socket: flag 1 or 2 when the fragment is shown, and 0 when it is hidden or destroyed
 * in streaming mode. onQuoteUpdate then pushes matching quotes into the page through
 * liveUpdatePrice.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;

import com.zenrevo.mystock.R;

import api.network.ApiHelper;
import app.date.SettingsStore;
import app.format.ItemSelector;
import app.format.MessageBuilder;
import app.format.MessageBuilder.NumberFormatter;
import app.format.MessageBuilder.PercentFormatter;
import app.fragment.handlers.ChartPageClient;
import app.socket.WebSocketManager;
import chart.LoginScraper;
import quote.QuoteData;

public class FullScreenChartFragment extends BaseFragment {

    public WebView chartView;

    /**
     * Holds type, code, name, price, change, percentage, boardType, and pending, the stock ID
     * string used both to subscribe and to filter quotes.
     */
    public LoginScraper chartInfo;


    /**
     * The percentage last sent in the query, with any "%" removed.
     */
    public String changePercent;

    /**
     * Taken from the activity's quoteManager in onCreateView and cleared in onDestroyView.
     */
    public ItemSelector priceStreamer;

    @Override
    public final void onPause() {
        super.onPause();

        // Clearing the cache and loading a blank page stops the chart while paused; onResume posts
        // it again.
        if (chartView != null) {
            chartView.clearCache(true);
            chartView.loadUrl("about:blank");
        }

    }

    @Override
    public final void onRetryRequested(int n) {
        // Resends the subscription with the given flag only while the fragment is visible and
        // attached.
        if (!isHidden() && !isDetached()) requestStreaming(n);
    }

    /**
     * Builds form data from chartInfo and POSTs it to the index page or the stock page, chosen by
     * type. Any placeholder whose value is null stays in the template unreplaced; change and
     * percentage become "-" when they are null or "-". Example: code 1155, price 8.50, change 0.10
     * and percentage 1.19% yield stock_code=1155, price=8.50, change=0.10 and change_per=1.19,
     * with the board type as market.
     */
    public final void loadChartPage() {

        if (chartInfo != null) {

            String params;
            String page;

            if (chartInfo.type.equals("CHART_INDEX")) {
                page = "/history_index_land.asp";
                params = "index_code=[STOCK_CODE]&index_name=[STOCK_NAME]&price=[PRICE]&change=[CHANGE]&change_per=[CHANGE_PER]&theme=light&bank=acme";
            } else {
                page = "/history_stock_land.asp";
                params = "stock_code=[STOCK_CODE]&stock_name=[STOCK_NAME]&price=[PRICE]&change=[CHANGE]&change_per=[CHANGE_PER]&market=[MARKET]&theme=light&bank=acme";
                params = params.replace("[MARKET]", chartInfo.boardType);
            }


            String stockName = chartInfo.name;
            // Only "&" and space are percent-encoded in the name, so they cannot split or break
            // the form field; all other characters go in unchanged.
            if (stockName != null && stockName.contains("&")) {
                stockName = stockName.replace("&", "%26");
            }

            if (stockName != null && stockName.contains(" ")) {
                stockName = stockName.replace(" ", "%20");
            }

            String url = ApiHelper.serverUrl + getString(R.string.mchart);

            String stockCode = chartInfo.code;
            if (stockCode != null) {
                params = params.replace("[STOCK_CODE]", stockCode);
            }

            if (stockName != null) {
                params = params.replace("[STOCK_NAME]", stockName);
            }

            String price = chartInfo.price;
            if (price != null) {
                params = params.replace("[PRICE]", price);
            }

            String change = chartInfo.change;
            if (change == null || change.equals("-")) {
                params = params.replace("[CHANGE]", "-");
            } else {
                params = params.replace("[CHANGE]", chartInfo.change);
            }

            String changePer = chartInfo.percentage;
            if (changePer == null || changePer.equals("-")) {
                params = params.replace("[CHANGE_PER]", "-");
            } else {
                changePercent = chartInfo.percentage;
                if (changePercent.contains("%")) {
                    changePercent = changePercent.replace("%", "");
                }
                params = params.replace("[CHANGE_PER]", changePercent);
            }

            // remove old cookies before new page load
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie store is emptied before the session is written, using the asynchronous
            // call from Lollipop on and the older call below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    public void onReceiveValue(Boolean value) {
                        // do nothing
                    }
                });
            } else {
                cookieManager.removeAllCookie();
            }

            // On pre-Lollipop devices the CookieSyncManager must exist before the sync call below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(activity);
            }

            cookieManager.setAcceptCookie(true);

            // The saved session is split on ";" and each part is set as its own cookie for the
            // chart URL; flush or sync then persists the cookies before the POST.
            String sessionString = SettingsStore.getInstance(activity).getLoginSession();
            String[] sessionElements = sessionString.split(";");

            for (String cookieKeys : sessionElements) {
                cookieManager.setCookie(url, cookieKeys + ";");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }

            if (params == null) {
                throw new IllegalArgumentException("data may not be null");
            }
            byte[] postData;
            // The form data is sent as UTF-8 bytes, falling back to the platform default charset.
            try {
                postData = params.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                postData = params.getBytes();
            }
            chartView.postUrl(url + page, postData);
        }
    }

    /**
     * Applies only while isAdded() holds, and only to quotes whose "1" matches chartInfo.pending parsed
     * as an int.
     */
    public final void onQuoteUpdate(QuoteData quotes) {

        if (isAdded()) {
            int stockId = (Integer) quotes.getValue("1");


            if (chartInfo != null && chartInfo.pending != null
                    && stockId == Integer.parseInt((String) chartInfo.pending)) {

                // A missing "153" value counts as 0.
                int lastPrice = quotes.getValue("153") != null ?
                        (Integer) quotes.getValue("153") : 0;

                // The "87" value is what gets displayed, and the difference and percent are taken
                // against "153". When the difference formats as "0.000", both are shown as "-".
                if (quotes.getValue("87") != null) {

                    int volume = (Integer) quotes.getValue("87");
                    String lPrice = NumberFormatter.formatThousands(volume);
                    String diff = String.valueOf(NumberFormatter.formatThousands(volume - lastPrice));
                    String peChange = String.valueOf(PercentFormatter.formatPercentChange(volume, lastPrice));

                    if (diff.equals("0.000")) {
                        diff = "-";
                        peChange = "-";
                    }

                    if (chartView != null && lPrice != null) {
                        // The values are placed between single quotes inside the javascript: URL
                        // call.
                        chartView.loadUrl("javascript:liveUpdatePrice('" + lPrice + "','" + diff + "','" + peChange + "')");

                    }


                }

            }
        }

    }

    /* Streaming command */
    public final void requestStreaming(int flag) {

        // Flag 1 is sent for streaming sessions, 2 otherwise, and 0 when leaving streaming mode;
        // nothing is sent while chartInfo.pending is unset.
        if (chartInfo != null && chartInfo.pending != null) {

            String request = MessageBuilder.buildSubscribeRequest("7003", flag, (String) chartInfo.pending);
            WebSocketManager.getInstance(activity).send(request);
        }
    }

    public FullScreenChartFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = null;

        try {

            view = inflater.inflate(R.layout.fragment_fs_stock_chart, container, false);


            // The subscription needs only chartInfo.pending, so it is sent before the WebView is
            // set up.
            if (userSession != null) {
                if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                    requestStreaming(1);
                } else {
                    requestStreaming(2);
                }
            }

            priceStreamer = activity.quoteManager;

            // The WebView must be set up and given ChartPageClient before loadChartPage posts to
            // it.
            initWebView(view);
            chartView.setWebViewClient(new ChartPageClient(this));

            loadChartPage();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Posts the chart again after a resume, because onPause blanked the WebView.
        if (chartView != null) {
            loadChartPage();
        }
    }

    /**
     * Sets up the chart WebView as a non-scrolling, non-zooming, transparent page that fits its
     * width, with no cache and with JavaScript on, which the javascript: calls in onQuoteUpdate
     * need.
     */
    public final void initWebView(View view) {

        chartView = (WebView) view.findViewById(R.id.webChart);

        chartView.setScrollContainer(false);
        chartView.setVerticalScrollBarEnabled(false);
        chartView.setHorizontalScrollBarEnabled(false);
        chartView.setWebChromeClient(new WebChromeClient());
        chartView.setBackgroundColor(Color.TRANSPARENT);


        WebSettings settings = chartView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    @Override
    public final void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        // Hiding unsubscribes only in streaming mode and blanks the page only while a session
        // exists; showing again resubscribes with 1 or 2 but does not call loadChartPage.
        if (hidden) {

            if (userSession != null) {
                if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                    requestStreaming(0);
                }
                if (chartView != null) {
                    chartView.clearCache(true);
                    chartView.loadUrl("about:blank");
                }
            }

        }
        else
        {
            if (userSession != null) {
                if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                    requestStreaming(1);
                } else {
                    requestStreaming(2);
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The unsubscribe must be sent before chartInfo is cleared below, because requestStreaming
        // reads chartInfo.pending.
        if (userSession != null && userSession.getIntervals().equals(getString(R.string.streaming)))
        {
            requestStreaming(0);
        }
        if (chartView != null) {
            chartView.clearCache(true);
            chartView.loadUrl("about:blank");
            chartView.removeAllViews();
        }
        chartInfo = null;
        activity = null;
        priceStreamer = null;
        userSession = null;

    }

}
