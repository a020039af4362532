package unnamed;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Face data models and the XML helpers used to read device replies.
 */
public class FaceModels {

    /**
     * Parses xml and returns every element named tagName, in document order, at any depth. The
     * list is empty when there is no such element. Null, empty or malformed xml gives null.
     * Trailing NUL characters, as left by a zero-padded reply buffer, are ignored.
     */
    public static NodeList getNodeList(String xml, String tagName) {
        Document document = parse(xml);
        if (document == null || tagName == null) {
            return null;
        }
        return document.getElementsByTagName(tagName);
    }

    /** Same as {@link #getNodeList(String, String)}. */
    public static NodeList getNodes(String xml, String tagName) {
        return getNodeList(xml, tagName);
    }

    /** Builds a DOM from xml, or returns null when there is nothing to parse or it is not XML. */
    private static Document parse(String xml) {
        if (xml == null) {
            return null;
        }
        int end = xml.length();
        while (end > 0 && xml.charAt(end - 1) == '\0') {
            end--;
        }
        String text = xml.substring(0, end).trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Malformed input is reported through the null result, not printed to stderr.
            builder.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException exception) {
                }

                @Override
                public void error(SAXParseException exception) throws SAXException {
                    throw exception;
                }

                @Override
                public void fatalError(SAXParseException exception) throws SAXException {
                    throw exception;
                }
            });
            return builder.parse(new InputSource(new StringReader(text)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A device's alarm sources as its push configuration (XML 4170, ServerClient) lists them: the
     * channels with motion detection, the sensors, and per intelligent event the channels with a
     * rule for it (osc, avd, tripwire, pea, vfd); each &lt;item id="{guid}"&gt;name&lt;/item&gt;.
     */
    public static class Rules {
        /** A channel with a rule for an event: its id and name. */
        public static class Rule {
            public String channelId = "";
            public String channelName = "";
        }
    }

    private final java.util.ArrayList<FaceEntry> motionChannels = new java.util.ArrayList<FaceEntry>();
    private final java.util.ArrayList<FaceEntry> sensorChannels = new java.util.ArrayList<FaceEntry>();
    private final java.util.HashMap<String, java.util.List<Rules.Rule>> rules = new java.util.HashMap<String, java.util.List<Rules.Rule>>();

    public java.util.List<FaceEntry> getMotionChannels() {
        return motionChannels;
    }

    public java.util.List<FaceEntry> getSensorChannels() {
        return sensorChannels;
    }

    public java.util.List<Rules.Rule> getOscRules() {
        return rules.get("osc");
    }

    public java.util.List<Rules.Rule> getAvdRules() {
        return rules.get("avd");
    }

    public java.util.List<Rules.Rule> getTripwireRules() {
        return rules.get("tripwire");
    }

    public java.util.List<Rules.Rule> getPeaRules() {
        return rules.get("pea");
    }

    public java.util.List<Rules.Rule> getVfdRules() {
        return rules.get("vfd");
    }

    /** The alarm sources of a push configuration reply's xml; lists it lacks are empty. */
    public static FaceModels parseAlarmSources(String xml) {
        FaceModels models = new FaceModels();
        for (String kind : new String[] {"motion", "sensor", "osc", "avd", "tripwire", "pea", "vfd"}) {
            java.util.ArrayList<Rules.Rule> list = new java.util.ArrayList<Rules.Rule>();
            NodeList lists = getNodes(xml, kind);
            if (lists != null && lists.getLength() > 0) {
                NodeList items = ((org.w3c.dom.Element) lists.item(0)).getElementsByTagName("item");
                for (int i = 0; i < items.getLength(); i++) {
                    org.w3c.dom.Element item = (org.w3c.dom.Element) items.item(i);
                    if (kind.equals("motion") || kind.equals("sensor")) {
                        FaceEntry entry = new FaceEntry();
                        entry.channelId = item.getAttribute("id");
                        entry.channelName = item.getTextContent().trim();
                        (kind.equals("motion") ? models.motionChannels : models.sensorChannels).add(entry);
                    } else {
                        Rules.Rule rule = new Rules.Rule();
                        rule.channelId = item.getAttribute("id");
                        rule.channelName = item.getTextContent().trim();
                        list.add(rule);
                    }
                }
            }
            models.rules.put(kind, list);
        }
        return models;
    }

    /**
     * The face library's groups (XML 4180 queryFaceGroup): per group its id (from 1), key (a GUID
     * in braces), type ("allow", "reject" or "limited") and name.
     */
    public static class FaceConfig {
        public java.util.ArrayList<FaceConfigItem> groups = new java.util.ArrayList<FaceConfigItem>();

        public static class FaceConfigItem {
            public int id;
            public String key = "";
            public String type = "";
            public String name = "";
        }

        /** The groups of a 4180 reply's content: &lt;item id="{guid}"&gt;&lt;groupId/&gt;&lt;property/&gt;&lt;name/&gt;&lt;/item&gt;. */
        public static FaceConfig parse(String xml) {
            FaceConfig config = new FaceConfig();
            for (org.w3c.dom.Element item : items(xml)) {
                FaceConfigItem group = new FaceConfigItem();
                group.key = item.getAttribute("id");
                group.id = toInt(child(item, "groupId"));
                group.type = child(item, "property");
                group.name = child(item, "name");
                config.groups.add(group);
            }
            return config;
        }
    }

    /**
     * A page of the face library's people (XML 4181 queryFaceNameList, 4182 searchFaceByName): the
     * total the device has and per person the face id, name and groups.
     */
    public static class FaceSearchResult {
        public int totalCount;
        public java.util.ArrayList<FaceNameEntry> entries = new java.util.ArrayList<FaceNameEntry>();

        public static class FaceNameEntry {
            public String faceId = "";
            public String name = "";
            public java.util.ArrayList<FaceNameType> groupList = new java.util.ArrayList<FaceNameType>();
        }

        /** A group a person is in: the group's id. */
        public static class FaceNameType {
            public String groupId = "";
        }

        /**
         * The content of a 4181 / 4182 reply: &lt;content total="n"&gt; and per person &lt;item
         * id="faceId"&gt;&lt;name/&gt;&lt;groups&gt;&lt;group&gt;groupId&lt;/group&gt;...&lt;/groups&gt;&lt;/item&gt;.
         */
        public static FaceSearchResult parse(String xml) {
            FaceSearchResult result = new FaceSearchResult();
            result.totalCount = toInt(attribute(xml, "content", "total"));
            for (org.w3c.dom.Element item : items(xml)) {
                FaceNameEntry entry = new FaceNameEntry();
                entry.faceId = item.getAttribute("id");
                entry.name = child(item, "name");
                NodeList groups = item.getElementsByTagName("group");
                for (int i = 0; i < groups.getLength(); i++) {
                    FaceNameType type = new FaceNameType();
                    type.groupId = groups.item(i).getTextContent().trim();
                    entry.groupList.add(type);
                }
                result.entries.add(entry);
            }
            return result;
        }
    }

    /**
     * Snapshots found by a search by picture (XML 4184) or an event search (4185): per snapshot
     * its id, channel (id and name), time, the clip around it, similarity (percent, -1 none) and
     * grade; isEnd when no page follows.
     */
    public static class FaceMatchResult {
        public java.util.ArrayList<FaceRecord> records = new java.util.ArrayList<FaceRecord>();
        public boolean isEnd = true;

        public static class FaceRecord {
            public int picId;
            public String channelId = "";
            public String channelName = "";
            /** yyyy-MM-dd HH:mm:ss:ms */
            public String frameTime = "";
            public String startTime = "";
            public String endTime = "";
            public String similarity = "-1";
            public int grade;
            /** An event search's trigger key (faceDetection, intrusion, ...). */
            public String eventType = "";
            /** The thumbnail, once loaded. */
            public android.graphics.Bitmap image;
        }

        /**
         * The content of a 4184 / 4185 reply: &lt;content isEnd="true|false"&gt; and per snapshot &lt;item&gt;
         * &lt;picId/&gt;&lt;chlId/&gt;&lt;chlName/&gt;&lt;frameTime/&gt;&lt;startTime/&gt;&lt;endTime/&gt;&lt;similarity/&gt;&lt;grade/&gt;&lt;eventType/&gt; (events)&lt;/item&gt;.
         */
        public static FaceMatchResult parse(String xml) {
            FaceMatchResult result = new FaceMatchResult();
            result.isEnd = !"false".equals(attribute(xml, "content", "isEnd"));
            for (org.w3c.dom.Element item : items(xml)) {
                FaceRecord record = new FaceRecord();
                record.picId = toInt(child(item, "picId"));
                record.channelId = child(item, "chlId");
                record.channelName = child(item, "chlName");
                record.frameTime = child(item, "frameTime");
                record.startTime = child(item, "startTime");
                record.endTime = child(item, "endTime");
                record.similarity = child(item, "similarity");
                record.grade = toInt(child(item, "grade"));
                record.eventType = child(item, "eventType");
                result.records.add(record);
            }
            return result;
        }
    }

    /**
     * A snapshot's picture and what the device says of it (XML 4183, 4186, 4187): the picture
     * (JPEG or PNG), its grade, and for an event its trigger and target keys.
     */
    public static class FaceImageData {
        public byte[] imageData;
        public int grade;
        public String eventType = "";
        public String targetType = "";

        /** The content of a picture reply: &lt;image&gt;base64&lt;/image&gt;&lt;grade/&gt;&lt;eventType/&gt;&lt;targetType/&gt;. */
        public static FaceImageData parse(String xml) {
            FaceImageData data = new FaceImageData();
            String image = text(xml, "image");
            data.imageData = image.length() == 0 ? null : android.util.Base64.decode(image, android.util.Base64.DEFAULT);
            data.grade = toInt(text(xml, "grade"));
            data.eventType = text(xml, "eventType");
            data.targetType = text(xml, "targetType");
            return data;
        }
    }

    /** The &lt;item&gt; elements right under xml's &lt;content&gt;. */
    private static java.util.List<org.w3c.dom.Element> items(String xml) {
        java.util.ArrayList<org.w3c.dom.Element> list = new java.util.ArrayList<org.w3c.dom.Element>();
        NodeList contents = getNodes(xml, "content");
        if (contents == null || contents.getLength() == 0) {
            return list;
        }
        for (org.w3c.dom.Node n = contents.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element && n.getNodeName().equals("item")) {
                list.add((org.w3c.dom.Element) n);
            }
        }
        return list;
    }

    private static String child(org.w3c.dom.Element e, String tag) {
        NodeList nodes = e.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /** The text of xml's first element tag, "" if none. */
    public static String text(String xml, String tag) {
        NodeList nodes = getNodes(xml, tag);
        return nodes == null || nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static String attribute(String xml, String tag, String name) {
        NodeList nodes = getNodes(xml, tag);
        return nodes == null || nodes.getLength() == 0 ? "" : ((org.w3c.dom.Element) nodes.item(0)).getAttribute(name);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
