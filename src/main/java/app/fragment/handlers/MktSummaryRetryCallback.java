/*
 * Handles a server reply tied to MktSummaryDetailListingFragment's errorDialog and, on success,
 * moves on to fetching the favourite group list. The errorDialog is updated and dismissed before
 * the reply is read. A SESSEXPD reply goes to LoginScraper. Otherwise ApiResponse parses the
 * reply, and an empty error message starts fetchFavGroupList with a MktSummaryGroupCallback, which
 * builds the group choice dialog.
 */
package app.fragment.handlers;

import android.view.View;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.MktSummaryDetailListingFragment;

import java.net.SocketTimeoutException;

import api.network.StockApiClient;
import chart.LoginScraper;
import response.ApiResponse;

public final class MktSummaryRetryCallback implements StockApiClient.ResponseCallback {
    public final MktSummaryDetailListingFragment fragment;

    public MktSummaryRetryCallback(MktSummaryDetailListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(String value) {
        if(this.fragment.isAdded()) {
            // The dialog is closed even for a blank reply, which otherwise does nothing.
            this.fragment.errorDialog.setLoadingVisible(8);
            this.fragment.errorDialog.dismiss();
            if(!value.trim().equals("")) {
                if(value.contains("SESSEXPD")) {
                    LoginScraper scraper = LoginScraper.getInstance(this.fragment.activity);
                    scraper.parseSessionExpiry(value);
                    this.fragment.activity.showSessionExpired(scraper.sessionExpired);
                    return;
                }

                ApiResponse response = new ApiResponse(value);
                response.parse();
                if(response.getErrorMessage() == null || response.getErrorMessage().length() <= 0) {
                    // searchProgress is shown here and hidden again by MktSummaryGroupCallback on
                    // success, on a reported error and on a thrown error.
                    this.fragment.searchProgress.setVisibility(View.VISIBLE);
                    new StockApiClient(this.fragment.activity, 1).fetchFavGroupList(new MktSummaryGroupCallback(this.fragment));
                    return;
                }

                this.fragment.showDialog(response.getErrorMessage());
            }
        }
    }

    @Override
    public final void showError(String error) {
        if(this.fragment.isAdded()) {
            // The failure paths only update the loading indicator and leave errorDialog open,
            // whereas onSuccess dismisses it.
            this.fragment.errorDialog.setLoadingVisible(8);
            this.fragment.showDialog(error);
        }
    }

    @Override
    public final void onError(Throwable error) {
        if(this.fragment.isAdded()) {
            this.fragment.errorDialog.setLoadingVisible(8);
            if((error instanceof SocketTimeoutException)) {
                this.fragment.showDialog(this.fragment.getString(R.string.connection_timeout));
            }
            else {
                this.fragment.activity.showErrorDialog(this.fragment.getString(R.string.no_network));
            }
        }
    }
}
