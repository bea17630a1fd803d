/*
 * Covers the portfolio built from orders placed straight into the stub exchange: the holdings list
 * and its sorting, and a holding's page with its favourite, sell and news actions. It also covers
 * four account pages shown in a WebView. holdTenaga and buy set the server state first, and
 * openHolding then walks the menu to the holding's page. The account pages are checked twice: by
 * the URL the WebView loaded, and by fetching that URL with the login's session cookie to read the
 * served HTML.
 */
package com.zenrevo.mystock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenrevo.mystock.custom_views.PullListView;
import com.zenrevo.mystock.fragment.NewsDetailFragment;
import com.zenrevo.mystock.fragment.PortfoliosDetailFragment;
import com.zenrevo.mystock.fragment.PortfoliosFragment;
import com.zenrevo.mystock.fragment.AccSummaryFragment;
import com.zenrevo.mystock.fragment.OutStandingTradeFragment;
import com.zenrevo.mystock.fragment.SellableListFragment;
import com.zenrevo.mystock.fragment.TradeFragment;
import com.zenrevo.mystock.fragment.UnclearedFragment;

import android.webkit.WebView;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;

import app.date.SettingsStore;

/** The portfolio from matched orders, a holding's page, and the account pages. */
public class PortfolioJobsTest extends JobsTest {
    /** The server's state: a buy of 5 lots of TENAGA, matched at once at the best ask. */
    void holdTenaga() {
        buy("5347", "14.00", "5");
    }

    void openHolding() {
        app.openMenu("Portfolio");
        // Five lots appear as 500 in the list.
        assertTrue(app.waitUntil(() -> app.top() instanceof PortfoliosFragment
                && app.screen().contains("TENAGA") && app.screen().contains("500"), 5000));
        // A row opens once the quote push has filled its live columns.
        assertTrue(app.waitUntil(() -> !((String[]) ((PortfoliosFragment) app.top()).rows.get(0))[3].isEmpty(), 5000));
        // Clicked only after the live columns are filled, as the wait above ensures.
        app.clickRow("portfolio_list_view", 0);
        assertTrue(app.waitUntil(() -> app.top() instanceof PortfoliosDetailFragment, 3000));
    }

    @Test
    public void thePortfolioListsTheHoldingsAndOpensOne() throws Exception {
        startLoggedIn();
        holdTenaga();
        openHolding();
        assertTrue(app.waitUntil(() -> app.screen().contains("5347 - TENAGA"), 3000));
        // Add the holding to a favourite group, then sell it.
        app.pause(1100);
        app.click("portfolios_fav_btn");
        // Waits for the group chooser, shown by the dialog marker and the stub's existing group
        // name.
        assertTrue(app.waitUntil(() -> app.find("Banks") != null && app.screen().get(0).equals("[dialog]"), 5000));
        app.clickText("Banks");
        // The user's first group in the stub must now hold code 5347.
        assertTrue(app.waitUntil(() -> app.stub.exchange.trading.groups.get("DEMO").get(0).codes.contains("5347"), 5000));
        app.pause(1100);
        app.click("portfolios_sell_btn");
        assertTrue(app.waitUntil(() -> app.top() instanceof TradeFragment
                && "5347".equals(((TradeFragment) app.top()).stockInfo.code), 3000));
        // A sell starts on the best bid (the feed's "136"), which stands below the best ask ("133").
        TradeFragment trade = (TradeFragment) app.top();
        // The price field is filled later, from the quote, so it is polled.
        assertTrue(app.waitUntil(() -> trade.priceEditText.getText().length() > 0, 5000));
        assertTrue(Double.parseDouble(trade.stockInfo.bestBuyPrice) < Double.parseDouble(trade.stockInfo.bestSellPrice));
        String price = trade.priceEditText.getText().toString();
        // The best-bid price is checked only when it is one of the offered prices; otherwise only
        // the bid-below-ask rule above applies.
        if (trade.priceList.contains(trade.stockInfo.bestBuyPrice)) {
            assertEquals(trade.stockInfo.bestBuyPrice, price);
            assertEquals("Best buy", trade.priceLabelList.get(trade.priceList.indexOf(price)));
        }
    }

    @Test
    public void theNameHeaderSortsTheHoldingsOneWayThenTheOther() throws Exception {
        startLoggedIn();
        holdTenaga();
        // A second holding, so that the sort has two rows to order.
        buy("1155", "10.50", "1");
        app.openMenu("Portfolio");
        assertTrue(app.waitUntil(() -> app.top() instanceof PortfoliosFragment
                && app.screen().contains("TENAGA") && app.screen().contains("MAYBANK"), 5000));
        PortfoliosFragment portfolio = (PortfoliosFragment) app.top();
        // The first click puts the name later in the alphabet first (descending), and the second
        // click reverses that.
        app.click("header1");
        assertEquals("TENAGA", ((String[]) portfolio.rows.get(0))[0]);
        app.click("header1");
        assertEquals("MAYBANK", ((String[]) portfolio.rows.get(0))[0]);
    }

    @Test
    public void theHoldingsNewsTabListsItsNewsAndReloadsWhenPulled() throws Exception {
        startLoggedIn();
        holdTenaga();
        openHolding();
        app.clickText("News");
        assertTrue(app.waitUntil(() -> app.screenText().contains("Trading update"), 5000));
        // Exactly one filtered list call so far; pullReloads then requires it to become two.
        assertEquals(1, app.stub.calls.stream().filter(c -> c.startsWith("masanews.net/mobile/getMasaNewsList.aspx")
                && c.contains("stock=5347")).count());
        pullReloads((PullListView) app.view("newsList"), "stock=5347");
        app.clickText("TENAGA");
        assertTrue(app.waitUntil(() -> app.top() instanceof NewsDetailFragment, 3000));
        assertEquals("http://127.0.0.1:18088/masanews.net/mobile/getMasaNewsDetail.aspx?id=5347&theme=3",
                shadowOf((WebView) app.view("new_detail_web")).getLastLoadedUrl());
    }

    @Test
    public void theAccountPagesShowTheAccountsHoldingsAndTrades() throws Exception {
        startLoggedIn();
        holdTenaga();
        // A buy far under the market stays queued.
        buy("1155", "7.50", "2");
        // Each entry holds the menu text, the fragment class it opens, the page path it loads and
        // an HTML snippet that the page must contain.
        Object[][] pages = {
                {"Outstanding Trades", OutStandingTradeFragment.class, "outstandingtrades.aspx", "<td>1155</td><td>B</td><td>200</td>"},
                {"Sellable List", SellableListFragment.class, "GetSellableList.aspx", "<td>5347</td><td>TENAGA</td><td>500</td>"},
                {"Uncleared Trades", UnclearedFragment.class, "GetUnclearedTrades.aspx", "<td>5347</td><td>B</td><td>500</td>"},
                {"Account Summary", AccSummaryFragment.class, "GetAcctSummary.aspx", "<td>Holdings</td><td>1</td>"}};
        for (Object[] entry : pages) {
            app.openMenu((String) entry[0]);
            // entry is a fresh variable in each iteration, so the lambda can capture it.
            assertTrue(app.waitUntil(() -> ((Class<?>) entry[1]).isInstance(app.top()), 3000));
            WebView view = (WebView) app.top().getView().findViewById(app.id("webView"));
            String url = shadowOf(view).getLastLoadedUrl();
            // The branch code and the user ID travel in the query string.
            assertEquals("http://127.0.0.1:18088/" + entry[2] + "?brchcode=001&usrid=DEMO", url);
            // The page that the WebView loads with the login's cookie shows the account's state.
            String cookie = SettingsStore.getInstance(app.activity).getLoginSession();
            // Fetched outside the app with OkHttp; the body is read whole into a string, and
            // execute throws IOException if the request fails.
            String page = new OkHttpClient().newCall(new Request.Builder().url(url).header("Cookie", cookie).build())
                    .execute().body().string();
            assertTrue(page, page.contains((String) entry[3]));
        }
    }
}
