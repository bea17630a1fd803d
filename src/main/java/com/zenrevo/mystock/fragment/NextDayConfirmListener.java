/*
 * Handles the answer to the next-day order prompt. Cancelling does nothing. Confirming flags the
 * fragment's order as next-day and resubmits it with the same PIN and the stored next_trade_date
 * preference.
 */
package com.zenrevo.mystock.fragment;

import melbelio.ConfirmDialog;

public final class NextDayConfirmListener implements ConfirmDialog.ConfirmListener {

    public final OrderCallback orderCallback;

    public NextDayConfirmListener(OrderCallback orderCallback) {
        this.orderCallback = orderCallback;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        TradeFragment fragment = orderCallback.tradeFragment;
        fragment.nextDayOrder = true;
        fragment.submitOrder(orderCallback.password, fragment.userSession.preferences.getString("next_trade_date", null));
    }
}
