package unnamed;

import android.os.Looper;

import com.beldevo.network.NatTraveral;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The client side of one device connection: it connects (by address through SocketEngine, or by
 * serial through NatTraversalSocket), logs in, reads what the device reports and hands events
 * to the DeviceConnector that made it and to its ActionListener.
 *
 * <h3>Wire framing</h3>
 * Every message, in both directions, is a 16-byte frame header and a payload. All integers are
 * little-endian, as in the record classes.
 * <pre>
 *   0  int magic     0x50525644 (the bytes "DVRP")
 *   4  int command
 *   8  int sequence  a request's number; its reply carries the same number, device events 0
 *  12  int length    payload bytes that follow
 * </pre>
 * The payload of every reply starts with a ResultPacket (16 bytes: result, timestamp, sequence,
 * length of the data after it). Result 0 is success; any other value is the device's error code:
 * 1 unknown user, 2 wrong password, 3 too many users, 4 network limit, 5 no authority, 18 busy,
 * 19 user locked.
 * <pre>
 * command 1  LOGIN     request: LoginRequestPacket (116 bytes; user name and password, UTF-8 and
 *                      NUL-padded, in its two 32-byte fields)
 *                      reply:   ResultPacket, then on success DeviceDetailPacket (240 bytes;
 *                      serial, MAC, video and audio parameters, capability flags, channel mask,
 *                      name, device type), StorageInfoPacket (36) and VersionInfoPacket (8)
 * command 2  CHANNELS  request: no payload
 *                      reply:   ResultPacket, then per channel a ChannelInfoPacket2 (53 bytes)
 *                      and its name (64 bytes, UTF-8, NUL-padded); ResultPacket.length says how
 *                      many bytes of channel records follow
 * command 3  CONFIG    request: int 1 get / 2 get the default values / 3 set, then the config
 *                      container (PacketHeader, ChannelEntry, PacketCodec): a header (int
 *                      header length 12, int item count, int type) and per item an entry (short
 *                      item id, short count, short element size, short padding, int length =
 *                      count * element size), then the items' data blocks in entry order
 *                      (for a get, the entries alone with length 0)
 *                      reply:   ResultPacket, then for a get the same container with the data
 *                      (ResultPacket.length 0 for a set); the device leaves out items it lacks
 * command 4  XML       request: int code, then the UTF-8 XML command
 *                      &lt;request url="name"&gt;body&lt;/request&gt;
 *                      reply:   ResultPacket, int code, then the UTF-8 XML reply
 *                      &lt;response&gt;&lt;errorCode/&gt;&lt;content&gt;...&lt;/content&gt;&lt;/response&gt; with its
 *                      &lt;errorCode&gt; (0 ok, 536870953 no authority, 536870960 no data); the device
 *                      also sends XML frames of its own (sequence 0): 4137 when an upgrade is done
 * command 5  STATUS    request: int status id
 *                      reply:   ResultPacket, int status id, then the status record
 * command 6  CONTROL   request: int control id, long value
 *                      reply:   ResultPacket (result -1: unknown control id)
 * </pre>
 * DeviceDetailPacket's capability flags: ext bit 0 means the device upgrades its firmware from
 * the upgrade server (cloud upgrade).
 * <p>
 * Status ids. Types 6 and 9: 393219 (0x60003) online users, int count, then per user an
 * OnlineUser (36 bytes) and an int session number; 393223 (0x60007) NetworkInfo (28 bytes).
 * Type 8: 113 NetworkSettings; 114 online users, DiskUser records (64 bytes each).
 * <p>
 * Control ids: 531 switches the alarm outputs set in the value's bit mask on (manual alarm),
 * 532 switches them off.
 * <p>
 * Configuration items read so far: 1541 manual alarm state (16 bytes: int mask of the outputs
 * switched on, u32 time of the last switch in seconds since 1970 (0 never), int output count,
 * int 0); 1795 alarm output names (a NameBlock per output).
 * <p>
 * XML codes (type 10): 4103 queryChlStatus (ChannelStatus), 4104 queryRecStatus
 * (RecordStatus), 4106 queryAlarmStatus (AlarmStatus), 4107 queryDiskStatus, 4108 queryDiskList,
 * 4116 queryDiskDetail with &lt;condition&gt;&lt;id&gt;{disk}&lt;/id&gt;&lt;/condition&gt; (DiskInfo), 4109
 * queryDeviceInfo (DeviceDetail), 4134 queryNetStatus and 4115 queryNetPortCfg (NetworkStatus),
 * 4136 queryUpgradeInfo and 4137 startUpgrade (FirmwareInfo). After a 4108 reply the client
 * asks 4107 and then 4116 for each listed disk.
 * <p>
 * Events the client reports besides those of the login (ActionListener, ClientCallback): 17 the
 * firmware information changed (getFirmwareInfo), 18 the device finished a firmware upgrade.
 * <p>
 * The HTTP probe that comes before all of it is LoginAttempt's.
 */
public class ServerClient {
    public static final int MAGIC = 0x50525644;
    public static final int HEADER_SIZE = 16;
    public static final int CMD_LOGIN = 1;
    public static final int CMD_CHANNELS = 2;
    public static final int CMD_CONFIG = 3;
    public static final int CMD_XML = 4;
    public static final int CMD_STATUS = 5;
    public static final int CMD_CONTROL = 6;
    /** CONFIG request kinds. */
    public static final int CONFIG_GET = 1;
    public static final int CONFIG_GET_DEFAULTS = 2;
    public static final int CONFIG_SET = 3;
    /** Events reported besides those of the login. */
    public static final int EVENT_FIRMWARE = 17;
    public static final int EVENT_UPGRADE_DONE = 18;
    private static final int XML_DISK_STATUS = 4107;
    private static final int XML_DISK_LIST = 4108;
    private static final int XML_NET_PORT = 4115;
    private static final int XML_DISK_DETAIL = 4116;
    private static final int XML_NET_STATUS = 4134;
    private static final int XML_UPGRADE_INFO = 4136;
    private static final int XML_START_UPGRADE = 4137;
    /** Bytes of a channel's name after its ChannelInfoPacket2. */
    public static final int CHANNEL_NAME_SIZE = 64;
    private static final int CHANNEL_RECORD_SIZE = 53;

    protected final DeviceConnector connector;
    protected final String userName;
    protected final String password;
    private ActionListener callback;
    private volatile ClientCallback clientCallback;
    private volatile FirmwareInfo firmwareInfo;
    private volatile boolean upgrading;
    private boolean localMode;
    private int type;
    private String address = "";
    private SocketEngine engine;
    private ExecutorService sender;
    private final byte[] recvBuffer = new byte[256 * 1024];
    private int recvOffset;
    private int sequence;
    private boolean loggedIn;
    /** What the device reported; filled at login. */
    public DeviceInfo deviceInfo = new DeviceInfo();

    public ServerClient(DeviceConnector connector, String userName, String password) {
        this.connector = connector;
        this.userName = userName;
        this.password = password;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    /** The page told of replies and events (DeviceInfoPanel); null for none. */
    public void setCallback(ClientCallback callback) {
        this.clientCallback = callback;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The protocol type (4 to 10) the device was connected with. */
    public int getDeviceType() {
        return type;
    }

    /** The address the device was reached at: "ip:port" or its serial number. */
    public String getAddress() {
        return address;
    }

    /** Closes any earlier connection so that connect can start anew. */
    public synchronized void prepare() {
        release();
        recvOffset = 0;
        loggedIn = false;
    }

    public synchronized void release() {
        if (engine != null) {
            SocketEngine old = engine;
            engine = null;
            old.close();
        }
        if (sender != null) {
            sender.shutdown();
            sender = null;
        }
    }

    /**
     * Connects to cmdPort of the address's host (or resolvedHost) and sends the login; the result
     * comes as an event. False when the device cannot be reached.
     */
    public boolean connect(int type, String address, int dataPort, int cmdPort, boolean domainResolved, String resolvedHost) {
        this.type = type;
        this.address = address;
        SocketEngine socket = new SocketEngine(this, null);
        if (!socket.connect(domainResolved ? resolvedHost : address, String.valueOf(cmdPort))) {
            return false;
        }
        engine = socket;
        return sendLogin();
    }

    /**
     * Opens the NAT traversal to the device with serial sn and sends the login; the traversal is
     * the connection's from then on. False when the traversal cannot be opened.
     */
    public boolean connectNat(int type, String sn, String serverAddress, int mode, NatTraveral traversal) {
        this.type = type;
        this.address = sn;
        NatTraversalSocket socket = new NatTraversalSocket(this, traversal);
        engine = socket;
        if (socket.openChannel(sn, serverAddress, mode) != 0) {
            engine = null;
            return false;
        }
        return sendLogin();
    }

    private boolean sendLogin() {
        LoginRequestPacket request = new LoginRequestPacket();
        putText(request.sessionKey, userName);
        putText(request.deviceKey, password);
        try {
            return send(CMD_LOGIN, request.toBytes());
        } catch (IOException e) {
            return false;
        }
    }

    private static void putText(byte[] field, String text) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, field.length));
    }

    /** Sends one frame; false when there is no connection or the write failed. */
    protected synchronized boolean send(int command, byte[] payload) {
        if (engine == null) {
            return false;
        }
        ByteBuffer frame = ByteBuffer.allocate(HEADER_SIZE + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(MAGIC).putInt(command).putInt(++sequence).putInt(payload.length).put(payload);
        if (Looper.getMainLooper() != null
                && Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            // The engines hand a write from the main thread to DeviceManager2's pool, where two
            // frames sent one after the other can swap; one sender thread keeps them in order.
            final SocketEngine target = engine;
            final byte[] bytes = frame.array();
            sender().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (ServerClient.this) {
                        if (engine == target) {
                            target.sendBytes(bytes, bytes.length);
                        }
                    }
                }
            });
            return true;
        }
        return engine.sendBytes(frame.array(), frame.capacity());
    }

    /** The thread that writes the frames sent from the main thread, in the order sent. */
    private ExecutorService sender() {
        if (sender == null) {
            sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "ServerClient-send");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return sender;
    }

    /**
     * Asks the device for the given items: for a type-10 device each id is an XML query code
     * (command 4), otherwise the ids are configuration items, asked in one CONFIG get (their
     * default values when defaults is set). The replies come to the ClientCallback's
     * onCommandResponse and onPacket. False when nothing could be sent.
     */
    public boolean sendCommands(ArrayList<Integer> ids, boolean defaults) {
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        if (type == 10) {
            boolean sent = true;
            for (Integer code : ids) {
                sent &= sendCommand(code, xmlName(code), "");
            }
            return sent;
        }
        PacketHeader header = new PacketHeader();
        header.itemCount = ids.size();
        header.type = defaults ? CONFIG_GET_DEFAULTS : CONFIG_GET;
        byte[] request = new byte[4 + PacketHeader.size() + ids.size() * ChannelEntry.size()];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(header.type);
        int at = PacketCodec.write(header, request, 4);
        for (Integer id : ids) {
            ChannelEntry entry = new ChannelEntry();
            entry.id = (short) id.intValue();
            at = PacketCodec.write(entry, request, at);
        }
        return send(CMD_CONFIG, request);
    }

    /**
     * Asks for the first page of the device's information, its network: status id 393223 (types
     * 6 and 9), 113 (type 8), or XML 4134 then 4115 (type 10).
     */
    public boolean requestPageOne() {
        switch (type) {
            case 6:
            case 9:
                return requestStatus(393223);
            case 8:
                return requestStatus(113);
            case 10:
                return sendCommand(XML_NET_STATUS, xmlName(XML_NET_STATUS), "")
                        && sendCommand(XML_NET_PORT, xmlName(XML_NET_PORT), "");
            default:
                return false;
        }
    }

    /**
     * Asks for the second page of the device's information, the users logged in to it: status id
     * 393219 (types 6 and 9) or 114 (type 8). Other types have no such list.
     */
    public boolean requestPageTwo() {
        switch (type) {
            case 6:
            case 9:
                return requestStatus(393219);
            case 8:
                return requestStatus(114);
            default:
                return false;
        }
    }

    private boolean requestStatus(int id) {
        byte[] request = new byte[4];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(id);
        return send(CMD_STATUS, request);
    }

    /** Sends control id with its value (command 6), e.g. 531 / 532 and an alarm output mask. */
    public boolean sendCommand(int id, long value) {
        byte[] request = new byte[12];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(id).putLong(value);
        return send(CMD_CONTROL, request);
    }

    /**
     * Sends XML command code named name with body (the request's inner XML, may be empty); the
     * reply comes to the ClientCallback's onCommandResponse.
     */
    public boolean sendCommand(int code, String name, String body) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><request url=\"" + name + "\">"
                + (body == null ? "" : body) + "</request>";
        byte[] text = xml.getBytes(StandardCharsets.UTF_8);
        ByteBuffer request = ByteBuffer.allocate(4 + text.length).order(ByteOrder.LITTLE_ENDIAN);
        request.putInt(code).put(text);
        return send(CMD_XML, request.array());
    }

    /** The request name of an XML query code this client asks. */
    private static String xmlName(int code) {
        switch (code) {
            case 4103:
                return "queryChlStatus";
            case 4104:
                return "queryRecStatus";
            case 4106:
                return "queryAlarmStatus";
            case XML_DISK_STATUS:
                return "queryDiskStatus";
            case XML_DISK_LIST:
                return "queryDiskList";
            case 4109:
                return "queryDeviceInfo";
            case XML_NET_PORT:
                return "queryNetPortCfg";
            case XML_DISK_DETAIL:
                return "queryDiskDetail";
            case XML_NET_STATUS:
                return "queryNetStatus";
            case XML_UPGRADE_INFO:
                return "queryUpgradeInfo";
            case XML_START_UPGRADE:
                return "startUpgrade";
            default:
                return "query" + code;
        }
    }

    /** True when the device upgrades its firmware from the upgrade server (ext capability bit 0). */
    public boolean isCloudCapable() {
        DeviceDetailPacket device = deviceInfo.device;
        return device != null && (device.extFlags & 1) != 0;
    }

    /** True once the device has said whether a newer firmware is available. */
    public boolean hasFirmwareInfo() {
        return firmwareInfo != null;
    }

    /** The device's last answer about its firmware, or null before the first. */
    public FirmwareInfo getFirmwareInfo() {
        return firmwareInfo;
    }

    /**
     * Asks a cloud-capable type-10 device to upgrade its firmware (XML 4137). Its answer
     * (upgrading to a version, or already the latest) becomes the firmware information and is
     * reported as event 17; the end of the upgrade comes later as event 18.
     */
    public boolean startUpgrade() {
        if (type != 10 || !isCloudCapable()) {
            return false;
        }
        upgrading = true;
        if (!sendCommand(XML_START_UPGRADE, xmlName(XML_START_UPGRADE), "")) {
            upgrading = false;
            return false;
        }
        return true;
    }

    /** The upgrade is over: the firmware information now says the device runs the latest. */
    public void finishUpgrade() {
        FirmwareInfo info = firmwareInfo;
        if (info != null && !info.isLatest) {
            FirmwareInfo done = new FirmwareInfo();
            done.state = "done";
            done.isLatest = true;
            done.versionName = info.versionName;
            firmwareInfo = done;
        }
    }

    /**
     * Ends this client's part in an upgrade: a later "done" from the device is then reported as
     * plain firmware information (17), not as this client's upgrade being over (18).
     */
    public void cancelUpgrade() {
        upgrading = false;
    }

    byte[] getRecvBuffer() {
        return recvBuffer;
    }

    int getRecvOffset() {
        return recvOffset;
    }

    /**
     * The engine has put n more bytes into the receive buffer at the offset: handle each whole
     * frame and keep the rest at the start of the buffer.
     */
    void onDataReceived(SocketEngine socket, byte[] data, int n) {
        recvOffset += n;
        ByteBuffer in = ByteBuffer.wrap(recvBuffer, 0, recvOffset).order(ByteOrder.LITTLE_ENDIAN);
        int start = 0;
        while (recvOffset - start >= HEADER_SIZE) {
            if (in.getInt(start) != MAGIC) {
                onConnectionChanged(false, -1);
                return;
            }
            int length = in.getInt(start + 12);
            if (recvOffset - start < HEADER_SIZE + length) {
                break;
            }
            byte[] payload = new byte[length];
            System.arraycopy(recvBuffer, start + HEADER_SIZE, payload, 0, length);
            onFrame(in.getInt(start + 4), payload);
            start += HEADER_SIZE + length;
        }
        System.arraycopy(recvBuffer, start, recvBuffer, 0, recvOffset - start);
        recvOffset -= start;
    }

    /** A whole frame from the device. */
    protected void onFrame(int command, byte[] payload) {
        try {
            ResultPacket result = ResultPacket.parse(payload, 0);
            if (command == CMD_LOGIN) {
                onLoginReply(result, payload);
            } else if (command == CMD_CHANNELS) {
                onChannelsReply(result, payload);
            } else if (command == CMD_CONFIG) {
                onConfigReply(result, payload);
            } else if (command == CMD_XML) {
                onXmlReply(payload);
            } else if (command == CMD_STATUS) {
                onStatusReply(result, payload);
            }
        } catch (IOException e) {
            onConnectionChanged(false, -1);
        }
    }

    private void onLoginReply(ResultPacket result, byte[] payload) throws IOException {
        if (result.resultCode != 0) {
            deviceInfo.errorCode = result.resultCode;
            // The address tells the listeners which login was refused.
            deviceInfo.address = address;
            release();
            report(1);
            return;
        }
        deviceInfo.device = DeviceDetailPacket.parse(payload, 16);
        deviceInfo.serverType = type;
        // What the info page shows (DeviceInfoPanel); type-10 devices overwrite the texts from XML
        // 4109 when the page asks.
        DeviceDetailPacket detail = deviceInfo.device;
        deviceInfo.deviceName = new String(detail.nameBytes, StandardCharsets.UTF_8).split("\0", 2)[0].trim();
        deviceInfo.macAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X", detail.macAddress[0],
                detail.macAddress[1], detail.macAddress[2], detail.macAddress[3], detail.macAddress[4],
                detail.macAddress[5]);
        if (payload.length >= 16 + 240 + StorageInfoPacket.getSize() + 8) {
            VersionInfoPacket version = VersionInfoPacket.parse(payload, 16 + 240 + StorageInfoPacket.getSize());
            deviceInfo.firmwareVersion = "V" + version.major + "." + version.minor;
        }
        deviceInfo.alarmEnabled = detail.alarmFlags != 0;
        deviceInfo.recordEnabled = detail.storageFlags != 0;
        deviceInfo.networkEnabled = detail.netFlags != 0;
        deviceInfo.address = address;
        send(CMD_CHANNELS, new byte[0]);
    }

    private void onChannelsReply(ResultPacket result, byte[] payload) {
        deviceInfo.channelNames.clear();
        for (int at = 16; at + CHANNEL_RECORD_SIZE + CHANNEL_NAME_SIZE <= 16 + result.length;
                at += CHANNEL_RECORD_SIZE + CHANNEL_NAME_SIZE) {
            int n = 0;
            int nameAt = at + CHANNEL_RECORD_SIZE;
            while (n < CHANNEL_NAME_SIZE && payload[nameAt + n] != 0) {
                n++;
            }
            deviceInfo.channelNames.add(new String(payload, nameAt, n, StandardCharsets.UTF_8));
        }
        deviceInfo.channelCount = deviceInfo.channelNames.size();
        deviceInfo.client = this;
        deviceInfo.online = true;
        loggedIn = true;
        report(0);
        if (type == 10 && isCloudCapable()) {
            sendCommand(XML_UPGRADE_INFO, "queryUpgradeInfo", "");
        }
    }

    /** A CONFIG reply: a get's container goes to the ClientCallback's onPacket. */
    private void onConfigReply(ResultPacket result, byte[] payload) {
        ClientCallback page = clientCallback;
        if (result.resultCode != 0 || result.length <= 0 || page == null) {
            return;
        }
        int n = Math.min(result.length, payload.length - 16);
        byte[] container = new byte[n];
        System.arraycopy(payload, 16, container, 0, n);
        page.onPacket(address, CMD_CONFIG, "", container, n);
    }

    /** A STATUS reply: the record goes to the ClientCallback's onCommandResponse. */
    private void onStatusReply(ResultPacket result, byte[] payload) {
        ClientCallback page = clientCallback;
        if (result.resultCode != 0 || payload.length < 20 || page == null) {
            return;
        }
        int id = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt(16);
        byte[] data = new byte[payload.length - 20];
        System.arraycopy(payload, 20, data, 0, data.length);
        page.onCommandResponse(id, data, data.length);
    }

    /**
     * An XML reply or device message: the firmware answers update the firmware information, and
     * every one goes to the ClientCallback's onCommandResponse; a disk list is followed by the
     * questions about the disks.
     */
    private void onXmlReply(byte[] payload) {
        if (payload.length < 20) {
            return;
        }
        int code = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt(16);
        byte[] xml = new byte[payload.length - 20];
        System.arraycopy(payload, 20, xml, 0, xml.length);
        if (code == XML_UPGRADE_INFO || code == XML_START_UPGRADE) {
            FirmwareInfo info = FirmwareInfo.parse(new String(xml, StandardCharsets.UTF_8));
            if (info != null) {
                firmwareInfo = info;
                report(info.state.equals("done") && upgrading ? EVENT_UPGRADE_DONE : EVENT_FIRMWARE);
            }
        }
        ClientCallback page = clientCallback;
        if (page != null) {
            page.onCommandResponse(code, xml, xml.length);
        }
        if (code == XML_DISK_LIST) {
            sendCommand(XML_DISK_STATUS, xmlName(XML_DISK_STATUS), "");
            for (DiskInfo disk : DiskInfo.parseList(new String(xml, StandardCharsets.UTF_8))) {
                sendCommand(XML_DISK_DETAIL, xmlName(XML_DISK_DETAIL),
                        "<condition><id>{" + disk.identity + "}</id></condition>");
            }
        }
    }

    /**
     * The engine lost the connection (code -1 broken, -2 traversal silent, -3 traversal refused).
     */
    void onConnectionChanged(boolean connected, int code) {
        if (connected || engine == null) {
            return;
        }
        release();
        connector.setErrorCode(code);
        deviceInfo.online = false;
        if (loggedIn) {
            loggedIn = false;
            report(3);
        } else {
            deviceInfo.address = address;
            report(101);
        }
    }

    private void report(int event) {
        connector.onConnectEvent(this, deviceInfo, event);
        if (callback != null) {
            callback.onEvent(this, deviceInfo, event);
        }
        ClientCallback page = clientCallback;
        if (page != null) {
            page.onDeviceStatus(this, deviceInfo, event);
        }
    }
}
