/*
 * Converts a list of order-status records into display rows for the order widget and hands them to
 * that widget's quote list. run builds every row on the calling thread. It then posts the row swap
 * and a dashboard refresh to the UI thread through the owner's context, which must be an Activity.
 * The rows are also stored in the owner's pendingRows under the order key, so a widget view bound
 * later can pick them up in getView.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.api.parser.data.OrderStatusModel;

import app.fragment.handlers.FavoriteClickListener;

import java.util.ArrayList;
import java.util.List;

public final class OrderStatusUpdater implements Runnable {
    public final WidgetListAdapter owner;

    public final List statuses;

    public OrderStatusUpdater(WidgetListAdapter owner, ArrayList statuses) {
        this.owner = owner;
        this.statuses = statuses;
    }

    @Override
    public void run() {
        final ArrayList rows = new ArrayList();
        // The lookup key is the order_id resource text; the result is null when no adapter is
        // registered under it, and then only pendingRows receives the rows.
        final QuoteListAdapter adapter = (QuoteListAdapter) this.owner.adapters.get(this.owner.context.getString(R.string.order_id));

        for (int i = 0; i < this.statuses.size(); ++i) {
            OrderStatusModel model = (OrderStatusModel) this.statuses.get(i);
            String orderStatus = model.status;

            // Map the raw order status to its display text.
            if (orderStatus.contains(this.owner.context.getString(R.string.odr_partial_matched))) {
                orderStatus = this.owner.context.getString(R.string.partial_matched);
            } else if (orderStatus.contains(this.owner.context.getString(R.string.odr_reduced))) {
                orderStatus = this.owner.context.getString(R.string.reduced);
            } else if (orderStatus.equals(this.owner.context.getString(R.string.odr_all_matched))) {
                orderStatus = this.owner.context.getString(R.string.all_matched);
            } else if (orderStatus.equals(this.owner.context.getString(R.string.odr_cancelled_rejected))) {
                orderStatus = this.owner.context.getString(R.string.cancel_rejected);
            } else if (orderStatus.equals(this.owner.context.getString(R.string.odr_modify_rejected))) {
                orderStatus = this.owner.context.getString(R.string.modify_rejected);
            } else if (orderStatus.equals(this.owner.context.getString(R.string.odr_amend_rejected))) {
                orderStatus = this.owner.context.getString(R.string.amend_rejected);
            }

            // The check uses the original model.status, not the mapped text, so only raw
            // partial-matched statuses keep their dots; for example "a.b" becomes "ab".
            if (!model.status.contains(this.owner.context.getString(R.string.odr_partial_matched))
                    && orderStatus.contains(".")) {
                orderStatus = orderStatus.replace(".", "");
            }

            // Column order read by QuoteListAdapter's vieworders branch: 0 name, 1 colour level
            // parsed as an int, 2 quantity, grouped for display, 3 status, 4 type tag selecting
            // that branch.
            String[] entry = {model.stockName, model.colorCode, model.quantity, orderStatus,
                    this.owner.context.getString(R.string.type_vieworders)};

            rows.add(entry);
        }

        if (adapter != null) {
            ((Activity) this.owner.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.replaceRows(rows);
                    WidgetListAdapter.WidgetActionListener actionListener = OrderStatusUpdater.this.owner.listener;
                    if (actionListener != null) {
                        // The listener is cast to FavoriteClickListener so its fragment's
                        // dashboard adapter can be told to redraw the outer widget list as well.
                        BaseAdapter baseAdapter = ((FavoriteClickListener) actionListener).fragment.dashboardAdapter;
                        if (baseAdapter != null)
                            baseAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        // This is stored even when no adapter exists yet; the same list object is also captured by
        // the posted runnable.
        this.owner.pendingRows.put(this.owner.context.getString(R.string.order_id), rows);
    }
}
