/*
 * Builds a month calendar entirely in code: a title row with previous and next arrows around the
 * month text, and a grid of day cells that refresh rebuilds after every change. Two calendars are
 * shared state: date holds the chosen day and month holds the first day of the month shown. The
 * arrows move only month, setDate moves both, and a day tap moves date and then tells the listener
 * the day at midnight.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Calendar;
import java.util.Date;

/**
 * The playback's day picker (PlaybackPanel): a month of days, with the previous and next month;
 * the day chosen is marked, and a tap on a day tells the listener.
 */
public class DatePicker extends LinearLayout {
    /** A day was tapped: date is its first second. */
    public interface OnDateListener {
        void onDateSelected(Date date);
    }

    private final OnDateListener listener;
    private final TextView monthText;
    private final LinearLayout days;
    /** The day chosen, and the month shown (its first day). */
    private final Calendar date = Calendar.getInstance();
    private final Calendar month = Calendar.getInstance();

    public DatePicker(Context context, OnDateListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        LinearLayout title = new LinearLayout(context);
        // The title and the day grid share the height 1 to 6 by weight.
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        title.addView(cell("<", new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                refresh();
            }
        }), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        monthText = cell("", null);
        title.addView(monthText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 5));
        title.addView(cell(">", new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                refresh();
            }
        }), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        days = new LinearLayout(context);
        days.setOrientation(VERTICAL);
        addView(days, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 6));
        // This must come after monthText and days exist, because refresh writes to both.
        setDate(new Date());
    }

    private TextView cell(String text, OnClickListener click) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(com.seldefen.network.R.color.common_text));
        view.setOnClickListener(click);
        return view;
    }

    /** Marks the day of d and shows its month. */
    public void setDate(Date d) {
        date.setTime(d);
        month.setTime(d);
        // Pinning month to day 1 makes DAY_OF_WEEK give the month's first weekday, and keeps the
        // arrows' MONTH steps from clamping (31 January plus one month would land on 28 or 29
        // February).
        month.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    /** The day chosen, its first second. */
    public Date getDate() {
        // A copy is cut to midnight, so date keeps its own time of day.
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /** The month's days in rows of a week, Sunday first. */
    private void refresh() {
        monthText.setText(ScreenMetrics.createDateFormat("yyyy-MM").format(month.getTime()));
        days.removeAllViews();
        // The number of blank cells before day 1, from 0 to 6, because SUNDAY is 1; a month
        // starting on Wednesday (4) gives 3.
        int first = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        // Cells run until every day is placed, then pad to a full week, capped at six rows; first
        // 3 with count 31 needs 34 cells and stops at 35, while first 6 with count 31 fills all
        // 42.
        for (int i = 0; i < 42 && (i < first + count || i % 7 != 0); i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                days.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            // Cells outside 1..count stay blank and take no tap.
            final int day = i - first + 1;
            TextView view = cell(day >= 1 && day <= count ? String.valueOf(day) : "", null);
            if (day >= 1 && day <= count) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap copies month's day 1, then sets the day.
                        date.setTime(month.getTime());
                        date.set(Calendar.DAY_OF_MONTH, day);
                        refresh();
                        if (listener != null) {
                            listener.onDateSelected(getDate());
                        }
                    }
                });
                // The mark shows only when the month shown is the chosen day's month.
                if (date.get(Calendar.YEAR) == month.get(Calendar.YEAR) && date.get(Calendar.MONTH) == month.get(Calendar.MONTH)
                        && date.get(Calendar.DAY_OF_MONTH) == day) {
                    view.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_button_click));
                    view.setTextColor(Color.WHITE);
                }
            }
            // row is never null here, since the loop starts at 0, which opens a row.
            row.addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
