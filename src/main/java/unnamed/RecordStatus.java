package unnamed;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The recording state of one channel of a type-10 device, from XML reply 4104 (queryRecStatus):
 * <pre>
 * &lt;content type="list"&gt;&lt;item id="{guid}"&gt;&lt;name/&gt;&lt;recStatus&gt;on|off|abnormal&lt;/recStatus&gt;
 *   &lt;recTypes type="list"&gt;&lt;item&gt;manual|schedule|motion|sensor|osc|avd|tripwire|pea&lt;/item&gt;...&lt;/recTypes&gt;
 *   &lt;frameRate/&gt;&lt;bitRate/&gt; (kbit/s) &lt;resolution&gt;WxH&lt;/resolution&gt;&lt;/item&gt;...&lt;/content&gt;
 * </pre>
 */
public class RecordStatus {
    public CaptureFrame id = new CaptureFrame();
    public String name = "";
    public String state = "";
    public ArrayList<String> types = new ArrayList<String>();
    public int fps;
    public int bitrate;
    public String resolution = "";

    /** The channels listed in the reply, in its order; empty when there are none. */
    public static ArrayList<RecordStatus> parseList(String xml) {
        ArrayList<RecordStatus> list = new ArrayList<RecordStatus>();
        for (Element item : XmlNodes.children(XmlNodes.content(xml), "item")) {
            RecordStatus status = new RecordStatus();
            status.id = XmlNodes.id(item);
            status.name = XmlNodes.text(item, "name");
            status.state = XmlNodes.text(item, "recStatus");
            for (Element type : XmlNodes.children(XmlNodes.child(item, "recTypes"), "item")) {
                status.types.add(type.getTextContent().trim());
            }
            status.fps = XmlNodes.number(item, "frameRate");
            status.bitrate = XmlNodes.number(item, "bitRate");
            status.resolution = XmlNodes.text(item, "resolution");
            list.add(status);
        }
        return list;
    }
}
