/*
 * Handles the server reply after a new favorite group is created from FavoriteFragment. After the
 * detach check and hiding the progress bar, a session-expiry reply goes to LoginScraper. Otherwise
 * ResponseParser reads the reply, and an empty stocks field counts as success. On success the
 * adapter is emptied, the group name is recorded through the shared AddStocksRequest, cached pages
 * are cleared and favorites reload with code 1003. A non-empty stocks field is shown as error
 * text.
 */
package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.FavoriteFragment;

import java.net.SocketTimeoutException;

import api.network.StockApiClient;
import chart.LoginScraper;
import news.ResponseParser;
import store.AddStocksRequest;

public final class FavoriteGroupCreateCallback implements StockApiClient.ResponseCallback {
    private final FavoriteFragment fragment;
    /**
     * Name of the group just created, kept so it can be stored once the server confirms the
     * create.
     */
    private final String groupName;

    public FavoriteGroupCreateCallback(FavoriteFragment fragment, String groupName) {
        this.fragment = fragment;
        this.groupName = groupName;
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

        if (response.trim().equals("")) return;
        if (response.contains("SESSEXPD")) {
            LoginScraper scraper = LoginScraper.getInstance(fragment.activity);
            scraper.parseSessionExpiry(response);
            fragment.activity.showSessionExpired(scraper.sessionExpired);
        } else {
            ResponseParser parser = new ResponseParser(response);
            parser.parseResponse();
            String stocks = (String) parser.stocks;
            // Here the stocks field carries an error message: null or empty means the create
            // succeeded.
            if (stocks == null || stocks.length() <= 0) {
                fragment.adapter.clearAll();
                MainActivity activity = fragment.activity;
                AddStocksRequest store;
                // Shared instance, created on first use
                synchronized (AddStocksRequest.class) {
                    // Creating and reading the instance inside the class lock means concurrent
                    // callers end up sharing one AddStocksRequest.
                    if (AddStocksRequest.instance == null) {
                        AddStocksRequest.instance = new AddStocksRequest(activity);
                    }
                    store = AddStocksRequest.instance;
                }
                store.addWidget(fragment.getString(R.string.type_favorite), groupName);
                // Loaded pages are cleared before the reload, so it does not reuse entries from
                // before the new group; a null list is skipped.
                if (fragment.loadedPages != null) {
                    fragment.loadedPages.clear();
                }
                fragment.loadFavorites(1003);
            } else {
                fragment.showDialog(stocks);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!fragment.isAdded()) return;
        View progress = fragment.progressBar;
        if (progress != null) progress.setVisibility(View.GONE);
        if (t instanceof SocketTimeoutException) {
            fragment.showDialog(fragment.getString(R.string.connection_timeout));
        } else {
            fragment.activity.showErrorDialog(fragment.getString(R.string.no_network));
        }
    }
}
