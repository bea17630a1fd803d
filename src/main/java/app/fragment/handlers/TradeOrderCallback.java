/*
 * Restores the order form after a trade request and reports the result. The button is re-enabled
 * and the progress layout hidden before the reply is examined, so even a blank reply leaves the
 * form usable. A non-blank reply either goes to the session-expired screen or is parsed by
 * ResponseParser into an ApiResponse, whose code decides between a success message with a full
 * form reset and a failure dialog. showError and onError restore the same controls and then show a
 * message.
 */
package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.TradeFragment;

import api.network.StockApiClient;
import app.date.SettingsStore;
import app.date.ThemeUtils;
import app.parser.ResponseParser;
import chart.LoginScraper;
import response.ApiResponse;

import java.net.SocketTimeoutException;

/**
 * Handles the server reply to an order placed from the trade fragment. Nothing runs when
 * fragment.isAdded() is false.
 */
public final class TradeOrderCallback implements StockApiClient.ResponseCallback {

    public final TradeFragment fragment;
    /**
     * Handed to userSession.setPassword after a successful order when skip-trading-password is on;
     * it is read nowhere else here.
     */
    public final String request;

    public TradeOrderCallback(TradeFragment fragment, String request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public final void onSuccess(final String response) {


        if (fragment.isAdded()) {
            fragment.orderButton.setEnabled(true);
            fragment.orderButton.setFocusable(true);
            fragment.progressLayout.setVisibility(View.GONE);
            if (!response.trim().equals("")) {
                if (response.contains("SESSEXPD")) {
                    LoginScraper scraper = LoginScraper.getInstance(fragment.activity);
                    scraper.parseSessionExpiry(response);
                    fragment.activity.showSessionExpired(scraper.sessionExpired);
                } else {
                    ResponseParser parser = new ResponseParser(0, response);
                    parser.parse();
                    ApiResponse apiResponse = (ApiResponse) parser.parsed;
                    // Codes "1" and "2" both count as success, and a null code falls through to
                    // the failure branches.
                    if (apiResponse.code != null && (apiResponse.code.equals("1") || apiResponse.code.equals("2"))) {
                        // The settings store is fetched lazily and then cached on the fragment for
                        // later calls.
                        if (fragment.userSession == null) {
                            fragment.userSession = SettingsStore.getInstance(fragment.activity);
                        }
                        if (fragment.userSession.isSkipTradingPassword()) {
                            fragment.userSession.setPassword(request);
                        }
                        // For code "2" the warning text is followed by the server message in
                        // parentheses, e.g. message M gives "<warning text> (M)".
                        String msg = apiResponse.code.equals("2") ?
                                fragment.getString(R.string.order_success_with_warning) + " (" + apiResponse.message + ")"
                                : fragment.getString(R.string.order_success);

                        fragment.showErrorDialog(msg, false);

                        // The skip-confirmation box is unchecked and given the theme's
                        // checkbox_off drawable, so its image matches the cleared state.
                        fragment.skipConfirmation.setChecked(false);

                        int checkBoxId = ThemeUtils.resolveAttributeResourceId(fragment.activity, R.attr.checkbox_off);
                        fragment.skipConfirmation.setButtonDrawable(checkBoxId);

                        fragment.qtyEditText.setText("");
                        fragment.validityText.setText(fragment.getString(R.string.today));

                        // These three reloads run before the picker sync below, which reads
                        // priceList and priceLabelList as they stand after updatePriceList.
                        // selectedPriceIndex must be a valid index into both lists.
                        fragment.updatePriceList();
                        fragment.setupValidityPicker();
                        fragment.loadTradingLimit();

                        if (fragment.priceList.size() > 0) {
                            fragment.pricePicker.setCurrentItem(fragment.selectedPriceIndex);
                            fragment.priceEditText.setText(((String) fragment.priceList.get(fragment.selectedPriceIndex)));
                            fragment.pickerPrefix.setText(((String) fragment.priceLabelList.get(fragment.selectedPriceIndex)));
                        }

                    } else if (apiResponse.getErrorMessage() != null && apiResponse.getErrorMessage().length() > 0) {
                        // Server error text is wrapped after the order-failed text. When there is
                        // no success code and no error text, a generic trade error is shown
                        // instead.
                        String msg = fragment.getString(R.string.order_failed) + " (" + apiResponse.getErrorMessage() + ")";
                        fragment.showErrorDialog(msg, true);
                    } else {
                        fragment.showErrorDialog(fragment.getString(R.string.error_trade), true);
                        fragment.orderButton.setEnabled(true);
                        fragment.orderButton.setFocusable(true);
                    }
                }
            }
        }
    }

    @Override
    public final void showError(final String error) {
        if (fragment.isAdded()) {
            fragment.progressLayout.setVisibility(View.GONE);
            fragment.orderButton.setEnabled(true);
            fragment.orderButton.setFocusable(true);
            fragment.showDialog(error);
        }
    }

    @Override
    public final void onError(final Throwable t) {
        if (fragment.isAdded()) {
            fragment.progressLayout.setVisibility(View.GONE);
            fragment.orderButton.setEnabled(true);
            fragment.orderButton.setFocusable(true);
            // As in showError, the form controls come back before the message is shown. A timeout
            // uses the fragment's dialog, while other failures use the activity's error dialog.
            if (t instanceof SocketTimeoutException) {
                fragment.showDialog(fragment.getString(R.string.connection_timeout));
            } else {
                fragment.activity.showErrorDialog(fragment.getString(R.string.no_network));
            }
        }
    }
}
