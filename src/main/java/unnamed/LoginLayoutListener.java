package unnamed;

/**
 * Told by LoginLayout when the saved devices changed (a device added, edited or logged into), so
 * the page that opened it can refresh.
 */
public interface LoginLayoutListener {
    void onDevicesChanged();
}
