package unnamed;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * A type-10 device's lens settings of one channel, from XML reply 4152
 * (queryCameraLensCtrlParam); ColorConfigView changes them with 4153 (editCameraLensCtrlParam)
 * and moves the lens with 4154 (cameraLensCtrlCall):
 * <pre>
 * &lt;content&gt;&lt;types&gt;&lt;focusType&gt;&lt;enum&gt;auto&lt;/enum&gt;&lt;enum&gt;manual&lt;/enum&gt;&lt;/focusType&gt;
 *   &lt;timeInterval&gt;&lt;enum&gt;30&lt;/enum&gt;...&lt;/timeInterval&gt;&lt;/types&gt;
 *  &lt;chl id="{id}"&gt;&lt;IrchangeFocus&gt;true&lt;/IrchangeFocus&gt;&lt;focusType type="focusType"&gt;auto&lt;/focusType&gt;
 *   &lt;timeInterval unit="s"&gt;30&lt;/timeInterval&gt;&lt;/chl&gt;&lt;/content&gt;
 * </pre>
 * channelId is empty when the channel has no lens control.
 */
public class LensControlParam {
    public String channelId = "";
    /** IR change focus: 1 on, 0 off, -1 not reported. */
    public int irChangeFocus = -1;
    public ArrayList<String> focusTypes = new ArrayList<String>();
    public String focusType = "";
    public String timeInterval = "";
    /** The auto focus intervals to choose from, separated by commas. */
    public String timeIntervals;

    /** Reads the reply; null when it has no content (an error reply). */
    public static LensControlParam parse(String xml) {
        Element content = XmlNodes.content(xml);
        if (content == null) {
            return null;
        }
        LensControlParam p = new LensControlParam();
        Element chl = XmlNodes.child(content, "chl");
        if (chl == null) {
            return p;
        }
        Element types = XmlNodes.child(content, "types");
        p.channelId = chl.getAttribute("id").replace("{", "").replace("}", "");
        String ir = XmlNodes.text(chl, "IrchangeFocus");
        p.irChangeFocus = ir.equals("") ? -1 : ir.equals("true") ? 1 : 0;
        p.focusType = XmlNodes.text(chl, "focusType");
        p.focusTypes = VideoParamConfig.choices(types, "focusType");
        p.timeInterval = XmlNodes.text(chl, "timeInterval");
        ArrayList<String> intervals = VideoParamConfig.choices(types, "timeInterval");
        if (!intervals.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String s : intervals) {
                sb.append(sb.length() == 0 ? "" : ",").append(s);
            }
            p.timeIntervals = sb.toString();
        }
        return p;
    }
}
