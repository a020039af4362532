package standin;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Part of the device stand-in (RecorderStandIn): the factory values of the configuration items
 * that the live, lens and alarm settings pages read, laid out as the app reads them (AreaSetting,
 * PtzLink, NameBlock, WeekSchedule; outputs, records and full screen as channel masks of 8 bytes).
 * RecorderStandIn keeps what a page sets and answers reads from that.
 */
final class AlarmItems {

    private AlarmItems() {
    }

    /**
     * The factory value of item id for a device with the given channel names; null for an item
     * these pages do not use.
     */
    static SettingsItems.Value factory(int id, String[] channels, int alarmOuts, boolean defaults) {
        int n = channels.length;
        // one alarm input (sensor) per channel
        int sensors = n;
        switch (id) {
            // name length limits of the sensors (0xFC05) and alarm outputs (0xFC06)
            case 0xFC05:
            case 0xFC06: return ints(1, 4, 16);
            // schedules of the sensors (0x504), alarm outputs (0x505) and motion (0x506): all day
            case 0x504: return week(sensors, true);
            case 0x505: return week(alarmOuts, true);
            case 0x506: return week(n, true);
            // alarm outputs: buzzer on, buzzer time 10 s, each output held 10 s
            case 0x701: return ints(1, 4, 1);
            case 0x702: return ints(1, 4, 10);
            case 0x704: return ints(alarmOuts, 4, 10);
            // sensors: off, normally open, "Sensor n", held 10 s, no buzzer, outputs, records
            // (its own channel), full screen or e-mail, no PTZ
            case 0x801: return ints(sensors, 4, 0);
            case 0x802: return ints(sensors, 4, 0);
            case 0x803: {
                SettingsItems.Value v = new SettingsItems.Value(sensors, 32);
                for (int i = 0; i < sensors; i++) {
                    byte[] name = ("Sensor " + (i + 1)).getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(name, 0, v.data, i * 32, name.length);
                }
                return v;
            }
            case 0x804: return ints(sensors, 4, 10);
            case 0x805: return ints(sensors, 4, 0);
            case 0x806: return ints(sensors, 8, 0);
            case 0x807: return ownChannel(sensors);
            case 0x808: return ints(sensors, 8, 0);
            case 0x809: return ints(sensors, 4, 0);
            case 0x80D: return new SettingsItems.Value(sensors * n, 8);
            // motion: off, the whole picture at sensitivity 4, held 10 s, no outputs, records its
            // own channel, no full screen, e-mail, PTZ or buzzer
            case 0x901: return ints(n, 4, 0);
            case 0x902: {
                SettingsItems.Value v = new SettingsItems.Value(n, 140);
                ByteBuffer b = v.buffer();
                for (int i = 0; i < n; i++) {
                    b.putInt(i * 140, 4).putInt(i * 140 + 4, 18).putInt(i * 140 + 8, 22);
                    for (int r = 0; r < 18; r++) {
                        b.putInt(i * 140 + 12 + r * 4, (1 << 22) - 1);
                    }
                }
                return v;
            }
            case 0x903: return ints(n, 4, 10);
            case 0x904: return ints(n, 8, 0);
            case 0x905: return ownChannel(n);
            case 0x906: return ints(n, 8, 0);
            case 0x907: return ints(n, 4, 0);
            case 0x909: return new SettingsItems.Value(n * n, 8);
            case 0x90C: return ints(n, 4, 0);
            // video loss: outputs, full screen, e-mail, PTZ, buzzer
            case 0xA01: return ints(n, 8, 0);
            case 0xA03: return ints(n, 8, 0);
            case 0xA04: return ints(n, 4, 0);
            case 0xA06: return new SettingsItems.Value(n * n, 8);
            case 0xA09: return ints(n, 4, 0);
            // other alarms: disk space low under 128 (MB); per disk full, IP conflict, network
            // down and disk error: buzzer, outputs, e-mail
            case 0x11B: return ints(1, 4, 128);
            case 0xF01: case 0xF04: case 0xF07: case 0xF0A: return ints(1, 4, 0);
            case 0xF02: case 0xF05: case 0xF08: case 0xF0B: return ints(1, 8, 0);
            case 0xF03: case 0xF06: case 0xF09: case 0xF0C: return ints(1, 4, 0);
            // live page: the channels' names (32 bytes each)
            case 0x201: {
                SettingsItems.Value v = new SettingsItems.Value(channels.length, 32);
                for (int i = 0; i < channels.length; i++) {
                    byte[] name = (defaults ? "CH" + (i + 1) : channels[i]).getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(name, 0, v.data, i * 32, Math.min(name.length, 31));
                }
                return v;
            }
            // lens page (type 7): focus on IR change, off
            case 3918: return new SettingsItems.Value(1, 4);
            default: return null;
        }
    }

    /** count elements of size bytes (4 or 8), each value. */
    private static SettingsItems.Value ints(int count, int size, long value) {
        SettingsItems.Value v = new SettingsItems.Value(count, size);
        ByteBuffer b = v.buffer();
        for (int i = 0; i < count; i++) {
            if (size == 8) {
                b.putLong(value);
            } else {
                b.putInt((int) value);
            }
        }
        return v;
    }

    /** A channel mask per source, source i's own channel i. */
    private static SettingsItems.Value ownChannel(int count) {
        SettingsItems.Value v = new SettingsItems.Value(count, 8);
        ByteBuffer b = v.buffer();
        for (int i = 0; i < count; i++) {
            b.putLong(1L << i);
        }
        return v;
    }

    /** count WeekSchedule records (7 * 24 hour masks), every minute in or none. */
    private static SettingsItems.Value week(int count, boolean allDay) {
        SettingsItems.Value v = new SettingsItems.Value(count, 7 * 24 * 8);
        ByteBuffer b = v.buffer();
        for (int i = 0; i < count * 7 * 24; i++) {
            b.putLong(allDay ? 0x0FFFFFFFFFFFFFFFL : 0L);
        }
        return v;
    }
}
