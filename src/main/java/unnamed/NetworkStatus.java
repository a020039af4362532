/*
 * Turns one XML reply of a type-10 device into flat fields. parse finds the content element and
 * reads the top-level address values from it, then the nics items through NetworkCard.parse, then
 * the values nested under internalNic, bandwidth and push from those elements. The same method
 * serves both replies, so a caller that needs both addresses and ports parses each reply and takes
 * each field from the reply that carries it.
 */
package unnamed;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The network state of a type-10 device, from XML reply 4134 (queryNetStatus) and, for the
 * ports, reply 4115 (queryNetPortCfg). Reply 4134:
 * <pre>
 * &lt;content&gt;&lt;workMode&gt;faultTolerant|multiAddress&lt;/workMode&gt;&lt;mainCard/&gt;
 *   &lt;status&gt;online|offline|disabled&lt;/status&gt;&lt;ip/&gt;&lt;mask/&gt;&lt;gateway/&gt;&lt;mac/&gt;
 *   &lt;dhcpStatus&gt;success|fail|disabled&lt;/dhcpStatus&gt;&lt;ipV6/&gt;&lt;subLengthV6/&gt;&lt;gatewayV6/&gt;&lt;dhcpStatusV6/&gt;
 *   &lt;nics type="list"&gt;NetworkCard items&lt;/nics&gt;
 *   &lt;internalNic&gt;&lt;status&gt;online|offline|disabled&lt;/status&gt;&lt;ip/&gt;&lt;mask/&gt;&lt;/internalNic&gt;
 *   &lt;dns1/&gt;&lt;dns2/&gt;&lt;pppoeStatus&gt;connected|disconnected|disabled&lt;/pppoeStatus&gt;
 *   &lt;bandwidth&gt;&lt;total/&gt;&lt;left/&gt;&lt;totalSend/&gt;&lt;leftSend/&gt;&lt;/bandwidth&gt;
 *   &lt;natSwitch&gt;true|false&lt;/natSwitch&gt;
 *   &lt;push&gt;&lt;status&gt;online|offline|noip|disabled&lt;/status&gt;&lt;host/&gt;&lt;port/&gt;&lt;/push&gt;&lt;/content&gt;
 * </pre>
 * The top-level address is the one of the device's single card or, with fault tolerance, of
 * the bonded cards. Reply 4115: &lt;content&gt;&lt;httpPort/&gt;&lt;netPort/&gt;&lt;rtspPort/&gt;&lt;/content&gt;.
 * Missing texts are "", missing ports 0.
 */
public class NetworkStatus {
    public boolean faultTolerant;
    public String mainCard = "";
    public String portStatus = "";
    public String ipAddress = "";
    public String subnetMask = "";
    public String gateway = "";
    public String macAddress = "";
    public String dhcpStatus = "";
    public String ipv6Address = "";
    public String ipv6PrefixLength = "";
    public String ipv6Gateway = "";
    public String dhcpV6Status = "";
    public ArrayList<NetworkCard> cards = new ArrayList<NetworkCard>();
    public String internalPortStatus = "";
    public String internalIpAddress = "";
    public String internalSubnetMask = "";
    public String dns1 = "";
    public String dns2 = "";
    public String pppoeStatus = "";
    public String totalBandwidth = "";
    public String leftBandwidth = "";
    public String totalSendBandwidth = "";
    public String leftSendBandwidth = "";
    public String natEnabled = "";
    public String pushStatus = "";
    public String pushHost = "";
    public String pushPort = "";
    public int httpPort;
    public int serverPort;
    public int rtspPort;

    /** Reads reply 4134 or 4115 (the fields the other reply carries stay empty). */
    public static NetworkStatus parse(String xml) {
        NetworkStatus status = new NetworkStatus();
        Element content = XmlNodes.content(xml);
        // With no content element every field keeps its default: "" for texts, false, 0 and an
        // empty card list.
        if (content == null) {
            return status;
        }
        // Only the exact text "faultTolerant" sets this; "multiAddress", a missing workMode or any
        // other value leaves it false.
        status.faultTolerant = XmlNodes.text(content, "workMode").equals("faultTolerant");
        status.mainCard = XmlNodes.text(content, "mainCard");
        // This is the top-level link status; the status values of internalNic and push go to their
        // own fields and are read from those elements below.
        status.portStatus = XmlNodes.text(content, "status");
        status.ipAddress = XmlNodes.text(content, "ip");
        status.subnetMask = XmlNodes.text(content, "mask");
        status.gateway = XmlNodes.text(content, "gateway");
        status.macAddress = XmlNodes.text(content, "mac");
        status.dhcpStatus = XmlNodes.text(content, "dhcpStatus");
        status.ipv6Address = XmlNodes.text(content, "ipV6");
        status.ipv6PrefixLength = XmlNodes.text(content, "subLengthV6");
        status.ipv6Gateway = XmlNodes.text(content, "gatewayV6");
        status.dhcpV6Status = XmlNodes.text(content, "dhcpStatusV6");
        // Adds one NetworkCard for each item element that XmlNodes.children finds under nics, in
        // the order it returns them.
        for (Element item : XmlNodes.children(XmlNodes.child(content, "nics"), "item")) {
            status.cards.add(NetworkCard.parse(item));
        }
        // internalNic, bandwidth and push are looked up once, and their children are read from
        // them, so these fields come from inside those elements rather than from content.
        Element internal = XmlNodes.child(content, "internalNic");
        status.internalPortStatus = XmlNodes.text(internal, "status");
        status.internalIpAddress = XmlNodes.text(internal, "ip");
        status.internalSubnetMask = XmlNodes.text(internal, "mask");
        status.dns1 = XmlNodes.text(content, "dns1");
        status.dns2 = XmlNodes.text(content, "dns2");
        status.pppoeStatus = XmlNodes.text(content, "pppoeStatus");
        Element bandwidth = XmlNodes.child(content, "bandwidth");
        status.totalBandwidth = XmlNodes.text(bandwidth, "total");
        status.leftBandwidth = XmlNodes.text(bandwidth, "left");
        status.totalSendBandwidth = XmlNodes.text(bandwidth, "totalSend");
        status.leftSendBandwidth = XmlNodes.text(bandwidth, "leftSend");
        // natSwitch is kept as its text ("true" or "false") rather than turned into a boolean, as
        // workMode is.
        status.natEnabled = XmlNodes.text(content, "natSwitch");
        Element push = XmlNodes.child(content, "push");
        status.pushStatus = XmlNodes.text(push, "status");
        status.pushHost = XmlNodes.text(push, "host");
        status.pushPort = XmlNodes.text(push, "port");
        // The ports are numbers read from reply 4115; on a reply 4134 they stay 0 under the
        // class's rule for missing ports, just as reply 4115 leaves the texts "".
        status.httpPort = XmlNodes.number(content, "httpPort");
        status.serverPort = XmlNodes.number(content, "netPort");
        status.rtspPort = XmlNodes.number(content, "rtspPort");
        return status;
    }
}
