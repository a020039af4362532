package unnamed;

/**
 * One channel's weekly schedule as the schedule items carry it (record 0x501, motion 0x502,
 * sensor 0x503; the alarm pages' schedules): per day, Sunday first, 24 hour masks of 64 bits,
 * bit k set when minute k of that hour is in the schedule (bits 60-63 unused). Little-endian.
 */
public class WeekSchedule {
    public Day[] days = new Day[7];

    /** One day's 24 hour masks. */
    public static class Day {
        public long[] hours = new long[24];
    }

    public WeekSchedule() {
        for (int i = 0; i < days.length; i++) {
            days[i] = new Day();
        }
    }

    /** Size of a week on the wire: 7 * 24 * 8 bytes. */
    public static int size() {
        return 7 * 24 * 8;
    }
}
