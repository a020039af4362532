/*
 * Builds and drives a panel that adjusts four color parameters of one device channel with a
 * slider, four mode buttons and a bottom bar of two actions. The parameters are packed as the four
 * bytes of one int: brightness in the top byte, then contrast, saturation and hue. getCurrentColor
 * packs them, and setChannelColor on the device's client sends them. Values passed to postColor go
 * through a Handler, which unpacks them into the saved and current fields and redraws through
 * selectMode. Callers must set layout params, then call refresh before bind, relayout or any
 * message, because those steps use the views that createViews builds.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldefen.network.R;

/**
 * Absolute-positioned panel where each mode keeps two bytes: a saved byte that sets the slider's
 * maximum and a current byte that sets its position.
 */
@SuppressLint("NewApi")
/**
 * 处理LIVE的颜色配置
 */
public class LiveColorView extends BaseView {
    /**
     * The four mode constants double as the view IDs of the mode buttons, so clickListener can
     * pass view.getId() straight into selectMode.
     */
    private final int modeBrightness = 0x103;// 亮度色彩
    private final int modeContrast = 0x104;// 对比度色彩
    private final int modeSaturation = 0x105;// 饱和度色彩
    private final int modeHue = 0x106;// 色调色彩

    private DeviceInfo controller;
    private int channel;

    /**
     * Pixel sizes filled by readLayoutMetrics; createViews and relayout place every child from
     * them, so they must be read before either runs.
     */
    private int titleHeight, bottomHeight, sideWidth, buttonSize, padding, sliderWidth, sliderHeight, buttonGap, viewWidth, viewHeight;
    private boolean portrait;
    private int currentMode = modeBrightness;
    private ImageToggleButton brightnessButton = null, contrastButton = null, hueButton = null, saturationButton = null;
    private TextView titleText, valueView, dividerTop, dividerBottom, colorTitle;

    private SeekBarView slider;
    private BaseView buttonPanel, bottomBar;
    /**
     * The saved* bytes come from arg1 of a received message and become slider maxima; the current*
     * bytes come from its obj, follow the slider and are packed by getCurrentColor.
     */
    public int savedAlpha = 0, savedRed = 0, savedGreen = 0, savedBlue = 0, currentAlpha = 0, currentRed = 0, currentGreen = 0, currentBlue = 0;
    /**
     * savedColor holds the last color saved or received; -1 marks that none has arrived since bind
     * took the outlet path, so the next received message fills it.
     */
    private int savedColor = 0x00000000, reserved1 = 0x00000000, reserved2 = 0x00000000, reserved3 = 0x00000000, reserved4 = 0x00000000;
    private int valueMargin, topOffset;

    /**
     * The non-outlet path selects brightness, sends savedColor back if the packed current color
     * differs, and hides the loading overlay. The outlet path empties the slider, sets savedColor
     * to -1, sends color 0 with mode 0 and shows loading until a color is posted. Both paths touch
     * views, so refresh must already have run.
     */
    public void bind(DeviceInfo device, int channel, boolean isOutlet) {
        this.controller = device;
        this.channel = channel;

        if (!isOutlet) {
            currentMode = modeBrightness;
            selectMode(currentMode, true);
            resetColor();
            hideLoading(this);
        } else {
            slider.setRange(0, 0);
            slider.setProgress(0);
            valueView.setText("0");
            savedColor = -1;
            this.controller.client.setChannelColor(this.channel - 1, 0, 0);
            showLoading(getContext(), this, viewWidth, viewHeight, 0, 0);
        }
    }

    ButtonCallback clickListener = new ButtonCallback() {
        @Override
        public void onButtonClick(View view, boolean isClick) {
            selectMode(view.getId(), true);
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view; postColor can be called from another thread while selectMode and the slider
     * updates run on that one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    selectMode(currentMode, true);
                    hideLoading(LiveColorView.this);
                    break;

                // obj is read as the current packed color and arg1 as the saved one. Because >>
                // binds tighter than &, each line is a shift followed by a mask. Example: arg1
                // 0x80FF0010 gives savedAlpha 128, savedRed 255, savedGreen 0 and savedBlue 16.
                case 1024:// 收到颜色值
                    int color = (Integer) msg.obj;
                    // Only the first color after the outlet path of bind sets savedColor; later
                    // messages leave it unchanged.
                    if (savedColor == -1) {
                        savedColor = (Integer) msg.obj;
                    }
                    int values = msg.arg1;
                    savedAlpha = values >> 24 & 255;
                    savedRed = values >> 16 & 255;
                    savedGreen = values >> 8 & 255;
                    savedBlue = values >> 0 & 255;
                    currentAlpha = color >> 24 & 255;
                    currentRed = color >> 16 & 255;
                    currentGreen = color >> 8 & 255;
                    currentBlue = color >> 0 & 255;
                    // The view is redrawn with the new bytes before the received color is sent
                    // back to the device with mode 1.
                    selectMode(currentMode, true);
                    hideLoading(LiveColorView.this);
                    controller.client.setChannelColor(channel - 1, color, 1);
                    break;
            }
        }
    };

    public LiveColorView(Context context) {
        super(context);
    }

    /**
     * Scales design sizes from a 640 by 1136 reference to the screen. Portrait scales most sizes
     * by screen height and padding by width; landscape scales most sizes by screen width and
     * padding by height. Width and height come from the layout params, so these must be set first.
     * topOffset is assigned only in landscape, so in portrait it keeps its previous value, which
     * is 0 until a landscape pass.
     */
    private void readLayoutMetrics() {
        viewWidth = getLayoutParams().width;
        viewHeight = getLayoutParams().height;

        portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (portrait) {
            titleHeight = (Dimens.liveTitleHeight * ScreenMetrics.screenHeight / 1136);
            bottomHeight = (Dimens.bottomBarHeight * ScreenMetrics.screenHeight / 1136);
            sideWidth = (Dimens.buttonPanelHeight * ScreenMetrics.screenHeight / 1136);
            buttonSize = (Dimens.iconSize * ScreenMetrics.screenHeight / 1136);
            padding = (Dimens.padding * ScreenMetrics.screenWidth / 640);
            sliderWidth = (Dimens.thumbWidth * ScreenMetrics.screenHeight / 1136);
            sliderHeight = (Dimens.thumbHeight * ScreenMetrics.screenHeight / 1136);
            // Each of the four buttons takes buttonSize + 2*padding, and the rest is split into
            // eight gaps: one before the first button, two between neighbours and one after the
            // last. Example: width 640, buttonSize 60 and padding 10 give (640 - 80*4)/8 = 40.
            buttonGap = (viewWidth - (buttonSize + padding * 2) * 4) / 8;
            valueMargin = Dimens.padding * 4 * ScreenMetrics.screenWidth / 640;
        } else {
            topOffset = Dimens.colorTitleHeight * ScreenMetrics.screenWidth / 1136;
            titleHeight = Dimens.landTitleHeight * ScreenMetrics.screenWidth / 1136;
            bottomHeight = Dimens.landBottomBarHeight * ScreenMetrics.screenWidth / 1136;
            sideWidth = Dimens.bottomBarHeight * ScreenMetrics.screenWidth / 1136;
            buttonSize = Dimens.iconSize * ScreenMetrics.screenWidth / 1136;
            padding = Dimens.padding * ScreenMetrics.screenHeight / 640;
            sliderWidth = Dimens.thumbWidth * ScreenMetrics.screenWidth / 1136;
            sliderHeight = Dimens.thumbHeight * ScreenMetrics.screenWidth / 1136;
            valueMargin = Dimens.padding * 2 * ScreenMetrics.screenWidth / 640;
            // Same split as in portrait, but along the height above the bottom bar.
            buttonGap = (viewHeight - bottomHeight - (buttonSize + padding * 2) * 4) / 8;
        }
    }

    /**
     * Must run before bind, relayout or a handler message, since they use the views created here.
     */
    public void refresh() {
        readLayoutMetrics();
        createViews();
    }

    /**
     * The saved byte of the chosen mode becomes the slider's upper bound, and the current byte
     * becomes its position and label; flag also updates the button check states and the title. An
     * unknown mode leaves currentMode as it is and sets range 0..0 with progress 0. Example:
     * contrast with savedRed 200 and currentRed 120 gives range 0..200, progress 120 and label
     * "120".
     */
    private void selectMode(int mode, boolean flag) {
        int current = 0, progress = 0;

        switch (mode) {
            case modeBrightness:
                current = this.savedAlpha;
                progress = this.currentAlpha;
                currentMode = mode;
                if (flag) {
                    saturationButton.setChecked(false);
                    contrastButton.setChecked(false);
                    hueButton.setChecked(false);
                    brightnessButton.setChecked(true);
                    titleText.setText(getResources().getString(R.string.Help_Live_Brightness));
                }
                break;
            case modeContrast:
                current = this.savedRed;
                progress = this.currentRed;
                currentMode = mode;
                if (flag) {
                    contrastButton.setChecked(true);
                    saturationButton.setChecked(false);
                    brightnessButton.setChecked(false);
                    hueButton.setChecked(false);
                    titleText.setText(getResources().getString(R.string.Help_Live_Contrast));
                }
                break;
            case modeSaturation:
                current = this.savedGreen;
                progress = this.currentGreen;
                currentMode = mode;
                if (flag) {
                    saturationButton.setChecked(true);
                    contrastButton.setChecked(false);
                    brightnessButton.setChecked(false);
                    hueButton.setChecked(false);
                    titleText.setText(getResources().getString(R.string.Help_Live_Saturation));
                }
                break;
            case modeHue:
                current = this.savedBlue;
                progress = this.currentBlue;
                currentMode = mode;
                if (flag) {
                    hueButton.setChecked(true);
                    contrastButton.setChecked(false);
                    brightnessButton.setChecked(false);
                    saturationButton.setChecked(false);
                    titleText.setText(getResources().getString(R.string.Help_Live_Color_tone));
                }
                break;
        }

        slider.setRange(0, current);
        slider.setProgress(progress);
        valueView.setText(progress + "");
    }

    /**
     * Builds the title, the slider with its value label, the row of mode buttons and the bottom
     * bar in the landscape arrangement; relayout later moves these same views. The bottom bar's
     * children are added in a fixed order (top line, default button, save button, divider), which
     * relayout relies on through getChildAt(0..3).
     */
    private void createViews() {
        setBackgroundColor(getResources().getColor(R.color.camera_configure_background));

        titleText = addTextView(getContext(), this, getResources().getString(R.string.Help_Live_Brightness), getResources().getColor(R.color.camera_configure_text), ScreenMetrics.titleTextSize,
                Gravity.CENTER, viewWidth, titleHeight, 0, 0, LinearLayout.VERTICAL);
        titleText.setBackgroundColor(getResources().getColor(R.color.camera_configure_title_background));

        // The slider runs from padding to the value label and is centred vertically between the
        // title and the button strip: (viewHeight - title - bottom - strip - slider)/2 + title.
        slider = addSeekBar(getContext(), this, R.drawable.camera_thumb, sliderWidth, sliderHeight, true, true, (viewWidth - padding - valueMargin), sliderHeight, padding,
                (viewHeight - titleHeight - bottomHeight - sideWidth - sliderHeight) / 2 + titleHeight, LinearLayout.VERTICAL);
        valueView = addTextView(getContext(), this, "0", getResources().getColor(R.color.camera_configure_text), ScreenMetrics.titleTextSize, Gravity.CENTER, valueMargin, sliderHeight,
                viewWidth - valueMargin, (viewHeight - titleHeight - bottomHeight - sideWidth - sliderHeight) / 2 + titleHeight, LinearLayout.VERTICAL);
        // Both callbacks write the slider value into the byte of the active mode and send the
        // repacked color with mode 1.
        slider.setRemoteRecTouched(new SeekBarView.ProgressListener() {
            @Override
            public void onProgressChanged(int i) {
                valueView.setText(i + "");
                // For device type 10, dragging only updates the label; the value is sent once,
                // from onProgressCommitted.
                if (controller.serverType != 10) {
                    switch (currentMode) {
                        case modeBrightness:
                            currentAlpha = i;
                            break;
                        case modeContrast:
                            currentRed = i;
                            break;
                        case modeSaturation:
                            currentGreen = i;
                            break;
                        case modeHue:
                            currentBlue = i;
                            break;
                    }

                    controller.client.setChannelColor(channel - 1, getCurrentColor(), 1);
                }
            }

            @Override
            public void onProgressCommitted(int i) {
                valueView.setText(i + "");

                switch (currentMode) {
                    case modeBrightness:
                        currentAlpha = i;
                        break;
                    case modeContrast:
                        currentRed = i;
                        break;
                    case modeSaturation:
                        currentGreen = i;
                        break;
                    case modeHue:
                        currentBlue = i;
                        break;
                }
                controller.client.setChannelColor(channel - 1, getCurrentColor(), 1);
            }
        });
        // The mode buttons sit in a strip directly above the bottom bar.
        buttonPanel = addLayout(getContext(), this, viewWidth, sideWidth, 0, viewHeight - bottomHeight - sideWidth);
        buttonPanel.setBackgroundColor(getResources().getColor(R.color.camera_configure_title_background));
        // The order is brightness, hue, saturation, contrast. Each step advances by one button
        // width plus two gaps, matching the split made in readLayoutMetrics.
        int y = buttonGap;
        brightnessButton = addImageButton(getContext(), buttonPanel, R.drawable.ipc_camera_brightness, R.drawable.ipc_camera_brightness_on, R.drawable.ipc_camera_brightness_disable,
                true, clickListener, (buttonSize + padding * 2), buttonSize, sideWidth, buttonSize, y, 0);
        brightnessButton.setId(modeBrightness);
        brightnessButton.setChecked(true);
        y += (buttonSize + padding * 2 + buttonGap * 2);
        hueButton = addImageButton(getContext(), buttonPanel, R.drawable.ipc_camera_hue, R.drawable.ipc_camera_hue_on, R.drawable.ipc_camera_hue_disable, true, clickListener,
                (buttonSize + padding * 2), buttonSize, sideWidth, buttonSize, y, 0);
        hueButton.setId(modeHue);
        y += (buttonSize + padding * 2 + buttonGap * 2);
        saturationButton = addImageButton(getContext(), buttonPanel, R.drawable.ipc_camera_saturation, R.drawable.ipc_camera_saturation_on, R.drawable.ipc_camera_saturation_disable,
                true, clickListener, (buttonSize + padding * 2), buttonSize, sideWidth, buttonSize, y, 0);
        saturationButton.setId(modeSaturation);
        y += (buttonSize + padding * 2 + buttonGap * 2);
        contrastButton = addImageButton(getContext(), buttonPanel, R.drawable.ipc_camera_contrast, R.drawable.ipc_camera_contrast_on, R.drawable.ipc_camera_contrast_disable, true,
                clickListener, (buttonSize + padding * 2), buttonSize, sideWidth, buttonSize, y, 0);

        contrastButton.setId(modeContrast);
        bottomBar = addLayout(getContext(), this, viewWidth, bottomHeight, 0, viewHeight - bottomHeight);

        // Child 0 is a one-pixel line across the top of the bar.
        TextView line = addTextView(getContext(), bottomBar, "", viewWidth, 1, 0, 0, LinearLayout.VERTICAL);
        line.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        // Child 1 takes the left half; it sends color 0 with mode 2 and changes no local field.
        TextView textView = addTextView(getContext(), bottomBar, "", viewWidth / 2, bottomHeight - 1, 0, 1, LinearLayout.VERTICAL);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.camera_configure_text));
        textView.setTextSize(ScreenMetrics.buttonTextSize);
        textView.setText(getResources().getString(R.string.ServerList_Button_Default));
        textView.setBackgroundResource(R.drawable.cfg_ipc_btn_click);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveColorView.this.controller.client.setChannelColor(LiveColorView.this.channel - 1, 0, 2);
            }
        });
        // Child 2 takes the right half. It stores the packed current color as savedColor, so later
        // resetColor calls compare against it, and sends that color with mode 3.
        textView = addTextView(getContext(), bottomBar, "", viewWidth / 2, bottomHeight - 1, viewWidth / 2, 1, LinearLayout.VERTICAL);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.camera_configure_text));
        textView.setTextSize(ScreenMetrics.buttonTextSize);
        textView.setText(getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savedColor = getCurrentColor();
                controller.client.setChannelColor(channel - 1, savedColor, 3);
            }
        });
        textView.setBackgroundResource(R.drawable.cfg_ipc_btn_click);
        // Child 3 is a vertical divider at mid-width, two thirds of the bar tall and starting a
        // sixth of the way down.
        line = addTextView(getContext(), bottomBar, "", 1, bottomHeight * 2 / 3 - 1, viewWidth / 2, bottomHeight / 6, LinearLayout.VERTICAL);
        line.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
    }

    /**
     * Only sourceDev and color are used: sourceDev goes into obj and color into arg1, which the
     * handler reads as the current and saved values.
     */
    public void postColor(String ipcID, int mode, int sourceDev, int color, boolean isBackground) {
        Message msg = handler.obtainMessage();
        msg.obj = sourceDev;
        msg.arg1 = color;
        msg.what = 1024;
        handler.sendMessage(msg);
    }

    /**
     * Sends savedColor with mode 1 when the packed current color differs; nothing is sent while
     * controller or its client is null. The current* fields are left unchanged, so the slider
     * keeps showing the unsaved value.
     */
    public void resetColor() {
        int color = getCurrentColor();

        if (savedColor != color && controller != null && controller.client != null) {
            Log.i(getClass().getSimpleName(), "-----2----LiveColorView.resetColor() m_iSavedColor = " + savedColor + ",color = " + color);
            controller.client.setChannelColor(channel - 1, savedColor, 1);
        }
    }

    /**
     * Packs the four current bytes with alpha highest. Example: 50, 60, 70 and 80 give 0x323C4650.
     * Returns -1 while the slider is missing or its maximum is 0, as after the outlet path of
     * bind.
     */
    private int getCurrentColor() {
        if (slider != null && slider.getMax() != 0) {
            return currentAlpha << 24 | currentRed << 16 | currentGreen << 8 | currentBlue << 0;
        }
        return -1;
    }

    /**
     * Moves the existing views for the given orientation without rebuilding them. It first hides
     * loading and reverts any unsaved color, then rereads the metrics, so refresh must have run
     * earlier.
     */
    public void relayout(boolean isPortrait) {
        hideLoading(this);
        resetColor();
        readLayoutMetrics();

        if (isPortrait) {
            // In portrait the title moves below the color heading added further down, leaving a
            // right-hand column of width sideWidth for the buttons.
            titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth - sideWidth, titleHeight, 0, topOffset));
            titleText.setBackgroundColor(0);
            titleText.setTextColor(getResources().getColor(R.color.camera_configure_text));
            // tapHeight is the height left for a vertical slider below the title and above the
            // value label.
            int tapHeight = (viewHeight - topOffset - titleHeight - bottomHeight - padding - valueMargin);
            slider.setLayoutParams(new AbsoluteLayout.LayoutParams(sliderHeight, tapHeight, (viewWidth - sideWidth - sliderHeight) / 2, titleHeight + topOffset + padding));
            // The slider is given width sliderHeight and height tapHeight; the first setTrackSize
            // argument is false here and true in landscape.
            slider.setTrackSize(false, sliderWidth, sliderHeight);
            valueView.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth - sideWidth, valueMargin, 0, titleHeight + topOffset + padding + tapHeight));
            // The buttons become a full-height column on the right, above the bottom bar, stacked
            // downward with the same gap pattern.
            buttonPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(sideWidth, viewHeight - bottomHeight, viewWidth - sideWidth, 0));

            int y = buttonGap;
            brightnessButton.setLayout(sideWidth, buttonSize, buttonSize + padding * 2, buttonSize, 0, y);
            y += buttonGap * 2 + buttonSize + padding * 2;
            hueButton.setLayout(sideWidth, buttonSize, buttonSize + padding * 2, buttonSize, 0, y);
            y += buttonGap * 2 + buttonSize + padding * 2;
            saturationButton.setLayout(sideWidth, buttonSize, buttonSize + padding * 2, buttonSize, 0, y);
            y += buttonGap * 2 + buttonSize + padding * 2;
            contrastButton.setLayout(sideWidth, buttonSize, buttonSize + padding * 2, buttonSize, 0, y);
            bottomBar.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, bottomHeight, 0, (viewHeight - bottomHeight)));
            // The children are addressed in the order createViews added them; in portrait the top
            // line spans only the button column.
            bottomBar.getChildAt(0).setLayoutParams(new AbsoluteLayout.LayoutParams(sideWidth, 1, viewWidth - sideWidth, 0));
            bottomBar.getChildAt(1).setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth / 2, bottomHeight - 1, 0, 1));
            bottomBar.getChildAt(2).setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth - viewWidth / 2, bottomHeight - 1, viewWidth / 2, 1));
            // Example: bottomHeight 91 gives a divider 60 tall starting at y 14.
            bottomBar.getChildAt(3).setLayoutParams(new AbsoluteLayout.LayoutParams(1, (bottomHeight - 1) * 2 / 3, viewWidth / 2, (bottomHeight - 1) / 6 - 1));

            // The heading and its two divider lines are built on the first portrait pass only, and
            // after that they are just shown or hidden.
            if (colorTitle == null) {
                colorTitle = addTextView(getContext(), this, getResources().getString(R.string.Help_Live_Color), getResources().getColor(R.color.camera_configure_text),
                        ScreenMetrics.titleTextSize, Gravity.CENTER, viewWidth - sideWidth, topOffset, 0, 0, LinearLayout.VERTICAL);
                dividerTop = addTextView(getContext(), this, "", viewWidth - sideWidth - padding * 2, 1, padding, topOffset, LinearLayout.VERTICAL);
                dividerTop.setBackgroundColor(getResources().getColor(R.color.common_line));
                dividerBottom = addTextView(getContext(), this, "", viewWidth - sideWidth - padding * 2, 1, padding, topOffset + titleHeight, LinearLayout.VERTICAL);
                dividerBottom.setBackgroundColor(getResources().getColor(R.color.common_line));
            } else {
                colorTitle.setVisibility(View.VISIBLE);
                dividerTop.setVisibility(View.VISIBLE);
                dividerBottom.setVisibility(View.VISIBLE);
            }
        } else {
            // In landscape the title, slider, label and bottom bar return to the positions
            // createViews used, with the buttons in a row.
            if (colorTitle != null) {
                colorTitle.setVisibility(View.INVISIBLE);
                dividerTop.setVisibility(View.INVISIBLE);
                dividerBottom.setVisibility(View.INVISIBLE);
            }
            titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, titleHeight, 0, 0));
            titleText.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
            titleText.setTextColor(getResources().getColor(R.color.camera_configure_text));

            slider.setLayoutParams(new AbsoluteLayout.LayoutParams((viewWidth - valueMargin - padding), sliderHeight, padding, (viewHeight - titleHeight - bottomHeight - sideWidth - sliderHeight) / 2 + titleHeight));
            slider.setTrackSize(true, sliderWidth, sliderHeight);
            valueView.setLayoutParams(new AbsoluteLayout.LayoutParams(valueMargin, sliderHeight, viewWidth - valueMargin, (viewHeight - titleHeight - bottomHeight - sideWidth - sliderHeight) / 2 + titleHeight));
            buttonPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, sideWidth, 0, (viewHeight - bottomHeight) - sideWidth));

            int x = buttonGap;
            brightnessButton.setLayout((buttonSize + padding * 2), buttonSize, sideWidth, buttonSize, x, 0);
            x += buttonGap * 2 + (buttonSize + padding * 2);
            hueButton.setLayout(buttonSize + padding * 2, buttonSize, sideWidth, buttonSize, x, 0);
            x += buttonGap * 2 + (buttonSize + padding * 2);
            saturationButton.setLayout(buttonSize + padding * 2, buttonSize, sideWidth, buttonSize, x, 0);
            x += buttonGap * 2 + (buttonSize + padding * 2);
            contrastButton.setLayout((buttonSize + padding * 2), buttonSize, sideWidth, buttonSize, x, 0);
            bottomBar.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, bottomHeight, 0, viewHeight - bottomHeight));
            bottomBar.getChildAt(0).setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, 1, 0, 0));
            bottomBar.getChildAt(1).setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth / 2, bottomHeight - 1, 0, 1));
            bottomBar.getChildAt(2).setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth - viewWidth / 2, bottomHeight - 1, viewWidth / 2, 1));
            bottomBar.getChildAt(3).setLayoutParams(new AbsoluteLayout.LayoutParams(1, (bottomHeight - 1) * 2 / 3, viewWidth / 2, (bottomHeight - 1) / 6 - 1));
        }
    }
}
