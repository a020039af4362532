package unnamed;

/**
 * One step of a CruiseGroup: the preset it goes to (its index and name, UTF-8, NUL-padded), how
 * long it stays there (seconds) and the speed it moves at.
 */
public class CruiseStepItem {
    public int presetId;
    public byte[] name = new byte[32];
    public int dwellTime;
    public int speed;
}
