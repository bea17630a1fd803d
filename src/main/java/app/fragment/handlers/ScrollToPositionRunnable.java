/*
 * When run, smoothly scrolls the list view of the owner's fragment to the position captured at
 * construction.
 */
package app.fragment.handlers;

public final class ScrollToPositionRunnable implements Runnable {
    private final WatchListController owner;
    private final int position;

    public ScrollToPositionRunnable(WatchListController owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        owner.fragment.listView.smoothScrollToPosition(position);
    }
}
