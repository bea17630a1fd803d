/*
 * First step of the short-of warning. Acknowledging the NoticeDialog that carries the server's
 * short-of message opens a ConfirmDialog. That dialog's ProceedConfirmListener, given this object
 * to reach the callback, PIN and response, decides whether the order continues.
 */
package com.zenrevo.mystock.fragment;

import com.zenrevo.mystock.R;

import melbelio.ConfirmDialog;
import melbelio.NoticeDialog;
import news.ResponseParser;

public final class ShortOfConfirmListener implements NoticeDialog.NoticeListener {
    public final OrderCallback orderCallback;
    public final ResponseParser response;

    public ShortOfConfirmListener(OrderCallback orderCallback, ResponseParser response) {
        this.orderCallback = orderCallback;
        this.response = response;
    }

    @Override
    public void onOk() {
        ConfirmDialog dialog = new ConfirmDialog(orderCallback.tradeFragment.activity,
                new ProceedConfirmListener(this));
        dialog.title = orderCallback.tradeFragment.getString(R.string.notice);
        dialog.message = "Would you like to proceed?";
        dialog.show();
    }
}
