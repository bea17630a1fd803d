/*
 * Handles the reply after stocks are added from StockFragment. A detached fragment or a blank
 * reply is ignored, and a session-expiry marker is passed to LoginScraper and the activity.
 * Otherwise AddStocksRequest parses the reply: error text closes the first dialog and shows the
 * error, while no error shows a toast and closes it.
 */
package app.fragment.handlers;

import android.widget.Toast;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.StockFragment;

import java.net.SocketTimeoutException;

import api.network.StockApiClient;
import chart.LoginScraper;
import store.AddStocksRequest;

public final class StockAddCallback implements StockApiClient.ResponseCallback {
    private final StockFragment fragment;

    public StockAddCallback(StockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showError(String message) {
        if (fragment.isAdded()) {
            fragment.showDialog(message);
        }
    }

    @Override
    public void onSuccess(String response) {
        if (!fragment.isAdded() || response.trim().equals("")) return;

        if (response.contains("SESSEXPD")) {
            LoginScraper scraper = LoginScraper.getInstance(fragment.activity);
            scraper.parseSessionExpiry(response);
            fragment.activity.showSessionExpired(scraper.sessionExpired);
            // Returning here skips parsing, so the first dialog stays open on session expiry.
            return;
        }

        AddStocksRequest parser = new AddStocksRequest(2, response);
        parser.parse();
        // result holds the error text; null or empty means the add succeeded.
        String error = (String) parser.result;
        if (error != null && error.length() != 0) {
            fragment.firstDialog.dismiss();
            fragment.showDialog(error);
        } else {
            Toast.makeText(fragment.activity, "Stocks added successfully", Toast.LENGTH_SHORT).show();
            fragment.firstDialog.dismiss();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!fragment.isAdded()) return;
        // Unlike the favorites callbacks, there is no progress view to hide here.
        if (t instanceof SocketTimeoutException) {
            fragment.showDialog(fragment.getString(R.string.connection_timeout));
        } else {
            fragment.activity.showErrorDialog(fragment.getString(R.string.no_network));
        }
    }
}
