package unnamed;

/**
 * A channel of a device as its lists report it: the channel's id (a GUID in braces) and name.
 */
public class FaceEntry {
    public String channelId = "";
    public String channelName = "";
}
