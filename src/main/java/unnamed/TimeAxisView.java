/*
 * Lays out a horizontal time axis: a day label one tenth of the width wide, then six equal slots
 * labelled 00:00 to 20:00 in four-hour steps, each left-aligned in its slot. buildTimeLabels needs
 * the layout params already set and must run before setDayText, which writes to the day label it
 * creates.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TimeAxisView extends LinearLayout {
	private TextView dayText;

	public TimeAxisView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public void buildTimeLabels() {
		int width = this.getLayoutParams().width;
		int height = this.getLayoutParams().height;
		int dayWidth = width / 10;
		int timeWidth = 0;
		TextView textView = null;
		
		// The remaining width is split into six slots by integer division. Width 700 gives a 70 px
		// day slot and 105 px time slots; width 705 gives the same sizes and leaves 5 px unused.
		timeWidth = (width - dayWidth) / 6;
		dayText = new TextView(this.getContext());
		dayText.setLayoutParams(
				new LinearLayout.LayoutParams(dayWidth, height));
		dayText.setGravity(Gravity.CENTER);
		dayText.setTextColor(Color.BLACK);
		// setTextSize with one argument takes the size in scaled pixels.
		dayText.setTextSize(ScreenMetrics.axisTextSize);
		this.addView(dayText);
		
		// Each time label is built the same way with only its text changed, and the horizontal
		// layout places them left to right in the order they are added.
		textView = new TextView(this.getContext());
		textView.setLayoutParams(
				new LinearLayout.LayoutParams(timeWidth, height));
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(ScreenMetrics.axisTextSize);
		textView.setText("00:00");
		this.addView(textView);
		
		textView = new TextView(this.getContext());
		textView.setLayoutParams(
				new LinearLayout.LayoutParams(timeWidth, height));
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(ScreenMetrics.axisTextSize);
		textView.setText("04:00");
		this.addView(textView);
		
		textView = new TextView(this.getContext());
		textView.setLayoutParams(
				new LinearLayout.LayoutParams(timeWidth, height));
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(ScreenMetrics.axisTextSize);
		textView.setText("08:00");
		this.addView(textView);
		
		textView = new TextView(this.getContext());
		textView.setLayoutParams(
				new LinearLayout.LayoutParams(timeWidth, height));
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(ScreenMetrics.axisTextSize);
		textView.setText("12:00");
		this.addView(textView);

		textView = new TextView(this.getContext());
		textView.setLayoutParams(
				new LinearLayout.LayoutParams(timeWidth, height));
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(ScreenMetrics.axisTextSize);
		textView.setText("16:00");
		this.addView(textView);

		textView = new TextView(this.getContext());
		textView.setLayoutParams(
				new LinearLayout.LayoutParams(timeWidth, height));
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(ScreenMetrics.axisTextSize);
		textView.setText("20:00");
		this.addView(textView);
	}
	
	public void setDayText(String day) {
		dayText.setText(day);
	}
}
