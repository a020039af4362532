package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads the times that devices send: seconds or milliseconds since 1970, or
 * "yyyy-MM-dd HH:mm:ss"; gives milliseconds, 0 for a time it cannot read.
 */
public class Formatter {

    public static long parse(String time) {
        if (CommonUtils.isEmptyString(time)) {
            return 0;
        }
        String t = time.trim();
        if (t.matches("\\d+")) {
            long value = Long.parseLong(t);
            return t.length() <= 10 ? value * 1000 : value;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(t).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A local time "yyyy-MM-dd HH:mm:ss" as the same text in UTC; text it cannot read comes back as it is. */
    public static String convert(String localTime) {
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            return utc.format(local.parse(localTime));
        } catch (ParseException e) {
            return localTime;
        }
    }

    /** A device's time "yyyy-M-d H:m:s" in the shown form "yyyy-MM-dd HH:mm:ss"; text it cannot read comes back as it is. */
    public static String formatTime(String deviceTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return format.format(format.parse(deviceTime.trim()));
        } catch (ParseException e) {
            return deviceTime;
        }
    }

    /** pattern ("yyyy MM dd") in the letters of the phone's language, as a hint of what to type. */
    public static String localizeDatePattern(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).toLocalizedPattern();
    }
}
