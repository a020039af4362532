package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.seldefen.network.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog for picking a date and time between a first and a last one ("yyyy-MM-dd HH:mm:ss");
 * its OK gives the listener the time picked, which stays open when the listener refuses it (the
 * face search's and the new face's time rows).
 */
public class DateTimePicker {
    /** A time was picked: as text and in milliseconds since 1970; true takes it, false keeps the dialog. */
    public interface OnDateSelected {
        boolean onDateSelected(String text, Long time);
    }

    private final Context context;
    private final OnDateSelected listener;
    private final long first;
    private final long last;
    private boolean timeEnabled = true;
    private AlertDialog dialog;
    private android.widget.DatePicker datePicker;
    private TimePicker timePicker;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public DateTimePicker(Context context, OnDateSelected listener, String first, String last) {
        this.context = context;
        this.listener = listener;
        this.first = parse(first, 0);
        this.last = parse(last, Long.MAX_VALUE);
    }

    /** Without the time, only the day is picked (its time is 00:00:00). */
    public void setTimeEnabled(boolean enabled) {
        timeEnabled = enabled;
    }

    /** Opens the dialog at the time current (now when it cannot be read). */
    public void show(String current) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(parse(current, System.currentTimeMillis()));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        datePicker = new android.widget.DatePicker(context);
        datePicker.setMinDate(first);
        if (last != Long.MAX_VALUE) {
            datePicker.setMaxDate(last);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        content.addView(datePicker);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        timePicker.setVisibility(timeEnabled ? View.VISIBLE : View.GONE);
        content.addView(timePicker);
        final int second = calendar.get(Calendar.SECOND);
        dialog = new AlertDialog.Builder(context).setView(content)
                .setPositiveButton(context.getString(R.string.Configure_Alarm_Trigger_OK), null)
                .setNegativeButton(context.getString(R.string.Free_Version_Alert_Cancel), null).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                if (timeEnabled) {
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute(), second);
                } else {
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
                }
                long time = Math.max(first, Math.min(last, picked.getTimeInMillis()));
                if (listener == null || listener.onDateSelected(format.format(time), time)) {
                    dialog.dismiss();
                }
            }
        });
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private long parse(String text, long otherwise) {
        try {
            return format.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return otherwise;
        }
    }
}
