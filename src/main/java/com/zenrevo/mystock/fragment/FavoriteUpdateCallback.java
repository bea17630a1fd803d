/*
 * Handles the server reply after a new favorite group is created during a stock move. On a
 * non-blank reply without the session-expiry marker or an error, it sets pendingId and
 * lastSelectedId on the FavoriteFragment reached through favoriteListener and calls
 * loadFavorites(1004), leaving the follow-up work to that fragment. Every method acts only while
 * the fragment is added, and first hides the confirmDialog's loading view. The error paths also
 * hide progressLayout.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;

import com.zenrevo.mystock.R;

import app.adapter.FavoriteRowAction;
import app.fragment.handlers.FavoriteGroupListener;
import chart.LoginScraper;
import api.network.StockApiClient;
import response.ApiResponse;

import java.net.SocketTimeoutException;

/**
 * Callback for creating a new favorite group to move a stock into.
 */
public final class FavoriteUpdateCallback implements StockApiClient.ResponseCallback {
    public final FavoriteListFragment favoriteListFragment;
    /**
     * Becomes the FavoriteFragment's pendingId on success.
     */
    public final String stockCode;
    /**
     * Source group id; becomes the FavoriteFragment's lastSelectedId on success.
     */
    public final String groupId;

    public FavoriteUpdateCallback(FavoriteListFragment favoriteListFragment, String stockCode, String groupId) {
        this.favoriteListFragment = favoriteListFragment;
        this.stockCode = stockCode;
        this.groupId = groupId;
    }

    @Override
    public void onSuccess(String response) {
        // A detached fragment is skipped, since getString on a detached fragment throws
        // IllegalStateException.
        if (favoriteListFragment.isAdded()) {
            if (favoriteListFragment.confirmDialog != null) {
                favoriteListFragment.confirmDialog.setLoadingVisible(View.GONE);
            }
            favoriteListFragment.confirmDialog.dismiss();
            // A blank reply only closes the dialog; nothing is reloaded or shown.
            if (!response.trim().equals("")) {
                // A reply containing this marker is parsed by LoginScraper, and the activity is
                // told the session expired instead of reading the reply as a result.
                if (response.contains("SESSEXPD")) {
                    LoginScraper loginScraper = LoginScraper.getInstance(favoriteListFragment.activity);
                    loginScraper.parseSessionExpiry(response);

                    favoriteListFragment.activity.showSessionExpired(loginScraper.sessionExpired);
                } else {
                    ApiResponse apiResponse = new ApiResponse(response);
                    apiResponse.parse();

                    // A null or empty error text counts as success.
                    if (apiResponse.getError() == null || apiResponse.getError().length() <= 0) {
                        // With no action callback, the new group is created but favorites are not
                        // reloaded.
                        if (((FavoriteRowAction) favoriteListFragment.favoriteListener).action.callback != null) {
                            // Reload favorites and move the stock into the new group
                            FavoriteFragment fragment = ((FavoriteGroupListener) ((FavoriteRowAction) favoriteListFragment.favoriteListener).action.callback).fragment;
                            fragment.pendingId = stockCode;
                            fragment.lastSelectedId = groupId;
                            fragment.loadFavorites(1004);
                        }
                    } else {
                        favoriteListFragment.showDialog(apiResponse.getError());
                    }
                }
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        if (favoriteListFragment.isAdded()) {
            if (favoriteListFragment.confirmDialog != null) {
                favoriteListFragment.confirmDialog.setLoadingVisible(View.GONE);
            }
            if (favoriteListFragment.progressLayout != null) {
                favoriteListFragment.progressLayout.setVisibility(View.GONE);
            }
            // A timeout shows a fragment dialog; any other failure shows the no-network message
            // through the activity.
            if (error instanceof SocketTimeoutException) {
                favoriteListFragment.showDialog(favoriteListFragment.getString(R.string.connection_timeout));
            } else {
                favoriteListFragment.activity.showErrorDialog(favoriteListFragment.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void showError(String errorMsg) {
        // Server-reported message: loading indicators are hidden first, then the text is shown as
        // given.
        if (favoriteListFragment.isAdded()) {
            if (favoriteListFragment.confirmDialog != null) {
                favoriteListFragment.confirmDialog.setLoadingVisible(View.GONE);
            }
            if (favoriteListFragment.progressLayout != null) {
                favoriteListFragment.progressLayout.setVisibility(View.GONE);
            }
            favoriteListFragment.showDialog(errorMsg);
        }
    }
}
