/*
 * Stamps a fixed set of views with tags keyed by the layout's p and q fields: p, when set, gets
 * the current System.nanoTime() on each view, and q, when set, is cleared to null.
 */
package motion;

import android.view.View;

public final class ViewTagRunnable implements Runnable {
    public final androidx.constraintlayout.motion.widget.b_2 layout;
    public final View[] views;

    public ViewTagRunnable(androidx.constraintlayout.motion.widget.b_2 layout, View[] views) {
        this.layout = layout;
        this.views = views;
    }

    @Override
    public final void run() {
        // A key of -1 skips that step.
        if (layout.p != -1) {
            for (View v : views) {
                v.setTag(layout.p, System.nanoTime());
            }
        }

        if (layout.q != -1) {
            for (View v : views) {
                v.setTag(layout.q, null);
            }
        }
    }
}
