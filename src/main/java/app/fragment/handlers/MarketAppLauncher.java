/*
 * Opens the app's store listing through a chain of VIEW intents, trying the market scheme first
 * and the https store page when no activity can handle the previous attempt.
 */
package app.fragment.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import melbelio.ConfirmDialog;
import com.zenrevo.mystock.fragment.LoginFragment;

/**
 * Confirm-dialog listener of the update prompt. Its Download button opens this app's store page,
 * and Cancel takes no action.
 */
public final class MarketAppLauncher implements ConfirmDialog.ConfirmListener {
    public final LoginFragment fragment;

    public MarketAppLauncher(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onCancel() { }

    @Override
    public void onConfirm() {
        // The chain tries market, then https, then market, then https again. The last attempt has
        // no catch, so an ActivityNotFoundException from it reaches the caller.
        try {
            // startActivity is called on the fragment, so the fragment must be attached to a host
            // when Confirm fires.
            fragment.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=com.zenrevo.mystock")));
        } catch (ActivityNotFoundException e) {
            try {
                fragment.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=com.zenrevo.mystock")));
            } catch (ActivityNotFoundException e2) {
                try {
                    fragment.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=com.zenrevo.mystock")));
                } catch (ActivityNotFoundException e3) {
                    fragment.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.zenrevo.mystock")));
                }
            }
        }
    }
}
