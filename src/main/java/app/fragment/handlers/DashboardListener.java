/*
 * Market pager page listener that only keeps a reference to the dashboard fragment and overrides
 * no interface methods here.
 */
package app.fragment.handlers;

import app.adapter.MarketPagerAdapter;
import com.zenrevo.mystock.fragment.DashboardFragment;

public final class DashboardListener implements MarketPagerAdapter.PageListener {
    public final DashboardFragment fragment;

    public DashboardListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

}
