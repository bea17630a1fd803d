/*
 * Handles the reply to moving a stock into another favorite group, whose name is kept for the
 * success toast. onSuccess closes alertDialog and groupPicker only when each exists and is
 * showing. It then handles blank, session-expired, error and success replies the same way the
 * other favorite callbacks do. On success it shows a toast naming the group and reloads favorites
 * with 1005. onError and showError dismiss both dialogs directly before showing a message.
 */
package com.zenrevo.mystock.fragment;

import android.widget.Toast;

import com.zenrevo.mystock.R;

import app.adapter.FavoriteRowAction;
import app.fragment.handlers.FavoriteGroupListener;
import chart.LoginScraper;
import api.network.StockApiClient;
import response.ApiResponse;

import java.net.SocketTimeoutException;

/**
 * Callback for stock move to another group operation.
 */
public final class StockMoveCallback implements StockApiClient.ResponseCallback {
    public final FavoriteListFragment favoriteListFragment;
    /**
     * Used only in the toast; e.g. "Tech" gives "Stock moved to Tech".
     */
    public final String targetGroupName;

    public StockMoveCallback(FavoriteListFragment favoriteListFragment, String targetGroupName) {
        this.favoriteListFragment = favoriteListFragment;
        this.targetGroupName = targetGroupName;
    }

    @Override
    public void onSuccess(String response) {
        // Runs only when isAdded() returns true.
        if (favoriteListFragment.isAdded()) {
            if (favoriteListFragment.alertDialog != null && favoriteListFragment.alertDialog.isShowing()) {
                favoriteListFragment.alertDialog.dismiss();
            }

            // The picker is closed too, so it does not stay on screen after the move is answered.
            if (favoriteListFragment.groupPicker != null && favoriteListFragment.groupPicker.isShowing()) {
                favoriteListFragment.groupPicker.dismiss();
            }

            // A blank reply only closes the dialogs.
            if (!response.trim().equals("")) {
                if (response.contains("SESSEXPD")) {
                    LoginScraper loginScraper = LoginScraper.getInstance(favoriteListFragment.activity);
                    loginScraper.parseSessionExpiry(response);

                    favoriteListFragment.activity.showSessionExpired(loginScraper.sessionExpired);
                } else {
                    ApiResponse apiResult = new ApiResponse(response);
                    apiResult.parse();

                    // A null or zero-length error counts as success; the reload goes through the
                    // same FavoriteRowAction and FavoriteGroupListener cast chain as the other
                    // callbacks.
                    if (apiResult.getError() == null || apiResult.getError().length() == 0) {
                        Toast.makeText(favoriteListFragment.activity, "Stock moved to " + targetGroupName, Toast.LENGTH_SHORT).show();
                        ((FavoriteGroupListener) ((FavoriteRowAction) favoriteListFragment.favoriteListener).action.callback).fragment.loadFavorites(1005);
                    } else {
                        favoriteListFragment.showDialog(apiResult.getError());
                    }
                }
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        if (favoriteListFragment.isAdded()) {
            favoriteListFragment.alertDialog.dismiss();
            favoriteListFragment.groupPicker.dismiss();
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
        if (favoriteListFragment.isAdded()) {
            favoriteListFragment.alertDialog.dismiss();
            favoriteListFragment.groupPicker.dismiss();
            favoriteListFragment.showDialog(errorMsg);
        }
    }
}
