package unnamed;

/**
 * One result of a search (a device or a local file found by the search field). Searches that
 * only filter a list keep no fields here. A local file (LocalImageManagePanel) keeps its path,
 * the device and channel folder it is under, and its name's date and time.
 */
public class SearchItem {
    public String deviceName;
    public String path;
    public String serialNumber;
    public String macAddress;
    public String channelDir;
    public String baseName;
    public String date;
    public String time;
    public String suffix;
    public String key;
}
