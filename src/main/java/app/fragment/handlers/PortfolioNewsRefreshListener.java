/*
 * Reloads the portfolio news list when the user pulls it down to refresh.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.custom_views.PullListView;
import com.zenrevo.mystock.fragment.PortfolioNewsFragment;

public final class PortfolioNewsRefreshListener implements PullListView.PullRefreshListener {

    public final PortfolioNewsFragment portfolioNewsFragment;

    public PortfolioNewsRefreshListener(PortfolioNewsFragment portfolioNewsFragment) {
        this.portfolioNewsFragment = portfolioNewsFragment;
    }

    @Override
    public void onRefresh() {
        // refreshing is raised before loadNews is called, so it already reads true for the whole
        // load.
        portfolioNewsFragment.refreshing = true;
        portfolioNewsFragment.loadNews();
    }
}
