package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app's background tasks, such as network sends asked for on the main thread.
 */
public class DeviceManager2 {
    private static DeviceManager2 instance;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    public static synchronized DeviceManager2 getInstance() {
        if (instance == null) {
            instance = new DeviceManager2();
        }
        return instance;
    }

    /**
     * Runs callback.onResult(code) on a background thread after delayMs.
     */
    public void post(final int code, long delayMs, final ResultCallback callback) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
