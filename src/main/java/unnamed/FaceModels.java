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
}
