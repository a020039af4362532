package unnamed;

/**
 * One step of a type-6 device's cruise (see CruiseEntry), 12 bytes: int number (the preset it
 * goes to, from 1), int dwellTime (seconds), int speed. Little-endian;
 * PacketCodec.parseCruiseStepEntry reads it.
 */
public class CruiseStepEntry {
    public int number;
    public int dwellTime;
    public int speed;

    /** Size of a step on the wire. */
    public static int size() {
        return 12;
    }
}
