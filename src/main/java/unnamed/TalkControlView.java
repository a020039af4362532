/*
 * Lays out a talk panel with absolute positions: a title row with a close button, a 1 px divider,
 * a volume line, a press button and a label under it. buildUi creates the children from design
 * sizes scaled by screen width over 640 or screen height over 1136. updateLayout must come after
 * buildUi, because it moves the same children and reuses their sizes. The press button reports 256
 * on down and 257 on up or cancel to the TalkCallback and recolours the volume line; close reports
 * onCloseClicked and resets the volume line.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.VoiceLineView;

public class TalkControlView extends BaseView {
	private TextView titleView;
	private Button closeButton;
	private TextView divider;
	private VoiceLineView volumeView;
	private Button pressButton;
	private TextView pressLabel;
	
	private BaseView container;
	/**
	 * Optional; every call site checks it for null.
	 */
	private TalkCallback callback;

	public TalkControlView(Context context, MainViewActivity mainView) {
		super(context, mainView);
	}
	
	public void setCallback(TalkCallback callback) {
		this.callback = callback;
	}

	public void buildUi(String title) {
		int width = getLayoutParams().width;
		int height = getLayoutParams().height;
		
		int space5 = Dimens.talkCloseSize * ScreenMetrics.screenHeight / 1136;
		int space8 = Dimens.talkMargin * ScreenMetrics.screenWidth / 640;
		int titleHeight = Dimens.talkTitleHeight * ScreenMetrics.screenHeight / 1136;
		int barWidth = Dimens.talkButtonSize * ScreenMetrics.screenHeight / 1136;
		int barHeight = Dimens.talkVolumeHeight * ScreenMetrics.screenHeight / 1136;
		int labelHeight = Dimens.talkLabelHeight * ScreenMetrics.screenHeight / 1136;
		int contentHeight = height - titleHeight - barWidth;
		int paddingY = contentHeight / 2;
		
		container = addLayout(getContext(), this, width, height, 0, 0);
		container.setBackgroundColor(getResources().getColor(R.color.live_channel_bg));
		
		titleView = addTextView(getContext(), container, title, 
				getResources().getColor(R.color.common_text), ScreenMetrics.titleTextSize,
				Gravity.LEFT | Gravity.CENTER_VERTICAL, width - space5 - space8 * 3, 
				titleHeight, space8, 0, 1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
				
		closeButton = addButton(getContext(), container, "", space5, space5, 
				width - space8 - space5, (titleHeight - space5) / 2, 1);
		closeButton.setBackgroundResource(R.drawable.liveview_talk_close_selector);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null)
				{
					callback.onCloseClicked();
				}
				// Runs even without a callback, so the volume display is cleared on every close.
				volumeView.reset();
			}
		});
		
		int posY = 0 + titleHeight;
		divider = addTextView(getContext(), container, "", width, 1, 0, posY, 1);
		divider.setBackgroundColor(getResources().getColor(R.color.common_line));
		posY += (paddingY - barHeight) / 2;
		
		volumeView = new VoiceLineView(getContext());
		volumeView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				barWidth, barHeight, (width - barWidth) / 2, posY));
		volumeView.setPaintColor(getResources().getColor(R.color.live_talk_volume));
		container.addView(volumeView);
		posY = titleHeight + paddingY;
		
		pressButton = addButton(getContext(), container, "", barWidth, barWidth, 
				(width - barWidth) / 2, posY, 1);
		pressButton.setBackgroundResource(R.drawable.liveview_talk_press_selector);
		// Returns false so the button's own touch handling, such as its pressed-state background,
		// still runs.
		pressButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setColor(getResources().getColor(R.color.common_button_click));
					if(callback != null)
					{
						callback.onPressed(256);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setColor(getResources().getColor(R.color.live_talk_volume));
					if(callback != null)
					{
						callback.onPressed(257);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		posY += barWidth;
		posY += (paddingY - labelHeight) / 2;
		
		pressLabel = addTextView(getContext(), container, 
				getResources().getString(R.string.LiveView_Press_Talk),
				getResources().getColor(R.color.live_talk_volume), 
				ScreenMetrics.titleTextSize, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 
				width, labelHeight, 0, posY, 1);
	}

	/**
	 * Uses buildUi's formulas for a new panel size, reading sizes from the children's current
	 * layout params. The label is placed from the bottom as height - labelHeight - (paddingY -
	 * labelHeight) / 2; with height 600, label 50 and paddingY 160, that is 495, the same as
	 * buildUi.
	 */
	public void updateLayout(boolean fullScreen) {
		int width = getLayoutParams().width;
		int height = getLayoutParams().height;
		
		int buttonWidth = closeButton.getLayoutParams().width;
		int titleHeight = titleView.getLayoutParams().height;
		int space8 = Dimens.talkMargin * ScreenMetrics.screenWidth / 640;
		// Outside full screen, the margin is scaled by screen height instead of width.
		if (! fullScreen) {
			space8 = Dimens.talkMargin * ScreenMetrics.screenHeight / 640;
		}
		int titleWidth = width - buttonWidth - space8 * 3;
		
		int barWidth = volumeView.getLayoutParams().width;
		int barHeight = volumeView.getLayoutParams().height;
		int labelHeight = pressLabel.getLayoutParams().height;
		
		container.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		int alpha = 230;
		// The background is fully opaque in full screen and at alpha 230 of 255 otherwise.
		if (fullScreen) {
			alpha = 255;
		}
		container.getBackground().setAlpha(alpha);
		
		titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				titleWidth, titleHeight, space8, 0));
	
		closeButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
				buttonWidth, buttonWidth, width - buttonWidth - space8, 
				(titleHeight - buttonWidth) / 2));

		int heightY = 0 + titleHeight;
		divider.setLayoutParams(new AbsoluteLayout.LayoutParams(
				width, 1, 0, heightY));
		
		int contentHeight = height - titleHeight - barWidth;
		int paddingY = contentHeight / 2;
		heightY += (paddingY - barHeight) / 2;
		volumeView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				barWidth, barHeight, (width - barWidth) / 2, heightY));
		
		heightY = titleHeight + paddingY;
		pressButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
				barWidth, barWidth, (width - barWidth) / 2, heightY));
		
		heightY = height - labelHeight;
		heightY -= (paddingY - labelHeight) / 2;
		pressLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				width, labelHeight, 0, heightY));
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setVolume(double db) {
		volumeView.setVolume(db);
	}

	public void setColor(int color) {
		volumeView.setPaintColor(color);
	}
	
	/** A live-page toolbar action while the panel is shown: close all (2) closes the talk as well. */
	public void handleToolbarAction(int id, boolean state) {
		// Other ids do nothing, and state is not read.
		if (id == 2 && callback != null) {
			callback.onCloseClicked();
		}
	}

	public interface TalkCallback
	{
		void onCloseClicked();
		void onPressed(int kind);
	}
}
