package com.zenrevo.mystock;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zenrevo.mystock.fragment.IndicesFragment;
import com.zenrevo.mystock.fragment.IndicesListingFragment;
import com.zenrevo.mystock.fragment.MarketSummaryFragment;
import com.zenrevo.mystock.fragment.MarketSummaryListingFragment;
import com.zenrevo.mystock.fragment.MktSummaryDetailFragment;
import com.zenrevo.mystock.fragment.StockFragment;
import com.zenrevo.mystock.fragment.TopListFragment;

import org.junit.Test;

import stubs.Market;

/** Jobs 11-14: dashboard, market summary, indices, top lists. */
public class MarketJobsTest extends JobsTest {
    @Test
    public void theTopListRanksTheMostActiveStocksAndOpensOne() throws Exception {
        startLoggedIn();
        // Let the market trade a little.
        app.pause(3000);
        app.openMenu("Top Lists");
        Market market = app.stub.exchange.market;
        assertTrue(app.waitUntil(() -> app.top() instanceof TopListFragment && app.screen().contains(mostActive(market)), 5000));
        app.clickText(mostActive(market));
        assertTrue(app.waitUntil(() -> app.top() instanceof StockFragment, 3000));
    }

    static String mostActive(Market market) {
        synchronized (market) {
            return market.stocks.stream().max((a, b) -> Long.compare(a.volume, b.volume)).get().name;
        }
    }

    @Test
    public void aMarketSummaryCountOpensItsStocks() throws Exception {
        startLoggedIn();
        app.pause(3000);
        app.openMenu("Market");
        assertTrue(app.waitUntil(() -> app.top() instanceof MarketSummaryFragment && app.screen().contains("Whole Market"), 5000));
        ListView boards = (ListView) app.view("marketList");
        boards.getChildAt(0).findViewById(app.id("marketUp")).performClick();
        app.idle();
        assertTrue(app.waitUntil(() -> app.top() instanceof MktSummaryDetailFragment, 3000));
        Market market = app.stub.exchange.market;
        // Some stock that is up now is listed.
        assertTrue(app.waitUntil(() -> {
            synchronized (market) {
                return market.stocks.stream().anyMatch(s -> s.trades > 0 && s.last > s.prevClose && app.screen().contains(s.name));
            }
        }, 5000));
    }

    @Test
    public void aBoardOpensItsSectors() throws Exception {
        startLoggedIn();
        app.openMenu("Market");
        assertTrue(app.waitUntil(() -> app.top() instanceof MarketSummaryFragment && app.screen().contains("Whole Market"), 5000));
        // The main market's card.
        app.clickRow("marketList", 1);
        assertTrue(app.waitUntil(() -> app.top() instanceof MarketSummaryListingFragment
                && app.screen().contains("FINANCE") && app.screen().contains("ENERGY"), 5000));
    }

    @Test
    public void aFavouriteGroupWidgetIsAddedToTheDashboard() throws Exception {
        startLoggedIn();
        // The index card shows the indices' pushed values.
        assertTrue(app.waitUntil(() -> app.screen().contains("FBM KLCI"), 5000));
        app.pause(1100);
        app.clickText("+ Add widget");
        app.clickText("Favorites");
        assertTrue(app.waitUntil(() -> app.find("Banks") != null, 5000));
        app.clickText("Banks");
        assertTrue(app.waitUntil(() -> app.screen().contains("Favorites (Banks)") && app.screen().contains("MAYBANK"), 5000));
    }

    @Test
    public void theIndicesListOpensAnIndexPage() throws Exception {
        startLoggedIn();
        app.openMenu("Indices");
        assertTrue(app.waitUntil(() -> app.top() instanceof IndicesListingFragment && app.screen().contains("FBM ACE"), 5000));
        app.clickText("FBM ACE");
        assertTrue(app.waitUntil(() -> app.top() instanceof IndicesFragment && app.screen().contains("FBM ACE"), 3000));
    }
}
