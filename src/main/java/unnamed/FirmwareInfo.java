package unnamed;

import org.w3c.dom.Element;

/**
 * A type-10 device's answer about its firmware, from XML replies 4136 (queryUpgradeInfo: is a
 * newer firmware available from the upgrade server) and 4137 (startUpgrade, also sent by the
 * device on its own when the upgrade is done):
 * <pre>
 * &lt;content&gt;&lt;state&gt;latest|newVersion|upgrading|done&lt;/state&gt;&lt;version/&gt;&lt;/content&gt;
 * </pre>
 * version is the newer firmware for newVersion and upgrading, the firmware the device runs for
 * latest and done.
 */
public class FirmwareInfo {
    public String state = "";
    /** False while a newer firmware than the device's is available or being installed. */
    public boolean isLatest;
    public String versionName = "";

    /** Reads the reply; null when it has no state (an error reply). */
    public static FirmwareInfo parse(String xml) {
        Element content = XmlNodes.content(xml);
        String state = XmlNodes.text(content, "state");
        if (state.length() == 0) {
            return null;
        }
        FirmwareInfo info = new FirmwareInfo();
        info.state = state;
        info.isLatest = state.equals("latest") || state.equals("done");
        info.versionName = XmlNodes.text(content, "version");
        return info;
    }
}
