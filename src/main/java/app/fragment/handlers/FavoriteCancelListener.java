/*
 * Sets FavoriteFragment.loadFlag to false whenever the dialog it is attached to is cancelled, and
 * keeps no state of its own.
 */
package app.fragment.handlers;

import android.content.DialogInterface;

import com.zenrevo.mystock.fragment.FavoriteFragment;

public final class FavoriteCancelListener implements DialogInterface.OnCancelListener {
    public final FavoriteFragment fragment;

    public FavoriteCancelListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.fragment.loadFlag = false;
    }

}
