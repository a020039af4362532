package unnamed;

import com.beldevo.network.NatTraveral;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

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
 * command 3  CONFIG    request: int 1 get / 3 set, then the config container: a header (int
 *                      header length 12, int item count, int type) and per item an entry (short
 *                      item id, short count, short element size, short padding, int length =
 *                      count * element size), then the items' data blocks in entry order
 *                      (for a get, the entries alone with length 0)
 *                      reply:   ResultPacket, then for a get the same container with the data
 * command 4  XML       request: int code, then the UTF-8 XML command
 *                      reply:   ResultPacket, int code, then the UTF-8 XML reply with its
 *                      &lt;errorCode&gt; (0 ok, 536870953 no authority, 536870960 no data)
 * </pre>
 * The HTTP probe that comes before all of it is LoginAttempt's.
 */
public class ServerClient {
    public static final int MAGIC = 0x50525644;
    public static final int HEADER_SIZE = 16;
    public static final int CMD_LOGIN = 1;
    public static final int CMD_CHANNELS = 2;
    public static final int CMD_CONFIG = 3;
    public static final int CMD_XML = 4;
    /** Bytes of a channel's name after its ChannelInfoPacket2. */
    public static final int CHANNEL_NAME_SIZE = 64;
    private static final int CHANNEL_RECORD_SIZE = 53;

    protected final DeviceConnector connector;
    protected final String userName;
    protected final String password;
    private ActionListener callback;
    private boolean localMode;
    private int type;
    private String address = "";
    private SocketEngine engine;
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

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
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
        return engine.sendBytes(frame.array(), frame.capacity());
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
            }
        } catch (IOException e) {
            onConnectionChanged(false, -1);
        }
    }

    private void onLoginReply(ResultPacket result, byte[] payload) throws IOException {
        if (result.resultCode != 0) {
            deviceInfo.errorCode = result.resultCode;
            release();
            report(1);
            return;
        }
        deviceInfo.device = DeviceDetailPacket.parse(payload, 16);
        deviceInfo.serverType = type;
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
    }
}
