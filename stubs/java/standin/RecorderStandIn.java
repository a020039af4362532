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
 * <li>"GET " - the HTTP probe of LoginAttempt: answers type, cmdPort and dataPort; GET
 * /AZControl/0/LensReset with the user's Basic authorization resets the lens (lens action 4);</li>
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
 * and dvr.name (the name it answers with). Its login reports an audio input on each channel and the
 * rights of the user logged in, as his account (config item 278) has them.
 * <p>
 * Device information: dvr.alarmOuts (number of alarm outputs, 2), dvr.disks (number of disks, 1),
 * dvr.id, dvr.hardware, dvr.mcu, dvr.kernel, dvr.launchDate (what the device says about itself),
 * dvr.firmware (the firmware it runs, V1.0.0), dvr.firmware.latest (the newest firmware on the
 * upgrade server, the same by default), dvr.upgradeMs (how long an upgrade takes, 1000). Besides
 * login and channels it answers ServerClient's commands 3 CONFIG, 4 XML, 5 STATUS and 6 CONTROL
 * from its own state: the sessions logged in (online users), its one network card on 127.0.0.1,
 * its disks, its channels (all online and recording), the alarm outputs switched on by manual
 * alarm (controls 531 / 532; kept, with the time of the last switch in config item 1541, and
 * listed as active alarm outputs), the output names (config item 1795, which a set changes; type 7
 * also lists them as item 1537, 36 bytes a name) and its firmware, which a cloud upgrade replaces
 * by the newest. PTZ (command 40): each channel has three presets and one cruise through them,
 * listed in config items 2064 / 2128 (type 7, for the channel chosen by control 2048) or 0xF800 /
 * 0xF840 + channel (type 10: XML 4145 / 4146); it keeps the preset called last, the cruise running,
 * the last PTZ code and the last lens action (command 42). Other configuration items that are
 * set are kept and read back; the settings pages' items (basic, schedules, users, network and
 * e-mail) start at SettingsItems' factory values, which a get of the defaults answers, and CONFIG
 * kind 4 is SettingsItems' e-mail test. The live, lens and alarm pages' items start at AlarmItems'
 * (a list set, e.g. a cruise list, replaces the one the device makes up; 0x201, the channels'
 * names, renames the channels). Type 10 keeps its basic, time and record settings (XML 4110 to
 * 4144, settings()); its clock runs on from a time set.
 * <p>
 * Push (every type; dvr.push, true, sets login ext flag bit 11): XML 4170 answers its push switch
 * (off at first) and its alarm sources, each channel's motion detection and sensor; 4171 sets the
 * switch (isPushEnabled) and answers as 4170.
 * <p>
 * Faces (every type; dvr.faces, true, sets login ext flag bit 12 and the protocolVersion 1.4.2 of
 * its device information): a face library of three groups (1 "Allow list", allow; 2 "Reject
 * list", reject; 3 "Visitors", limited) and people in them, at first Alice (group 1) and Bob
 * (group 2), each with a picture (a face drawn in the person's own colours) and two snapshots of
 * today (channel 1 at 09:00:00, channel 2 at 15:30:00, each a clip from 5 s before to 5 s after);
 * ServerClient's XML 4180 to 4189 are answered from it: groups, name pages, people whose name
 * contains the text (in the groups asked), a person's picture, snapshots like a picture (the
 * similarity of two pictures is 100 less their mean difference of 8 x 8 grey thumbnails in
 * percent; a snapshot is found when its person's picture is at least the similarity asked alike)
 * or of the people asked, events (each snapshot is a faceDetection event and a faceMatchWhiteList or
 * faceMatchBlackList one by its person's group, target person), a snapshot's picture (by its id,
 * or by its channel and time: a face-match push message's), a person created (kept, with two
 * snapshots of the time it was created; getFaceNames) and the action chosen for a face-match alarm
 * (getFaceAlarmAction).
 * <p>
 * Live view: each channel's colour (command 20: shown, and saved by a save; all channels start at
 * 128 for each of the four bytes, of at most 255; when the last session ends the channels show
 * their saved colours again), talk (21 opens or closes it for a session; while it is open the
 * device sends 100 ms of a 400 Hz tone every 100 ms as its audio, 22, and counts the audio it is
 * sent, getTalkBytes) and, for type 10, the alarm outputs' XML 4141 / 4142 / 8214 / 8213 (list,
 * switch, an output's name, rename) and each channel's image and lens settings, XML 4160 / 4161
 * and 4152 / 4153 (kept as set, getCameraValue) and lens actions 4154.
 * <p>
 * Live streams (command 30 opens or closes a channel's stream for a session, or asks a key frame
 * now; the stream asked to open last, main or sub, is kept: getStreamIndex): each open channel
 * gets FRAME_RATE frames a second (31), key frame first and then every KEY_INTERVAL frames, with
 * rising frame numbers and microsecond times, until it is closed or the session ends, each with
 * 1000 / FRAME_RATE ms of the talk tone as the channel's audio (32). A
 * frame's data is a PNG picture of dvr.picture.width x dvr.picture.height (PICTURE_WIDTH x
 * PICTURE_HEIGHT) on the channel's own solid
 * colour (channelColour; its corners are that colour), with "CH n", the channel's name and the
 * time written in white.
 * <p>
 * Recordings: each channel has recordings on each of the last dvr.recordDays days (7, today
 * included, up to now): normal (type 1) 00:00-06:00, 08:00-12:00 and 13:00-23:59:59, motion (256)
 * 06:30-07:00 and sensor (512) 12:10-12:20, each starting (channel - 1) * 10 minutes later; other
 * days have none (recordings). Command 50 lists them; 51 plays a channel's recordings from a time
 * (FRAME_RATE frames a second as command 52, pictures as the live ones with the recording's time,
 * across the gaps to the next recording and no further than the last), seeks, pauses, sets the
 * speed (the recording time advances speed percent of real time) and steps one frame; 53 sends
 * the pictures of the recordings at the times asked.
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
    private final int recordDays;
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
    private static final int DEFAULT_COLOUR = 0x80808080;
    private static final int COLOUR_MAXIMA = 0xFFFFFFFF;
    private final int[] shownColours;
    private final int[] savedColours;
    private long talkBytes;
    private boolean pushEnabled;
    /** PTZ: each channel's presets (names, numbered from 0), the preset called last and the cruise running (-1 none). */
    private final String[][] presetNames;
    private final int[] calledPreset;
    private final int[] runningCruise;
    private int lastPtzCode = -1;
    private int lensAction = -1;
    /** Each channel's stream asked to open last (0 main, 1 sub; -1 none). */
    private final int[] streamIndex;
    private int ptzChannel = 1;

    /** A logged-in connection: who and from where; replies are written under its stream's lock. */
    private static class Session {
        int number;
        String user;
        String peer;
        OutputStream out;
        volatile boolean talking;
        /** The channels' live streams open, by channel; the thread that sends their frames. */
        final Map<Integer, Stream> streams = new LinkedHashMap<Integer, Stream>();
        Thread streamer;
        volatile boolean closed;
        /** The channels' playbacks open, by channel; the thread that sends their frames. */
        final Map<Integer, Playback> playbacks = new LinkedHashMap<Integer, Playback>();
        Thread playbacker;
    }

    /** A channel's playback: the recording time next played (ms), its pace and state. */
    private static class Playback {
        int channel;
        int frameSeq;
        long time;
        long openedAt;
        int speed = 100;
        boolean paused;
        boolean step;
        boolean keyNext = true;
    }

    /** A channel's live stream: its frames sent so far, when it opened (ms), whether a key frame is asked. */
    private static class Stream {
        int channel;
        int frameSeq;
        long openedAt;
        boolean keyNext = true;
    }

    public static final int PICTURE_WIDTH = 320;
    public static final int PICTURE_HEIGHT = 180;
    /** The pictures' size: dvr.picture.width x dvr.picture.height (PICTURE_WIDTH x PICTURE_HEIGHT). */
    private final int pictureWidth = Integer.getInteger("dvr.picture.width", PICTURE_WIDTH);
    private final int pictureHeight = Integer.getInteger("dvr.picture.height", PICTURE_HEIGHT);
    public static final int FRAME_RATE = 10;
    public static final int KEY_INTERVAL = 10;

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
        recordDays = Integer.getInteger("dvr.recordDays", 7);
        alarmOutNames = new String[Integer.getInteger("dvr.alarmOuts", 2)];
        for (int i = 0; i < alarmOutNames.length; i++) {
            alarmOutNames[i] = "Alarm out " + (i + 1);
        }
        alarmOnSince = new long[alarmOutNames.length];
        shownColours = new int[channels.length];
        savedColours = new int[channels.length];
        java.util.Arrays.fill(shownColours, DEFAULT_COLOUR);
        java.util.Arrays.fill(savedColours, DEFAULT_COLOUR);
        presetNames = new String[channels.length][];
        for (int i = 0; i < channels.length; i++) {
            presetNames[i] = new String[] {"Gate", "Door", "Yard"};
        }
        calledPreset = new int[channels.length];
        runningCruise = new int[channels.length];
        java.util.Arrays.fill(calledPreset, -1);
        java.util.Arrays.fill(runningCruise, -1);
        streamIndex = new int[channels.length];
        java.util.Arrays.fill(streamIndex, -1);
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

    /** The bytes of talk audio the app has sent (command 22). */
    public long getTalkBytes() {
        synchronized (state) {
            return talkBytes;
        }
    }

    /** The alarm outputs switched on (bit n output n). */
    public long getAlarmOutMask() {
        synchronized (state) {
            return alarmOutMask;
        }
    }

    /** The PTZ code of the last PTZ command (command 40), -1 before the first. */
    public int getLastPtzCode() {
        synchronized (state) {
            return lastPtzCode;
        }
    }

    /** The last lens action (command 42; 4 also by the HTTP lens reset), -1 before the first. */
    public int getLensAction() {
        synchronized (state) {
            return lensAction;
        }
    }

    /** The data of configuration item id as set last (e.g. 3918, focus on IR change), null if it was never set. */
    public byte[] getSetItem(int id) {
        synchronized (state) {
            Item item = keptItems.get(id);
            return item == null ? null : item.data;
        }
    }

    /** The preset (from 0) called last on channel (1-based), -1 for none. */
    public int getCalledPreset(int channel) {
        synchronized (state) {
            return calledPreset[channel - 1];
        }
    }

    /** The stream (0 main, 1 sub) asked last for channel's (1-based) live stream, -1 for none. */
    public int getStreamIndex(int channel) {
        synchronized (state) {
            return streamIndex[channel - 1];
        }
    }

    /** The cruise (from 0) running on channel (1-based), -1 for none. */
    public int getRunningCruise(int channel) {
        synchronized (state) {
            return runningCruise[channel - 1];
        }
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
                String path = readLine(in).split(" ")[0];
                String auth = "";
                for (String line; !(line = readLine(in)).isEmpty(); ) {
                    if (line.startsWith("Authorization: Basic ")) {
                        auth = new String(java.util.Base64.getDecoder().decode(line.substring(21).trim()), StandardCharsets.UTF_8);
                    }
                }
                if (path.equals("/AZControl/0/LensReset")) {
                    boolean allowed = auth.equals(user + ":" + password);
                    if (allowed) {
                        lens(4);
                    }
                    out.write((allowed ? "HTTP/1.0 200 OK\r\n\r\nOK" : "HTTP/1.0 401 Unauthorized\r\n\r\n")
                            .getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\ntype=" + type + "\ncmdPort="
                            + getPort() + "\ndataPort=" + getPort() + "\n").getBytes(StandardCharsets.ISO_8859_1));
                }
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
            if (session[0] != null) {
                session[0].talking = false;
                session[0].closed = true;
            }
            synchronized (state) {
                sessions.remove(session[0]);
                if (sessions.isEmpty()) {
                    System.arraycopy(savedColours, 0, shownColours, 0, shownColours.length);
                }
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
            } else if (command == 20) {
                ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                colour(out, sequence, p.getInt(0), p.getInt(4), p.getInt(8));
            } else if (command == 40) {
                ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                reply(out, command, sequence, ptz(p.getInt(0), p.getInt(4), p.getInt(8)) ? 0 : -1, new byte[0]);
            } else if (command == 42) {
                reply(out, command, sequence, lens(ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt(0)) ? 0 : -1,
                        new byte[0]);
            } else if (command == 21) {
                ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                talk(session[0], p.getInt(0) == 1, p.getInt(4));
                reply(out, command, sequence, 0, new byte[0]);
            } else if (command == 22) {
                synchronized (state) {
                    talkBytes += Math.max(0, payload.length - 4);
                }
            } else if (command == 30) {
                ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                stream(session[0], out, sequence, p.getInt(0), p.getInt(4), p.getInt(8));
            } else if (command == 50) {
                ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                ByteArrayOutputStream found = new ByteArrayOutputStream();
                for (int i = 0; i < p.getInt(8); i++) {
                    int channel = p.getInt(12 + 4 * i);
                    for (long[] r : recordings(channel, p.getLong(0))) {
                        found.write(ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(channel)
                                .putInt((int) r[2]).putLong(r[0]).putLong(r[1]).array());
                    }
                }
                reply(out, command, sequence, 0, found.toByteArray());
            } else if (command == 51) {
                ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                reply(out, command, sequence, playback(session[0], p.getInt(0), p.getInt(4), p.getLong(8)), new byte[0]);
            } else if (command == 53) {
                ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                ByteArrayOutputStream found = new ByteArrayOutputStream();
                int channel = p.getInt(0);
                for (int i = 0; channel >= 1 && channel <= channels.length && i < p.getInt(12); i++) {
                    long time = p.getLong(4) + (long) i * p.getInt(16);
                    if (recordingAt(channel, time * 1000) == time * 1000) {
                        byte[] picture = picture(channel, time * 1000);
                        found.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(time)
                                .putInt(picture.length).array());
                        found.write(picture);
                    }
                }
                reply(out, command, sequence, 0, found.toByteArray());
            } else {
                reply(out, command, sequence, -1, new byte[0]);
            }
        }
    }

    /**
     * Command 30: action 1 opens channel's live stream (index: 0 main, 1 sub), 0 closes it, 2 asks
     * a key frame next, 3 (a frame taken) changes nothing for a live stream.
     */
    private void stream(Session session, OutputStream out, int sequence, int channel, int action, int index) throws IOException {
        if (channel < 1 || channel > channels.length || action < 0 || action > 3) {
            reply(out, 30, sequence, -1, new byte[0]);
            return;
        }
        if (action == 1) {
            synchronized (state) {
                streamIndex[channel - 1] = index;
            }
        }
        synchronized (session.streams) {
            Stream stream = session.streams.get(channel);
            if (action == 1 && stream == null) {
                stream = new Stream();
                stream.channel = channel;
                stream.openedAt = System.currentTimeMillis();
                session.streams.put(channel, stream);
            } else if (action == 0) {
                session.streams.remove(channel);
            } else if (action == 2 && stream != null) {
                synchronized (stream) {
                    stream.keyNext = true;
                }
            }
        }
        reply(out, 30, sequence, 0, new byte[0]);
        if (action == 1) {
            startStreamer(session);
        }
    }

    /** Starts the session's frame sender, once: FRAME_RATE times a second a frame of each open channel. */
    private void startStreamer(final Session session) {
        synchronized (session.streams) {
            if (session.streamer != null) {
                return;
            }
            session.streamer = new Thread(() -> {
                try {
                    while (running && !session.closed) {
                        long start = System.currentTimeMillis();
                        ArrayList<Stream> open;
                        synchronized (session.streams) {
                            open = new ArrayList<Stream>(session.streams.values());
                        }
                        for (Stream stream : open) {
                            byte[] frame = frame(stream);
                            synchronized (session.out) {
                                session.out.write(frame);
                                session.out.write(audio(stream));
                                session.out.flush();
                            }
                        }
                        long left = 1000 / FRAME_RATE - (System.currentTimeMillis() - start);
                        if (left > 0) {
                            Thread.sleep(left);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    // the session ended
                }
            }, "RecorderStandIn-stream");
            session.streamer.setDaemon(true);
            session.streamer.start();
        }
    }

    /** The next frame (command 31) of stream: ResultPacket, the 48-byte frame header and the picture. */
    private byte[] frame(Stream stream) throws IOException {
        boolean key;
        int seq;
        synchronized (stream) {
            key = stream.keyNext || stream.frameSeq % KEY_INTERVAL == 0;
            stream.keyNext = false;
            seq = ++stream.frameSeq;
        }
        long now = System.currentTimeMillis();
        byte[] picture = picture(stream.channel, now);
        ByteBuffer b = ByteBuffer.allocate(16 + 16 + 48 + picture.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(MAGIC).putInt(31).putInt(0).putInt(16 + 48 + picture.length);
        b.putInt(0).putInt((int) (now / 1000)).putInt(0).putInt(48 + picture.length);
        b.putInt(stream.channel).putInt(seq).putInt(0).putInt(0).putInt(pictureWidth).putInt(pictureHeight)
                .putInt(key ? 1 : 0).putInt(0).putLong(now * 1000).putLong((now - stream.openedAt) * 1000);
        b.put(picture);
        return b.array();
    }

    /** The audio (command 32) sent with stream's frame: ResultPacket, channel, times and the tone. */
    private static byte[] audio(Stream stream) {
        byte[] pcm = tone(8000 / FRAME_RATE);
        long now = System.currentTimeMillis();
        ByteBuffer b = ByteBuffer.allocate(16 + 16 + 20 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(MAGIC).putInt(32).putInt(0).putInt(16 + 20 + pcm.length);
        b.putInt(0).putInt((int) (now / 1000)).putInt(0).putInt(20 + pcm.length);
        b.putInt(stream.channel).putLong(now * 1000).putLong((now - stream.openedAt) * 1000).put(pcm);
        return b.array();
    }

    /** samples of a 400 Hz tone, 16-bit PCM at 8000 Hz. */
    private static byte[] tone(int samples) {
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 400 * i / 8000)));
        }
        return pcm.array();
    }

    /** The first second of the day (local time) that time (ms) falls in, in seconds. */
    private static long dayOf(long time) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** channel's recordings of the day starting at day (seconds): start, end (seconds) and type each. */
    private ArrayList<long[]> recordings(int channel, long day) {
        ArrayList<long[]> list = new ArrayList<long[]>();
        long now = System.currentTimeMillis() / 1000;
        if (channel < 1 || channel > channels.length || day > now || day < dayOf(now * 1000) - (recordDays - 1) * 86400L) {
            return list;
        }
        long shift = (channel - 1) * 600L;
        long[][] spans = {{0, 21600, 1}, {23400, 25200, 256}, {28800, 43200, 1}, {43800, 44400, 512}, {46800, 86399, 1}};
        for (long[] span : spans) {
            long start = day + Math.min(span[0] + shift, 86399);
            long end = Math.min(day + Math.min(span[1] + shift, 86399), now);
            if (start < end) {
                list.add(new long[] {start, end, span[2]});
            }
        }
        return list;
    }

    /** The recording time (ms) played at or after time (ms) on channel: time itself, the next start, or -1 at the end. */
    private long recordingAt(int channel, long time) {
        for (long day = dayOf(time); day <= System.currentTimeMillis() / 1000; day = dayOf((day + 86400 + 3600) * 1000)) {
            for (long[] r : recordings(channel, day)) {
                if (time < r[1] * 1000) {
                    return Math.max(time, r[0] * 1000);
                }
            }
        }
        return -1;
    }

    /**
     * Command 51: action 1 opens channel's playback at value (seconds), 0 closes it, 2 seeks, 3
     * pauses (1) or goes on (0), 4 sets the speed (percent), 5 steps one frame. The result: 0,
     * -1 for no such channel or playback, 1 for no recording at or after the time.
     */
    private int playback(final Session session, int channel, int action, long value) {
        if (channel < 1 || channel > channels.length) {
            return -1;
        }
        synchronized (session.playbacks) {
            Playback playback = session.playbacks.get(channel);
            if (action == 0) {
                session.playbacks.remove(channel);
                return 0;
            }
            if (action == 1 || action == 2) {
                long at = recordingAt(channel, value * 1000);
                if (at < 0) {
                    session.playbacks.remove(channel);
                    return 1;
                }
                if (playback == null) {
                    playback = new Playback();
                    playback.channel = channel;
                    playback.openedAt = System.currentTimeMillis();
                    session.playbacks.put(channel, playback);
                }
                playback.time = at;
                playback.keyNext = true;
            } else if (playback == null) {
                return -1;
            } else if (action == 3) {
                playback.paused = value == 1;
            } else if (action == 4 && value >= 25 && value <= 400) {
                playback.speed = (int) value;
            } else if (action == 5) {
                playback.step = true;
            } else {
                return -1;
            }
            if (session.playbacker == null) {
                session.playbacker = new Thread(() -> {
                    try {
                        while (running && !session.closed) {
                            long start = System.currentTimeMillis();
                            ArrayList<byte[]> frames = new ArrayList<byte[]>();
                            synchronized (session.playbacks) {
                                for (Playback p : session.playbacks.values()) {
                                    if ((!p.paused || p.step) && p.time >= 0) {
                                        frames.add(playbackFrame(p));
                                    }
                                }
                            }
                            for (byte[] frame : frames) {
                                synchronized (session.out) {
                                    session.out.write(frame);
                                    session.out.flush();
                                }
                            }
                            long left = 1000 / FRAME_RATE - (System.currentTimeMillis() - start);
                            if (left > 0) {
                                Thread.sleep(left);
                            }
                        }
                    } catch (IOException | InterruptedException e) {
                        // the session ended
                    }
                }, "RecorderStandIn-playback");
                session.playbacker.setDaemon(true);
                session.playbacker.start();
            }
        }
        return 0;
    }

    /** The next frame (command 52) of playback, at its recording time, which then moves on. */
    private byte[] playbackFrame(Playback playback) throws IOException {
        boolean key = playback.keyNext || playback.frameSeq % KEY_INTERVAL == 0;
        playback.keyNext = false;
        playback.step = false;
        int seq = ++playback.frameSeq;
        long time = playback.time;
        long now = System.currentTimeMillis();
        byte[] picture = picture(playback.channel, time);
        ByteBuffer b = ByteBuffer.allocate(16 + 16 + 48 + picture.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(MAGIC).putInt(52).putInt(0).putInt(16 + 48 + picture.length);
        b.putInt(0).putInt((int) (now / 1000)).putInt(0).putInt(48 + picture.length);
        b.putInt(playback.channel).putInt(seq).putInt(0).putInt(0).putInt(pictureWidth).putInt(pictureHeight)
                .putInt(key ? 1 : 0).putInt(0).putLong(time * 1000).putLong((now - playback.openedAt) * 1000);
        b.put(picture);
        long next = recordingAt(playback.channel, time + 1000 / FRAME_RATE * playback.speed / 100);
        playback.keyNext = next != time + 1000 / FRAME_RATE * playback.speed / 100;
        playback.time = next;
        return b.array();
    }

    /** The solid colour (0xRRGGBB) of channel's (1-based) pictures, a different one per channel. */
    public static int channelColour(int channel) {
        return java.awt.Color.HSBtoRGB((channel - 1) * 0.381966f % 1f, 0.75f, 0.8f) & 0xFFFFFF;
    }

    /** channel's picture at time (ms): its colour, with "CH n", its name and the time in white, as a PNG. */
    private byte[] picture(int channel, long time) throws IOException {
        System.setProperty("java.awt.headless", "true");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(pictureWidth, pictureHeight,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(channelColour(channel)));
        g.fillRect(0, 0, pictureWidth, pictureHeight);
        g.setColor(java.awt.Color.WHITE);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 28));
        g.drawString("CH " + channel, 40, 70);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 16));
        g.drawString(channels[channel - 1], 40, 100);
        g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time)), 40, 130);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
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

    /**
     * DeviceDetailPacket (240 bytes), StorageInfoPacket (36), VersionInfoPacket (8) and the device
     * information (XML 4109's content, UTF-8).
     */
    private byte[] deviceRecords(String serial) {
        byte[] about = deviceContent().getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(240 + 36 + 8 + about.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(1).putInt(0).putInt(240);
        putText(b, 12, serial, 20);
        b.position(32).put(new byte[] {0x00, 0x11, 0x22, 0x33, 0x44, 0x55});
        b.putShort((short) getPort());
        b.putInt(1920).putInt(1080).putInt(25).putInt(4096).putInt(8000);
        // audio: an input on each channel, 16 bits
        b.putShort((short) channels.length).putShort((short) 16);
        // Capability flags alarm (its inputs, one per channel, and outputs <<8), storage, PTZ, network,
        // ext (bit 0: cloud upgrade, type 10; bit 11 push; bit 12 faces; none of the record page's
        // bits 1 to 10: its record items are 0x401 and 0x409, not 0x40A, 0x40D or 0x40E).
        b.putInt(channels.length | alarmOutNames.length << 8).putInt(1).putInt(3).putInt(1)
                .putInt((type == 10 ? 1 : 0) | (Boolean.parseBoolean(System.getProperty("dvr.push", "true")) ? 2048 : 0)
                        | (FACES ? 4096 : 0));
        b.putLong(System.currentTimeMillis() / 1000);
        b.putInt((1 << channels.length) - 1);
        putText(b, 96, deviceName, 16);
        b.position(112);
        b.putInt(type);
        // authBlock: the rights of the user logged in, as his account (item 278) has them:
        // permissions, then his remote live view channels
        byte[] accounts = getItem(278, false).data;
        for (int at = 0; at < accounts.length; at += 136) {
            if (text(accounts, at, 32).equals(user)) {
                ByteBuffer account = ByteBuffer.wrap(accounts).order(ByteOrder.LITTLE_ENDIAN);
                b.position(212);
                b.putInt(account.getInt(at + 80)).putInt(0).putLong(account.getLong(at + 128));
            }
        }
        b.position(240);
        long total = TOTAL_BYTES;
        b.putInt(1).putLong(total).putLong(total / 4).putLong(total - total / 4).putLong(total);
        // VersionInfoPacket: major and minor of the firmware it runs (V1.0.0 gives 1, 0).
        String[] version = firmwareNow().replaceAll("[^0-9.]", "").split("\\.");
        b.putInt(number(version, 0)).putInt(number(version, 1));
        b.put(about);
        return b.array();
    }

    /** What the device says about itself: the content of XML 4109's reply, also sent at login. */
    private String deviceContent() {
        synchronized (state) {
            return "<content><name>" + esc(deviceName) + "</name><deviceId>" + esc(deviceId)
                    + "</deviceId><hardwareVersion>" + esc(hardwareVersion)
                    + "</hardwareVersion><mcuVersion>" + esc(mcuVersion)
                    + "</mcuVersion><kernelVersion>" + esc(kernelVersion)
                    + "</kernelVersion><softwareVersion>" + esc(firmware)
                    + "</softwareVersion><launchDate>" + esc(launchDate)
                    + "</launchDate>" + (FACES ? "<protocolVersion>1.4.2</protocolVersion>" : "") + "</content>";
        }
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
        if (op == 4) {
            // the e-mail test (SettingsItems)
            reply(out, 3, sequence, SettingsItems.testEmail(payload, 4), new byte[0]);
            return;
        }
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
            // 1537: the live page's list of a type-7 device's outputs, 36 bytes a name
            if (id == 1795 || id == 1537 && type == 7) {
                int size = id == 1795 ? 32 : 36;
                item.count = alarmOutNames.length;
                item.elementSize = size;
                item.data = new byte[size * alarmOutNames.length];
                ByteBuffer b = ByteBuffer.wrap(item.data);
                for (int i = 0; i < alarmOutNames.length; i++) {
                    putText(b, i * size, defaults ? "Alarm out " + (i + 1) : alarmOutNames[i], size);
                }
                return item;
            }
            // a list set by a page (keptItems) is read back as it was set
            Item ptz = !defaults && keptItems.containsKey(id) ? null : ptzItem(id);
            if (ptz != null) {
                return ptz;
            }
            Item kept = defaults ? null : keptItems.get(id);
            if (kept != null) {
                return kept;
            }
            // the settings pages' items start at their factory values
            SettingsItems.Value start = SettingsItems.factory(id, channels.length, deviceName, getPort(), user, password);
            if (start == null) {
                start = AlarmItems.factory(id, channels, alarmOutNames.length, defaults);
            }
            if (start == null) {
                return null;
            }
            item.count = start.count;
            item.elementSize = start.size;
            item.data = start.data;
            return item;
        }
    }

    private void setItem(int id, Item item) {
        synchronized (state) {
            if (id == 0x201 && item.elementSize == 32) {
                // the channels' names: the live view lists them so
                for (int i = 0; i < channels.length && (i + 1) * 32 <= item.data.length; i++) {
                    channels[i] = text(item.data, i * 32, 32);
                }
            }
            if (id == 1795 && item.elementSize == 32) {
                for (int i = 0; i < alarmOutNames.length && (i + 1) * 32 <= item.data.length; i++) {
                    alarmOutNames[i] = text(item.data, i * 32, 32);
                }
            } else if (id != 1541) {
                keptItems.put(id, item);
            }
        }
    }

    /**
     * Command 40 on channel (1-based): a move or stop is noted, a preset call keeps the preset
     * (which stops a cruise), a cruise run or stop keeps the cruise running; false for a channel,
     * preset or cruise the device lacks. There is one cruise per channel, through all its presets.
     */
    private boolean ptz(int channel, int code, int param) {
        synchronized (state) {
            if (channel < 1 || channel > channels.length) {
                return false;
            }
            int ch = channel - 1;
            if (code == 15) {
                if (param < 0 || param >= presetNames[ch].length) {
                    return false;
                }
                calledPreset[ch] = param;
                runningCruise[ch] = -1;
            } else if (code == 17) {
                if (param != 0) {
                    return false;
                }
                runningCruise[ch] = param;
            } else if (code == 18) {
                runningCruise[ch] = -1;
            } else if (code < 0 || code > 14) {
                return false;
            }
            lastPtzCode = code;
            return true;
        }
    }

    /** Command 42 (and the HTTP lens reset, 4): the lens action is kept; false for one the device lacks. */
    private boolean lens(int action) {
        synchronized (state) {
            if (action < 0 || action > 4) {
                return false;
            }
            lensAction = action;
            return true;
        }
    }

    /** A type-10 channel's (1-based) presets or its cruise as XML 4145 / 4146 lists them (numbered from 1). */
    private String ptzList(boolean presets, int chl) {
        StringBuilder c = new StringBuilder("<content><chl id=\"{" + chl + "}\">").append(esc(channels[chl - 1]))
                .append("</chl>").append(presets ? "<presets>" : "<cruises>");
        String[] names = presets ? presetNames[chl - 1] : new String[] {"Cruise 1"};
        for (int i = 0; i < names.length; i++) {
            c.append("<item index=\"").append(i + 1).append("\">").append(esc(names[i])).append("</item>");
        }
        return c.append(presets ? "</presets>" : "</cruises>").append("</content>").toString();
    }

    /** The PTZ list items: 2064 / 2128 of the PTZ channel (type 7), 0xF800 / 0xF840 + channel; else null. */
    private Item ptzItem(int id) {
        int ch = type == 7 ? (id == 2064 || id == 2128 ? ptzChannel - 1 : -1)
                : id >= 0xF800 && id < 0xF880 ? (id - 0xF800) % 0x40 : -1;
        if (ch < 0 || ch >= channels.length) {
            return null;
        }
        String[] names = presetNames[ch];
        Item item = new Item();
        if (id == 2064) {
            item.count = names.length;
            item.elementSize = 36;
            item.data = new byte[36 * names.length];
            ByteBuffer b = ByteBuffer.wrap(item.data).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < names.length; i++) {
                b.putInt(i * 36, i);
                putText(b, i * 36 + 4, names[i], 32);
            }
        } else if (id == 2128) {
            item.count = 1;
            item.elementSize = 44;
            item.data = new byte[44 + 12 * names.length];
            ByteBuffer b = ByteBuffer.wrap(item.data).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(0, 1).putInt(4, 1).putInt(8, names.length);
            putText(b, 12, "Cruise 1", 32);
            for (int i = 0; i < names.length; i++) {
                b.putInt(44 + i * 12, i).putInt(48 + i * 12, 5).putInt(52 + i * 12, 4);
            }
        } else if (id < 0xF840) {
            item.count = names.length;
            item.elementSize = 40;
            item.data = new byte[40 * names.length];
            ByteBuffer b = ByteBuffer.wrap(item.data).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < names.length; i++) {
                b.putInt(i * 40, 1).putInt(i * 40 + 4, i + 1);
                putText(b, i * 40 + 8, names[i], 32);
            }
        } else {
            item.count = 1;
            item.elementSize = 44;
            item.data = new byte[44 + 12 * names.length];
            ByteBuffer b = ByteBuffer.wrap(item.data).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(0, 1).putInt(4, names.length).putInt(8, 44);
            putText(b, 12, "Cruise 1", 32);
            for (int i = 0; i < names.length; i++) {
                b.putInt(44 + i * 12, i + 1).putInt(48 + i * 12, 5).putInt(52 + i * 12, 4);
            }
        }
        return item;
    }

    /** Command 6: 531 switches the outputs in mask on (manual alarm), 532 off; 2048 chooses the PTZ channel. */
    private boolean control(int id, long mask) {
        if (id == 2048) {
            synchronized (state) {
                if (mask < 1 || mask > channels.length) {
                    return false;
                }
                ptzChannel = (int) mask;
                return true;
            }
        }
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

    /**
     * Command 20: mode 0 tells the channel's colour, 1 shows colour, 2 shows the default, 3 shows
     * and saves colour; a get and a default are answered with the channel, the colour shown and
     * the maxima.
     */
    private void colour(OutputStream out, int sequence, int channel, int colour, int mode) throws IOException {
        if (channel < 0 || channel >= shownColours.length || mode < 0 || mode > 3) {
            reply(out, 20, sequence, -1, new byte[0]);
            return;
        }
        int shown;
        synchronized (state) {
            if (mode == 1 || mode == 3) {
                shownColours[channel] = colour;
            } else if (mode == 2) {
                shownColours[channel] = DEFAULT_COLOUR;
            }
            if (mode == 3) {
                savedColours[channel] = colour;
            }
            shown = shownColours[channel];
        }
        byte[] data = new byte[0];
        if (mode == 0 || mode == 2) {
            data = new byte[12];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putInt(shown).putInt(COLOUR_MAXIMA);
        }
        reply(out, 20, sequence, 0, data);
    }

    /** Command 21: opens talk for the session (the tone goes out as its audio) or closes it. */
    private void talk(final Session session, boolean open, final int channel) {
        if (!open || session.talking) {
            session.talking = open;
            return;
        }
        session.talking = true;
        Thread t = new Thread(() -> {
            byte[] pcm = tone(800);
            byte[] data = ByteBuffer.allocate(4 + pcm.length).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).put(pcm).array();
            try {
                while (session.talking && running) {
                    reply(session.out, 22, 0, 0, data);
                    Thread.sleep(100);
                }
            } catch (InterruptedException | IOException e) {
                // stopped, or the client went away
            }
        }, "RecorderStandIn-talk");
        t.setDaemon(true);
        t.start();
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
        if (code >= 4180 && code <= 4189) {
            faceXml(out, sequence, code, request);
            return;
        }
        if (code == 4170 || code == 4171) {
            pushXml(out, sequence, code, request);
            return;
        }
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
                c.append(deviceContent());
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
            case 4142:
                switchAlarmOuts(request);
                c.append(alarmOuts());
                break;
            case 8214: {
                int i = alarmOutIndex(request);
                if (i < 0) {
                    xmlReply(out, sequence, code, 536870960, null);
                    return;
                }
                synchronized (state) {
                    c.append("<content><id>").append(guid(3, i)).append("</id><name>").append(esc(alarmOutNames[i]))
                            .append("</name></content>");
                }
                break;
            }
            case 8213:
                renameAlarmOut(request);
                c.append(alarmOuts());
                break;
            case 4141:
                c.append(alarmOuts());
                break;
            case 4145:
            case 4146: {
                Matcher m = CHANNEL_ID.matcher(request);
                int chl = m.find() ? Integer.parseInt(m.group(1)) : 0;
                if (chl < 1 || chl > channels.length) {
                    xmlReply(out, sequence, code, 536870960, null);
                    return;
                }
                c.append(ptzList(code == 4145, chl));
                break;
            }
            case 4160:
            case 4152:
            case 4161:
            case 4153:
            case 4154: {
                String content = cameraParams(code, request);
                if (content == null) {
                    xmlReply(out, sequence, code, 536870960, null);
                    return;
                }
                c.append(content);
                break;
            }
            case 4133:
            case 4117:
            case 4110:
            case 4118:
            case 4112:
            case 4123:
            case 4120:
            case 4124:
            case 4121:
            case 4125:
            case 4127:
            case 4129:
            case 4131:
            case 4122:
            case 4126:
            case 4128:
            case 4130:
            case 4132:
            case 4140:
            case 4144:
                c.append(settings(code, request));
                break;
            default:
                xmlReply(out, sequence, code, 536870960, null);
                return;
        }
        xmlReply(out, sequence, code, 0, c.toString());
    }

    /**
     * The basic, time and record settings of a type-10 device (RecordConfig in the app), kept as
     * set: general 4133 / 4117 (editBasicCfg), date and time 4110 / 4118 (editTimeCfg; the
     * device's clock runs on from a time set), record mode and parameters 4112 / 4123 and 4120 /
     * 4124 (editRecordDistributeInfo), the channels' encoding and record times 4121, 4125, 4127,
     * 4129, 4131 and 4122, 4126, 4128, 4130, 4132 (editNodeEncodeInfo: the streams ae, an, me, mn,
     * sub and rec of each item), capabilities 4140 and the channel list 4144. An edit is answered
     * with the errorCode alone.
     */
    private String settings(int code, String request) {
        synchronized (state) {
            if (settings.isEmpty()) {
                settings.put("deviceNumber", "1");
                settings.put("name", esc(deviceName));
                settings.put("bootWizardSwitch", "false");
                settings.put("autoLogout", "true");
                settings.put("autoLogoutWaitTime", "60");
                settings.put("resolution", "1920x1080");
                settings.put("timeZone", "GMT");
                settings.put("daylightSwitch", "false");
                settings.put("type", "manually");
                settings.put("ntpServer", "time.windows.com");
                settings.put("date", "year-month-day");
                settings.put("time", "24");
                settings.put("mode", "auto");
                settings.put("autoMode", "EVENT");
                settings.put("eventType", "MOTION");
                settings.put("urgencyRecDuration", "60");
                settings.put("loopRecSwitch", "true");
                settings.put("expiration", "30");
                for (int i = 1; i <= channels.length; i++) {
                    for (String stream : new String[] {"ae", "an", "me", "mn"}) {
                        settings.put(i + "/" + stream, "res=\"1920x1080\" fps=\"25\" QoI=\"2048\" audio=\"ON\" type=\"main\"");
                    }
                    settings.put(i + "/sub", "res=\"640x360\" fps=\"15\" QoI=\"512\" type=\"sub\"");
                    settings.put(i + "/rec", "per=\"5\" post=\"30\"");
                }
            }
            switch (code) {
                case 4117:
                    keep(request, "deviceNumber", "name", "bootWizardSwitch", "autoLogout", "autoLogoutWaitTime", "resolution");
                    return "";
                case 4118: {
                    Matcher time = setting("currentTime").matcher(request);
                    keep(request, "timeZone", "daylightSwitch", "type", "ntpServer", "date", "time");
                    if (time.find()) {
                        try {
                            long set = new SimpleDateFormat(timePattern(), java.util.Locale.US).parse(time.group(1).trim()).getTime();
                            clockOffset = set - System.currentTimeMillis();
                        } catch (java.text.ParseException e) {
                            // a time it cannot read leaves its clock as it was
                        }
                    }
                    return "";
                }
                case 4120: {
                    keep(request, "mode", "autoMode", "urgencyRecDuration");
                    Matcher events = Pattern.compile("<autoMode eventType=\"([^\"]*)\"").matcher(request);
                    settings.put("eventType", events.find() ? events.group(1) : "");
                    return "";
                }
                case 4124:
                    keep(request, "loopRecSwitch", "expiration");
                    return "";
                case 4122:
                case 4126:
                case 4128:
                case 4130:
                case 4132: {
                    Matcher item = Pattern.compile("<item id=\"\\{00000001-0000-0000-0000-([0-9A-Fa-f]{12})\\}\">(.*?)</item>", Pattern.DOTALL)
                            .matcher(request);
                    while (item.find()) {
                        int channel = Integer.parseInt(item.group(1), 16);
                        Matcher stream = Pattern.compile("<(ae|an|me|mn|sub|rec)\\s([^>]*?)/?>").matcher(item.group(2));
                        while (stream.find() && channel >= 1 && channel <= channels.length) {
                            settings.put(channel + "/" + stream.group(1), stream.group(2).trim());
                        }
                    }
                    return "";
                }
                case 4133:
                    return "<content><deviceNumber>" + settings.get("deviceNumber") + "</deviceNumber><name>" + settings.get("name")
                            + "</name><videoType>PAL</videoType><bootWizardSwitch>" + settings.get("bootWizardSwitch")
                            + "</bootWizardSwitch><autoLogout>" + settings.get("autoLogout") + "</autoLogout><autoLogoutWaitTime>"
                            + settings.get("autoLogoutWaitTime") + "</autoLogoutWaitTime><resolution>" + settings.get("resolution")
                            + "</resolution><types><resolution><enum>1920x1080</enum><enum>1280x1024</enum><enum>1024x768</enum>"
                            + "</resolution></types></content>";
                case 4110:
                    return "<content><timezoneInfo><timeZone>" + settings.get("timeZone") + "</timeZone><daylightSwitch>"
                            + settings.get("daylightSwitch") + "</daylightSwitch></timezoneInfo><synchronizeInfo><type>"
                            + settings.get("type") + "</type><ntpServer>" + esc(settings.get("ntpServer")) + "</ntpServer><currentTime>"
                            + new SimpleDateFormat(timePattern(), java.util.Locale.US).format(new Date(System.currentTimeMillis() + clockOffset))
                            + "</currentTime></synchronizeInfo><formatInfo><date>" + settings.get("date") + "</date><time>"
                            + settings.get("time") + "</time></formatInfo><types><synchronizeType><enum>manually</enum>"
                            + "<enum>NTP</enum></synchronizeType></types></content>";
                case 4112:
                case 4123:
                    return "<content><recMode><mode>" + settings.get("mode") + "</mode><autoMode eventType=\"" + settings.get("eventType")
                            + "\">" + settings.get("autoMode") + "</autoMode></recMode><urgencyRecDuration>"
                            + settings.get("urgencyRecDuration") + "</urgencyRecDuration><loopRecSwitch>" + settings.get("loopRecSwitch")
                            + "</loopRecSwitch><expiration unit=\"d\">" + settings.get("expiration") + "</expiration><types><recMode>"
                            + "<enum>manually</enum><enum>auto</enum></recMode><autoMode><enum>EVENT</enum><enum>INTENSIVE_EVENT</enum>"
                            + "</autoMode><autoModeEvent><enum>MOTION</enum><enum>ALARM</enum><enum>INTELLIGENT</enum></autoModeEvent>"
                            + "<urgencyRecDuration><enum>0</enum><enum>5</enum><enum>10</enum><enum>30</enum><enum>60</enum>"
                            + "</urgencyRecDuration><expiration><enum>0</enum><enum>1</enum><enum>7</enum><enum>30</enum>"
                            + "<enum>90</enum></expiration></types></content>";
                case 4140:
                    return "<content><audioInNum>" + channels.length + "</audioInNum></content>";
                case 4144: {
                    StringBuilder c = new StringBuilder("<content type=\"list\" total=\"" + channels.length + "\">");
                    for (int i = 0; i < channels.length; i++) {
                        c.append("<item id=\"").append(guid(1, i)).append("\"><chlIndex>").append(i)
                                .append("</chlIndex><chlType>digital</chlType></item>");
                    }
                    return c.append("</content>").toString();
                }
                default: {
                    StringBuilder c = new StringBuilder("<content type=\"list\" total=\"" + channels.length + "\">");
                    for (int i = 0; i < channels.length; i++) {
                        c.append("<item id=\"").append(guid(1, i)).append("\"><name>").append(esc(channels[i]))
                                .append("</name><chlType>digital</chlType><main enct=\"h264\"/><mainCaps><res fps=\"30\">1920x1080</res>")
                                .append("<res fps=\"30\">1280x720</res></mainCaps><subCaps><res fps=\"30\">640x360</res>")
                                .append("<res fps=\"30\">320x180</res></subCaps><mainStreamQualityNote/><subStreamQualityNote/>")
                                .append("<mainStreamQualityCaps><item res=\"0x0\" enct=\"h264\">512,1024,2048,4096</item>")
                                .append("</mainStreamQualityCaps><subStreamQualityCaps><item res=\"0x0\" enct=\"h264\">")
                                .append("128,256,512,1024</item></subStreamQualityCaps>");
                        for (String stream : new String[] {"ae", "an", "me", "mn", "sub", "rec"}) {
                            c.append('<').append(stream).append(' ').append(settings.get((i + 1) + "/" + stream)).append("/>");
                        }
                        c.append("<preRecordTimeNote><item>0</item><item>5</item><item>10</item><item>30</item></preRecordTimeNote>")
                                .append("<delayedRecordTimeNote><item>10</item><item>30</item><item>60</item><item>300</item>")
                                .append("</delayedRecordTimeNote></item>");
                    }
                    return c.append("</content>").toString();
                }
            }
        }
    }

    /** An element's text in a request, without a CDATA wrapper. */
    private static Pattern setting(String tag) {
        return Pattern.compile("<" + tag + "(?:\\s[^>]*)?>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + tag + ">", Pattern.DOTALL);
    }

    /** Keeps the values of the elements named that the request has. */
    private void keep(String request, String... tags) {
        for (String tag : tags) {
            Matcher m = setting(tag).matcher(request);
            if (m.find()) {
                settings.put(tag, m.group(1).trim());
            }
        }
    }

    /** The pattern of the device's time in its date and time format (as the app writes it). */
    private String timePattern() {
        String date = settings.get("date");
        String day = date.equals("month-day-year") ? "MM/dd/yyyy" : date.equals("day-month-year") ? "dd/MM/yyyy" : "yyyy/MM/dd";
        return day + (settings.get("time").equals("12") ? " hh:mm:ss a" : " HH:mm:ss");
    }

    /**
     * A channel's image (4160 / 4161) and lens (4152 / 4153) settings: per value, its element
     * path in &lt;chl&gt;, its attributes and its starting value; the values set are kept per
     * channel in cameraValues.
     */
    private static final String[][] IMAGE_PARAMS = {
            {"bright", "min=\"0\" max=\"100\" default=\"50\"", "50"},
            {"contrast", "min=\"0\" max=\"100\" default=\"50\"", "50"},
            {"saturation", "min=\"0\" max=\"100\" default=\"50\"", "50"},
            {"hue", "min=\"0\" max=\"100\" default=\"50\"", "50"},
            {"mirrorSwitch", "default=\"false\"", "false"},
            {"flipSwitch", "default=\"false\"", "false"},
            {"imageShift", "min=\"0\" max=\"10\" default=\"0\"", "0"},
            {"WDR/switch", "default=\"false\"", "false"},
            {"WDR/value", "min=\"0\" max=\"100\" default=\"50\"", "50"},
            {"whiteBalance/mode", "type=\"whiteBalance\" default=\"auto\"", "auto"},
            {"whiteBalance/red", "min=\"0\" max=\"100\" default=\"50\"", "50"},
            {"whiteBalance/blue", "min=\"0\" max=\"100\" default=\"50\"", "50"},
            {"denoise/switch", "default=\"true\"", "true"},
            {"denoise/value", "min=\"0\" max=\"100\" default=\"50\"", "50"},
            {"sharpen/switch", "default=\"true\"", "true"},
            {"sharpen/value", "min=\"0\" max=\"100\" default=\"50\"", "50"},
            {"backlightCompensation/mode", "type=\"BLCMode\" default=\"off\"", "off"},
            {"backlightCompensation/HWDRLevel", "type=\"HWDRLevel\" default=\"medium\"", "medium"},
    };
    private static final String IMAGE_TYPES = "<types><whiteBalance><enum>auto</enum><enum>manual</enum>"
            + "<enum>outdoor</enum><enum>indoor</enum></whiteBalance><BLCMode><enum>off</enum><enum>BLC</enum>"
            + "<enum>HWDR</enum></BLCMode><HWDRLevel><enum>low</enum><enum>medium</enum><enum>high</enum>"
            + "</HWDRLevel></types>";
    private static final String[][] LENS_PARAMS = {
            {"IrchangeFocus", "", "true"},
            {"focusType", "type=\"focusType\"", "auto"},
            {"timeInterval", "unit=\"s\"", "30"},
    };
    private static final String LENS_TYPES = "<types><focusType><enum>auto</enum><enum>manual</enum></focusType>"
            + "<timeInterval><enum>30</enum><enum>60</enum><enum>120</enum><enum>300</enum></timeInterval></types>";
    private static final Pattern CHANNEL_ID = Pattern.compile("(?:<chlId>|<chl\\s+id=\")\\s*\\{(\\d+)\\}");
    /** Type-10 basic, time and record settings as set (settings()), and its clock's offset from this machine's (ms). */
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private long clockOffset;
    /** Kept image and lens values by "channel/path", and the last lens action by "channel/lensAction". */
    private final Map<String, String> cameraValues = new LinkedHashMap<String, String>();

    /**
     * XML 4160 / 4152: the channel's image or lens settings; 4161 / 4153 keep the values sent
     * and answer the errorCode alone; 4154 keeps the lens action. Null for no such channel.
     */
    private String cameraParams(int code, String request) {
        Matcher m = CHANNEL_ID.matcher(request);
        int chl = m.find() ? Integer.parseInt(m.group(1)) : 0;
        if (chl < 1 || chl > channels.length) {
            return null;
        }
        String[][] params = code == 4160 || code == 4161 ? IMAGE_PARAMS : LENS_PARAMS;
        synchronized (state) {
            if (code == 4154) {
                Matcher action = Pattern.compile("<actionType>(.*?)</actionType>").matcher(request);
                cameraValues.put(chl + "/lensAction", action.find() ? action.group(1) : "");
                return "";
            }
            if (code == 4161 || code == 4153) {
                for (String[] p : params) {
                    String[] path = p[0].split("/");
                    String inner = request;
                    if (path.length == 2) {
                        Matcher parent = Pattern.compile("<" + path[0] + "[^>]*>(.*?)</" + path[0] + ">", Pattern.DOTALL)
                                .matcher(request);
                        inner = parent.find() ? parent.group(1) : "";
                    }
                    String tag = path[path.length - 1];
                    Matcher value = Pattern.compile("<" + tag + "(\\s[^>]*)?>([^<]*)</" + tag + ">").matcher(inner);
                    if (value.find()) {
                        cameraValues.put(chl + "/" + p[0], value.group(2).trim());
                    }
                }
                return "";
            }
            StringBuilder c = new StringBuilder("<content>").append(code == 4160 ? IMAGE_TYPES : LENS_TYPES)
                    .append("<chl id=\"{").append(chl).append("}\">");
            String open = null;
            for (String[] p : params) {
                String[] path = p[0].split("/");
                String group = path.length == 2 ? path[0] : null;
                if (open != null && !open.equals(group)) {
                    c.append("</").append(open).append('>');
                    open = null;
                }
                if (group != null && open == null) {
                    c.append('<').append(group).append('>');
                    open = group;
                }
                String tag = path[path.length - 1];
                String value = cameraValues.containsKey(chl + "/" + p[0]) ? cameraValues.get(chl + "/" + p[0]) : p[2];
                c.append('<').append(tag).append(p[1].isEmpty() ? "" : " " + p[1]).append('>').append(esc(value))
                        .append("</").append(tag).append('>');
            }
            if (open != null) {
                c.append("</").append(open).append('>');
            }
            return c.append("</chl></content>").toString();
        }
    }

    /** The value kept for channel's (1-based) image or lens setting path, or its last lens action ("lensAction"); null if none was set. */
    public String getCameraValue(int channel, String path) {
        synchronized (state) {
            return cameraValues.get(channel + "/" + path);
        }
    }

    private static final Pattern ALARM_OUT_ID = Pattern.compile("\\{00000003-0000-0000-0000-([0-9A-Fa-f]{12})\\}");

    /** The alarm outputs as reply 4141 lists them: id, name and whether each is switched on. */
    private String alarmOuts() {
        StringBuilder c = new StringBuilder("<content type=\"list\">");
        synchronized (state) {
            for (int i = 0; i < alarmOutNames.length; i++) {
                c.append("<item id=\"").append(guid(3, i)).append("\"><name>").append(esc(alarmOutNames[i]))
                        .append("</name><switch>").append((alarmOutMask >> i & 1) != 0).append("</switch></item>");
            }
        }
        return c.append("</content>").toString();
    }

    /** The index of alarm output id (guid kind 3) in text, or -1. */
    private int alarmOutIndex(String text) {
        Matcher m = ALARM_OUT_ID.matcher(text);
        if (!m.find()) {
            return -1;
        }
        int i = (int) Long.parseLong(m.group(1), 16) - 1;
        return i >= 0 && i < alarmOutNames.length ? i : -1;
    }

    /** XML 4142: switches the listed outputs on or off, as manual alarm does. */
    private void switchAlarmOuts(String request) {
        boolean on = request.contains("<switch>true</switch>");
        long mask = 0;
        for (String part : request.split("<item")) {
            int i = alarmOutIndex(part);
            if (i >= 0) {
                mask |= 1L << i;
            }
        }
        control(on ? 531 : 532, mask);
    }

    /** XML 8213: gives the output of &lt;id&gt; the name of &lt;name&gt; (XML-encoded). */
    private void renameAlarmOut(String request) {
        Matcher name = Pattern.compile("<name>(.*?)</name>").matcher(request);
        int i = alarmOutIndex(request);
        if (i >= 0 && name.find()) {
            String text = name.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&#39;", "'").replace("&amp;", "&");
            synchronized (state) {
                alarmOutNames[i] = text;
            }
        }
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

    private static final boolean FACES = Boolean.parseBoolean(System.getProperty("dvr.faces", "true"));

    /** A person of the face library: id, name, group (1 to 3) and picture (PNG). */
    private static class Face {
        String id;
        String name;
        int group;
        byte[] picture;
        /** The times (ms since 1970) of the person's snapshots, on channels 1 and 2. */
        long[] seen;
    }

    private final ArrayList<Face> faces = new ArrayList<Face>();
    private int nextFace = 1;
    private String faceAlarmAction = "";
    private static final String[][] FACE_GROUPS = {{"1", "allow", "Allow list"}, {"2", "reject", "Reject list"},
            {"3", "limited", "Visitors"}};

    /** The names of the face library's people. */
    public ArrayList<String> getFaceNames() {
        synchronized (state) {
            faceLibrary();
            ArrayList<String> names = new ArrayList<String>();
            for (Face f : faces) {
                names.add(f.name);
            }
            return names;
        }
    }

    /** The picture (PNG) of the person named name, null for none. */
    public byte[] getFacePicture(String name) throws IOException {
        synchronized (state) {
            faceLibrary();
            for (Face f : faces) {
                if (f.name.equals(name)) {
                    return f.picture;
                }
            }
            return null;
        }
    }

    /** The action last chosen for a face-match alarm (openDoor, closeDoor, localAlarm, sensor), "" none. */
    public String getFaceAlarmAction() {
        synchronized (state) {
            return faceAlarmAction;
        }
    }

    /** Makes the first people (under the state lock). */
    private void faceLibrary() {
        if (!faces.isEmpty()) {
            return;
        }
        long today = dayOf(System.currentTimeMillis()) * 1000;
        addFace("Alice", 1, facePicture(0x3366CC, 0xFFFFFF), today);
        addFace("Bob", 2, facePicture(0xCC6633, 0x202020), today);
    }

    private Face addFace(String name, int group, byte[] picture, long day) {
        Face f = new Face();
        f.id = String.valueOf(nextFace++);
        f.name = name;
        f.group = group;
        f.picture = picture;
        f.seen = new long[] {day + 9 * 3600000L, day + 15 * 3600000L + 30 * 60000L};
        faces.add(f);
        return f;
    }

    /** A face drawn in colour on background (PNG). */
    private static byte[] facePicture(int colour, int background) {
        try {
            System.setProperty("java.awt.headless", "true");
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 160,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(background));
            g.fillRect(0, 0, 120, 160);
            g.setColor(new java.awt.Color(colour));
            g.fillOval(20, 20, 80, 110);
            g.setColor(java.awt.Color.WHITE);
            g.fillOval(40, 55, 12, 12);
            g.fillOval(68, 55, 12, 12);
            g.fillRect(45, 100, 30, 6);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** How alike two pictures are, in percent: 100 less the mean difference of their 8 x 8 grey thumbnails. */
    private static int similarity(byte[] a, byte[] b) {
        int[] x = thumbnail(a);
        int[] y = thumbnail(b);
        if (x == null || y == null) {
            return 0;
        }
        long difference = 0;
        for (int i = 0; i < 64; i++) {
            difference += Math.abs(x[i] - y[i]);
        }
        return (int) (100 - difference * 100 / (64 * 255));
    }

    private static int[] thumbnail(byte[] picture) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
            if (image == null) {
                return null;
            }
            int[] grey = new int[64];
            for (int i = 0; i < 64; i++) {
                int rgb = image.getRGB((i % 8) * image.getWidth() / 8 + image.getWidth() / 16,
                        (i / 8) * image.getHeight() / 8 + image.getHeight() / 16);
                grey[i] = (((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255)) / 3;
            }
            return grey;
        } catch (IOException e) {
            return null;
        }
    }

    private static String tag(String request, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(request);
        return m.find() ? unesc(m.group(1)) : "";
    }

    private static ArrayList<String> items(String request, String list, String item) {
        ArrayList<String> values = new ArrayList<String>();
        Matcher m = Pattern.compile("<" + list + ">(.*?)</" + list + ">", Pattern.DOTALL).matcher(request);
        if (m.find()) {
            Matcher i = Pattern.compile("<" + item + ">([^<]*)</" + item + ">").matcher(m.group(1));
            while (i.find()) {
                values.add(unesc(i.group(1)));
            }
        }
        return values;
    }

    private static String unesc(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private static int toInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static long faceTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.trim()).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static String faceTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** A snapshot: its person and which of the two (0, 1). */
    private static int picId(Face f, int which) {
        return Integer.parseInt(f.id) * 10 + which;
    }

    private Face faceOfPic(int picId) {
        for (Face f : faces) {
            if (picId / 10 == Integer.parseInt(f.id)) {
                return f;
            }
        }
        return null;
    }

    private String snapshot(Face f, int which, int similarity, String event) {
        long time = f.seen[which];
        String chl = guid(1, which);
        return "<item><picId>" + picId(f, which) + "</picId><chlId>" + chl + "</chlId><chlName>"
                + esc(channels[which % channels.length]) + "</chlName><frameTime>" + faceTime(time)
                + ":000</frameTime><startTime>" + faceTime(time - 5000) + "</startTime><endTime>"
                + faceTime(time + 5000) + "</endTime><similarity>" + similarity + "</similarity><grade>"
                + (80 + which) + "</grade>" + (event == null ? "" : "<eventType>" + event + "</eventType>") + "</item>";
    }

    /** XML 4180 to 4189: the face library (see the top). */
    private void faceXml(OutputStream out, int sequence, int code, String request) throws IOException {
        if (!FACES) {
            xmlReply(out, sequence, code, 536870960, null);
            return;
        }
        StringBuilder c = new StringBuilder();
        synchronized (state) {
            faceLibrary();
            switch (code) {
                case 4180:
                    c.append("<content type=\"list\">");
                    for (String[] g : FACE_GROUPS) {
                        c.append("<item id=\"").append(guid(3, Integer.parseInt(g[0]) - 1)).append("\"><groupId>")
                                .append(g[0]).append("</groupId><property>").append(g[1]).append("</property><name>")
                                .append(g[2]).append("</name></item>");
                    }
                    c.append("</content>");
                    break;
                case 4181:
                case 4182: {
                    String name = code == 4182 ? tag(request, "name") : "";
                    ArrayList<String> groups = code == 4182 ? items(request, "groups", "group") : new ArrayList<String>();
                    ArrayList<Face> found = new ArrayList<Face>();
                    for (Face f : faces) {
                        if (f.name.contains(name) && (groups.isEmpty() || groups.contains(String.valueOf(f.group)))) {
                            found.add(f);
                        }
                    }
                    int page = Math.max(1, toInt(tag(request, "pageIndex"), 1));
                    int size = Math.max(1, toInt(tag(request, "pageSize"), 10));
                    c.append("<content type=\"list\" total=\"").append(found.size()).append("\">");
                    for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                        Face f = found.get(i);
                        c.append("<item id=\"").append(f.id).append("\"><name>").append(esc(f.name))
                                .append("</name><groups><group>").append(f.group).append("</group></groups></item>");
                    }
                    c.append("</content>");
                    break;
                }
                case 4183: {
                    Face face = null;
                    for (Face f : faces) {
                        if (f.id.equals(tag(request, "id"))) {
                            face = f;
                        }
                    }
                    if (face == null) {
                        xmlReply(out, sequence, code, 536871033, "<content><frame>" + tag(request, "frame") + "</frame></content>");
                        return;
                    }
                    c.append("<content><frame>").append(tag(request, "frame")).append("</frame><image>")
                            .append(java.util.Base64.getEncoder().encodeToString(face.picture)).append("</image></content>");
                    break;
                }
                case 4184:
                case 4185: {
                    long from = faceTime(tag(request, "startTime"));
                    long to = faceTime(tag(request, "endTime"));
                    int least = toInt(tag(request, "similarity"), 0);
                    int limit = toInt(tag(request, "resultLimit"), 0);
                    String image = tag(request, "image");
                    byte[] picture = image.length() == 0 ? null : java.util.Base64.getDecoder().decode(image);
                    ArrayList<String> ids = items(request, "faceIds", "item");
                    ArrayList<String> chls = items(request, "chls", "item");
                    ArrayList<String> events = items(request, "events", "item");
                    ArrayList<String> targets = items(request, "targets", "item");
                    ArrayList<String> found = new ArrayList<String>();
                    for (Face f : faces) {
                        int alike = picture == null ? -1 : similarity(picture, f.picture);
                        if (code == 4184 && (picture != null ? alike < least : !ids.contains(f.id))) {
                            continue;
                        }
                        for (int which = 0; which < f.seen.length; which++) {
                            if (f.seen[which] < from || f.seen[which] > to) {
                                continue;
                            }
                            if (code == 4184) {
                                found.add(snapshot(f, which, alike, null));
                                continue;
                            }
                            boolean person = targets.isEmpty() || targets.contains("male,female");
                            if (!person || !chls.isEmpty() && !chls.contains(guid(1, which))) {
                                continue;
                            }
                            String match = f.group == 2 ? "faceMatchBlackList" : "faceMatchWhiteList";
                            for (String event : new String[] {"faceDetection", match}) {
                                if (events.isEmpty() || events.contains(event)) {
                                    found.add(snapshot(f, which, -1, event));
                                }
                            }
                        }
                    }
                    if (limit > 0 && found.size() > limit) {
                        found = new ArrayList<String>(found.subList(0, limit));
                    }
                    int page = Math.max(1, toInt(tag(request, "pageIndex"), 1));
                    int size = code == 4184 ? Math.max(1, toInt(tag(request, "pageSize"), 32)) : Math.max(1, found.size());
                    c.append("<content type=\"list\" total=\"").append(found.size()).append("\" isEnd=\"")
                            .append(page * size >= found.size()).append("\">");
                    for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                        c.append(found.get(i));
                    }
                    c.append("</content>");
                    break;
                }
                case 4186:
                case 4187: {
                    int pic = toInt(tag(request, "picId"), 0);
                    Face f = faceOfPic(pic);
                    // Without its id (a face-match push message): the snapshot of that channel and second.
                    for (Face g : faces) {
                        for (int which = 0; f == null && which < g.seen.length; which++) {
                            if (guid(1, which).equals(tag(request, "chlId"))
                                    && g.seen[which] / 1000 == faceTime(tag(request, "frameTime")) / 1000) {
                                f = g;
                                pic = picId(g, which);
                            }
                        }
                    }
                    if (f == null) {
                        xmlReply(out, sequence, code, 536871033, null);
                        return;
                    }
                    c.append("<content><image>").append(java.util.Base64.getEncoder().encodeToString(f.picture))
                            .append("</image><grade>").append(80 + pic % 10).append("</grade>");
                    if (code == 4187) {
                        c.append("<eventType>faceDetection</eventType><targetType>person</targetType>");
                    }
                    c.append("</content>");
                    break;
                }
                case 4188: {
                    String name = tag(request, "name");
                    String image = tag(request, "image");
                    int group = toInt(tag(request, "groupId"), 0);
                    if (group < 1 || group > FACE_GROUPS.length) {
                        xmlReply(out, sequence, code, 536871028, null);
                        return;
                    }
                    if (name.length() == 0 || image.length() == 0) {
                        xmlReply(out, sequence, code, 536871026, null);
                        return;
                    }
                    addFace(name, group, java.util.Base64.getDecoder().decode(image), 0).seen = new long[] {
                            System.currentTimeMillis(), System.currentTimeMillis()};
                    break;
                }
                case 4189:
                    faceAlarmAction = tag(request, "action");
                    break;
                default:
                    xmlReply(out, sequence, code, 536870960, null);
                    return;
            }
        }
        xmlReply(out, sequence, code, 0, c.toString());
    }

    /** XML 4170 / 4171: the push switch (set by 4171) and the alarm sources per channel. */
    private void pushXml(OutputStream out, int sequence, int code, String request) throws IOException {
        StringBuilder c = new StringBuilder("<content><pushEnable>");
        synchronized (state) {
            if (code == 4171) {
                pushEnabled = request.contains("<pushEnable>true</pushEnable>");
            }
            c.append(pushEnabled).append("</pushEnable>");
        }
        for (String kind : new String[] {"motion", "sensor"}) {
            c.append('<').append(kind).append('>');
            for (int i = 0; i < channels.length; i++) {
                c.append("<item id=\"").append(guid(1, i)).append("\">").append(esc(channels[i])).append("</item>");
            }
            c.append("</").append(kind).append('>');
        }
        xmlReply(out, sequence, code, 0, c.append("</content>").toString());
    }

    /** Whether the device's push switch is on (XML 4171). */
    public boolean isPushEnabled() {
        synchronized (state) {
            return pushEnabled;
        }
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
