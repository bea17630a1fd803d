/*
 * Runnable that rebuilds the favourite list when it runs, if its fragment is still attached.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.fragment.FavoriteListFragment;

/** Rebuilds a favourite group's page after a stock was added to that group. */
public final class RefreshRunnable implements Runnable {
    private final FavoriteListFragment fragment;
    private final String groupName;

    public RefreshRunnable(FavoriteListFragment fragment, String groupName) {
        this.fragment = fragment;
        this.groupName = groupName;
    }

    @Override
    public void run() {
        // Guards against running after the fragment has left its activity.
        if (fragment.isAdded()) {
            fragment.refreshWatchList();
        }
    }
}
