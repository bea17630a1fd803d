package com.zenrevo.mystock.fragment;

import melbelio.ConfirmDialog;

public final class ProceedConfirmListener implements ConfirmDialog.ConfirmListener {
    public final ShortOfConfirmListener shortOfConfirm;

    public ProceedConfirmListener(ShortOfConfirmListener shortOfConfirm) {
        this.shortOfConfirm = shortOfConfirm;
    }

    @Override
    public void onConfirm() {
        shortOfConfirm.orderCallback.tradeFragment.orderButton.setEnabled(true);
        shortOfConfirm.orderCallback.tradeFragment.orderButton.setFocusable(true);
    }

    @Override
    public void onCancel() {
        TradeFragment.showOrderPreview(
                shortOfConfirm.orderCallback.tradeFragment,
                shortOfConfirm.orderCallback.password,
                shortOfConfirm.response);
    }
}
