/*
 * Passes floating-menu clicks to a BaseActivity, which refreshes its layout on each one; the
 * listener keeps no other state.
 */
package app.listeners;

import com.zenrevo.mystock.BaseActivity;
import com.zenrevo.mystock.custom_views.floating_menu.FloatingMenuHelper;

public final class FloatingMenuCallback implements FloatingMenuHelper.FloatingMenuListener {
  public final BaseActivity activity;

  public FloatingMenuCallback(BaseActivity activity)
  {
  this.activity = activity;
  }

  /** The floating button opens or closes the grid menu. */
  @Override
  public void onMenuClick()
  {
    activity.refreshLayout();
  }
}
