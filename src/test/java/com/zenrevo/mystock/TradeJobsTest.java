/*
 * Places, previews, confirms, reduces and cancels orders through the order screens. Each result is
 * checked in the stub's Trading order list, in the recorded server calls and on screen. Most tests
 * reach the order screen through openOrderScreen or tapBuyOn, which open the stock page and wait
 * for its depth so the price field starts filled. submit types price and quantity and presses
 * order, after which the tests answer the trading PIN prompt. Preview tests read rows with
 * previewValue and pay as a trading purchase. The order status tests put confirmed orders straight
 * into the stub with buy from the base class. Tests take orders.get(0) as the order they placed.
 */
package com.zenrevo.mystock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.zenrevo.mystock.fragment.OrderPreviewFragment;
import com.zenrevo.mystock.fragment.OrderStatusDetailFragment;
import com.zenrevo.mystock.fragment.OrderStatusFragment;
import com.zenrevo.mystock.fragment.OrderStatusListingFragment;
import com.zenrevo.mystock.fragment.StockFragment;
import com.zenrevo.mystock.fragment.TradeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.AppDriver;
import stubs.Trading;

/** Place an order, preview and confirm it, follow it in the order status. */
public class TradeJobsTest extends JobsTest {
    /** Logs in and opens the order screen for the stock. */
    void openOrderScreen(String code) {
        // The caller must already have started the app into app; only the login's success is
        // asserted here.
        assertTrue(app.login("DEMO", "demo123"));
        tapBuyOn(code);
    }

    /** Opens the stock's page, waits for its depth, then taps Buy; the order screen waits with its prices. */
    void tapBuyOn(String code) {
        assertTrue(app.openStock(code));
        // Waits for the stock page's depth before pressing Buy, so the order screen opens with the
        // page's prices; the wait below checks this through a non-empty price field.
        assertTrue(app.waitUntil(() -> ((StockFragment) app.top()).pagerAdapter.depthData != null, 3000));
        // Keeps the Buy press more than a second after the previous click.
        app.pause(1100);
        app.click("btnBuy");
        assertTrue(app.waitUntil(() -> app.top() instanceof TradeFragment
                && ((TradeFragment) app.top()).priceEditText.getText().length() > 0, 5000));
    }

    /**
     * Both fields are typed even when a value is empty. The PIN prompt or an error dialog that
     * follows the order button is left to the caller.
     */
    void submit(String price, String qty) {
        app.type("trade_price_edit_text", price);
        app.type("trade_qty_edit_text", qty);
        app.pause(1100);
        app.click("order_btn");
    }

    boolean dialogShows(String text) {
        // Same check as the login tests' helper, but the text is looked for in screenText instead
        // of the screen's list of lines.
        return app.waitUntil(() -> app.screen().get(0).equals("[dialog]") && app.screenText().contains(text), 5000);
    }

    /** The value of the preview's row with that label; null when there is none. */
    String previewValue(int label) {
        // Compares each row's label with the string resource, so the lookup follows whatever text
        // the app shows. The first matching row wins, and null means no row has that label.
        for (Object row : ((OrderPreviewFragment) app.top()).detailRows) {
            if (((String[]) row)[0].equals(app.activity.getString(label))) {
                return ((String[]) row)[1];
            }
        }
        return null;
    }

    /** Picks the payment type from the preview's Pay Type row, then confirms. */
    void confirmAsTradingPurchase() {
        // Opens the chooser by tapping the row's label, then picks the option by its text.
        app.clickText("Pay Type");
        app.clickText("Trading purchase");
        // Checks that the choice reached the preview's row before confirming.
        assertEquals("Trading purchase", previewValue(R.string.pay_type));
        app.pause(1100);
        app.click("btn_confirm");
    }

    @Test
    public void aBuyIsPreviewedConfirmedAndShownInTheOrderStatus() throws Exception {
        app = AppDriver.start();
        openOrderScreen("1155");
        // The account's trading limit from the server.
        assertTrue(app.waitUntil(() -> "50,000.00".equals(((TextView) app.view("trading_limit")).getText().toString()), 5000));
        // The wheel lists the asks then the bids, highest first; a buy starts on the best ask that
        // the stock page showed, while the market still has that level.
        TradeFragment trade = (TradeFragment) app.top();
        // Each price must be strictly below the one before it, so a repeated level also fails; for
        // example 9.91, 9.90, 9.89 passes.
        for (int i = 1; i < trade.priceList.size(); i++) {
            assertTrue(Double.parseDouble((String) trade.priceList.get(i - 1)) > Double.parseDouble((String) trade.priceList.get(i)));
        }
        String price = trade.priceEditText.getText().toString();
        assertTrue(trade.stockInfo.bestSellPrice != null);
        // The start price is compared with the best ask only while that level is still in the
        // wheel.
        if (trade.priceList.contains(trade.stockInfo.bestSellPrice)) {
            assertEquals(trade.stockInfo.bestSellPrice, price);
        }
        // The shown price's label, at the same index in the label list, must read Best sell; if
        // the price is not in the list, indexOf gives -1 and get throws.
        assertEquals("Best sell", trade.priceLabelList.get(trade.priceList.indexOf(price)));
        // Two lots; the preview below shows 200, so one lot here is 100 shares: 2 × 100 = 200.
        submit(price, "2");
        // 123456 is the PIN the stub accepts; the bad-input test uses 000000 to get a refusal.
        app.type("txtTradingPwd", "123456");
        app.click("btnOk");
        assertTrue(app.waitUntil(() -> app.top() instanceof OrderPreviewFragment, 5000));
        assertTrue(app.screen().contains("1155 - MAYBANK"));
        assertTrue(app.screen().contains("200"));
        assertEquals("Today", previewValue(R.string.validity));
        // A cash account's buy waits for its payment type.
        assertEquals("Please choose", previewValue(R.string.pay_type));
        app.pause(1100);
        // Confirming before a payment type is chosen must be refused with a notice.
        app.click("btn_confirm");
        assertTrue(dialogShows("Please select Payment Type before confirm the transaction"));
        app.click("custom_notice_dialog_ok_btn");
        confirmAsTradingPurchase();
        assertTrue(dialogShows("Order submitted successfully"));
        // Choosing Trading purchase sends paytype=1 with the confirm call; the margin account's
        // order below sends paytype=5.
        assertTrue(app.stub.calls.stream().anyMatch(c -> c.contains("=confirmneworder") && c.contains("paytype=1")));
        // order.lots holds lots, not shares, so it equals the 2 typed in.
        Trading.Order order = app.stub.exchange.trading.orders.get(0);
        assertTrue(order.confirmed);
        assertEquals(2, order.lots);
        app.click("custom_notice_dialog_ok_btn");

        app.openMenu("Order Status");
        // The confirmed order must appear under MAYBANK in the order status.
        assertTrue(app.waitUntil(() -> app.top() instanceof OrderStatusFragment && app.screen().contains("MAYBANK"), 5000));
    }

    @Test
    public void onANonTradingDayABuyIsPlacedForTheNextTradingDay() throws Exception {
        app = AppDriver.start();
        Date now = new Date();
        // Marks today as a holiday on the stub market in its yyyyMMdd form, so the app's next
        // order falls on a non-trading day.
        app.stub.exchange.market.holidays.add(new SimpleDateFormat("yyyyMMdd").format(now));
        // The stub computes the next trading day itself; the preview and the stored order must
        // both use that day.
        Date next = app.stub.exchange.market.nextTradingDay(now);
        openOrderScreen("1155");
        // Submits at the price the screen filled in.
        submit(((TradeFragment) app.top()).priceEditText.getText().toString(), "1");
        app.type("txtTradingPwd", "123456");
        app.click("btnOk");
        assertTrue(dialogShows("Today is not a trading day. Place the order for the next trading day?"));
        app.click("custom_confirmation_dialog_positive_btn");
        assertTrue(app.waitUntil(() -> app.top() instanceof OrderPreviewFragment, 5000));
        // The preview shows the expiry as dd/MM/yyyy, while the stub stores the order date as
        // yyyyMMdd.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(next), previewValue(R.string.expiry_date));
        assertEquals("Next day", previewValue(R.string.validity));
        confirmAsTradingPurchase();
        assertTrue(dialogShows("Order submitted successfully"));
        // At the best ask it would match at once; it waits for its day.
        Trading.Order order = app.stub.exchange.trading.orders.get(0);
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(next), order.orderDate);
        assertTrue(order.confirmed);
        assertEquals(0, order.matchedLots);
    }

    @Test
    public void withConfirmationSkippedAMarginAccountsBuyIsSentAtOnce() throws Exception {
        startLoggedIn();
        // Switches to the margin account from the header tab before opening the order screen, so
        // the order is placed for 1005678.
        app.click("header_account_tab");
        app.clickText("1005678 - DEMO TRADER MARGIN");
        tapBuyOn("1155");
        // With confirmation skipped, the PIN alone sends the order, with no preview screen.
        app.click("skipConfirmation");
        submit(((TradeFragment) app.top()).priceEditText.getText().toString(), "1");
        app.type("txtTradingPwd", "123456");
        app.click("btnOk");
        assertTrue(dialogShows("Order submitted successfully"));
        // The order screen stays on top, which shows that no preview was pushed.
        assertTrue(app.top() instanceof TradeFragment);
        Trading.Order order = app.stub.exchange.trading.orders.get(0);
        assertTrue(order.confirmed);
        assertEquals("1005678", order.account.number);
        assertTrue(app.stub.calls.stream().anyMatch(c -> c.contains("=confirmneworder") && c.contains("paytype=5")));
    }

    @Test
    public void theOrderStatusGroupsMatchedOrdersByStockAndListsOpenOnesAsConfirmed() throws Exception {
        startLoggedIn();
        // Two confirmed TENAGA (5347) buys at 14.00, for 5 and 1 lots, and one MAYBANK buy at 7.50
        // for 2 lots.
        buy("5347", "14.00", "5");
        buy("5347", "14.00", "1");
        buy("1155", "7.50", "2");
        chooseStreaming();
        app.openMenu("Order Status");
        assertTrue(app.waitUntil(() -> app.top() instanceof OrderStatusFragment
                && ((OrderStatusFragment) app.top()).allOrders.size() == 3, 5000));
        OrderStatusFragment status = (OrderStatusFragment) app.top();
        // Only the MAYBANK order is open: the two TENAGA orders at 14.00 matched, while 7.50
        // stayed unmatched.
        assertEquals(1, status.confirmedOrders.size());
        assertEquals("1155", status.confirmedOrders.get(0).stockCode);
        // Matched orders are grouped by stock, so both TENAGA orders form a single group of 2.
        assertEquals(1, status.matchedGroups.size());
        assertEquals(2, status.matchedGroups.get(0).orders.size());
        // The first tab lists its orders again after the third tab took it out of reach.
        status.viewPager.setCurrentItem(2, false);
        // idle after each jump lets the pager drop and rebuild its pages before the next step.
        app.idle();
        status.viewPager.setCurrentItem(0, false);
        app.idle();
        assertTrue(app.waitUntil(() -> app.screen().contains("TENAGA"), 3000));
        // The matched tab's row for TENAGA sums both orders: 600 shares for 8,400.00.
        app.clickText("Matched order");
        // The sum is 5 + 1 = 6 lots, which is 600 shares, and 600 × 14.00 = 8,400.00.
        assertTrue(app.waitUntil(() -> app.screen().contains("600") && app.screen().contains("8,400.00"), 3000));
        // The group lists its orders and streams them: once the server has none, the next
        // refresh empties it, and closing it ends its refresh thread.
        app.clickRow("view_order_matched_list_view", 0);
        assertTrue(app.waitUntil(() -> app.top() instanceof OrderStatusListingFragment && listed() == 2, 5000));
        // The thread is taken while the listing is on top, because app.top() changes after going
        // back.
        Thread refresh = ((OrderStatusListingFragment) app.top()).refreshThread;
        // Empties the stub's orders, so the listing's next refresh returns none.
        app.stub.exchange.trading.orders.clear();
        // Allows up to 10 seconds, enough for a refresh cycle to run.
        assertTrue(app.waitUntil(() -> listed() == 0, 10000));
        app.activity.onBackPressed();
        // Going back must end the thread, which is checked through the reference saved earlier.
        assertTrue(app.waitUntil(() -> !refresh.isAlive(), 3000));
    }

    /** The rows that the order listing on top shows. */
    int listed() {
        ListAdapter rows = ((OrderStatusListingFragment) app.top()).listView.getAdapter();
        // -1 means no adapter yet, unlike the 0 of an empty list, so a wait for 0 rows cannot pass
        // before the list is set.
        return rows == null ? -1 : rows.getCount();
    }

    @Test
    public void theOrderStatusLoadsItsOrdersAHundredAtATime() throws Exception {
        startLoggedIn();
        // 101 orders is one more than a page of 100, so the order status needs a second summary
        // call.
        for (int i = 0; i < 101; i++) {
            buy("0208", "1.20", "1");
        }
        app.openMenu("Order Status");
        assertTrue(app.waitUntil(() -> app.top() instanceof OrderStatusFragment
                && ((OrderStatusFragment) app.top()).allOrders.size() == 101, 8000));
        // The second page starts after the first hundred orders, so some call must carry
        // ordIndex=100.
        assertTrue(app.stub.calls.stream().anyMatch(c -> c.contains("=orderstatussummary") && c.contains("ordIndex=100")));
    }

    @Test
    public void theOrderScreenRefusesBadInputAndAWrongPin() throws Exception {
        app = AppDriver.start();
        openOrderScreen("1155");
        // Each bad input is tried in turn, and its notice is closed before the next one.
        submit("9.90", "");
        assertTrue(dialogShows("Please enter a quantity"));
        app.click("custom_notice_dialog_ok_btn");
        // 9.893 lies off the price step; the notice names the two valid neighbours, 9.890 and
        // 9.900, a step of 0.010 at this price.
        submit("9.893", "1");
        assertTrue(dialogShows("The closest valid price are MYR 9.890 and MYR 9.900"));
        app.click("custom_notice_dialog_ok_btn");
        // 20.00 is above the stock's price limit.
        submit("20.00", "1");
        assertTrue(dialogShows("Price entered is above limit."));
        app.click("custom_notice_dialog_ok_btn");
        submit("9.90", "1");
        // Pressing OK with the PIN field empty gives a toast instead of a dialog.
        app.click("btnOk");
        assertEquals("Please enter your trading PIN", ShadowToast.getTextOfLatestToast());
        app.pause(1100);
        // 000000 is not the stub's PIN, so the order is refused with a notice.
        app.type("txtTradingPwd", "000000");
        app.click("btnOk");
        assertTrue(dialogShows("You have entered an invalid trading pin."));
        app.click("custom_notice_dialog_ok_btn");
        // The PIN is asked again.
        assertTrue(app.waitUntil(() -> app.view("txtTradingPwd") != null && app.view("txtTradingPwd").isShown(), 3000));
    }

    /** Places 3 lots far below the best ask, so the order stays open, and opens its detail from the order status. */
    void openAnOpenOrdersDetail() {
        // Logs in itself; the caller must have started the app first.
        openOrderScreen("1155");
        submit("9.50", "3");
        app.type("txtTradingPwd", "123456");
        app.click("btnOk");
        assertTrue(app.waitUntil(() -> app.top() instanceof OrderPreviewFragment, 5000));
        confirmAsTradingPurchase();
        assertTrue(dialogShows("Order submitted successfully"));
        app.click("custom_notice_dialog_ok_btn");
        app.openMenu("Order Status");
        assertTrue(app.waitUntil(() -> app.top() instanceof OrderStatusFragment && app.screen().contains("MAYBANK"), 5000));
        // Opens the detail by tapping the stock's name in the order status.
        app.clickText("MAYBANK");
        assertTrue(app.waitUntil(() -> app.top() instanceof OrderStatusDetailFragment
                && ((OrderStatusDetailFragment) app.top()).orderDetail != null, 5000));
    }

    @Test
    public void anOpenOrderIsCancelledFromItsDetail() throws Exception {
        app = AppDriver.start();
        openAnOpenOrdersDetail();
        // Cancelling takes a confirmation and then the trading PIN.
        app.click("btnCancelOrder");
        app.click("custom_confirmation_dialog_positive_btn");
        app.type("txtTradingPwd", "123456");
        app.click("btnOk");
        // Takes the order before the wait, and its status is read again on each poll.
        Trading.Order order = app.stub.exchange.trading.orders.get(0);
        assertTrue(app.waitUntil(() -> Trading.CANCELLED.equals(order.status), 5000));
        assertTrue(dialogShows("Cancel order submitted"));
    }

    @Test
    public void aGtdSellShortOfSharesAsksToProceedAndPreviewsItsExpiry() throws Exception {
        app = AppDriver.start();
        openOrderScreen("1155");
        // Switches the order to a sell before choosing its validity.
        app.click("trade_sell_button");
        app.click("cspinner");
        app.clickText("Good till date");
        // Accepts the date picker's starting date without changing it.
        app.click("mdtp_ok");
        String chosen = ((TextView) app.view("text_spinner")).getText().toString();
        String[] mdy = chosen.split("/");
        // The spinner shows month/day/year; the parts are swapped to day/month/year with two-digit
        // day and month, the form the preview uses.
        String expiry = String.format("%02d/%02d/%s", Integer.parseInt(mdy[1]), Integer.parseInt(mdy[0]), mdy[2]);
        // The picker starts on its latest date: 29 days ahead while the exchange clock is before 17:00.
        Calendar latest = Calendar.getInstance();
        // Calendar.getInstance starts from the current time, and 29 days are added to it.
        latest.add(Calendar.DATE, 29);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(latest.getTime()), expiry);
        submit("9.90", "3");
        app.type("txtTradingPwd", "123456");
        app.click("btnOk");
        // Three lots make the 300 shares named in the notice.
        assertTrue(dialogShows("Short of 300 shares"));
        app.click("custom_notice_dialog_ok_btn");
        assertTrue(dialogShows("Would you like to proceed?"));
        // After the shortfall notice, the sell goes ahead only through this second dialog's
        // positive button.
        app.click("custom_confirmation_dialog_positive_btn");
        assertTrue(app.waitUntil(() -> app.top() instanceof OrderPreviewFragment, 5000));
        assertTrue(app.screen().contains("Sell"));
        // The preview's expiry must equal the date taken from the spinner.
        assertEquals(expiry, previewValue(R.string.expiry_date));
    }

    @Test
    public void anOpenOrderIsReducedFromItsDetail() throws Exception {
        app = AppDriver.start();
        openAnOpenOrdersDetail();
        app.pause(1100);
        // This button leads to the amend dialog's quantity field; the new quantity 1 replaces the
        // order's 3 lots.
        app.click("btnMelbeLio");
        app.type("txtAmendQty", "1");
        app.click("custom_dialog_amend_order_submit_btn");
        app.type("txtTradingPwd", "123456");
        app.click("btnOk");
        Trading.Order order = app.stub.exchange.trading.orders.get(0);
        // The stub's order must drop from 3 lots to 1.
        assertTrue(app.waitUntil(() -> order.lots == 1, 5000));
    }
}
