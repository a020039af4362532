/*
 * Serializes a login request into a fixed 116-byte layout: sessionId swapped, then the byte arrays
 * at their fixed lengths, then flags swapped.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class LoginRequestPacket {
    int sessionId;
    int flags;
    byte[] sessionKey = new byte[32];
    byte[] deviceKey = new byte[32];
    byte[] reserved = new byte[28];
    byte[] token = new byte[8];
    byte[] macAddress = new byte[6];
    byte[] port = new byte[2];

    public byte[] toBytes()
            throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteStream);

        ByteOrderConverter converter = new ByteOrderConverter();
        // The swapped values are written directly, so the fields keep their values and every
        // toBytes call writes the same bytes.
        output.writeInt(converter.swap(this.sessionId));

        // Each array is written at a fixed length, so it must hold at least that many bytes or
        // write throws IndexOutOfBoundsException.
        output.write(this.sessionKey, 0, 32);

        output.write(this.deviceKey, 0, 32);

        output.write(this.reserved, 0, 28);

        output.write(this.token, 0, 8);

        output.write(this.macAddress, 0, 6);

        output.write(this.port, 0, 2);

        // flags is written last, after the byte arrays, although it is declared second.
        output.writeInt(converter.swap(this.flags));

        byteStream.close();
        output.close();
        return byteStream.toByteArray();
    }

    /**
     * 116 = 4 + 32 + 32 + 28 + 8 + 6 + 2 + 4.
     */
    public static int getPacketSize() {
        return 116;
    }
}
