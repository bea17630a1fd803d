/*
 * Handles the server reply to the first login step. On success the reply is rendered through the
 * LoginScraper singleton and parsed with jsoup. The TD cells with ids SUCCESS, ERR, TOKEN and SPI
 * are copied into a fresh ApiResponse kept as the scraper's session, which is then copied onto the
 * login fragment. A SUCCESS of "Y" switches the fragment's views to the password step, decodes SPI
 * as a Base64 image and advances the step counter; anything else shows the server's error or a
 * generic one. Failures and error strings hide the loading view, refocus the user id field and
 * show a dialog.
 */
package app.fragment.handlers;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import api.network.ApiHelper;
import api.network.StockApiClient;
import response.ApiResponse;
import chart.LoginScraper;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.LoginFragment;

import java.net.SocketTimeoutException;

/**
 * Handles the response for the first step of login (user ID verification).
 * Parses the XML response to extract SUCCESS, ERR, TOKEN, and SPI fields.
 * If successful, transitions the UI to the second step (password entry).
 */
public final class LoginRequestCallback implements StockApiClient.ResponseCallback {

    public final LoginFragment loginFragment;

    public LoginRequestCallback(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onSuccess(String response) {
        // Every callback returns early once the fragment is detached, because getString and the
        // view fields need an attached fragment.
        if (!loginFragment.isAdded())
            return;
        ApiHelper.logInfo("LoginFragment", "Response received");
        loginFragment.loadingView.setVisibility(View.GONE);
        LoginScraper loginScraper = LoginScraper.getInstance(loginFragment.activity);
        // Parse the XML response
        try {
            // The session is replaced before parsing, so fields from an earlier reply never carry
            // into this one.
            loginScraper.session = new ApiResponse(1);
            String responseString = loginScraper.renderTemplate(response);
            if (responseString != null) {
                org.jsoup.nodes.Document document = org.jsoup.Jsoup.parse(responseString);
                org.jsoup.nodes.Element body = document.body();
                org.jsoup.nodes.Element table = document.getElementById("table");
                // Cells are read only when an element with id "table" exists, but the TD cells are
                // gathered from the whole body.
                if (table != null) {
                    // Extract fields from the XML response
                    for (org.jsoup.nodes.Element elem : body.getElementsByTag("TD")) {
                        String id = elem.attr("id");
                        // Matching uses the exact, case-sensitive id attribute, and a TD without
                        // an id yields an empty string that matches none of the four ids. If an id
                        // appears twice, the later cell overwrites the earlier one.
                        if (id.equals("SUCCESS")) {
                            ((ApiResponse) loginScraper.session).success = elem.text();
                        } else if (id.equals("ERR")) {
                            ((ApiResponse) loginScraper.session).error = elem.text();
                        } else if (id.equals("TOKEN")) {
                            ((ApiResponse) loginScraper.session).token = elem.text();
                        } else if (id.equals("SPI")) {
                            ((ApiResponse) loginScraper.session).image = elem.text();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged, and handling continues with whatever fields were set
            // before the exception.
            e.printStackTrace();
        }
        if (loginScraper.session != null) {
            loginFragment.session = (ApiResponse) loginScraper.session;
            String success = loginFragment.session.success;
            if (success != null) {
                // Only the exact string "Y" counts as success, so "y", "N" or any other value goes
                // to the error branch.
                if (success.equals("Y")) {
                    // Transition to second step (password entry)
                    loginFragment.firstStep.setVisibility(View.GONE);
                    loginFragment.secondStep.setVisibility(View.VISIBLE);
                    loginFragment.nextLabel.setText(loginFragment.getString(R.string.login).toUpperCase());
                    loginFragment.userIdInput.setVisibility(View.GONE);
                    loginFragment.usernameLabel.setVisibility(View.VISIBLE);
                    loginFragment.usernameHint.setVisibility(View.VISIBLE);
                    // The hidden input still holds the typed user id, which is copied into the
                    // label so the password step shows which user is signing in.
                    loginFragment.usernameLabel.setText(loginFragment.userIdInput.getText().toString());
                    loginFragment.passwordLayout.setVisibility(View.VISIBLE);
                    loginFragment.userIcon.setImageResource(R.drawable.i_check);
                    loginFragment.userUnderline.setVisibility(View.GONE);
                    // The cast requires topLayout to sit in a RelativeLayout; its margins are
                    // cleared to 0 on all four sides.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginFragment.topLayout.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    loginFragment.topLayout.setLayoutParams(params);
                    loginFragment.passwordInput.requestFocus();
                    try {
                        // Display the security image from the Base64-encoded string
                        String encodedImage = loginFragment.session.image;
                        if (encodedImage != null) {
                            // Flag 0 is Base64.DEFAULT. Invalid Base64 throws into the catch
                            // below, which also skips the step increment. Bytes that are not an
                            // image make decodeByteArray return null.
                            byte[] imageBytes = Base64.decode(encodedImage, 0);
                            loginFragment.cachedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            loginFragment.secureImage.setImageBitmap(loginFragment.cachedBitmap);
                        }
                        loginFragment.step++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Login verification failed
                    String errorMessage = loginFragment.session.error;
                    // A null or empty server error falls back to the server_error string, so the
                    // dialog always has text.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        loginFragment.showDialog(loginFragment.session.error);
                    } else {
                        loginFragment.showDialog(loginFragment.getString(R.string.server_error));
                    }
                }
            } else {
                // A reply with no SUCCESS value is reported as a server error.
                loginFragment.showDialog(loginFragment.getString(R.string.server_error));
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        if (!loginFragment.isAdded())
            return;
        String errorMessage = error.getMessage();
        if (errorMessage != null)
            Log.e("LoginFragment", errorMessage);
        loginFragment.loadingView.setVisibility(View.GONE);
        loginFragment.userIdInput.requestFocus();
        // A timeout is shown through the fragment's dialog as connection_timeout, while every
        // other failure is reported as no network through the activity's error dialog.
        if (error instanceof SocketTimeoutException) {
            loginFragment.showDialog(loginFragment.getString(R.string.connection_timeout));
        } else {
            loginFragment.activity.showErrorDialog(loginFragment.getString(R.string.no_network));
        }
    }

    @Override
    public void showError(String error) {
        // Unlike the failure branch of onSuccess, the server-supplied text is shown directly,
        // without the server_error fallback.
        if (!loginFragment.isAdded())
            return;
        if (error != null)
            Log.e("LoginFragment", error);
        loginFragment.loadingView.setVisibility(View.GONE);
        loginFragment.userIdInput.requestFocus();
        loginFragment.showDialog(error);
    }
}
