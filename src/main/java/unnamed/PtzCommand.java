package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A type-10 device's tap-to-position request (code 2821): the channel's id, the touched point as
 * pan and tilt from the picture's centre (-1000 to 1000), the mode and the speed.
 */
public class PtzCommand {
    private static int sequence;

    public CaptureFrame target = new CaptureFrame();
    public int pan;
    public int tilt;
    public int mode;
    public int speed;

    /** The next number of such a request. */
    public static synchronized int nextSequence() {
        return ++sequence;
    }

    /** The record as sent: the 16-byte channel id, then pan, tilt, mode and speed (little-endian). */
    public byte[] toBytes() {
        ByteBuffer out = ByteBuffer.allocate(CaptureFrame.getSize() + 16).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(target.data1).putShort(target.data2).putShort(target.data3).put(target.data4);
        out.putInt(pan).putInt(tilt).putInt(mode).putInt(speed);
        return out.array();
    }
}
