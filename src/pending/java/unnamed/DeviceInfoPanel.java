package unnamed;

/**
 * Interim stand-in, until DeviceInfoPanel.java (src/main/java/unnamed) comes into the build: it
 * holds the one field that BaseMessageActivity reads. Delete this file when that happens.
 */
public class DeviceInfoPanel {
    public static boolean uploading;
}
