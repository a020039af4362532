package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One step of a type-7 device's cruise (after its CruiseHeader, item 2128), 12 bytes: int
 * presetId (the PresetRecord index it goes to), int dwellTime (seconds), int speed. Little-endian.
 */
public class CruiseStep {
    public int presetId;
    public int dwellTime;
    public int speed;

    /** Size of a step on the wire. */
    public static int size() {
        return 12;
    }

    /** Reads the step that starts at offset. */
    public static CruiseStep parse(byte[] data, int offset) throws IOException {
        if (offset < 0 || offset + size() > data.length) {
            throw new IOException("cruise step past the end");
        }
        ByteBuffer in = ByteBuffer.wrap(data, offset, size()).order(ByteOrder.LITTLE_ENDIAN);
        CruiseStep step = new CruiseStep();
        step.presetId = in.getInt();
        step.dwellTime = in.getInt();
        step.speed = in.getInt();
        return step;
    }
}
