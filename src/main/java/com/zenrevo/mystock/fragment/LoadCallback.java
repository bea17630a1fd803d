/*
 * Receives the result of one favorite group list fetch for its FavoriteFragment and request code.
 * Every path first checks that the fragment is still added, then hides the progress bar. Data
 * containing a session-expiry marker goes to LoginScraper; any other data is parsed on a new
 * thread by DataParseTask.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;

import com.zenrevo.mystock.R;

import api.network.StockApiClient;
import chart.LoginScraper;
import news.ResponseParser;

import java.net.SocketTimeoutException;

public final class LoadCallback implements StockApiClient.ResponseCallback {

    public final FavoriteFragment owner;

    /**
     * Code given to loadFavorites; UiUpdateTask reads it to choose the page and the follow-up
     * step.
     */
    public final int requestType;

    public LoadCallback(FavoriteFragment owner, int requestType) {
        this.owner = owner;
        this.requestType = requestType;
    }

    @Override
    public void onError(Throwable e) {
        if (!owner.isAdded()) {
            return;
        }
        if (owner.progressBar != null) {
            owner.progressBar.setVisibility(View.GONE);
        }
        if (e instanceof SocketTimeoutException) {
            owner.showDialog(owner.getString(R.string.connection_timeout));
        } else {
            owner.activity.showToast(owner.getString(R.string.no_network));
        }
    }

    @Override
    public void onSuccess(String data) {
        if (!owner.isAdded()) {
            return;
        }
        if (owner.progressBar != null) {
            owner.progressBar.setVisibility(View.GONE);
        }
        // A null or empty response only hides the progress bar, so the tabs stay as they were.
        if (data == null || data.length() <= 0) {
            return;
        }
        // A body containing SESSEXPD is parsed by LoginScraper, and the activity shows the
        // session-expired state instead of the groups.
        if (data.contains("SESSEXPD")) {
            LoginScraper loginScrapper = LoginScraper.getInstance(owner.activity);
            loginScrapper.parseSessionExpiry(data);
            owner.activity.showSessionExpired(loginScrapper.sessionExpired);
        } else {
            if (owner.dataStore == null) {
                owner.dataStore = ResponseParser.getInstance();
            }
            // Parsing runs on its own thread; DataParseTask posts the UI work back to the
            // activity.
            DataParseTask task = new DataParseTask(this, data);
            Thread thread = new Thread(task);
            thread.start();
        }

    }

    @Override
    public void showError(String msg) {
        if (owner.isAdded()) {
            owner.showDialog(msg);
        }
    }


}
