package unnamed;

import android.content.Context;

/**
 * Texts built for a push message: the title names the device, the content tells the event.
 */
public class PlayerConstants {

    public static String buildTitle(Context context, String type, String name, String deviceId) {
        return CommonUtils.isEmptyString(name) ? deviceId : name;
    }

    /** A device name as the push configuration's XML carries it (XML special characters escaped). */
    public static String encodeName(String name) {
        return name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String buildContent(Context context, FaceMessage m) {
        return CommonUtils.isEmptyString(m.content) ? m.type : m.content;
    }

    /** The push server (host and port) the app registers with; set in the service settings. */
    public static String host = "";
    public static int port = 80;

    /** What a playback window from a message without ids plays: the device's first channel, no id. */
    public static int defaultPlayerIndex = 1;
    public static String defaultPlayerId = "";
}
