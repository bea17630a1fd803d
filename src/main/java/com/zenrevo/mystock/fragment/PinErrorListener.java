/*
 * Runs when the dialog for an order error is dismissed, and reopens PIN entry when the parsed
 * error text contains "invalid trading pin".
 */
package com.zenrevo.mystock.fragment;

import melbelio.NoticeDialog;
import news.ResponseParser;
import trade.OrderInfo;

public final class PinErrorListener implements NoticeDialog.NoticeListener {
    public final OrderCallback orderCallback;
    public final ResponseParser response;

    public PinErrorListener(OrderCallback orderCallback, ResponseParser response) {
        this.orderCallback = orderCallback;
        this.response = response;
    }

    @Override
    public void onOk() {
        // errorMessage is non-null here because OrderCallback only creates this listener on its
        // errorMessage branch.
        if (((OrderInfo) response.stocks).errorMessage.contains("invalid trading pin")) {
            orderCallback.tradeFragment.showPinDialog();
        }
    }
}
