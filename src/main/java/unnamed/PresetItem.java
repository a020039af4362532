package unnamed;

/**
 * A preset as the PTZ panel lists it (from a PresetEntry: channel from 0, state, number from 1
 * and name), or a step of a CruiseItem (the preset number it goes to, its speed and dwell time
 * in seconds).
 */
public class PresetItem {
    public int channel;
    public int state;
    public int number;
    public String name = "";
    public int speed;
    public int dwellTime;
}
