package unnamed;

/**
 * Told when the app comes back to the foreground (AppStatusRecevier).
 */
public interface StatusListener {
    void onAppForeground();
}
