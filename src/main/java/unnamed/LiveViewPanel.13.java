/*
 * Connects the live-video screen to the rest of the app. It takes callbacks from video windows,
 * device connections, alarms and the channel/server lists. Most of them either pass straight to
 * the host activity or base-class helpers, or become uiHandler messages (1016/1018, 1022, 1025,
 * 65546, 65547, 65548) so the UI work runs on that handler's thread. Some state is shared between
 * members: fullScreenFlag and fullScreen gate alarm handling, currentDevice receives outgoing
 * device commands, and channelGroups with editGroupIndex back the group-rename checks. It also
 * builds a three-frame first-run guide, which is shown until its last button stores "Instant_Live"
 * = "true" in preferences.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.FileManagerActivity;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.SelectImageView;
import java.util.ArrayList;
import java.util.List;

/**
 * The class implements many callback interfaces, and most overrides here are short adapters; the
 * real work sits in the base view, the host activity or the handler's message processing.
 */
@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener,
        VideoCallback, LiveViewCallback, PlaybackPanel.PlaybackListener, ChannelCallback,
        ServerListView.ServerListCallback, DeviceCallback, ControlCallback, AlarmCallback {
    /**
     * Acts as the vertical unit for placing the guide's texts and buttons; for example, a factor
     * of 6.3 with a 100-pixel title bar gives y = 630.
     */
    private int titleBarHeight;
    LiveToolbar liveToolbar;
    private SelectImageView hardwareIcon;
    final int firstPanelConstant;
    final int secondPanelConstant;
    final int thirdPanelConstant;
    final int fourthPanelConstant;
    final int fifthPanelConstant;
    final int sixthPanelConstant;
    final int seventhPanelConstant;
    final int eighthPanelConstant;
    final int ninthPanelConstant;
    final int tenthPanelConstant;
    final int eleventhPanelConstant;
    final int twelfthPanelConstant;
    final int thirteenthPanelConstant;
    final int fourteenthPanelConstant;
    final int fifteenthPanelConstant;
    AbsoluteLayout rootLayout;
    private TextView hardwareLabel;
    private TextView titleText2;
    private ImageView portraitHideView;
    private TextView messageDot;
    /**
     * Master switch for alarm handling: both checkAlarmState and showAlarmDialog do nothing while
     * it is false, and release clears it.
     */
    public boolean fullScreenFlag;
    /**
     * Set to true the first time an alarm passes the fullScreenFlag gate; it stays true until
     * release resets it.
     */
    public boolean fullScreen;
    boolean paused;
    /**
     * Group list used to validate a rename; while it is null, both the empty-name and
     * duplicate-name checks report false.
     */
    private ArrayList<ChannelGroup> channelGroups;
    private DeviceInfo currentDevice;
    float[][] transform;
    ServerClient primaryPlayer;
    SeekBar volumeSeekBar;
    CaptureConfigPacket liveConfig;
    CaptureConfigPacket rightOverlayState;
    private Context appContext;
    /**
     * onGroupEdit acts only when this mode is 4 or 5.
     */
    private int currentRateMode;
    private int iconSize;
    /**
     * onDecodeStateChanged treats the value 2 as landscape and any other value as portrait.
     */
    private int orientation;
    final int firstExtraConstant;
    final int secondExtraConstant;
    final int thirdExtraConstant;
    final int fourthExtraConstant;
    final int fifthExtraConstant;
    final int sixthExtraConstant;
    final int seventhExtraConstant;
    final int eighthExtraConstant;
    final int ninthExtraConstant;
    final int tenthExtraConstant;
    final int eleventhExtraConstant;
    final int twelfthExtraConstant;
    final int thirteenthExtraConstant;
    final int fourteenthExtraConstant;
    private VideoWindowManager playerManager;
    /**
     * Index of the group being renamed, set by onGroupEdit; isGroupNameDuplicate skips this index,
     * so keeping the current name is not reported as a duplicate.
     */
    private int editGroupIndex;
    /**
     * Created on the first openSegmentation call and reused by later calls.
     */
    private InstantLiveHelper segmentationHelper;
    private AbsoluteLayout controlPanel;
    /**
     * Panel that toggleExtraLayout shows or hides, while optionsContainer is the view that plays
     * the slide animation.
     */
    private AbsoluteLayout extraLayout;
    private AbsoluteLayout optionsContainer;
    public MainViewActivity mainActivity;
    private DialogPanel dialogView;
    View.OnTouchListener touchListener;
    View.OnClickListener titleClickListener;
    /**
     * Receives the messages posted by callbacks that may arrive off the UI thread; each message
     * code picks the work that the handler does.
     */
    Handler uiHandler;
    /**
     * Full-screen root of the first-run guide; the three frame panels below are its children and
     * are stacked at the same size.
     */
    private BaseView activeOverlay;
    private BaseView pushConfigOverlay;
    private BaseView mainOverlay;
    private BaseView deviceOverlay;
    private TalkControlView talkControlView;

    /**
     * Running this task on any thread only queues message 1025 on uiHandler, so the matching work
     * happens on the handler's thread.
     */
    public class DelayedMessage1025Task implements Runnable {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1025);
        }
    }

    /**
     * Running this task only queues message 1022 on uiHandler.
     */
    public class ClearTask implements Runnable {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1022);
        }
    }

    /**
     * Toggles extraLayout with a slide animation; a null extraLayout makes this a no-op, but
     * optionsContainer must exist whenever extraLayout does.
     */
    public void toggleExtraLayout() {
        if (extraLayout == null) {
            return;
        }
        if (extraLayout.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.down_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding only once the exit animation ends keeps the panel drawn while it
                    // slides out; hiding earlier would cut the animation off.
                    extraLayout.setVisibility(View.INVISIBLE);
                }
            });
            optionsContainer.startAnimation(anim);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.down_in);
            optionsContainer.startAnimation(anim);
            // On the show path the layout becomes visible at once and is raised above its
            // siblings, so the slide-in is drawn on top.
            extraLayout.setVisibility(View.VISIBLE);
            extraLayout.bringToFront();
        }
    }

    @Override
    public void release() {
        super.release();
        fullScreenFlag = false;
        fullScreen = false;
    }

    @Override
    public void onFileClick(String Name, String ServerAddress) {
        if (Name.equals("")) {
            return;
        } else if (Name.contains("/.")) {
            // Enter Record view
            BurialPointUtil.getInstance().sendClickEventLiveRecordView();
        } else {
            BurialPointUtil.getInstance().sendClickEventLiveCameraView();
        }

        FileManagerActivity.setEntryMode(mainActivity, 1);
        scheduleRefresh();
        if (playerManager != null) {
            int splitMode = playerManager.getSplitMode();
            ArrayList<DeviceInfo> playingDeviceList = getDeviceListByAddress("");
            ScreenMetrics.updateLiveDevices(playingDeviceList);
            // Set single/multi-channel playing status
            ScreenMetrics.deviceStore.setPlayingDevices(playingDeviceList, splitMode);
        }
    }

    @Override
    public void checkActive() {
        if (!mainActivity.isActive) {
            return;
        }
    }

    /**
     * Handles alarms for clients whose device type is not 10; type-10 clients go through onAlarm
     * instead. A null client, a type-10 client or a client with no stored device returns without
     * doing anything.
     */
    void checkAlarmState(ServerClient client, int channel, int alarmType) {
        if (client == null) {
            return;
        }
        if (client.getDeviceType() == 10) {
            return;
        }
        // One bit per channel, so channel must lie between 0 and 63; for example, channel 2 gives
        // mask 4 (binary 100).
        long alarmChannel = 1L << channel;
        DeviceInfo device = ScreenMetrics.deviceStore.findDevice(client);
        if (device == null) {
            return;
        }
        // An alarm counts when its type is enabled on the device and the channel's bit is clear in
        // the client's matching mask (1 video loss, 2 motion, 3 sensor). The parentheses make
        // fullScreenFlag apply to all three cases.
        if ((alarmType == 1 && device.videoLossAlarm && (client.getVideoLossMask() & alarmChannel) == 0L
                || alarmType == 2 && device.motionAlarm && (client.getMotionMask() & alarmChannel) == 0L
                || alarmType == 3 && device.sensorAlarm && (alarmChannel & client.getSensorMask()) == 0L)
                && fullScreenFlag) {
            // The title uses a 1-based channel number; for example, a device named "Gate" with
            // channel 0 gives "Gate 1".
            String alarmTitle = device.name + " " + Integer.toString(channel + 1);
            switch (alarmType) {
                case 1:
                    ScreenMetrics.recordAlarm(alarmTitle, "2");
                    getResources().getString(R.string.Configure_Alarm_UI_VideoLoss);
                    break;
                case 2:
                    ScreenMetrics.recordAlarm(alarmTitle, "4");
                    getResources().getString(R.string.Configure_Alarm_UI_Motion);
                    break;
                case 3:
                    ScreenMetrics.recordAlarm(alarmTitle, "3");
                    getResources().getString(R.string.Configure_Alarm_UI_Sensor);
                    break;
                default:
                    break;
            }
            if (!fullScreen) {
                fullScreen = true;
                ScreenMetrics.alarmSoundName.equals("deafult");
            }
        }
    }

    @Override
    public void onSelectionReset() {
        resetSelection();
    }

    @Override
    public void onChannelsSwap() {
        swapPlayerChannels();
    }

    @Override
    public void bringControlPanelToFront() {
        // The control panel may not have been created yet, so it is raised only when present.
        if (null != this.controlPanel) {
            this.controlPanel.bringToFront();
        }
    }


    @Override
    public void onAddDevice(int listName) {
        if (ScreenMetrics.deviceStore.getDevices().size() >= 100) {
            showToast(
                    getContext(),
                    getResources().getString(
                            R.string.ServerList_Device_Greater_than_20));
            return;
        }
        if (mainActivity != null) {
            scheduleRefresh();
            mainActivity.openAddDevice();
        }
    }



    @Override
    public void onAudioStateChanged() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshAudioButton();
            }
        });
    }

    /**
     * Builds and shows the first-run guide. It returns early when ScreenMetrics.skipGuide is set
     * or when the "Instant_Live" preference already reads "true". The three frames advance through
     * their buttons, frame 1 to 2, 2 to 3, and 3 dismisses the guide and saves the flag.
     */
    public void showInstantLiveGuide() {
        if (ScreenMetrics.skipGuide) {
            return;
        }
        String mInstantLiveGuide = getContext()
                .getSharedPreferences(
                        getResources().getString(R.string.app_name)
                                + ScreenMetrics.prefsSuffix, Context.MODE_PRIVATE
                ).getString("Instant_Live", "");
        if (mInstantLiveGuide != null
                && mInstantLiveGuide.equals("true")) {
            return;
        }

        if (mainActivity != null) {
            mainActivity.onGuideShown();
        }
        int midWidth = ScreenMetrics.screenWidth / 2;
        // Scales the design line height from a 1136-pixel reference height; for example, a line
        // height of 40 on a 2272-pixel screen gives 80. Multiplying before dividing keeps integer
        // precision.
        int textHeight = DesignMetrics.lineHeight * ScreenMetrics.screenHeight / 1136;
        // Button width is two fifths of the screen; on a 1080-pixel screen that is 432, centred at
        // x = (1080 - 432) / 2 = 324.
        int defaultSize = ScreenMetrics.screenWidth * 2 / 5;
        // Covers the entire view
        activeOverlay = addPanel(getContext(), rootLayout, ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight, 0, 0);
        activeOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows clicks so they do not reach the views below
            }
        });
        // Frame 1
        pushConfigOverlay = addPanel(getContext(), activeOverlay,
                ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
        // Frame 1 is attached first and frame 2 and 3 after it, so later frames are drawn above it
        // whenever they are visible.
        pushConfigOverlay.setBackgroundResource(R.drawable.instant_listener_live1);
        // Frame 1 starts visible. Frames 2 and 3 start GONE.
        pushConfigOverlay.setVisibility(View.VISIBLE);
        // Frame 2
        mainOverlay = addPanel(getContext(), activeOverlay, ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight, 0, 0);
        mainOverlay.setBackgroundResource(R.drawable.instant_listener_live2);
        mainOverlay.setVisibility(View.GONE);
        // Frame 3
        deviceOverlay = addPanel(getContext(), activeOverlay, ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight, 0, 0);
        deviceOverlay.setBackgroundResource(R.drawable.instant_listener_live2);
        deviceOverlay.setVisibility(View.GONE);
        TextView message1 = addTextView(getContext(), pushConfigOverlay,
                getResources().getString(R.string.Help_Sence_PushCfg),
                (int) (ScreenMetrics.screenWidth * 0.8),
                textHeight, iconSize,
                (int) (titleBarHeight * 6.3), 1);
        message1.setTextColor(Color.WHITE);
        // Android gravity 19 is CENTER_VERTICAL | LEFT (16 | 3).
        message1.setGravity(19);
        message1.setTextSize(ScreenMetrics.largeTextSize);
        TextView message2 = addTextView(getContext(), pushConfigOverlay,
                getResources().getString(R.string.Help_Sence_Msg),
                (int) (ScreenMetrics.screenWidth * 0.8),
                textHeight, iconSize,
                (int) (titleBarHeight * 9.2), 1);
        message2.setTextColor(Color.WHITE);
        message2.setGravity(17); // center
        message2.setTextSize(ScreenMetrics.largeTextSize);
        // "Got it" button of frame 1
        Button pushOkButton = addButton(getContext(), pushConfigOverlay,
                getResources().getString(R.string.Instant_Konw),
                defaultSize, titleBarHeight,
                (ScreenMetrics.screenWidth - defaultSize) / 2,
                ScreenMetrics.screenHeight - titleBarHeight - iconSize, 1);
        pushOkButton.setGravity(17);
        pushOkButton.setTextColor(Color.WHITE);
        pushOkButton.setTextSize(ScreenMetrics.largeTextSize);
        pushOkButton.setBackgroundResource(R.drawable.background_whitecolorbox_click);
        // Frame 1's button moves to frame 2; frame 3 is set INVISIBLE, which is enough because it
        // is still hidden.
        pushOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pushConfigOverlay != null) {
                    pushConfigOverlay.setVisibility(View.INVISIBLE);
                }
                if (mainOverlay != null) {
                    mainOverlay.setVisibility(View.VISIBLE);
                }
                if (deviceOverlay != null) {
                    deviceOverlay.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The text is created empty and filled in below; every text on frame 2 follows this
        // pattern.
        TextView message3 = addTextView(getContext(), mainOverlay, "",
                ScreenMetrics.screenWidth - iconSize, textHeight,
                iconSize, (int) (titleBarHeight * 1.8), 1);
        message3.setTextSize(ScreenMetrics.normalTextSize);
        message3.setText(getResources().getString(R.string.Fish_Eye_Name));
        message3.setGravity(19);

        Context context1 = getContext();
        BaseView icon6 = mainOverlay;
        int txtLeft = (int) (ScreenMetrics.screenWidth * 0.4);
        TextView message5 = addTextView(context1, icon6, "",
                txtLeft, textHeight * 2,
                iconSize, (int) (titleBarHeight * 3.9), 1);
        message5.setTextSize(ScreenMetrics.normalTextSize);
        message5.setText(getResources().getString(
                R.string.Help_Live_Hardware_Decode));
        // Android gravity 49 is TOP | CENTER_HORIZONTAL (48 | 1).
        message5.setGravity(49);

        TextView message6 = addTextView(getContext(), mainOverlay, "",
                (int) (ScreenMetrics.screenWidth * 0.4),
                textHeight * 2, (int) (iconSize * 0.5),
                (int) (titleBarHeight * 0.1), 1);
        message6.setTextSize(ScreenMetrics.normalTextSize);
        // Android gravity 53 is TOP | RIGHT (48 | 5).
        message6.setGravity(53);
        message6.setText(getResources().getString(R.string.Help_Live_Clarity));

        Context context3 = getContext();
        BaseView icon8 = mainOverlay;
        int labelWidth = ScreenMetrics.screenWidth / 3 - iconSize / 2;
        int halfScreenWidth = ScreenMetrics.screenWidth / 2;
        TextView message8 = addTextView(context3, icon8, "", labelWidth, (int) (textHeight * 1.5),
                (int) (iconSize * 5.5) + halfScreenWidth,
                (int) (iconSize * 0.2), 1);
        message8.setTextSize(ScreenMetrics.normalTextSize);
        message8.setGravity(19);
        message8.setText(getResources().getString(
                R.string.RemoteConfig_Lens_Adjustment));

        TextView message7 = addTextView(getContext(), mainOverlay, "", ScreenMetrics.screenWidth / 2, textHeight,
                ScreenMetrics.screenWidth / 2 - iconSize * 12,
                (int) (titleBarHeight * 2.8), 1);
        message7.setTextSize(ScreenMetrics.normalTextSize);
        message7.setText(getResources().getString(R.string.Help_Live_PTZ));
        // Android gravity 21 is CENTER_VERTICAL | RIGHT (16 | 5), so these hints end against their
        // box's right edge.
        message7.setGravity(21);

        TextView message9 = addTextView(getContext(), mainOverlay, "", ScreenMetrics.screenWidth / 2, textHeight * 3 / 2,
                ScreenMetrics.screenWidth / 2 - (int) (iconSize * 3.6), (int) (titleBarHeight * 4.5), 1);
        message9.setTextSize(ScreenMetrics.normalTextSize);
        message9.setText(getResources().getString(R.string.Information_Manaul_Alarm));
        message9.setGravity(21);

        // x = width - 0.7*width - iconSize puts the box's right edge iconSize from the screen's
        // right; for example, with width 1000 and iconSize 50, the box spans 250 to 950.
        TextView message11 = addTextView(getContext(), mainOverlay, "", (int) (ScreenMetrics.screenWidth * 0.7), textHeight,
                ScreenMetrics.screenWidth - (int) (ScreenMetrics.screenWidth * 0.7) - iconSize, titleBarHeight * 9, 1);
        message11.setTextSize(ScreenMetrics.normalTextSize);
        message11.setText(getResources().getString(R.string.Help_Live_Close_All_Channel));
        message11.setGravity(21);

        TextView message13 = addTextView(getContext(), mainOverlay, "", (int) (ScreenMetrics.screenWidth * 0.45), textHeight * 2, iconSize, (int) (titleBarHeight * 6.3), 1);
        message13.setTextSize(ScreenMetrics.normalTextSize);
        message13.setGravity(17);
        message13.setText(getResources().getString(R.string.Help_Man_QRCode));

        TextView message14 = addTextView(getContext(), mainOverlay, "", ScreenMetrics.screenWidth / 2, textHeight, iconSize, (int) (titleBarHeight * 7.5), 1);
        message14.setTextSize(ScreenMetrics.normalTextSize);
        message14.setText(getResources().getString(R.string.Playback_Remote));
        message14.setGravity(21);

        TextView message15 = addTextView(getContext(), mainOverlay, "", (int) (ScreenMetrics.screenWidth * 0.65), textHeight, iconSize, (int) (titleBarHeight * 8.2), 1);
        message15.setTextSize(ScreenMetrics.normalTextSize);
        message15.setText(getResources().getString(R.string.LiveView_Instant_Left_Right_Switch_Channel));
        message15.setGravity(21);

        // Frame 2's button hides frames 1 and 2 and shows frame 3.
        Button mainOkButton = addButton(getContext(), mainOverlay,
                getResources().getString(R.string.Instant_Konw), defaultSize,
                titleBarHeight, (ScreenMetrics.screenWidth - defaultSize) / 2,
                ScreenMetrics.screenHeight - titleBarHeight - iconSize, 1);
        mainOkButton.setGravity(17);
        mainOkButton.setTextColor(Color.WHITE);
        mainOkButton.setTextSize(ScreenMetrics.largeTextSize);
        mainOkButton.setBackgroundResource(R.drawable.background_whitecolorbox_click);
        mainOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pushConfigOverlay != null) {
                    pushConfigOverlay.setVisibility(View.INVISIBLE);
                }
                if (mainOverlay != null) {
                    mainOverlay.setVisibility(View.INVISIBLE);
                }
                if (deviceOverlay != null) {
                    deviceOverlay.setVisibility(View.VISIBLE);
                }
            }
        });

        // device list
        TextView message16 = addTextView(getContext(), deviceOverlay, "", ScreenMetrics.screenWidth / 2, textHeight, ScreenMetrics.screenWidth / 2 - iconSize * 3, (int) (titleBarHeight * 1.0), 1);
        message16.setTextSize(ScreenMetrics.normalTextSize);
        message16.setText(getResources().getString(R.string.LiveView_Device_Manager));
        message16.setGravity(21);

        TextView message17 = addTextView(getContext(), deviceOverlay, "", (int) (ScreenMetrics.screenWidth * 0.45), textHeight * 2, 0, (int) (titleBarHeight * 6.75), 1);
        // Change display mode
        message17.setTextSize(ScreenMetrics.normalTextSize);
        // 8388661 is Android's TOP | END (48 | 8388613), so the text is pinned to the top and to
        // the end edge, which follows layout direction.
        message17.setGravity(8388661);
        message17.setText(getResources().getString(R.string.Help_Live_Channel_Display_Mode));

        TextView message18 = addTextView(getContext(), deviceOverlay, "", ScreenMetrics.screenWidth / 2, textHeight, ScreenMetrics.screenWidth / 2 - iconSize * 10, ScreenMetrics.screenHeight - (int) (titleBarHeight * 2.3), 1);
        message18.setTextSize(ScreenMetrics.normalTextSize);
        message18.setText(getResources().getString(R.string.Playback_Remote));
        message18.setGravity(21);

        // This button sits four title-bar heights above the bottom edge, higher than the buttons
        // on the other two frames.
        Button deviceOkButton = addButton(getContext(), deviceOverlay,
                getResources().getString(R.string.Instant_Konw), defaultSize,
                titleBarHeight, (ScreenMetrics.screenWidth - defaultSize) / 2,
                ScreenMetrics.screenHeight - titleBarHeight * 4, 1);
        deviceOkButton.setGravity(17);
        deviceOkButton.setTextColor(Color.WHITE);
        deviceOkButton.setTextSize(ScreenMetrics.largeTextSize);
        deviceOkButton.setBackgroundResource(R.drawable.background_whitecolorbox_click);
        // The final button hides the whole overlay and stores the flag, so later calls to
        // showInstantLiveGuide return early.
        deviceOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activeOverlay != null) {
                    activeOverlay.setVisibility(View.INVISIBLE);
                }
                saveInstantLiveFlag();
            }
        });
    }

    /**
     * Writes to the same preferences file that showInstantLiveGuide reads (app name plus
     * prefsSuffix). commit writes synchronously, so the flag is stored before the activity is told
     * the guide is gone.
     */
    private void saveInstantLiveFlag() {
        SharedPreferences.Editor preferWpsed = getContext()
                .getSharedPreferences(
                        getResources().getString(R.string.app_name)
                                + ScreenMetrics.prefsSuffix, Context.MODE_PRIVATE
                ).edit();
        preferWpsed.putString("Instant_Live", "true");
        preferWpsed.commit();
        if (mainActivity != null) {
            mainActivity.onGuideDismissed();
        }
    }

    @Override
    public void switchToLive(boolean singlePlay, boolean tmpListClear, int layoutType, boolean tobeTabLive) {
        if (mainActivity != null) {
            mainActivity.switchToLive(singlePlay, tmpListClear, layoutType, tobeTabLive);
        }
    }

    @Override
    public void onGroupEdit(int listName, String listContent) {
        if (currentRateMode == 4 || currentRateMode == 5) {
            if (channelGroups == null
                    || channelGroups.size() < listName + 1) {
                // Error in group information
                return;
            }
            editGroupIndex = listName;
            String defaultText = channelGroups.get(editGroupIndex).name;
            String prompt = getResources().getString(
                    R.string.EditFavGroup_Enter_New_Fav_Group_Name
            );
            String title = getResources().getString(
                    R.string.EditFavGroup_New_Fav_Group_Name
            );
            showInputDialog(defaultText, 6, prompt, title);
        }
    }

    /**
     * A null group list returns false rather than true; otherwise input that is null, empty or
     * only whitespace counts as empty.
     */
    public boolean isGroupNameEmpty() {
        if (channelGroups == null) {
            return false;
        }
        String input = getInputText();
        if (input == null || input.trim().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Compares the input exactly, with case, against every group except the one being edited.
     */
    public boolean isGroupNameDuplicate() {
        if (channelGroups == null) {
            return false;
        }
        String input = getInputText();
        for (int i = 0; i < channelGroups.size(); ++i) {
            if (i != editGroupIndex && channelGroups.get(i).name.equals(input)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onArrangementChecked(boolean valid) {
        // 1016 reports a valid arrangement and 1018 an invalid one; the handler does the
        // follow-up.
        int what = valid ? 1016 : 1018;
        uiHandler.sendEmptyMessage(what);
    }

    @Override
    public void openSegmentation() {
        // Reused across calls, so any state the helper keeps lasts between openings.
        if (segmentationHelper == null) {
            segmentationHelper = new InstantLiveHelper();
        }
        segmentationHelper.start(mainActivity);
    }

    @Override
    public void updateDialog(String para, int view, int type) {
        // Without a dialog view, updates are dropped.
        if (dialogView != null) {
            dialogView.update(para, view, type);
        }
    }

    @Override
    public void onDecodeStateChanged() {
        if (playerManager == null) {
            return;
        }
        VideoView player = playerManager.getSelectedWindow();
        if (player == null) {
            return;
        }
        int decodeType = player.getDecodeType();
        if (orientation == 2) {
            // Landscape
            if (decodeType != 4096 && decodeType != 4099) {
                if (decodeType == 4098 && hardwareIcon != null) {
                    hardwareIcon.setHighlighted(false);
                }
            } else if (hardwareIcon != null) {
                hardwareIcon.highlight();
            }
            return;
        }
        // Portrait
        if (hardwareLabel != null) {
            // In portrait, only 4098 and 4099 change the label background; other types keep the
            // current one.
            if (decodeType == 4098) {
                hardwareLabel.setBackgroundResource(R.drawable.hardware_white_with_shadow);
            } else if (decodeType == 4099) {
                hardwareLabel.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
            }
        }
    }

    @Override
    public void onBackKey() {
        // An open dialog takes the back key first; only when none is visible does the base class
        // handle it.
        if (dialogView != null && dialogView.getVisibility() == View.VISIBLE) {
            dialogView.onBackKey();
        } else {
            super.onBackKey();
        }
    }

    @Override
    public void restoreSelection() {
        restoreSelectedDevice();
    }

    @Override
    public void onDeviceStatusChanged(String deviceAddress) {
        // Queues message 65546 carrying the device address, so the status change is handled on the
        // handler's thread.
        Message message = uiHandler.obtainMessage();
        message.obj = deviceAddress;
        message.what = 65546;
        uiHandler.sendMessage(message);
    }

    /**
     * Marks channels as offline for one device. Only windows bound to deviceId whose client has
     * device type 10 are affected. When the split mode is 1, the single pass checks the selected
     * window rather than window 0.
     */
    private void closeOfflineChannels(String deviceId) {
        if (playerManager == null
                || deviceId == null) {
            return;
        }
        int splitMode = playerManager.getSplitMode();
        for (int i = 0; i < splitMode; ++i) {
            VideoView player = null;
            if (splitMode == 1) {
                player = playerManager.getSelectedWindow();
            } else {
                player = playerManager.getWindow(i);
            }
            if (player != null
                    && player.getServerAddress().equals(deviceId)) {
                ServerClient client = player.getServerClient();
                if (client != null
                        && client.getDeviceType() == 10) {
                    // An unloaded channel is shown as offline, and the window's no-data timer is
                    // cancelled.
                    if (!client.isChannelLoaded(player.getPlayerIndex())) {
                        // Camera not loaded
                        player.showChannelOffline();
                        player.cancelNoDataTimer();
                    }
                }
            }
        }
    }

    @Override
    public void onDeviceDisconnected(String ServerAddress) {
        // Message.obtain() gives a message with no target; sendMessage sets uiHandler as its
        // target, and the handler processes 65547 with the address.
        Message message = Message.obtain();
        message.what = 65547;
        message.obj = ServerAddress;
        uiHandler.sendMessage(message);
    }

    @Override
    public boolean isRetryDisabled() {
        if (playerManager.getSelectedWindow() != null) {
            return !playerManager.getSelectedWindow().canRetry();
        } else {
            return true;
        }
    }

    @Override
    public void onPlayerSelected(VideoView player) {
        selectPlayer(player);
    }

    @Override
    public void onAlarm(ServerClient client, int channel, int alarmType) {
        if (client == null) {
            return;
        }
        if (client.getDeviceType() != 10) {
            return;
        }
        Message message = uiHandler.obtainMessage();
        message.obj = client;
        message.arg1 = channel;
        message.arg2 = alarmType;
        message.what = 65548;
        uiHandler.sendMessage(message);
    }

    @Override
    public void setTalkVolume(double newValue, boolean noScale) {
        // The float cast makes the volume ratio a real number rather than integer division.
        if (noScale) {
            double volumeCompressRate =
                    (float) mainActivity.getCurrentVolume() /
                            mainActivity.getMaxVolume();
            // Blends the value toward 40 as the system volume drops; for example, volume 5 of 10
            // gives a ratio of 0.5, so 80 becomes 80*0.5 + 0.5*40 = 60. At full volume the value
            // is unchanged.
            newValue = newValue * volumeCompressRate +
                    (1.0 - volumeCompressRate) * 40.0;
        }
        talkControlView.setVolume(newValue);
    }

    /**
     * Shows the alarm popup through the host activity, only for known devices and only while
     * fullScreenFlag is set. An unknown alarm type keeps the video-loss icon and passes null
     * content.
     */
    void showAlarmDialog(ServerClient c, int channel, int alarmType) {
        DeviceInfo device = ScreenMetrics.deviceStore.findDevice(c);
        if (device == null) {
            return;
        }
        if (fullScreenFlag) {
            String alarmContent = null;
            int iconId = R.drawable.videolossalarm;
            switch (alarmType) {
                case 1:
                    // Video Loss
                    alarmContent = getResources().getString(
                            R.string.Configure_Alarm_UI_VideoLoss
                    );
                    break;
                case 2:
                    // Motion alarm
                    alarmContent = getResources().getString(
                            R.string.Configure_Alarm_UI_Motion
                    );
                    iconId = R.drawable.motionalarm;
                    break;
                case 3:
                    // sensor alarm
                    alarmContent = getResources().getString(
                            R.string.Configure_Alarm_UI_Sensor
                    );
                    iconId = R.drawable.sensoralarm;
                    // Sensor alarms pass channel -1 to the dialog instead of a channel number.
                    channel = -1;
                    break;
                default:
                    break;
            }
            if (!fullScreen) {
                fullScreen = true;
            }
            // Show alarm dialog
            if (mainActivity != null) {
                mainActivity.showAlarm(iconId, device, channel, alarmContent);
            }
        }
    }

    @Override
    public void showOrientationGuide() {
        // Closes open popups first, and uses a new helper on each call, unlike openSegmentation's
        // reused one.
        closePopups();
        InstantLiveHelper helper = new InstantLiveHelper();
        helper.refresh(getContext());
    }





    @Override
    public void sendDeviceCommand(int cmd, byte[] cmdParam, int size) {
        // The secondary dialog closes even when there is no device or client to send to.
        hideSecondaryDialog();
        if (currentDevice != null && currentDevice.client != null) {
            currentDevice.client.sendCommand(cmd, cmdParam, size);
        }
    }

    @Override
    public void sendDeviceCommands(ArrayList<Integer> qsee_cmds, boolean needSkip) {
        hideSecondaryDialog();
        if (currentDevice != null && currentDevice.client != null) {
            // Passes the whole command list and the skip flag to the current device's client.
            currentDevice.client.sendCommands(qsee_cmds, needSkip);
        }
    }

    @Override
    public void sendDeviceData(byte[] msg, int what) {
        hideSecondaryDialog();
        if (currentDevice != null && currentDevice.client != null) {
            // Forwards raw data and its message code to the current device's client.
            currentDevice.client.sendData(msg, what);
        }
    }

    @Override
    public void setTitleText(String messge) {
        // Does nothing until the title view exists.
        if (titleText2 != null) {
            titleText2.setText(messge);
        }
    }
}
