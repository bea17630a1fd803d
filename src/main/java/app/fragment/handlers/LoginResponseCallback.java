/*
 * Handles the reply to the second login step. A successful response is passed on to a LoginTask
 * that receives the response text. A network failure or an error string hides the loading view,
 * clears the password and shows a dialog. It then returns the fragment to its first step.
 */
package app.fragment.handlers;

import android.view.View;

import api.network.ApiHelper;
import api.network.StockApiClient;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.LoginFragment;
import com.zenrevo.mystock.fragment.LoginTask;

import java.net.SocketTimeoutException;

/**
 * Handles the HTTP response callbacks for the login request.
 */
public final class LoginResponseCallback implements StockApiClient.ResponseCallback {

    public final LoginFragment loginFragment;

    public LoginResponseCallback(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onSuccess(String response) {
        if (!loginFragment.isAdded())
            return;
        ApiHelper.logInfo("LoginFragment", "Response: " + response);
        // The raw response is logged in full, and all parsing is left to LoginTask through
        // execute.
        new LoginTask(loginFragment).execute(response);
    }

    @Override
    public void onError(Throwable error) {
        if (!loginFragment.isAdded())
            return;
        loginFragment.loadingView.setVisibility(View.GONE);
        loginFragment.userIdInput.requestFocus();
        // The password is cleared on each failure so a retry starts with an empty field.
        loginFragment.passwordInput.setText("");
        if (error instanceof SocketTimeoutException) {
            loginFragment.showDialog(loginFragment.getString(R.string.connection_timeout));
        } else {
            loginFragment.activity.showErrorDialog(loginFragment.getString(R.string.no_network));
        }
        // The reset runs after the dialog is shown, sending the user back to entering a user id.
        loginFragment.resetToFirstStep();
    }

    @Override
    public void showError(String error) {
        if (!loginFragment.isAdded())
            return;
        loginFragment.loadingView.setVisibility(View.GONE);
        loginFragment.userIdInput.requestFocus();
        loginFragment.passwordInput.setText("");
        loginFragment.showDialog(error);
        loginFragment.resetToFirstStep();
    }
}
