package unnamed;

/**
 * The client limit: once ScreenMetrics.maxClientCount devices are saved, adding another first
 * asks (ClientLimitDialog) to reset every device connection; ScreenMetrics.clientLimitReached
 * marks that the limit was met until the user resets.
 */
public enum ClientLimitManager {
    INSTANCE;

    /** Whether the limit is in force (a maxClientCount above 0). */
    public boolean isEnabled() {
        return ScreenMetrics.maxClientCount > 0;
    }

    /** Forgets that the limit was reached, after the user reset the connections. */
    public void reset() {
        ScreenMetrics.clientLimitReached = false;
    }

    /**
     * Whether the limit is met: the limit is in force and as many devices are saved as it allows,
     * or more. The app then no longer connects every saved device by itself, so a device added or
     * edited is connected at once by the page that saved it (LoginLayout).
     */
    public boolean isLimited() {
        return isEnabled() && ScreenMetrics.deviceManager.getDevices().size() >= ScreenMetrics.maxClientCount;
    }

    public boolean isUnlimited() {
        return !isLimited();
    }
}
