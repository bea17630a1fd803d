/*
 * Turns one batch of quote lists into display rows for a favourites list, merges them into the
 * model's pending rows for that list, then refreshes the list on the UI thread. run() reads
 * parallel lists from the QuoteData and builds one row per entry in the list under "3". It merges
 * rows into model.pendingRows under the list id, matching them by code. If an adapter is
 * registered for that id, DelayedNotifier goes to the UI thread and waits 500 ms before
 * NotifyListingRunnable pushes the whole pending list into the adapter and refreshes the dashboard
 * adapter.
 */
package app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.zenrevo.mystock.R;

import quote.QuoteData;
import app.fragment.handlers.FavoriteClickListener;
import app.format.MessageBuilder;

import java.util.ArrayList;
import java.util.List;

public final class FavoriteUpdater implements Runnable {

    public final WidgetListAdapter model;
    public final QuoteData data;

    public FavoriteUpdater(WidgetListAdapter model, QuoteData data) {
        this.model = model;
        this.data = data;
    }

    @Override
    public final void run() {
        // The id under "66" keys both model.adapters and model.pendingRows by its decimal string,
        // so id 12 reads and writes the entries under "12".
        int stopId = (int) data.get("66");
        QuoteListAdapter adapter = (QuoteListAdapter) model.adapters.get(String.valueOf(stopId));
        List<String[]> aRows = new ArrayList<>();
        ArrayList _codeList = (ArrayList) data.get("1");
        ArrayList dataNames = (ArrayList) data.get("3");
        ArrayList lastPriceList = (ArrayList) data.get("6");
        ArrayList dataList = (ArrayList) data.get("87");
        ArrayList _dataList = (ArrayList) data.get("153");
        ArrayList dataList2 = (ArrayList) data.get("250");
        ArrayList _dataList2 = (ArrayList) data.get("152");

        // The loop runs over the size of dataNames, and every other list is read at the same
        // index, so each of them must have at least that many entries.
        for (int i = 0; i < dataNames.size(); i++) {
            double variance;
            int pClose;
            // The value from "152" is the reference when present and positive; otherwise the value
            // from "153" is used. For example, 0 under "152" and 1200 under "153" give pClose
            // 1200.
            if (_dataList2 != null && _dataList2.get(i) != null && (int) _dataList2.get(i) > 0)
                pClose = (int) _dataList2.get(i);
            else
                pClose = (int) _dataList.get(i);
            Integer volD = (Integer) dataList.get(i);
            String[] aRow = new String[9];
            aRow[0] = (String) dataNames.get(i);
            aRow[1] = String.valueOf(lastPriceList.get(i));
            aRow[2] = MessageBuilder.NumberFormatter.formatThousands(volD);
            // Worked example: 1250 under "87" against pClose 1200 gives diff 50. That becomes
            // variance 0.05, which is shown as "+0.050"; a diff of 0 is shown as "-".
            int diff = ((int) dataList.get(i) - pClose);
            if (diff == 0) {
                aRow[3] = "-";
            } else {
                variance = diff / 1000.0;
                // Values of magnitude 10 or more get two decimals and smaller ones get three, with
                // a "+" only for positive diffs. For example, diff -12000 gives "-12.00" and diff
                // 50 gives "+0.050".
                String valFrmt = Math.abs(variance) >= 10 ? diff > 0 ? String.format("+%.2f", (double) variance) : String.format("%.2f", (double) variance) : diff > 0 ? String.format("+%.3f", (double) variance) : String.format("%.3f", (double) variance);
                aRow[3] = (valFrmt);
            }
            aRow[4] = model.context.getString(R.string.type_favorite);
            // Index 5 keeps the raw integer diff as text, and index 6 holds the code that the
            // merge below uses as the row key.
            aRow[5] = String.valueOf(diff);
            aRow[6] = String.valueOf(_codeList.get(i));
            aRow[7] = (String) dataList2.get(i);
            aRow[8] = MessageBuilder.NumberFormatter.formatThousands((Integer) _dataList.get(i));
            aRows.add(aRow);
        }

        // On the first batch for this id the new list is stored as is. Later batches replace the
        // stored row with the same code in place, or append a row whose code is new, so the order
        // of existing rows is kept.
        if (model.pendingRows.get(String.valueOf(stopId)) == null) {
            model.pendingRows.put(String.valueOf(stopId), aRows);
        } else {
            List<String[]> _rows = (List<String[]>) model.pendingRows.get(String.valueOf(stopId));
            for (int i = 0; i < aRows.size(); i++) {
                String[] aRow = aRows.get(i);
                boolean isFound = false;
                for (int j = 0; j < _rows.size(); j++) {
                    String[] _aRow = (String[]) _rows.get(j);
                    String code = aRow[6];
                    String _code = _aRow[6];
                    if (code.equals(_code)) {
                        _rows.set(j, aRow);
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    _rows.add(aRow);
                }
            }
        }

        // Rows are stored even when no adapter is registered for this id; only the UI refresh is
        // skipped.
        if (adapter != null) {
            ((Activity) model.context).runOnUiThread(new DelayedNotifier(this, adapter, stopId));
        }
    }

    private final static class DelayedNotifier implements Runnable {
        private final FavoriteUpdater updater;
        private final QuoteListAdapter adapter;
        private final int i;

        DelayedNotifier(FavoriteUpdater updater, QuoteListAdapter adapter, int i) {
            this.updater = updater;
            this.adapter = adapter;
            this.i = i;
        }

        @Override
        public final void run() {
            // This runs on the UI thread, so the no-argument Handler binds to that thread's
            // looper; the refresh happens 500 ms later.
            new Handler().postDelayed(new NotifyListingRunnable(this), 500);
        }

        public final static class NotifyListingRunnable implements Runnable {
            private final DelayedNotifier notifier;

            NotifyListingRunnable(DelayedNotifier notifier) {
                this.notifier = notifier;
            }

            @Override
            public final void run() {
                // The adapter gets the whole pending list for this id, which has everything merged
                // so far and not just this batch.
                notifier.adapter.mergeRows((List<String[]>) notifier.updater.model.pendingRows.get(String.valueOf(notifier.i)));
                if (notifier.updater.model.listener != null) {
                    BaseAdapter listAdapter = ((FavoriteClickListener) notifier.updater.model.listener).fragment.dashboardAdapter;
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

}
