/*
 * Handles the server's reply to an order-amend request from OrderStatusDetailFragment; it has the
 * same flow as the cancel reply, but uses the amend dialog's loading state instead of a progress
 * view. A successful order reply is parsed into fragment.pendingRequest, and a message or error is
 * shown as a dialog. An "invalid trading pin" notice reopens the PIN prompt with the account and
 * client ids this callback holds. Error paths show a message and then reload the order detail.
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

public final class MelbeLioCallback implements StockApiClient.ResponseCallback {
    public final OrderStatusDetailFragment fragment;
    public final String orderNo;
    public final String clientId;
    public final String accountNo;

    /**
     * Callers pass accountNo before clientId, which is not the order the fields are declared in.
     */
    public MelbeLioCallback(
            OrderStatusDetailFragment fragment,
            final String orderNo,
            final String accountNo,
            final String clientId) {
        this.fragment = fragment;
        this.orderNo = orderNo;
        this.accountNo = accountNo;
        this.clientId = clientId;
    }

    @Override
    public final void onSuccess(final String data) {
        // All UI work is gated on isAdded(); when it returns false the reply is ignored.
        if (this.fragment.isAdded()) {

            // Unlike the error paths, this does not check amendDialog for null, so the dialog must
            // still be set when a success arrives.
            this.fragment.amendDialog.setLoading(View.GONE);

            if (!data.trim().equals("")) {
                // The session-expiry marker takes priority, and the body is then not parsed as an
                // order reply.
                if (data.contains("SESSEXPD")) {
                    LoginScraper client = LoginScraper.getInstance(fragment.activity);
                    client.parseSessionExpiry(data);
                    fragment.activity.showSessionExpired(client.sessionExpired);
                } else {
                    AddStocksRequest request = new AddStocksRequest(1, data);
                    request.parse();

                    this.fragment.pendingRequest = (ApiResponse) request.result;

                    if (this.fragment.pendingRequest.errorMessage != null ||
                            this.fragment.pendingRequest.getMessage() != null) {

                        // errorMessage wins over getMessage() when both are present.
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

                                            // Unlike the cancel flow, the PIN prompt receives the
                                            // stored accountNo and clientId.
                                            if (fragment.pendingRequest.getMessage().contains("invalid trading pin"))
                                                OrderStatusDetailFragment.showInputDialogWithCallback(fragment, accountNo, clientId);
                                        }
                                    });
                        }
                    } else {
                        // A reply with no message and no value is reported as a failed trade.
                        if (fragment.pendingRequest.value != null) {

                            if (fragment.userSession.isSkipTradingPassword())
                                fragment.userSession.setPassword(orderNo);

                            if (fragment.amendDialog != null && fragment.amendDialog.isShowing())
                                fragment.amendDialog.dismiss();
                            fragment.showDialog(fragment.getString(R.string.amend_order_submitted));

                        } else
                            this.fragment.showDialog(fragment.getString(R.string.error_trade));
                    }


                }
            }
        }
    }

    @Override
    public final void showError(final String itemString) {

        if (this.fragment.isAdded()) {
            if(fragment.amendDialog != null)
                fragment.amendDialog.setLoading(View.GONE);

            // The message is shown and the detail refreshed even when there is no amend dialog to
            // update.
            this.fragment.showDialog(itemString);
            this.fragment.refreshOrderDetail();
        }
    }

    @Override
    public final void onError(final Throwable error) {
        if (this.fragment.isAdded()) {
            if(fragment.amendDialog != null)
                fragment.amendDialog.setLoading(View.GONE);

            // A timeout shows a connection message, and any other throwable shows the no-network
            // dialog through the activity.
            if (error instanceof SocketTimeoutException)
                fragment.showDialog(fragment.getString(R.string.connection_timeout));
            else
                fragment.activity.showErrorDialog(this.fragment.getString(R.string.no_network));
            this.fragment.refreshOrderDetail();
        }
    }
}
