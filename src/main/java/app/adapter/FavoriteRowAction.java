/*
 * Implements the favorite-list listener by keeping the FavoritePagerAdapter given at construction
 * in a final field.
 */
package app.adapter;

import com.zenrevo.mystock.fragment.FavoriteListFragment;

public final class FavoriteRowAction implements FavoriteListFragment.FavoriteListener {

    public final FavoritePagerAdapter action;

    public FavoriteRowAction(FavoritePagerAdapter action) {
        this.action = action;
    }
}
