/*
 * parse finds the reply's content element and its first chl child, then fills the fields group by
 * group. value turns a numeric element into an array of value, min, max and default, onOff turns a
 * switch into value and default, and choices collects a mode's allowed texts from the types list.
 * A nested group (WDR, whiteBalance, denoise, sharpen, backlightCompensation) is looked up first
 * and its parts read from it. XmlNodes.child returns null for a null parent, so a missing group
 * leaves all its members at -1 or null. number is where every text becomes an int.
 */
package unnamed;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * A type-10 device's image settings of one channel, from XML reply 4160 (queryChlVideoParam);
 * ColorConfigView sends them back changed with 4161 (editChlVideoParam). A value element carries
 * min, max and default attributes, a switch a default attribute, both their value as text; a
 * mode names in its type attribute the list of its choices under &lt;types&gt;:
 * <pre>
 * &lt;content&gt;&lt;types&gt;&lt;whiteBalance&gt;&lt;enum&gt;auto&lt;/enum&gt;...&lt;/whiteBalance&gt;&lt;BLCMode&gt;...&lt;/BLCMode&gt;
 *   &lt;HWDRLevel&gt;...&lt;/HWDRLevel&gt;&lt;/types&gt;
 *  &lt;chl id="{id}"&gt;&lt;bright/&gt;&lt;contrast/&gt;&lt;saturation/&gt;&lt;hue/&gt;&lt;mirrorSwitch/&gt;&lt;flipSwitch/&gt;&lt;imageShift/&gt;
 *   &lt;WDR&gt;&lt;switch/&gt;&lt;value/&gt;&lt;/WDR&gt;&lt;whiteBalance&gt;&lt;mode type="whiteBalance"/&gt;&lt;red/&gt;&lt;blue/&gt;&lt;/whiteBalance&gt;
 *   &lt;denoise&gt;&lt;switch/&gt;&lt;value/&gt;&lt;/denoise&gt;&lt;sharpen&gt;&lt;switch/&gt;&lt;value/&gt;&lt;/sharpen&gt;
 *   &lt;backlightCompensation&gt;&lt;mode type="BLCMode"/&gt;&lt;HWDRLevel type="HWDRLevel"/&gt;&lt;/backlightCompensation&gt;
 *  &lt;/chl&gt;&lt;/content&gt;
 * </pre>
 * What the channel lacks stays -1 (numbers and switches, 1 on, 0 off) or null (modes and their
 * lists).
 */
public class VideoParamConfig {
    /**
     * Braces are stripped in parse. It stays "" when the reply has no chl, or when the chl has no
     * id attribute, because DOM getAttribute returns "" for a missing attribute.
     */
    public String channelId = "";
    /**
     * Each numeric setting is a group of four: current value, min, max and default. -1 also stands
     * for text that is not an int, so a real -1 sent by the device looks the same as a missing
     * value.
     */
    public int brightness = -1, brightnessMin = -1, brightnessMax = -1, brightnessDefault = -1;
    public int contrast = -1, contrastMin = -1, contrastMax = -1, contrastDefault = -1;
    public int saturation = -1, saturationMin = -1, saturationMax = -1, saturationDefault = -1;
    public int hue = -1, hueMin = -1, hueMax = -1, hueDefault = -1;
    /**
     * Switch settings keep only value and default.
     */
    public int mirror = -1, mirrorDefault = -1;
    public int flip = -1, flipDefault = -1;
    public int imageShift = -1, imageShiftMin = -1, imageShiftMax = -1, imageShiftDefault = -1;
    public int wdrSwitch = -1, wdrSwitchDefault = -1;
    public int wdr = -1, wdrMin = -1, wdrMax = -1, wdrDefault = -1;
    /**
     * Set only when the mode element exists. The default is then "" rather than null if the
     * element has no default attribute.
     */
    public String whiteBalance, whiteBalanceDefault;
    /**
     * Empty rather than null when the mode exists but its type names no list under types, or when
     * types itself is missing.
     */
    public ArrayList<String> whiteBalanceModes;
    public int redGain = -1, redGainMin = -1, redGainMax = -1, redGainDefault = -1;
    public int blueGain = -1, blueGainMin = -1, blueGainMax = -1, blueGainDefault = -1;
    public int denoiseSwitch = -1, denoiseSwitchDefault = -1;
    public int denoise = -1, denoiseMin = -1, denoiseMax = -1, denoiseDefault = -1;
    public int sharpenSwitch = -1, sharpenSwitchDefault = -1;
    public int sharpen = -1, sharpenMin = -1, sharpenMax = -1, sharpenDefault = -1;
    public String blcMode, blcModeDefault;
    public ArrayList<String> blcModes;
    public String hwdrLevel, hwdrLevelDefault;
    public ArrayList<String> hwdrLevels;

    /** Reads the reply; the settings with everything missing when it has no channel. */
    public static VideoParamConfig parse(String xml) {
        // Every field starts at its initialiser, so an early return or a missing element leaves -1
        // or null in place.
        VideoParamConfig c = new VideoParamConfig();
        Element content = XmlNodes.content(xml);
        Element chl = XmlNodes.child(content, "chl");
        // Also reached when xml is not XML or has no content element: content returns null and
        // child passes the null on.
        if (chl == null) {
            return c;
        }
        // Read from content, not chl, so the lists sit beside the channel. If it is null, choices
        // returns an empty list.
        Element types = XmlNodes.child(content, "types");
        // For example, id="{0001}" gives "0001".
        c.channelId = chl.getAttribute("id").replace("{", "").replace("}", "");
        // For example, <bright min="0" max="100" default="50">64</bright> gives {64, 0, 100, 50}.
        int[] v = value(XmlNodes.child(chl, "bright"));
        c.brightness = v[0]; c.brightnessMin = v[1]; c.brightnessMax = v[2]; c.brightnessDefault = v[3];
        v = value(XmlNodes.child(chl, "contrast"));
        c.contrast = v[0]; c.contrastMin = v[1]; c.contrastMax = v[2]; c.contrastDefault = v[3];
        v = value(XmlNodes.child(chl, "saturation"));
        c.saturation = v[0]; c.saturationMin = v[1]; c.saturationMax = v[2]; c.saturationDefault = v[3];
        v = value(XmlNodes.child(chl, "hue"));
        c.hue = v[0]; c.hueMin = v[1]; c.hueMax = v[2]; c.hueDefault = v[3];
        v = onOff(XmlNodes.child(chl, "mirrorSwitch"));
        c.mirror = v[0]; c.mirrorDefault = v[1];
        v = onOff(XmlNodes.child(chl, "flipSwitch"));
        c.flip = v[0]; c.flipDefault = v[1];
        v = value(XmlNodes.child(chl, "imageShift"));
        c.imageShift = v[0]; c.imageShiftMin = v[1]; c.imageShiftMax = v[2]; c.imageShiftDefault = v[3];
        // If a container element is absent, the child lookups on its null element return null and
        // its fields keep -1.
        Element wdr = XmlNodes.child(chl, "WDR");
        v = onOff(XmlNodes.child(wdr, "switch"));
        c.wdrSwitch = v[0]; c.wdrSwitchDefault = v[1];
        v = value(XmlNodes.child(wdr, "value"));
        c.wdr = v[0]; c.wdrMin = v[1]; c.wdrMax = v[2]; c.wdrDefault = v[3];
        Element balance = XmlNodes.child(chl, "whiteBalance");
        Element mode = XmlNodes.child(balance, "mode");
        if (mode != null) {
            // The current mode is the element's text. Its default attribute and its type, which
            // names the list of choices, come from the same element.
            c.whiteBalance = mode.getTextContent().trim();
            c.whiteBalanceDefault = mode.getAttribute("default");
            c.whiteBalanceModes = choices(types, mode.getAttribute("type"));
        }
        v = value(XmlNodes.child(balance, "red"));
        c.redGain = v[0]; c.redGainMin = v[1]; c.redGainMax = v[2]; c.redGainDefault = v[3];
        v = value(XmlNodes.child(balance, "blue"));
        c.blueGain = v[0]; c.blueGainMin = v[1]; c.blueGainMax = v[2]; c.blueGainDefault = v[3];
        Element denoise = XmlNodes.child(chl, "denoise");
        v = onOff(XmlNodes.child(denoise, "switch"));
        c.denoiseSwitch = v[0]; c.denoiseSwitchDefault = v[1];
        v = value(XmlNodes.child(denoise, "value"));
        c.denoise = v[0]; c.denoiseMin = v[1]; c.denoiseMax = v[2]; c.denoiseDefault = v[3];
        Element sharpen = XmlNodes.child(chl, "sharpen");
        v = onOff(XmlNodes.child(sharpen, "switch"));
        c.sharpenSwitch = v[0]; c.sharpenSwitchDefault = v[1];
        v = value(XmlNodes.child(sharpen, "value"));
        c.sharpen = v[0]; c.sharpenMin = v[1]; c.sharpenMax = v[2]; c.sharpenDefault = v[3];
        Element blc = XmlNodes.child(chl, "backlightCompensation");
        // The backlight group has two choice children, mode and HWDRLevel, and each names its own
        // list under types through its type attribute.
        mode = XmlNodes.child(blc, "mode");
        if (mode != null) {
            c.blcMode = mode.getTextContent().trim();
            c.blcModeDefault = mode.getAttribute("default");
            c.blcModes = choices(types, mode.getAttribute("type"));
        }
        Element level = XmlNodes.child(blc, "HWDRLevel");
        if (level != null) {
            c.hwdrLevel = level.getTextContent().trim();
            c.hwdrLevelDefault = level.getAttribute("default");
            c.hwdrLevels = choices(types, level.getAttribute("type"));
        }
        return c;
    }

    /** Value, min, max and default of a value element; -1 each where missing. */
    private static int[] value(Element e) {
        // A missing element yields four -1s, the same as an element whose text and attributes are
        // all non-numeric.
        if (e == null) {
            return new int[] {-1, -1, -1, -1};
        }
        // Missing attributes come back as "", which number maps to -1. For example, <hue>10</hue>
        // gives {10, -1, -1, -1}.
        return new int[] {number(e.getTextContent()), number(e.getAttribute("min")),
                number(e.getAttribute("max")), number(e.getAttribute("default"))};
    }

    /** A switch's value and default as 1 / 0; -1 each where missing. */
    private static int[] onOff(Element e) {
        if (e == null) {
            return new int[] {-1, -1};
        }
        String d = e.getAttribute("default");
        // Only the exact trimmed text "true" gives 1. Any other text, empty included, gives 0, so
        // a present but empty switch is 0, not -1. For example, <flipSwitch
        // default="false">true</flipSwitch> gives {1, 0}.
        return new int[] {e.getTextContent().trim().equals("true") ? 1 : 0,
                d.equals("") ? -1 : d.equals("true") ? 1 : 0};
    }

    /**
     * Trims, then parses in base 10. Blank, non-numeric or out-of-range text throws
     * NumberFormatException and becomes -1.
     */
    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The enum texts of list name under types. */
    static ArrayList<String> choices(Element types, String name) {
        // Returns a new list on each call. It is empty when types is null, when the named list is
        // absent, or when name is "", since no element has an empty name.
        ArrayList<String> list = new ArrayList<String>();
        // Only direct enum children count, kept in document order.
        for (Element e : XmlNodes.children(XmlNodes.child(types, name), "enum")) {
            list.add(e.getTextContent().trim());
        }
        return list;
    }
}
