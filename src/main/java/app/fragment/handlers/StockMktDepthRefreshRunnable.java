/*
 * When run, refreshes the depth data of StockMktDepthFragment, and does nothing if the fragment is
 * no longer attached to its activity.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.fragment.StockMktDepthFragment;

public final class StockMktDepthRefreshRunnable implements Runnable {
    private final StockMktDepthFragment fragment;

    public StockMktDepthRefreshRunnable(StockMktDepthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.updateDepth();
        }
    }
}
