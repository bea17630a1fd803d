/*
 * Handles the server's reply to an add-stock request made from SearchFragment, for the stock code
 * given at construction. Each callback checks that the fragment is still added and updates the
 * search dialog's loading indicator before showing anything. A reply containing the SESSEXPD
 * marker goes to LoginScraper. Any other reply is parsed by AddStocksRequest: an empty result
 * counts as success and shows a toast and closes the dialog, while any other result text is shown
 * as an error dialog.
 */
package app.fragment.handlers;

import android.widget.Toast;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.SearchFragment;

import java.net.SocketTimeoutException;

import api.network.StockApiClient;
import chart.LoginScraper;
import store.AddStocksRequest;

public final class AddStockCallback implements StockApiClient.ResponseCallback {
    public final SearchFragment fragment;
    /**
     * Substituted for the XXX placeholder in the success message string.
     */
    public final String stockCode;

    public AddStockCallback(SearchFragment fragment, String stockCode) {
        this.fragment = fragment;
        this.stockCode = stockCode;
    }

    @Override
    public final void onSuccess(String value) {
        // getString and the dialogs need an attached fragment, and Fragment.getString throws once
        // it has left its activity, so all work sits behind isAdded.
        if(this.fragment.isAdded()) {
            if(this.fragment.searchDialog != null) {
                this.fragment.searchDialog.setLoadingVisible(8);
            }

            // A blank or whitespace-only reply does nothing beyond the loading update, and no
            // message is shown.
            if(!value.trim().equals("")) {
                if(value.contains("SESSEXPD")) {
                    LoginScraper scraper = LoginScraper.getInstance(this.fragment.activity);
                    scraper.parseSessionExpiry(value);
                    this.fragment.activity.showSessionExpired(scraper.sessionExpired);
                }
                else {
                    AddStocksRequest request = new AddStocksRequest(2, value);
                    request.parse();

                    // A null or empty result means success; with stockCode "ABC", every XXX in the
                    // success string becomes ABC.
                    if(request.result == null || ((String) request.result).length() == 0) {
                        String message = this.fragment.getString(R.string.stock_added_successful).replace("XXX", this.stockCode);
                        Toast.makeText(this.fragment.activity, message, Toast.LENGTH_SHORT).show();
                        if(this.fragment.searchDialog != null) {
                            this.fragment.searchDialog.dismiss();
                        }
                    }
                    else {
                        this.fragment.showDialog((String) request.result);
                    }
                }
            }
        }
    }

    @Override
    public final void showError(String error) {
        // Here the loading indicator is updated before the isAdded check, so it runs even for a
        // detached fragment; only the dialog depends on isAdded.
        if(this.fragment.searchDialog != null) {
            this.fragment.searchDialog.setLoadingVisible(8);
        }

        if(this.fragment.isAdded()) {
            this.fragment.showDialog(error);
        }
    }

    @Override
    public final void onError(Throwable error) {
        if(this.fragment.isAdded()) {
            if(this.fragment.searchDialog != null) {
                this.fragment.searchDialog.setLoadingVisible(8);
            }

            // A socket timeout gets a fragment dialog with the timeout text, and every other
            // failure goes to the activity's error dialog with the no-network text.
            if((error instanceof SocketTimeoutException)) {
                this.fragment.showDialog(this.fragment.getString(R.string.connection_timeout));
            }
            else {
                this.fragment.activity.showErrorDialog(this.fragment.getString(R.string.no_network));
            }
        }
    }
}
