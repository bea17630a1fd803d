/*
 * Handles the reply to adding a stock to a portfolio group from the detail fragment's trade
 * dialog. A success hides the dialog's loading indicator, ignores blank replies and routes
 * session-expired replies to the activity. Otherwise it parses the reply with AddStocksRequest and
 * shows either a toast or the returned message, then dismisses the dialog. Errors hide the loading
 * indicator and show a timeout or no-network message.
 */
package app.fragment.handlers;

import android.view.View;
import android.widget.Toast;

import api.network.StockApiClient;
import store.AddStocksRequest;
import chart.LoginScraper;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.PortfoliosDetailFragment;

import java.net.SocketTimeoutException;

/**
 * Callback when adding a stock to an existing group.
 * Shows a Toast confirmation on success.
 */
public final class PortfoliosAddToGroupCallback implements StockApiClient.ResponseCallback {

    public final PortfoliosDetailFragment portfoliosDetailFragment;

    public PortfoliosAddToGroupCallback(PortfoliosDetailFragment portfoliosDetailFragment) {
        this.portfoliosDetailFragment = portfoliosDetailFragment;
    }

    @Override
    public void onSuccess(String response) {
        if (!portfoliosDetailFragment.isAdded())
            return;
        if (portfoliosDetailFragment.tradeDialog != null) {
            portfoliosDetailFragment.tradeDialog.setLoadingVisible(View.GONE);
        }
        // A blank or whitespace-only reply returns before parsing and leaves the trade dialog
        // open.
        if (response.trim().equals(""))
            return;
        // The SESSEXPD marker anywhere in the body ends handling here. The scraper parses the
        // expiry details and the activity shows them.
        if (response.contains("SESSEXPD")) {
            LoginScraper loginScraper = LoginScraper.getInstance(portfoliosDetailFragment.activity);
            loginScraper.parseSessionExpiry(response);
            portfoliosDetailFragment.activity.showSessionExpired(loginScraper.sessionExpired);
            return;
        }
        AddStocksRequest addResult = new AddStocksRequest(2, response);
        addResult.parse();
        // A null or empty result means no error text came back, so the stocks count as added; any
        // text is shown as a message instead.
        if (addResult.result == null || ((String) addResult.result).length() == 0) {
            Toast.makeText(portfoliosDetailFragment.activity,
                    "Stocks added successfully", Toast.LENGTH_SHORT).show();
        } else {
            portfoliosDetailFragment.showDialog((String) addResult.result);
        }
        // The dialog is closed after both the toast path and the message path.
        portfoliosDetailFragment.tradeDialog.dismiss();
    }

    @Override
    public void onError(Throwable e) {
        if (!portfoliosDetailFragment.isAdded())
            return;
        if (portfoliosDetailFragment.tradeDialog != null) {
            portfoliosDetailFragment.tradeDialog.setLoadingVisible(View.GONE);
        }
        // Timeouts are reported through the fragment's dialog, and all other failures through the
        // activity's no-network dialog.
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
        if (portfoliosDetailFragment.tradeDialog != null) {
            portfoliosDetailFragment.tradeDialog.setLoadingVisible(View.GONE);
        }
        portfoliosDetailFragment.showDialog(msg);
    }
}
