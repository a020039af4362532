package unnamed;

/**
 * One device user as the account list (item 278, always 64 records; an empty slot has user type
 * 0) carries it, 136 bytes little-endian: user name and password (32 bytes each, UTF-8,
 * NUL-padded), int user type (1 administrator, 2 advanced, 4 normal), int MAC bound (1: the user
 * may log in only from macAddress), 8 bytes MAC (6 used), int permissions (bit mask), 4 bytes
 * padding, then the channel masks (long each, bit n-1 for channel n): live view, manual record,
 * playback, backup, PTZ, remote live view.
 */
public class AccountRecord {
    public byte[] username = new byte[32];
    public byte[] password = new byte[32];
    public int userType;
    public int macBound;
    public byte[] macAddress = new byte[6];
    public int permissions;
    public long liveviewChannelMask;
    public long manualRecordChannelMask;
    public long playbackChannelMask;
    public long backupChannelMask;
    public long ptzChannelMask;
    public long remoteLiveviewChannelMask;

    /** Size on the wire. */
    public static int size() {
        return 136;
    }
}
