/*
 * Runs a 20-second countdown whose one-second ticks do nothing. When it finishes, it asks the
 * server for a new socket session through MainActivity, unless ApiHelper.resettingTimer is set, in
 * which case it only clears that flag. Either way it restarts whatever timer TimerManager
 * currently holds, so it keeps firing until that reference is cleared.
 */
package app.date;

import android.os.CountDownTimer;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.ServerResponseHandler;

import api.network.ApiHelper;
import api.network.StockApiClient;

public final class IdleTimer extends CountDownTimer {

    public final TimerManager manager;

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        if (!ApiHelper.resettingTimer) {
            // The manager's listener must be a MainActivity, or this cast throws.
            MainActivity activity = (MainActivity) manager.listener;
            // request a new socket session unless one is already pending or refreshing is blocked
            if (!MainActivity.loggedOut && !MainActivity.paused
                    && !activity.sessionRequested) {
                // The flag is set before the call is queued, so later finishes skip the request
                // while it is still pending.
                activity.sessionRequested = true;
                StockApiClient client = new StockApiClient(activity, 1);
                client.callback = new ServerResponseHandler(activity);
                client.enqueueCall(client.service.requestSocketSessionId());
            }
        } else {
            ApiHelper.resettingTimer = false;
        }
        // manager.timer is null after cancelTimer, and skipping the restart in that case ends the
        // cycle.
        CountDownTimer cdt = manager.timer;
        if (cdt != null) {
            cdt.start();
        }
    }

    public IdleTimer(TimerManager mgr) {
        super(20000L, 1000L);
        manager = mgr;
    }
}
