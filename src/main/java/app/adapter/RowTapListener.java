/*
 * Forwards a click on a market-summary row to the owner's listener as a row selection at the fixed
 * position; the listener must be a MktSummaryItemClickListener.
 */
package app.adapter;

import android.view.View;

import app.fragment.handlers.MktSummaryItemClickListener;

public final class RowTapListener implements android.view.View.OnClickListener {
    public final MarketDetailAdapter owner;

    public final int position;

    public RowTapListener(MarketDetailAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ((MktSummaryItemClickListener) owner.listener).onRowSelected(this.position);
    }
}
