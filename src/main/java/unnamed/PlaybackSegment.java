package unnamed;

/**
 * One recorded span of a channel: its start and end (seconds) and its record type (1 normal,
 * 256 to 4096 the event types).
 */
public class PlaybackSegment {
    public long startTime;
    public long endTime;
    public int type;

    public PlaybackSegment(long startTime, long endTime, int type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }
}
