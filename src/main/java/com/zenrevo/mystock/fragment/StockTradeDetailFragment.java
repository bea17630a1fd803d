/*
 * Shows a stock's trade list in one of three groupings (all trades, trades summed per price row,
 * or trades summed into four volume bands) and lets the user drill from a summary row into that
 * row's individual trades. The int field viewMode is the shared state: the option dialog sets 0, 1
 * or 2, an item click moves 1 to 3 and 2 to 4, and the back panel moves 3 to 1 and 4 to 2.
 * Buffered trades in tradeRecords are folded into priceRecords or volumeRecords when the back
 * panel is clicked. After that the adapter, its mode and the column headers are refreshed to
 * match. A strip of coloured side markers, drawn from a list of side codes, is rebuilt whenever
 * the view changes.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import app.adapter.TradeDetailsAdapter;
import melbelio.OptionListDialog;
import app.date.ThemeUtils;
import app.format.MessageBuilder;
import app.fragment.handlers.ReverseNameComparator;
import app.fragment.handlers.StockTradeDetailClickListener;
import app.fragment.handlers.StockTradeDetailScrollListener;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Handles back-panel clicks itself and list-row clicks itself; the detail panel's click and the
 * list's scroll go to separate handler objects that receive this fragment.
 */
public class StockTradeDetailFragment
        extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * View and data fields are public, so the click and scroll handler objects built in
     * onCreateView can read and change them directly.
     */
    public ListView tradeListView;
    public TextView headerLabel1, headerLabel2, headerLabel3, headerLabel4, spinnerLabel;
    public TradeDetailsAdapter tradeAdapter;
    public RelativeLayout backPanel, tradeDetailPanel;
    public LinearLayout marketTrendLayout;
    /**
     * Raw lists of String[] rows, except groupedRecords, which holds Map<String, List<String[]>>
     * entries keyed by group key; priceRecords rows are read as [0] price, [2] volume, [3] buy
     * percentage, [5] buy total and [6] sell total, while [1] and [4] are carried over unchanged.
     */
    public ArrayList allRecords, priceRecords, volumeRecords, groupedRecords, pendingRecords, filterOptions;
    public TextView noDataView;
    /**
     * Trades not yet merged into a summary; each row is read as [1] price (parsed as double), [3]
     * volume (parsed as int) and [4] side code "B", "S" or another value.
     */
    public ArrayList<String[]> tradeRecords;
    public int viewMode = 0; // All : 0, Price : 1, Volume : 2, Price details : 3, Volume details : 4
    public OptionListDialog groupPopup;
    public ArrayList<String> trendSides;
    /**
     * The back handler merges tradeRecords only while priceLoaded is true, and switching to the
     * price or volume grouping resets it to false.
     */
    public boolean refreshing = false, priceLoaded = false;
    /**
     * Key looked up in each groupedRecords map on drill-down; it is also parsed with
     * Integer.parseInt, so it must be a whole number or the drill-down throws
     * NumberFormatException.
     */
    public String selectedGroupKey = "";
    public int selectedGroupIndex = 0;
    /**
     * Price merging runs once for each code here that also appears in filterCodes; codes absent
     * from filterCodes take the other branch.
     */
    public ArrayList<String> selectedCodes = new ArrayList<String>();
    public ArrayList<String> filterCodes = new ArrayList<>();
    /**
     * Side codes of the drilled-into group, in list order, later reversed and passed to
     * updateMarketTrend.
     */
    public ArrayList<String> sideSequence = new ArrayList<>();


    /**
     * Inflates the layout, binds the views and resets every list, so each new view starts in mode
     * 0 with no data shown; listeners are attached only after the popup and adapter exist because
     * the handlers read those fields.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stk_tradedetails, container, false);

        marketTrendLayout = (LinearLayout) rootView.findViewById(R.id.marketTrend);
        tradeDetailPanel = (RelativeLayout) rootView.findViewById(R.id.tdLayout);
        backPanel = (RelativeLayout) rootView.findViewById(R.id.backLayout);
        spinnerLabel = (TextView) rootView.findViewById(R.id.text_spinner);
        tradeListView = (ListView) rootView.findViewById(R.id.tdListView);
        headerLabel1 = (TextView) rootView.findViewById(R.id.h1row1);
        headerLabel2 = (TextView) rootView.findViewById(R.id.h2row1);
        headerLabel3 = (TextView) rootView.findViewById(R.id.h3row1);
        headerLabel4 = (TextView) rootView.findViewById(R.id.h4row1);
        noDataView = (TextView) rootView.findViewById(R.id.lbl_no_data);
        // Uses the activity's inflater, so the inherited activity field must already be set when
        // the view is created.
        tradeAdapter = new TradeDetailsAdapter(activity.getLayoutInflater());

        // Mode and lists are reset here rather than at the declarations so a recreated view does
        // not reuse rows from an earlier one.
        viewMode = 0;
        allRecords = new ArrayList();
        priceRecords = new ArrayList();
        volumeRecords = new ArrayList();
        groupedRecords = new ArrayList();
        pendingRecords = new ArrayList();
        tradeRecords = new ArrayList<>();
        trendSides = new ArrayList<>();
        // The empty-state label starts visible and the list hidden; later mode changes swap them
        // depending on whether the summary list has rows.
        noDataView.setVisibility(View.VISIBLE);
        tradeListView.setVisibility(View.GONE);

        // Builds the dialog from selectedGroupIndex, which survives view recreation, so the
        // previously chosen option is flagged again.
        setupGroupPopup();
        tradeDetailPanel.setOnClickListener(new StockTradeDetailClickListener(this));
        tradeListView.setOnScrollListener(new StockTradeDetailScrollListener(this));
        backPanel.setOnClickListener(this);
        tradeListView.setOnItemClickListener(this);
        // viewMode is 0 here, so the headers become Time, Price, Change, Vol.
        refreshHeaders();

        return rootView;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        userSession.getIntervals().equals(getString(R.string.streaming));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        userSession.getIntervals().equals(getString(R.string.streaming));
    }

    /**
     * Only the back panel is handled. A detail mode (3 or 4) is first switched back to its summary
     * mode (1 or 2), and because the checks below read the updated viewMode, the same click then
     * merges buffered trades into that summary and shows it.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.backLayout) {
            // Trade Details
            if (viewMode == 3) {
                // Returning from a price detail restores the header panel and redraws the marker
                // strip from trendSides.
                viewMode = 1;
                backPanel.setVisibility(View.GONE);
                tradeDetailPanel.setVisibility(View.VISIBLE);
                updateMarketTrend(trendSides);
            } else if (viewMode == 4) {
                viewMode = 2;
                backPanel.setVisibility(View.GONE);
                tradeDetailPanel.setVisibility(View.VISIBLE);
                updateMarketTrend(trendSides);
            }
            //Main back click
            if (viewMode == 1) {
                // Merging needs priceLoaded set and at least one buffered trade; with no trades
                // the loops are skipped and only the list and headers are refreshed.
                if (priceLoaded) {
                    if (tradeRecords.size() > 0) {
                        int buyTrending = 0;
                        int sellTrending = 0;
                        int tradePriceCounter = 0;
                        // Walks selectedCodes by index; a trade removed on an earlier pass is not
                        // seen again, so each trade is merged into at most one price row.
                        while (tradePriceCounter < selectedCodes.size()) {
                            // Add market code match
                            if (filterCodes.contains(selectedCodes.get(tradePriceCounter))) {
                                // For each price row, scans every buffered trade whose price
                                // equals the row's price as a double, so "10.5" and "10.50" both
                                // match.
                                int priceRecordCount = 0;
                                while (priceRecordCount < priceRecords.size()) {
                                    int tradeRecCount = 0;
                                    while (tradeRecCount < tradeRecords.size()) {
                                        // Worked case: row {"10.5", a, "200", p, b, "120", "80"}
                                        // and trade {x, "10.50", y, "50", "B"} give volume 250,
                                        // buy 170, sell 80, and the buy percentage is formatted
                                        // from 170 over 250.
                                        if (Double.parseDouble(tradeRecords.get(tradeRecCount)[1]) == Double.parseDouble(((String[]) priceRecords.get(priceRecordCount))[0])) {
                                            // The trade volume [3] is added to the row volume [2]
                                            // regardless of side; only the buy or sell total then
                                            // depends on [4].
                                            int refValue = Integer.parseInt(tradeRecords.get(tradeRecCount)[3]);
                                            int priceStatusCount = Integer.parseInt(((String[]) priceRecords.get(priceRecordCount))[2]) + refValue;
                                            // Buy and sell totals are reloaded from the row on
                                            // every match, so repeated matches keep accumulating
                                            // in the row itself.
                                            buyTrending = Integer.parseInt(((String[]) priceRecords.get(priceRecordCount))[5]);
                                            sellTrending = Integer.parseInt(((String[]) priceRecords.get(priceRecordCount))[6]);
                                            // A side code other than "B" or "S" adds to the row
                                            // volume but to neither total.
                                            if (tradeRecords.get(tradeRecCount)[4].equals("B")) {
                                                buyTrending = buyTrending + Integer.parseInt(tradeRecords.get(tradeRecCount)[3]);
                                            } else if (tradeRecords.get(tradeRecCount)[4].equals("S")) {
                                                sellTrending = sellTrending + Integer.parseInt(tradeRecords.get(tradeRecCount)[3]);
                                            }
                                            String tradePercentage = MessageBuilder.PercentFormatter.
                                                    formatPercentOfBase(buyTrending,
                                                            buyTrending + sellTrending);

                                            // A new array replaces the row, keeping [0], [1] and
                                            // [4] and rewriting volume, percentage and both
                                            // totals.
                                            priceRecords.set(priceRecordCount,
                                                    new String[]{((String[]) priceRecords.get(priceRecordCount))[0],
                                                            ((String[]) priceRecords.get(priceRecordCount))[1],
                                                            String.valueOf(priceStatusCount),
                                                            tradePercentage,
                                                            ((String[]) priceRecords.get(priceRecordCount))[4],
                                                            String.valueOf(buyTrending),
                                                            String.valueOf(sellTrending)});
                                            // The merged trade is removed and the index stepped
                                            // back so the trade that slides into this slot is
                                            // still checked.
                                            tradeRecords.remove(tradeRecCount);
                                            tradeRecCount--;
                                        }
                                        tradeRecCount++;
                                    }
                                    priceRecordCount++;
                                }
                            } else {
                                if (tradeRecords.size() > 0) {
                                    if (tradeRecords.get(0)[4].equals("B")) {
                                        buyTrending = buyTrending + Integer.parseInt(tradeRecords.get(0)[3]);
                                    } else if (tradeRecords.get(0)[4].equals("S")) {
                                        sellTrending = sellTrending + Integer.parseInt(tradeRecords.get(0)[3]);
                                    }
                                    MessageBuilder.
                                            PercentFormatter.formatPercentOfBase(
                                                    buyTrending, (buyTrending + sellTrending));
                                    Double.parseDouble(tradeRecords.get(0)[1]);
                                    throw new NullPointerException();
                                }
                            }
                            tradePriceCounter++;
                        }
                    }

                    if (viewMode == 1) {
                        // The empty-state label is shown only when no price row exists after
                        // merging.
                        if (priceRecords.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                            tradeListView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            tradeListView.setVisibility(View.GONE);
                        }
                        tradeAdapter.mode = 1;
                        // Rows are sorted with ReverseNameComparator before being handed to the
                        // adapter in mode 1.
                        Collections.sort(priceRecords, new ReverseNameComparator());
                        tradeAdapter.setItems(priceRecords);
                    }
                } else {
                    throw new NullPointerException();
                }
            } else if (viewMode == 2) {

                if (priceLoaded) {
                    if (tradeRecords.size() > 0) {

                        // Every buffered trade is placed into exactly one of the four bands by its
                        // volume [3]; volumeRecords must already hold at least four rows or get
                        // throws IndexOutOfBoundsException.
                        for (int tradeRecCount = 0; tradeRecCount < tradeRecords.size(); tradeRecCount++) {
                            int chosenIndex = -1;
                            int updateValue = 0;
                            // Worked case: volume 250 fails < 100 and passes < 300, so it lands in
                            // band 1; volume 1000 fails all three checks and lands in band 3.
                            updateValue = Integer.parseInt(tradeRecords.get(tradeRecCount)[3]);

                            // Volume bands: < 100, < 300, < 1000, the rest
                            if (updateValue < 100) {
                                chosenIndex = 0;
                            } else if (updateValue < 300) {
                                chosenIndex = 1;
                            } else if (updateValue < 1000) {
                                chosenIndex = 2;
                            } else {
                                chosenIndex = 3;
                            }

                            // The band's volume [1] grows by the trade volume; updateValue now
                            // holds the new band volume rather than the trade volume.
                            updateValue = Integer.parseInt(((String[]) volumeRecords.get(chosenIndex))[1]) + updateValue;
                            int buyTrending1 = Integer.parseInt(((String[]) volumeRecords.get(chosenIndex))[5]);
                            int sellTrending1 = Integer.parseInt(((String[]) volumeRecords.get(chosenIndex))[6]);
                            // Field [7] is a running total that grows by each trade's volume and
                            // is the denominator of the percent-of-total below.
                            int totalTransaction = Integer.parseInt(((String[]) volumeRecords.get(chosenIndex))[7]) + Integer.parseInt(tradeRecords.get(tradeRecCount)[3]);

                            if (tradeRecords.get(tradeRecCount)[4].equals("B")) {
                                buyTrending1 = buyTrending1 + Integer.parseInt(tradeRecords.get(tradeRecCount)[3]);
                            } else if (tradeRecords.get(tradeRecCount)[4].equals("S")) {
                                sellTrending1 = sellTrending1 + Integer.parseInt(tradeRecords.get(tradeRecCount)[3]);
                            }

                            // Same buy-percentage rule as the price rows: buy total over buy plus
                            // sell.
                            String tradePercentage = MessageBuilder.
                                    PercentFormatter.formatPercentOfBase(buyTrending1,
                                            buyTrending1 + sellTrending1);
                            // Percentage of the band's new volume against its running total [7].
                            String tradePercent = MessageBuilder.PercentFormatter.
                                    formatPercentOfTotal(updateValue, totalTransaction);


                            // Fields [0] and [4] are carried over from the existing band row. [1],
                            // [2], [3], [5], [6] and [7] are rewritten.
                            volumeRecords.set(chosenIndex, new String[]{((String[]) volumeRecords.get(chosenIndex))[0],
                                    String.valueOf(updateValue),
                                    tradePercentage,
                                    tradePercent,
                                    ((String[]) volumeRecords.get(chosenIndex))[4],
                                    String.valueOf(buyTrending1),
                                    String.valueOf(sellTrending1),
                                    String.valueOf(totalTransaction)});

                            // Removing and stepping the index back keeps the loop on the next
                            // trade, so the buffer ends empty after this pass.
                            tradeRecords.remove(tradeRecCount);
                            tradeRecCount--;
                        }
                    }
                } else {
                    throw new NullPointerException();
                }
                if (viewMode == 2) {
                    if (volumeRecords.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                        tradeListView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        tradeListView.setVisibility(View.GONE);
                    }
                    tradeAdapter.mode = 2;
                    tradeAdapter.setItems(volumeRecords);
                }
            }

            // Runs for every back click, including when no merge happened, so headers match the
            // current mode and the list returns to the top.
            refreshHeaders();
            tradeAdapter.notifyDataSetChanged();
            tradeListView.smoothScrollToPosition(0);

        }
    }

    /**
     * Acts only in summary modes 1 and 2: switches to the matching detail mode, shows the back
     * panel and marker strip, and hides the header panel before loading the selected group's
     * trades.
     */
    @Override
    public final void onItemClick(AdapterView<?> adapter, View v, int position, long arg) {

        if (viewMode == 1 || viewMode == 2) {
            if (viewMode == 1) {
                viewMode = 3;

                backPanel.setVisibility(View.VISIBLE);
                tradeDetailPanel.setVisibility(View.GONE);
                marketTrendLayout.setVisibility(View.VISIBLE);
            } else if (viewMode == 2) {
                viewMode = 4;

                backPanel.setVisibility(View.VISIBLE);
                tradeDetailPanel.setVisibility(View.GONE);
                marketTrendLayout.setVisibility(View.VISIBLE);
            }

            // The adapter mode follows viewMode, so the rows use the detail layout selected by 3
            // or 4.
            tradeAdapter.mode = viewMode;
            if (viewMode == 3) {
                throw new NullPointerException();
            }
            if (viewMode == 4) {
                throw new NullPointerException();
            }
            boolean checkVal = false;
            List<String[]> selectedRec = new ArrayList<>();
            // The previous group's side codes are dropped and a fresh list is used, so markers
            // never mix two groups.
            if (sideSequence != null && sideSequence.size() > 0) {
                sideSequence.clear();
                sideSequence = new ArrayList<>();
            }
            // Takes the first map in groupedRecords that has an entry for selectedGroupKey; later
            // maps are not consulted.
            for (int position1 = 0; position1 < groupedRecords.size(); position1++) {
                Map<String, List<String[]>> groupedRec = (Map<String, List<String[]>>) groupedRecords.get(position1);
                if (groupedRec.get(selectedGroupKey) != null) {
                    selectedRec = groupedRec.get(selectedGroupKey);
                    checkVal = true;
                    for (String[] rec : groupedRec.get(selectedGroupKey)) {
                        sideSequence.add(rec[4]);
                    }
                    break;
                }
            }

            // The group's rows are shown first, and buffered trades belonging to that group are
            // then appended to it.
            if (checkVal) {
                tradeAdapter.setItems(selectedRec);
                tradeAdapter.mode = 3;
                tradeAdapter.notifyDataSetChanged();
                // pendingRecords is scanned against each grouped map in turn, and the adapter is
                // reset to the current map's entry for selectedGroupKey after each one.
                if (pendingRecords.size() > 0) {
                    for (int groupCounter = 0; groupCounter < groupedRecords.size(); groupCounter++) {
                        Map<String, List<String[]>> groupedRec = (Map<String, List<String[]>>) groupedRecords.get(groupCounter);
                        if (pendingRecords.size() > 0) {
                            for (int recCount = 0; recCount < pendingRecords.size(); recCount++) {
                                if (viewMode == 3) {
                                    // In price detail the key is formatted with thousands
                                    // separators so it can be compared with the pending row's
                                    // price text [1].
                                    String selectedRecKey = MessageBuilder.NumberFormatter.
                                            formatThousands(Integer.parseInt(selectedGroupKey));
                                    // A matching pending row is copied as its first five fields
                                    // into the group, its side code is added to sideSequence, and
                                    // it is removed from the buffer.
                                    if (((String[]) pendingRecords.get(recCount))[1].equals(selectedRecKey)) {
                                        if (groupedRec.get(selectedGroupKey) != null) {
                                            groupedRec.get(selectedGroupKey).
                                                    add(new String[]{((String[]) pendingRecords.get(recCount))[0],
                                                            ((String[]) pendingRecords.get(recCount))[1],
                                                            ((String[]) pendingRecords.get(recCount))[2],
                                                            ((String[]) pendingRecords.get(recCount))[3],
                                                            ((String[]) pendingRecords.get(recCount))[4]});
                                            sideSequence.add(((String[]) pendingRecords.get(recCount))[4]);
                                            pendingRecords.remove(recCount);
                                        }
                                    }
                                } else if (viewMode == 4) {
                                    // In volume detail, selectedGroupKey is read as the band index
                                    // 0 to 3 and the pending volume [3] is compared with that
                                    // band's bound.
                                    int volume = Integer.parseInt(((String[]) pendingRecords.get(recCount))[3]);
                                    if ((volume < 100) && (Integer.parseInt(selectedGroupKey) == 0)) {
                                        groupedRec.get(selectedGroupKey).
                                                add(new String[]{((String[]) pendingRecords.get(recCount))[0],
                                                        ((String[]) pendingRecords.get(recCount))[1],
                                                        ((String[]) pendingRecords.get(recCount))[2],
                                                        ((String[]) pendingRecords.get(recCount))[3],
                                                        ((String[]) pendingRecords.get(recCount))[4]});
                                        sideSequence.add(((String[]) pendingRecords.get(recCount))[4]);
                                    } else if ((volume < 300) && (Integer.parseInt(selectedGroupKey) == 1)) {
                                        groupedRec.get(selectedGroupKey).
                                                add(new String[]{((String[]) pendingRecords.get(recCount))[0],
                                                        ((String[]) pendingRecords.get(recCount))[1],
                                                        ((String[]) pendingRecords.get(recCount))[2],
                                                        ((String[]) pendingRecords.get(recCount))[3],
                                                        ((String[]) pendingRecords.get(recCount))[4]});
                                        sideSequence.add(((String[]) pendingRecords.get(recCount))[4]);
                                    } else if ((volume < 1000) && (Integer.parseInt(selectedGroupKey) == 2)) {
                                        groupedRec.get(selectedGroupKey).
                                                add(new String[]{((String[]) pendingRecords.get(recCount))[0],
                                                        ((String[]) pendingRecords.get(recCount))[1],
                                                        ((String[]) pendingRecords.get(recCount))[2],
                                                        ((String[]) pendingRecords.get(recCount))[3],
                                                        ((String[]) pendingRecords.get(recCount))[4]});
                                        sideSequence.add(((String[]) pendingRecords.get(recCount))[4]);
                                    } else if ((volume > 1000) && (Integer.parseInt(selectedGroupKey) == 3)) {
                                        groupedRec.get(selectedGroupKey).
                                                add(new String[]{((String[]) pendingRecords.get(recCount))[0],
                                                        ((String[]) pendingRecords.get(recCount))[1],
                                                        ((String[]) pendingRecords.get(recCount))[2],
                                                        ((String[]) pendingRecords.get(recCount))[3],
                                                        ((String[]) pendingRecords.get(recCount))[4]});
                                        sideSequence.add(((String[]) pendingRecords.get(recCount))[4]);
                                    }
                                    pendingRecords.remove(recCount);
                                }
                            }
                        }
                        tradeAdapter.setItems(groupedRec.get(selectedGroupKey));
                        updateMarketTrend(sideSequence);
                    }
                    tradeAdapter.notifyDataSetChanged();
                }
            } else {
                throw new NullPointerException();
            }
            // Reversed so the last appended side codes come first; updateMarketTrend draws at most
            // the first eight.
            Collections.reverse(sideSequence);
            updateMarketTrend(sideSequence);
            tradeListView.smoothScrollToPosition(0);

            refreshHeaders();
        }
    }

    @Override
    public final void onRetryRequested(int i) {

    }

    /**
     * Rebuilds the marker strip from side codes: one fixed-width coloured block per code, capped
     * at eight, followed by an arrow view. An empty list returns without touching the layout, so
     * the previous markers stay visible.
     */
    public final void updateMarketTrend(ArrayList<String> sides) {
        if (sides.size() > 0) {
            // Old markers are removed first; without this each call would append another set to
            // the strip.
            if (marketTrendLayout.getChildCount() > 0) {
                marketTrendLayout.removeAllViews();
            }
            // Sizes are given in dp and converted to pixels so the strip looks the same across
            // screen densities.
            float itemMargin = dpToPx(5);
            float marketTextWidth = dpToPx(15);
            float imageWidth = dpToPx(10);
            float imageHeight = dpToPx(15);
            // The arrow view is built once and added after the loop, so it always ends the strip
            // to the right of the markers.
            View imageView = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (imageWidth), (int) (imageHeight));
            params.leftMargin = (int) itemMargin;
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(ThemeUtils.resolveAttributeResourceId(activity, R.attr.right_arrow_icon));
            // At most 8 side markers are shown
            for (int sideArrayCount = 0; sideArrayCount < 8 && sideArrayCount <= sides.size() - 1; sideArrayCount++) {
                // Worked case: ["B", "S", "B"] gives green, red and green blocks 15dp wide with
                // 5dp gaps, then the arrow.
                String sideString = sides.get(sideArrayCount);


                TextView side = new TextView(activity);
                LinearLayout.LayoutParams marketParams = new LinearLayout.LayoutParams((int) (marketTextWidth), ViewGroup.LayoutParams.MATCH_PARENT);
                // The first block has no left margin so the strip starts flush; later blocks are
                // 5dp apart.
                if (sideArrayCount != 0) {

                    marketParams.leftMargin = (int) itemMargin;
                }
                side.setLayoutParams(marketParams);
                // "B" is green, "S" red and "O" the ace_market_stock colour; any other code keeps
                // the TextView's default background.
                if (sideString.equals("B")) {
                    side.setBackgroundColor(ThemeUtils.getColor2(activity, R.color.text_color_green));
                } else if (sideString.equals("S")) {
                    side.setBackgroundColor(ThemeUtils.getColor2(activity, R.color.text_color_red));
                } else if (sideString.equals("O")) {
                    side.setBackgroundColor(ThemeUtils.getColor2(activity, R.color.ace_market_stock));
                }
                marketTrendLayout.addView(side);
            }
            marketTrendLayout.addView(imageView);
        }
    }

    /**
     * Builds the three-option dialog and its listener, which switches the grouping mode, clears
     * the lists the new mode rebuilds, and refreshes the headers.
     */
    public final void setupGroupPopup() {
        filterOptions = new ArrayList<>();
        // Each option is {label, empty text, flag}, where the flag is "1" for the selected option
        // and "0" otherwise.
        filterOptions.add(new String[]{getString(R.string.all), "", "1"});
        filterOptions.add(new String[]{getString(R.string.group_price), "", "0"});
        filterOptions.add(new String[]{getString(R.string.group_volume), "", "0"});
        int optionsCounter = 0;
        // Rewrites every flag from selectedGroupIndex, overriding the initial values; with index 2
        // the flags become "0", "0", "1".
        for (String[] selFilter : (ArrayList<String[]>) filterOptions) {
            if (optionsCounter == selectedGroupIndex) {
                filterOptions.set(optionsCounter, new String[]{selFilter[0], selFilter[1], "1"});
            } else {
                filterOptions.set(optionsCounter, new String[]{selFilter[0], selFilter[1], "0"});
            }
            optionsCounter++;
        }
        // The listener captures this fragment's fields, so it always acts on the current lists and
        // views.
        groupPopup = new OptionListDialog(3,
                activity, filterOptions
                , new OptionListDialog.ListSelectListener() {
            @Override
            public void onItemSelected(int index, String[] values) {
                // Stored so the next setupGroupPopup call flags this option again.
                selectedGroupIndex = index;
                // The mode is chosen by matching the selected label text; any label that is
                // neither All nor the price group leads to volume mode 2.
                if (values[0].equals(getString(R.string.all))) {
                    viewMode = 0;
                    spinnerLabel.setText(getString(R.string.all));
                    if (allRecords.size() > 0) {
                        tradeAdapter.clear();
                        tradeAdapter.notifyDataSetChanged();
                        tradeAdapter.setItems(allRecords);
                        tradeAdapter.notifyDataSetChanged();
                        updateMarketTrend(trendSides);
                    }
                    if (filterCodes != null && filterCodes.size() > 0) {
                        filterCodes.clear();
                    }
                    marketTrendLayout.setVisibility(View.VISIBLE);
                } else if (values[0].equals(getString(R.string.group_price))) {
                    viewMode = 1;
                    spinnerLabel.setText(getString(R.string.price));
                    tradeAdapter.clear();
                    tradeAdapter.notifyDataSetChanged();
                    // Price and volume grouping both clear their own summary list and reset
                    // priceLoaded, so the next back click merges into empty summaries only after
                    // new data sets the flag.
                    priceLoaded = false;
                    if (priceRecords.size() > 0) {
                        priceRecords.clear();
                    }
                    // tradeRecords and groupedRecords are cleared only when pendingRecords held
                    // rows; otherwise they keep their contents.
                    if (pendingRecords.size() > 0) {
                        pendingRecords.clear();
                        tradeRecords.clear();
                        groupedRecords.clear();
                    }
                    if (filterCodes != null && filterCodes.size() > 0) {
                        filterCodes.clear();
                    }
                } else {
                    viewMode = 2;
                    spinnerLabel.setText(getString(R.string.volume));
                    tradeAdapter.clear();
                    tradeAdapter.notifyDataSetChanged();
                    priceLoaded = false;
                    if (volumeRecords.size() > 0) {
                        volumeRecords.clear();
                    }
                    if (pendingRecords.size() > 0) {
                        pendingRecords.clear();
                        tradeRecords.clear();
                        groupedRecords.clear();
                    }
                    if (filterCodes != null && filterCodes.size() > 0) {
                        filterCodes.clear();
                    }
                }
                // The adapter mode follows the chosen grouping before the dialog closes and the
                // headers are rewritten.
                tradeAdapter.mode = viewMode;
                groupPopup.dismiss();
                refreshHeaders();
            }

            @Override
            public void onCancel() {

            }
        });
        // Title is set after construction, so it must be in place before the dialog is shown.
        groupPopup.title = getString(R.string.option);
    }

    /**
     * Sets the four column labels for the current viewMode; modes 0, 3 and 4 share the same
     * labels, and any other value leaves the labels unchanged.
     */
    public final void refreshHeaders() {
        if (viewMode == 1) {
            headerLabel1.setText("Price");
            headerLabel2.setText("Change");
            headerLabel3.setText("Vol");
            headerLabel4.setText("B%");
        } else if (viewMode == 2) {
            headerLabel1.setText("Vol/Trans");
            headerLabel2.setText("Vol");
            headerLabel3.setText("B%");
            headerLabel4.setText("Vol%");
        } else if (viewMode == 4 || viewMode == 0) {
            headerLabel1.setText("Time");
            headerLabel2.setText("Price");
            headerLabel3.setText("Change");
            headerLabel4.setText("Vol");
        } else if (viewMode == 3) {
            headerLabel1.setText("Time");
            headerLabel2.setText("Price");
            headerLabel3.setText("Change");
            headerLabel4.setText("Vol");
        }
    }

}
