package unnamed;

/**
 * One entry of a choice list (drop list, list dialog): its id or value, the text shown, and
 * whether it is checked.
 */
public class OptionItem {
    public int id;
    public int value;
    public String text = "";
    public boolean checked;
    /** A channel's id (a GUID in braces) where the entry stands for a channel (push settings). */
    public String key = "";
    /** A face group's type ("allow", "reject", "limited") where the entry stands for a group (FaceFeatureView). */
    public String type = "";

    /** The device an entry stands for (the LAN search results in the add-device page's address list). */
    public DeviceInfo device;
}
