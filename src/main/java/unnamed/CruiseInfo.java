package unnamed;

/**
 * A cruise of a type-10 device's channel, as SchedulePreset is a preset of one: its number and
 * its name (UTF-8 bytes).
 */
public class CruiseInfo {
    public int number;
    public byte[] name = new byte[0];

    /** The cruises of an XML reply: &lt;content&gt;&lt;cruises&gt;&lt;item index="number"&gt;name&lt;/item&gt;...; none for another reply. */
    public static java.util.ArrayList<CruiseInfo> parseList(String xml) {
        java.util.ArrayList<CruiseInfo> cruises = new java.util.ArrayList<CruiseInfo>();
        org.w3c.dom.NodeList items = FaceModels.getNodes(xml, "item");
        for (int i = 0; items != null && i < items.getLength(); i++) {
            org.w3c.dom.Element item = (org.w3c.dom.Element) items.item(i);
            if (item.getParentNode().getNodeName().equals("cruises")) {
                CruiseInfo cruise = new CruiseInfo();
                cruise.number = Integer.parseInt(item.getAttribute("index"));
                cruise.name = item.getTextContent().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                cruises.add(cruise);
            }
        }
        return cruises;
    }
}
