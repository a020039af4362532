package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a video recorder (DVR/NVR), the host that the app connects to: a small device on
 * 127.0.0.1 that speaks the framing written at the top of unnamed.ServerClient. One port serves
 * everything; the first bytes of a connection tell what it is:
 * <ul>
 * <li>"GET " - the HTTP probe of LoginAttempt: answers type, cmdPort and dataPort;</li>
 * <li>"KIND &lt;serial&gt;\n" - from the NAT traversal stand-in (stubs/native): answers the NAT kind code of
 * the device's type (10: 20001, 7: 10001, 8: 4, else 3) and closes;</li>
 * <li>"NAT &lt;serial&gt;\n" - a NAT traversal: the binary protocol follows, and the device was reached at
 * that serial;</li>
 * <li>anything else - the binary protocol, reached at "127.0.0.1:port".</li>
 * </ul>
 * The device reports as its serial the address it was reached at. Settings (system properties):
 * dvr.port (0: any free port), dvr.user and dvr.password (admin / 123456), dvr.type (protocol type,
 * 6), dvr.channels (comma-separated channel names), dvr.radar.port (the UDP port where it answers the
 * app's LAN search, unnamed.RadarSearcher: 9015 as the app's ScreenMetrics.radarPort; -1 for none)
 * and dvr.name (the name it answers with).
 * <p>
 * Device information: dvr.alarmOuts (number of alarm outputs, 2), dvr.disks (number of disks, 1),
 * dvr.id, dvr.hardware, dvr.mcu, dvr.kernel, dvr.launchDate (what the device says about itself),
 * dvr.firmware (the firmware it runs, V1.0.0), dvr.firmware.latest (the newest firmware on the
 * upgrade server, the same by default), dvr.upgradeMs (how long an upgrade takes, 1000). Besides
 * login and channels it answers ServerClient's commands 3 CONFIG, 4 XML, 5 STATUS and 6 CONTROL
 * from its own state: the sessions logged in (online users), its one network card on 127.0.0.1,
 * its disks, its channels (all online and recording), the alarm outputs switched on by manual
 * alarm (controls 531 / 532; kept, with the time of the last switch in config item 1541, and
 * listed as active alarm outputs), the output names (config item 1795, which a set changes) and
 * its firmware, which a cloud upgrade replaces by the newest. Other configuration items that are
 * set are kept and read back.
 */
public class RecorderStandIn {
    private static final int MAGIC = 0x50525644;

    private final ServerSocket server;
    private final String user;
    private final String password;
    private final int type;
    private final String[] channels;
    private volatile boolean running = true;
    private final String deviceName;
    private final String deviceId;
    private final String hardwareVersion;
    private final String mcuVersion;
    private final String kernelVersion;
    private final String launchDate;
    private final String latestFirmware;
    private final long upgradeMs;
    private final int disks;
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private static final long TOTAL_BYTES = 2L << 40;
    private static final int STREAM_WIDTH = 640;
    private static final int STREAM_HEIGHT = 360;
    private static final int STREAM_FPS = 25;
    private static final int STREAM_KBPS = 1024;

    // The device's state, guarded by the state lock.
    private final Object state = new Object();
    private final ArrayList<Session> sessions = new ArrayList<Session>();
    private int nextSession = 1;
    private final String[] alarmOutNames;
    private long alarmOutMask;
    private long alarmSwitchTime;
    private final long[] alarmOnSince;
    private String firmware;
    private final Map<Integer, Item> keptItems = new LinkedHashMap<Integer, Item>();

    /** A logged-in connection: who and from where; replies are written under its stream's lock. */
    private static class Session {
        int number;
        String user;
        String peer;
        OutputStream out;
    }

    /** A configuration item as it was set: element count, element size and data. */
    private static class Item {
        int count;
        int elementSize;
        byte[] data;
    }

    public RecorderStandIn() throws IOException {
        server = new ServerSocket(Integer.getInteger("dvr.port", 0), 50, InetAddress.getByName("127.0.0.1"));
        user = System.getProperty("dvr.user", "admin");
        password = System.getProperty("dvr.password", "123456");
        type = Integer.getInteger("dvr.type", 6);
        channels = System.getProperty("dvr.channels", "Front door,Garage,Garden,Hall").split(",");
        deviceName = System.getProperty("dvr.name", "Stand-in DVR");
        deviceId = System.getProperty("dvr.id", "1");
        hardwareVersion = System.getProperty("dvr.hardware", "HW-1.0");
        mcuVersion = System.getProperty("dvr.mcu", "MCU-1.0");
        kernelVersion = System.getProperty("dvr.kernel", "4.9.37");
        launchDate = System.getProperty("dvr.launchDate", "2024-01-01");
        firmware = System.getProperty("dvr.firmware", "V1.0.0");
        latestFirmware = System.getProperty("dvr.firmware.latest", firmware);
        upgradeMs = Long.getLong("dvr.upgradeMs", 1000L);
        disks = Integer.getInteger("dvr.disks", 1);
        alarmOutNames = new String[Integer.getInteger("dvr.alarmOuts", 2)];
        for (int i = 0; i < alarmOutNames.length; i++) {
            alarmOutNames[i] = "Alarm out " + (i + 1);
        }
        alarmOnSince = new long[alarmOutNames.length];
        Thread accept = new Thread(this::acceptLoop, "RecorderStandIn");
        accept.setDaemon(true);
        accept.start();
        startRadarAnswer();
    }

    private java.net.DatagramSocket radar;

    /**
     * Answers the LAN search probes (RadarSearcher's framing) on dvr.radar.port, on every interface
     * so that broadcasts reach it, with its name and the address and port it serves at.
     */
    private void startRadarAnswer() {
        int port = Integer.getInteger("dvr.radar.port", 9015);
        if (port < 0) {
            return;
        }
        try {
            radar = new java.net.DatagramSocket(null);
            radar.setReuseAddress(true);
            radar.bind(new java.net.InetSocketAddress(port));
        } catch (IOException e) {
            System.err.println("RecorderStandIn: no LAN search answer on " + port + ": " + e);
            radar = null;
            return;
        }
        final java.net.DatagramSocket socket = radar;
        final String answer = "DVRP-DEVICE\nname=" + System.getProperty("dvr.name", "DVR stand-in")
                + "\nip=" + server.getInetAddress().getHostAddress() + "\nport=" + getPort() + "\n";
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[256];
            while (running) {
                try {
                    java.net.DatagramPacket probe = new java.net.DatagramPacket(buffer, buffer.length);
                    socket.receive(probe);
                    String text = new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8);
                    if (text.trim().equals("DVRP-SEARCH")) {
                        byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
                        socket.send(new java.net.DatagramPacket(reply, reply.length, probe.getSocketAddress()));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, "RecorderStandIn-radar");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The address the app reaches this device at, "127.0.0.1:port". */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() throws IOException {
        running = false;
        server.close();
        if (radar != null) {
            radar.close();
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "RecorderStandIn-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            PushbackInputStream in = new PushbackInputStream(s.getInputStream(), 4);
            OutputStream out = s.getOutputStream();
            byte[] first = new byte[4];
            new DataInputStream(in).readFully(first);
            String start = new String(first, StandardCharsets.ISO_8859_1);
            if (start.equals("GET ")) {
                while (!readLine(in).isEmpty()) {
                    // request line rest and headers
                }
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\ntype=" + type + "\ncmdPort="
                        + getPort() + "\ndataPort=" + getPort() + "\n").getBytes(StandardCharsets.ISO_8859_1));
            } else if (start.equals("KIND")) {
                readLine(in);
                out.write((natKind() + "\n").getBytes(StandardCharsets.ISO_8859_1));
            } else if (start.equals("NAT ")) {
                session(new DataInputStream(in), out, readLine(in).trim(), s.getInetAddress().getHostAddress());
            } else {
                in.unread(first);
                session(new DataInputStream(in), out, getAddress(), s.getInetAddress().getHostAddress());
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private int natKind() {
        switch (type) {
            case 10:
                return 20001;
            case 7:
                return 10001;
            case 8:
                return 4;
            default:
                return 3;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** The binary protocol: frames in, replies out, until the client closes. */
    private void session(DataInputStream in, OutputStream out, String reachedAt, String peer) throws IOException {
        Session[] session = new Session[1];
        try {
            serveFrames(in, out, reachedAt, peer, session);
        } finally {
            synchronized (state) {
                sessions.remove(session[0]);
            }
        }
    }

    /** Reads and answers frames until the client closes; session[0] is set at the login. */
    private void serveFrames(DataInputStream in, OutputStream out, String reachedAt, String peer, Session[] session)
            throws IOException {
        byte[] header = new byte[16];
        while (true) {
            in.readFully(header);
            ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            if (h.getInt(0) != MAGIC) {
                return;
            }
            int command = h.getInt(4);
            int sequence = h.getInt(8);
            byte[] payload = new byte[h.getInt(12)];
            in.readFully(payload);
            if (command == 1) {
                String u = text(payload, 4, 32);
                String p = text(payload, 36, 32);
                int result = !u.equals(user) ? 1 : !p.equals(password) ? 2 : 0;
                if (result == 0 && session[0] == null) {
                    Session logged = new Session();
                    logged.user = u;
                    logged.peer = peer;
                    logged.out = out;
                    synchronized (state) {
                        logged.number = nextSession++;
                        sessions.add(logged);
                    }
                    session[0] = logged;
                }
                reply(out, command, sequence, result, result == 0 ? deviceRecords(reachedAt) : new byte[0]);
            } else if (session[0] == null) {
                reply(out, command, sequence, 5, new byte[0]);
            } else if (command == 2) {
                reply(out, command, sequence, 0, channelRecords());
            } else if (command == 3) {
                config(out, sequence, payload);
            } else if (command == 4) {
                int code = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
                xml(out, sequence, code, new String(payload, 4, payload.length - 4, StandardCharsets.UTF_8));
            } else if (command == 5) {
                status(out, sequence, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt(0));
            } else if (command == 6) {
                ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                reply(out, command, sequence, control(p.getInt(0), p.getLong(4)) ? 0 : -1, new byte[0]);
            } else {
                reply(out, command, sequence, -1, new byte[0]);
            }
        }
    }

    private static String text(byte[] b, int at, int size) {
        int n = 0;
        while (n < size && b[at + n] != 0) {
            n++;
        }
        return new String(b, at, n, StandardCharsets.UTF_8);
    }

    private static void reply(OutputStream out, int command, int sequence, int result, byte[] data) throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(32 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(MAGIC).putInt(command).putInt(sequence).putInt(16 + data.length);
        frame.putInt(result).putInt((int) (System.currentTimeMillis() / 1000)).putInt(sequence).putInt(data.length);
        frame.put(data);
        synchronized (out) {
            out.write(frame.array());
            out.flush();
        }
    }

    /** DeviceDetailPacket (240 bytes), StorageInfoPacket (36) and VersionInfoPacket (8). */
    private byte[] deviceRecords(String serial) {
        ByteBuffer b = ByteBuffer.allocate(240 + 36 + 8).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(1).putInt(0).putInt(240);
        putText(b, 12, serial, 20);
        b.position(32).put(new byte[] {0x00, 0x11, 0x22, 0x33, 0x44, 0x55});
        b.putShort((short) getPort());
        b.putInt(1920).putInt(1080).putInt(25).putInt(4096).putInt(8000);
        b.putShort((short) 1).putShort((short) 16);
        // Capability flags alarm, storage, PTZ, network, ext (bit 0: cloud upgrade, type 10).
        b.putInt(1).putInt(1).putInt(1).putInt(1).putInt(type == 10 ? 1 : 0);
        b.putLong(System.currentTimeMillis() / 1000);
        b.putInt((1 << channels.length) - 1);
        putText(b, 96, deviceName, 16);
        b.position(112);
        b.putInt(type);
        b.position(240);
        long total = TOTAL_BYTES;
        b.putInt(1).putLong(total).putLong(total / 4).putLong(total - total / 4).putLong(total);
        // VersionInfoPacket: major and minor of the firmware it runs (V1.0.0 gives 1, 0).
        String[] version = firmwareNow().replaceAll("[^0-9.]", "").split("\\.");
        b.putInt(number(version, 0)).putInt(number(version, 1));
        return b.array();
    }

    /** Per channel a ChannelInfoPacket2 (53 bytes) and its name (64 bytes). */
    private byte[] channelRecords() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < channels.length; i++) {
            ByteBuffer b = ByteBuffer.allocate(53 + 64).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(0).putInt(i + 1).putInt(0).putInt(STREAM_WIDTH).putInt(STREAM_HEIGHT).putInt(STREAM_FPS).putInt(STREAM_KBPS).putInt(50);
            putText(b, 32, "CH" + (i + 1), 8);
            b.position(40);
            b.putInt(0).put((byte) 1);
            putText(b, 53, channels[i], 64);
            all.write(b.array(), 0, b.capacity());
        }
        return all.toByteArray();
    }

    private static void putText(ByteBuffer b, int at, String text, int size) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        b.position(at);
        b.put(bytes, 0, Math.min(bytes.length, size));
    }

    // ---- device information: CONFIG, XML, STATUS and CONTROL ----

    /**
     * Command 3: int 1 get / 2 get the defaults / 3 set, then the container. A get answers the
     * items it knows, in the order asked; a set changes them.
     */
    private void config(OutputStream out, int sequence, byte[] payload) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        int op = in.getInt(0);
        int count = in.getInt(8);
        int entries = 4 + in.getInt(4);
        if (count < 0 || entries + count * 12 > payload.length) {
            reply(out, 3, sequence, -1, new byte[0]);
            return;
        }
        if (op == 3) {
            int data = entries + count * 12;
            for (int i = 0; i < count; i++) {
                int at = entries + i * 12;
                int id = in.getShort(at) & 0xFFFF;
                Item item = new Item();
                item.count = in.getShort(at + 2);
                item.elementSize = in.getShort(at + 4);
                int length = in.getInt(at + 8);
                if (length < 0 || data + length > payload.length) {
                    reply(out, 3, sequence, -1, new byte[0]);
                    return;
                }
                item.data = new byte[length];
                System.arraycopy(payload, data, item.data, 0, length);
                data += length;
                setItem(id, item);
            }
            reply(out, 3, sequence, 0, new byte[0]);
            return;
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<Item> items = new ArrayList<Item>();
        for (int i = 0; i < count; i++) {
            int id = in.getShort(entries + i * 12) & 0xFFFF;
            Item item = getItem(id, op == 2);
            if (item != null) {
                ids.add(id);
                items.add(item);
            }
        }
        int size = 12 + ids.size() * 12;
        for (Item item : items) {
            size += item.data.length;
        }
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(12).putInt(ids.size()).putInt(op);
        for (int i = 0; i < ids.size(); i++) {
            Item item = items.get(i);
            b.putShort((short) (int) ids.get(i)).putShort((short) item.count).putShort((short) item.elementSize)
                    .putShort((short) 0).putInt(item.data.length);
        }
        for (Item item : items) {
            b.put(item.data);
        }
        reply(out, 3, sequence, 0, b.array());
    }

    /** An item's current (or, with defaults, factory) value; null for an item the device lacks. */
    private Item getItem(int id, boolean defaults) {
        synchronized (state) {
            Item item = new Item();
            if (id == 1541) {
                ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                b.putInt((int) alarmOutMask).putInt((int) alarmSwitchTime).putInt(alarmOutNames.length).putInt(0);
                item.count = 1;
                item.elementSize = 16;
                item.data = b.array();
                return item;
            }
            if (id == 1795) {
                item.count = alarmOutNames.length;
                item.elementSize = 32;
                item.data = new byte[32 * alarmOutNames.length];
                ByteBuffer b = ByteBuffer.wrap(item.data);
                for (int i = 0; i < alarmOutNames.length; i++) {
                    putText(b, i * 32, defaults ? "Alarm out " + (i + 1) : alarmOutNames[i], 32);
                }
                return item;
            }
            return defaults ? null : keptItems.get(id);
        }
    }

    private void setItem(int id, Item item) {
        synchronized (state) {
            if (id == 1795 && item.elementSize == 32) {
                for (int i = 0; i < alarmOutNames.length && (i + 1) * 32 <= item.data.length; i++) {
                    alarmOutNames[i] = text(item.data, i * 32, 32);
                }
            } else if (id != 1541) {
                keptItems.put(id, item);
            }
        }
    }

    /** Command 6: 531 switches the outputs in mask on (manual alarm), 532 off. */
    private boolean control(int id, long mask) {
        if (id != 531 && id != 532) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000;
        synchronized (state) {
            long all = alarmOutNames.length >= 64 ? -1L : (1L << alarmOutNames.length) - 1;
            mask &= all;
            for (int i = 0; i < alarmOutNames.length; i++) {
                boolean on = (alarmOutMask >> i & 1) != 0;
                if (id == 531 && (mask >> i & 1) != 0 && !on) {
                    alarmOnSince[i] = now;
                }
            }
            alarmOutMask = id == 531 ? alarmOutMask | mask : alarmOutMask & ~mask;
            alarmSwitchTime = now;
        }
        return true;
    }

    /** Command 5: a status record by id (types 6 and 9: 393219, 393223; type 8: 113, 114). */
    private void status(OutputStream out, int sequence, int id) throws IOException {
        byte[] record = null;
        boolean legacy = type == 6 || type == 9;
        if (legacy && id == 393223) {
            ByteBuffer b = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
            b.putShort((short) getPort()).putShort((short) getPort());
            b.put(new byte[] {127, 0, 0, 1}).put(new byte[] {(byte) 255, 0, 0, 0});
            b.putInt(0).putInt(0).putInt(0);
            b.put((byte) 0).put((byte) 1).put((byte) 0).put((byte) 0);
            record = b.array();
        } else if (legacy && id == 393219) {
            ArrayList<Session> online = onlineSessions();
            ByteBuffer b = ByteBuffer.allocate(4 + online.size() * 40).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(online.size());
            for (int i = 0; i < online.size(); i++) {
                Session s = online.get(i);
                putText(b, 4 + i * 40, s.user, 32);
                b.position(4 + i * 40 + 32);
                b.put(ipv4(s.peer)).putInt(s.number);
            }
            record = b.array();
        } else if (type == 8 && id == 113) {
            record = networkSettings();
        } else if (type == 8 && id == 114) {
            ArrayList<Session> online = onlineSessions();
            ByteBuffer b = ByteBuffer.allocate(online.size() * 64).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < online.size(); i++) {
                putText(b, i * 64, online.get(i).user, 32);
                putText(b, i * 64 + 32, online.get(i).peer, 32);
            }
            record = b.array();
        }
        if (record == null) {
            reply(out, 5, sequence, -1, new byte[0]);
            return;
        }
        ByteBuffer data = ByteBuffer.allocate(4 + record.length).order(ByteOrder.LITTLE_ENDIAN);
        data.putInt(id).put(record);
        reply(out, 5, sequence, 0, data.array());
    }

    private ArrayList<Session> onlineSessions() {
        synchronized (state) {
            return new ArrayList<Session>(sessions);
        }
    }

    private static byte[] ipv4(String address) {
        byte[] ip = new byte[4];
        String[] parts = address.split("\\.");
        for (int i = 0; i < 4 && parts.length == 4; i++) {
            ip[i] = (byte) Integer.parseInt(parts[i]);
        }
        return ip;
    }

    /** Type 8, status 113: one interface on 127.0.0.1 with a static address, no PPPoE. */
    private byte[] networkSettings() {
        ByteBuffer b = ByteBuffer.allocate(8 + 172 + 20 + 4 + 4 + 112).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0).putInt(1);
        b.put((byte) 1).put((byte) 0).putShort((short) 0);
        int at = b.position();
        b.putShort((short) 1);
        putText(b, at + 4, "127.0.0.1", 16);
        putText(b, at + 20, "255.0.0.0", 16);
        b.position(at + 84 + 84);
        putText(b, b.position(), "00:11:22:33:44:55", 20);
        b.position(at + 168 + 20);
        b.putShort((short) getPort()).putShort((short) getPort());
        b.putInt(0);
        return b.array();
    }

    private static final Pattern DISK_ID = Pattern.compile("<id>\\s*\\{?([0-9A-Fa-f-]{36})\\}?\\s*</id>");

    /** Command 4: answers the XML query code with the device's state (type 10). */
    private void xml(OutputStream out, int sequence, int code, String request) throws IOException {
        if (type != 10) {
            xmlReply(out, sequence, code, 536870960, null);
            return;
        }
        StringBuilder c = new StringBuilder();
        switch (code) {
            case 4103:
                c.append("<content type=\"list\" total=\"").append(channels.length).append("\">");
                for (int i = 0; i < channels.length; i++) {
                    c.append("<item id=\"").append(guid(1, i)).append("\"><name>").append(esc(channels[i]))
                            .append("</name><online>true</online><alarmStatus>noAlarming</alarmStatus>")
                            .append("<intelligentStatus>noAlarming</intelligentStatus><recStatus>recording</recStatus></item>");
                }
                c.append("</content>");
                break;
            case 4104:
                c.append("<content type=\"list\" total=\"").append(channels.length).append("\">");
                for (int i = 0; i < channels.length; i++) {
                    c.append("<item id=\"").append(guid(1, i)).append("\"><name>").append(esc(channels[i]))
                            .append("</name><recStatus>on</recStatus><recTypes type=\"list\"><item>schedule</item></recTypes>")
                            .append("<frameRate>").append(STREAM_FPS).append("</frameRate><bitRate>").append(STREAM_KBPS)
                            .append("</bitRate><resolution>").append(STREAM_WIDTH).append('x').append(STREAM_HEIGHT)
                            .append("</resolution></item>");
                }
                c.append("</content>");
                break;
            case 4106:
                c.append(alarmStatus());
                break;
            case 4107:
                c.append("<content type=\"list\" total=\"").append(disks).append("\">");
                for (int i = 0; i < disks; i++) {
                    long size = TOTAL_BYTES / disks;
                    c.append("<item id=\"").append(guid(2, i)).append("\"><name>").append(i + 1).append("</name><size>")
                            .append(size >> 30).append("GB</size><freeSpace>").append((size - size / 4) >> 30)
                            .append("GB</freeSpace><recStartDate>").append(date(startSeconds))
                            .append("</recStartDate><recEndDate>").append(date(System.currentTimeMillis() / 1000))
                            .append("</recEndDate></item>");
                }
                c.append("</content>");
                break;
            case 4108:
                c.append("<content type=\"list\" total=\"").append(disks).append("\">");
                for (int i = 0; i < disks; i++) {
                    c.append("<item id=\"").append(guid(2, i)).append("\"><name>").append(i + 1)
                            .append("</name><diskStatus>read/write</diskStatus></item>");
                }
                c.append("</content>");
                break;
            case 4116: {
                Matcher m = DISK_ID.matcher(request);
                int disk = -1;
                for (int j = 0; j < disks && m.find(0); j++) {
                    if (guid(2, j).equalsIgnoreCase("{" + m.group(1) + "}")) {
                        disk = j;
                    }
                }
                if (disk < 0) {
                    xmlReply(out, sequence, code, 536870960, null);
                    return;
                }
                c.append("<content><id>").append(guid(2, disk)).append("</id><source>local</source></content>");
                break;
            }
            case 4109:
                synchronized (state) {
                    c.append("<content><name>").append(esc(deviceName)).append("</name><deviceId>").append(esc(deviceId))
                            .append("</deviceId><hardwareVersion>").append(esc(hardwareVersion))
                            .append("</hardwareVersion><mcuVersion>").append(esc(mcuVersion))
                            .append("</mcuVersion><kernelVersion>").append(esc(kernelVersion))
                            .append("</kernelVersion><softwareVersion>").append(esc(firmware))
                            .append("</softwareVersion><launchDate>").append(esc(launchDate))
                            .append("</launchDate></content>");
                }
                break;
            case 4115:
                c.append("<content><httpPort>").append(getPort()).append("</httpPort><netPort>").append(getPort())
                        .append("</netPort><rtspPort>0</rtspPort></content>");
                break;
            case 4134:
                c.append("<content><status>online</status><ip>127.0.0.1</ip><mask>255.0.0.0</mask><gateway></gateway>")
                        .append("<mac>00:11:22:33:44:55</mac><dhcpStatus>disabled</dhcpStatus><ipV6></ipV6>")
                        .append("<subLengthV6></subLengthV6><gatewayV6></gatewayV6><dhcpStatusV6>disabled</dhcpStatusV6>")
                        .append("<nics type=\"list\"><item id=\"eth0\"><status>online</status><ip>127.0.0.1</ip>")
                        .append("<mask>255.0.0.0</mask><gateway></gateway><mac>00:11:22:33:44:55</mac>")
                        .append("<dhcpStatus>disabled</dhcpStatus><dhcpStatusV6>disabled</dhcpStatusV6></item></nics>")
                        .append("<internalNic><status>disabled</status></internalNic><dns1></dns1><dns2></dns2>")
                        .append("<pppoeStatus>disabled</pppoeStatus><natSwitch>true</natSwitch>")
                        .append("<push><status>disabled</status></push></content>");
                break;
            case 4136:
                synchronized (state) {
                    c.append(firmware.equals(latestFirmware) ? firmwareState("latest", firmware)
                            : firmwareState("newVersion", latestFirmware));
                }
                break;
            case 4137:
                c.append(startUpgrade(out));
                break;
            default:
                xmlReply(out, sequence, code, 536870960, null);
                return;
        }
        xmlReply(out, sequence, code, 0, c.toString());
    }

    /** The alarms active now: the alarm outputs switched on, and no disk when it has none. */
    private String alarmStatus() {
        StringBuilder c = new StringBuilder("<content><alarmIn type=\"list\"/><alarmOut type=\"list\">");
        synchronized (state) {
            for (int i = 0; i < alarmOutNames.length; i++) {
                if ((alarmOutMask >> i & 1) != 0) {
                    c.append("<item><source id=\"").append(guid(3, i)).append("\">").append(esc(alarmOutNames[i]))
                            .append("</source><type>manual</type><time>").append(alarmOnSince[i]).append("</time></item>");
                }
            }
        }
        c.append("</alarmOut><sensor type=\"list\"/><abnormal type=\"list\">");
        if (disks == 0) {
            c.append("<item><source id=\"\">").append(esc(deviceName)).append("</source><type>noDisk</type><time>")
                    .append(startSeconds).append("</time></item>");
        }
        c.append("</abnormal><intelligent type=\"list\"/></content>");
        return c.toString();
    }

    /**
     * XML 4137: with a newer firmware on the upgrade server, installs it; the client that asked is
     * told "upgrading" now and, on its connection, "done" (sequence 0) when it is installed.
     */
    private String startUpgrade(final OutputStream out) {
        synchronized (state) {
            if (firmware.equals(latestFirmware)) {
                return firmwareState("latest", firmware);
            }
        }
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(upgradeMs);
                String done;
                synchronized (state) {
                    firmware = latestFirmware;
                    done = firmwareState("done", firmware);
                }
                xmlReply(out, 0, 4137, 0, done);
            } catch (InterruptedException | IOException e) {
                // stopped, or the client went away
            }
        }, "RecorderStandIn-upgrade");
        t.setDaemon(true);
        t.start();
        return firmwareState("upgrading", latestFirmware);
    }

    private String firmwareNow() {
        synchronized (state) {
            return firmware;
        }
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String firmwareState(String state, String version) {
        return "<content><state>" + state + "</state><version>" + esc(version) + "</version></content>";
    }

    /** An XML reply frame: ResultPacket (0), int code, then the response document. */
    private static void xmlReply(OutputStream out, int sequence, int code, int errorCode, String content) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><errorCode>" + errorCode + "</errorCode>"
                + (content == null ? "" : content) + "</response>";
        byte[] text = xml.getBytes(StandardCharsets.UTF_8);
        ByteBuffer data = ByteBuffer.allocate(4 + text.length).order(ByteOrder.LITTLE_ENDIAN);
        data.putInt(code).put(text);
        reply(out, 4, sequence, 0, data.array());
    }

    /** The id of channel (kind 1), disk (2) or alarm output (3) number i, a GUID in braces. */
    private static String guid(int kind, int i) {
        return String.format("{%08X-0000-0000-0000-%012X}", kind, i + 1);
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
