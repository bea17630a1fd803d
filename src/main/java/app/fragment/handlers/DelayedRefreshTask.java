/*
 * Runnable that hands the waiting quote to the quote fragment when it runs later.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.fragment.StockQuoteFragment2;

/** Shows the quote that arrived before the quote tab's list existed. */
public final class DelayedRefreshTask implements Runnable {
    private final StockQuoteFragment2 fragment;

    public DelayedRefreshTask(StockQuoteFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skipped when the fragment has been removed by the time the task runs.
        if (fragment.isAdded()) {
            fragment.applyPendingData();
        }
    }
}
