/*
 * Handles the reply that lists favorite groups when a stock is to be moved into one. Each callback
 * returns when the fragment is detached and hides the alert dialog's loading view. On success the
 * progress layout is hidden too and a session-expiry reply goes to LoginScraper. Otherwise the
 * groups are parsed into stockCache and the move-to-group dialog is opened for the stock.
 */
package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.FavoriteListFragment;

import java.net.SocketTimeoutException;
import java.util.List;

import api.network.StockApiClient;
import chart.LoginScraper;

public final class FavoriteListCallback implements StockApiClient.ResponseCallback {
    private final FavoriteListFragment fragment;
    /**
     * Stock symbol passed on to the move-to-group dialog once the group list arrives.
     */
    private final String symbol;

    public FavoriteListCallback(FavoriteListFragment fragment, String symbol) {
        this.fragment = fragment;
        this.symbol = symbol;
    }

    @Override
    public void showError(String message) {
        if (!fragment.isAdded()) return;
        // Both the dialog and its loading view are null-checked, since either may be absent.
        if (fragment.alertDialog != null && fragment.alertDialog.loadingView != null) {
            fragment.alertDialog.loadingView.setVisibility(View.GONE);
        }
        fragment.showDialog(message);
    }

    @Override
    public void onSuccess(String response) {
        if (!fragment.isAdded()) return;
        if (fragment.alertDialog != null && fragment.alertDialog.loadingView != null) {
            fragment.alertDialog.loadingView.setVisibility(View.GONE);
        }
        if (fragment.progressLayout != null) {
            fragment.progressLayout.setVisibility(View.GONE);
        }

        if (response.trim().equals("")) return;
        if (response.contains("SESSEXPD")) {
            LoginScraper scraper = LoginScraper.getInstance(fragment.activity);
            scraper.parseSessionExpiry(response);
            fragment.activity.showSessionExpired(scraper.sessionExpired);
        } else {
            // parseGroups fills stockCache.payload, which the next line reads as the group list,
            // so the two calls must stay in this order.
            fragment.stockCache.parseGroups(response);
            fragment.favoriteGroups = (List) fragment.stockCache.payload;
            FavoriteListFragment.showMoveToGroupDialog(fragment, symbol);
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!fragment.isAdded()) return;
        if (fragment.alertDialog != null && fragment.alertDialog.loadingView != null) {
            fragment.alertDialog.loadingView.setVisibility(View.GONE);
        }
        if (t instanceof SocketTimeoutException) {
            fragment.showDialog(fragment.getString(R.string.connection_timeout));
        } else {
            fragment.activity.showErrorDialog(fragment.getString(R.string.no_network));
        }
    }
}
