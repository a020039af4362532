package unnamed;

/**
 * What an alarm does with one channel's PTZ (motion item 0x909, sensor item 0x80D; one per alarm
 * source and channel, source by source), 8 bytes: whether it calls a preset and which (number
 * from 1), runs a cruise and which, runs the track and which, then 2 bytes padding.
 */
public class PtzLink {
    public byte presetEnabled;
    public byte preset;
    public byte cruiseEnabled;
    public byte cruise;
    public byte trackEnabled;
    public byte track;

    /** Size on the wire. */
    public static int size() {
        return 8;
    }
}
