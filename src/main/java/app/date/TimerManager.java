/*
 * Holds one shared countdown timer and its listener. IdleTimer reads both and restarts the timer
 * when it finishes; cancelTimer stops the timer and clears the reference, which ends that restart
 * cycle.
 */
package app.date;

import android.os.CountDownTimer;

public final class TimerManager {

    public static TimerManager instance;

    public CountDownTimer timer;

    public TimerListener listener;

    public interface TimerListener {
    }

    public TimerManager(TimerListener listener) {
        this.listener = listener;
    }

    public static TimerManager getInstance(TimerListener listener) {
        // Only the first caller's listener is kept.
        if (instance == null) {
            instance = new TimerManager(listener);
        }
        return instance;
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
