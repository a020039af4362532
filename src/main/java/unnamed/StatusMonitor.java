package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a status check on the main thread every interval milliseconds, from its creation until
 * stop().
 */
public class StatusMonitor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check;
    private final long interval;
    private boolean running = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                check.run();
                handler.postDelayed(this, interval);
            }
        }
    };

    public StatusMonitor(Runnable check, long interval) {
        this.check = check;
        this.interval = interval;
        handler.post(tick);
    }

    /** Ends the checks; one already running finishes. */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
