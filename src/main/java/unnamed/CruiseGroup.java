package unnamed;

/**
 * A type-7 device's cruise as PtzPanel keeps it: its CruiseHeader's id, number, step count and
 * name, and up to 16 steps, each named after the preset it goes to.
 */
public class CruiseGroup {
    public int id;
    public int number;
    public int stepCount;
    public byte[] name = new byte[32];
    public CruiseStepItem[] steps = new CruiseStepItem[16];
}
