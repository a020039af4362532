/*
 * Holds one network card's state as text copied from an item element; parse fills every field in
 * turn and keeps the wire's spelling, so callers compare against strings such as "online".
 */
package unnamed;

import org.w3c.dom.Element;

/**
 * One network card of a type-10 device, an item of the nics list in XML reply 4134 (see
 * NetworkStatus):
 * <pre>
 * &lt;item id="ethN"&gt;&lt;status&gt;online|offline|disabled&lt;/status&gt;&lt;ip/&gt;&lt;mask/&gt;&lt;gateway/&gt;&lt;mac/&gt;
 *   &lt;dhcpStatus&gt;online|offline|disabled&lt;/dhcpStatus&gt;&lt;ipV6/&gt;&lt;subLengthV6/&gt;&lt;gatewayV6/&gt;
 *   &lt;dhcpStatusV6&gt;success|fail|disabled&lt;/dhcpStatusV6&gt;&lt;/item&gt;
 * </pre>
 * Missing values are "".
 */
public class NetworkCard {
    public String id = "";
    public String linkStatus = "";
    public String ipAddress = "";
    public String subnetMask = "";
    public String gateway = "";
    public String macAddress = "";
    public String dhcpStatus = "";
    public String ipv6Address = "";
    public String ipv6PrefixLength = "";
    public String ipv6Gateway = "";
    public String dhcpV6Status = "";

    /** Reads one card item. */
    static NetworkCard parse(Element item) {
        NetworkCard card = new NetworkCard();
        // The card id comes from the item's id attribute, not from a child element; the DOM's
        // getAttribute gives "" when the attribute is absent.
        card.id = item.getAttribute("id");
        card.linkStatus = XmlNodes.text(item, "status");
        card.ipAddress = XmlNodes.text(item, "ip");
        card.subnetMask = XmlNodes.text(item, "mask");
        card.gateway = XmlNodes.text(item, "gateway");
        card.macAddress = XmlNodes.text(item, "mac");
        card.dhcpStatus = XmlNodes.text(item, "dhcpStatus");
        // The IPv6 prefix length stays text, like the other values; nothing here checks or
        // converts it.
        card.ipv6Address = XmlNodes.text(item, "ipV6");
        card.ipv6PrefixLength = XmlNodes.text(item, "subLengthV6");
        card.ipv6Gateway = XmlNodes.text(item, "gatewayV6");
        card.dhcpV6Status = XmlNodes.text(item, "dhcpStatusV6");
        return card;
    }
}
