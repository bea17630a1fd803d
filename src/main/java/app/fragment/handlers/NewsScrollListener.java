/*
 * Coordinates touch handling between DefaultNewsFragment's newsList and its parent view: scrolling
 * makes the parent stop intercepting touches, and reaching the end of the list hands them back.
 */
package app.fragment.handlers;

import android.widget.AbsListView;

import com.zenrevo.mystock.fragment.DefaultNewsFragment;

public final class NewsScrollListener implements AbsListView.OnScrollListener {
    public final DefaultNewsFragment fragment;

    public NewsScrollListener(DefaultNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll update, so the parent is blocked again each time the list moves.
        this.fragment.newsList.getParent().requestDisallowInterceptTouchEvent(true);
    }

    // Lets the parent intercept touches again once the list is scrolled to its end.
    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        int lastVisible = view.getLastVisiblePosition();
        int index = view.getAdapter().getCount() - 1;
        if(lastVisible == index) {
            index = view.getChildCount() - 1;
            // With 20 items, position 19 must be the last visible one, and its child's bottom must
            // not pass the list's height.
            if(view.getChildAt(index).getBottom() <= view.getHeight()) {
                this.fragment.newsList.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
    }
}
