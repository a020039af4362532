package unnamed;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Small readers for the XML replies of type-10 devices
 * (&lt;response&gt;&lt;errorCode/&gt;&lt;content&gt;...&lt;/content&gt;&lt;/response&gt;, see ServerClient): the
 * content element, direct child elements and their text.
 */
class XmlNodes {

    /** The reply's first content element, or null when there is none or xml is not XML. */
    static Element content(String xml) {
        NodeList nodes = FaceModels.getNodes(xml, "content");
        if (nodes == null || nodes.getLength() == 0) {
            return null;
        }
        return (Element) nodes.item(0);
    }

    /** The first direct child element of parent named name, or null. */
    static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The direct child elements of parent named name, in document order. */
    static ArrayList<Element> children(Element parent, String name) {
        ArrayList<Element> list = new ArrayList<Element>();
        if (parent == null) {
            return list;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** The trimmed text of parent's first child element named name; "" when there is none. */
    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    /** The text of child name as an int; 0 when it is missing or not a number. */
    static int number(Element parent, String name) {
        try {
            return Integer.parseInt(text(parent, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The id attribute of an item as a CaptureFrame; the braces around it are dropped. */
    static CaptureFrame id(Element item) {
        return CaptureFrame.fromString(item.getAttribute("id").replace("{", "").replace("}", ""));
    }
}
