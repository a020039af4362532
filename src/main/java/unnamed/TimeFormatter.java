package unnamed;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Shows a time in the user's date and time format.
 */
public class TimeFormatter {

    public static String format(Context context, long timeMs) {
        Date date = new Date(timeMs);
        return DateFormat.getDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }
}
