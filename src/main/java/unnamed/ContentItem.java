/*
 * Turns an XML document into ContentItem entries. It takes the first "content" node that
 * FaceModels.getNodeList finds, and makes one entry for each direct child element named "item",
 * with the guid built from that item's id attribute.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ContentItem {
    public CaptureFrame guid;
    public boolean isListed;

    ContentItem() {
        this.guid = CaptureFrame.createEmpty();
        this.isListed = false;
    }

    /**
     * Returns an empty list when there is no "content" node or it has no children. An id such as
     * "{1234}" loses its braces, and "1234" is passed to CaptureFrame.fromString. Parsed entries
     * are marked listed, while the constructor leaves that flag false.
     */
    public static List<ContentItem> parseList(String xml) {
        List<ContentItem> result = new ArrayList<ContentItem>();
        NodeList contentNode = FaceModels.getNodeList(xml, "content");
        if (contentNode == null) {
            return result;
        }
        Node node = contentNode.item(0);
        if (node != null && node.hasChildNodes()) {
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); ++i) {
                if (childNodes.item(i).getNodeName().equals("item")) {
                    final ContentItem ci = new ContentItem();
                    ci.isListed = true;
                    final String guidStr = ((Element) childNodes.item(i)).getAttribute("id").replace("{", "").replace("}", "");
                    ci.guid = CaptureFrame.fromString(guidStr);
                    result.add(ci);
                }
            }
        }
        return result;
    }
}
