package com.zenrevo.mystock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenrevo.mystock.fragment.StockFragment;
import com.zenrevo.mystock.fragment.StockQuoteFragment2;
import com.zenrevo.mystock.fragment.StockTDFragment;

import org.junit.Test;

import app.format.MessageBuilder;
import stubs.Market;

/** Jobs: search a stock, open its page, and follow its streamed price. */
public class StockJobsTest extends JobsTest {
    @Test
    public void searchOpensTheStockPageWithItsStreamedPrice() throws Exception {
        startLoggedIn();
        app.click("btnSearch");
        app.type("txt_search", "may");
        assertTrue(app.waitUntil(() -> app.view("resultList").isShown() && app.screen().contains("MAYBANK"), 5000));
        app.clickRow("resultList", 0);
        assertTrue(app.waitUntil(() -> app.activity.fragmentStack.lastElement() instanceof StockFragment, 3000));
        Market.Stock maybank = app.stub.exchange.market.stockByCode("1155");
        // The page subscribes the stock; each SM push of the feed shows its last price.
        assertTrue(app.waitUntil(() -> maybank.last > 0 && ((TextView) app.view("price")).getText().toString()
                .equals(MessageBuilder.NumberFormatter.formatThousands(maybank.last)), 8000));
    }

    @Test
    public void stockEnquiryListsTheCodesAndResetClearsThem() throws Exception {
        startLoggedIn();
        app.openMenu("Stock Enquiry");
        app.type("stock_edit_text", "1155,5347");
        app.click("submit_btn");
        assertTrue(app.waitUntil(() -> app.screen().contains("MAYBANK") && app.screen().contains("TENAGA"), 5000));
        app.click("reset_btn");
        assertEquals("", ((TextView) app.view("stock_edit_text")).getText().toString());
    }

    @Test
    public void theStockPagesTabsShowItsDepthTradesAndFinancials() throws Exception {
        startLoggedIn();
        Market.Stock maybank = app.stub.exchange.market.stockByCode("1155");
        assertTrue(app.waitUntil(() -> maybank.trades > 0, 5000));
        // More trades than one page of the trade details (20).
        for (int i = 0; i < 25; i++) {
            app.stub.exchange.market.trade(maybank, maybank.reference(), 50 + i * 10, i % 2 == 0 ? 'B' : 'S');
        }
        assertTrue(app.openStock("MAYBANK"));
        StockFragment page = (StockFragment) app.activity.fragmentStack.lastElement();
        // Market depth: the best bid of the MD push, asked for on opening (before the 5 s interval).
        assertTrue(app.waitUntil(() -> page.pagerAdapter.depthData != null
                && ((java.util.List<?>) page.pagerAdapter.depthData.get("209")).contains(maybank.bid(0)), 3000));
        settleOn(page, 1);
        assertTrue(app.waitUntil(() -> quoteShowsTheDay(page.pagerAdapter.quoteFragment, maybank), 8000));
        // Trade details: the full load on settling brings the rows, the stock's trades at their times.
        settleOn(page, 3);
        assertTrue(app.waitUntil(() -> page.pagerAdapter.tdFragment != null && page.pagerAdapter.tdFragment.rows.size() > 0, 3000));
        String shown = ((String[]) page.pagerAdapter.tdFragment.rows.get(0))[0];
        assertTrue(shown, maybank.tradeLog.stream().anyMatch(t -> String.format("%02d:%02d:%02d AM",
                t.time / 3600, t.time / 60 % 60, t.time % 60).equals(shown)));
        // Scrolled to its end, the list adds the older trades page by page, down to the day's first
        // (its column 5 is the day's volume after the trade).
        StockTDFragment td = page.pagerAdapter.tdFragment;
        td.listView.setSelection(td.rows.size() - 1);
        assertTrue(app.waitUntil(() -> td.rows.size() > 20 && ((String[]) td.rows.get(td.rows.size() - 1))[5]
                .equals(String.valueOf(maybank.tradeLog.get(0).qty)), 8000));
        // Group price: the stock's traded prices as groups; a group opens its trades.
        assertEquals("All", td.spinnerText.getText().toString());
        app.tap(td.contentLayout);
        app.clickText("Group price");
        assertTrue(app.waitUntil(() -> td.priceRows.size() > 0 && td.listView.isShown(), 5000));
        for (Object row : td.priceRows) {
            assertTrue(maybank.tradeLog.stream().anyMatch(t -> String.valueOf(t.price).equals(((String[]) row)[4])));
        }
        String price = ((String[]) td.priceRows.get(0))[0];
        app.clickRow("tdListView", 0);
        assertEquals(3, td.viewMode);
        java.util.List<?> trades = (java.util.List<?>) td.detailsByKey.get(td.selectedKey);
        assertTrue(trades.size() > 0 && td.listView.isShown());
        for (Object trade : trades) {
            assertEquals(price, ((String[]) trade)[1]);
        }
        page.viewPager.setCurrentItem(4);
        assertTrue(app.waitUntil(() -> app.screen().contains("EPS"), 5000));
    }

    /** Settles the stock page on a tab as a swipe ends; a jump alone does not report the settling. */
    void settleOn(StockFragment page, int tab) {
        page.viewPager.setCurrentItem(tab, false);
        page.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
    }

    /** The Quote tab shows the stock's volume in lots (as after one of its trades) and a VWAP within the day's range. */
    boolean quoteShowsTheDay(StockQuoteFragment2 quote, Market.Stock s) {
        if (quote == null || quote.rows == null || quote.rows.isEmpty()) {
            return false;
        }
        String volume = ((String[]) quote.rows.get(0))[1];
        String vwap = ((String[]) quote.rows.get(2))[4];
        boolean traded = false;
        long lots = 0;
        for (int i = 0, n = s.tradeLog.size(); i < n; i++) {
            lots += s.tradeLog.get(i).qty;
            traded |= MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(lots)).equals(volume);
        }
        return traded && vwap != null && !vwap.equals("0.0000")
                && Math.abs(Double.parseDouble(vwap) * 1000 - (s.low + s.high) / 2.0) <= (s.high - s.low) / 2.0 + 10;
    }

    @Test
    public void inStreamingModeTheStockPageOpensWithItsDepth() throws Exception {
        startLoggedIn();
        chooseStreaming();
        assertTrue(app.openStock("TENAGA"));
        StockFragment page = (StockFragment) app.top();
        assertTrue(app.waitUntil(() -> page.pagerAdapter.depthData != null, 3000));
    }

    @Test
    public void theChartTabPlotsTheStockAndItsFavouriteButtonAddsIt() throws Exception {
        startLoggedIn();
        assertTrue(app.openStock("PCHEM"));
        StockFragment page = (StockFragment) app.activity.fragmentStack.lastElement();
        page.viewPager.setCurrentItem(4);
        assertTrue(app.waitUntil(() -> page.pagerAdapter.chartFragment != null && page.pagerAdapter.chartFragment.chartView != null, 3000));
        WebView chart = page.pagerAdapter.chartFragment.chartView;
        assertEquals("file:///android_asset/mobile_mchart/stock_intra.html", shadowOf(chart).getLastLoadedUrl());
        // The WebView engine reports the page loaded; the fragment plots, asks for the chart data
        // and hands the server's reply to the page.
        shadowOf(chart).getWebViewClient().onPageFinished(chart, "file:///android_asset/mobile_mchart/stock_intra.html");
        assertTrue(app.waitUntil(() -> String.valueOf(shadowOf(chart).getLastLoadedUrl())
                .startsWith("javascript:receiveResponseFromNative("), 5000));

        app.pause(1100);
        app.click("btnFav");
        assertTrue(app.waitUntil(() -> app.find("Banks") != null && app.screen().get(0).equals("[dialog]"), 5000));
        app.clickText("Banks");
        assertTrue(app.waitUntil(() -> app.stub.exchange.trading.groups.get("DEMO").get(0).codes.contains("5183"), 5000));
    }
}
