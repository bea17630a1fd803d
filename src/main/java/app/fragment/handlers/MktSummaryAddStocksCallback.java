/*
 * Handles the reply to adding stocks from MktSummaryDetailListingFragment, using the fragment's
 * progressDialog throughout. Each callback first requires the fragment to be added. A SESSEXPD
 * reply goes to LoginScraper. Otherwise AddStocksRequest parses the reply: an empty result shows a
 * fixed toast and dismisses the dialog, and a non-empty result is shown as a dialog message.
 * Thrown failures are split between a timeout message and a no-network error dialog.
 */
package app.fragment.handlers;

import android.widget.Toast;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.MktSummaryDetailListingFragment;

import java.net.SocketTimeoutException;

import api.network.StockApiClient;
import chart.LoginScraper;
import store.AddStocksRequest;

public final class MktSummaryAddStocksCallback implements StockApiClient.ResponseCallback {
    public final MktSummaryDetailListingFragment fragment;

    public MktSummaryAddStocksCallback(MktSummaryDetailListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(String value) {
        if(this.fragment.isAdded()) {
            // A blank reply leaves the progress dialog untouched, because the loading update sits
            // inside this check.
            if(!value.trim().equals("")) {
                this.fragment.progressDialog.setLoadingVisible(8);
                if(value.contains("SESSEXPD")) {
                    LoginScraper scraper = LoginScraper.getInstance(this.fragment.activity);
                    scraper.parseSessionExpiry(value);
                    this.fragment.activity.showSessionExpired(scraper.sessionExpired);
                    // Returns early so the session reply is never parsed as an add-stocks result.
                    return;
                }

                AddStocksRequest request = new AddStocksRequest(2, value);
                request.parse();
                if(request.result == null || ((String) request.result).length() == 0) {
                    Toast.makeText(this.fragment.activity, "Stocks added successfully", Toast.LENGTH_SHORT).show();
                    this.fragment.progressDialog.dismiss();
                    return;
                }

                this.fragment.showDialog((String) request.result);
            }
        }
    }

    @Override
    public final void showError(String error) {
        if(this.fragment.isAdded()) {
            this.fragment.progressDialog.setLoadingVisible(8);
            this.fragment.showDialog(error);
        }
    }

    @Override
    public final void onError(Throwable error) {
        if(this.fragment.isAdded()) {
            this.fragment.progressDialog.setLoadingVisible(8);
            if((error instanceof SocketTimeoutException)) {
                this.fragment.showDialog(this.fragment.getString(R.string.connection_timeout));
            }
            else {
                this.fragment.activity.showErrorDialog(this.fragment.getString(R.string.no_network));
            }
        }
    }
}
