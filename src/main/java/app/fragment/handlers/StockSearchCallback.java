/*
 * Handles a server reply for StockFragment that, when successful, leads to requestStockInfo. Each
 * callback requires the fragment to be added and first closes confirmDialog when it exists. The
 * reply is checked for SESSEXPD, and otherwise ApiResponse parses it: a non-empty error message is
 * shown, while an absent or empty one triggers the stock-info request. Thrown errors show either
 * the timeout text or the activity's no-network dialog.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.StockFragment;

import java.net.SocketTimeoutException;

import api.network.StockApiClient;
import chart.LoginScraper;
import response.ApiResponse;

public final class StockSearchCallback implements StockApiClient.ResponseCallback {
    public final StockFragment fragment;

    public StockSearchCallback(StockFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(String value) {
        if(this.fragment.isAdded()) {
            if(this.fragment.confirmDialog != null) {
                // Here the dialog is dismissed before the loading call, the reverse of the order
                // in showError and onError.
                this.fragment.confirmDialog.dismiss();
                this.fragment.confirmDialog.setLoadingVisible(8);
            }

            // Blank replies end the callback once the dialog is closed.
            if(!value.trim().equals("")) {
                if(value.contains("SESSEXPD")) {
                    LoginScraper scraper = LoginScraper.getInstance(this.fragment.activity);
                    scraper.parseSessionExpiry(value);
                    this.fragment.activity.showSessionExpired(scraper.sessionExpired);
                }
                else {
                    ApiResponse response = new ApiResponse(value);
                    response.parse();

                    // The test is the inverse of the one in SearchResponseCallback2 but selects
                    // the same cases: text of length one or more is an error.
                    if(response.getErrorMessage() != null && response.getErrorMessage().length() > 0) {
                        this.fragment.showDialog(response.getErrorMessage());
                    }
                    else {
                        this.fragment.requestStockInfo();
                    }
                }
            }
        }
    }

    @Override
    public final void showError(String error) {
        if(this.fragment.isAdded()) {
            if(this.fragment.confirmDialog != null) {
                this.fragment.confirmDialog.setLoadingVisible(8);
                this.fragment.confirmDialog.dismiss();
            }

            this.fragment.showDialog(error);
        }
    }

    @Override
    public final void onError(Throwable error) {
        if(this.fragment.isAdded()) {
            if(this.fragment.confirmDialog != null) {
                this.fragment.confirmDialog.setLoadingVisible(8);
                this.fragment.confirmDialog.dismiss();
            }

            if((error instanceof SocketTimeoutException)) {
                this.fragment.showDialog(this.fragment.getString(R.string.connection_timeout));
            }
            else {
                this.fragment.activity.showErrorDialog(this.fragment.getString(R.string.no_network));
            }
        }
    }
}
