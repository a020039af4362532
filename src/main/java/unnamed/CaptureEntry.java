package unnamed;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * One alarm output of a device as the alarm-output panel (AlarmOutView) lists it: its id, its
 * name, whether it is switched on (checked) and whether it is in use (enabled; the panel leaves
 * out the others). A type-10 device lists them in reply 4141 getAlarmOutStatus:
 * <pre>
 * &lt;content type="list"&gt;&lt;item id="{id}"&gt;&lt;name/&gt;&lt;switch&gt;true|false&lt;/switch&gt;&lt;enable&gt;false&lt;/enable&gt;
 * (when not in use)&lt;/item&gt;...
 * </pre>
 */
public class CaptureEntry {
    public String id = "";
    public String name = "";
    public boolean checked;
    public boolean enabled;

    /** The outputs of a 4141 reply, in the device's order. */
    public static ArrayList<CaptureEntry> parseList(String xml) {
        ArrayList<CaptureEntry> list = new ArrayList<CaptureEntry>();
        for (Element item : XmlNodes.children(XmlNodes.content(xml), "item")) {
            CaptureEntry entry = new CaptureEntry();
            entry.id = item.getAttribute("id");
            entry.name = XmlNodes.text(item, "name");
            entry.checked = XmlNodes.text(item, "switch").equals("true");
            entry.enabled = !XmlNodes.text(item, "enable").equals("false");
            list.add(entry);
        }
        return list;
    }
}
