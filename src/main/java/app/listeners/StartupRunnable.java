/*
 * Prepares MainActivity for a logged-in session through its ActivityCallback: resets the
 * network-error flag, shows loading, rebuilds menus, clears loggedOut, starts streaming and minute
 * updates, then runs PostLoginTask.
 */
package app.listeners;

import android.view.View;

import app.date.SettingsStore;

import com.zenrevo.mystock.MainActivity;

public final class StartupRunnable implements Runnable {
  public final ActivityCallback host;

  public StartupRunnable(ActivityCallback host)
  {
    this.host = host;
  }

  @Override
  public final void run() {
    this.host.activity.networkErrorShown = false;

    if (host.activity.loadingLayout != null) {
      host.activity.loadingLayout.setVisibility(View.VISIBLE);
    }

    this.host.activity.buildMenu();
    this.host.activity.popFragment(true);
    this.host.activity.applyMenuStyle();
    this.host.activity.setStatusBarTheme(false);
    this.host.activity.showAccountSelector();
    // Cleared before PostLoginTask runs, because its UI step stops early while loggedOut is true.
    MainActivity.loggedOut = false;
    if (this.host.activity.toolbar != null) {
      this.host.activity.toolbar.setVisibility(View.VISIBLE);
    }
    this.host.activity.startStreamer();
    this.host.activity.startMinuteUpdates();

    // settings is filled before the task starts, since the task reads the user id and interval
    // from it.
    if (this.host.activity.settings == null) {
      this.host.activity.settings = SettingsStore.getInstance(this.host.activity);
    }
    PostLoginTask postLoginTask = new PostLoginTask(this.host.activity);

    postLoginTask.execute(new Void[0]);
  }
}
