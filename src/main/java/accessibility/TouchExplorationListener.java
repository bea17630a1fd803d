/*
 * Reacts to touch exploration being switched on or off by toggling a held view between clickable
 * and focusable. Equality is defined by the wrapped helper, so two listeners built around the same
 * helper compare equal.
 */
package accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.snackbar.BaseTransientBottomBar$SnackbarBaseLayout;
import com.google.android.material.snackbar.BaseTransientBottomBar$SnackbarBaseLayout$a;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
  public final TouchExplorationCallback helper;

  public TouchExplorationListener(BaseTransientBottomBar$SnackbarBaseLayout$a helper) {
    this.helper = helper;
  }

  public void onTouchExplorationStateChanged(boolean enabled) {
    View view = ((BaseTransientBottomBar$SnackbarBaseLayout$a) helper).this$0;
    int duration = BaseTransientBottomBar$SnackbarBaseLayout.d;
    // The two flags are always opposite: exploration on gives not clickable but focusable, and off
    // gives clickable but not focusable.
    view.setClickable(enabled ^ true);
    view.setFocusable(enabled);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof TouchExplorationListener)) return false;
    TouchExplorationListener listener = (TouchExplorationListener) other;
    return helper.equals(listener.helper);
  }

  @Override
  public int hashCode() {
    return helper.hashCode();
  }
}
