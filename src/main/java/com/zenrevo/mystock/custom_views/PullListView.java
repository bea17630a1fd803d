/*
 * ListView that watches downward drags starting at its top and moves a text header through the
 * three refresh states. Every touch event still goes on to ListView, so scrolling and taps behave
 * as usual.
 */
package com.zenrevo.mystock.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that reloads when pulled down from its top. refreshState is 0 when idle, 1 while
 * pulled far enough to reload on release, 2 while the reload runs; the owner sets it back to 0
 * and calls applyRefreshState() when the new data is in.
 */
public class PullListView extends ListView {

    public interface PullRefreshListener {
        void onRefresh();
    }

    public static final int PULL_DISTANCE_DP = 60;

    public PullRefreshListener refreshListener;
    public int refreshState;
    public final TextView header;
    /**
     * Y of the press that began at the top of the list, or -1 when the current gesture did not
     * start there and so cannot refresh.
     */
    public float downY = -1;

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        header.setVisibility(GONE);
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(PullRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Position 0 is the header row added in the constructor, so a pull can start only
                // while the list shows its very top.
                downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // While a reload runs, state 2 stays until the owner resets it.
                if (downY >= 0 && refreshState != 2) {
                    // 60dp measured from the press: at density 2 the finger must move more than
                    // 120px down. Moving back up above that line drops the state to 0 again.
                    boolean far = event.getY() - downY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                    refreshState = far ? 1 : 0;
                    applyRefreshState();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // Only a release in state 1 starts a reload, and the listener is told after the
                // header shows the refreshing text.
                if (refreshState == 1) {
                    refreshState = 2;
                    applyRefreshState();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (refreshState != 2) {
                    // Any other release hides the header, unless a reload is already running.
                    refreshState = 0;
                    applyRefreshState();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Shows the header for the current refreshState, or hides it when idle. */
    public void applyRefreshState() {
        if (refreshState == 0) {
            header.setVisibility(GONE);
        } else {
            header.setText(refreshState == 1 ? "Release to refresh" : "Refreshing...");
            header.setVisibility(VISIBLE);
        }
    }
}
