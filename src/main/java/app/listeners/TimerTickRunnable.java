/*
 * Advances displayTime by the streamer's interval in milliseconds and redraws the exchange time; a
 * null streamer makes the tick do nothing.
 */
package app.listeners;

import com.zenrevo.mystock.MainActivity;

public final class TimerTickRunnable implements Runnable {
  public final MainActivity activity;

  public TimerTickRunnable(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (this.activity.streamer != null)
    {
      this.activity.displayTime += this.activity.streamer.getIntervalMillis();
      this.activity.updateExchangeTime();
    }
  }
}
