package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Part of the device stand-in (RecorderStandIn): the factory values of the configuration items
 * that the kind-6 settings pages read (basic, schedules, users, record, network and e-mail), laid
 * out as the app's records (unnamed.NameBlock, FlagField, WeekSchedule, AccountRecord,
 * ChannelParams, CapsInfo, ChannelRecordRule, EmailConfig, RecvEmailItem), and the e-mail test.
 * Per-channel items have one element per channel. RecorderStandIn keeps what a page sets and answers reads from that.
 */
final class SettingsItems {
    /** An item's elements: count, size of one, and the data (count * size bytes). */
    static final class Value {
        final int count;
        final int size;
        final byte[] data;

        Value(int count, int size) {
            this.count = count;
            this.size = size;
            this.data = new byte[count * size];
        }

        ByteBuffer buffer() {
            return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    private SettingsItems() {
    }

    private static Value ints(int... values) {
        Value v = new Value(1, 4 * values.length);
        ByteBuffer b = v.buffer();
        for (int value : values) {
            b.putInt(value);
        }
        return v;
    }

    /** One int per channel, each value. */
    private static Value perChannel(int channels, int value) {
        Value v = new Value(channels, 4);
        ByteBuffer b = v.buffer();
        for (int i = 0; i < channels; i++) {
            b.putInt(value);
        }
        return v;
    }

    private static void putText(byte[] data, int at, String text, int size) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, data, at, Math.min(bytes.length, size - 1));
    }

    /**
     * The factory value of item id for a device with the given channels, name, port and first
     * user; null for an item the settings pages do not use.
     */
    static Value factory(int id, int channels, String name, int port, String user, String password) {
        switch (id) {
            // basic page: name length, video formats (NTSC | PAL), online user limit, outputs
            // (CVBS | VGA 800*600 | HDMI)
            case 0xFC01: return ints(32);
            case 0xFC0F: return ints(3);
            case 0xFC13: return ints(10);
            case 0xFC17: return ints(1 | 8 | 128);
            case 258: return ints(port);
            case 259: {
                Value v = new Value(1, 32);
                putText(v.data, 0, name, 32);
                return v;
            }
            case 260: return ints(1);          // PAL
            case 261: return ints(0);          // no password check
            case 266: return ints(1);          // Y-M-D
            case 267: return ints(2);          // 24 hours
            case 270: return ints(0);
            case 272: {                        // system time shown
                Value v = new Value(1, 8);
                v.buffer().putInt(1);
                return v;
            }
            case 273: return ints(0);
            case 274: return ints(0);          // screen saver never
            case 276: return ints(1);          // CVBS
            case 280: return ints(10);
            // schedules: record all day every day; motion and sensor none
            case 0x501:
            case 0x502:
            case 0x503: {
                Value v = new Value(channels, 7 * 24 * 8);
                if (id == 0x501) {
                    ByteBuffer b = v.buffer();
                    for (int i = 0; i < channels * 7 * 24; i++) {
                        b.putLong(0x0FFFFFFFFFFFFFFFL);
                    }
                }
                return v;
            }
            // users: name and password limits, 64 accounts of which the first is the
            // administrator with every right
            case 0xFC15: return ints(16);
            case 0xFC16: return ints(16);
            case 278: {
                Value v = new Value(64, 136);
                putText(v.data, 0, user, 32);
                putText(v.data, 32, password, 32);
                ByteBuffer b = v.buffer();
                b.putInt(64, 1);
                b.putInt(80, 0xFFFF);
                for (int i = 0; i < 6; i++) {
                    b.putLong(88 + i * 8, -1L);
                }
                return v;
            }
            // network page: sub-stream capabilities, then per channel CIF at 6 fps, VBR, quality
            // 3, 512 kbps
            case 0xFC1F: {
                // CapsInfo: resolution mask, default resolution, PAL and NTSC most frames a
                // second, their defaults, PAL and NTSC resource limits
                Value v = new Value(1, 32);
                v.buffer().putInt(1 | 2 | 4).putInt(1).putInt(25).putInt(30).putInt(6).putInt(6)
                        .putInt(25 * channels).putInt(30 * channels);
                return v;
            }
            case 0xFC20: return ints(1, 2, 3, 4, 5);
            case 0xFC21: return ints(0, 1);
            case 0xFC22: return ints(256, 384, 512, 768, 1024);
            case 0xFC31: return ints(1);
            case 0x402: {
                // ChannelParams: resolution, frame rate, encode type (0 VBR, 1 CBR), quality, int
                // bitrate, int reserved
                Value v = new Value(channels, 12);
                ByteBuffer b = v.buffer();
                for (int i = 0; i < channels; i++) {
                    b.put((byte) 1).put((byte) 6).put((byte) 0).put((byte) 3).putInt(512).putInt(0);
                }
                return v;
            }
            // record page: longest pre-record (s); RecordCaps as CapsInfo: CIF | HD1 | D1, CIF,
            // PAL and NTSC most frames a second and defaults, their frame budgets (every channel
            // D1 at full rate); qualities, encode types (mask VBR | CBR) and bitrates (kbps), each
            // list with its default last
            case 0xFC1A: return ints(30);
            case 0xFC1B: {
                Value v = new Value(1, 32);
                v.buffer().putInt(2 | 4 | 8).putInt(2).putInt(25).putInt(30).putInt(25).putInt(30)
                        .putInt(25 * 4 * channels).putInt(30 * 4 * channels);
                return v;
            }
            case 0xFC1C: return ints(1, 2, 3, 4, 5, 6, 4);
            case 0xFC1D: return ints(1 | 2, 1);
            case 0xFC1E: return ints(512, 768, 1024, 1536, 2048, 3072, 4096, 1024);
            case 0x401: {
                // ChannelParams per channel: D1 at 25 fps, VBR (1; CBR 2), quality 4, 1024 kbps
                Value v = new Value(channels, 12);
                ByteBuffer b = v.buffer();
                for (int i = 0; i < channels; i++) {
                    b.put((byte) 8).put((byte) 25).put((byte) 1).put((byte) 4).putInt(1024).putInt(0);
                }
                return v;
            }
            // ChannelRecordRule: mode 0 (every channel at the full frame rate), no channel mask
            case 0x409: return ints(0, 0, 0);
            // record basics: recycle recording on; per channel record on, pre-record 10 s,
            // post-record 30 s, expiry never (seconds, 0), audio on
            case 0x113: return ints(1);
            case 0x301: return perChannel(channels, 1);
            case 0x302: return perChannel(channels, 10);
            case 0x303: return perChannel(channels, 30);
            case 0x304: return perChannel(channels, 0);
            case 0x305: return perChannel(channels, 1);
            // OSD per channel (FlagField: int shown, short x, short y, in percent of the
            // picture): 0x211 the time at the top right, 0x212 the channel name at the bottom left
            case 0x211:
            case 0x212: {
                Value v = new Value(channels, 8);
                ByteBuffer b = v.buffer();
                for (int i = 0; i < channels; i++) {
                    b.putInt(1).putShort((short) (id == 0x211 ? 60 : 5)).putShort((short) (id == 0x211 ? 5 : 90));
                }
                return v;
            }
            // e-mail: server, port, SSL, sender, password; three receivers; attachments
            case 0x60A: {
                Value v = new Value(1, 168);
                putText(v.data, 0, "127.0.0.1", 64);
                v.buffer().putInt(64, 25).putInt(68, 0);
                putText(v.data, 72, "dvr@example.com", 64);
                return v;
            }
            case 0x60B: {
                Value v = new Value(3, 64);
                putText(v.data, 0, "owner@example.com", 64);
                return v;
            }
            case 0x60C: return ints(1);
            default: return null;
        }
    }

    /**
     * CONFIG kind 4, the e-mail test: request is the page's EmailConfig (168 bytes: server 64, int
     * port, int SSL, sender 64, password 32) and its receivers (64 bytes each). The device sends
     * the test as far as the server's greeting: 0 when an SMTP server at that address and port
     * answers "220" within two seconds and there are a sender and a receiver; 1 otherwise.
     */
    static int testEmail(byte[] request, int offset) {
        if (request.length < offset + 168) {
            return 1;
        }
        String host = text(request, offset, 64);
        int port = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).getInt(offset + 64);
        String sender = text(request, offset + 72, 64);
        boolean receiver = false;
        for (int at = offset + 168; at + 64 <= request.length; at += 64) {
            receiver |= text(request, at, 64).contains("@");
        }
        if (host.isEmpty() || port <= 0 || port > 65535 || !sender.contains("@") || !receiver) {
            return 1;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 2000);
            socket.setSoTimeout(2000);
            InputStream in = socket.getInputStream();
            byte[] greeting = new byte[3];
            int n = 0;
            while (n < 3) {
                int r = in.read(greeting, n, 3 - n);
                if (r < 0) {
                    return 1;
                }
                n += r;
            }
            OutputStream out = socket.getOutputStream();
            out.write("QUIT\r\n".getBytes(StandardCharsets.US_ASCII));
            return new String(greeting, StandardCharsets.US_ASCII).equals("220") ? 0 : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    private static String text(byte[] data, int at, int size) {
        int n = 0;
        while (n < size && data[at + n] != 0) {
            n++;
        }
        return new String(data, at, n, StandardCharsets.UTF_8).trim();
    }
}
