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

    /**
     * Unbinds device serial from the cloud account parentId ("" for a device kept on this phone
     * only), then, on the task thread after delayMs, tells callback onUnbound(serial, id) for each
     * id the device's cached-file folders carry (serial#@#id under ScreenMetrics.userId's folder of
     * the cache root and of the storage roots). Only that local part runs: the app reaches no cloud
     * account service.
     */
    public void unbindDevice(String parentId, final String serial, long delayMs, final DeviceCallback2 callback) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<String>();
                String[] roots = {ScreenMetrics.cacheRoot, ScreenMetrics.storage.getPrimaryDir(),
                        ScreenMetrics.storage.getSecondaryDir()};
                for (String root : roots) {
                    java.io.File[] files = root == null ? null : new java.io.File(root, ScreenMetrics.userId).listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        if (files[i].getName().startsWith(serial + "#@#")) {
                            ids.add(files[i].getName().substring(serial.length() + 3));
                        }
                    }
                }
                for (String id : ids) {
                    callback.onUnbound(serial, id);
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
