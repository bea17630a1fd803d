/*
 * Shows one market breakdown as a list. buildRows turns the parallel lists in marketData into one
 * QuoteData row per entry, fills two display columns whose content depends on valueSortMode, sorts
 * the rows by sortOrder and hands them to a MarketSummaryAdapter2. Tapping header1 cycles the name
 * sort in place, while tapping header3 cycles the value columns and rebuilds every row. The sector
 * argument is passed to the adapter, and title is put in the activity's title bar on creation and
 * whenever the fragment is shown again.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.mystock.R;

import app.adapter.MarketSummaryAdapter2;
import app.format.MessageBuilder;
import app.fragment.handlers.MarketSummaryItemListener;
import app.fragment.handlers.NewsTimeComparator;
import quote.QuoteData;

import java.util.ArrayList;
import java.util.Collections;

public class MarketSummaryListingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds parallel lists under keys such as "265", "6" and "211"; element i of each list belongs
     * to the same row.
     */
    public QuoteData marketData;
    public String title;
    /**
     * Built by buildRows and reordered in place by sorting and reversing; the adapter is given
     * this same list.
     */
    public ArrayList<QuoteData> rows;

    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    public TextView column1Header;
    public TextView column2Header;

    public MarketSummaryAdapter2 listAdapter;

    // 1004: total volume/value, 1005: transactions/buy percentage, 1006: averages
    public int valueSortMode = 1004;
    // 1000: original order, 1001: name ascending, 1002: name descending
    public int sortOrder = 1000;
    public String sector;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mktsummary_listing, container, false);

        Bundle bundle = this.getArguments();
        // Without arguments, sector stays null and the adapter is created with null.
        if (bundle != null) {
            sector = bundle.getString("sector");
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mylist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));


        RelativeLayout header1 = (RelativeLayout) rootView.findViewById(R.id.header1);
        RelativeLayout header2 = (RelativeLayout) rootView.findViewById(R.id.header2);
        RelativeLayout header3 = (RelativeLayout) rootView.findViewById(R.id.header3);
        column1Header = (TextView) rootView.findViewById(R.id.h3row1);
        column2Header = (TextView) rootView.findViewById(R.id.h3row2);

        header1.setOnClickListener(this);
        header2.setOnClickListener(this);
        header3.setOnClickListener(this);

        // The adapter is created here but only attached to the RecyclerView by buildRows.
        listAdapter = new MarketSummaryAdapter2(activity, sector);
        listAdapter.listener = new MarketSummaryItemListener(this);
        activity.titleText.setText(title);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        listAdapter = null;
        rows = null;
        marketData = null;
        recyclerView.setAdapter(null);
        activity = null;
        userSession = null;
    }

    /**
     * Replaces rows with a new list even when marketData is null; in that case nothing is
     * attached. Every list must have at least as many elements as the "265" list, and the "222"
     * and "223" elements must be Integers, or the loop throws.
     */
    public final void buildRows() {
        rows = new ArrayList<>();

        if (marketData != null) {
            ArrayList sectors = (ArrayList) marketData.get("265");
            ArrayList codes = (ArrayList) marketData.get("6");
            ArrayList vols = (ArrayList) marketData.get("211");
            ArrayList values = (ArrayList) marketData.get("221");
            ArrayList trans = (ArrayList) marketData.get("222");
            ArrayList percentage = (ArrayList) marketData.get("223");

            ArrayList highSes = (ArrayList) marketData.get("214");
            ArrayList vol1hr = (ArrayList) marketData.get("215");
            ArrayList values1hr = (ArrayList) marketData.get("216");
            ArrayList spr = (ArrayList) marketData.get("219");
            ArrayList lowSes = (ArrayList) marketData.get("217");

            for (int i = 0; i < sectors.size(); i++) {

                QuoteData row = new QuoteData();

                // Each put pairs element i with the key it was read from, so rows can be read back
                // by the same keys, as the name comparators do with "265".
                row.put(String.valueOf(sectors.get(i)), "265");
                row.put(String.valueOf(codes.get(i)), "6");
                row.put(String.valueOf(vols.get(i)), "211");
                row.put(String.valueOf(values.get(i)), "221");
                row.put(MessageBuilder.NumberFormatter.formatGrouped((Integer) trans.get(i)), "222");
                row.put(((Integer) percentage.get(i)).toString(), "223");
                row.put(String.valueOf(highSes.get(i)), "214");
                row.put(String.valueOf(vol1hr.get(i)), "215");
                row.put(String.valueOf(values1hr.get(i)), "216");
                row.put(String.valueOf(spr.get(i)), "219");
                row.put(String.valueOf(lowSes.get(i)), "217");

                String col1 = "", col2 = "";

                // The two display columns are stored under "999999" and "999990". Their headers
                // are set on every pass, so with no entries the headers keep their previous text.
                if (valueSortMode == 1004) {
                    column1Header.setText(getResources().getString(R.string.total_vol));
                    column2Header.setText(getResources().getString(R.string.total_val));
                    col1 = MessageBuilder.NumberFormatter.formatWithDecimals(0, String.valueOf(vols.get(i)));
                    col2 = MessageBuilder.NumberFormatter.formatWithDecimals(0, String.valueOf(values.get(i)));
                    row.put(col1, "999999");
                    row.put(col2, "999990");
                } else if (valueSortMode == 1005) {

                    column1Header.setText(getString(R.string.total_trans));
                    column2Header.setText(getString(R.string.buy_perc));
                    col1 = MessageBuilder.NumberFormatter.formatGrouped((Integer) trans.get(i));
                    col2 = MessageBuilder.NumberFormatter.formatPercentInt(String.valueOf(percentage.get(i)));
                    row.put(col1, "999999");
                    row.put(col2, "999990");

                } else if (valueSortMode == 1006) {

                    column1Header.setText(getString(R.string.avg_vol));
                    column2Header.setText(getString(R.string.avg_val));

                    String totalVolume = String.valueOf(vols.get(i));
                    String totalTransaction = String.valueOf(trans.get(i));
                    // With zero transactions the average is 0 rather than a division by zero. For
                    // example, volume 1500 over 4 transactions gives 375.0, which becomes 375
                    // before grouping.
                    double averageVolume = Double.parseDouble(totalTransaction) != 0 ? Double.parseDouble(totalVolume) / Double.parseDouble(totalTransaction) : 0.0;
                    String formattedValue = MessageBuilder.NumberFormatter.formatWithDecimals(2, String.valueOf(averageVolume));
                    // Commas are stripped because Double.parseDouble cannot read grouping
                    // separators.
                    if (formattedValue.contains(",")) {
                        formattedValue = formattedValue.replace(",", "");
                    }
                    String averageVol = String.valueOf((int) Math.round(Double.valueOf(Double.parseDouble(formattedValue)).doubleValue()));
                    averageVol = MessageBuilder.NumberFormatter.formatGroupedString(averageVol);

                    String totalValue = String.valueOf(values.get(i));
                    double averageValue = Double.parseDouble(totalTransaction) != 0 ? Double.parseDouble(totalValue) / Double.parseDouble(totalTransaction) : 0.0;
                    // A non-positive average becomes "0" without formatting. The value average is
                    // formatted with no decimals, while the volume average is rounded from two.
                    formattedValue = averageValue > 0 ? MessageBuilder.NumberFormatter.formatWithDecimals(0, String.valueOf(averageValue)) : "0";
                    if (formattedValue.contains(",")) {
                        formattedValue = formattedValue.replace(",", "");
                    }
                    String avgVal = MessageBuilder.NumberFormatter.formatGroupedString(formattedValue);

                    row.put(averageVol, "999999");
                    row.put(avgVal, "999990");
                }
                rows.add(row);
            }

            // Order 1000 uses NewsTimeComparator. Any other order re-applies the name sort, so a
            // rebuild keeps the chosen direction.
            if (sortOrder == 1000) {
                Collections.sort(rows, new NewsTimeComparator());
            } else {
                sortRows(sortOrder);
            }

            this.listAdapter.items = rows;
            recyclerView.setAdapter(listAdapter);
        }
    }

    @Override
    public final void onHiddenChanged(boolean on) {
        super.onHiddenChanged(on);
        if (!on && activity != null) {
            activity.titleText.setText(title);
        }
    }

    @Override
    public final void onRetryRequested(int number) {
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // Header1 cycles 1000, then 1001, 1002, 1001 and so on. The first tap sorts by name,
            // and later taps only reverse the list, which works because rows are already sorted in
            // the opposite direction.
            case R.id.header1:
                if (sortOrder == 1000) {
                    sortRows(1001);
                } else if (sortOrder == 1001) {
                    sortOrder = 1002;
                    Collections.reverse(rows);
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    sortOrder = 1001;
                    Collections.reverse(rows);
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;

            // Header3 steps 1004, 1005, 1006 and back to 1004, then rebuilds all rows because the
            // display columns are computed per mode. The adapter also learns the new mode through
            // listType.
            case R.id.header3:
                if (valueSortMode == 1004) {
                    valueSortMode = 1005;
                } else if (valueSortMode == 1005) {
                    valueSortMode = 1006;
                } else if (valueSortMode == 1006) {
                    valueSortMode = 1004;
                }
                buildRows();

                if (listAdapter != null) {
                    listAdapter.listType = valueSortMode;
                    listAdapter.items = rows;
                    listAdapter.notifyDataSetChanged();
                }
        }
    }

    /**
     * Sorts rows by the "265" text: 1001 sorts ascending and any other value sorts descending, and
     * sortOrder records which one was used. A null rows list leaves sortOrder unchanged.
     */
    public final void sortRows(int sortMode) {

        if (rows == null) {
            return;
        }

        if (sortMode == 1001) {
            sortOrder = 1001;
            Collections.sort(rows, new AscendingNameComparator());

        } else {
            sortOrder = 1002;
            Collections.sort(rows, new DescendingNameComparator());

        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

}
