package unnamed;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * The records of a type-10 device's basic, time and record settings, read from its XML replies
 * (ServerClient, command 4), with the time zones the device knows.
 * <p>
 * Lists of choices come in a reply's &lt;types&gt;: &lt;types&gt;&lt;name&gt;&lt;enum&gt;value&lt;/enum&gt;...
 * &lt;/name&gt;&lt;/types&gt;. Channel ids are GUIDs in braces; the records hold them without the braces.
 */
public class RecordConfig {

    /**
     * The device's time zones, as it names them on the wire, in the order of TimeSettingsView's
     * time zone names; daylightSupported tells which of them have daylight saving.
     */
    public static final String[] timeZones = new String[]{
            "GMT-12", "GMT-11", "GMT-10", "GMT-9", "GMT-8", "GMT-7", "GMT-6", "GMT-6_1", "GMT-5", "GMT-5_1",
            "GMT-4:30", "GMT-4", "GMT-4_1", "GMT-4_2", "GMT-4_3", "GMT-4_4", "GMT-3:30", "GMT-3", "GMT-3_1",
            "GMT-3_2", "GMT-3_3", "GMT-2", "GMT-1", "GMT", "GMT+1", "GMT+1_1", "GMT+2", "GMT+2_1", "GMT+2_2",
            "GMT+2_3", "GMT+2_4", "GMT+2_5", "GMT+3", "GMT+3:30", "GMT+4", "GMT+4_1", "GMT+4_2", "GMT+4:30",
            "GMT+5", "GMT+5:30", "GMT+5:45", "GMT+6", "GMT+6:30", "GMT+7", "GMT+8", "GMT+8_1", "GMT+9",
            "GMT+9:30", "GMT+9:30_1", "GMT+10", "GMT+10_1", "GMT+11", "GMT+11:30", "GMT+12", "GMT+12_1",
            "GMT+12_2", "GMT+12_3", "GMT+12:45", "GMT+13", "GMT+13_1"
    };
    public static final boolean[] daylightSupported = new boolean[]{
            false, false, true, true, true, true, false, true, true, false,
            false, true, false, true, true, false, true, true, false,
            true, true, true, true, true, true, true, true, true, false,
            true, true, true, false, true, false, true, true, false,
            false, false, false, false, false, false, false, false, false,
            false, true, true, true, false, false, true, false,
            false, false, true, false, false
    };

    /** The values of &lt;types&gt;&lt;name&gt;'s enum elements. */
    static ArrayList<String> enums(Element content, String name) {
        ArrayList<String> list = new ArrayList<String>();
        for (Element e : XmlNodes.children(XmlNodes.child(XmlNodes.child(content, "types"), name), "enum")) {
            list.add(e.getTextContent().trim());
        }
        return list;
    }

    static ArrayList<Integer> numbers(ArrayList<String> values) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (String value : values) {
            try {
                list.add(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                // not a number: left out
            }
        }
        return list;
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A channel id without its braces. */
    static String id(Element item) {
        return item.getAttribute("id").replace("{", "").replace("}", "");
    }

    /**
     * General settings (4133 queryBasicCfg, saved by 4117 editBasicCfg): &lt;deviceNumber/&gt;
     * &lt;name/&gt;&lt;videoType/&gt;&lt;bootWizardSwitch/&gt;&lt;autoLogout/&gt;&lt;autoLogoutWaitTime/&gt;
     * &lt;resolution/&gt; and, on a device with a second output, &lt;resolution2/&gt;; the outputs'
     * resolutions are types resolution and resolution2.
     */
    public static class DeviceInfo {
        public String name = "";
        public int deviceNumber;
        public String videoFormat = "";
        public ArrayList<String> resolutions = new ArrayList<String>();
        public String resolution = "";
        public ArrayList<String> secondaryResolutions = new ArrayList<String>();
        public String secondaryResolution = "";
        public boolean bootWizard;
        public boolean autoLogout;
        public int autoLogoutWaitTime;

        /** Reads the reply; null when it has no content (an error reply). */
        public static DeviceInfo parse(String xml) {
            Element content = XmlNodes.content(xml);
            if (content == null) {
                return null;
            }
            DeviceInfo info = new DeviceInfo();
            info.name = XmlNodes.text(content, "name");
            info.deviceNumber = XmlNodes.number(content, "deviceNumber");
            info.videoFormat = XmlNodes.text(content, "videoType");
            info.resolution = XmlNodes.text(content, "resolution");
            info.resolutions = enums(content, "resolution");
            info.secondaryResolution = XmlNodes.text(content, "resolution2");
            info.secondaryResolutions = enums(content, "resolution2");
            info.bootWizard = XmlNodes.text(content, "bootWizardSwitch").equals("true");
            info.autoLogout = XmlNodes.text(content, "autoLogout").equals("true");
            info.autoLogoutWaitTime = XmlNodes.number(content, "autoLogoutWaitTime");
            return info;
        }
    }

    /**
     * Date and time (4110 queryTimeCfg, saved by 4118 editTimeCfg): &lt;timezoneInfo&gt;&lt;timeZone/&gt;
     * &lt;daylightSwitch/&gt;&lt;/timezoneInfo&gt;&lt;synchronizeInfo&gt;&lt;type/&gt;&lt;ntpServer/&gt;&lt;currentTime/&gt;
     * &lt;/synchronizeInfo&gt;&lt;formatInfo&gt;&lt;date/&gt;&lt;time/&gt;&lt;/formatInfo&gt;; the device's time is
     * written in its date and time format; the sync types (manual first) are type synchronizeType.
     */
    public static class TimeSettings {
        public String timeZone = "";
        public boolean daylight;
        public String syncType = "";
        public ArrayList<String> syncTypes = new ArrayList<String>();
        public String ntpServer = "";
        public String currentTime = "";
        public String dateFormat = "";
        /** 12 or 24. */
        public int timeFormat;

        /** Reads the reply; null when it has no content (an error reply). */
        public static TimeSettings parse(String xml) {
            Element content = XmlNodes.content(xml);
            if (content == null) {
                return null;
            }
            TimeSettings time = new TimeSettings();
            Element zone = XmlNodes.child(content, "timezoneInfo");
            time.timeZone = XmlNodes.text(zone, "timeZone");
            time.daylight = XmlNodes.text(zone, "daylightSwitch").equals("true");
            Element sync = XmlNodes.child(content, "synchronizeInfo");
            time.syncType = XmlNodes.text(sync, "type");
            time.ntpServer = XmlNodes.text(sync, "ntpServer");
            time.currentTime = XmlNodes.text(sync, "currentTime");
            time.syncTypes = enums(content, "synchronizeType");
            Element format = XmlNodes.child(content, "formatInfo");
            time.dateFormat = XmlNodes.text(format, "date");
            time.timeFormat = XmlNodes.number(format, "time");
            return time;
        }
    }

    /**
     * Record mode and record parameters (4112 / 4123 queryRecordDistributeInfo, saved by 4120 /
     * 4124 editRecordDistributeInfo): &lt;recMode&gt;&lt;mode/&gt;&lt;autoMode eventType="MOTION,ALARM"&gt;EVENT
     * &lt;/autoMode&gt;&lt;/recMode&gt;&lt;urgencyRecDuration/&gt;&lt;loopRecSwitch/&gt;&lt;expiration/&gt;; the
     * choices are types recMode, autoMode, autoModeEvent, urgencyRecDuration (minutes) and
     * expiration (days).
     */
    public static class RecordOptions {
        public String mode = "";
        public ArrayList<String> modes = new ArrayList<String>();
        /** The auto mode (an EVENT kind, or a trigger name) and its events (detection types). */
        public String autoMode = "";
        public ArrayList<String> autoModeEvents = new ArrayList<String>();
        public ArrayList<String> autoModes = new ArrayList<String>();
        public ArrayList<String> supportedEvents = new ArrayList<String>();
        public int urgencyDuration;
        public ArrayList<Integer> urgencyDurations = new ArrayList<Integer>();
        public boolean loopRecord;
        public int expiration;
        public ArrayList<Integer> expirationDays = new ArrayList<Integer>();

        /** Reads the reply; null when it has no content (an error reply). */
        public static RecordOptions parse(String xml) {
            Element content = XmlNodes.content(xml);
            if (content == null) {
                return null;
            }
            RecordOptions options = new RecordOptions();
            Element recMode = XmlNodes.child(content, "recMode");
            options.mode = XmlNodes.text(recMode, "mode");
            options.autoMode = XmlNodes.text(recMode, "autoMode");
            Element autoMode = XmlNodes.child(recMode, "autoMode");
            if (autoMode != null) {
                for (String event : autoMode.getAttribute("eventType").split(",")) {
                    if (event.trim().length() > 0) {
                        options.autoModeEvents.add(event.trim());
                    }
                }
            }
            options.modes = enums(content, "recMode");
            options.autoModes = enums(content, "autoMode");
            options.supportedEvents = enums(content, "autoModeEvent");
            options.urgencyDuration = XmlNodes.number(content, "urgencyRecDuration");
            options.urgencyDurations = numbers(enums(content, "urgencyRecDuration"));
            options.loopRecord = XmlNodes.text(content, "loopRecSwitch").equals("true");
            options.expiration = XmlNodes.number(content, "expiration");
            options.expirationDays = numbers(enums(content, "expiration"));
            return options;
        }
    }

    /** A resolution a stream can take and its highest frame rate: &lt;res fps="30"&gt;1920x1080&lt;/res&gt;. */
    public static class OptionEntry {
        public String resolution = "";
        public int maxFps;
    }

    /**
     * The bitrates (Kbps) offered for a resolution ("0x0": any) and encode type:
     * &lt;item res="0x0" enct="h264"&gt;512,1024&lt;/item&gt;.
     */
    public static class BitrateEntry {
        public String resolution = "";
        public String encodeType = "";
        public ArrayList<Integer> bitrates = new ArrayList<Integer>();
    }

    /** One stream's encoding: &lt;ae res="1920x1080" fps="25" QoI="2048" audio="ON" type="main"/&gt;. */
    public static class StreamConfig {
        public String resolution = "";
        public int fps;
        public int bitrate;
        public boolean audio;
        public String type = "";

        static StreamConfig parse(Element e) {
            StreamConfig stream = new StreamConfig();
            if (e != null) {
                stream.resolution = e.getAttribute("res");
                stream.fps = number(e.getAttribute("fps"));
                stream.bitrate = number(e.getAttribute("QoI"));
                stream.audio = e.getAttribute("audio").equals("ON");
                stream.type = e.getAttribute("type");
            }
            return stream;
        }
    }

    /**
     * A channel's encoding and record times (41xx queryNodeEncodeInfo replies, saved by
     * editNodeEncodeInfo): &lt;content type="list"&gt;&lt;item id="{guid}"&gt;&lt;name/&gt;&lt;main enct="h264"/&gt;
     * &lt;mainCaps&gt;&lt;res/&gt;...&lt;/mainCaps&gt;&lt;subCaps/&gt;&lt;mainStreamQualityNote&gt;&lt;item&gt;kbps
     * &lt;/item&gt;...&lt;/mainStreamQualityNote&gt; (a fixed bitrate list, usually empty)
     * &lt;mainStreamQualityCaps&gt; (BitrateEntry items) and the same for sub; the streams ae, an
     * (auto event / normal), me, mn (manual) and sub; &lt;rec per="5" post="30"/&gt; with the choices
     * &lt;preRecordTimeNote&gt; and &lt;delayedRecordTimeNote&gt; (seconds, items).
     */
    public static class ChannelConfig {
        public String id = "";
        public String name = "";
        public String encodeType = "";
        public ArrayList<OptionEntry> mainResolutions = new ArrayList<OptionEntry>();
        public ArrayList<OptionEntry> subResolutions = new ArrayList<OptionEntry>();
        public ArrayList<Integer> mainBitrates = new ArrayList<Integer>();
        public ArrayList<BitrateEntry> mainQualityCaps = new ArrayList<BitrateEntry>();
        public ArrayList<Integer> subBitrates = new ArrayList<Integer>();
        public ArrayList<BitrateEntry> subQualityCaps = new ArrayList<BitrateEntry>();
        public StreamConfig autoEventStream = new StreamConfig();
        public StreamConfig autoNormalStream = new StreamConfig();
        public StreamConfig manualEventStream = new StreamConfig();
        public StreamConfig manualNormalStream = new StreamConfig();
        public StreamConfig subStream = new StreamConfig();
        public int preRecordTime;
        public int postRecordTime;
        public ArrayList<Integer> preRecordTimes = new ArrayList<Integer>();
        public ArrayList<Integer> postRecordTimes = new ArrayList<Integer>();

        /** Reads the reply's channels; an empty list for an error reply. */
        public static ArrayList<ChannelConfig> parse(String xml) {
            ArrayList<ChannelConfig> list = new ArrayList<ChannelConfig>();
            for (Element item : XmlNodes.children(XmlNodes.content(xml), "item")) {
                ChannelConfig channel = new ChannelConfig();
                channel.id = id(item);
                channel.name = XmlNodes.text(item, "name");
                Element main = XmlNodes.child(item, "main");
                channel.encodeType = main == null ? "" : main.getAttribute("enct");
                channel.mainResolutions = resolutions(XmlNodes.child(item, "mainCaps"));
                channel.subResolutions = resolutions(XmlNodes.child(item, "subCaps"));
                channel.mainBitrates = items(XmlNodes.child(item, "mainStreamQualityNote"));
                channel.subBitrates = items(XmlNodes.child(item, "subStreamQualityNote"));
                channel.mainQualityCaps = bitrates(XmlNodes.child(item, "mainStreamQualityCaps"));
                channel.subQualityCaps = bitrates(XmlNodes.child(item, "subStreamQualityCaps"));
                channel.autoEventStream = StreamConfig.parse(XmlNodes.child(item, "ae"));
                channel.autoNormalStream = StreamConfig.parse(XmlNodes.child(item, "an"));
                channel.manualEventStream = StreamConfig.parse(XmlNodes.child(item, "me"));
                channel.manualNormalStream = StreamConfig.parse(XmlNodes.child(item, "mn"));
                channel.subStream = StreamConfig.parse(XmlNodes.child(item, "sub"));
                Element rec = XmlNodes.child(item, "rec");
                if (rec != null) {
                    channel.preRecordTime = number(rec.getAttribute("per"));
                    channel.postRecordTime = number(rec.getAttribute("post"));
                }
                channel.preRecordTimes = items(XmlNodes.child(item, "preRecordTimeNote"));
                channel.postRecordTimes = items(XmlNodes.child(item, "delayedRecordTimeNote"));
                list.add(channel);
            }
            return list;
        }

        private static ArrayList<OptionEntry> resolutions(Element caps) {
            ArrayList<OptionEntry> list = new ArrayList<OptionEntry>();
            for (Element res : XmlNodes.children(caps, "res")) {
                OptionEntry entry = new OptionEntry();
                entry.resolution = res.getTextContent().trim();
                entry.maxFps = number(res.getAttribute("fps"));
                list.add(entry);
            }
            return list;
        }

        private static ArrayList<Integer> items(Element parent) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (Element item : XmlNodes.children(parent, "item")) {
                list.add(number(item.getTextContent()));
            }
            return list;
        }

        private static ArrayList<BitrateEntry> bitrates(Element caps) {
            ArrayList<BitrateEntry> list = new ArrayList<BitrateEntry>();
            for (Element item : XmlNodes.children(caps, "item")) {
                BitrateEntry entry = new BitrateEntry();
                entry.resolution = item.getAttribute("res");
                entry.encodeType = item.getAttribute("enct");
                for (String kbps : item.getTextContent().split(",")) {
                    if (kbps.trim().length() > 0) {
                        entry.bitrates.add(number(kbps));
                    }
                }
                list.add(entry);
            }
            return list;
        }
    }

    /** What the device can do (4140 querySystemCaps): &lt;audioInNum/&gt;, its audio inputs. */
    public static class CapabilityInfo {
        public int audioChannelCount;

        /** Reads the reply; null when it has no content (an error reply). */
        public static CapabilityInfo parse(String xml) {
            Element content = XmlNodes.content(xml);
            if (content == null) {
                return null;
            }
            CapabilityInfo caps = new CapabilityInfo();
            caps.audioChannelCount = XmlNodes.number(content, "audioInNum");
            return caps;
        }
    }

    /** A channel's place in the device (4144 queryNodeList): its index and kind (recorder or not). */
    public static class RuleEntry {
        public CaptureFrame channelId = new CaptureFrame();
        public int index;
        public String type = "";
    }

    /** The device's channels (4144): &lt;item id="{guid}"&gt;&lt;chlIndex/&gt;&lt;chlType/&gt;&lt;/item&gt;. */
    public static class RuleSet {
        public ArrayList<RuleEntry> entries = new ArrayList<RuleEntry>();

        public static RuleSet parse(String xml) {
            RuleSet set = new RuleSet();
            for (Element item : XmlNodes.children(XmlNodes.content(xml), "item")) {
                RuleEntry entry = new RuleEntry();
                entry.channelId = XmlNodes.id(item);
                entry.index = XmlNodes.number(item, "chlIndex");
                entry.type = XmlNodes.text(item, "chlType");
                set.entries.add(entry);
            }
            return set;
        }
    }
}
