/*
 * Holds a FavoriteFragment reference as a FavoritePagerAdapter.PageListener, and the class body
 * defines no methods of its own.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.fragment.FavoriteFragment;

import app.adapter.FavoritePagerAdapter;

public final class FavoriteGroupListener implements FavoritePagerAdapter.PageListener {
    public final FavoriteFragment fragment;

    public FavoriteGroupListener(FavoriteFragment fragment) {
        super();

        this.fragment = fragment;
    }

}
