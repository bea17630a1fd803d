/*
 * Handles the server's reply to an order-cancel request sent from OrderStatusDetailFragment; the
 * network client calls onSuccess, showError or onError. Each path first checks that the fragment
 * is still attached and hides its progress view. A successful body is either a session-expiry
 * page, which is handed to LoginScraper, or an order reply parsed into fragment.pendingRequest and
 * turned into a dialog. The error paths show a message and then reload the order detail so the
 * screen reflects the order's real state.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;

import melbelio.NoticeDialog;
import api.network.StockApiClient;
import chart.LoginScraper;
import com.zenrevo.mystock.R;
import store.AddStocksRequest;
import response.ApiResponse;

import java.net.SocketTimeoutException;

/**
 * Holds the order number given at construction; it is only used when the reply succeeds and the
 * session skips the trading password.
 */
public final class CancelOrderCallback implements StockApiClient.ResponseCallback {
    public final OrderStatusDetailFragment fragment;
    public final String orderNo;

    public CancelOrderCallback(OrderStatusDetailFragment orderStatusDetailFrag, final String orderNo) {
        this.fragment = orderStatusDetailFrag;
        this.orderNo = orderNo;
    }

    @Override
    public final void onSuccess(final String data) {
        // A reply can arrive after the user has left the screen; without this check getString and
        // the dialog calls would run on a detached fragment.
        if (this.fragment.isAdded()) {

            if (this.fragment.progressView != null)
                this.fragment.progressView.setVisibility(View.GONE);

            // A blank body does nothing beyond hiding the progress view: no dialog and no refresh.
            if (!data.trim().equals("")) {
                // The "SESSEXPD" marker anywhere in the body is treated as an expired session, and
                // the body is not parsed as an order reply.
                if (data.contains("SESSEXPD")) {
                    LoginScraper client = LoginScraper.getInstance(fragment.activity);
                    client.parseSessionExpiry(data);
                    fragment.activity.showSessionExpired(client.sessionExpired);
                } else {
                    AddStocksRequest request = new AddStocksRequest(1, data);
                    request.parse();

                    // The parsed reply is kept on the fragment, and the OK listener below reads it
                    // from there, so it sees whatever reply is stored when OK is pressed.
                    this.fragment.pendingRequest = (ApiResponse) request.result;

                    if (this.fragment.pendingRequest.errorMessage != null ||
                            this.fragment.pendingRequest.getMessage() != null) {

                        // When both errorMessage and getMessage() are set, errorMessage wins and
                        // is shown as a plain dialog.
                        if (this.fragment.pendingRequest.errorMessage != null) {
                            this.fragment.showDialog(this.fragment.pendingRequest.errorMessage);
                        } else {
                            this.fragment.showNonCancelableDialog(
                                    this.fragment.pendingRequest.getMessage(),
                                    new NoticeDialog.NoticeListener() {
                                        @Override
                                        public void onOk() {
                                            if (fragment.amendDialog != null)
                                                if (fragment.amendDialog.isShowing())
                                                    fragment.amendDialog.dismiss();

                                            // A message containing "invalid trading pin" reopens
                                            // the PIN input after the notice is acknowledged, so
                                            // the user can retry the cancel.
                                            if (fragment.pendingRequest.getMessage().contains("invalid trading pin"))
                                                OrderStatusDetailFragment.showInputDialog(fragment);
                                        }
                                    });
                        }
                    } else {
                        // A reply with no message and no value is treated as a failed trade.
                        if (fragment.pendingRequest.value != null) {

                            if (fragment.userSession.isSkipTradingPassword())
                                fragment.userSession.setPassword(orderNo);

                            if (fragment.amendDialog != null && fragment.amendDialog.isShowing())
                                fragment.amendDialog.dismiss();

                            this.fragment.showDialog(fragment.getString(R.string.cancel_order_submitted));
                        } else
                            this.fragment.showDialog(fragment.getString(R.string.error_trade));
                    }

                }
            }
        }
    }

    @Override
    public final void showError(String itemString) {

        if (this.fragment.isAdded()) {
            // The message dialog is shown only when progressView exists; the refresh below runs
            // either way.
            if (this.fragment.progressView != null) {
                this.fragment.progressView.setVisibility(View.GONE);
                this.fragment.showDialog(itemString);
            }
            this.fragment.refreshOrderDetail();

        }
    }

    @Override
    public final void onError(final Throwable error) {
        if (this.fragment.isAdded()) {
            if (this.fragment.progressView != null)
                this.fragment.progressView.setVisibility(View.GONE);

            // A timeout gets its own message; any other throwable is reported through the activity
            // as a network problem.
            if (error instanceof SocketTimeoutException)
                fragment.showDialog(fragment.getString(R.string.connection_timeout));
            else
                fragment.activity.showErrorDialog(this.fragment.getString(R.string.no_network));
            this.fragment.refreshOrderDetail();
        }
    }
}
