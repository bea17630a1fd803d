/*
 * Shows the detail screen for one market index. onCreate reads a QuoteData from the "INDEX_CODE"
 * argument. onCreateView fills the header and day statistics from it and starts the intraday chart
 * page in a WebView. refreshRows later repaints the header from the quote manager's selected item
 * whose "264" text matches the displayed name. The chart page is driven by javascript: URLs. After
 * each page load, ChartWebViewClient hides the progress bar, calls plotChart with chartCode and
 * chartPrice, and sends an "RI" message over the WebSocketManager. Showing the fragment reloads
 * the chart, hiding it stops it, and onDestroyView tears down the WebView and drops the shared
 * references.
 */
package com.zenrevo.mystock.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.DecimalSpan;

import bridge.WebSocketBridge;
import chart.LoginScraper;
import app.format.ItemSelector;
import app.format.MessageBuilder;
import app.fragment.handlers.LongClickConsumer;
import quote.QuoteData;
import app.socket.WebSocketManager;
import app.date.ThemeUtils;

/**
 * The Class IndicesFragment.
 */
public class IndicesFragment extends BaseFragment
{

    /**
     * Quote passed under the "INDEX_CODE" argument. If it is null when onCreateView runs, the
     * screen is left through onBackPressed. It is set back to null in onDestroyView.
     */
    public QuoteData indexData = null;
    public TextView nameView, priceView, valueView, volumeView, changeView, changePercentView, highView, lowView, prevCloseView, openView, buyRateView, transView;
    public WebView chartView;
    /**
     * indexCode is the integer under key "23" as text, read only by buildChartData. lastPrice
     * holds the last formatted price, so refreshRows can tell when the price changed and animate.
     */
    public String indexCode, lastPrice;
    /**
     * The activity's quote manager, captured in onCreateView. refreshRows does nothing while this
     * is null.
     */
    public ItemSelector indexList;
    /**
     * chartCode and chartPrice are the arguments to the page's plotChart. They start at zero, and
     * plotChart2 skips the call until onCreateView sets them from keys "23" and "24".
     */
    public int chartCode = 0;
    public double chartPrice = 0;
    public ProgressBar progressBar;

    /**
     * When shown, it plots with the current values, re-adds the bridge and reloads the chart page;
     * the reload's onPageFinished plots again and resends "RI". When hidden, it clears the cache,
     * navigates away, asks the page to stop its update interval and removes the bridge.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            plotChart2();
            if (chartView != null)
            {
                // The bridge is added before loadUrl because an object given to
                // addJavascriptInterface only becomes visible to pages loaded after the call.
                chartView.addJavascriptInterface(new WebSocketBridge(), "WebSocketFactory");
                chartView.loadUrl("file:///android_asset/mobile_mchart/indices_index_intra.html");
            }
        }
        else
        {
            chartView.clearCache(true);
            chartView.loadUrl("about_blank");
            if (chartView != null)
            {
                chartView.loadUrl("javascript:stopUpdateInterval()");
                chartView.removeJavascriptInterface("WebSocketFactory");

            }
        }

    }

    /**
     * Copies the header texts and indexCode into a LoginScraper tagged "CHART_INDEX". Any view or
     * code that is still null leaves its field unset.
     */
    public LoginScraper buildChartData()
    {
        LoginScraper chartData = new LoginScraper();
        if (priceView != null)
        {
            chartData.price = priceView.getText().toString();
        }

        if (changeView != null)
        {
            chartData.change = changeView.getText().toString();
        }

        if (changePercentView != null)
        {
            chartData.percentage = changePercentView.getText().toString();
        }
        if (indexCode != null)
        {
            chartData.code = indexCode;
        }
        if (nameView != null)
        {
            chartData.name = nameView.getText().toString();
        }

        chartData.type = "CHART_INDEX";
        return chartData;
    }

    /**
     * Asks the loaded page to draw the chart. For example, chartCode 5 and chartPrice 1234.5 build
     * the URL javascript:plotChart(5,1234.5,'abmb', 'light', 'android').
     */
    public void plotChart2()
    {
        if (chartView != null)
        {
            // Skipped while both values are still zero, which is the case before onCreateView has
            // read the quote.
            if (chartCode != 0 || chartPrice != 0)
            {
                chartView.loadUrl("javascript:plotChart(" + chartCode + "," + chartPrice + ",'" + "abmb" + "', '" + "light" + "', 'android')");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires arguments to have been set on the fragment. A missing "INDEX_CODE" entry leaves
        // indexData null, and onCreateView then leaves the screen.
        indexData = (QuoteData) getArguments().getSerializable("INDEX_CODE");
    }

    /**
     * Loads the chart page before the header is filled. This works because onPageFinished arrives
     * later on the main thread, after this method has set chartCode and chartPrice for plotChart2
     * to use.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_indices, container, false);

        nameView = (TextView) rootView.findViewById(R.id.lblName);
        priceView = (TextView) rootView.findViewById(R.id.lblPrice);
        valueView = (TextView) rootView.findViewById(R.id.value);
        volumeView = (TextView) rootView.findViewById(R.id.volume);
        changeView = (TextView) rootView.findViewById(R.id.lblChange);
        changePercentView = (TextView) rootView.findViewById(R.id.lblChangePer);
        prevCloseView = (TextView) rootView.findViewById(R.id.prevClose);
        openView = (TextView) rootView.findViewById(R.id.openPrice);
        highView = (TextView) rootView.findViewById(R.id.todayHigh);
        lowView = (TextView) rootView.findViewById(R.id.todayLow);
        buyRateView = (TextView) rootView.findViewById(R.id.buyRate);
        transView = (TextView) rootView.findViewById(R.id.trans);
        chartView = (WebView) rootView.findViewById(R.id.webChart);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        chartView.setWebChromeClient(new WebChromeClient());

        // The custom client keeps the WebView on the chart page and uses each finished load to
        // plot and to send the "RI" message.
        chartView.setWebViewClient(new ChartWebViewClient());

        // Stays visible until the first onPageFinished hides it.
        progressBar.setVisibility(View.VISIBLE);
        indexList = activity.quoteManager;
        // Key "23" must hold an Integer. A missing key throws on unboxing, and any other type
        // throws ClassCastException.
        indexCode = indexData != null ? String.valueOf(((Integer) indexData.getValue("23")).intValue()) : null;

        chartView.getSettings().setJavaScriptEnabled(true);
        chartView.getSettings().setLoadWithOverviewMode(true);
        chartView.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every load bypass the WebView cache.
        chartView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        chartView.setOnLongClickListener(new LongClickConsumer());
        // A fully transparent background lets the layout behind the WebView show through.
        chartView.setBackgroundColor(0x00000000);

        // Registered before the first loadUrl so the page's scripts can reach the
        // "WebSocketFactory" object.
        chartView.addJavascriptInterface(new WebSocketBridge(), "WebSocketFactory");

        chartView.loadUrl("file:///android_asset/mobile_mchart/indices_index_intra.html");

        if (indexData != null)
        {
            // The header price comes from key "28". When that formats to "0.00", the key "24"
            // value is shown instead.
            String price = MessageBuilder.DecimalFormatter.formatCurrency((Integer) indexData.getValue("28"));

            if (price.equals("0.00"))
            {
                price = MessageBuilder.DecimalFormatter.formatCurrency((Integer) indexData.getValue("24"));
            }

            SpannableString ss = new SpannableString(price);
            // The text from the decimal point to the end gets a DecimalSpan, and then a 16dp size
            // span, so the fraction renders apart from the whole part. This requires the formatted
            // price to contain "."; a start index of -1 is rejected by setSpan.
            int indexOfDec = price.indexOf(".");
            int startSize = ThemeUtils.toPx(20);
            ss.setSpan(new DecimalSpan(), indexOfDec, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Copying into a second SpannableString carries the DecimalSpan over, so both spans
            // cover the fraction.
            SpannableString ss2 = new SpannableString(ss);
            int defaultSize = ThemeUtils.toPx(16);
            ss2.setSpan(new AbsoluteSizeSpan(defaultSize), indexOfDec, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Seeds lastPrice so that refreshRows animates only when a later price differs.
            if (lastPrice == null)
            {
                lastPrice = price;
            }

            priceView.setText(ss2, TextView.BufferType.SPANNABLE);
            if (indexData.getValue("264") != null)
            {
                nameView.setText(indexData.getValue("264").toString());
            }
            if (indexData.getValue("221") != null)
            {
                String value = MessageBuilder.DecimalFormatter.formatAbbreviatedValue(indexData.getValue("221"));
                valueView.setText(value);
            }

            if (indexData.getValue("211") != null)
            {
                String volume = MessageBuilder.DecimalFormatter.formatAbbreviatedValue(indexData.getValue("211"));
                volumeView.setText(volume);
            }
            // Change and percent need both keys. A formatted change of "0.00" is shown as "-" in
            // both views.
            if (indexData.getValue("28") != null && indexData.getValue("24") != null)
            {
                String change = MessageBuilder.DecimalFormatter.formatSignedDifference((Integer) indexData.getValue("28"), (Integer) indexData.getValue("24"));
                String changePer = MessageBuilder.DecimalFormatter.formatPercentDelta((Integer) indexData.getValue("28"), (Integer) indexData.getValue("24"));
                if (change.equals("0.00"))
                {
                    change = "-";
                    changePer = "-";
                }
                changeView.setText(change);
                changePercentView.setText(changePer);
                // Colour follows the formatted change. A "-" that is not the lone placeholder
                // means down, a "+" means up, and anything else, including the "-" placeholder, is
                // unchanged.
                if (change.contains("-") && change.length() > 1)
                {
                    priceView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.down_text_color));
                    changeView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.down_text_color));
                    changePercentView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.down_text_color));
                }
                else if (change.contains("+"))
                {
                    priceView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.up_text_color));
                    changeView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.up_text_color));
                    changePercentView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.up_text_color));
                }
                else
                {
                    priceView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.unchange_text_color));
                    changeView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.unchange_text_color));
                    changePercentView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.unchange_text_color));
                }

                // A zero under "28" overrides the colours above with neutral ones and resets
                // value, volume, change and percent to "0" and "-". The unboxing here cannot hit
                // null, because the enclosing check requires key "28".
                if (((int) indexData.getValue("28")) == 0)
                {
                    priceView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.unchange_text_color));
                    changeView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.unchange_text_color));
                    changePercentView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.unchange_text_color));
                    valueView.setText("0");
                    volumeView.setText("0");
                    changeView.setText("-");
                    changePercentView.setText("-");
                }
            }

            // Sets the chart inputs and fills the day statistics. high, low, open and close stay 0
            // for any key that is absent.
            if (indexData != null)
            {
                chartCode = (int) indexData.getValue("23");

                int high = 0, low = 0, open = 0, close = 0;

                if (indexData.getValue("24") != null)
                {
                    String prevClose = MessageBuilder.DecimalFormatter.formatCurrency((Integer) indexData.getValue("24"));
                    close = (int) indexData.getValue("24");
                    prevCloseView.setText(prevClose);
                    // chartPrice is parsed from the formatted previous-close text, so plotChart
                    // receives the same figure the user sees in prevCloseView.
                    chartPrice = Double.parseDouble(prevClose);
                }
                if (indexData.getValue("223") != null)
                {
                    buyRateView.setText(MessageBuilder.NumberFormatter.formatPercentInt(String.valueOf(indexData.getValue("223"))));

                    // The "223" value divided by 100 and rounded picks the colour level. For
                    // example, 5049 gives 50.49, which rounds to 50.
                    int changeLevel = (int) Math.round(Double.parseDouble(String.valueOf(indexData.getValue("223"))) / 100);

                    buyRateView.setTextColor(ThemeUtils.getChangeTextColor(this.activity, changeLevel));
                }
                if (this.indexData.getValue("222") != null)
                {
                    transView.setText(MessageBuilder.DecimalFormatter.formatAbbreviatedValue(this.indexData.getValue("222")));
                }
                if (this.indexData.getValue("25") != null)
                {
                    String openPrice = MessageBuilder.DecimalFormatter.formatCurrency((Integer) this.indexData.getValue("25"));
                    open = (int) this.indexData.getValue("25");
                    openView.setText(openPrice);

                    // When open formats to "0.00", high and low are shown as "0.00" and keys "26"
                    // and "27" are not read, so high and low stay 0 for the colouring below.
                    if (openView.getText().equals("0.00"))
                    {
                        highView.setText("0.00");
                        lowView.setText("0.00");
                    }
                    else
                    {
                        if (this.indexData.getValue("26") != null)
                        {
                            String highPrice = MessageBuilder.DecimalFormatter.formatCurrency((Integer) this.indexData.getValue("26"));
                            high = (int) this.indexData.getValue("26");
                            highView.setText(highPrice);
                        }
                        if (this.indexData.getValue("27") != null)
                        {
                            String lowPrice = MessageBuilder.DecimalFormatter.formatCurrency((Integer) this.indexData.getValue("27"));
                            low = (int) this.indexData.getValue("27");
                            // A zero "28" shows low as "0.00", matching the reset header. The raw
                            // value has already been stored in low for the colouring.
                            if (((int) indexData.getValue("28")) == 0)
                            {
                                lowView.setText("0.00");
                            }
                            else
                            {
                                lowView.setText(lowPrice);
                            }

                        }
                    }
                }

                // -1 marks a difference as not computed, and differences are taken only when open
                // is positive. Each one is the "24" value minus the statistic, so a statistic
                // above it gives a negative number and the up colour. For example, close 1000 and
                // open 1010 give -10, which is coloured up.
                int high_dif = -1, low_dif = -1, open_dif = -1;
                if (open > 0)
                {
                    open_dif = close - open;
                    high_dif = close - high;
                    low_dif = close - low;
                }

                if (open_dif != -1)
                {
                    if (open_dif < 0)
                    {
                        openView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.up_text_color));
                    }
                    else if (open_dif > 0)
                    {
                        openView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.down_text_color));
                    }
                    else
                    {
                        openView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.unchange_text_color));
                    }
                }
                if (high_dif != -1)
                {
                    if (high_dif < 0)
                    {
                        highView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.up_text_color));
                    }
                    else if (high_dif > 0)
                    {
                        highView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.down_text_color));
                    }
                    else
                    {
                        highView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.unchange_text_color));
                    }
                }
                // Unlike open and high, a low equal to close uses default_text_color, not
                // unchange_text_color.
                if (low_dif != -1)
                {
                    if (low_dif < 0)
                    {
                        lowView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.up_text_color));
                    }
                    else if (low_dif > 0)
                    {
                        lowView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.down_text_color));
                    }
                    else
                    {
                        lowView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.default_text_color));
                    }
                }
            }
        }
        else
        {
            // Without a quote the screen is left, but the inflated view is still returned to the
            // framework.
            this.activity.onBackPressed();
        }
        return rootView;
    }

    /**
     * The chart page loads only when isAdded() is true and the view exists.
     */
    @Override
    public void onFirstVisible()
    {
        if (isAdded() && chartView != null)
        {
            chartView.loadUrl("file:///android_asset/mobile_mchart/indices_index_intra.html");
        }
    }

    @Override
    public void onRetryRequested(int tryNumber)
    {
    }

    /**
     * Only blanks the chart. Nothing here reloads the chart page or the header values.
     */
    @Override
    public void onRefresh()
    {
        if (chartView != null)
        {
            chartView.clearCache(true);
            chartView.loadUrl("about:blank");
            chartView.removeAllViews();
        }
    }

    /**
     * Updates the header from the selected quote whose "264" text equals the name shown, and
     * ignores other rows. Nothing happens until isAdded() is true and indexList is set.
     */
    public void refreshRows()
    {
        if (isAdded() && indexList != null)
        {
            indexList.getSelectedItems();
            for (QuoteData indexObject : indexList.getSelectedItems())
            {
                // Each selected item needs a non-null "264" string, or equals throws. Matching is
                // by the displayed name, so every item with that name updates the header in turn.
                String indexname = indexObject.getString("264");
                if (indexname.equals(nameView.getText().toString()))
                {
                    String price = MessageBuilder.DecimalFormatter.formatCurrency((Integer) indexObject.getValue("28"));

                    String change = "", changePer = "";
                    // A zero under "28" shows the "24" value as the price with "-" placeholders,
                    // the same as onCreateView.
                    if (((int) indexObject.getValue("28")) != 0)
                    {
                        change = MessageBuilder.DecimalFormatter.formatSignedDifference((Integer) indexObject.getValue("28"), (Integer) indexObject.getValue("24"));
                        changePer = MessageBuilder.DecimalFormatter.formatPercentDelta((Integer) indexObject.getValue("28"), (Integer) indexObject.getValue("24"));
                        if (change.equals("0.00"))
                        {
                            change = "-";
                            changePer = "-";
                        }
                    }
                    else
                    {
                        price = MessageBuilder.DecimalFormatter.formatCurrency((Integer) indexObject.getValue("24"));
                        change = "-";
                        changePer = "-";
                    }

                    SpannableString ss = new SpannableString(price);
                    int indexOfDec = price.indexOf(".");
                    int startSize = ThemeUtils.toPx(20);
                    ss.setSpan(new DecimalSpan(), indexOfDec, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    SpannableString ss2 = new SpannableString(ss);

                    int defaultSize = ThemeUtils.toPx(16);
                    ss2.setSpan(new AbsoluteSizeSpan(defaultSize), indexOfDec, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (lastPrice == null)
                    {
                        lastPrice = price;
                    }
                    else
                    {
                        // The two formatted prices are compared as numbers. Only a different value
                        // replaces lastPrice and plays the slide-down animation.
                        float oldPrice = Float.parseFloat(price);
                        float newPrice = Float.parseFloat(lastPrice);
                        if (oldPrice != newPrice)
                        {
                            lastPrice = price;
                            // One Animation instance is started on all three views, so they slide
                            // together for 500 ms.
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_down);
                            animation.setDuration(500);// duration - half a second
                            priceView.startAnimation(animation);
                            changeView.startAnimation(animation);
                            changePercentView.startAnimation(animation);
                        }
                    }
                    priceView.setText(ss2, TextView.BufferType.SPANNABLE);
                    changeView.setText(change);
                    changePercentView.setText(changePer);

                    // While the price is "0.00", open, high and low keep their previous text.
                    if (!price.equals("0.00"))
                    {
                        if (indexObject.getValue("25") != null)
                        {
                            String openPrice = MessageBuilder.DecimalFormatter.formatCurrency((Integer) indexObject.getValue("25"));
                            openView.setText(openPrice);
                            if (!openView.getText().equals("0.00"))
                            {
                                if (indexObject.getValue("26") != null)
                                {
                                    String highPrice = MessageBuilder.DecimalFormatter.formatCurrency((Integer) indexObject.getValue("26"));
                                    highView.setText(highPrice);
                                }
                                if (indexObject.getValue("27") != null)
                                {
                                    String lowPrice = MessageBuilder.DecimalFormatter.formatCurrency((Integer) indexObject.getValue("27"));
                                    if (((int) indexObject.getValue("28")) != 0)
                                    {
                                        lowView.setText(lowPrice);
                                    }
                                    else
                                    {
                                        lowView.setText("0.00");
                                    }
                                }
                            }
                            else
                            {
                                highView.setText("0.00");
                                lowView.setText("0.00");
                            }
                        }
                    }

                    if (indexObject.getValue("221") != null)
                    {
                        String value = MessageBuilder.DecimalFormatter.formatAbbreviatedValue(indexObject.getValue("221"));
                        valueView.setText(value);
                    }


                    if (indexObject.getValue("211") != null)
                    {
                        String volume = MessageBuilder.DecimalFormatter.formatAbbreviatedValue(indexObject.getValue("211"));
                        volumeView.setText(volume);
                    }
                    if (indexObject.getValue("223") != null)
                    {
                        buyRateView.setText(MessageBuilder.NumberFormatter.formatPercentInt(String.valueOf(indexObject.getValue("223"))));

                        int changeLevel = (int) Math.round(Double.parseDouble(String.valueOf(indexObject.getValue("223"))) / 100);

                        buyRateView.setTextColor(ThemeUtils.getChangeTextColor(this.activity, changeLevel));
                    }
                    if (indexObject.getValue("222") != null)
                    {
                        transView.setText(MessageBuilder.DecimalFormatter.formatAbbreviatedValue(indexObject.getValue("222")));
                    }

                    // Same colour rule as onCreateView. No separate zero-"28" override is needed
                    // because that case already sets change to "-".
                    if (change.contains("-") && change.length() > 1)
                    {
                        priceView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.down_text_color));
                        changeView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.down_text_color));
                        changePercentView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.down_text_color));
                    }
                    else if (change.contains("+"))
                    {
                        priceView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.up_text_color));
                        changeView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.up_text_color));
                        changePercentView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.up_text_color));
                    }
                    else
                    {
                        priceView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.unchange_text_color));
                        changeView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.unchange_text_color));
                        changePercentView.setTextColor(ThemeUtils.resolveAttributeData(this.activity, R.attr.unchange_text_color));
                    }
                }
            }
        }
    }

    /**
     * Stops the page's interval and removes the bridge before loading about:blank, because the
     * page's script is gone after that load. Nulling indexList turns any later refreshRows into a
     * no-op.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (chartView != null)
        {
            chartView.loadUrl("javascript:stopUpdateInterval()");
            chartView.removeJavascriptInterface("WebSocketFactory");
            chartView.clearCache(true);
            chartView.loadUrl("about:blank");
            chartView.removeAllViews();
        }
        indexData = null;
        this.activity = null;
        indexList = null;
        this.userSession = null;
    }

    public final class ChartWebViewClient extends WebViewClient
    {
        /**
         * Returning true cancels every navigation the page itself starts, so links inside the
         * chart never replace it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return true;
        }

        /**
         * Runs after every page load, including about:blank. It hides the progress bar and plots,
         * then, if isAdded() is true, sends an "RI" message with chartCode under "23" through the shared
         * WebSocketManager.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            progressBar.setVisibility(View.GONE);
            plotChart2();
            int indexcode = IndicesFragment.this.chartCode;
            if (IndicesFragment.this.isAdded())
            {
                WebSocketManager socketManager = WebSocketManager.getInstance(IndicesFragment.this.activity);
                // The JSON is built by concatenation. For example, chartCode 5 gives
                // {"data":{"23":5,"24":0,"29":-1},"mt":"RI"}.
                socketManager.send("{\"data\":{\"23\":" + indexcode + ",\"24\":0,\"29\":-1},\"mt\":\"RI\"}");

            }
        }
    }
}
