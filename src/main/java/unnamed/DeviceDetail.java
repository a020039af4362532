package unnamed;

import org.w3c.dom.Element;

/**
 * What a device says about itself, in its login reply (every type) and in XML reply 4109
 * (queryDeviceInfo, type 10):
 * <pre>
 * &lt;content&gt;&lt;name/&gt;&lt;deviceId/&gt;&lt;hardwareVersion/&gt;&lt;mcuVersion/&gt;&lt;kernelVersion/&gt;
 *   &lt;softwareVersion/&gt;&lt;launchDate/&gt;&lt;/content&gt;
 * </pre>
 */
public class DeviceDetail {
    public String deviceName = "";
    public String deviceId = "";
    public String hardwareVersion = "";
    public String mcuVersion = "";
    public String kernelVersion = "";
    public String firmwareVersion = "";
    public String launchDate = "";

    /** Reads the reply; null when it has no content (an error reply). */
    public static DeviceDetail parse(String xml) {
        Element content = XmlNodes.content(xml);
        if (content == null) {
            return null;
        }
        DeviceDetail detail = new DeviceDetail();
        detail.deviceName = XmlNodes.text(content, "name");
        detail.deviceId = XmlNodes.text(content, "deviceId");
        detail.hardwareVersion = XmlNodes.text(content, "hardwareVersion");
        detail.mcuVersion = XmlNodes.text(content, "mcuVersion");
        detail.kernelVersion = XmlNodes.text(content, "kernelVersion");
        detail.firmwareVersion = XmlNodes.text(content, "softwareVersion");
        detail.launchDate = XmlNodes.text(content, "launchDate");
        return detail;
    }
}
