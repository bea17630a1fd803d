/*
 * Handles the server reply to a favorites action started from FavoriteFragment. Each callback
 * returns early once the fragment is no longer attached, then hides the progress bar. A
 * session-expiry marker is handed to LoginScraper and the activity, and parsed error text goes to
 * the fragment's dialog. Otherwise the favorites are reloaded.
 */
package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.FavoriteFragment;

import java.net.SocketTimeoutException;

import api.network.StockApiClient;
import chart.LoginScraper;
import response.ApiResponse;

public final class FavoriteActionCallback implements StockApiClient.ResponseCallback {
    private final FavoriteFragment fragment;

    public FavoriteActionCallback(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showError(String message) {
        // Skipping when detached keeps the code from touching the views or resources of a fragment
        // that has left its activity.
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

        // A blank or whitespace-only reply ends here, with the progress bar already hidden and
        // nothing reloaded.
        if (response.trim().equals("")) return;
        if (response.contains("SESSEXPD")) {
            LoginScraper scraper = LoginScraper.getInstance(fragment.activity);
            scraper.parseSessionExpiry(response);
            fragment.activity.showSessionExpired(scraper.sessionExpired);
        } else {
            ApiResponse parser = new ApiResponse(response);
            parser.parse();
            if (parser.getError() != null && parser.getError().length() > 0) {
                fragment.showDialog(parser.getError());
            } else {
                // This callback passes 1002, while the load and group-create callbacks pass 1001
                // and 1003 to the same method.
                fragment.loadFavorites(1002);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!fragment.isAdded()) return;
        View progress = fragment.progressBar;
        if (progress != null) progress.setVisibility(View.GONE);
        // A timeout uses the fragment's own dialog; any other throwable goes to the activity's
        // error dialog with the no-network message.
        if (t instanceof SocketTimeoutException) {
            fragment.showDialog(fragment.getString(R.string.connection_timeout));
        } else {
            fragment.activity.showErrorDialog(fragment.getString(R.string.no_network));
        }
    }
}
