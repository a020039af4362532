package unnamed;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * One alarm that is active on a type-10 device, an item of XML reply 4106 (see AlarmStatus):
 * <pre>
 * &lt;item&gt;&lt;source id="..."&gt;name&lt;/source&gt;&lt;type/&gt;&lt;time&gt;seconds since 1970&lt;/time&gt;
 *   &lt;trigger&gt;&lt;recChls type="list"&gt;&lt;item id="{guid}"&gt;name&lt;/item&gt;...&lt;/recChls&gt;
 *     &lt;alarmOut/&gt;&lt;preset/&gt;&lt;snap/&gt;&lt;buzzer/&gt;&lt;videoPopup/&gt;&lt;msgPopup/&gt;&lt;email/&gt;&lt;/trigger&gt;&lt;/item&gt;
 * </pre>
 * The type is the kind of alarm: for an abnormal one frontEndOffline, noDisk, diskFull,
 * ipConflict, diskRWError, videoLoss, signalShelter, networkBreak (source id ethN) or
 * hddPullOut; for an intelligent one osc, avd, tripwire or pea. The trigger switches are
 * true/false; alarmOut and preset are the device's text of what is triggered.
 */
public class AlarmEvent {
    public Source source = new Source();
    public String kind = "";
    /** When the alarm began, in milliseconds since 1970. */
    public long time;
    public ArrayList<String> recChannels = new ArrayList<String>();
    public String alarmOut = "";
    public String preset = "";
    public boolean snapshot;
    public boolean buzzer;
    public boolean videoPop;
    public boolean messagePop;
    public boolean email;

    /** What raised the alarm: its id and name. */
    public static class Source {
        public String id = "";
        public String name = "";
    }

    /** Reads one alarm item. */
    static AlarmEvent parse(Element item) {
        AlarmEvent event = new AlarmEvent();
        Element source = XmlNodes.child(item, "source");
        if (source != null) {
            event.source.id = source.getAttribute("id");
            event.source.name = source.getTextContent().trim();
        }
        event.kind = XmlNodes.text(item, "type");
        try {
            event.time = Long.parseLong(XmlNodes.text(item, "time")) * 1000L;
        } catch (NumberFormatException e) {
            event.time = 0;
        }
        Element trigger = XmlNodes.child(item, "trigger");
        for (Element channel : XmlNodes.children(XmlNodes.child(trigger, "recChls"), "item")) {
            event.recChannels.add(channel.getTextContent().trim());
        }
        event.alarmOut = XmlNodes.text(trigger, "alarmOut");
        event.preset = XmlNodes.text(trigger, "preset");
        event.snapshot = XmlNodes.text(trigger, "snap").equals("true");
        event.buzzer = XmlNodes.text(trigger, "buzzer").equals("true");
        event.videoPop = XmlNodes.text(trigger, "videoPopup").equals("true");
        event.messagePop = XmlNodes.text(trigger, "msgPopup").equals("true");
        event.email = XmlNodes.text(trigger, "email").equals("true");
        return event;
    }
}
