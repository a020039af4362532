package unnamed;

import java.util.ArrayList;

/**
 * A favourite group: the channel entries (DeviceInfo) the user put in it.
 */
public class ChannelGroup {
    public ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    /** How many entries devices holds, kept by the pages that change it. */
    public int channelCount;
    /** The name the user gave the group. */
    public String name = "";
}
