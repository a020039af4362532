package unnamed;

import java.util.ArrayList;

/**
 * A favourite group: the channel entries (DeviceInfo) the user put in it.
 */
public class ChannelGroup {
    public ArrayList<DeviceInfo> channels = new ArrayList<DeviceInfo>();
    /** How many entries channels holds, kept by the pages that change it. */
    public int channelCount;
    /** The name the user gave the group. */
    public String name = "";
    /** The group editor's state (FavoriteGroupEditView): every channel ticked; its rows shown. */
    public transient boolean allSelected;
    public transient boolean expanded;
}
