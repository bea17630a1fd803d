/*
 * Shows the stocks of one favourite group as a list. refreshWatchList checks the group's records
 * in the shared ResponseParser cache, turns each row of the column lists in quoteData into a map
 * of formatted strings, and hands those maps, plus a small QuoteData per row, to WatchListAdapter.
 * The adapter keeps one WebView, one load flag and one chart data array per row; loadIntraChart
 * and onChartMessage both find the first expanded row and drive its WebView. stockInfo must be set
 * before refreshWatchList or showMoveToGroupDialog runs, because both read its "ID". Dialogs
 * opened here are dismissed when the fragment is hidden or its view is destroyed.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenrevo.mystock.R;

import app.adapter.WatchListAdapter;
import app.format.MessageBuilder.DeltaFormatter;
import app.format.MessageBuilder.NumberFormatter;
import app.fragment.handlers.WatchListController;
import melbelio.ChoiceListDialog;
import melbelio.ConfirmDialog;
import melbelio.GroupEditDialog;
import melbelio.OptionListDialog;
import news.ResponseParser;
import quote.QuoteData;

public class FavoriteListFragment extends BaseFragment {

    /**
     * Shared parser instance, set in onCreateView; its stocks map is looked up by group ID only to
     * decide whether there is anything to show.
     */
    public ResponseParser stockCache;
    /**
     * Row maps built by refreshWatchList: cleared in place when it is non-empty, otherwise
     * replaced by a new list.
     */
    public ArrayList displayList;
    /**
     * Each group map supplies "Name" and "ID", which showMoveToGroupDialog turns into picker rows.
     */
    public List<Map<String, String>> favoriteGroups;
    /**
     * Column-wise quote data: each key maps to a list with one entry per stock, all read at the
     * same index; refreshWatchList does nothing while this is null.
     */
    public QuoteData quoteData;

    public ChoiceListDialog groupPicker;
    public OptionListDialog alertDialog;

    public ConfirmDialog loadingDialog2;
    public GroupEditDialog confirmDialog;

    public WatchListAdapter adapter;
    public ListView listView;
    /**
     * The group being shown; its "ID" keys the cache lookup and the adapter, and marks the group
     * left out of the move dialog.
     */
    public Map<String, String> stockInfo;
    public RelativeLayout progressLayout;

    public FavoriteListener favoriteListener;

    /**
     * Builds picker rows of {name, ID, "0"}, adds an add-new-group row with ID "-1" only while
     * there are fewer than ten rows, then removes the first row whose ID matches the current
     * group. Example: with 3 groups the list holds 4 rows before removal and 3 after; with 10
     * groups no add row is added and 9 remain. The chosen row goes to FavoriteStockMoveListener
     * together with the stock ID.
     */
    public static void showMoveToGroupDialog(FavoriteListFragment fragment, String stockId) {
        ArrayList<String[]> groupList = new ArrayList<String[]>();

        for (int i = 0; i < fragment.favoriteGroups.size(); i++) {
            Map<String, String> group = fragment.favoriteGroups.get(i);
            groupList.add(new String[] { group.get("Name"), group.get("ID"), "0" });
        }
        if (groupList.size() < 10) {
            groupList.add(new String[] { fragment.getString(R.string.add_new_fav_group), "-1", "0" });
        }
        String currentGroup = fragment.stockInfo.get("ID");

        // the group the stock is already in is not offered as a target
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i)[1].equals(currentGroup)) {
                groupList.remove(i);
                break;
            }
        }
        // The picker is kept on the fragment so that onHiddenChanged and onDestroyView can dismiss
        // it.
        fragment.groupPicker = new ChoiceListDialog(fragment.activity, groupList, new FavoriteStockMoveListener(fragment, stockId));
        fragment.groupPicker.title = fragment.getString(R.string.move_to_group);
        fragment.groupPicker.show();
    }

    public interface FavoriteListener {
    }

    /**
     * Loads the intraday chart page into the WebView of the first expanded row, once per row.
     * Nothing happens until the adapter exists and holds at least one WebView.
     */
    public final void loadIntraChart() {

        if (adapter != null && adapter.webViews.size() > 0) {

            int openIndex = -1;
            for (int i = 0; i < adapter.items.size(); i++) {
                if (adapter.isExpanded(i)) {
                    openIndex = i;
                    break;
                }
            }

            WebView chartView = (WebView) adapter.webViews.get(openIndex);
            if (chartView != null && !(Boolean) adapter.chartLoaded.get(openIndex)) {
                chartView.loadUrl("file:///android_asset/mobile_mchart/stock_intra.html");
                chartView.setWebViewClient(adapter.new ChartWebViewClient());
                // Marking the row as loaded keeps later calls from reloading the page into it.
                adapter.chartLoaded.put(openIndex, Boolean.TRUE);
            }
        }
    }

    /**
     * Rebuilds displayList and pushes it to the adapter. The first successful run creates the
     * adapter and attaches it to the list; later runs reuse it and call notifyDataSetChanged. If
     * quoteData is null nothing changes. If stockCache is null, or the group has no records,
     * displayList has already been emptied but the adapter is left as it was.
     */
    public final void refreshWatchList() {

        if (quoteData != null) {

            ArrayList<QuoteData> stockQuotes = new ArrayList<QuoteData>();
            if (displayList != null && displayList.size() > 0) {
                this.displayList.clear();
            }
            else {
                this.displayList = new ArrayList();
            }

            if (stockCache != null) {
                String stockId = stockInfo.get("ID");

                // The cache maps a group ID to its list of records; only whether that list exists
                // and is non-empty is checked, because the row values come from quoteData.
                List stockRecords = (List) ((Map) this.stockCache.stocks).get(stockId);

                if (stockRecords != null && stockRecords.size() > 0) {
                    // Every list is read at the same index i and the loop is bounded by the size
                    // of asks, so the other lists are expected to be at least that long.
                    ArrayList<String> names   = (ArrayList<String>) quoteData.getValue("3");
                    ArrayList<String> codes   = (ArrayList<String>) quoteData.getValue("2");
                    ArrayList<Integer> high   = (ArrayList<Integer>) quoteData.getValue("6");
                    ArrayList<Integer> low    = (ArrayList<Integer>) quoteData.getValue("1");
                    ArrayList<Integer> asks   = (ArrayList<Integer>) quoteData.getValue("133");
                    ArrayList<Integer> bids   = (ArrayList<Integer>) quoteData.getValue("136");
                    ArrayList<Object> turns   = (ArrayList<Object>) quoteData.getValue("89");
                    ArrayList<Integer> vols   = (ArrayList<Integer>) quoteData.getValue("87");
                    ArrayList<Integer> last   = (ArrayList<Integer>) quoteData.getValue("153");
                    ArrayList<Object> ids     = (ArrayList<Object>) quoteData.getValue("248");
                    ArrayList<String> laston  = (ArrayList<String>) quoteData.getValue("250");
                    ArrayList<Object> changePercent = (ArrayList<Object>) quoteData.getValue("223");
                    ArrayList<Integer> ypc    = (ArrayList<Integer>) quoteData.getValue("152");

                    for (int i = 0; i < asks.size(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("133", NumberFormatter.formatThousands(asks.get(i)));
                        map.put("136", NumberFormatter.formatThousands(bids.get(i)));
                        map.put("89", NumberFormatter.formatAbbreviated(0, "" + turns.get(i)));
                        map.put("3", names.get(i));
                        map.put("87", NumberFormatter.formatThousands(vols.get(i)));
                        map.put("223", NumberFormatter.formatPercentInt(String.valueOf(changePercent.get(i))));

                        // The previous close falls back to the last entry when ypc is missing,
                        // null at i, or not positive: a ypc of 1250 gives 1250, while a ypc of 0
                        // with a last of 1200 gives 1200.
                        int prevClose = ypc != null && ypc.get(i) != null && ypc.get(i) > 0 ? ypc.get(i) : last.get(i);
                        String change = "-";
                        String percentChange = "-";
                        // Change and percent stay "-" when the vols or last entry is zero, and
                        // both go back to "-" when the formatted difference is "0.000".
                        if (vols.get(i) != 0 && last.get(i) != 0) {
                            change = DeltaFormatter.formatDiff(vols.get(i), prevClose);
                            percentChange = DeltaFormatter.formatPercentChange(vols.get(i), prevClose);
                            if (change.equals("0.000")) {
                                change = "-";
                                percentChange = "-";
                            }
                        }

                        map.put("152", NumberFormatter.formatThousands(prevClose));
                        // Keys 60000 and 61111 are derived columns with no list of their own in
                        // quoteData.
                        map.put("60000", change);
                        map.put("61111", percentChange);
                        map.put("153", NumberFormatter.formatThousands(last.get(i)));
                        map.put("2", codes.get(i));
                        map.put("250", laston.get(i));
                        map.put("1", (low.get(i)).toString());
                        map.put("6", (high.get(i)).toString());

                        // The colour code compares the vols entry with prevClose: equal gives "E",
                        // lower gives "R", higher gives "G" (1300 against 1250 gives "G"). A zero
                        // vols entry is then forced back to "E".
                        if ((vols.get(i)).equals(prevClose)) {
                            map.put("COLOR_INDICATOR", "E");
                        } else if (vols.get(i) < prevClose) {
                            map.put("COLOR_INDICATOR", "R");
                        } else if (vols.get(i) > prevClose) {
                            map.put("COLOR_INDICATOR", "G");
                        }
                        if (vols.get(i) == 0) {
                            map.put("COLOR_INDICATOR", "E");
                        }
                        // Each per-row QuoteData holds only the "2" and "248" entries; mergeQuotes
                        // hands them to the adapter alongside the display rows.
                        QuoteData stockQuote = new QuoteData();
                        stockQuote.setValue(codes.get(i), "2");
                        stockQuote.setValue(ids.get(i), "248");
                        stockQuotes.add(stockQuote);
                        displayList.add(map);
                    }

                    if (this.adapter == null) {
                        adapter = new WatchListAdapter(getActivity(), stockInfo.get("ID"));
                        adapter.setItems(displayList, false);
                        adapter.mergeQuotes(stockQuotes);
                        this.listView.setAdapter(adapter);

                    } else {

                        this.adapter.setItems(displayList, false);
                        this.adapter.mergeQuotes(stockQuotes);
                        this.adapter.notifyDataSetChanged();
                    }
                    // A new WatchListController replaces any earlier one on every refresh that
                    // reaches the adapter.
                    this.adapter.listener = new WatchListController(this);
                }
            }
        }
    }

    /*  handle the response json and pass the data to webview */
    public final void onChartMessage(String message) {
        // Passes the chart response to the expanded row's WebView by calling
        // receiveResponseFromNative with the whole message as one string. A message whose data
        // contains "66" is passed on only when that value equals requestPrefix joined with the
        // row's first chartData entry and parsed as an int; JSON that cannot be parsed is printed
        // and dropped.
        System.out.println("chart message: " + message);
        if (adapter == null || adapter.webViews == null || adapter.webViews.size() <= 0)
            return;

        int openIndex = -1;
        for (int i = 0; i < adapter.items.size(); i++) {

            if (adapter.isExpanded(i)) {
                openIndex = i;
                break;
            }
        }

        if (adapter.webViews.get(openIndex) != null) {

            WebView chartView = (WebView) adapter.webViews.get(openIndex);
            String jsFunction = null;
            String[] arr = (String[]) adapter.chartData.get(openIndex);

            /* if response does not have request sequence id
             * consider it as 'push response'
             *  */
            try {

                JSONObject jsonObj = new JSONObject(message);
                JSONObject data = jsonObj.getJSONObject("data");

                if (data.has("66")) {

                    // Example: a requestPrefix of "1" and an arr[0] of "23" give 123, so a data
                    // value of 124 drops the message.
                    if (data.getInt("66") == Integer.parseInt(
                            adapter.requestPrefix + arr[0])) {
                        if (chartView != null) {
                            // JSONObject.quote escapes the message so it stays a single string
                            // argument inside the javascript: URL.
                            jsFunction = "javascript:receiveResponseFromNative(" + JSONObject.quote(message) + ")";
                            chartView.loadUrl(jsFunction);
                        }
                    } else return;
                } else if (chartView != null) {

                    jsFunction = "javascript:receiveResponseFromNative(" + JSONObject.quote(message) + ")";

                    chartView.loadUrl(jsFunction);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Nothing is re-requested when a retry is signalled for this fragment.
     */
    @Override
    public final void onRetryRequested(int requestId) {

    }

    public FavoriteListFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // A fresh displayList and the shared parser are set before the first refresh, so rows
        // appear at once if quoteData and stockInfo were set before the view was created.
        View view = inflater.inflate(R.layout.fragment_favorite_list, container, false);

        listView = (ListView) view.findViewById(R.id.watch_list_list_view);
        progressLayout = (RelativeLayout) view.findViewById(R.id.searchProgress);

        Animation slideIn = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_slide_in_right);
        Animation slideOut = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_slide_out_left);
        slideIn.setFillEnabled(true);
        slideOut.setFillEnabled(true);

        this.displayList = new ArrayList();
        stockCache = ResponseParser.getInstance();

        refreshWatchList();


        return view;
    }

    public final String getStockId() {
        // Returns "0" when no group has been assigned.
        return stockInfo != null ? stockInfo.get("ID") : "0";
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        // Only hiding dismisses the dialogs; showing the fragment again does not reopen them.
        if (hidden) {

            if (loadingDialog2 != null && loadingDialog2.isShowing()) {
                loadingDialog2.dismiss();
            }

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            if (groupPicker != null && groupPicker.isShowing()) {
                groupPicker.dismiss();
            }

            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (groupPicker != null && groupPicker.isShowing()) {
            groupPicker.dismiss();
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        // The adapter unloads its charts before it is dropped; because quoteData and
        // favoriteGroups are cleared too, both must be set again before a rebuilt view shows rows
        // or the move dialog.
        if (this.adapter != null) {
            this.adapter.unloadChart();
        }
        this.favoriteGroups = null;
        this.displayList = null;
        this.adapter = null;
        this.quoteData = null;
        listView.setAdapter(null);
        userSession = null;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }


}
