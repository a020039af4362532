package unnamed;

import java.util.ArrayList;

/**
 * A device's push subscription (the events it pushes to this phone), by the device's address:
 * what the push settings page (PushConfigureView) shows and DevPushConfigManager keeps and turns
 * into the push configuration. The saved ones are kept by DeviceManager (getRecords); client,
 * online and faceModels are the device's live state and are not saved.
 */
public class DeviceRecord {
    public String address = "";
    /** The name the user gave the device, and its serial (DevSN of the push configuration). */
    public String deviceName = "";
    public String serialNumber = "";
    /** The device's own push switch (OPEN / CLOSED as it reported, NONE while unknown). */
    public transient ConfigBits.PushStatus status = ConfigBits.PushStatus.NONE;
    public transient boolean online;
    public transient ServerClient client;
    public transient boolean hasPushConfig;
    public transient FaceModels faceModels;
    /** Whether this phone is subscribed, and what a message opens: 0 live (LP), 1 playback (PB). */
    public boolean pushEnabled;
    public int pushTrigger;
    /** The device-wide events pushed. */
    public boolean noDisk = true;
    public boolean diskRwError = true;
    public boolean diskFull = true;
    public boolean illegalAccess = true;
    public boolean frontEndOffline = true;
    public boolean videoLoss = true;
    public boolean hddPullOut = true;
    public boolean faceMatch = true;
    /** The channels (OptionItem key: the channel's id, text: its name, checked: pushed) per event. */
    public ArrayList<OptionItem> motionAlarms = new ArrayList<OptionItem>();
    public ArrayList<OptionItem> sensorAlarms = new ArrayList<OptionItem>();
    public ArrayList<OptionItem> oscAlarms = new ArrayList<OptionItem>();
    public ArrayList<OptionItem> avdAlarms = new ArrayList<OptionItem>();
    public ArrayList<OptionItem> tripwireAlarms = new ArrayList<OptionItem>();
    public ArrayList<OptionItem> peaAlarms = new ArrayList<OptionItem>();
    public ArrayList<OptionItem> faceAlarms = new ArrayList<OptionItem>();
}
