/*
 * Runs a background loop that refreshes MainActivity's top fragment. Each pass sleeps for the
 * interval picked by intervalSetting, then blocks on lock while paused. It then asks the top
 * fragment, unless it is a SettingsFragment, to retry, and posts a TimerTickRunnable to the UI
 * thread. On the five-minute setting it also requests a new socket session. pause() only sets the
 * flag, so waking the loop needs another caller to clear paused and notify lock.
 */
package app.date;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.ServerResponseHandler;
import com.zenrevo.mystock.fragment.BaseFragment;
import com.zenrevo.mystock.fragment.SettingsFragment;

import api.network.StockApiClient;
import app.listeners.TimerTickRunnable;

import java.util.AbstractCollection;

public final class RefreshThread extends Thread {

    public Context context;

    public Object lock;

    public boolean paused;

    public String intervalSetting;

    public RefreshListener listener;

    public interface RefreshListener {
    }

    public RefreshThread(Context context, RefreshListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        this.lock = new Object();
        this.paused = false;
    }

    @Override
    public final void run() {
        super.run();
        while (true) {

            // -1 (an unrecognized label) skips the sleep entirely; a null setting gives 0. The
            // interval is computed twice, so a setting changed between the calls changes the
            // sleep.
            if (getIntervalMillis() != -1) {
                try {
                    Thread.sleep(getIntervalMillis());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The while loop re-checks paused after every wake-up, including interrupts, which are
            // swallowed.
            synchronized (lock) {
                while (paused) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            if (listener != null) {
                // The setting is read once, so the five-minute check below uses the same value
                // throughout this pass.
                String interval = intervalSetting;
                // The listener must be a MainActivity, or this cast throws.
                MainActivity activity = (MainActivity) listener;
                AbstractCollection fragments = activity.fragmentStack;
                if (fragments != null && fragments.size() > 0) {
                    Fragment fragment = activity.fragmentStack.lastElement();
                    // Every fragment other than a SettingsFragment must be a BaseFragment, or the
                    // cast throws.
                    if (!(fragment instanceof SettingsFragment)) {
                        ((BaseFragment) fragment).onRetryRequested(2);
                    }
                    activity.runOnUiThread(new TimerTickRunnable(activity));
                    // the 5-minute interval also renews the socket session
                    if (activity.getString(R.string.minute5).equals(interval)) {
                        StockApiClient client = new StockApiClient(activity, 1);
                        client.callback = new ServerResponseHandler(activity);
                        client.enqueueCall(client.service.requestSocketSessionId());
                    }
                }
            }

        }
    }

    /**
     * Maps the interval label to milliseconds by comparing it with string resources. For example,
     * the seconds15 label gives 15000 and minute5 gives 300000; a null setting gives 0, and any
     * other label gives -1.
     */
    public final int getIntervalMillis() {
        int millis = -1;

        if (intervalSetting != null) {
            if (intervalSetting.equals(context.getString(R.string.seconds5))) {
                millis = 5000;
            } else if (intervalSetting.equals(context.getString(R.string.seconds10))) {
                millis = 10000;
            } else if (intervalSetting.equals(context.getString(R.string.seconds15))) {
                millis = 15000;
            } else if (intervalSetting.equals(context.getString(R.string.seconds20))) {
                millis = 20000;
            } else if (intervalSetting.equals(context.getString(R.string.seconds25))) {
                millis = 25000;
            } else if (intervalSetting.equals(context.getString(R.string.seconds30))) {
                millis = 30000;
            } else if (intervalSetting.equals(context.getString(R.string.minute5))) {
                millis = 300000;
            } else {
                millis = -1;
            }
        } else {
            millis = 0;
        }

        return millis;
    }

    public final void pause() {
        synchronized (lock) {
            paused = true;
        }
    }
}
