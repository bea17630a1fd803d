/*
 * Builds and refreshes a list of financial rows for one stock and shows them in a ListView through
 * FinancialInfoAdapter. Each row is a four-string array: a label, two value columns and a trailing
 * "N". buildRows formats the full table once from stockData, and on later calls only redoes the
 * dividend yield row. updateData takes a newer quote and a price, derives marketCap, and rewrites
 * the P/E and dividend yield rows from it. Both methods need listView from onCreateView and share
 * rows, adapter and marketCap, so P/E values appear only after updateData has produced a positive
 * market cap.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;

import app.adapter.FinancialInfoAdapter;
import com.zenrevo.mystock.R;
import quote.QuoteData;
import app.date.ScreenInfo;
import app.format.MessageBuilder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

public class StockFinancialInfoFragment extends BaseFragment {

    public ListView listView;
    /**
     * Rows in display order: Date, Revenue, Net Profit, EPS, P/E Ratio, Dividend, Dividend Yield,
     * NAB. buildRows relies on this order when it overwrites index 6, and updateData finds rows by
     * the label in element 0.
     */
    public ArrayList rows;
    public FinancialInfoAdapter adapter;
    public double price;
    public QuoteData stockData;
    /**
     * Quote most recently passed to updateData, stored before the early returns; only its "141"
     * and "153" values are read.
     */
    public QuoteData lastData;
    /**
     * buildRows does anything only when this equals the integer under key "1" of stockData.
     */
    public int marketType;
    /**
     * Set only in updateData and read by buildRows; while it stays 0 the P/E cells built by
     * buildRows show "-".
     */
    public long marketCap = 0L;

    @Override
    public final void onRetryRequested(int retryCount) {
    }


    /**
     * Stores the quote and price first, then returns without touching rows while the view or quote
     * is missing. Otherwise it derives marketCap and refreshes only the P/E and dividend yield
     * rows of an existing list. It never creates rows, so buildRows must have run for anything to
     * show.
     */
    public final void updateData(QuoteData bd, double price) {
        lastData = bd;
        this.price = price;
        if (listView == null) return;
        if (lastData == null) return;

        // Key "141" may arrive as a Long or as a boxed int; both become a long, and an absent key
        // means 0.
        long nSharedIssued = 0L;
        if (lastData.get("141") != null) {
            if (lastData.get("141") instanceof Long) {
                nSharedIssued = (long) lastData.get("141");
            } else {
                nSharedIssued = Long.parseLong(String.valueOf((int)(lastData.get("141"))));
            }
        }
        // Per-share value used below only when price is not positive; formatThousands output may
        // carry grouping commas, which are stripped before parsing.
        String parVal = "0.00";
        if (lastData.get("153") != null) {
            parVal = MessageBuilder.NumberFormatter.formatThousands((int) lastData.get("153"));
        }
        // get market cap
        if (this.price > 0d) {
            // Example: 2,000,000 shares at price 1.25 gives 2,500,000; the cast drops any
            // fraction.
            marketCap = (long) (nSharedIssued * this.price);
        } else {
            // With no positive price, the "153" value stands in for price, e.g. a formatted
            // "1,500" parses as 1500, and times 1,000 shares gives 1,500,000.
            marketCap = (long) (Double.valueOf(parVal.replace(",", "")) * nSharedIssued);
        }
        if (rows != null) {
            // Refresh the rows that depend on the market cap and the price.
            for (int ii=0; ii<rows.size(); ii++) {
                String[] info = (String[])rows.get(ii);
                if (info[0].equals("P/E Ratio")) {
                    if (stockData != null && stockData.get(0, "163") != null && (int)stockData.get(0,"163")!=0) {
                        // Removing and then adding at the same index keeps the row's position. The
                        // row is rewritten only when the "163" value is present and non-zero;
                        // otherwise the old cells stay.
                        rows.remove(ii);
                        rows.add(ii, new String[] { "P/E Ratio", MessageBuilder.PercentFormatter.formatRatio((int)stockData.get(0,"163"),marketCap),
                                MessageBuilder.PercentFormatter.formatRatio((int)stockData.get(0,"169"),marketCap), "N" });
                    }
                }
                else if (info[0].equals("Dividend Yield")) {
                    // Also needs a positive price, since the yield is computed from price and the
                    // "166"/"172" values.
                    if (stockData != null && this.price > 0d && stockData.get(0, "166") != null && (int)stockData.get(0,"166")!=0) {
                        rows.remove(ii);
                        rows.add(ii, new String[] { "Dividend Yield", MessageBuilder.PercentFormatter.formatPercentRatio(this.price, (int)stockData.get(0,"166")),
                                MessageBuilder.PercentFormatter.formatPercentRatio(this.price, (int)stockData.get(0,"172")), "N" });
                    }
                }
            }

            // The adapter is created on the first call that reaches here; later calls point it at
            // the current list and notify it to redraw.
            if (adapter == null) {
                adapter = new FinancialInfoAdapter(activity, rows);
                listView.setAdapter(adapter);
            } else {
                adapter.rows = rows;
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Works only on stockData and does nothing unless marketType matches its key "1" value. A
     * first call fills rows with eight entries. A call while rows is non-empty keeps them and only
     * recomputes Dividend Yield at index 6 from the current price. listView must already be set by
     * onCreateView, because the adapter is attached to it at the end.
     */
    @SuppressWarnings("unchecked")
    public final void buildRows () {
        if (marketType == (Integer)stockData.get("1")) {
            if (rows != null && rows.size() != 0) {
                // Rows already built: refresh the dividend yield row.
                if (stockData.get("166") != null && (int)stockData.get("166") != 0 && stockData.get("172") != null
                        && (int)stockData.get("166") != 0) {
                    // Yield cells default to "-" and stay so when price is not positive or the
                    // formatter returns "0.00%".
                    String divYield1 = "-", divYield2 = "-";
                    if (price > 0d && !stockData.get("166").toString().equals("")) {
                        divYield1 = MessageBuilder.PercentFormatter.formatPercentRatio(price,(int)stockData.get(0,"166"));
                        if (divYield1.equals("0.00%")) divYield1 = "-";
                    }
                    if (price > 0d && !stockData.get("172").toString().equals("")) {
                        String yield2 = MessageBuilder.PercentFormatter.formatPercentRatio(price,(int)stockData.get(0,"172"));
                        if (!yield2.equals("0.00%")) divYield2 = yield2;
                    }
                    // Index 6 is the Dividend Yield row, in the order the else branch adds rows.
                    rows.set(6, new String[] { "Dividend Yield", divYield1, divYield2, "N" });
                }
            } else {
                rows = new ArrayList();
                String date_1="-", date_2="-";
                // Both dates are formatted when either key is present.
                if (stockData.get("161") != null || stockData.get("167") != null) {
                    date_1 = ScreenInfo.getInstance(activity).formatDate(stockData.get("","161").toString());
                    date_2 = ScreenInfo.getInstance(activity).formatDate(stockData.get("","167").toString());
                }
                rows.add(new String[] { "Date", date_1, date_2, "N" });

                String rev1 = "-", rev2 = "-";
                if (!stockData.get("", "162").toString().equals("")) {
                    // Appending "000" multiplies the integer string by 1000 before abbreviation,
                    // e.g. "1234" is passed as "1234000"; a result of "0.000" shows "-".
                    rev1 = MessageBuilder.NumberFormatter.formatAbbreviated(3,stockData.get("","162").toString()+"000");
                    if (rev1.equals("0.000")) rev1 = "-";
                }
                if (!stockData.get("", "168").toString().equals("")) {
                    rev2 = MessageBuilder.NumberFormatter.formatAbbreviated(3,stockData.get("","168").toString()+"000");
                    if (rev2.equals("0.000")) rev2 = "-";
                }
                rows.add(new String[] { "Revenue", rev1, rev2, "N" });

                // rev1 and rev2 are reused for Net Profit, so after this block they hold the Net
                // Profit cells that the P/E step below checks.
                rev1 = "-"; rev2 = "-";
                if (!stockData.get("", "163").toString().equals("")) {
                    rev1 = MessageBuilder.NumberFormatter.formatAbbreviated(3,stockData.get("","163").toString()+"000");
                    if (rev1.equals("0.000")) rev1 = "-";
                }
                if (!stockData.get("", "169").toString().equals("")) {
                    rev2 = MessageBuilder.NumberFormatter.formatAbbreviated(3,stockData.get("","169").toString()+"000");
                    if (rev2.equals("0.000")) rev2 = "-";
                }
                rows.add(new String[] { "Net Profit", rev1, rev2, "N" });

                String eps1 = stockData.get("","164").toString();
                String eps2 = stockData.get("","170").toString();
                if (!eps1.equals("")) {
                    // EPS is held in hundredths: 1234 becomes "12.34", and zero shows "-".
                    eps1 = String.format("%.2f",Float.parseFloat(eps1)/100);
                    if (eps1.equals("0.00")) eps1 = "-";
                } else {
                    eps1 = "-";
                }
                if (!eps2.equals("")) {
                    eps2 = String.format("%.2f",Float.parseFloat(eps2)/100);
                    if (eps2.equals("0.00")) eps2 = "-";
                } else {
                    eps2 = "-";
                }
                rows.add(new String[] { "EPS", eps1, eps2, "N" });
                // P/E Ratio
                String peRatio1 = "-", peRatio2 = "-";
                // A P/E cell is computed only with a positive marketCap and a non-blank Net Profit
                // cell in the same column.
                if (marketCap > 0L && !rev1.equals("-")) {
                    peRatio1 = MessageBuilder.PercentFormatter.formatRatio((int)stockData.get(0,"163"),marketCap);
                }
                if (marketCap > 0L && !rev2.equals("-")) {
                    peRatio2 = MessageBuilder.PercentFormatter.formatRatio((int)stockData.get(0,"169"),marketCap);
                }
                rows.add(new String[] { "P/E Ratio", peRatio1, peRatio2, "N" });

                // Dividend
                eps1 = stockData.get("","166").toString();
                eps2 = stockData.get("","172").toString();
                if (!eps1.equals("")) {
                    // Dividend uses the same hundredths scaling as EPS, e.g. 250 becomes "2.50".
                    eps1 = String.format("%.2f",Float.parseFloat(eps1)/100);
                    if (eps1.equals("0.00")) eps1 = "-";
                } else {
                    eps1 = "-";
                }
                if (!eps2.equals("")) {
                    eps2 = String.format("%.2f",Float.parseFloat(eps2)/100);
                    if (eps2.equals("0.00")) eps2 = "-";
                } else {
                    eps2 = "-";
                }
                rows.add(new String[] { "Dividend", eps1, eps2, "N" });
                // Dividend Yield
                String divYield1 = "-", divYield2 = "-";
                // Same yield rule as the refresh branch above: it needs a positive price, and
                // "0.00%" shows "-".
                if (stockData.get("166") != null) {
                    if (price > 0d && !stockData.get("166").toString().equals("")) {
                        divYield1 = MessageBuilder.PercentFormatter.formatPercentRatio(price,(int)stockData.get(0,"166"));
                        if (divYield1.equals("0.00%")) divYield1 = "-";
                    }
                }
                if (stockData.get("172") != null) {
                    if (price > 0d && !stockData.get("172").toString().equals("")) {
                        divYield2 = MessageBuilder.PercentFormatter.formatPercentRatio(price,(int)stockData.get(0,"172"));
                        if (divYield2.equals("0.00%")) divYield2 = "-";
                    }
                }
                rows.add(new String[] { "Dividend Yield", divYield1, divYield2, "N" });
                // NAB
                String fNab1 = stockData.get("","165").toString();
                String fNab2 = stockData.get("","171").toString();
                if (!fNab1.equals("")) {
                    // NAB is held in ten-thousandths: 12345 becomes "1.2345", and zero shows "-".
                    fNab1 = String.format("%.4f",Float.parseFloat(stockData.get("","165").toString())/10000);
                    if (fNab1.equals("0.0000")) fNab1 = "-";
                } else {
                    fNab1 = "-";
                }
                if (!fNab2.equals("")) {
                    fNab2 = String.format("%.4f",Float.parseFloat(stockData.get("","171").toString())/10000);
                    if (fNab2.equals("0.0000")) fNab2 = "-";
                } else {
                    fNab2 = "-";
                }
                rows.add(new String[] { "NAB", fNab1, fNab2, "N" });
            }

            if (adapter == null) {
                adapter = new FinancialInfoAdapter(activity, rows);
                listView.setAdapter(adapter);
            } else {
                adapter.rows = rows;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // listView is assigned before buildRows runs, because buildRows attaches the adapter to
        // it.
        View v = inflater.inflate(R.layout.fragment_stk_financial, container, false);
        listView = (ListView)v.findViewById(R.id.fiListView);
        // Build the rows if the stock data is already set.
        if (stockData != null) buildRows();
        return v;
    }

    @Override
    public final void onDestroyView () {
        super.onDestroyView();

        // With the adapter detached and rows, stockData and lastData nulled, the next onCreateView
        // builds nothing until stockData is set again, and buildRows then starts a fresh list.
        if (adapter != null) {
            adapter = null;
            listView.setAdapter(null);
        }
        rows = null;
        stockData = null;
        lastData = null;
    }
}
