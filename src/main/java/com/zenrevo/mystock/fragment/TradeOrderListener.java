package com.zenrevo.mystock.fragment;

/**
 * Order preview listener bound to a {@link TradeFragment}.
 */
public final class TradeOrderListener implements OrderPreviewFragment.OrderPreviewListener {

  /**
   * Keeps the fragment for the preview callbacks; this class declares no methods of its own.
   */
  public final TradeFragment tradeFragment;

  public TradeOrderListener(TradeFragment f) {
    this.tradeFragment = f;
  }
}
