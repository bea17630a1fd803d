/*
 * Binds watch-list rows, maps of string fields under numeric keys, to expandable items showing
 * prices, changes and a trend bar. Rows are identified by their value under "2": setItems,
 * upsertItem and mergeQuotes merge by it, and lastPrices remembers prices by it. Per-row state
 * lives in maps keyed by list position, so sortItems moves each map along with the items. The
 * first bind of an expanded row loads a local chart page; ChartWebViewClient then plots it and
 * sends a subscription over the shared WebSocket, and unloadChart blanks it again.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenrevo.mystock.R;

import api.network.ApiHelper;
import app.date.ThemeUtils;
import app.fragment.handlers.WatchListController;
import quote.QuoteData;
import app.socket.WebSocketManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WatchListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<Map<String, String>> items;
    /**
     * Expanded state per row position; getView and isExpanded unbox these, so every position in
     * items needs an entry, which setItems and upsertItem create as false.
     */
    public HashMap<Integer, Boolean> expandedFlags;
    /**
     * Quote data merged by mergeQuotes; getView reads the trend list of the quote whose "2" value
     * matches the row's.
     */
    public List<QuoteData> quotes;
    /**
     * Receives row events; each caller casts it to WatchListController, so the object assigned
     * must be one.
     */
    public RowActionListener listener;
    /**
     * Holder of the row most recently bound in getView; each call overwrites it.
     */
    public RowHolder holder;
    /**
     * WebView of an expanded row's chart, keyed by the position the row was bound at.
     */
    public HashMap<Integer, WebView> webViews = new HashMap<>();
    /**
     * Chart arguments per position: product code from "1", exchange code from "2" and name from
     * "3".
     */
    public HashMap<Integer, String[]> chartData = new HashMap<>();
    /**
     * Last-done price string last seen for each row "2" value, so the price animates only when it
     * changes.
     */
    public HashMap<String, String> lastPrices = new HashMap<>();
    /**
     * Whether the chart page was already loaded for a position; false makes the next bind of that
     * row load it again.
     */
    public HashMap<Integer, Boolean> chartLoaded = new HashMap<>();
    /**
     * Put in front of the product code to form the request id sent with a chart subscription.
     */
    public String requestPrefix;

    public WatchListAdapter(FragmentActivity activity, String requestPrefix) {
        context = activity;
        this.requestPrefix = requestPrefix;
    }

    /**
     * The position must have an entry in expandedFlags, since a missing value cannot be unboxed.
     */
    public boolean isExpanded(int pos) {
        return expandedFlags.get(pos);
    }

    /**
     * Blanks the chart of the first expanded row, clears its cache, marks it for reloading and
     * sends a fixed RR message over the shared socket. Only that first expanded row is handled,
     * and when no WebView has been recorded yet the method does nothing.
     */
    public void unloadChart() {

        if (webViews.size() > 0) {

            for (int i = 0; i < items.size(); i++) {

                if (isExpanded(i)) {
                    if (webViews.get(i) != null) {
                        WebView wv = webViews.get(i);
                        // ChartWebViewClient skips about:blank, so this load does not trigger a
                        // new plot or subscription.
                        wv.loadUrl("about:blank");
                        wv.clearCache(true);
                    }

                    // Resetting the flag makes the next getView of this row load the chart page
                    // again.
                    chartLoaded.put(i, false);
                    String message = "{\"data\":{\"1\":-1,\"34\":0,\"67\":0,\"66\":0},\"mt\":\"RR\"}";
                    WebSocketManager.getInstance(context).send(message);
                    break;
                }
            }
        }

    }

    /**
     * Rows are matched by their value under "2", which item must have. A match is replaced in
     * place and keeps its position and flags; a new row is appended with both flags false at its
     * new last index.
     */
    public void upsertItem(Map<String, String> item) {
        if (items == null || item == null) {
            return;
        }

        boolean exists = false;
        for (int i = 0; i < items.size(); i++) {
            Map<String, String> mapItem = items.get(i);
            if (item.get("2").equals(mapItem.get("2"))) {
                items.set(i, item);
                exists = true;
                break;
            }
        }

        if (!exists) {
            items.add(item);
            this.expandedFlags.put(items.size() - 1, false);
            chartLoaded.put(items.size() - 1, false);
        }
    }

    /**
     * If overwrite is true, the whole item list is replaced with the new list;
     * otherwise the new items are merged into the existing list.
     */

    public void setItems(List<Map<String, String>> items, boolean overwrite) {
        // Any exception is printed and swallowed, leaving the list as far as the update got.
        try {

            // Only expandedFlags and chartLoaded are rebuilt here; webViews and chartData keep
            // their old position keys.
            if (overwrite && this.items != null) {
                this.items.clear();
                this.expandedFlags = new HashMap<>();
                this.chartLoaded = new HashMap<>();
                for (int i = 0; i < items.size(); i++) {
                    this.expandedFlags.put(i, false);
                    this.chartLoaded.put(i, false);
                }
                this.items.addAll(items);
            } else if (this.items != null) {
                for (int i = 0; i < items.size(); i++) {
                    upsertItem(items.get(i));
                }
            } else {
                this.items = new ArrayList<>();
                this.expandedFlags = new HashMap<>();
                this.chartLoaded = new HashMap<>();
                for (int i = 0; i < items.size(); i++) {
                    this.expandedFlags.put(i, false);
                    this.chartLoaded.put(i, false);
                }
                this.items.addAll(items);
            }
            // Sorting moves the position-keyed maps along with the items, so a flag stays with
            // its item.
            sortItems();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first list passed in is kept as the adapter's own. Later quotes replace the entry with
     * the same "2" value, compared as strings so a number and its text form match, or are appended
     * at the end.
     */
    public void mergeQuotes(ArrayList<QuoteData> quotes) {
        if (this.quotes == null) {
            this.quotes = quotes;
        } else {
            for (int n = 0; n < quotes.size(); n++) {
                QuoteData quoteData = quotes.get(n);
                boolean exists = false;
                for (int i = 0; i < this.quotes.size(); i++) {
                    QuoteData currentQuote = this.quotes.get(i);
                    if (String.valueOf(quoteData.get("2")).equals(String.valueOf(currentQuote.get("2")))) {
                        this.quotes.set(i, quoteData);
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    this.quotes.add(quoteData);
                }
            }
        }
    }

    /**
     * Sorts a list of old indices rather than the items, so the same permutation can be applied to
     * every position-keyed map. Collections.sort is stable, so rows with equal "3" values keep
     * their order. Example: names C, A, B at 0, 1, 2 give order [1, 2, 0], so new position 0 takes
     * the flags that were at old position 1.
     */
    public void sortItems() {
        try {
            if (this.items != null) {
                final PriceComparator comparator = new PriceComparator();
                // Snapshot taken before this.items is cleared and refilled, so old indices still
                // resolve during the sort and the rebuild.
                final List<Map<String, String>> current = new ArrayList<>(this.items);
                List<Integer> order = new ArrayList<>();
                for (int i = 0; i < current.size(); i++) {
                    order.add(i);
                }
                Collections.sort(order, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer a, Integer b) {
                        return comparator.compare(current.get(a), current.get(b));
                    }
                });
                this.items.clear();
                for (int j = 0; j < order.size(); j++) {
                    this.items.add(current.get(order.get(j)));
                }
                expandedFlags = reorder(expandedFlags, order);
                chartLoaded = reorder(chartLoaded, order);
                webViews = reorder(webViews, order);
                chartData = reorder(chartData, order);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new map where key j holds the value the input had at old index order[j]; an old
     * index with no entry leaves new position j empty. Example: order [1, 2, 0] and {1: true} give
     * {0: true}.
     */
    private static <T> HashMap<Integer, T> reorder(HashMap<Integer, T> map, List<Integer> order) {
        if (map == null) {
            return null;
        }
        HashMap<Integer, T> result = new HashMap<>();
        for (int j = 0; j < order.size(); j++) {
            if (map.containsKey(order.get(j))) {
                result.put(j, map.get(order.get(j)));
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        // Zero rows until setItems has supplied a list.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one row: resolves or creates the holder, shows the expanded panel with chart and trend
     * bar only for expanded rows, sets prices and their colors relative to the previous close,
     * then attaches handlers for this position. Later color settings override earlier ones, so the
     * order of these steps matters.
     */
    @Override
    @SuppressLint("AddJavascriptInterface")
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new view gets a RowHolder stored as its tag; a recycled view gets its holder back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.favorite_list_item, parent,
                    false);
            holder = new RowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        final Map<String, String> item = items.get(position);

        // Reset first, because a recycled view may still show the expanded panel of the row it
        // displayed before.
        holder.expandView.setVisibility(View.GONE);

        if (expandedFlags.get(position)) {
            holder.expandView.setVisibility(View.VISIBLE);

            // The chart page loads once per expanded position; the WebView and its arguments are
            // recorded for ChartWebViewClient, which plots when the page finishes loading.
            if (!chartLoaded.get(position)) {
                String product_code = item.get("1");
                String ex_code = item.get("2");
                String product_name = item.get("3");
                webViews.put(position, holder.chart);
                chartData.put(position, new String[]{product_code, ex_code, product_name});
                holder.chart.loadUrl("file:///android_asset/mobile_mchart/stock_intra.html");
                holder.chart.setWebViewClient(new ChartWebViewClient());
                chartLoaded.put(position, true);
            }

            if (quotes != null) {
                String exCode = String.valueOf(item.get("2"));

                // Pixel sizes: the gap between trend cells and the width of each cell.
                float other = context.getResources().getDimension(R.dimen._3sdp);
                float width = context.getResources().getDimension(R.dimen._10sdp);

                for (int i = 0; i < quotes.size(); i++) {
                    QuoteData quoteData = quotes.get(i);
                    String value = String.valueOf(quoteData.get("2"));
                    if (value.equals(exCode)) {

                        // Cleared so a recycled row does not keep cells from an earlier bind.
                        if (holder.trendBar.getChildCount() > 0) {
                            holder.trendBar.removeAllViews();
                        }

                        // The matching quote's "248" entry holds the list of trend codes under
                        // "JSONARRAY".
                        ArrayList<String> lt = (ArrayList<String>) ((QuoteData) quoteData.get("248")).get("JSONARRAY");

                        // At most eight cells are drawn, one per code in list order, so a list of
                        // three codes draws three cells. "B" uses the up color, "S" the down color
                        // and any other code the ace color.
                        for (int j = 0; j < 8; j++) {

                            if (lt.size() - 1 >= j) {
                                TextView textView = new TextView(context);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (width), LinearLayout.LayoutParams.MATCH_PARENT);
                                // Every cell but the first gets the gap as its left margin.
                                if (j != 0) lp.leftMargin = (int) other;
                                textView.setLayoutParams(lp);
                                if (lt.get(j).equals("B")) {
                                    textView.setBackgroundColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
                                } else if (lt.get(j).equals("S")) {
                                    textView.setBackgroundColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));
                                } else {
                                    textView.setBackgroundColor(ThemeUtils.resolveAttributeData(context, R.attr.ace_text_color));
                                }

                                holder.trendBar.addView(textView);
                            }
                        }

                        // Only the first quote with the row's "2" value is used.
                        break;
                    }
                }
            }

        } else {
            holder.expandView.setVisibility(View.GONE);
        }

        holder.stockName.setText(item.get("3"));
        holder.volume.setText(item.get("89"));
        // Missing fields count as zero; present ones must parse as numbers.
        double bid = item.get("136") != null ? Double.parseDouble(item.get("136")) : 0;
        double ask = item.get("133") != null ? Double.parseDouble(item.get("133")) : 0;
        double last_done = item.get("87") != null ? Double.parseDouble(item.get("87")) : 0;
        double last_day = item.get("153") != null ? Double.parseDouble(item.get("153")) : 0;
        // The previous close comes from "152" when it is present and above zero, otherwise from
        // "153". Example: "152" = "0" and "153" = "10.50" give 10.50, so a bid of 10.60 is shown
        // in the up color.
        double prev_close = (item.get("152") != null && Double.parseDouble(item.get("152")) > 0) ? Double.parseDouble(item.get("152")) : last_day;

        holder.buyPrice.setText(item.get("136"));
        holder.sellPrice.setText(item.get("133"));

        String key = String.valueOf(item.get("2"));
        String nLastPrice = item.get("87");
        holder.lastDonePrice.setText(nLastPrice);
        // The first bind of a "2" value only records the price. Later binds animate a slide when
        // the parsed value differs from the recorded one, then record the new value. Example:
        // recorded "1.20" and new "1.25" animate; new "1.200" does not, since both parse to the
        // same float.
        if (lastPrices.get(key) != null) {
            String oLastPrice = lastPrices.get(key);
            if (nLastPrice != null) {
                if (Float.parseFloat(nLastPrice) != Float.parseFloat(oLastPrice)) {
                    lastPrices.put(key, nLastPrice);
                    Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.anim_slide_down);
                    animation1.setDuration(500);
                    holder.lastDonePrice.startAnimation(animation1);
                }
                holder.lastDonePrice.setText(nLastPrice);
            }
        } else {
            if (nLastPrice != null) {
                lastPrices.put(key, nLastPrice);
                holder.lastDonePrice.setText(nLastPrice);
            }
        }

        holder.changeValue.setText(item.get("60000"));
        holder.changePercent.setText(item.get("61111"));
        holder.buyRate.setText(item.get("223"));

        if (item.get("223") != null) {
            // The text before the first "%" must be an integer: "45%" gives 45, which selects the
            // change color.
            String[] parts = item.get("223").split("%");
            holder.buyRate.setTextColor(ThemeUtils.getChangeTextColor(context, Integer.parseInt(parts[0])));
        }

        // Bid and ask are colored as unchanged, up or down against the previous close.
        if (bid == prev_close) {
            holder.buyPrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.unchange_text_color));
        } else {
            if (bid > prev_close) {
                holder.buyPrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
            } else if (bid < prev_close) {
                holder.buyPrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));
            }
        }

        if (ask == prev_close) {
            holder.sellPrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.unchange_text_color));
        } else {
            if (ask > prev_close) {
                holder.sellPrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
            } else if (ask < prev_close) {
                holder.sellPrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));
            }
        }

        // A zero bid or ask overrides the comparison color set above.
        if (bid == 0) {
            holder.buyPrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.text_color1));
        }

        if (ask == 0) {
            holder.sellPrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.text_color1));
        }

        // With no last-done price, the previous day's "153" text is shown instead when it is
        // non-zero; the unchanged color set here may still be overridden by COLOR_INDICATOR below.
        if (last_done == 0) {
            holder.lastDonePrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.unchange_text_color));
            if (last_day != 0) {
                holder.lastDonePrice.setText(item.get("153"));
            }
        }


        // A "250" code known to ApiHelper shows the name in the suspended color; otherwise the
        // name color follows the integer level in "6".
        if (item.get("250") != null) {
            if (ApiHelper.isKnownCode((item.get("250")))) {
                holder.stockName.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.supended_text_color));
            } else if (item.get("6") != null) {
                holder.stockName.setTextColor(ThemeUtils.getTextColorForLevel(context, Integer.parseInt(item.get(("6")))));
            }
        } else if (item.get("6") != null) {
            holder.stockName.setTextColor(ThemeUtils.getTextColorForLevel(context, Integer.parseInt(item
                    .get("6"))));
        }

        // "R" and "G" show the arrow and color the last-done and change fields down or up; any
        // other value hides the arrow and uses the unchanged color. Without this key, those views
        // keep the colors set earlier.
        if (item.get("COLOR_INDICATOR") != null) {

            if (item.get("COLOR_INDICATOR").equals("R")) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.lastDonePrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));
                holder.changeValue.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));
                holder.changePercent.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));
                holder.arrow.setImageResource(ThemeUtils.resolveAttributeResourceId(context, R.attr.market_down));
            } else if (item.get("COLOR_INDICATOR").equals("G")) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.lastDonePrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
                holder.changeValue.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
                holder.changePercent.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
                holder.arrow.setImageResource(ThemeUtils.resolveAttributeResourceId(context, R.attr.market_up));
            } else {
                holder.changeValue.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.unchange_text_color));
                holder.changePercent.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.unchange_text_color));
                holder.lastDonePrice.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.unchange_text_color));
                holder.arrow.setVisibility(View.INVISIBLE);
            }
        }

        // Handlers are set on every bind because a recycled view now stands for this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    ((WatchListController) listener).onRowAction(position, RowAction.CHILDVIEW_ONCLICK);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    ((WatchListController) listener).onRowAction(position, RowAction.CHILDVIEW_ONLONGCLICK);
                }
                // Returning true consumes the long press, so the row's click handler does not
                // also fire when the press is released.
                return true;
            }
        });

        holder.quoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WatchListController) listener).onRowAction(position, RowAction.QUOTES_BTN);
            }
        });

        // Buy and sell pass the bid ("136") or ask ("133") string, read from items at the time of
        // the click.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WatchListController) listener).onPriceAction(position, RowAction.BUY_BTN, items.get(position).get("136"));
            }
        });

        holder.sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WatchListController) listener).onPriceAction(position, RowAction.SELL_BTN, items.get(position).get("133"));
            }
        });

        ((GradientDrawable) holder.quoteButton.getBackground()).setColor(ThemeUtils.resolveAttributeData(context, R.attr.stock_btn_color));
        ((GradientDrawable) holder.buyButton.getBackground()).setColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
        ((GradientDrawable) holder.sellButton.getBackground()).setColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));

        return convertView;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: a'b becomes a\'b and a\b becomes a\\b.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Plots the chart once a chart page has loaded in a WebView, and subscribes to its data.
     */
    public final class ChartWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            // about:blank is what unloadChart loads, so it is skipped here.
            if (!url.equals("about:blank")) {

                // Uses the first expanded row, as recorded by getView in webViews and chartData;
                // the view passed in is not consulted.
                for (int i = 0; i < items.size(); i++) {

                    if (isExpanded(i)) {
                        WebView wv = webViews.get(i);
                        String[] data = chartData.get(i);

                        if (wv != null && data != null) {
                            // Calls plotChart in the page with the product code, exchange code and
                            // name, each escaped for a single-quoted literal, followed by fixed
                            // theme arguments.
                            wv.loadUrl("javascript:plotChart('" + escapeJs(data[0]) + "', '" + escapeJs(data[1]) + "', '" + escapeJs(data[2]) + "', '" + "abmb"
                                    + "', '" + "light" + "', false);");
                            // The request id is requestPrefix followed by the product code; both
                            // are sent in an RR message over the shared socket.
                            String requestID = requestPrefix + data[0];
                            String message = "{\"data\":{\"1\":" + data[0] + ",\"34\":-1,\"67\":1, \"66\":" + requestID + "},\"mt\":\"RR\"}";
                            WebSocketManager.getInstance(context).send(message);
                        }

                        break;
                    }
                }
            }
        }

        /**
         * Returning false lets the WebView load navigations itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

    }

    /**
     * Looks up a row's views once per inflated view, sets a bold font on the buttons and
     * configures the chart WebView.
     */
    public final class RowHolder {

        public TextView buyPrice;
        public TextView lastDonePrice;
        public TextView sellPrice;
        public TextView stockName;
        public TextView volume;
        public Button buyButton;
        public Button sellButton;
        public TextView changeValue;
        public TextView changePercent;
        public LinearLayout trendBar;
        public WebView chart;
        public Button quoteButton;
        public ImageView arrow;
        public TextView buyRate;
        public View expandView;

        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        public RowHolder(View rowView) {
            buyPrice = (TextView) rowView.findViewById(R.id.watch_list_buy_price);
            lastDonePrice = (TextView) rowView.findViewById(R.id.last_done_price);
            sellPrice = (TextView) rowView.findViewById(R.id.watch_list_sell_price);
            stockName = (TextView) rowView.findViewById(R.id.watch_list_row_item_stock_name);
            volume = (TextView) rowView.findViewById(R.id.watch_list_row_item_vol);
            buyButton = (Button) rowView.findViewById(R.id.buy_btn);
            sellButton = (Button) rowView.findViewById(R.id.sell_btn);

            buyButton.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Bold.ttf"));
            sellButton.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Bold.ttf"));

            expandView = rowView.findViewById(R.id.expand_view);
            quoteButton = (Button) expandView.findViewById(R.id.quote_button);
            quoteButton.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Bold.ttf"));

            trendBar = (LinearLayout) expandView.findViewById(R.id.marketTrend);
            changeValue = (TextView) expandView.findViewById(R.id.change_value);
            changePercent = (TextView) expandView.findViewById(R.id.change_per_value);
            TextView changeLabel = (TextView) expandView.findViewById(R.id.change_lbl);
            TextView changePercentLabel = (TextView) expandView.findViewById(R.id.change_per_lbl);
            chart = (WebView) expandView.findViewById(R.id.lineChart);
            arrow = (ImageView) rowView.findViewById(R.id.last_done_arrow);
            buyRate = (TextView) rowView.findViewById(R.id.buyRate);

            // JavaScript must be enabled for the javascript: plotChart call; the page loads
            // without cache and is drawn in a software layer.
            chart.getSettings().setJavaScriptEnabled(true);
            chart.getSettings().setLoadWithOverviewMode(true);
            chart.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Long presses on the chart are reported as handled by ConsumeLongClickListener.
            chart.setOnLongClickListener(new ConsumeLongClickListener());

        }
    }

    /**
     * Marker type for the listener; each caller casts it to WatchListController to deliver events.
     */
    public interface RowActionListener {
    }

    /**
     * Events passed to WatchListController: row click, row long press, and the sell, buy and quote
     * buttons.
     */
    public enum RowAction {
        CHILDVIEW_ONCLICK,
        CHILDVIEW_ONLONGCLICK,
        SELL_BTN,
        BUY_BTN,
        QUOTES_BTN
    }

}
