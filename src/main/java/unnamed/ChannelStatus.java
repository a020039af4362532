package unnamed;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The state of one channel of a type-10 device, from XML reply 4103 (queryChlStatus):
 * <pre>
 * &lt;content type="list"&gt;&lt;item id="{guid}"&gt;&lt;name/&gt;&lt;online&gt;true|false&lt;/online&gt;
 *   &lt;alarmStatus&gt;alarming|noAlarming|off&lt;/alarmStatus&gt;
 *   &lt;intelligentStatus&gt;oscAlarming|peaAlarming|tripwireAlarming|avdAlarming|noAlarming|noSupport&lt;/intelligentStatus&gt;
 *   &lt;recStatus&gt;recording|noRecording|recordingAbnormal|off&lt;/recStatus&gt;&lt;/item&gt;...&lt;/content&gt;
 * </pre>
 * Missing values are "".
 */
public class ChannelStatus {
    public CaptureFrame id = new CaptureFrame();
    public String name = "";
    public String online = "";
    public String alarmState = "";
    public String intelligentState = "";
    public String recordState = "";

    /** The channels listed in the reply, in its order; empty when there are none. */
    public static ArrayList<ChannelStatus> parseList(String xml) {
        ArrayList<ChannelStatus> list = new ArrayList<ChannelStatus>();
        for (Element item : XmlNodes.children(XmlNodes.content(xml), "item")) {
            ChannelStatus status = new ChannelStatus();
            status.id = XmlNodes.id(item);
            status.name = XmlNodes.text(item, "name");
            status.online = XmlNodes.text(item, "online");
            status.alarmState = XmlNodes.text(item, "alarmStatus");
            status.intelligentState = XmlNodes.text(item, "intelligentStatus");
            status.recordState = XmlNodes.text(item, "recStatus");
            list.add(status);
        }
        return list;
    }
}
