/*
 * Handles the server reply to a dashboard request made through StockApiClient, acting only while
 * the fragment is still attached. A reply carrying the session-expiry token goes to the login
 * scraper and the activity's session-expired screen. Any other non-blank reply is parsed as an
 * ApiResponse: its error text is shown in a dialog, or, when that text is empty, the fragment
 * calls requestFavoriteGroups(false, true).
 */
package app.fragment.handlers;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.DashboardFragment;

import api.network.StockApiClient;
import chart.LoginScraper;
import response.ApiResponse;

import java.net.SocketTimeoutException;

public final class DashboardRequestCallback implements StockApiClient.ResponseCallback {
    public final DashboardFragment fragment;

    public DashboardRequestCallback(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(String response) {


        if (fragment.isAdded()) {
            // The order dialog is dismissed whenever isAdded() passes, even when the reply is empty.
            if (fragment.orderDialog != null) {
                fragment.orderDialog.dismiss();
            }
            // A blank or whitespace-only reply ends here with no message shown.
            if (!response.trim().equals("")) {
                if (response.contains("SESSEXPD")) {
                    LoginScraper scraper = LoginScraper.getInstance(fragment.activity);
                    scraper.parseSessionExpiry(response);
                    fragment.activity.showSessionExpired(scraper.sessionExpired);
                } else {

                    ApiResponse apiResponse = new ApiResponse(response);
                    apiResponse.parse();
                    if (apiResponse.getErrorMessage() != null && apiResponse.getErrorMessage().length() > 0) {
                        fragment.showDialog(apiResponse.getErrorMessage());
                    } else {
                        fragment.requestFavoriteGroups(false, true);
                    }

                }
            }
        }


    }

    @Override
    public final void showError(String error) {
        if (fragment.isAdded()) {
            fragment.showDialog(error);
        }
    }

    @Override
    public final void onError(Throwable t) {
        if (fragment.isAdded()) {
            // A timeout is reported through the activity's error dialog, while every other failure
            // shows the no-network text through the fragment's own dialog.
            if (t instanceof SocketTimeoutException) {
                fragment.activity.showErrorDialog(fragment.getString(R.string.connection_timeout));
            } else {
                fragment.showDialog(fragment.getString(R.string.no_network));
            }
        }
    }
}
