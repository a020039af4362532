package unnamed;

import java.util.ArrayList;

/**
 * The thumbnails of a remote playback (PlaybackPanel): the pictures the device sent for the
 * time the time bar was held at, kept in time order.
 */
public class PlaybackHelper {
    private final ArrayList<PlaybackPanel.FrameInfo> frames = new ArrayList<PlaybackPanel.FrameInfo>();
    /** The second (since 1970) the thumbnails were asked for; 0 none. */
    private long currentTime;

    public synchronized void setCurrentTime(long seconds) {
        currentTime = seconds;
    }

    public synchronized long getCurrentTime() {
        return currentTime;
    }

    /** Whether the pictures kept reach over seconds (since 1970). */
    public synchronized boolean isTimeAvailable(long seconds) {
        return !frames.isEmpty() && frames.get(0).timestamp <= seconds * 1000
                && seconds * 1000 <= frames.get(frames.size() - 1).timestamp;
    }

    public synchronized void resetFrames() {
        frames.clear();
    }

    /** Keeps list's pictures, in time order. */
    public synchronized void addFrames(ArrayList<PlaybackPanel.FrameInfo> list) {
        frames.addAll(list);
        java.util.Collections.sort(frames, new java.util.Comparator<PlaybackPanel.FrameInfo>() {
            @Override
            public int compare(PlaybackPanel.FrameInfo a, PlaybackPanel.FrameInfo b) {
                return Long.compare(a.timestamp, b.timestamp);
            }
        });
    }

    public synchronized ArrayList<PlaybackPanel.FrameInfo> getFrames() {
        return new ArrayList<PlaybackPanel.FrameInfo>(frames);
    }
}
