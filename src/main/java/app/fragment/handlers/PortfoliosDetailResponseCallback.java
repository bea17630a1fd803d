/*
 * Handles the reply to a group edit made from the portfolios detail fragment's order dialog. Every
 * path first hides that dialog's loading indicator and dismisses it if it exists. A success then
 * drops blank replies, sends replies containing SESSEXPD to the activity's session-expired
 * handling, and parses the rest with ApiResponse. Error text is shown in a dialog; otherwise the
 * fragment reloads its data.
 */
package app.fragment.handlers;

import android.view.View;

import api.network.StockApiClient;
import response.ApiResponse;
import chart.LoginScraper;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.PortfoliosDetailFragment;

import java.net.SocketTimeoutException;

/**
 * Callback for group edits in the portfolios detail fragment.
 * Shows the returned error message, or reloads the data on success.
 */
public final class PortfoliosDetailResponseCallback implements StockApiClient.ResponseCallback {

    public final PortfoliosDetailFragment portfoliosDetailFragment;

    public PortfoliosDetailResponseCallback(PortfoliosDetailFragment portfoliosDetailFragment) {
        this.portfoliosDetailFragment = portfoliosDetailFragment;
    }

    @Override
    public void onSuccess(String response) {
        if (!portfoliosDetailFragment.isAdded())
            return;
        // The dialog is closed before the reply is inspected, so it is gone even when the reply is
        // blank or the session has expired.
        if (portfoliosDetailFragment.orderDialog != null) {
            portfoliosDetailFragment.orderDialog.setLoadingVisible(View.GONE);
            portfoliosDetailFragment.orderDialog.dismiss();
        }
        if (response.trim().equals(""))
            return;
        if (response.contains("SESSEXPD")) {
            LoginScraper loginScraper = LoginScraper.getInstance(portfoliosDetailFragment.activity);
            loginScraper.parseSessionExpiry(response);
            portfoliosDetailFragment.activity.showSessionExpired(loginScraper.sessionExpired);
            return;
        }
        ApiResponse apiResponse = new ApiResponse(response);
        apiResponse.parse();
        // Both null and empty error text count as success; for example, "" leads straight to
        // reloadData.
        if (apiResponse.getErrorMessage() != null && apiResponse.getErrorMessage().length() > 0) {
            portfoliosDetailFragment.showDialog(apiResponse.getErrorMessage());
        } else {
            // The fragment's data is refreshed only when no error text came back.
            portfoliosDetailFragment.reloadData();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (!portfoliosDetailFragment.isAdded())
            return;
        if (portfoliosDetailFragment.orderDialog != null) {
            portfoliosDetailFragment.orderDialog.setLoadingVisible(View.GONE);
            portfoliosDetailFragment.orderDialog.dismiss();
        }
        // A timeout shows connection_timeout in the fragment's dialog, and any other failure shows
        // no_network through the activity.
        if (e instanceof SocketTimeoutException) {
            portfoliosDetailFragment.showDialog(portfoliosDetailFragment.getString(R.string.connection_timeout));
        } else {
            portfoliosDetailFragment.activity.showErrorDialog(portfoliosDetailFragment.getString(R.string.no_network));
        }
    }

    @Override
    public void showError(String msg) {
        if (!portfoliosDetailFragment.isAdded())
            return;
        if (portfoliosDetailFragment.orderDialog != null) {
            portfoliosDetailFragment.orderDialog.setLoadingVisible(View.GONE);
            portfoliosDetailFragment.orderDialog.dismiss();
        }
        portfoliosDetailFragment.showDialog(msg);
    }
}
