/*
 * A two-method callback: handleView receives a View, and reset takes no arguments.
 */
package ui;

import android.view.View;

public interface ViewListener {
    void handleView(View view);

    void reset();
}
