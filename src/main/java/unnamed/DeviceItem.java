package unnamed;

/** A device in the local files' device filter (LocalImageManagePanel): the device and whether it is ticked. */
public class DeviceItem {
    public DeviceInfo info;
    public boolean checked;

    public DeviceItem(DeviceInfo info, boolean checked) {
        this.info = info;
        this.checked = checked;
    }
}
