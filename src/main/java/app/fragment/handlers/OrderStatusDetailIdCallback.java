/*
 * Receives the trading password and submits an order change for the order id and account code
 * captured at construction.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.fragment.OrderStatusDetailFragment;

import melbelio.TradingPasswordDialog;
import app.date.SettingsStore;

public final class OrderStatusDetailIdCallback implements TradingPasswordDialog.PasswordListener {
    private final OrderStatusDetailFragment fragment;
    /**
     * Passed unchanged to submitOrderChange; OrderStatusDetailCallback passes empty strings in
     * this place instead.
     */
    private final String orderId;
    private final String accountCode;

    public OrderStatusDetailIdCallback(OrderStatusDetailFragment fragment, String orderId, String accountCode) {
        this.fragment = fragment;
        this.orderId = orderId;
        this.accountCode = accountCode;
    }

    @Override
    public void onPasswordEntered(String password) {
        // userSession is filled from SettingsStore before the submit if it is still null.
        if (fragment.userSession == null) {
            fragment.userSession = SettingsStore.getInstance(fragment.activity);
        }
        OrderStatusDetailFragment.submitOrderChange(fragment, password, orderId, accountCode);
    }
}
