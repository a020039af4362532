/*
 * Builds and drives a full-screen Android form for entering a person's face-feature details and
 * sending them, with a face image, to a device client. initView must run after setDevice and
 * setCallBack. It sizes everything from ScreenMetrics, lays out the title bar, the scrolling form
 * and the save bar, stores the callback's shouldRetry result as hasLimitConfig, invokes the
 * callback's onFailed hook, and shows a loading overlay guarded by a 30-second timer. Group data
 * arrives through postGroupList and the save result through onCreateFaceFeatureReply. Both are
 * funnelled onto replyHandler, which cancels the pending timer, hides the overlay and updates the
 * form. The start/end time rows are enabled or greyed from three places using the same four-view
 * styling.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DialogSpinner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FaceFeatureView extends BaseView {

    /**
     * Message codes for the two timeouts. Because they are final and initialised with constants,
     * ReplyHandler can use them directly as switch case labels. They must stay distinct from the
     * 16384 code used for group-list messages.
     */
    final int saveTimeoutWhat = 3;
    final int listTimeoutWhat = 4;

    private Context context;
    private AbsoluteLayout contentLayout;
    private BaseView titleBar;

    private TextView titleText;

    private int backButtonSize;
    private int horizontalPadding;
    private int rowHeightSmall;
    private int titleBarHeight;
    private int bottomBarHeight;
    private int screenWidth;
    private int screenHeight;

    private String deviceId;
    private int channel;

    private DateTimePicker startTimePicker;
    private DateTimePicker endTimePicker;
    private DateTimePicker birthdayPicker;

    private AbsoluteLayout formLayout;
    private ScrollView scrollView;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView startTimeLabel;
    private TextView endTimeLabel;
    private TextView startArrow;
    private TextView endArrow;
    private EditText nameEdit;
    private DialogSpinner genderSpinner;
    private TextView birthdayText;
    private EditText nativePlaceEdit;
    private DialogSpinner idTypeSpinner;
    private EditText idNumberEdit;
    private EditText numberEdit;
    private EditText phoneEdit;
    private AbsoluteLayout startTimeRow;
    private AbsoluteLayout endTimeRow;
    private DialogSpinner groupSpinner;
    private SwitchView limitSwitch;

    /**
     * Group list last delivered by setGroupList. saveFaceFeature searches it by id to get the key,
     * name and type sent to the device, and treats null as no group available.
     */
    private FaceModels.FaceConfig groupConfig;
    /**
     * Result of the callback's shouldRetry at init. When true, the limit switch row is shown,
     * setGroupList always enables the time rows, and group selection no longer changes them; only
     * the switch does. When false, the switch row is hidden and the time rows follow whether the
     * selected group's type is limited.
     */
    private boolean hasLimitConfig;

    private FaceFeatureCallback callback;
    /**
     * Recreated by every startTimeout call, so the field only holds the most recent timer;
     * ReplyHandler and the reply Runnable cancel that one.
     */
    private Timer timeoutTimer;
    private TimerTask timeoutTask;

    /**
     * Arms a one-shot 30-second timeout. The TimerTask runs on the Timer's own background thread,
     * so it only posts saveTimeoutWhat or listTimeoutWhat to replyHandler and leaves view work to
     * the handler. Any value other than 3 or 4 schedules a task that sends nothing.
     */
    public void startTimeout(int what) {
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (what == 3) {
                    replyHandler.sendEmptyMessage(saveTimeoutWhat);
                } else if (what == 4) {
                    replyHandler.sendEmptyMessage(listTimeoutWhat);
                }
            }
        };
        // 30 * 1000 = 30000 ms. A reply that reaches replyHandler first cancels the timer, so the
        // timeout message is never sent.
        timeoutTimer.schedule(timeoutTask, 30 * 1000);
    }

    /**
     * Fills the group spinner from the device's configuration, preselects the first usable group
     * and sets the time rows' enabled state. It is reached on replyHandler's thread through the
     * 16384 message posted by postGroupList.
     */
    public void setGroupList(FaceModels.FaceConfig faceConfig) {
        groupConfig = faceConfig;
        ArrayList<OptionItem> array = new ArrayList<OptionItem>();
        // Stays -1 unless at least one group survives the filter below; it then holds the id of
        // the first added group.
        int selectID = -1;

        for (FaceModels.FaceConfig.FaceConfigItem group : faceConfig.groups) {
            OptionItem option = new OptionItem();
            option.value = group.id;
            option.type = group.type;

            // Groups with id 9 are left out of the spinner. The check comes after the option is
            // built, so that option is simply not added.
            if (group.id == 9) {
                continue;
            }

            // Display text rules. An allow group defaults to the localised allow label followed by
            // its id (for id 2, the label then "2"). A reject group defaults to the reject label.
            // Any non-empty name overrides either default. A limited group always shows its
            // trimmed name. Other types keep their text unset but are still added.
            if (group.type.equals("allow")) {
                option.text = getResources().getString(R.string.Live_FaceFeature_Allow) + String.valueOf(group.id);
                if (!TextUtils.isEmpty(group.name)) {
                    option.text = group.name;
                }
            } else if (group.type.equals("reject")) {
                option.text = getResources().getString(R.string.Live_FaceFeature_Reject);
                if (!TextUtils.isEmpty(group.name)) {
                    option.text = group.name;
                }
            } else if (group.type.equals("limited")) {
                option.text = group.name.trim();
            }

            array.add(option);

            // Only the first kept group sets selectID, so with groups 9, 3 and 5 in that order the
            // spinner preselects 3.
            if (selectID == -1) {
                selectID = group.id;
            }
        }

        // Values are set before the empty check, so an empty list still replaces the spinner's
        // earlier entries.
        groupSpinner.setValues(array);
        groupSpinner.selectByValue(selectID);

        // With no usable groups, the displayed text is blanked and a failure message shown. The
        // time rows keep their previous state because of the early return.
        if (array.size() == 0) {
            groupSpinner.setValueText("");
            showMessage(context, getResources().getString(R.string.FaceFeature_GetGroupList_Fail));
            return;
        }

        // Time rows are greyed and disabled only when the preselected group is not limited and
        // hasLimitConfig is false. Otherwise both rows get the clickable background and normal
        // colours. The same styling pairs appear in the spinner and switch listeners, so a change
        // here should be mirrored there.
        if (!array.get(groupSpinner.getSelectedIndex()).type.equals("limited") && !hasLimitConfig)
        {
            startTimeRow.setEnabled(false);
            startTimeRow.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
            startTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
            startArrow.setBackgroundResource(R.drawable.arrow_right_disable);

            endTimeRow.setEnabled(false);
            endTimeRow.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
            endTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
            endArrow.setBackgroundResource(R.drawable.arrow_right_disable);
        } else {
            startTimeRow.setEnabled(true);
            startTimeRow.setBackgroundResource(R.drawable.cfg_btn_click);
            startTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
            startArrow.setBackgroundResource(R.drawable.arrow_right);

            endTimeRow.setEnabled(true);
            endTimeRow.setBackgroundResource(R.drawable.cfg_btn_click);
            endTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
            endArrow.setBackgroundResource(R.drawable.arrow_right);
        }
    }

    /**
     * Supplied by the host through setCallBack. initView calls shouldRetry and onFailed with the
     * values from setDevice. onSaved is invoked on a zero reply code and from onStart.
     */
    public interface FaceFeatureCallback {
        boolean shouldRetry(String device, int channel);

        void onSaved();

        void onFailed(String device, int channel);
    }

    /**
     * Runs on the looper of the thread that created it in initView. It handles both timeout
     * messages and group-list delivery, so all the resulting view updates happen on that thread.
     */
    class ReplyHandler extends Handler {
        private ReplyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Cancels the current timer on every message, including the timeout messages
            // themselves. This relies on startTimeout having already created timeoutTimer.
            timeoutTimer.cancel();
            switch (msg.what) {
                // 16384 is the code postGroupList uses; msg.obj carries the FaceConfig.
                case 16384:
                    FaceFeatureView.this.hideLoading(FaceFeatureView.this);
                    setGroupList((FaceModels.FaceConfig) msg.obj);
                    break;

                case saveTimeoutWhat:
                    FaceFeatureView.this.hideLoading(FaceFeatureView.this);
                    FaceFeatureView.this.showMessage(context, getResources().getString(R.string.PushConfigure_Save_Timeout));
                    break;

                case listTimeoutWhat:
                    FaceFeatureView.this.hideLoading(FaceFeatureView.this);
                    FaceFeatureView.this.showMessage(context, getResources().getString(R.string.FaceFeature_GetGroupList_TimeOut));
                    break;

                default:
                    break;
            }

            // Passes the message on to the base Handler after the view work is done.
            super.handleMessage(msg);
        }
    }

    /**
     * Created in initView. postGroupList, onCreateFaceFeatureReply and the timeout tasks all
     * dereference it, so none of them may run before initView.
     */
    private ReplyHandler replyHandler;

    /**
     * Only stores the context; no child views exist until initView is called.
     */
    public FaceFeatureView(Context context, MainViewActivity mv) {
        super(context, mv);
        this.context = context;
    }

    /**
     * Must be called after setDevice and setCallBack, since it reads deviceId, channel and
     * callback. buildForm needs hasLimitConfig first, and replyHandler must exist before the
     * callback can post a group list or the timeout can fire.
     */
    public void initView() {
        this.setBackgroundColor(this.getResources().getColor(R.color.common_background));

        // Both listeners return true, so touches and long presses on empty areas of this
        // full-screen view are consumed instead of reaching views behind it.
        this.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        this.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        screenWidth = ScreenMetrics.screenWidth;
        screenHeight = ScreenMetrics.screenHeight;

        // Each size is scaled proportionally, heights against 1136 units and widths against 640,
        // using integer division. For a titleHeight of 88 on a 1920-pixel-high screen, 88 * 1920 /
        // 1136 = 148 pixels, with the fraction dropped.
        backButtonSize = Dimens.backButtonSize * screenHeight / 1136;
        horizontalPadding = Dimens.horizontalPadding * screenWidth / 640;
        rowHeightSmall = Dimens.rowHeightSmall * screenHeight / 1136;
        titleBarHeight = Dimens.titleHeight * screenHeight / 1136;
        bottomBarHeight = Dimens.bottomBarHeight * screenHeight / 1136;
        initTitleBar();
        // Without a callback, hasLimitConfig stays false and neither onFailed nor the list timeout
        // runs.
        if (callback != null) {
            hasLimitConfig = callback.shouldRetry(deviceId, channel);
        }
        // buildForm creates startTimeRow, groupSpinner and the other views that setGroupList and
        // the listeners style later, so groups cannot be applied before this point.
        buildForm(hasLimitConfig);

        // Created after buildForm and before onFailed is invoked, so a group list posted during
        // that call already finds a handler.
        replyHandler = new ReplyHandler();
        if (callback != null) {
            callback.onFailed(deviceId, channel);
            startTimeout(listTimeoutWhat);
        }

        // The overlay covers the whole screen until ReplyHandler hides it, either when the group
        // list arrives or when the list timeout fires.
        showLoading(context, this, screenWidth, screenHeight, 0, 0);
    }

    /**
     * Adds a full-width centred title. On top of it sits a transparent layout the size of the back
     * button plus padding on both sides, so the touch target is wider than the icon.
     */
    private void initTitleBar() {
        //init titleText
        titleText = addTextView(context, this, this.getResources().getString(R.string.FaceFeature_Face_Feature), ScreenMetrics.screenWidth, titleBarHeight, 0, 0, 1);
        titleText.setTextSize(ScreenMetrics.titleTextSize);
        titleText.setTextColor(this.getResources().getColor(R.color.common_title_text));
        titleText.setGravity(Gravity.CENTER);
        titleText.setBackgroundColor(this.getResources().getColor(ScreenMetrics.titleBarColor));

        //init titleBar
        titleBar = addLayout(this.getContext(), this, backButtonSize + 2 * horizontalPadding, titleBarHeight, 0, 0);
        // The button is vertically centred: its top offset is (titleBarHeight - backButtonSize) /
        // 2.
        final TextView backButton = addTextView(context, titleBar, "", backButtonSize, backButtonSize, horizontalPadding, (titleBarHeight - backButtonSize) / 2, 1);
        backButton.setGravity(Gravity.CENTER);
        backButton.setBackgroundResource(R.drawable.returnbtn_white);
        titleBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press swaps in the clicked image. Release restores it and shows the save prompt,
                // as onBackPressed does. Cancel only restores the image. Returning true keeps the
                // rest of the gesture coming to this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backButton.setBackgroundResource(R.drawable.returnbtn_clicked);
                        break;

                    case MotionEvent.ACTION_UP:
                        backButton.setBackgroundResource(R.drawable.returnbtn_white);
                        showSaveTip();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        backButton.setBackgroundResource(R.drawable.returnbtn_white);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    public void setCallBack(FaceFeatureCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows a prompt with id 12288, the same id onStart reacts to by calling the callback's
     * onSaved.
     */
    public void showSaveTip() {
        toastUtil.showPrompt(getResources().getString(R.string.FaceFeature_Save_Feature_Tip), 12288);
    }

    /**
     * Lays out the scrollable form inside contentLayout, stacking rows in formLayout by advancing
     * rowTop by each row's height plus a 1-pixel divider. It also creates the three date pickers
     * and the bottom save bar, then resets every field to its default at the end. The
     * hasLimitConfig argument decides whether the limit row takes up space.
     */
    private void buildForm(boolean hasLimitConfig) {
        // Captured once. Its date part seeds the birthday, the birthday picker's upper bound, and
        // the default start and end times.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);//设置日期格式
        String time = df.format(new Date());
        contentLayout = new AbsoluteLayout(this.getContext());
        contentLayout.setBackgroundColor(this.getResources().getColor(R.color.common_background));
        // contentLayout sits below the title bar and is shortened by both bars, so the save bar at
        // the bottom is not covered.
        contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - titleBarHeight - bottomBarHeight, 0, titleBarHeight));
        this.addView(contentLayout);

        int titleFontSize = ScreenMetrics.labelTextSize;
        int valueFontSize = ScreenMetrics.valueTextSize;
        // Row height and inner padding use the same 1136-unit height scaling. rowContainerHeight
        // is the space left between the title and bottom bars.
        int rowHeight = Dimens.rowHeight * screenHeight / 1136;
        int rowPadding = Dimens.rowPadding * screenHeight / 1136;
        int rowWidth = screenWidth;
        int rowContainerHeight = screenHeight - titleBarHeight - bottomBarHeight;
        int dividerHeight = Dimens.dividerHeight * screenHeight / 1136;
        int smallGap = Dimens.smallGap * screenHeight / 1136;
        int background_color = this.getContext().getResources().getColor(R.color.common_list_bg);
        int line_color = this.getResources().getColor(R.color.common_line);
        int title_color = this.getResources().getColor(R.color.common_text);
        int value_color = this.getResources().getColor(R.color.common_text_right);
        // Length caps used below: 15 characters for the person number, 11 for phone, 31 for native
        // place and ID number. The name field is limited in bytes by nameWatcher instead.
        InputFilter[] filterName = {new MaxLengthFilter(15)};
        InputFilter[] filterPhone = {new MaxLengthFilter(11)};
        InputFilter[] filterAddress = {new MaxLengthFilter(31)};

        scrollView = new ScrollView(this.getContext());
        scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(rowWidth, rowContainerHeight, 0, 0));
        contentLayout.addView(scrollView);

        TextView label;
        TextView etText;

        formLayout = new AbsoluteLayout(this.getContext());
        formLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(rowWidth, rowContainerHeight, 0, 0));
        formLayout.setBackgroundColor(background_color);
        scrollView.addView(formLayout);
        // Running y position inside formLayout. Every row and divider added below is placed at
        // rowTop and then advances it.
        int rowTop = 0;

        // 0 row - margin 0
        TextView LABEL_FACE_FEATURE = addTextView(this.getContext(), formLayout, "",
                rowWidth, horizontalPadding / 2, 0, rowTop, 1);
        LABEL_FACE_FEATURE.setBackgroundColor(this.getResources().getColor(R.color.common_background));
        // The top spacer is half the horizontal padding tall and uses the page background colour.
        rowTop += horizontalPadding / 2;

        // 1 row - name:  [input]
        label = addTextView(context, formLayout, this.getResources().getString(R.string.FaceFeature_Name),
                screenWidth / 3 - horizontalPadding, rowHeight, horizontalPadding, rowTop, 1);
        label.setTextSize(titleFontSize);
        label.setTextColor(title_color);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        // Edit boxes take the right two-thirds of the padded width, start just past the left
        // third, and are inset by rowPadding above and below inside the row.
        nameEdit = addEditText(this.getContext(), formLayout, "", (screenWidth - horizontalPadding * 2) * 2 / 3, rowHeight - rowPadding * 2,
                (screenWidth - horizontalPadding * 2) / 3 + horizontalPadding, rowTop + rowPadding, 1, 1);
        nameEdit.setTextColor(value_color);
        // nameWatcher limits the name by byte length and clears the red error box that
        // saveFaceFeature sets.
        nameEdit.addTextChangedListener(nameWatcher);
        rowTop += rowHeight;

        //rowTop += 1 divider - 1
        etText = addTextView(this.getContext(), formLayout, "", rowWidth, 1, 0, rowTop, 1);
        etText.setBackgroundColor(line_color);
        // Dividers are 1 pixel and unscaled, so each row takes rowHeight + 1 in total.
        rowTop += 1;

        // 2 row - birthday: [value]
        int arrowSize = Dimens.arrowSize * screenWidth / 640;
        // Width of the value column. The value text is right-aligned and ends just before the
        // arrow, at x = rowWidth - 2*horizontalPadding - arrowSize - valuewidth.
        int valuewidth = smallGap * 3;

        int birthdayTextWidth = rowWidth - horizontalPadding * 4 - arrowSize - valuewidth;
        String birthdayVal = Integer.valueOf(time.split("-")[0]) + time.substring(4, time.length());
        AbsoluteLayout birthdayLayout = new AbsoluteLayout(this.getContext());
        birthdayLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(rowWidth, rowHeight, 0, rowTop));
        birthdayLayout.setBackgroundResource(R.drawable.cfg_btn_click);
        // Tapping the row opens the birthday picker at the shown date. " 00:00:00" is appended
        // because the pickers are given full date-time strings, like their bounds.
        birthdayLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (birthdayText != null && birthdayPicker != null)
                    birthdayPicker.show(birthdayText.getText().toString().trim() + " 00:00:00");
            }
        });
        formLayout.addView(birthdayLayout);
        label = addTextView(context, birthdayLayout, this.getResources().getString(R.string.FaceFeature_Birthday),
                birthdayTextWidth, rowHeight, horizontalPadding, 0, 1);
        label.setTextSize(titleFontSize);
        label.setTextColor(title_color);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);

        // substring(0, 10) keeps the yyyy-MM-dd part of the formatted time.
        birthdayText = addTextView(this.getContext(), birthdayLayout, time.substring(0, 10), valuewidth, rowHeight,
                rowWidth - horizontalPadding * 2 - arrowSize - valuewidth, 0, 1);
        birthdayText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        birthdayText.setTextColor(this.getResources().getColor(R.color.common_text_right));
        birthdayText.setTextSize(ScreenMetrics.valueTextSize);
        birthdayText.setSingleLine();
        birthdayText.setEllipsize(TextUtils.TruncateAt.END);

        addTextView(this.getContext(), birthdayLayout, "", arrowSize, arrowSize,
                rowWidth - horizontalPadding - arrowSize, (rowHeight - arrowSize) / 2, 1).setBackgroundResource(R.drawable.arrow_right);

        rowTop += rowHeight;

        //rowTop += 1 divider - 2
        etText = addTextView(this.getContext(), formLayout, "", rowWidth, 1, 0, rowTop, 1);
        etText.setBackgroundColor(line_color);
        rowTop += 1;

        // 3 row - gender: <spinner>
        ArrayList<OptionItem> genderList = new ArrayList<OptionItem>();
        // Gender values are 0 and 1. saveFaceFeature sends "male" for 0 and "female" for anything
        // else.
        OptionItem genderOptionItem = new OptionItem();
        genderOptionItem.value = 0;
        genderOptionItem.text = this.getResources().getString(R.string.male);
        genderList.add(genderOptionItem);
        genderOptionItem = new OptionItem();
        genderOptionItem.value = 1;
        genderOptionItem.text = this.getResources().getString(R.string.Female);
        genderList.add(genderOptionItem);
        // Spinner rows span the full width with the label drawn inside. The same construction is
        // used for the ID type and group rows.
        genderSpinner = createSpinner(this.getContext(), formLayout, rowWidth, rowHeight, 0, rowTop, 4,
                this.getResources().getString(R.string.FaceFeature_Gender), (smallGap) * 2,
                false, 0);
        genderSpinner.setValues(genderList);
        genderSpinner.selectByValue(0);
        rowTop += rowHeight;

        //rowTop += 1 divider - 3
        etText = addTextView(this.getContext(), formLayout, "", rowWidth, 1, 0, rowTop, 1);
        etText.setBackgroundColor(line_color);
        rowTop += 1;

        // 4 row - native place:  [input]
        label = addTextView(context, formLayout, this.getResources().getString(R.string.FaceFeature_Native_Place),
                screenWidth / 3 - horizontalPadding, rowHeight, horizontalPadding, rowTop, 1);
        label.setTextSize(titleFontSize);
        label.setTextColor(title_color);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        nativePlaceEdit = addEditText(this.getContext(), formLayout, "", (screenWidth - horizontalPadding * 2) * 2 / 3, rowHeight - rowPadding * 2,
                (screenWidth - horizontalPadding * 2) / 3 + horizontalPadding, rowTop + rowPadding, 1, 1);
        nativePlaceEdit.setFilters(filterAddress);
        nativePlaceEdit.setTextColor(value_color);
        rowTop += rowHeight;

        //rowTop += 1 divider - 4
        etText = addTextView(this.getContext(), formLayout, "", rowWidth, 1, 0, rowTop, 1);
        etText.setBackgroundColor(line_color);
        rowTop += 1;

        // 5 row - id_type:  <spinner>
        ArrayList<OptionItem> idTypeList = new ArrayList<OptionItem>();
        // Only one ID type is offered, value 0, which saveFaceFeature maps to "idCard".
        OptionItem idCardOptionItem = new OptionItem();
        idCardOptionItem.value = 0;
        idCardOptionItem.text = this.getResources().getString(R.string.FaceFeature_ID_Card);
        idTypeList.add(idCardOptionItem);

        idTypeSpinner = createSpinner(this.getContext(), formLayout, rowWidth, rowHeight, 0, rowTop, 4,
                this.getResources().getString(R.string.FaceFeature_ID_Type), (smallGap) * 2,
                false, 0);
        idTypeSpinner.setValues(idTypeList);
        idTypeSpinner.selectByValue(0);
        rowTop += rowHeight;

        //rowTop += 1 divider - 5
        etText = addTextView(this.getContext(), formLayout, "", rowWidth, 1, 0, rowTop, 1);
        etText.setBackgroundColor(line_color);
        rowTop += 1;

        // 6 row - id number:  [input]
        label = addTextView(context, formLayout, this.getResources().getString(R.string.FaceFeature_ID_Number),
                screenWidth / 3 - horizontalPadding, rowHeight, horizontalPadding, rowTop, 1);
        label.setTextSize(titleFontSize);
        label.setTextColor(title_color);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        idNumberEdit = addEditText(this.getContext(), formLayout, "", (screenWidth - horizontalPadding * 2) * 2 / 3, rowHeight - rowPadding * 2,
                (screenWidth - horizontalPadding * 2) / 3 + horizontalPadding, rowTop + rowPadding, 1, 1);
        idNumberEdit.setFilters(filterAddress);
        idNumberEdit.setTextColor(value_color);
        rowTop += rowHeight;

        //rowTop += 1 divider - 6
        etText = addTextView(this.getContext(), formLayout, "", rowWidth, 1, 0, rowTop, 1);
        etText.setBackgroundColor(line_color);
        rowTop += 1;

        // 7 row - phone number:  [input]
        label = addTextView(context, formLayout, this.getResources().getString(R.string.FaceFeature_Phone_Number),
                screenWidth / 3 - horizontalPadding, rowHeight, horizontalPadding, rowTop, 1);
        label.setTextSize(titleFontSize);
        label.setTextColor(title_color);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        phoneEdit = addEditText(this.getContext(), formLayout, "", (screenWidth - horizontalPadding * 2) * 2 / 3, rowHeight - rowPadding * 2,
                (screenWidth - horizontalPadding * 2) / 3 + horizontalPadding, rowTop + rowPadding, 1, 1);
        // Phone accepts at most 11 characters, and the digits key listener restricts input to 0-9.
        phoneEdit.setFilters(filterPhone);
        phoneEdit.setTextColor(value_color);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        rowTop += rowHeight;

        //rowTop += 1 divider - 7
        etText = addTextView(this.getContext(), formLayout, "", rowWidth, 1, 0, rowTop, 1);
        etText.setBackgroundColor(line_color);
        rowTop += 1;
 
        // 8 row - person no:  [input]
        label = addTextView(context, formLayout, this.getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_NO),
                screenWidth / 3 - horizontalPadding, rowHeight, horizontalPadding, rowTop, 1);
        label.setTextSize(titleFontSize);
        label.setTextColor(title_color);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        numberEdit = addEditText(this.getContext(), formLayout, "", (screenWidth - horizontalPadding * 2) * 2 / 3, rowHeight - rowPadding * 2, (screenWidth - horizontalPadding * 2) / 3 + horizontalPadding, rowTop + rowPadding, 1, 1);
        // Person number: digits only, at most 15 characters.
        numberEdit.setFilters(filterName);
        numberEdit.setTextColor(value_color);
        numberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        numberEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        rowTop += rowHeight;

        //rowTop += 1 divider - 8
        etText = addTextView(this.getContext(), formLayout, "", rowWidth, 1, 0, rowTop, 1);
        etText.setBackgroundColor(line_color);
        rowTop += 1;

        // 9 row - group:  <spinner>
        groupSpinner = createSpinner(this.getContext(), formLayout, rowWidth, rowHeight, 0, rowTop, 4,
                this.getResources().getString(R.string.Favorite_Group_Format), (smallGap) * 2,
                false, 0);
        // Each group option carries its id as value and its type, so a selection can look the type
        // up.
        groupSpinner.setItemInterface(new DialogSpinner.ItemCallback() {
            @Override
            public void onItemTapped(int index) {

            }

            @Override
            public void onItemSelected(DialogSpinner sender, BaseAdapter adapter, int selectId, int index) {
                // With hasLimitConfig the time rows are driven by the limit switch instead, so a
                // selection here leaves them alone.
                if (hasLimitConfig) {
                    return;
                }

                // Reads the type of the option at selectId from the spinner's values. A limited
                // group enables both time rows; any other greys them out.
                if (sender.getValues().get(selectId).type.equals("limited")) {
                    startTimeRow.setEnabled(true);
                    startTimeRow.setBackgroundResource(R.drawable.cfg_btn_click);
                    startTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
                    startArrow.setBackgroundResource(R.drawable.arrow_right);

                    endTimeRow.setEnabled(true);
                    endTimeRow.setBackgroundResource(R.drawable.cfg_btn_click);
                    endTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
                    endArrow.setBackgroundResource(R.drawable.arrow_right);
                } else {
                    startTimeRow.setEnabled(false);
                    startTimeRow.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                    startTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
                    startArrow.setBackgroundResource(R.drawable.arrow_right_disable);

                    endTimeRow.setEnabled(false);
                    endTimeRow.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                    endTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
                    endArrow.setBackgroundResource(R.drawable.arrow_right_disable);
                }
            }
        });
        groupSpinner.setBaseClickCallback(new DialogSpinner.BaseClickCallback() {

            @Override
            public void onBaseClick() {
                // With no group list loaded yet, a tap on the spinner closes the dropdown instead
                // of showing an empty one.
                if (groupSpinner.getValues() == null) {
                    groupSpinner.dismissDropdown();
                }
            }
        });
        rowTop += rowHeight;

        //rowTop += 1 divider - 9
        etText = addTextView(this.getContext(), formLayout, "", rowWidth, 1, 0, rowTop, 1);
        etText.setBackgroundColor(line_color);
        rowTop += 1;

        // 10 row - limit:  <switch>
        label = addTextView(context, formLayout, this.getResources().getString(R.string.AddFace_Limited),
                screenWidth / 3 - horizontalPadding, rowHeight, horizontalPadding, rowTop, 1);
        label.setTextSize(titleFontSize);
        label.setTextColor(title_color);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        // The switch is square, rowHeight - 2*rowPadding on each side, and is right-aligned
        // against the horizontal padding.
        limitSwitch = addSwitch(this.getContext(), formLayout, "", true, 0, rowHeight - rowPadding * 2, rowHeight - rowPadding * 2,
                screenWidth - horizontalPadding - (rowHeight - rowPadding * 2), rowTop + rowPadding, 1);
        rowTop += rowHeight;
        // Turning the switch on enables both time rows and turning it off greys them, whatever
        // group is selected.
        limitSwitch.setSwitchListener(new CellCheckListener() {
            @Override
            public void onCellChecked(SwitchView sender, int value, boolean check) {
                if (check) {
                    startTimeRow.setEnabled(true);
                    startTimeRow.setBackgroundResource(R.drawable.cfg_btn_click);
                    startTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
                    startArrow.setBackgroundResource(R.drawable.arrow_right);

                    endTimeRow.setEnabled(true);
                    endTimeRow.setBackgroundResource(R.drawable.cfg_btn_click);
                    endTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
                    endArrow.setBackgroundResource(R.drawable.arrow_right);
                } else {
                    startTimeRow.setEnabled(false);
                    startTimeRow.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                    startTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
                    startArrow.setBackgroundResource(R.drawable.arrow_right_disable);

                    endTimeRow.setEnabled(false);
                    endTimeRow.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                    endTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
                    endArrow.setBackgroundResource(R.drawable.arrow_right_disable);
                }
            }
        });

        //rowTop += 1 divider - 10
        etText = addTextView(this.getContext(), formLayout, "", rowWidth, 1, 0, rowTop, 1);
        etText.setBackgroundColor(line_color);
        rowTop += 1;

        // Without limit config, the limit label, switch and following divider are hidden, and
        // rowTop is pulled back by rowHeight + 1. The start-time row then takes the hidden row's
        // place with no gap. At this point label and etText still refer to that row's views.
        if (!hasLimitConfig) {
            label.setVisibility(View.GONE);
            limitSwitch.setVisibility(View.GONE);
            etText.setVisibility(View.GONE);
            rowTop -= rowHeight + 1;
        }

        // 11 row
        startTimeRow = new AbsoluteLayout(this.getContext());
        // Placed at the current rowTop, so its position depends on the hiding step above.
        startTimeRow.setLayoutParams(new AbsoluteLayout.LayoutParams(rowWidth, rowHeight, 0, rowTop));
        startTimeRow.setBackgroundResource(R.drawable.cfg_btn_click);
        startTimeRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the start picker at the shown value. Disabled rows do not deliver clicks,
                // which is how greying out the row blocks editing.
                if (startTimeText != null && startTimePicker != null)
                    startTimePicker.show(startTimeText.getText().toString());
            }
        });
        formLayout.addView(startTimeRow);
        startTimeLabel = addTextView(context, startTimeRow, this.getResources().getString(R.string.FileManager_StartTime),
                birthdayTextWidth, rowHeight, horizontalPadding, 0, 1);
        startTimeLabel.setTextSize(titleFontSize);
        startTimeLabel.setTextColor(this.getResources().getColor(R.color.common_text_right));
        startTimeLabel.setGravity(Gravity.CENTER_VERTICAL);
        startTimeLabel.setLines(2);
        startTimeLabel.setEllipsize(TextUtils.TruncateAt.END);

        // This initial text is replaced at the end of buildForm with the start of the captured
        // day.
        startTimeText = addTextView(this.getContext(), startTimeRow, "2018-03-21 15:51", valuewidth, rowHeight,
                rowWidth - horizontalPadding * 2 - arrowSize - valuewidth, 0, 1);
        startTimeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        startTimeText.setTextColor(this.getResources().getColor(R.color.common_text_right));
        startTimeText.setTextSize(ScreenMetrics.valueTextSize);
        startTimeText.setSingleLine();
        startTimeText.setEllipsize(TextUtils.TruncateAt.END);

        startArrow = addTextView(this.getContext(), startTimeRow, "", arrowSize, arrowSize,
                rowWidth - horizontalPadding - arrowSize, (rowHeight - arrowSize) / 2, 1);
        startArrow.setBackgroundResource(R.drawable.arrow_right);
        rowTop += rowHeight;

        //rowTop += 1 divider - 11
        etText = addTextView(this.getContext(), formLayout, "", rowWidth, 1, 0, rowTop, 1);
        etText.setBackgroundColor(line_color);
        rowTop += 1;

        // Birthday picker: fixed lower bound, upper bound at the captured current time, and
        // time-of-day selection turned off. The selected value is cut to its first 10 characters,
        // the date part.
        birthdayPicker = new DateTimePicker(context, new DateTimePicker.OnDateSelected() {
            @Override
            public boolean onDateSelected(String date, Long milSeconds) {
                birthdayText.setText(date.substring(0, 10));
                return true;
            }
        }, "1910-01-01 00:00:00", time);
        birthdayPicker.setTimeEnabled(false);

        // The start and end pickers share the same fixed range and write the full selected string
        // back into their row.
        startTimePicker = new DateTimePicker(context, new DateTimePicker.OnDateSelected() {
            @Override
            public boolean onDateSelected(String date, Long milSeconds) {
                startTimeText.setText(date);
                return true;
            }
        }, "2010-01-01 00:00:00", "2037-12-31 23:59:59");

        // 12 row
        endTimeRow = new AbsoluteLayout(this.getContext());
        endTimeRow.setLayoutParams(new AbsoluteLayout.LayoutParams(rowWidth, rowHeight, 0, rowTop));
        endTimeRow.setBackgroundResource(R.drawable.cfg_btn_click);
        endTimeRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (endTimeText != null && endTimePicker != null)
                    endTimePicker.show(endTimeText.getText().toString());
            }
        });
        formLayout.addView(endTimeRow);
        endTimeLabel = addTextView(context, endTimeRow, this.getResources().getString(R.string.FileManager_EndTime),
                birthdayTextWidth, rowHeight, horizontalPadding, 0, 1);
        endTimeLabel.setTextSize(titleFontSize);
        endTimeLabel.setTextColor(this.getResources().getColor(R.color.common_text_right));
        endTimeLabel.setGravity(Gravity.CENTER_VERTICAL);
        endTimeLabel.setLines(2);
        endTimeLabel.setEllipsize(TextUtils.TruncateAt.END);

        endTimeText = addTextView(this.getContext(), endTimeRow, "2018-03-21 17:07", valuewidth, rowHeight,
                rowWidth - horizontalPadding * 2 - arrowSize - valuewidth, 0, 1);
        endTimeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        endTimeText.setTextColor(this.getResources().getColor(R.color.common_text_right));
        endTimeText.setTextSize(ScreenMetrics.valueTextSize);
        endTimeText.setSingleLine();
        endTimeText.setEllipsize(TextUtils.TruncateAt.END);

        endArrow = addTextView(this.getContext(), endTimeRow, "", arrowSize, arrowSize,
                rowWidth - horizontalPadding - arrowSize, (rowHeight - arrowSize) / 2, 1);
        endArrow.setBackgroundResource(R.drawable.arrow_right);
        rowTop += rowHeight;

        endTimePicker = new DateTimePicker(context, new DateTimePicker.OnDateSelected() {
            @Override
            public boolean onDateSelected(String date, Long milSeconds) {
                endTimeText.setText(date);
                return true;
            }
        }, "2010-01-01 00:00:00", "2037-12-31 23:59:59");

        // 13 row - margin 13
        TextView LABEL_BOTTOM_MARGIN = addTextView(this.getContext(), formLayout, "",
                rowWidth, horizontalPadding / 2, 0, rowTop, 1);
        LABEL_BOTTOM_MARGIN.setBackgroundColor(this.getResources().getColor(R.color.common_background));

        // 14 row
        AbsoluteLayout saveRow = addLayout(this.getContext(), this, screenWidth, bottomBarHeight, 0, screenHeight - bottomBarHeight);
        // The save bar is added to this view, not to the scroll content, so it stays at the bottom
        // edge while the form scrolls.
        saveRow.setBackgroundColor(0xffffffff);
        TextView saveButton = addTextView(context, saveRow, "", screenWidth, bottomBarHeight, 0, 0, 1);
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setTextColor(this.getResources().getColor(R.color.common_text));
        saveButton.setTextSize(ScreenMetrics.labelTextSize);
        saveButton.setText(this.getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
        saveButton.setBackgroundResource(R.drawable.cfg_btn_click);
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveFaceFeature();
            }
        });

        etText = addTextView(this.getContext(), saveRow, "", rowWidth, 1, 0, 0, 1);
        etText.setBackgroundColor(line_color);

        // Default state: empty text inputs, birthday set to the captured date, and the first
        // gender and ID type selected.
        nameEdit.setText("");
        birthdayText.setText(time.substring(0, 10));
        genderSpinner.selectByValue(0);
        nativePlaceEdit.setText("");
        idTypeSpinner.selectByValue(0);
        idNumberEdit.setText("");
        phoneEdit.setText("");
        numberEdit.setText("");
        groupSpinner.selectByValue(0);
        // substring(0, 11) keeps the date plus its trailing space. This gives a default window
        // from 00:00:00 to 23:59:59 of the captured day.
        startTimeText.setText(time.substring(0, 11) + "00:00:00");
        endTimeText.setText(time.substring(0, 11) + "23:59:59");
    }

    /** 设备ID */
    public void setDevice(String deviceID, int channelNumber) {
        // Must be called before initView, which passes these values to the callback.
        // saveFaceFeature looks up the device by deviceId.
        this.deviceId = deviceID;
        this.channel = channelNumber;
    }

    /** 保存人员特征 */
    private void saveFaceFeature() {
        // Collects the form, validates it, resolves the selected group and asks the device client
        // to create the face feature with the current face image. It then waits for
        // onCreateFaceFeatureReply, with a 30-second save timeout as fallback.
        String name = nameEdit.getText().toString();
        String gender = genderSpinner.getSelectedValue() == 0 ? "male" : "female";
        String birthday = birthdayText.getText().toString();
        String nativePlace = nativePlaceEdit.getText().toString();
        String idType = idTypeSpinner.getSelectedValue() == 0 ? "idCard" : "";
        String idNumber = idNumberEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String no = numberEdit.getText().toString().trim();
        int groupType = groupSpinner.getSelectedValue();

        // "0" is sent for both times when the limit switch is off.
        String startTime = "0";
        String endTime = "0";

        boolean hasLimit = limitSwitch.isChecked();
        if (hasLimit) {
            startTime = startTimeText.getText().toString();
            endTime = endTimeText.getText().toString();
        }

        // Validation order: an empty name first, which sets the red box and scrolls to the top
        // where the name row is, then a missing group list. A name of only spaces passes, since
        // the name is not trimmed.
        if (name.equals("")) {
            //参数数据非法
            showMessage(context, getResources().getString(R.string.FaceFeature_Face_Name_Invalid));
            nameEdit.setBackgroundResource(R.drawable.background_redbox);
            scrollView.scrollTo(0, 0);
            return;
        } else if (groupSpinner.getValues() == null) {
            showMessage(context, getResources().getString(R.string.FaceFeature_Group_Not_Empty));
            return;
        }

        // Times are compared to the minute with pattern yyyy-MM-dd HH:mm; parse ignores the
        // trailing seconds. A start of 10:30 against an end of 10:29 gives diff = 60000 > 0, so
        // the save stops; equal times pass. A parse failure is only logged and the save continues.
        if (hasLimit) {
            try {
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date dateStart = simpledateformat.parse(startTime);
                Date dateEnd = simpledateformat.parse(endTime);
                long diff = dateStart.getTime() - dateEnd.getTime();
                if (diff > 0) {
                    showMessage(context, getResources().getString(R.string.FileManager_Selected_Time_Error));
                    return;
                }
            } catch (Exception e) {
                Logger.error(e.toString(), new Object[0]);
            }
        }

        // Looks up the full group entry by the spinner's selected id. No matching id, or no
        // groupConfig at all, stops the save with the group message.
        FaceModels.FaceConfig.FaceConfigItem groupItem = null;
        if (groupConfig != null) {
            for (FaceModels.FaceConfig.FaceConfigItem group : groupConfig.groups) {
                if (group.id == groupType) {
                    groupItem = group;
                    break;
                }
            }
        }

        if (groupItem == null) {
            showMessage(context, getResources().getString(R.string.FaceFeature_Group_Not_Empty));
            return;
        }

        hideLoading(FaceFeatureView.this);
        FaceFeatureView.this.showLoading(this.getContext(), this, screenWidth, screenHeight, 0, 0);

        // Without a device id, the reply path runs at once with code -1, which shows the generic
        // save failure. This returns before the save timeout is armed.
        if (deviceId == null) {
            FaceFeatureView.this.onCreateFaceFeatureReply(deviceId, -1);
            return;
        }
        // A missing device or client is reported as code -1 instead of sending a request.
        DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDevice(deviceId, true);
        if (deviceInfo != null && deviceInfo.client != null)
        {
            // Width and height of the face image come from getImageSize as elements 0 and 1 and
            // are sent with its data.
            int[] size = FaceImageSource.getImageSize();
            deviceInfo.client.createFaceFeature(name, gender, birthday, nativePlace, idType, idNumber, phone, no,
                    groupItem.key, groupType, groupItem.name,
                    groupItem.type, startTime, endTime, FaceImageSource.getImageData(), size[0], size[1]);
        } else {
            FaceFeatureView.this.onCreateFaceFeatureReply("", -1);
        }
        // Armed after either the request or the immediate -1 reply. onCreateFaceFeatureReply posts
        // its work, so when called on the handler's thread the posted Runnable runs after this
        // line, and its cancel finds this timer.
        startTimeout(saveTimeoutWhat);
    }

    // 处理回复
    public void onCreateFaceFeatureReply(String error, final int code) {
        // May be called from any thread. Posting to replyHandler moves the UI work onto the
        // handler's thread.
        replyHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling stops the pending save timeout so it cannot show a second message.
                timeoutTimer.cancel();
                FaceFeatureView.this.hideLoading(FaceFeatureView.this);
                String msg = "";
                // Code 0 is success, and each listed device code selects its own message. Every
                // other value, including -1 from saveFaceFeature, falls through to the generic
                // failure text.
                switch (code) {
                    case 0:
                        msg = FaceFeatureView.this.getResources().getString(R.string.Configure_Save_Succeed);
                        break;

                    case 536871025:
                        msg = FaceFeatureView.this.getResources().getString(R.string.FaceFeature_PICTURE_TOO_LARGE);
                        break;

                    case 536871026:
                        msg = FaceFeatureView.this.getResources().getString(R.string.FaceFeature_FACE_EXTRACT_FAILED);
                        break;

                    case 536871028:
                        msg = FaceFeatureView.this.getResources().getString(R.string.FaceFeature_TARGET_GROUP_NOT_EXIST);
                        break;

                    case 536871030:
                        msg = FaceFeatureView.this.getResources().getString(R.string.ERROR_NO_DISC);
                        break;

                    case 536871031:
                        msg = FaceFeatureView.this.getResources().getString(R.string.FaceFeature_TARGET_GROUP_FULL);
                        break;

                    case 536871032:
                        msg = FaceFeatureView.this.getResources().getString(R.string.FaceFeature_TARGET_DATABASE_FULL);
                        break;

                    case 536871033:
                        msg = FaceFeatureView.this.getResources().getString(R.string.FaceFeature_FACE_NOT_EXIST);
                        break;

                    case 536871034:
                        msg = FaceFeatureView.this.getResources().getString(R.string.FaceFeature_PICTURE_DECODE_FAILED);
                        break;

                    case 536871043:
                        msg = FaceFeatureView.this.getResources().getString(R.string.FaceFeature_Picture_Too_Small);
                        break;

                    case 536870953:
                        msg = FaceFeatureView.this.getResources().getString(R.string.Configure_No_Authority);
                        break;

                    default:
                        msg = FaceFeatureView.this.getResources().getString(R.string.Configure_Save_Failed);
                        break;
                }
                FaceFeatureView.this.showMessage(context, msg);
                Logger.info("-------onCreateFaceFeatureReply-----code = "+code);
                // Only a zero code notifies the callback; failures leave the form open for another
                // try.
                if (code == 0 && callback != null) {
                    callback.onSaved();
                }
            }
        });
    }

    /**
     * Limits the name to 31 bytes in the platform default encoding, not 31 characters, by deleting
     * characters just before the cursor until it fits. It also clears the red error border as text
     * is typed.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        private int maxBytes = 31;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count > 0 means characters were inserted; deletions keep the current background.
            if (count > 0) {
                nameEdit.setBackgroundResource(R.drawable.background_graybox);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
            selectionStart = nameEdit.getSelectionStart();
            selectionEnd = nameEdit.getSelectionEnd();
            // The watcher removes itself before editing and setting the text and re-adds itself
            // afterwards, so those changes do not re-enter afterTextChanged.
            nameEdit.removeTextChangedListener(nameWatcher);
            if (!TextUtils.isEmpty(nameEdit.getText())) {
                // Each pass removes the character before the cursor and moves both selection ends
                // back one. With three bytes per character, ten characters are 30 bytes; an
                // eleventh makes 33 > 31, so it is deleted and 30 bytes remain.
                while (byteLength(s.toString()) > maxBytes) {
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }
            }
            // Writes the trimmed text back and puts the cursor where the deleted characters were.
            nameEdit.setText(s);
            nameEdit.setSelection(selectionStart);
            nameEdit.addTextChangedListener(nameWatcher);
        }

        private int byteLength(String s) {
            return s.getBytes().length;
        }
    };

    /**
     * A back press is ignored while a dialog is open. Otherwise it shows the same save prompt as
     * the title-bar back button.
     */
    @Override
    public void onBackPressed() {
        if (isDialogShowing())
            return;
        showSaveTip();
    }

    /**
     * 12288 matches the prompt id from showSaveTip; when that id arrives, the callback's onSaved
     * is invoked.
     */
    @Override
    public void onStart(int msgId) {
        super.onStart(msgId);
        switch (msgId) {
            case 12288:
            {
                if (callback != null) {
                    callback.onSaved();
                }
            }
        }
    }

    /**
     * Can be called from any thread. The result is wrapped in a 16384 message for replyHandler,
     * which cancels the list timeout, hides the loading overlay and runs setGroupList on its own
     * thread.
     */
    public void postGroupList(String device, int ch, FaceModels.FaceConfig result) {
        Message m = replyHandler.obtainMessage();
        m.obj = result;
        m.what = 16384;
        replyHandler.sendMessage(m);
    }
}
