package app.fragment.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import melbelio.ConfirmDialog;
import com.zenrevo.mystock.fragment.LoginFragment;

/**
 * Confirm-dialog listener. Confirming takes no action, and cancelling opens this app's store page.
 */
public final class MarketAppLauncher implements ConfirmDialog.ConfirmListener {
    public final LoginFragment fragment;

    public MarketAppLauncher(LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Confirming takes no action.
     */
    @Override public void onConfirm() { }

    @Override
    public void onCancel() {
        // The market: scheme is tried first. When no activity handles it, the https store page is
        // tried.
        try {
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
                    // If this attempt also finds no handler, the ActivityNotFoundException reaches
                    // the caller.
                    fragment.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.zenrevo.mystock")));
                }
            }
        }
    }
}
