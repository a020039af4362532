package unnamed;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The alarms active on a type-10 device, from XML reply 4106 (queryAlarmStatus), by group:
 * <pre>
 * &lt;content&gt;&lt;alarmIn type="list"&gt;items&lt;/alarmIn&gt;&lt;alarmOut .../&gt;&lt;sensor .../&gt;
 *   &lt;abnormal .../&gt;&lt;intelligent .../&gt;&lt;/content&gt;
 * </pre>
 * with AlarmEvent items. A group that is missing is empty.
 */
public class AlarmStatus {
    public ArrayList<AlarmEvent> alarmIn = new ArrayList<AlarmEvent>();
    public ArrayList<AlarmEvent> alarmOut = new ArrayList<AlarmEvent>();
    public ArrayList<AlarmEvent> sensor = new ArrayList<AlarmEvent>();
    public ArrayList<AlarmEvent> abnormal = new ArrayList<AlarmEvent>();
    public ArrayList<AlarmEvent> intelligent = new ArrayList<AlarmEvent>();

    /** Reads the reply; no content gives no alarms. */
    public static AlarmStatus parse(String xml) {
        AlarmStatus status = new AlarmStatus();
        Element content = XmlNodes.content(xml);
        read(content, "alarmIn", status.alarmIn);
        read(content, "alarmOut", status.alarmOut);
        read(content, "sensor", status.sensor);
        read(content, "abnormal", status.abnormal);
        read(content, "intelligent", status.intelligent);
        return status;
    }

    private static void read(Element content, String group, ArrayList<AlarmEvent> into) {
        for (Element item : XmlNodes.children(XmlNodes.child(content, group), "item")) {
            into.add(AlarmEvent.parse(item));
        }
    }
}
