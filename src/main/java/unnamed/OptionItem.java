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

    /** The device an entry stands for (the LAN search results in the add-device page's address list). */
    public DeviceInfo device;
}
