/*
 * Builds Android dialogs entirely in code, sizing each box in pixels from ScreenMetrics values and
 * the current orientation, and reports button taps to a ProgressListener along with an integer
 * dialog id. Three AlertDialog fields are reused across calls. buttonDialog is shared by the
 * prompt, confirm and text-input dialogs, progressDialog by the three spinner dialogs, and
 * messageDialog by the spinning message box, so a new dialog of one family replaces the one
 * already up. The prompt methods pass through showTypedDialog, while the text-input, progress and
 * message methods lay out their own views. Each family has matching dismiss methods, and
 * show/dismiss also manage one toast. All methods touch views, so they belong on the UI thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldefen.network.R;

import java.io.UnsupportedEncodingException;

public class PromptDialog {
	private Context context = null;
	/**
	 * Receives taps: onStart for the right or single button, onProgress for the left or Cancel
	 * button, and onFinish for the middle button of the three-button dialog. Every call site
	 * checks it for null first.
	 */
	private ProgressListener listener = null;
	private AlertDialog alertDialog = null;
	/**
	 * Created on first use by showButtonDialog or showTypedDialog and never set back to null, so
	 * its window size and theme come from whichever of the two created it.
	 */
	private AlertDialog buttonDialog = null;
	/**
	 * Built by the first of showProgress, showSaveProgress or showProgressWithMessage to run;
	 * later calls of any of the three show that same content again.
	 */
	private AlertDialog progressDialog = null;
	/**
	 * Set together with progressDialog on its first build; the reuse path restarts spinAnimation
	 * on this icon, so both must be non-null whenever progressDialog is.
	 */
	private ImageView progressIcon = null;
	/**
	 * Id of the latest button or typed dialog; the click handlers read this field when tapped, not
	 * a value captured at build time, so showing another dialog first changes the id they report.
	 */
	int dialogId = 0;
	/**
	 * Field from the latest showButtonDialog call; getInputText and hideKeyboard do nothing useful
	 * while it is null.
	 */
	private EditText inputField = null;
	private RotateAnimation spinAnimation = null;
	private InputFilter[] inputFilters = { new MaxLengthFilter(32) }; //最长32字节

	/**
	 * Views of the current message dialog, kept so setMessageText can change the text while it is
	 * open and dismissMessageDialog can stop the spin; all are reset to null on dismiss.
	 */
	private TextView messageView = null;
	private AlertDialog messageDialog = null;
	private ImageView messageIcon = null;
	private Animation messageSpinAnim = null;

	/**
	 * Only stores the references; no dialog exists until a show method runs.
	 */
	public PromptDialog(Context context, ProgressListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Type 1 equals OneType: one OK button that reports onStart with id -1; the empty label
	 * strings are not used in that case.
	 */
	public void showMessage(String text) {
		showTypedDialog(text, "", "", -1, 1, R.drawable.promp_box_promp);
	}

	/**
	 * Right button shows the OK string and reports onStart; left shows Cancel and reports
	 * onProgress.
	 */
	public void showPrompt(String text, int dialogId) {
		showTypedDialog(text,
				context.getString(R.string.Configure_Alarm_Trigger_OK),
				context.getString(R.string.Free_Version_Alert_Cancel),
				dialogId, TwoTypes, R.drawable.promp_box_promp);
	}

	/**
	 * The caller's label goes on the right button (onStart) and the OK string on the left button
	 * (onProgress).
	 */
	public void showPromptWithOk(String text, String rightBtn, int dialogId) {
		showTypedDialog(text, rightBtn,
				context.getString(R.string.Configure_Alarm_Trigger_OK),
				dialogId, TwoTypes, R.drawable.promp_box_promp);
	}

	/**
	 * rightBtn is the onStart button and leftBtn the onProgress button, both closing the dialog
	 * when tapped.
	 */
	public void showPromptWithButtons(String text, String rightBtn, String leftBtn, int dialogId) {
		showTypedDialog(text, rightBtn, leftBtn, dialogId, TwoTypes, R.drawable.promp_box_promp);
	}

	/**
	 * An imgId of -1 selects the default prompt icon; any other value is used as a drawable
	 * resource id.
	 */
	public void showPromptWithIcon(String text, int dialogId, int imgId) {
		int iconId = imgId;
		if(iconId == -1) {
			iconId = R.drawable.promp_box_promp;
		}
		showTypedDialog(text,
			context.getString(R.string.Configure_Alarm_Trigger_OK),
			context.getString(R.string.Free_Version_Alert_Cancel),
			dialogId, TwoTypes, iconId);
	}

	/**
	 * Same -1 icon rule as showPromptWithIcon, with caller-supplied button labels.
	 */
	public void showPromptWithIconButtons(String text, String rightBtn, String leftBtn,
						int dialogId, int imgId) {
		int iconId = imgId;
		if(iconId == -1) {
			iconId = R.drawable.promp_box_promp;
		}
		showTypedDialog(text, rightBtn, leftBtn, dialogId, TwoTypes, iconId);
	}

	/**
	 * Three buttons: leftBtn reports onProgress, a fixed middle button reports onFinish, rightBtn
	 * reports onStart, and each tap also dismisses.
	 */
	public void showConfirm(String text, String rightBtn, String leftBtn, int dialogId, int imgId) {
		int iconId = imgId;
		if(iconId == -1) {
			iconId = R.drawable.promp_box_promp;
		}
		showTypedDialog(text, rightBtn, leftBtn, dialogId, ThreeTypes, iconId);
	}

	/**
	 * Shows a non-cancelable box with a spinning icon on the left and a fixed tip text beside it.
	 * Example, portrait 720x1280: width 720 * 4 / 5 = 576, icon side 1280 * 70 / 1136 = 78.
	 */
	public void showProgress() {
		int dialogWidth = 0;
		int dialogHeight = 0;
		int iconWidth = 0;
		int iconHeight = 0;
		int iconMargin = 0;
		int iconTop = 0;

		// In landscape the dialog width is taken from screenHeight instead of screenWidth; the
		// icon and margin formulas are identical in both branches.
		boolean isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandScape) {
			dialogWidth = ScreenMetrics.screenHeight * 4 / 5;
			iconWidth = ScreenMetrics.screenHeight * 70 / 1136;
			iconHeight = iconWidth;
			iconMargin = Dimens.progressMargin * ScreenMetrics.screenWidth / 640;
			iconTop = iconMargin;
			// Height wraps the icon with the same margin above and below it.
			dialogHeight = iconTop + iconHeight + iconMargin;
		} else {
			dialogWidth = ScreenMetrics.screenWidth * 4 / 5;
			iconWidth = ScreenMetrics.screenHeight * 70 / 1136;
			iconHeight = iconWidth;
			iconMargin = Dimens.progressMargin * ScreenMetrics.screenWidth / 640;
			iconTop = iconMargin;
			dialogHeight = iconTop + iconHeight + iconMargin;
		}

		// Reuse path: the content built on the first call stays, so its sizes and label are kept.
		// cancel then show brings the dialog back, and the spin is started again on the existing
		// icon.
		if(progressDialog != null) {
			progressDialog.cancel();
			progressDialog.show();
			progressIcon.startAnimation(spinAnimation);
		} else {
			// Not cancelable, so back presses and outside taps leave it up until dismissProgress
			// or dismiss is called.
			progressDialog = new AlertDialog.Builder(context).create();
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setLayout(dialogWidth, dialogHeight);
			// show runs before setContentView so the AlertDialog has installed its own layout,
			// which the custom view then replaces; in the other order the dialog would overwrite
			// the custom view when it is created.
			progressDialog.show();

			BaseView rootView = new BaseView(context);
			AbsoluteLayout.LayoutParams rootLayoutParams = new AbsoluteLayout.LayoutParams(
					dialogWidth, dialogHeight, 0, 0);
			rootView.setLayoutParams(rootLayoutParams);
			rootView.setBackgroundResource(R.drawable.background_promp_box);
			progressDialog.setContentView(rootView);
			progressDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			progressIcon = rootView.addImageView(context, rootView,
					R.drawable.progressbar1, iconWidth, iconHeight, 
					iconMargin, iconTop, 
					1);

			// Turns 0 to 360 degrees about the icon centre every 1500 ms at constant speed; a
			// repeat count of -1 repeats it without end.
			spinAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lin = new LinearInterpolator();
			spinAnimation.setInterpolator(lin);
			spinAnimation.setDuration(1500);
			spinAnimation.setRepeatCount(-1);
			progressIcon.setAnimation(spinAnimation);
			progressIcon.startAnimation(spinAnimation);

			// Label fills the width right of the icon, starting at x = iconWidth + iconMargin and
			// spanning the full dialog height, so centre gravity places the text in the middle of
			// that area.
			TextView label = rootView.addTextView(context, rootView,
					context.getString(R.string.Skin_ProgressView_Tip),
					dialogWidth - iconWidth - iconMargin, dialogHeight, 
					iconWidth + iconMargin, 0,
					1);
			label.setGravity(Gravity.CENTER);
			label.setTextSize(ScreenMetrics.labelTextSize);
			label.setTextColor(context.getResources().getColor(R.color.showmessage_text));
		}
	}

	/** Whether one of its dialogs is up. */
	public boolean isShowing() {
		// The toast is not checked, and a dialog that was dismissed but kept reports false here.
		for (AlertDialog dialog : new AlertDialog[] {alertDialog, buttonDialog, progressDialog, messageDialog}) {
			if (dialog != null && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hides but keeps the dialog, so the next progress call reuses it.
	 */
	public void dismissProgress() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Needed after the OK button of showButtonDialog, which does not close the dialog itself.
	 */
	public void dismissButtonDialog() {
		if(buttonDialog != null) {
			buttonDialog.dismiss();
		}
	}

	/**
	 * Text-entry dialog: message on top, a single-line field limited to 32 UTF-8 bytes, then
	 * Cancel and OK, all at absolute pixel positions inside a BaseView. Cancel reports onProgress
	 * and closes. OK reports onStart and leaves the dialog open, so the caller can read
	 * getInputText and then call dismissButtonDialog.
	 */
	public void showButtonDialog(String text, int dialogId,
			String message, String hint) {
		int dialogWidth = 0;
		int dialogHeight = 0;
		int textHeight = 0;
		int btnHeight = 0;
		int editWidth = 0;
		int editHeight = 0;
		int editL = 0;
		int editTop = 0;
		int divideW = 0;
		boolean isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandScape) {
			dialogWidth = ScreenMetrics.screenHeight * 4 / 5;
			dialogHeight = ScreenMetrics.screenWidth * 272 / 1136;
			btnHeight = ScreenMetrics.screenWidth * 86 / 1136;
			editHeight = ScreenMetrics.screenWidth * 80 / 1136;
			editWidth = ScreenMetrics.screenHeight * 20 / 640;
			editL = editWidth;
			editTop = ScreenMetrics.screenWidth * 30 / 1136;
			textHeight = dialogHeight - btnHeight - 1 - editTop - editHeight;
			divideW = 1;
		} else {
			dialogWidth = ScreenMetrics.screenWidth * 4 / 5;
			dialogHeight = ScreenMetrics.screenHeight * 272 / 1136;
			btnHeight = ScreenMetrics.screenHeight * 86 / 1136;
			editHeight = ScreenMetrics.screenHeight * 80 / 1136;
			editWidth = ScreenMetrics.screenWidth * 20 / 640;
			editL = editWidth;
			editTop = ScreenMetrics.screenHeight * 30 / 1136;
			// Portrait 720x1280 example: dialogWidth 576, dialogHeight 306, btnHeight 90,
			// editHeight 90, side inset 22, editTop 33, giving textHeight = 306 - 90 - 1 - 33 - 90
			// = 92.
			textHeight = dialogHeight - btnHeight - 1 - editTop - editHeight;
			divideW = 1;
		}
		// Two equal buttons around a one-pixel divider: (576 - 1) / 2 = 287 each, with the right
		// one starting at 288.
		int btnWidth = (dialogWidth - divideW) / 2;

		// An existing dialog is hidden here and has its content rebuilt below; the fixed window
		// size is applied only when this call creates it.
		if (buttonDialog != null) {
			buttonDialog.cancel();
		} else {
			buttonDialog = new AlertDialog.Builder(context).create();
			buttonDialog.setCancelable(false);
			buttonDialog.getWindow().setLayout(dialogWidth, dialogHeight);
		}
		// Stored before anything is shown so taps on the new buttons report this call's id.
		this.dialogId = dialogId;
		buttonDialog.show();
		BaseView viewContainer = new BaseView(context);
		AbsoluteLayout.LayoutParams familyLayout = new AbsoluteLayout.LayoutParams(
				dialogWidth, dialogHeight, 0, 0);
		viewContainer.setLayoutParams(familyLayout);
		viewContainer.setBackgroundResource(R.drawable.promp_box_fav_bg);
		buttonDialog.setContentView(viewContainer);
		// Second show, after the custom content is in place; the first one let the AlertDialog
		// install its layout before setContentView replaced it.
		buttonDialog.show();
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no text field of its own, which keeps
		// the soft keyboard away. Clearing it and NOT_FOCUSABLE lets the field take input, and the
		// soft input mode asks for the keyboard to open.
		buttonDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		buttonDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		TextView view = viewContainer.addTextView(this.context,
					viewContainer, message, dialogWidth,
					textHeight, 0, 0, 1);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(ScreenMetrics.textSize);
		view.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));

		// Field spans the dialog width minus the inset on each side (576 - 2 * 22 = 532 in the
		// example), starting at x = 22 directly under the message at y = textHeight.
		inputField = viewContainer.addEditText(this.context,
				viewContainer, "", dialogWidth - editWidth * 2,
				editHeight, editL, textHeight, 1, 1);
		inputField.setTextSize(ScreenMetrics.labelTextSize);
		inputField.setSingleLine();
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// After each change, text over 32 UTF-8 bytes is replaced by the trimmed part
					// before the edit point, dropping anything after it, and the cursor moves to
					// its end. Example: ten 3-byte characters (30 bytes) plus an eleventh typed at
					// start 10 makes 33 bytes, so the text falls back to the first ten. That
					// setText fires this watcher again with text that fits, so it does not repeat.
					String temp = s.subSequence(0, start).toString().trim();
					if (s.toString().getBytes("UTF-8").length > 32) {
						inputField.setText(temp);
						inputField.setSelection(temp.trim().length());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// An empty text shows the hint instead. text must not be null, because equals is called on
		// it.
		if (text.equals("")) {
			inputField.setHint(hint);
			inputField.setHintTextColor(context.getResources().getColor(R.color.common_text_hint));
		} else {
			inputField.setText(text);
			//XXX 光标不处在第一个字符后面
			inputField.setSelection(inputField.getText().toString().trim().length() > 31 ? 31
					: inputField.getText().toString().trim().length());
		}

		// One-pixel horizontal line at y = textHeight + editHeight + editTop (215 in the example);
		// the buttons start one pixel lower.
		viewContainer.addTextView(this.context, viewContainer,
						"", dialogWidth, 1, 0, textHeight + editHeight
								+ editTop, 1).setBackgroundColor(context.getResources().getColor(R.color.common_line));

		TextView cancelButton = null;
		cancelButton = viewContainer.addTextView(this.context, viewContainer,
							this.context.getString(R.string.Free_Version_Alert_Cancel),
							btnWidth, btnHeight, 0,
							textHeight + 1 + editHeight + editTop, 1);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
		cancelButton.setTextSize(ScreenMetrics.textSize);
		cancelButton.setBackgroundResource(R.drawable.promp_box_left_btn_click);
		// Cancel reports onProgress with the stored id and then closes the dialog.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onProgress(PromptDialog.this.dialogId);
				}
				if (buttonDialog != null) {
					buttonDialog.dismiss();
				}
			}
		});

		// Vertical divider, divideW wide, at x = btnWidth between the two buttons.
		viewContainer.addTextView(this.context, viewContainer, "", divideW,
						btnHeight, btnWidth, textHeight + 1 + editHeight
								+ editTop, 1).setBackgroundColor(context.getResources().getColor(R.color.common_line));

		TextView submitButton = viewContainer
						.addTextView(this.context, viewContainer,
							this.context
									.getString(R.string.Configure_Alarm_Trigger_OK),
							btnWidth, btnHeight, btnWidth
									+ divideW, textHeight + 1 + editHeight
									+ editTop, 1);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
		submitButton.setTextSize(ScreenMetrics.textSize);
		submitButton.setBackgroundResource(R.drawable.promp_box_right_btn_click);
		// OK only reports onStart; the dialog stays up until the caller dismisses it.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onStart(PromptDialog.this.dialogId);
				}
			}
		});
	}


	/**
	 * Values for showTypedDialog's type; any other value shows only the icon and text, with no
	 * buttons.
	 */
	final static int OneType = 1;
	final static int TwoTypes = 2;
	final static int ThreeTypes = 3;

	/**
	 * Shared builder for the prompt family. It fills the window with a full-size background and
	 * centres a box holding an icon, the text and a button row chosen by type. Every button calls
	 * the listener and then dismisses.
	 */
	@SuppressLint("ResourceAsColor")
	void showTypedDialog(String text, String strRight, String strLeft,
			int dialogId, final int type, int imgId) {
		int btnHeight = 0;
		int halfWidth = 0;
		int dialogWidth = 0;
		int dialogHeight = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		int imgWidth = 0;
		int imgHeight = 0;
		int imgMargin = 0;
		int textHeight = 0;
		int realScreenWidth = 0;
		boolean isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandScape) {
			realScreenWidth = ScreenMetrics.screenHeight;
			dialogWidth = realScreenWidth * 4 / 5;
			// Rounding the width down to a multiple of 6 makes both halves and thirds whole
			// pixels. For example, 1000 wide gives 800, trimmed to 798, so halves of 399 and
			// thirds of 266 tile it exactly.
			dialogWidth -= dialogWidth % 6;
			dialogHeight = ScreenMetrics.screenWidth * 192 / 1136;
			// 0.3 * width / 1136 is below 1 for any width under 3787 pixels, and the clamp then
			// gives a one-pixel line.
			lineWidth = (int)(0.3 * ScreenMetrics.screenWidth / 1136);
			lineWidth = lineWidth < 1 ? 1 : lineWidth;
			btnHeight = 80 * ScreenMetrics.screenWidth / 1136;
			imgWidth = 104 * ScreenMetrics.screenWidth / 1136;
			imgHeight = imgWidth;
			imgMargin = Dimens.iconTopMargin * ScreenMetrics.screenHeight / 640;
		} else  {
			realScreenWidth = ScreenMetrics.screenWidth;
			dialogWidth = realScreenWidth * 4 / 5;
			dialogWidth -= dialogWidth % 6;
			dialogHeight = ScreenMetrics.screenHeight * 192 / 1136;
			lineWidth = (int)(0.3 * ScreenMetrics.screenWidth / 1136);
			lineWidth = lineWidth < 1 ? 1 : lineWidth;
			btnHeight = 80 * ScreenMetrics.screenHeight / 1136;
			imgWidth = 104 * ScreenMetrics.screenHeight / 1136;
			imgHeight = imgWidth;
			imgMargin =  Dimens.iconTopMargin * ScreenMetrics.screenWidth / 640;
		}
		lineHeight = lineWidth;
		halfWidth = dialogWidth / 2;
		textHeight = dialogHeight - btnHeight - lineHeight;

		// The existing dialog is cancelled and refilled in place; the MyDialog style and full-size
		// window apply only when it is created here.
		if (buttonDialog != null) {
			buttonDialog.cancel();
		} else {
			buttonDialog = new AlertDialog.Builder(context,
					R.style.MyDialog).create();
			buttonDialog.setCancelable(false);
			// Full-size window so the dialog_background root can cover the screen while the
			// message box is centred inside it.
			buttonDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		this.dialogId = dialogId;
		buttonDialog.show();
		LinearLayout al = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		al.setLayoutParams(lp);
		al.setBackgroundResource(R.drawable.dialog_background);
		al.setOrientation(LinearLayout.VERTICAL);
		al.setGravity(Gravity.CENTER);
		buttonDialog.setContentView(al);
		buttonDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//去除顶部通知窗口
		if(ScreenMetrics.fullScreen) {
			WindowManager.LayoutParams attrs = buttonDialog.getWindow().getAttributes();
	        attrs.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
	        buttonDialog.getWindow().setAttributes(attrs);
		} else {
			WindowManager.LayoutParams attrs = buttonDialog.getWindow().getAttributes();
	        attrs.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
	        buttonDialog.getWindow().setAttributes(attrs);
		}

		// The box is dialogWidth wide but wraps its content height, so long text makes it taller
		// instead of being cut at dialogHeight.
		LinearLayout msgBox = new LinearLayout(context);
		LinearLayout.LayoutParams lpMsgBox = new LinearLayout.LayoutParams(
				dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpMsgBox.gravity = Gravity.CENTER;
		msgBox.setLayoutParams(lpMsgBox);
		msgBox.setBackgroundResource(R.drawable.background_promp_box);
		msgBox.setOrientation(LinearLayout.VERTICAL);
		al.addView(msgBox);

		ImageView i = new ImageView(context);
		i.setBackgroundResource(imgId);
		LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(imgWidth, imgHeight);
		lpImage.topMargin = imgMargin;
		lpImage.gravity = Gravity.CENTER;
		i.setLayoutParams(lpImage);
		msgBox.addView(i);

		TextView textLabel = new TextView(context);
		LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(
				dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Half the icon margin above the text, a full margin on the other sides.
		textLabel.setPadding(imgMargin, imgMargin/2, imgMargin, imgMargin);
		textLabel.setLayoutParams(lpText);
		textLabel.setMinHeight(textHeight - btnHeight);
		textLabel.setGravity(Gravity.CENTER);
		textLabel.setTextSize(ScreenMetrics.textSize);
		textLabel.setText(text);
		textLabel.setTextColor(context.getResources().getColor(R.color.showmessage_text));
		msgBox.addView(textLabel);

		// Left, middle and right thirds report onProgress, onFinish and onStart respectively.
		if (type == ThreeTypes) {
			int widthThird = dialogWidth / 3;

			AbsoluteLayout layoutGroup = new AbsoluteLayout(context);
			LinearLayout.LayoutParams groupLP = new LinearLayout.LayoutParams(dialogWidth, btnHeight);
			layoutGroup.setLayoutParams(groupLP);
			msgBox.addView(layoutGroup);

			TextView btnLeft = new TextView(context);
			AbsoluteLayout.LayoutParams lpLeft = new AbsoluteLayout.LayoutParams(
					widthThird, btnHeight, 0, 0);
			btnLeft.setLayoutParams(lpLeft);
			btnLeft.setText(strLeft);
			btnLeft.setGravity(Gravity.CENTER);
			btnLeft.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
			btnLeft.setTextSize(ScreenMetrics.textSize);
			btnLeft.setBackgroundResource(R.drawable.promp_box_left_btn_click);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onProgress(PromptDialog.this.dialogId);
					}
					if (buttonDialog != null) {
						buttonDialog.dismiss();
					}
				}
			});
			layoutGroup.addView(btnLeft);

			TextView btnMiddle = new TextView(context);
			AbsoluteLayout.LayoutParams lpMiddle = new AbsoluteLayout.LayoutParams(
					widthThird, btnHeight, widthThird, 0);
			btnMiddle.setLayoutParams(lpMiddle);
			btnMiddle.setText(context.getString(R.string.ShowMessage_No));
			btnMiddle.setGravity(Gravity.CENTER);
			btnMiddle.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
			btnMiddle.setTextSize(ScreenMetrics.textSize);
			btnMiddle.setBackgroundResource(R.drawable.promp_box_center_btn_click);
			btnMiddle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFinish(PromptDialog.this.dialogId);
					}
					if (buttonDialog != null) {
						buttonDialog.dismiss();
					}
				}
			});
			layoutGroup.addView(btnMiddle);

			TextView btnRight = new TextView(context);
			AbsoluteLayout.LayoutParams lpRight = new AbsoluteLayout.LayoutParams(
					widthThird, btnHeight, widthThird * 2, 0);
			btnRight.setLayoutParams(lpRight);
			btnRight.setText(strRight);
			btnRight.setGravity(Gravity.CENTER);
			btnRight.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
			btnRight.setTextSize(ScreenMetrics.textSize);
			btnRight.setBackgroundResource(R.drawable.promp_box_right_btn_click);
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onStart(PromptDialog.this.dialogId);
					}
					if (buttonDialog != null) {
						buttonDialog.dismiss();
					}
				}
			});
			layoutGroup.addView(btnRight);

			TextView lineLeft = new TextView(context);
			lineLeft.setBackgroundColor(context.getResources().getColor(R.color.common_line));
			// Dividers are 4/5 of the button height with 1/10 above, so they sit centred in the
			// row: 72 px tall from y = 9 in the example.
			layoutGroup.addView(lineLeft, new AbsoluteLayout.LayoutParams(lineWidth, btnHeight * 4/5, widthThird, btnHeight / 10));

			TextView lineRight = new TextView(context);
			lineRight.setBackgroundColor(context.getResources().getColor(R.color.common_line));
			layoutGroup.addView(lineRight, new AbsoluteLayout.LayoutParams(lineWidth, btnHeight * 4/5, widthThird * 2, btnHeight / 10));
		} else if(type == TwoTypes) {
			AbsoluteLayout layoutGroup = new AbsoluteLayout(context);
			LinearLayout.LayoutParams groupLP = new LinearLayout.LayoutParams(dialogWidth, btnHeight);
			layoutGroup.setLayoutParams(groupLP);
			msgBox.addView(layoutGroup);

			TextView btnLeft = new TextView(context);
			AbsoluteLayout.LayoutParams lpLeft = new AbsoluteLayout.LayoutParams(
					halfWidth, btnHeight, 0, 0);
			btnLeft.setLayoutParams(lpLeft);
			btnLeft.setText(strLeft);
			btnLeft.setGravity(Gravity.CENTER);
			btnLeft.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
			btnLeft.setTextSize(ScreenMetrics.textSize);
			btnLeft.setBackgroundResource(R.drawable.promp_box_left_btn_click);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onProgress(PromptDialog.this.dialogId);
					}
					if (buttonDialog != null) {
						buttonDialog.dismiss();
					}
				}
			});
			layoutGroup.addView(btnLeft);

			TextView btnRight = new TextView(context);
			AbsoluteLayout.LayoutParams lpRight = new AbsoluteLayout.LayoutParams(
					halfWidth, btnHeight, halfWidth, 0);
			btnRight.setLayoutParams(lpRight);
			btnRight.setText(strRight);
			btnRight.setGravity(Gravity.CENTER);
			btnRight.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
			btnRight.setTextSize(ScreenMetrics.textSize);
			btnRight.setBackgroundResource(R.drawable.promp_box_right_btn_click);
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onStart(PromptDialog.this.dialogId);
					}
					if (buttonDialog != null) {
						buttonDialog.dismiss();
					}
				}
			});
			layoutGroup.addView(btnRight);

			TextView lineMiddle = new TextView(context);
			lineMiddle.setBackgroundColor(context.getResources().getColor(R.color.common_line));
			// Subtracting half the line width centres the divider; for a one-pixel line that half
			// is 0, so it starts at x = 288.
			layoutGroup.addView(lineMiddle, new AbsoluteLayout.LayoutParams(lineWidth, btnHeight * 4/5, halfWidth - lineWidth/2, btnHeight / 10));
		} else if(type == OneType) {
            // The single button always shows the OK string and reports onStart; strRight and
            // strLeft are not used here.
            TextView button = new TextView(context);
            LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                    dialogWidth, btnHeight);
            button.setLayoutParams(lpLeft);
            button.setText(context.getString(R.string.Configure_Alarm_Trigger_OK));
            button.setGravity(Gravity.CENTER);
            button.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            button.setTextSize(ScreenMetrics.buttonTextSize);
            button.setBackgroundResource(R.drawable.promp_box_whole_btn_click);
            button.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		if (listener != null) {
            			listener.onStart(PromptDialog.this.dialogId);
            		}
            		if (buttonDialog != null) {
            			buttonDialog.dismiss();
            		}
            	}
            });
            msgBox.addView(button);
		}
	}

	//XXX 参考showButtonDialog
	public String getInputText() {
		// Returns the trimmed text of the last showButtonDialog field, or an empty string if none
		// has been built; the field can still be read after its dialog is dismissed.
		String content = "";
		if (inputField != null) {
			content = inputField.getText().toString().trim();
		}
		return content;
	}

	/**
	 * Same layout and reuse as showProgress, but the icon size comes from Dimens.progressIconSize
	 * and the label is a save string in another colour and size.
	 */
	public void showSaveProgress() {
		int dialogWidth = 0;
		int dialogHeight = 0;
		int iconWidth = 0;
		int iconHeight = 0;
		int iconMargin = 0;
		int iconTop = 0;

		boolean isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandScape) {
			dialogWidth = ScreenMetrics.screenHeight * 4 / 5;
			iconWidth = Dimens.progressIconSize * ScreenMetrics.screenHeight / 1136;
			iconHeight = iconWidth;
			iconMargin = Dimens.progressMargin * ScreenMetrics.screenWidth / 640;
			iconTop = iconMargin;
			dialogHeight = iconTop + iconHeight + iconMargin;
		} else {
			dialogWidth = ScreenMetrics.screenWidth * 4 / 5;
			iconWidth = Dimens.progressIconSize * ScreenMetrics.screenHeight / 1136;
			iconHeight = iconWidth;
			iconMargin = Dimens.progressMargin * ScreenMetrics.screenWidth / 640;
			iconTop = iconMargin;
			dialogHeight = iconTop + iconHeight + iconMargin;
		}

		// If progressDialog already exists, built by this or another progress method, its existing
		// label is shown unchanged.
		if(progressDialog != null) {
			progressDialog.cancel();
			progressDialog.show();
			progressIcon.startAnimation(spinAnimation);
		} else {
			progressDialog = new AlertDialog.Builder(context).create();
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setLayout(dialogWidth, dialogHeight);
			progressDialog.show();

			BaseView rootView = new BaseView(context);
			AbsoluteLayout.LayoutParams rootLayoutParams = new AbsoluteLayout.LayoutParams(
					dialogWidth, dialogHeight, 0, 0);
			rootView.setLayoutParams(rootLayoutParams);
			rootView.setBackgroundResource(R.drawable.background_promp_box);
			progressDialog.setContentView(rootView);
			progressDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			progressIcon = rootView.addImageView(context, rootView,
					R.drawable.progressbar1, iconWidth, iconHeight, 
					iconMargin, iconTop, 
					1);

			spinAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lin = new LinearInterpolator();
			spinAnimation.setInterpolator(lin);
			spinAnimation.setDuration(1500);
			spinAnimation.setRepeatCount(-1);
			progressIcon.setAnimation(spinAnimation);
			progressIcon.startAnimation(spinAnimation);

			TextView label = rootView.addTextView(context, rootView,
					context.getString(R.string.Configure_Alarm_AreaSet_Save),
					dialogWidth - iconWidth - iconMargin, dialogHeight, 
					iconWidth + iconMargin, 0,
					1);
			label.setGravity(Gravity.CENTER);
			label.setTextSize(ScreenMetrics.textSize);
			label.setTextColor(context.getResources().getColor(R.color.dropview_text));
		}
	}

	/**
	 * Progress box labelled with the caller's message when it is first built; on reuse the
	 * existing content, label included, is shown again.
	 */
	public void showProgressWithMessage(String message) {
		int dialogWidth = 0;
		int dialogHeight = 0;
		int iconWidth = 0;
		int iconHeight = 0;
		int iconMargin = 0;
		int iconTop = 0;

		boolean isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandScape) {
			dialogWidth = ScreenMetrics.screenHeight * 4 / 5;
			iconWidth = Dimens.progressIconSize * ScreenMetrics.screenHeight / 1136;
			iconHeight = iconWidth;
			iconMargin = Dimens.progressMargin * ScreenMetrics.screenWidth / 640;
			iconTop = iconMargin;
			dialogHeight = iconTop + iconHeight + iconMargin;
		} else {
			dialogWidth = ScreenMetrics.screenWidth * 4 / 5;
			iconWidth = Dimens.progressIconSize * ScreenMetrics.screenHeight / 1136;
			iconHeight = iconWidth;
			iconMargin = Dimens.progressMargin * ScreenMetrics.screenWidth / 640;
			iconTop = iconMargin;
			dialogHeight = iconTop + iconHeight + iconMargin;
		}

		if(progressDialog != null) {
			progressDialog.cancel();
			progressDialog.show();
			progressIcon.startAnimation(spinAnimation);
		} else {
			progressDialog = new AlertDialog.Builder(context).create();
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setLayout(dialogWidth, dialogHeight);
			progressDialog.show();

			BaseView rootView = new BaseView(context);
			AbsoluteLayout.LayoutParams rootLayoutParams = new AbsoluteLayout.LayoutParams(
					dialogWidth, dialogHeight, 0, 0);
			rootView.setLayoutParams(rootLayoutParams);
			rootView.setBackgroundResource(R.drawable.background_promp_box);
			progressDialog.setContentView(rootView);
			progressDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			progressIcon = rootView.addImageView(context, rootView,
					R.drawable.progressbar1, iconWidth, iconHeight, 
					iconMargin, iconTop, 
					1);

			spinAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lin = new LinearInterpolator();
			spinAnimation.setInterpolator(lin);
			spinAnimation.setDuration(1500);
			spinAnimation.setRepeatCount(-1);
			progressIcon.setAnimation(spinAnimation);
			progressIcon.startAnimation(spinAnimation);

			TextView label = rootView.addTextView(context, rootView,
					message,
					dialogWidth - iconWidth - iconMargin, dialogHeight, 
					iconWidth + iconMargin, 0,
					1);
			label.setGravity(Gravity.CENTER);
			label.setTextSize(ScreenMetrics.textSize);
			label.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
		}
	}

	/**
	 * Box with a spinning icon, the caller's text and one Cancel-labelled button, rebuilt on every
	 * call; setMessageText can change the text while it is open. Unlike the other dialogs, the
	 * button reports the dialogId argument, not the shared field.
	 */
	public void showMessageDialog(String text, int dialogId, int imgId) {
		int btnHeight = 0;
		int halfWidth = 0;
		int dialogWidth = 0;
		int dialogHeight = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		int imgWidth = 0;
		int imgHeight = 0;
		int imgMargin = 0;
		int textHeight = 0;
		int realScreenWidth = 0;
		boolean isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandScape) {
			realScreenWidth = ScreenMetrics.screenHeight;
			dialogWidth = realScreenWidth * 4 / 5;
			dialogWidth -= dialogWidth % 6;
			dialogHeight = ScreenMetrics.screenWidth * 192 / 1136;

			lineWidth = (int)(0.3 * ScreenMetrics.screenWidth / 1136);
			lineWidth = lineWidth < 1 ? 1 : lineWidth;
			btnHeight = 80 * ScreenMetrics.screenWidth / 1136;
			imgWidth = 104 * ScreenMetrics.screenWidth / 1136;
			imgHeight = imgWidth;
			imgMargin = Dimens.iconTopMargin * ScreenMetrics.screenHeight / 640;
		} else  {
			realScreenWidth = ScreenMetrics.screenWidth;
			dialogWidth = realScreenWidth * 4 / 5;
			dialogWidth -= dialogWidth % 6;
			dialogHeight = ScreenMetrics.screenHeight * 192 / 1136;

			lineWidth = (int)(0.3 * ScreenMetrics.screenWidth / 1136);
			lineWidth = lineWidth < 1 ? 1 : lineWidth;
			btnHeight = 80 * ScreenMetrics.screenHeight / 1136;
			imgWidth = 104 * ScreenMetrics.screenHeight / 1136;
			imgHeight = imgWidth;
			imgMargin = Dimens.iconTopMargin * ScreenMetrics.screenWidth / 640;
		}
		lineHeight = lineWidth;
		halfWidth = dialogWidth / 2;
		textHeight = dialogHeight - btnHeight - lineHeight;

		// The window size is set only on creation; dismissMessageDialog nulls the dialog, so the
		// next call creates it with current sizes.
		if (messageDialog != null) {
			messageDialog.cancel();
		} else {
			messageDialog = new AlertDialog.Builder(context).create();
			messageDialog.setCancelable(false);
			messageDialog.getWindow().setLayout(dialogWidth, dialogHeight);
		}
		// show before setContentView, as in the other builders, so the custom content replaces the
		// AlertDialog layout.
		messageDialog.show();
		LinearLayout al = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				dialogWidth,  
				LinearLayout.LayoutParams.WRAP_CONTENT);
		al.setLayoutParams(lp);
		al.setBackgroundResource(R.drawable.background_promp_box);
		al.setOrientation(LinearLayout.VERTICAL);
		messageDialog.setContentView(al);
		messageDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		messageIcon = new ImageView(context);
		messageIcon.setBackgroundResource(imgId);
		LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(imgWidth, imgHeight);
		lpImage.topMargin = imgMargin;
		// Centres the icon with a left margin: (576 - 117) / 2 = 229 in the portrait 720x1280
		// case.
		lpImage.leftMargin = ((dialogWidth - imgWidth ) / 2);
		messageIcon.setLayoutParams(lpImage);
		al.addView(messageIcon);
		messageSpinAnim = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		messageSpinAnim.setInterpolator(lin);
		messageSpinAnim.setDuration(1500);
		messageSpinAnim.setRepeatCount(-1);
		// Spins without end until dismissMessageDialog clears the animation.
		messageIcon.startAnimation(messageSpinAnim);

		messageView = new TextView(context);
		LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(
				dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		messageView.setPadding(imgMargin, imgMargin/2, imgMargin, imgMargin);
		messageView.setLayoutParams(lpText);
		messageView.setMinHeight(textHeight - btnHeight);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(ScreenMetrics.textSize);
		messageView.setText(text);
		messageView.setTextColor(context.getResources().getColor(R.color.showmessage_text));
		al.addView(messageView);

        TextView button = new TextView(context);
        LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                dialogWidth, btnHeight);
        button.setLayoutParams(lpLeft);
        button.setText(context.getString(R.string.Free_Version_Alert_Cancel));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
        button.setTextSize(ScreenMetrics.buttonTextSize);
        button.setBackgroundResource(R.drawable.promp_box_whole_btn_click);
        button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (listener != null) {
        			// dialogId here is the method parameter, so each button reports the id it was
        			// built with.
        			listener.onStart(dialogId);
        		}
        		if (messageDialog != null) {
        			messageDialog.dismiss();
        		}
        	}
        });
        al.addView(button);
	}

	/**
	 * Has no effect unless a message dialog has been built since the last dismissMessageDialog.
	 */
	public void setMessageText(String text) {
		if(messageView != null) {
			messageView.setText(text);
		}
	}

	/**
	 * Hides the dialog and drops it along with its icon and animation, so the next
	 * showMessageDialog starts fresh; a second call finds everything null and does nothing.
	 */
	public void dismissMessageDialog() {
		if(messageDialog != null) {
			//TODO 是否需要这样操作下面的对象
			messageDialog.dismiss();
			messageDialog = null;
		}

		if(messageIcon != null) {
			messageIcon.clearAnimation();
			messageIcon = null;
		}

		if(messageSpinAnim != null) {
			messageSpinAnim.cancel();
			messageSpinAnim = null;
		}
	}

	//关闭键盘
	public void hideKeyboard() {
		// No input field has been built yet, so there is no window to take the keyboard from.
		if (inputField == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager)inputField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// HIDE_NOT_ALWAYS hides the keyboard unless the user explicitly opened it.
			imm.hideSoftInputFromWindow(inputField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** The toast last shown by show, until dismiss. */
	private android.widget.Toast toast = null;

	/** Shows text as a long toast placed by gravity (e.g. Gravity.CENTER) (DeviceInfoPanel). */
	public void show(String text, int gravity) {
		// Cancels any earlier toast first, and also hides progressDialog, because dismiss calls
		// dismissProgress.
		dismiss();
		toast = android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG);
		// Offsets are zero, so the toast sits exactly where the gravity places it.
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/** Takes away what show or showProgress put up (DeviceInfoPanel, ServerListViewLayout). */
	public void dismiss() {
		// buttonDialog and messageDialog are left as they are.
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		dismissProgress();
	}
}
