/*
 * Keeps the MainActivity for a WebSocketManager connection callback; StartupRunnable reaches the
 * activity through this holder.
 */
package app.listeners;

import com.zenrevo.mystock.MainActivity;

import app.socket.WebSocketManager;

public final class ActivityCallback implements WebSocketManager.ConnectionCallback {
  public final MainActivity activity;

  public ActivityCallback(MainActivity activity)
  {
    this.activity = activity;
  }
}
