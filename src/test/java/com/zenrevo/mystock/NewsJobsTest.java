/*
 * Checks the news lists reached from three places: the news menu, a stock page's news tab and the
 * dashboard's third header card. It watches both the stub's recorded call paths and the rows drawn
 * on screen. Each list is then reloaded with pullReloads, which requires exactly one further
 * matching call. Tapping an item must load that item's detail page, carrying its id, into the
 * WebView.
 */
package com.zenrevo.mystock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenrevo.mystock.custom_views.PullListView;
import com.zenrevo.mystock.fragment.DashboardFragment;
import com.zenrevo.mystock.fragment.NewsDetailFragment;
import com.zenrevo.mystock.fragment.NewsFragment;
import com.zenrevo.mystock.fragment.StockFragment;

import org.junit.Test;

/** The news lists from the news server and a news page. */
public class NewsJobsTest extends JobsTest {
    @Test
    public void theNewsListOpensAnItemsPage() throws Exception {
        startLoggedIn();
        app.openMenu("News");
        assertTrue(app.waitUntil(() -> app.top() instanceof NewsFragment && app.screen().contains("MAYBANK"), 5000));
        // Reloaded before the tap, so the pull is checked on the list as first loaded.
        pullReloads((PullListView) app.view("newsList"), "getMasaNewsList.aspx");
        app.clickText("MAYBANK");
        assertTrue(app.waitUntil(() -> app.top() instanceof NewsDetailFragment, 3000));
        assertEquals("http://127.0.0.1:18088/masanews.net/mobile/getMasaNewsDetail.aspx?id=1155&theme=3",
                shadowOf((WebView) app.view("new_detail_web")).getLastLoadedUrl());
    }

    @Test
    public void theStockPagesNewsTabListsOnlyThatStocksNews() throws Exception {
        startLoggedIn();
        assertTrue(app.openStock("TENAGA"));
        ((StockFragment) app.top()).viewPager.setCurrentItem(6);
        assertTrue(app.waitUntil(() -> app.stub.calls.stream()
                .anyMatch(c -> c.startsWith("masanews.net/mobile/getMasaNewsList.aspx") && c.contains("stock=5347")), 5000));
        assertTrue(app.waitUntil(() -> app.find("TENAGA") != null && app.screenText().contains("Trading update"), 3000));
        // News of another stock must not appear in a list filtered to code 5347.
        assertTrue(app.find("MAYBANK") == null);
        pullReloads(((StockFragment) app.top()).pagerAdapter.newsFragment.newsList, "stock=5347");
    }

    @Test
    public void theDashboardsNewsPageLoadsTheBursaNews() throws Exception {
        startLoggedIn();
        DashboardFragment dashboard = (DashboardFragment) app.top();
        dashboard.headerPager.setCurrentItem(2);
        app.idle();
        assertTrue(app.waitUntil(() -> app.stub.calls.stream()
                .filter(c -> c.startsWith("masanews.net/mobile/getMasaNewsList.aspx")).count() > 0, 5000));
        // The list counts as complete once the adapter holds as many items as the stub market has
        // stocks.
        assertTrue(app.waitUntil(() -> dashboard.headerPagerAdapter.newsFragment.newsAdapter.newsItems.size()
                == app.stub.exchange.market.stocks.size(), 5000));
        pullReloads(dashboard.headerPagerAdapter.newsFragment.newsList, "getMasaNewsList.aspx");
    }
}
