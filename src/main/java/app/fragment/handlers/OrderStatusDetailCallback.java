/*
 * Receives the trading password from TradingPasswordDialog and submits the order change for
 * OrderStatusDetailFragment, with an empty order id and account code.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.fragment.OrderStatusDetailFragment;

import melbelio.TradingPasswordDialog;
import app.date.SettingsStore;

public final class OrderStatusDetailCallback implements TradingPasswordDialog.PasswordListener {
    private final OrderStatusDetailFragment fragment;

    public OrderStatusDetailCallback(OrderStatusDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPasswordEntered(String password) {
        // The settings store is fetched here if needed, so userSession is set before
        // submitOrderChange runs.
        if (fragment.userSession == null) {
            fragment.userSession = SettingsStore.getInstance(fragment.activity);
        }
        OrderStatusDetailFragment.submitOrderChange(fragment, password, "", "");
    }
}
