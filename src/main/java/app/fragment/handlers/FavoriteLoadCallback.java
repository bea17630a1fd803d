/*
 * Handles the server reply to a favorites request from FavoriteFragment and, when it carries no
 * error, reloads favorites with code 1001. Each callback returns early once the fragment is
 * detached and hides the progress bar first. A session-expiry marker is handed to LoginScraper and
 * the activity, and parsed error text goes to the fragment's dialog.
 */
package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.FavoriteFragment;

import java.net.SocketTimeoutException;

import api.network.StockApiClient;
import chart.LoginScraper;
import response.ApiResponse;

public final class FavoriteLoadCallback implements StockApiClient.ResponseCallback {
    private final FavoriteFragment fragment;

    public FavoriteLoadCallback(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showError(String message) {
        if (!fragment.isAdded()) return;
        View progress = fragment.progressBar;
        if (progress != null) progress.setVisibility(View.GONE);
        fragment.showDialog(message);
    }

    @Override
    public void onSuccess(String response) {
        if (!fragment.isAdded()) return;
        View progress = fragment.progressBar;
        if (progress != null) progress.setVisibility(View.GONE);

        // A blank or whitespace-only reply stops here, with no dialog and no reload.
        if (response.trim().equals("")) return;
        if (response.contains("SESSEXPD")) {
            LoginScraper scraper = LoginScraper.getInstance(fragment.activity);
            scraper.parseSessionExpiry(response);
            fragment.activity.showSessionExpired(scraper.sessionExpired);
        } else {
            ApiResponse parser = new ApiResponse(response);
            parser.parse();
            // Unlike FavoriteActionCallback, this reads getErrorMessage rather than getError; null
            // and empty both count as no error.
            if (parser.getErrorMessage() != null && parser.getErrorMessage().length() > 0) {
                fragment.showDialog(parser.getErrorMessage());
            } else {
                fragment.loadFavorites(1001);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!fragment.isAdded()) return;
        View progress = fragment.progressBar;
        if (progress != null) progress.setVisibility(View.GONE);
        // A timeout shows in the fragment's dialog; any other throwable is reported through the
        // activity as no network.
        if (t instanceof SocketTimeoutException) {
            fragment.showDialog(fragment.getString(R.string.connection_timeout));
        } else {
            fragment.activity.showErrorDialog(fragment.getString(R.string.no_network));
        }
    }
}
