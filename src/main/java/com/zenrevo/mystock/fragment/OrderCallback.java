/*
 * Handles the server's reply to an order submitted from TradeFragment and turns it into the next
 * UI step. On success it either reports an expired session or builds an OrderInfo from the request
 * and the fragment's current quote. ResponseParser then fills in the rest of that OrderInfo, and
 * its fields pick the next step: a next-day confirmation, an error notice, a "Short of"
 * confirmation, an order preview, or a generic trade error. All three callbacks do nothing once
 * the fragment is detached. They also write back into the fragment's shared fields, such as
 * nextDayOrder, canSubmitDirectly, noticeDialog, userSession and the order button state.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;

import com.zenrevo.mystock.R;

import melbelio.ConfirmDialog;
import melbelio.NoticeDialog;
import api.network.StockApiClient;
import app.date.SettingsStore;
import chart.LoginScraper;
import model.OrderRequest;
import news.ResponseParser;
import trade.OrderInfo;

import java.net.SocketTimeoutException;

public final class OrderCallback implements StockApiClient.ResponseCallback {

    /**
     * The fragment is both the source of order details (stock info, quote, price type, checkbox)
     * and the target of every UI change made here.
     */
    public final TradeFragment tradeFragment;
    public final OrderRequest request;
    public final String password;

    public OrderCallback(TradeFragment tradeFragment, OrderRequest request, String password) {
        this.tradeFragment = tradeFragment;
        this.request = request;
        this.password = password;
    }

    @Override
    public void onSuccess(final String result) {
        // The reply can arrive after the fragment has left its activity, and calls such as
        // getString would then throw, so nothing is touched in that case.
        if (tradeFragment.isAdded()) {
            tradeFragment.progressLayout.setVisibility(View.GONE);
            // A blank or whitespace-only reply only hides the progress view; the order button
            // keeps whatever state it had.
            if (!result.trim().equals("")) {
                if (result.contains("SESSEXPD")) {
                    final LoginScraper scraper = LoginScraper.getInstance(tradeFragment.activity);
                    // The expiry text is parsed into the shared scraper instance and then read
                    // back from its sessionExpired field, so the parse must run first.
                    scraper.parseSessionExpiry(result);
                    final String sessExp = scraper.sessionExpired;
                    tradeFragment.activity.showSessionExpired(sessExp);
                } else {
                    OrderInfo order = new OrderInfo();
                    order.stockName = tradeFragment.stockInfo.name;
                    order.stockCode = request.stockCode;
                    order.side = request.orderType;
                    order.price = request.price;
                    order.lots = request.lot;
                    order.clientId = request.clientCode;
                    order.stockLevel = tradeFragment.stockInfo.marketCode;
                    order.currency = tradeFragment.quote.getText("180");
                    order.lotSize = tradeFragment.lastQty;
                    // Price type 1003 takes the GTD path and always carries the request's expiry
                    // date.
                    if (tradeFragment.priceType == 1003) {
                        order.orderTypeLabel = tradeFragment.getString(R.string.gtd);
                        order.expiryDate = request.expiryDate;
                        // check if this GTD is a next day order
                        if (request.orderDate != null) {
                            String tradeDate = tradeFragment.activity.tradeDate;
                            // For example, with trade date "A", order date "B" and expiry "B", the
                            // flag is false and order equals expiry, so the label changes to the
                            // next-day one. With order date "A" the GTD label stays.
                            boolean isNextDayOrder = tradeDate != null && tradeDate.equals(request.orderDate);
                            if (!isNextDayOrder && request.orderDate.equals(request.expiryDate)) {
                                order.orderTypeLabel = tradeFragment.getString(R.string.next_day_order_lbl);
                            }
                        }
                        // The flag is cleared on both paths so that a later order starts without
                        // next-day state.
                        tradeFragment.nextDayOrder = false;
                    } else {
                        if (tradeFragment.nextDayOrder) {
                            order.expiryDate = request.expiryDate;
                        }
                        order.orderTypeLabel = tradeFragment.getString(tradeFragment.nextDayOrder ? R.string.next_day_order_lbl : R.string.today);
                        tradeFragment.nextDayOrder = false;
                    }
                    ResponseParser response = new ResponseParser(order, result);
                    response.parseResponse();
                    // canSubmitDirectly becomes false only for pay type "0" or "5" with the
                    // skip-confirmation box checked; any other pay type sets it true. A null pay
                    // type leaves the previous value in place.
                    if (((OrderInfo) response.stocks).payType != null) {
                        if ((((OrderInfo) response.stocks).payType.equals("0")
                                || ((OrderInfo) response.stocks).payType.equals("5"))
                                && tradeFragment.skipConfirmation.isChecked()) {
                            tradeFragment.canSubmitDirectly = false;
                        } else {
                            tradeFragment.canSubmitDirectly = true;
                        }
                    }
                    // An error message in the parsed reply takes priority over any token or
                    // confirmation text.
                    if (((OrderInfo) response.stocks).errorMessage != null) {
                        // Check for expired orders
                        if (((OrderInfo) response.stocks).errorMessage
                                .equals(tradeFragment.getString(R.string.error_expired))
                                || ((OrderInfo) response.stocks).errorMessage
                                .equals(tradeFragment
                                        .getString(R.string.error_nontrading_day))) {
                            // The button is re-enabled before the dialog opens so the user can
                            // resubmit after answering it.
                            tradeFragment.orderButton.setEnabled(true);
                            tradeFragment.orderButton.setFocusable(true);

                            String err_msg = tradeFragment
                                    .getString(R.string.next_day_order);
                            tradeFragment.noticeDialog = new ConfirmDialog(
                                    tradeFragment.activity, new NextDayConfirmListener(this));
                            // The dialog cannot be dismissed by touching outside or pressing back,
                            // so the user must answer through the listener.
                            tradeFragment.noticeDialog.setCanceledOnTouchOutside(false);
                            tradeFragment.noticeDialog.setCancelable(false);
                            tradeFragment.noticeDialog.title = tradeFragment
                                    .getString(R.string.notice);
                            tradeFragment.noticeDialog.message = err_msg;
                            tradeFragment.noticeDialog.show();
                        } else {
                            // A non-date error also drops any pending next-day state before
                            // showing the message.
                            tradeFragment.nextDayOrder = false;
                            // enable order
                            tradeFragment.orderButton.setEnabled(true);
                            tradeFragment.orderButton.setFocusable(true);

                            NoticeDialog.NoticeListener listener = new PinErrorListener(this, response);
                            tradeFragment.showNonCancelableDialog(((OrderInfo) response.stocks).errorMessage, listener);
                        }
                    } else {
                        // The settings store is fetched lazily and kept on the fragment for the
                        // preview step that follows.
                        if (tradeFragment.userSession == null) {
                            tradeFragment.userSession = SettingsStore.getInstance(tradeFragment.activity);
                        }

                        // A non-empty token is what lets the order go ahead; without one the
                        // generic trade error is shown.
                        if (((OrderInfo) response.stocks).tokenNo != null && ((OrderInfo) response.stocks).tokenNo.length() > 0) {
                            // A confirmation message containing "Short of" gets its own
                            // acknowledgement dialog before going further.
                            if (((OrderInfo) response.stocks).confirmMessage != null && ((OrderInfo) response.stocks).confirmMessage.contains("Short of")) {
                                NoticeDialog.NoticeListener listener = new ShortOfConfirmListener(this, response);
                                NoticeDialog dialog = new NoticeDialog(tradeFragment.activity);
                                dialog.listener = listener;
                                dialog.message = ((OrderInfo) response.stocks).confirmMessage;
                                dialog.show();
                            } else {
                                // The password collected for this order is passed through to the
                                // preview unchanged.
                                TradeFragment.showOrderPreview(tradeFragment, password, response);
                            }
                        } else {
                            tradeFragment.showDialog(tradeFragment.getString(R.string.error_trade));
                            tradeFragment.orderButton.setEnabled(true);
                            tradeFragment.orderButton.setFocusable(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showError(String message) {
        // Server-reported errors are shown verbatim after the progress view is hidden and the
        // order button is restored.
        if (tradeFragment.isAdded()) {
            tradeFragment.progressLayout.setVisibility(View.GONE);
            tradeFragment.orderButton.setEnabled(true);
            tradeFragment.orderButton.setFocusable(true);

            tradeFragment.showDialog(message);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (tradeFragment.isAdded()) {
            tradeFragment.progressLayout.setVisibility(View.GONE);
            tradeFragment.orderButton.setEnabled(true);
            tradeFragment.orderButton.setFocusable(true);

            // Timeouts get their own message; every other throwable is reported as a network
            // failure through the activity's dialog.
            if (e instanceof SocketTimeoutException) {
                tradeFragment.showDialog(tradeFragment.getString(R.string.connection_timeout));
            } else {
                tradeFragment.activity.showErrorDialog(tradeFragment.getString(R.string.no_network));
            }
        }
    }
}
