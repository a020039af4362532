package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The app's one request timeout: a page schedules a task when it sends a request and cancels it
 * when the reply comes. A new schedule replaces the task still pending. The task runs on the
 * scheduler's own thread, so it posts to a Handler for anything on screen.
 */
public enum TimeoutScheduler {
    INSTANCE;

    /** What runs when the time is up without a cancel. */
    public interface TimeoutTask {
        void onTimeout();
    }

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TimeoutScheduler");
            t.setDaemon(true);
            return t;
        }
    });
    private ScheduledFuture<?> pending;

    /** Runs task after ms milliseconds unless cancel comes first; replaces the task still pending. */
    public synchronized void schedule(long ms, final TimeoutTask task) {
        cancel();
        pending = timer.schedule(new Runnable() {
            @Override
            public void run() {
                task.onTimeout();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    /** Drops the pending task, if any. */
    public synchronized void cancel() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }
}
