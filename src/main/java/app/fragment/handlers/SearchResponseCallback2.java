/*
 * Handles a server reply for SearchFragment that, when successful, leads to fetchStockDetails.
 * Each callback requires the fragment to be added, then updates and dismisses confirmDialog if one
 * exists. The reply is checked for the SESSEXPD marker, and otherwise ApiResponse parses it; its
 * error message decides between fetching details and showing that message. Thrown errors end in a
 * timeout dialog or the activity's no-network dialog.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.SearchFragment;

import java.net.SocketTimeoutException;

import api.network.StockApiClient;
import chart.LoginScraper;
import response.ApiResponse;

public final class SearchResponseCallback2 implements StockApiClient.ResponseCallback {
    public final SearchFragment fragment;

    public SearchResponseCallback2(SearchFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(String value) {
        if(this.fragment.isAdded()) {
            // confirmDialog may be null, so each callback checks it before closing it.
            if(this.fragment.confirmDialog != null) {
                this.fragment.confirmDialog.setLoadingVisible(8);
                this.fragment.confirmDialog.dismiss();
            }

            // A blank reply stops here, after the dialog has already been closed.
            if(!value.trim().equals("")) {
                if(value.contains("SESSEXPD")) {
                    LoginScraper scraper = LoginScraper.getInstance(this.fragment.activity);
                    scraper.parseSessionExpiry(value);
                    this.fragment.activity.showSessionExpired(scraper.sessionExpired);
                }
                else {
                    ApiResponse response = new ApiResponse(value);
                    response.parse();

                    // Success means a null or empty error message; any non-empty text, even a
                    // single space, is shown as an error.
                    if(response.getErrorMessage() == null || response.getErrorMessage().length() <= 0) {
                        this.fragment.fetchStockDetails();
                    }
                    else {
                        this.fragment.showDialog(response.getErrorMessage());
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

            // Only SocketTimeoutException gets the timeout text; any other throwable gets the
            // no-network text through the activity.
            if((error instanceof SocketTimeoutException)) {
                this.fragment.showDialog(this.fragment.getString(R.string.connection_timeout));
            }
            else {
                this.fragment.activity.showErrorDialog(this.fragment.getString(R.string.no_network));
            }
        }
    }
}
