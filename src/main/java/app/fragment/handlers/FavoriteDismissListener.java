/*
 * Sets FavoriteFragment.loadFlag to false on any dismissal of its dialog, which in Android also
 * follows a cancel.
 */
package app.fragment.handlers;

import android.content.DialogInterface;

import com.zenrevo.mystock.fragment.FavoriteFragment;

public final class FavoriteDismissListener implements DialogInterface.OnDismissListener {
    public final FavoriteFragment fragment;

    public FavoriteDismissListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.fragment.loadFlag = false;
    }

}
