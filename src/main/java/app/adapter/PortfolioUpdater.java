/*
 * Builds portfolio display rows by matching held entries against quote lists, stores them in
 * model.pendingRows under the pf_id string, then pushes them to the portfolio adapter on the UI
 * thread. The first call for pf_id creates one row per held entry and uses a placeholder when no
 * quote matches. Later calls only replace stored rows whose code matches. A null data or rows
 * value clears the pending list and the adapter instead, and the final UI runnable is queued after
 * that clear.
 */
package app.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.zenrevo.mystock.R;

import quote.QuoteData;
import app.fragment.handlers.FavoriteClickListener;

import java.util.ArrayList;
import java.util.List;

public final class PortfolioUpdater implements Runnable {

    public final WidgetListAdapter model;
    public final QuoteData data;
    /**
     * Each element is a String[] in which index 8 is the code matched against the list under "2",
     * index 1 is numeric text, index 4 is copied into the row, and index 0 is the fallback name.
     */
    public final List rows;

    public PortfolioUpdater(WidgetListAdapter model, QuoteData data, List rows) {
        this.model = model;
        this.data = data;
        this.rows = rows;
    }

    @Override
    public final void run() {
        List<String[]> aRows58 = new ArrayList<>();
        // The portfolio adapter is registered under the pf_id resource string, and that same
        // string keys its pending rows.
        QuoteListAdapter adapter = (QuoteListAdapter) model.adapters.get(model.context.getString(R.string.pf_id));
        if (data != null && rows != null) {
            ArrayList dataList = (ArrayList) data.get("87");
            ArrayList dataNames = (ArrayList) data.get("3");
            ArrayList lastPriceList = (ArrayList) data.get("6");
            ArrayList _codeList = (ArrayList) data.get("1");
            ArrayList codeList = (ArrayList) data.get("2");
            ArrayList secCds2 = (ArrayList) data.get("250");
            ArrayList cmCodes = (ArrayList) data.get("153");

            // No stored list for pf_id means this is the first listing, so every held entry gets a
            // row, in the order of rows.
            if (model.pendingRows.get(model.context.getString(R.string.pf_id)) == null) {
                // first time listing
                for (int i = 0; i < rows.size(); i++) {
                    boolean isFound = false;
                    String[] a58 = (String[]) rows.get(i);

                    // Linear search over the quotes, so the cost grows with rows times quotes; the
                    // first quote whose code equals index 8 wins.
                    for (int j = 0; j < dataNames.size(); j++) {
                        String tCode = String.valueOf(codeList.get(j));
                        if (tCode.equals(a58[8])) {
                            // The row has 7 fields, with the code at index 5 as the merge key.
                            // Index 2 is index 1 rounded to three places, so "1.5" becomes
                            // "1.500"; non-numeric text throws NumberFormatException.
                            String[] aRow = {(String) dataNames.get(j),
                                    String.valueOf(lastPriceList.get(j)),
                                    String.format("%.3f", Float.parseFloat(a58[1])),
                                    a58[4],
                                    model.context.getString(R.string.type_portfolio),
                                    tCode, (String) secCds2.get(j)};
                            aRows58.add(aRow);
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        // A held entry with no quote still gets a row: its own name, blank price
                        // and sector, and its code so that later merges can find it.
                        String[] aRow = {a58[0], "", String.format("%.3f", Float.parseFloat(a58[1])), "", model.context.getString(R.string.type_portfolio), a58[8], ""};
                        aRows58.add(aRow);
                    }
                }
                model.pendingRows.put(model.context.getString(R.string.pf_id), aRows58);
            } else {
                // all subsequent requests
                for (int i = 0; i < rows.size(); i++) {
                    // Held entries without a matching quote produce no row on these later calls.
                    String[] a58 = (String[]) rows.get(i);
                    for (int j = 0; j < dataNames.size(); j++) {
                        String tCode = String.valueOf(codeList.get(j));
                        if (tCode.equals(a58[8])) {
                            String[] aRow = {(String) dataNames.get(j),
                                    String.valueOf(lastPriceList.get(j)),
                                    String.format("%.3f", Float.parseFloat(a58[1])),
                                    a58[4],
                                    model.context.getString(R.string.type_portfolio),
                                    tCode, (String) secCds2.get(j)};
                            aRows58.add(aRow);
                            break;
                        }
                    }
                }
                List<String[]> _rows = (List<String[]>) model.pendingRows.get(model.context.getString(R.string.pf_id));
                // An empty stored list is left as is, so nothing from this batch reaches it.
                if (_rows == null || _rows.size() <= 0) {
                    // do nothing
                } else {
                    for (int i = 0; i < aRows58.size(); i++) {
                        String[] aRow = aRows58.get(i);
                        for (int j = 0; j < _rows.size(); j++) {
                            String[] _aRow = (String[]) _rows.get(j);
                            String tCode = aRow[5];
                            String _tCode = _aRow[5];
                            // A new row replaces the stored row with the same code in place; a
                            // code not already stored is not added, so the row set stays as the
                            // first listing built it.
                            if (tCode.equals(_tCode)) {
                                _rows.set(j, aRow);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            ((Activity) model.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears both the stored rows and the adapter's rows, so the dashboard shows
                    // no portfolio entries.
                    model.pendingRows.put(model.context.getString(R.string.pf_id), null);
                    if (adapter != null) {
                        adapter.rows = null;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        ((Activity) model.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runnable is queued in every branch. After a clear it runs second and hands
                // setRows the null list that the clear just stored.
                if (adapter != null) {
                    // The adapter is given the stored list object itself, which later calls update
                    // in place.
                    adapter.setRows(((List<String[]>) model.pendingRows.get(model.context.getString(R.string.pf_id))));
                    if (model.listener != null) {
                        BaseAdapter listAdapter = ((FavoriteClickListener) model.listener).fragment.dashboardAdapter;
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

    }

}
