/*
 * Answers the "Would you like to proceed?" prompt that follows a short-of warning. Confirming
 * continues to showOrderPreview with the original PIN and parsed response. Cancelling enables the
 * order button again so the user can change the order and resend it.
 */
package com.zenrevo.mystock.fragment;

import melbelio.ConfirmDialog;

public final class ProceedConfirmListener implements ConfirmDialog.ConfirmListener {
    public final ShortOfConfirmListener shortOfConfirm;

    public ProceedConfirmListener(ShortOfConfirmListener shortOfConfirm) {
        this.shortOfConfirm = shortOfConfirm;
    }

    @Override
    public void onCancel() {
        shortOfConfirm.orderCallback.tradeFragment.orderButton.setEnabled(true);
        shortOfConfirm.orderCallback.tradeFragment.orderButton.setFocusable(true);
    }

    @Override
    public void onConfirm() {
        TradeFragment.showOrderPreview(
                shortOfConfirm.orderCallback.tradeFragment,
                shortOfConfirm.orderCallback.password,
                shortOfConfirm.response);
    }
}
