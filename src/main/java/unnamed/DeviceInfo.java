package unnamed;

import java.util.ArrayList;

/**
 * One device: how it is reached and logged in to (address, or serial number for NAT traversal;
 * user, password, ports, protocol type), what it reported about itself at login (device,
 * channels) and its live state (client, online, errorCode).
 */
public class DeviceInfo {
    /** The address the device is saved under: "ip:port", a domain, or its serial number. */
    public String address = "";
    /** The name the user gave the device. */
    public String deviceSn = "";
    public String alternateAddress = "";
    public String userName = "";
    public String password = "";
    public int cmdPort;
    public int dataPort;
    /** The protocol type learned at the last login (4 to 10), 0 while unknown. */
    public int serverType;
    public String extraInfo = "";
    /** Set once the device has logged in and its entry holds what it reported. */
    public boolean cached;
    /** The device's reason for refusing a login (2: wrong user name or password). */
    public int errorCode;

    /** What the device reported about itself at login. */
    public DeviceDetailPacket device;
    /** The face protocol version the login reported ("1.4.2"), "" when none (ServerClient.getProtocolVersion). */
    public String protocolInfo = "";
    public transient ServerClient client;
    public transient boolean online;
    public int channelCount;
    public ArrayList<String> channelNames = new ArrayList<String>();

    /** The device's number among the saved devices, given by DeviceManager.addDevice (0 until saved). */
    public int id;
    /** A channel entry of a list for the live page: its channel number (from 1), its place in the list, whether it is selected. */
    public int channelNo;
    public int channelIndex;
    public boolean selected;
    /** A stream entry of the live page's clarity list: its picture's width and height. */
    public int resolutionWidth;
    public int resolutionHeight;
    /**
     * A channel entry of the live page's lists (ServerListViewLayout): it is the current window's
     * channel; whether the device or channel has video open (live) or recorded (playback); whether
     * it matches the list's channel filter.
     */
    public transient boolean channelPlaying;
    public transient boolean hasData;
    public transient boolean filterMatched;
    /** A row of a PlaybackListAdapter list (PTZ presets and cruises): its id, told back on a tap. */
    public String uuid = "";
    /** A row of a list (PlaybackListAdapter; PtzPanel's presets and cruises): the text it shows and its number (from 1). */
    public String name = "";
    public int number;
    /** A cloud-bound device reached through NAT traversal, and its session token (LoginLayout modify mode). */
    public boolean useNat;
    public String token = "";
    /** Set on a device saved while the client limit was met: it is connected by the page that saves it, also after an edit. */
    public boolean needSync;
    /** The login session kept for the device and its key, dropped when its serial or user changes. */
    public transient Object cachedSession;
    public String sessionKey = "";

    /** Set once the device was asked to play (connected for the live view) in this run (DeviceManagerView). */
    public transient boolean playing;
    /** The model name a type-10 device reports, shown as its type; "" while unknown. */
    public String typeName = "";
    /** The cloud account the device is bound under ("" for none) and whether it is bound there. */
    public String parentId = "";
    public boolean bindable;
    /** The device's QR code (DeviceManagerView): its text, its image and the PNG file it is kept in. */
    public transient String qrContent = "";
    public transient android.graphics.Bitmap qrBitmap;
    public transient String qrPath = "";
    /** The firmware version the device reported. */
    public String firmwareVersion = "";
    /**
     * What the device reports about itself for the info page (DeviceInfoPanel): its own name, number,
     * hardware / MCU / kernel versions and firmware release date (login; a type-10 device's XML 4109
     * again), its MAC address "00:11:22:33:44:55" (login).
     */
    public String deviceName = "";
    public String deviceId = "";
    public String hardwareVersion = "";
    public String mcuVersion = "";
    public String kernelVersion = "";
    public String launchDate = "";
    public String macAddress = "";
    /** Whether the device has alarm, record and network status to show (login capability flags; DeviceInfoPanel). */
    public boolean alarmEnabled;
    public boolean recordEnabled;
    public boolean networkEnabled;
    /**
     * The live page (PlayerManager, VideoView): the channels (1-based) a device plays in the
     * windows and a window's slot; whether its channels may be recorded on the phone; what it
     * reported at login: its capability flags (bit 0 alarm, 1 storage, 2 PTZ, 3 network, 4 ext),
     * PTZ and image colour settings.
     */
    public transient ArrayList<Integer> playerIndexes = new ArrayList<Integer>();
    public transient int windowIndex;
    public transient boolean canRecord = true;
    public transient int capability;
    public transient boolean supportsPtz;
    public transient boolean supportsColor = true;
    /**
     * The user's PTZ right (LiveViewPanel's PTZ keys): whether it applies and its channels (channel
     * n on bit n-1). The login reports no rights of its own, so every channel is allowed.
     */
    public transient boolean ptzAuthEnabled = true;
    public transient long ptzAuthMask = -1L;
    /**
     * Audio (LiveViewPanel.toggleAudioChannel), as the login reports it: whether the device has
     * audio and how many channels (the first ones) have an audio input; the user's audio right,
     * his right to the channels and those channels (channel n on bit n-1); the device's own
     * channels, its IP channels and the number the IP channels follow.
     */
    public transient boolean supportAudio;
    public transient int audioChannelCount;
    public transient boolean hasAudioRight;
    public transient boolean audioAuthEnabled;
    public transient long audioAuthMask;
    public transient int localChannelCount;
    public transient int remoteChannelCount;
    public transient int channelOffset;
    /**
     * The user's rights (ConfigView's settings menu: bit 8, 0x100, the remote settings; the user
     * page opens without it) and whether a kind-10 device's basic page may be opened. The login
     * reports neither, so both are allowed.
     */
    public transient int userRights = -1;
    public transient boolean basicConfigEnabled = true;
    /**
     * Push (PushConfigureView, DevPushConfigManager): whether the device sends push messages (login
     * ext flag bit 11), whether it has reported its push configuration (XML 4170), its own push
     * switch and its alarm sources as reported; needsAdd is set on a device saved while the push
     * settings may hold their device list, which adds it (addMissingDevices).
     */
    public transient boolean isPushDevice;
    public transient boolean hasPushConfig;
    public transient boolean pushEnabledFlag;
    public transient FaceModels faceModels;
    public transient boolean needsAdd;
}
