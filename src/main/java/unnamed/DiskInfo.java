package unnamed;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * One disk of a type-10 device, put together from three XML replies, each keyed by the disk's
 * id (a GUID in braces):
 * <pre>
 * 4108 queryDiskList:    &lt;content type="list"&gt;&lt;item id&gt;&lt;name/&gt;&lt;diskStatus&gt;read/write|read|bad&lt;/diskStatus&gt;&lt;/item&gt;...
 * 4107 queryDiskStatus:  &lt;content type="list"&gt;&lt;item id&gt;&lt;name/&gt;&lt;size/&gt;&lt;freeSpace/&gt;
 *                          &lt;recStartDate/&gt;&lt;recEndDate/&gt;&lt;/item&gt;...   (sizes as the device writes them, e.g. 1863GB)
 * 4116 queryDiskDetail:  &lt;content&gt;&lt;id/&gt;&lt;source&gt;local|net&lt;/source&gt;&lt;/content&gt;  (one disk)
 * </pre>
 * replyCount counts the 4116 replies taken in.
 */
public class DiskInfo {
    public CaptureFrame identity = new CaptureFrame();
    public String name = "";
    public String status = "";
    public String capacity = "";
    public String freeSpace = "";
    public String periodStart = "";
    public String periodEnd = "";
    public String source = "";
    public int replyCount;

    /** The disks of reply 4108, with their id, name and status. */
    public static ArrayList<DiskInfo> parseList(String xml) {
        ArrayList<DiskInfo> list = new ArrayList<DiskInfo>();
        for (Element item : XmlNodes.children(XmlNodes.content(xml), "item")) {
            DiskInfo disk = new DiskInfo();
            disk.identity = XmlNodes.id(item);
            disk.name = XmlNodes.text(item, "name");
            disk.status = XmlNodes.text(item, "diskStatus");
            list.add(disk);
        }
        return list;
    }

    /** The disks of reply 4107, with their id, name, sizes and recording period. */
    public static ArrayList<DiskInfo> parseSummaryList(String xml) {
        ArrayList<DiskInfo> list = new ArrayList<DiskInfo>();
        for (Element item : XmlNodes.children(XmlNodes.content(xml), "item")) {
            DiskInfo disk = new DiskInfo();
            disk.identity = XmlNodes.id(item);
            disk.name = XmlNodes.text(item, "name");
            disk.capacity = XmlNodes.text(item, "size");
            disk.freeSpace = XmlNodes.text(item, "freeSpace");
            disk.periodStart = XmlNodes.text(item, "recStartDate");
            disk.periodEnd = XmlNodes.text(item, "recEndDate");
            list.add(disk);
        }
        return list;
    }

    /** The disk of reply 4116, with its id and source; an empty id when the reply has none. */
    public static DiskInfo parseOne(String xml) {
        Element content = XmlNodes.content(xml);
        DiskInfo disk = new DiskInfo();
        disk.identity = CaptureFrame.fromString(XmlNodes.text(content, "id").replace("{", "").replace("}", ""));
        disk.source = XmlNodes.text(content, "source");
        return disk;
    }
}
