/*
 * Drives the market screens against a stub market that keeps trading while a test runs: the top
 * lists, the market summary and its detail tabs, a board's sector listing, the dashboard's header
 * cards and widgets, and the indices list. Prices and volumes move, so the assertions read the
 * stub's current state under its lock (mostActive, listsAStock) and poll with timeouts instead of
 * expecting fixed rows. widget and widgetShows scroll the dashboard's widget list to find a widget
 * by its title, because rows out of view have no child view.
 */
package com.zenrevo.mystock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenrevo.mystock.fragment.DashboardFragment;
import com.zenrevo.mystock.fragment.DefaultIndicesFragment;
import com.zenrevo.mystock.fragment.DefaultMktSummaryFragment;
import com.zenrevo.mystock.fragment.IndicesFragment;
import com.zenrevo.mystock.fragment.IndicesListingFragment;
import com.zenrevo.mystock.fragment.MarketSummaryFragment;
import com.zenrevo.mystock.fragment.MarketSummaryListingFragment;
import com.zenrevo.mystock.fragment.MktSummaryDetailFragment;
import com.zenrevo.mystock.fragment.PortfoliosFragment;
import com.zenrevo.mystock.fragment.StockFragment;
import com.zenrevo.mystock.fragment.TopListFragment;
import com.zenrevo.mystock.fragment.TopListingFragment;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import app.date.ThemeUtils;
import quote.QuoteData;
import stubs.AppDriver;
import stubs.Market;
import stubs.Trading;

/** Dashboard, market summary, indices, top lists. */
public class MarketJobsTest extends JobsTest {
    @Test
    public void theTopListRanksTheMostActiveStocksSharesItsHeaderToggleAndOpensOne() throws Exception {
        startLoggedIn();
        // Let the market trade a little.
        app.pause(3000);
        app.openMenu("Top Lists");
        Market market = app.stub.exchange.market;
        // The expected name is recomputed on every poll, because the stub's volumes keep changing.
        assertTrue(app.waitUntil(() -> app.top() instanceof TopListFragment && app.screen().contains(mostActive(market)), 5000));
        // The name header shows codes under the names, on this tab and on those opened after it.
        TopListFragment lists = (TopListFragment) app.top();
        ((TopListingFragment) lists.adapter.getItem(0)).getView().findViewById(app.id("header1")).performClick();
        // idle runs the pending main-thread work, so the header change is drawn before the screen
        // is read.
        app.idle();
        assertTrue(app.screen().contains("Stock code") && market.stocks.stream().anyMatch(st -> app.screen().contains(st.code)));
        lists.viewPager.setCurrentItem(3);
        app.idle();
        // Polled, because the fourth tab's page may not be built yet when setCurrentItem returns.
        assertTrue(app.waitUntil(() -> "Stock code".equals(((TopListingFragment) lists.adapter.getItem(3)).headerLeftBottom.getText().toString()), 5000));
        lists.viewPager.setCurrentItem(0);
        app.idle();
        // Recomputed at the tap, so if the volumes changed meanwhile, the stock tapped is the one
        // that is most active now.
        app.clickText(mostActive(market));
        assertTrue(app.waitUntil(() -> app.top() instanceof StockFragment, 3000));
    }

    /**
     * Holds the market's monitor while the stocks are streamed; get() throws
     * NoSuchElementException if the market has no stocks.
     */
    static String mostActive(Market market) {
        synchronized (market) {
            return market.stocks.stream().max((a, b) -> Long.compare(a.volume, b.volume)).get().name;
        }
    }

    @Test
    public void aMarketSummaryCountOpensItsStocksAndOneGoesIntoAFavouriteGroup() throws Exception {
        startLoggedIn();
        // Three seconds of trading, so that some stocks are up before the summary is read.
        app.pause(3000);
        app.openMenu("Market");
        assertTrue(app.waitUntil(() -> app.top() instanceof MarketSummaryFragment && app.screen().contains("Whole Market"), 5000));
        ListView boards = (ListView) app.view("marketList");
        // The up count on the first board row opens the detail list of rising stocks.
        boards.getChildAt(0).findViewById(app.id("marketUp")).performClick();
        app.idle();
        assertTrue(app.waitUntil(() -> app.top() instanceof MktSummaryDetailFragment, 3000));
        Market market = app.stub.exchange.market;
        // Some stock that is up now is listed.
        assertTrue(app.waitUntil(() -> listsAStock(market, s -> s.last > s.prevClose), 5000));
        // A tab that scrolled out of reach lists its stocks again when it comes back.
        ViewPager tabs = ((MktSummaryDetailFragment) app.top()).pager;
        tabs.setCurrentItem(4, false);
        app.idle();
        tabs.setCurrentItem(0, false);
        app.idle();
        assertTrue(app.waitUntil(() -> listsAStock(market, s -> s.last > s.prevClose), 5000));
        // A row's stock goes into a new favourite group.
        app.view("market_stocks_list_view_item_add_fav_btn").performClick();
        assertTrue(app.waitUntil(() -> app.find("Add new group") != null, 5000));
        app.clickText("Add new group");
        app.type("new_group_edittext", "Risers");
        app.click("add_btn");
        assertTrue(app.waitUntil(() -> app.find("Risers") != null, 5000));
        app.pause(1100);
        app.clickText("Risers");
        List<Trading.Group> groups = app.stub.exchange.trading.groups.get("DEMO");
        // Polls the stub's stored groups, so the add must have reached the server, with exactly
        // one code in the new group.
        assertTrue(app.waitUntil(() -> groups.stream().anyMatch(g -> g.name.equals("Risers") && g.codes.size() == 1), 5000));
        // A row's name opens the stock (the live list may reorder, so the first row is tapped where it stands).
        app.tap(app.view("market_stocks_list_view_item_stock_name"));
        assertTrue(app.waitUntil(() -> app.top() instanceof StockFragment, 3000));
    }

    @Test
    public void aBoardOpensItsSectorsSortedByNameOrVolumeWithSwitchedColumns() throws Exception {
        startLoggedIn();
        app.openMenu("Market");
        assertTrue(app.waitUntil(() -> app.top() instanceof MarketSummaryFragment && app.screen().contains("Whole Market"), 5000));
        // The main market's card.
        app.clickRow("marketList", 1);
        assertTrue(app.waitUntil(() -> app.top() instanceof MarketSummaryListingFragment
                && app.screen().contains("FINANCE") && app.screen().contains("ENERGY"), 5000));
        // Busiest sector first; the name header sorts by name, then the other way.
        MarketSummaryListingFragment sectors = (MarketSummaryListingFragment) app.top();
        // Checks the rows' strings under "211" as numbers, largest first; sorted also needs at
        // least two rows to pass.
        assertTrue(sorted(sectors.rows, "211", Comparator.comparing((String v) -> Long.parseLong(v)).reversed()));
        app.click("header1");
        // The name header sorts on the strings under "265", ascending on the first click and
        // descending on the second.
        assertTrue(sorted(sectors.rows, "265", Comparator.naturalOrder()));
        app.click("header1");
        assertTrue(sorted(sectors.rows, "265", Comparator.reverseOrder()));
        // The value header switches the columns: transactions and buy rate, then averages.
        app.click("header3");
        assertEquals("Total trans", sectors.column1Header.getText().toString());
        // After the switch, the first row's "999999" entry must hold the same value as its "222"
        // entry.
        assertEquals(sectors.rows.get(0).get("222"), sectors.rows.get(0).get("999999"));
        app.click("header3");
        assertEquals("Avg vol", sectors.column1Header.getText().toString());
    }

    /**
     * Compares each adjacent pair of rows on the string under key and fails at the first pair in
     * the wrong order; a value that is not a String makes the cast throw. Zero or one row returns
     * false, so an empty listing never counts as sorted. Example: "3", "2", "1" with the reversed
     * numeric comparator gives compare("3","2") < 0 and compare("2","1") < 0, so the result is
     * true.
     */
    static boolean sorted(List<QuoteData> rows, String key, Comparator<String> order) {
        for (int i = 1; i < rows.size(); i++) {
            if (order.compare((String) rows.get(i - 1).get(key), (String) rows.get(i).get(key)) > 0) {
                return false;
            }
        }
        return rows.size() > 1;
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
        // A row's price and change are coloured by the change: up, down or unchanged.
        View row = (View) app.find("MAYBANK").getParent();
        String change = ((TextView) row.findViewById(app.id("h3row1"))).getText().toString();
        // A change that starts with "+" is up, one that starts with "-" and is longer than one
        // character is down, and anything else, a lone "-" included, is unchanged; "-0.05" picks
        // down_text_color, while "-" picks unchange_text_color.
        int colour = change.startsWith("+") ? R.attr.up_text_color
                : change.startsWith("-") && change.length() > 1 ? R.attr.down_text_color : R.attr.unchange_text_color;
        // The attribute is resolved against the activity's theme, giving the colour that the price
        // text must show.
        assertEquals(ThemeUtils.resolveAttributeData(app.activity, colour),
                ((TextView) row.findViewById(app.id("h2row1"))).getCurrentTextColor());
    }

    @Test
    public void theOrderStatusAndPortfolioWidgetsShowTheirRowsOpenAndClose() throws Exception {
        startLoggedIn();
        // Stock 5347's buy is expected in the portfolio, and stock 1155's buy is expected as a
        // confirmed row in Order Status.
        buy("5347", "14.00", "5");
        buy("1155", "7.50", "2");
        app.pause(1100);
        app.clickText("+ Add widget");
        app.clickText("Order Status");
        String confirmed = app.activity.getString(R.string.odr_confirmed);
        assertTrue(app.waitUntil(() -> widgetShows("Order Status", "MAYBANK", confirmed), 5000));
        app.pause(1100);
        app.clickText("+ Add widget");
        app.clickText("Portfolio");
        assertTrue(app.waitUntil(() -> widgetShows("Portfolio", "TENAGA"), 5000));
        // Each is on the dashboard once.
        app.pause(1100);
        app.clickText("+ Add widget");
        app.clickText("Portfolio");
        // Adding the same widget a second time brings a notice instead of a second copy.
        assertTrue(app.waitUntil(() -> app.screenText().contains("The portfolio is already on the dashboard"), 3000));
        app.click("custom_notice_dialog_ok_btn");
        // A widget opens its screen; its close button takes it off the dashboard.
        widget("Portfolio").findViewById(app.id("widget_container")).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof PortfoliosFragment && app.screen().contains("TENAGA"), 5000));
        // Back returns to the dashboard, where the Order Status widget must still be found.
        app.activity.onBackPressed();
        assertTrue(app.waitUntil(() -> app.top() instanceof DashboardFragment && widget("Order Status") != null, 3000));
        widget("Order Status").findViewById(app.id("close")).performClick();
        assertTrue(app.waitUntil(() -> widget("Order Status") == null && widget("Portfolio") != null, 3000));
    }

    /** Scrolls the dashboard to the widget with that title and gives its view; null when there is none. */
    View widget(String title) {
        // Selects each position in turn and idles, so the list lays that row out. getChildAt takes
        // the position relative to the first visible row: position 5 with first visible 3 is child
        // 2. A row matches only if its widget_container holds the title. The list is left scrolled
        // to the row found, or to the last one.
        ListView widgets = (ListView) app.view("widgetView");
        for (int i = 0; i < widgets.getCount(); i++) {
            widgets.setSelection(i);
            app.idle();
            View row = widgets.getChildAt(i - widgets.getFirstVisiblePosition());
            View head = row == null ? null : row.findViewById(app.id("widget_container"));
            if (head != null && AppDriver.find(head, title) != null) {
                return row;
            }
        }
        return null;
    }

    boolean widgetShows(String title, String... texts) {
        View widget = widget(title);
        // False when the widget is missing; otherwise true only if every given text is found
        // inside it, so passing no texts just checks that it exists.
        return widget != null && Arrays.stream(texts).allMatch(text -> AppDriver.find(widget, text) != null);
    }

    @Test
    public void theDashboardsCardsFlipPlotTheirChartsAndOpenACategory() throws Exception {
        startLoggedIn();
        DashboardFragment dashboard = (DashboardFragment) app.top();
        assertTrue(app.waitUntil(() -> app.screen().contains("FBM KLCI"), 5000));
        // The index card comes back after the news card scrolled it out of reach.
        dashboard.headerPager.setCurrentItem(2, false);
        app.idle();
        dashboard.headerPager.setCurrentItem(0, false);
        app.idle();
        assertTrue(app.waitUntil(() -> app.screen().contains("FBM KLCI"), 5000));
        DefaultIndicesFragment index = dashboard.headerPagerAdapter.indicesFragment;
        // The right arrow shows the third row of figures, the left one the second again.
        index.getView().findViewById(app.id("right_arrow")).performClick();
        assertTrue(index.thirdLayer.getVisibility() == View.VISIBLE && index.secondLayer.getVisibility() == View.GONE);
        index.getView().findViewById(app.id("left_arrow")).performClick();
        assertTrue(index.secondLayer.getVisibility() == View.VISIBLE && index.thirdLayer.getVisibility() == View.GONE);
        // The intraday chart page is plotted from the index's reference price once loaded.
        ShadowWebView chart = shadowOf(index.chartView);
        assertEquals("file:///android_asset/mobile_mchart/indices_index_intra.html", chart.getLastLoadedUrl());
        // Robolectric does not run the page, so onPageFinished is called by hand to make the
        // fragment send its plot call.
        chart.getWebViewClient().onPageFinished(index.chartView, chart.getLastLoadedUrl());
        // Parsed and printed again as a double to match Java's double formatting, so "1500"
        // becomes "1500.0".
        String reference = String.valueOf(Double.parseDouble(index.prevClose.getText().toString()));
        assertTrue(chart.getLastLoadedUrl(), chart.getLastLoadedUrl().startsWith("javascript:plotChart(")
                && chart.getLastLoadedUrl().contains("," + reference + ",'"));
        // The market card's pie counts every stock of the market; a count opens its stocks.
        dashboard.headerPager.setCurrentItem(1);
        app.idle();
        DefaultMktSummaryFragment summary = dashboard.headerPagerAdapter.mktSummaryFragment;
        int stocks = app.stub.exchange.market.stocks.size();
        // The five counts must add up to the stub's number of stocks, so no stock is missed or
        // counted twice.
        assertTrue(app.waitUntil(() -> summary.upCount + summary.downCount + summary.unchangeCount
                + summary.untradeCount + summary.suspendCount == stocks, 5000));
        // The down count opens the detail list, which must then show a stock now below its
        // previous close.
        summary.getView().findViewById(app.id("down")).performClick();
        app.idle();
        assertTrue(app.waitUntil(() -> app.top() instanceof MktSummaryDetailFragment, 3000));
        assertTrue(app.waitUntil(() -> listsAStock(app.stub.exchange.market, s -> s.last < s.prevClose), 5000));
    }

    /** Whether the screen lists a traded stock that is now as the test asks (up or down). */
    boolean listsAStock(Market market, Predicate<Market.Stock> now) {
        synchronized (market) {
            return market.stocks.stream().anyMatch(s -> s.trades > 0 && now.test(s) && app.screen().contains(s.name));
        }
    }

    @Test
    public void theIndicesListOpensAnIndexPage() throws Exception {
        startLoggedIn();
        app.openMenu("Indices");
        assertTrue(app.waitUntil(() -> app.top() instanceof IndicesListingFragment && app.screen().contains("FBM ACE"), 5000));
        // Tapped only once the list shows the index's name, so the tap lands on a laid-out row.
        app.clickText("FBM ACE");
        assertTrue(app.waitUntil(() -> app.top() instanceof IndicesFragment && app.screen().contains("FBM ACE"), 3000));
    }
}
