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
 * 6), dvr.channels (comma-separated channel names).
 */
public class RecorderStandIn {
    private static final int MAGIC = 0x50525644;

    private final ServerSocket server;
    private final String user;
    private final String password;
    private final int type;
    private final String[] channels;
    private volatile boolean running = true;

    public RecorderStandIn() throws IOException {
        server = new ServerSocket(Integer.getInteger("dvr.port", 0), 50, InetAddress.getByName("127.0.0.1"));
        user = System.getProperty("dvr.user", "admin");
        password = System.getProperty("dvr.password", "123456");
        type = Integer.getInteger("dvr.type", 6);
        channels = System.getProperty("dvr.channels", "Front door,Garage,Garden,Hall").split(",");
        Thread accept = new Thread(this::acceptLoop, "RecorderStandIn");
        accept.setDaemon(true);
        accept.start();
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
                session(new DataInputStream(in), out, readLine(in).trim());
            } else {
                in.unread(first);
                session(new DataInputStream(in), out, getAddress());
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
    private void session(DataInputStream in, OutputStream out, String reachedAt) throws IOException {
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
                reply(out, command, sequence, result, result == 0 ? deviceRecords(reachedAt) : new byte[0]);
            } else if (command == 2) {
                reply(out, command, sequence, 0, channelRecords());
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
        out.write(frame.array());
        out.flush();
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
        b.putInt(1).putInt(1).putInt(1).putInt(1).putInt(0);
        b.putLong(System.currentTimeMillis() / 1000);
        b.putInt((1 << channels.length) - 1);
        putText(b, 96, "Stand-in DVR", 16);
        b.position(112);
        b.putInt(type);
        b.position(240);
        long total = 2L << 40;
        b.putInt(1).putLong(total).putLong(total / 4).putLong(total - total / 4).putLong(total);
        b.putInt(1).putInt(0);
        return b.array();
    }

    /** Per channel a ChannelInfoPacket2 (53 bytes) and its name (64 bytes). */
    private byte[] channelRecords() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < channels.length; i++) {
            ByteBuffer b = ByteBuffer.allocate(53 + 64).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(0).putInt(i + 1).putInt(0).putInt(640).putInt(360).putInt(25).putInt(1024).putInt(50);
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
}
