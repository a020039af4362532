package unnamed;

/**
 * A cruise of a type-10 device's channel, as SchedulePreset is a preset of one: its number and
 * its name (UTF-8 bytes).
 */
public class CruiseInfo {
    public int number;
    public byte[] name = new byte[0];
}
