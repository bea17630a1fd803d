package com.zenrevo.mystock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.zenrevo.mystock.fragment.StockFragment;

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
        assertTrue(app.openStock("MAYBANK"));
        StockFragment page = (StockFragment) app.activity.fragmentStack.lastElement();
        // Market depth: the best bid of the MD push, asked for at the next 5 s interval.
        assertTrue(app.waitUntil(() -> page.pagerAdapter.depthData != null
                && ((java.util.List<?>) page.pagerAdapter.depthData.get("209")).contains(maybank.bid(0)), 8000));
        page.viewPager.setCurrentItem(3);
        // Trade details: the rows are the stock's trades, at their times.
        assertTrue(app.waitUntil(() -> page.pagerAdapter.tdFragment != null && page.pagerAdapter.tdFragment.rows.size() > 0, 5000));
        String shown = ((String[]) page.pagerAdapter.tdFragment.rows.get(0))[0];
        assertTrue(shown, maybank.tradeLog.stream().anyMatch(t -> String.format("%02d:%02d:%02d AM",
                t.time / 3600, t.time / 60 % 60, t.time % 60).equals(shown)));
        page.viewPager.setCurrentItem(4);
        assertTrue(app.waitUntil(() -> app.screen().contains("EPS"), 5000));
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
