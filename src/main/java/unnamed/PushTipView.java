/*
 * Shows a push message as a strip at the top of the activity's window. show fills the three lines,
 * adds the view to the decor view the first time, and starts a 5-second hide timer on the main
 * thread. A tap or the timer hides it, and a tap also hands the three lines as shown to the
 * callback. One view serves every message, so a new message replaces the text and restarts the
 * timer.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tip that a push message shows at the top of an activity: title, time and content. A tap
 * hands the message to the ShowCallback and hides the tip; it also hides itself after a while.
 */
public class PushTipView extends LinearLayout {
    private static final long SHOW_TIME_MS = 5000;

    public interface ShowCallback {
        void onShow(String title, String time, String content);
    }

    private final Activity activity;
    private final ShowCallback callback;
    private final TextView titleText;
    private final TextView timeText;
    private final TextView contentText;
    /**
     * Bound to the main looper, so the hide runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Until setSize is called: full width, as tall as the three lines.
     */
    private int tipWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int tipHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public PushTipView(Activity activity, ShowCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.argb(230, 40, 40, 40));
        titleText = addText(ScreenMetrics.textSize);
        timeText = addText(ScreenMetrics.tooltipTextSize);
        contentText = addText(ScreenMetrics.labelTextSize);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                PushTipView.this.callback.onShow(titleText.getText().toString(),
                        timeText.getText().toString(), contentText.getText().toString());
            }
        });
    }

    private TextView addText(int size) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(size);
        text.setSingleLine(true);
        addView(text);
        return text;
    }

    public void setSize(int width, int height) {
        tipWidth = width;
        tipHeight = height;
        update();
    }

    /** Lays the tip out again, as after the screen turned. */
    public void update() {
        // FrameLayout params, to suit the decor view the tip is added to, pinned to the top
        // centre.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(tipWidth, tipHeight,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        setLayoutParams(lp);
        requestLayout();
    }

    public void show(String title, String time, String content, String id, String body,
            boolean expired, boolean isFaceMatch, boolean unread, Object extra) {
        titleText.setText(title);
        timeText.setText(time);
        contentText.setText(content);
        // Added only once, because a view that already has a parent cannot be added again; later
        // messages reuse it in place.
        if (getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
        }
        update();
        setVisibility(VISIBLE);
        // Dropping the pending hide first gives a second message its full 5 seconds, instead of
        // vanishing on the first message's timer.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, SHOW_TIME_MS);
    }

    public void showSystemMessage(String title, String name, String content) {
        // The name fills the time line, and the other fields are left blank.
        show(title, name, content, "", "", false, false, false, null);
    }

    public void hide() {
        // Cancels the timer so it does not fire after a tap has already hidden the tip.
        handler.removeCallbacks(hideTask);
        setVisibility(GONE);
    }
}
