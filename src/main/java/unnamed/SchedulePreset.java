/*
 * Holds one schedule preset: a CaptureFrame id, an index and a byte payload. fromBytes reads one
 * preset in sequence from a binary buffer, while parseList walks the first "content" element of an
 * XML reply. In the XML, each "chl" element sets the id applied to the preset items that follow
 * it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One schedule preset: the channel id, the preset index and its raw payload.
 */
public class SchedulePreset
{
    public CaptureFrame scheduleId = new CaptureFrame();
    public int index;
    public byte[] payload = new byte[0xC + 0x18];

    /** Parses one preset from a binary buffer, skipping its first {@code len} bytes. */
    public static SchedulePreset fromBytes(byte[] bytes, int len) throws IOException {
        ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
        DataInputStream di = new DataInputStream(bi);

        SchedulePreset info = new SchedulePreset();

        byte[] buf = new byte[CaptureFrame.getSize()];
        ByteOrderConverter bo = new ByteOrderConverter();
        // Reads the first len bytes of the stream so that the reads below continue after them.
        di.read(bytes, 0, len);
        di.read(buf, 0, CaptureFrame.getSize());
        info.scheduleId = CaptureFrame.fromBytes(buf, 0);
        di.read(buf, 0, 4);
        // The index is the next four bytes, converted by ByteOrderConverter.
        info.index = bo.toInt(buf);
        // The payload takes exactly its preset length from the stream.
        di.read(info.payload, 0, info.payload.length);
        di.close();
        bi.close();
        return info;

    }
    /** Parses the presets listed under the content node of an XML response. */
    public static ArrayList<SchedulePreset> parseList(String xml){
        ArrayList<SchedulePreset> schedulePresets = new ArrayList<SchedulePreset>();

        NodeList chl = FaceModels.getNodes(xml, "content");
        if (chl == null)
            return schedulePresets;

        Node alarmConfigs = chl.item(0);
        if(null == alarmConfigs || !alarmConfigs.hasChildNodes())
            return schedulePresets;
        NodeList childList = alarmConfigs.getChildNodes();

        CaptureFrame id = null;
        for (int i=0; i<childList.getLength(); i++){
            Node child = childList.item(i);
            if(child.getFirstChild() == null) {
                continue;
            }
            String nodeName = child.getNodeName();
            // The id attribute with its braces removed becomes the id for every later item until
            // the next chl; items before any chl get a null id.
            if (nodeName.equals("chl")){
                String sId = ((Element)childList.item(i)).getAttribute("id");
                CaptureFrame channelId = CaptureFrame.fromString(sId.replace("{", "").replace("}", ""));
                id = channelId;
            }else if (nodeName.equals("presets")){
                NodeList schedulePresetList = child.getChildNodes();
                for (int j=0; j<schedulePresetList.getLength();j++){
                    Node schedulePresetNode = schedulePresetList.item(j);
                    // Elements without children are skipped, and so are whitespace text nodes,
                    // since they have no first child.
                    if(schedulePresetNode.getFirstChild() == null){
                        continue;
                    }
                    if(schedulePresetNode.getNodeName().equals("item")) {
                        SchedulePreset schedulePreset = new SchedulePreset();
                        schedulePreset.scheduleId = id;
                        // A non-numeric index attribute throws NumberFormatException, ending the
                        // whole parse.
                        schedulePreset.index = Integer.parseInt(((Element) schedulePresetList.item(j)).getAttribute("index"));
                        // The payload is the item's text encoded with the platform default
                        // charset, so its length follows the text rather than the size set by the
                        // field initializer.
                        schedulePreset.payload = schedulePresetNode.getFirstChild().getNodeValue().getBytes();

                        schedulePresets.add(schedulePreset);
                    }
                }
            }
        }
        return schedulePresets;
    }

    public static int getSize(){
        return 56;
    }


}
