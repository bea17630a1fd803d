/*
 * Static wrappers around single platform view calls: building accessibility collection info,
 * enabling nested scrolling and clipping a card to its outline.
 */
package app.fragment.handlers;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.cardview.widget.CardView;

/**
 * Small helpers for view methods.
 */
public final class ViewUtils {

    public static AccessibilityNodeInfo.CollectionInfo createCollectionInfo(int rowCount, int colCount) {
        // false marks the table as non-hierarchical, and selection mode 0 is
        // CollectionInfo.SELECTION_MODE_NONE.
        return AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, colCount, false, 0);
    }

    public static void enableNestedScrolling(View view) {
        view.setNestedScrollingEnabled(true);
    }

    public static void clipToOutline(CardView holder) {
        holder.setClipToOutline(true);
    }
}
