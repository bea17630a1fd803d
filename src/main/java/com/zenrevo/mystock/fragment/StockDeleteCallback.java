/*
 * Handles the reply to deleting a stock from a favorite group. Every method checks isAdded() and
 * dismisses the fragment's alertDialog before anything else. A clean reply shows a toast and
 * reloads favorites with 1005 on the FavoriteFragment behind favoriteListener. An error text from
 * ApiResponse is shown in a dialog, and a reply with the session-expiry marker is passed to
 * LoginScraper and then the activity.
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
 * Callback for stock delete operation.
 */
public final class StockDeleteCallback implements StockApiClient.ResponseCallback {
    public final FavoriteListFragment favoriteListFragment;

    public StockDeleteCallback(FavoriteListFragment favoriteListFragment) {
        this.favoriteListFragment = favoriteListFragment;
    }

    @Override
    public void onSuccess(String response) {
        if (favoriteListFragment.isAdded()) {
            favoriteListFragment.alertDialog.dismiss();

            // A blank reply only closes the dialog; no toast and no reload.
            if (!response.trim().equals("")) {
                if (response.contains("SESSEXPD")) {
                    LoginScraper loginScraper = LoginScraper.getInstance(favoriteListFragment.activity);
                    loginScraper.parseSessionExpiry(response);

                    favoriteListFragment.activity.showSessionExpired(loginScraper.sessionExpired);
                } else {
                    ApiResponse apiResult = new ApiResponse(response);
                    apiResult.parse();

                    // A null or zero-length error means success.
                    if (apiResult.getError() == null || apiResult.getError().length() == 0) {
                        Toast.makeText(favoriteListFragment.activity, "Stocks deleted successfully", Toast.LENGTH_SHORT).show();

                        // The cast chain requires favoriteListener to be a FavoriteRowAction whose
                        // action callback is a FavoriteGroupListener.
                        FavoriteFragment fragment = ((FavoriteGroupListener) ((FavoriteRowAction) favoriteListFragment.favoriteListener).action.callback).fragment;
                        fragment.loadFavorites(1005);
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
            // A timeout shows a fragment dialog; other failures show the no-network message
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
            favoriteListFragment.showDialog(errorMsg);
        }
    }
}
