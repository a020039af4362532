package unnamed;

import java.util.ArrayList;

/**
 * A cruise as the PTZ panel lists it (from a CruiseEntry): its channel (from 0), number (from 1),
 * name and its steps, each a PresetItem.
 */
public class CruiseItem {
    public int channel;
    public int number;
    public int stepCount;
    public String name = "";
    public ArrayList<PresetItem> steps = new ArrayList<PresetItem>();
}
