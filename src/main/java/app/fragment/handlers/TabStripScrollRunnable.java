/*
 * When run, smoothly scrolls the fragment's tab strip to x equal to its own right edge and y equal
 * to its top, both read in parent coordinates.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.custom_views.PagerSlidingTabStrip;
import com.zenrevo.mystock.fragment.StockFragment;

public final class TabStripScrollRunnable implements Runnable {
    private final StockFragment fragment;

    public TabStripScrollRunnable(StockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        PagerSlidingTabStrip tabs = fragment.tabStrip;
        tabs.smoothScrollTo(tabs.getRight(), fragment.tabStrip.getTop());
    }
}
