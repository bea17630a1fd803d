/*
 * Closes the soft keyboard, using the login fragment's activity, when the Done key is pressed in a
 * login field.
 */
package app.fragment.handlers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.date.ThemeUtils;

import com.zenrevo.mystock.fragment.LoginFragment;

/**
 * Handles the keyboard "Done" action in the login form fields.
 */
public final class LoginEditorActionListener implements TextView.OnEditorActionListener {

    public final LoginFragment loginFragment;

    public LoginEditorActionListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A true result marks the Done action as handled; for Next, Go or any other action false
        // lets the framework process it normally.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ThemeUtils.hideKeyboard(loginFragment.activity);
            return true;
        }
        return false;
    }
}
