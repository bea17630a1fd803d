/*
 * Handles the server reply after an order is submitted from OrderPreviewFragment. Each path
 * returns when the fragment is detached, then hides the loading layout. A session-expiry reply
 * goes to LoginScraper. Otherwise ResponseParser yields an ApiResponse whose code picks a success,
 * warning or failure message dialog. The error and transport-failure paths also step back through
 * the activity's back press.
 */
package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.OrderPreviewFragment;

import java.net.SocketTimeoutException;

import api.network.StockApiClient;
import app.date.SettingsStore;
import app.parser.ResponseParser;
import chart.LoginScraper;
import response.ApiResponse;

public final class OrderSubmitCallback implements StockApiClient.ResponseCallback {
    private final OrderPreviewFragment fragment;
    /**
     * Stored as the session password after a successful submit, but only when skipping the trading
     * password is enabled.
     */
    private final String orderRef;

    public OrderSubmitCallback(OrderPreviewFragment fragment, String orderRef) {
        this.fragment = fragment;
        this.orderRef = orderRef;
    }

    @Override
    public void showError(String message) {
        if (!fragment.isAdded()) return;
        View loading = fragment.loadingLayout;
        if (loading != null) loading.setVisibility(View.GONE);
        fragment.showDialog(message);
        fragment.activity.onBackPressed();
    }

    @Override
    public void onSuccess(String response) {
        if (!fragment.isAdded()) return;
        View loading = fragment.loadingLayout;
        if (loading != null) loading.setVisibility(View.GONE);

        if (response.trim().equals("")) return;
        if (response.contains("SESSEXPD")) {
            LoginScraper scraper = LoginScraper.getInstance(fragment.activity);
            scraper.parseSessionExpiry(response);
            fragment.activity.showSessionExpired(scraper.sessionExpired);
        } else {
            // The parser is built with 0 and the reply; its parsed result is cast straight to
            // ApiResponse, so it must be one.
            ResponseParser parser = new ResponseParser(0, response);
            parser.parse();
            ApiResponse resp = (ApiResponse) parser.parsed;

            // "1" is success, "2" is success with a warning
            if (resp.code != null && (resp.code.equals("1") || resp.code.equals("2"))) {
                if (fragment.userSession == null) {
                    fragment.userSession = SettingsStore.getInstance(fragment.activity);
                }
                // orderRef is passed to setPassword only when isSkipTradingPassword is true.
                if (fragment.userSession.isSkipTradingPassword()) {
                    fragment.userSession.setPassword(orderRef);
                }
                // Code 2 appends the server message in parentheses after the warning text. Both
                // success dialogs pass false as the second argument, and the failure dialogs pass
                // true.
                if (resp.code.equals("2")) {
                    fragment.showMessageDialog(
                            fragment.getString(R.string.order_success_with_warning)
                        + " (" + resp.message + ")", false);
                } else {
                    fragment.showMessageDialog(
                            fragment.getString(R.string.order_success), false);
                }
            } else if (resp.getErrorMessage() != null && resp.getErrorMessage().length() > 0) {
                // Only this exact message sets closeOnConfirm to false; any other error text sets
                // it to true.
                if (resp.getErrorMessage().equals("Payment type selected is not valid.")) {
                    fragment.closeOnConfirm = false;
                } else {
                    fragment.closeOnConfirm = true;
                }
                fragment.showMessageDialog(
                        fragment.getString(R.string.order_failed)
                    + " (" + resp.getErrorMessage() + ")", true);
            } else {
                // A non-success code with no error text still shows the plain failure message.
                fragment.showMessageDialog(
                        fragment.getString(R.string.order_failed), true);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!fragment.isAdded()) return;
        View loading = fragment.loadingLayout;
        if (loading != null) loading.setVisibility(View.GONE);
        if (t instanceof SocketTimeoutException) {
            fragment.showDialog(fragment.getString(R.string.connection_timeout));
        } else {
            fragment.activity.showErrorDialog(fragment.getString(R.string.no_network));
        }
        // The back press runs after the dialog is requested, for both timeouts and other failures.
        fragment.activity.onBackPressed();
    }
}
