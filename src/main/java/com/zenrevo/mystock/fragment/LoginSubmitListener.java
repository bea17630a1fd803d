/*
 * Responds to the notice being acknowledged by opening a ChangePasswordDialog for the trimmed user
 * id typed into the owning LoginTask's fragment.
 */
package com.zenrevo.mystock.fragment;

import com.zenrevo.mystock.MainActivity;

import melbelio.ChangePasswordDialog;
import melbelio.NoticeDialog;
import app.listeners.ConfirmDialogCallback;

/**
 * Opens the change password dialog once the notice is acknowledged
 */
public final class LoginSubmitListener implements NoticeDialog.NoticeListener {
    public final LoginTask owner;

    public LoginSubmitListener(LoginTask owner) {
        this.owner = owner;
    }

    @Override
    public void onOk() {
        LoginFragment fragment = owner.fragment;
        String userId = fragment.userIdInput.getText().toString().trim();
        // The fragment's listener must be a MainActivity; the new dialog is kept in its
        // marketDataHolder field before show().
        MainActivity activity = (MainActivity) fragment.listener;
        (activity.marketDataHolder = new ChangePasswordDialog(activity, new ConfirmDialogCallback(activity, userId))).show();
    }
}
