package unnamed;

/**
 * Reports how the video windows decode: each report (device address, channel index from 0,
 * picture size, hardware or not) goes to the log.
 */
public class StatsReporter {
    private static StatsReporter instance;

    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public void report(String address, int channelIndex, int width, int height, boolean hardware) {
        Logger.info("decode " + address + " channel " + channelIndex + " " + width + "x" + height
                + (hardware ? " hardware" : " software"));
    }
}
