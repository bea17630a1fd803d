/*
 * Hides the soft keyboard through the login fragment's activity when a login field fires its Done
 * action.
 */
package app.fragment.handlers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.date.ThemeUtils;

import com.zenrevo.mystock.fragment.LoginFragment;

/**
 * Alternative editor action listener for the login form.
 */
public final class LoginEditorActionAltListener implements TextView.OnEditorActionListener {

    public final LoginFragment loginFragment;

    public LoginEditorActionAltListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is consumed by returning true; any other action returns false, so
        // the text view's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ThemeUtils.hideKeyboard(loginFragment.activity);
            return true;
        }
        return false;
    }
}
