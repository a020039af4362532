/*
 * Builds the playback screen's overlay controls and routes their taps to the playback logic. The
 * init methods each create one group of views under anchorView: a portrait operation bar, a
 * capture/audio bar, a timeline tip, a fullscreen button, a top-right strip of function buttons, a
 * stream-type popup and a thumbnail gallery. Their sizes come from the screen-dimension fields, so
 * those fields must be filled before any init method runs. The portrait flag decides which bottom
 * bar starts visible. Taps restart the auto-hide by cancelling it and posting hideRunnable again
 * for 5000 ms.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.skin.UIProgressBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as the listener for playback, channel, device, server-list and control events, so adapters
 * and child views can be handed this panel as their callback.
 */
@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements PlaybackView.PlaybackListener, PlaybackCallback, ChannelCallback, ServerListViewLayout.ServerListCallback, DeviceCallback, ChannelCallback2, ControlCallback {
    private final int windowCount; private List<Integer> channelIds; private PlayerManager playbackController;
    private ShareTipView timelineView; private Timer hideTimer; private TimerTask refreshTask;
    /**
     * Pixel sizes used by the init methods. topOffset and topOffset2 bound the band the timeline
     * tip is centred in, and bottomBarHeight2 is the height of both bottom bars.
     */
    private boolean portrait, dragging,isBusy; private Handler handler; private int screenWidth, screenHeight, buttonSize, topOffset, topOffset2, bottomBarHeight, bottomBarHeight2, margin, iconSize;
    private int anchorOffset;private int lastIndex;
    private int currentWindow; AlarmOutView playbackHelper;
    private int channelCount;   private ArrayList<DeviceInfo> channelInfos; private ArrayList<ChannelSlot> itemList;
    private int iconSize2;
    private PopupWindow channelPopup; private String channelNameA, channelNameB;
    private ArrayList<FrameInfo> frameList; private CaptureThumbAdapter galleryAdapter; private  Gallery gallery;
    private boolean autoPlay = false; private FishEyeView cruiseView;
    private BaseView anchorView;private BaseView dimView;
    private BaseView headerLayout;private BaseView alarmLayout;
    private PlaybackOperationView operationView;
    private TextView timeText; private BaseView portraitBottomBar;
    private Button captureButton;  private Button audioButton; private  BaseView bottomBar3; private  BaseView progressContainer;
    private TextView statusText; private TextView hintText;
    private ServerListViewLayout channelSelector; private BaseView overlayView2;
    private BaseView fullscreenContainer;private Button forwardButton;
    private BaseView calendarPanel; private BaseView bannerView; private BaseView alarmButton; private BaseView clarityButton;private BaseView hardwareButton;
    private TextView alarmText; private TextView clarityButton22; private TextView fishEyeText; private TextView hardwareFailedLabel2;
    private ListView channelList;
    private PlaybackListAdapter channelAdapter;
    private View.OnTouchListener touchListener;

    /**
     * Posted with a 5000 ms delay whenever a function button is tapped while the strip is visible,
     * so the strip hides 5 seconds after the last tap.
     */
    private MessageRunnable hideRunnable;
    private TextView errorText; private BaseView alarmPanel; private BaseView listBackground;private BaseView alarmIcon;
    private ReentrantLock lock2;
    private ConstraintLayout dateLayout;
    /**
     * One named channel slot. It starts unassigned, with channelIndex -1.
     */
    class ChannelSlot{public String name=""; public int channelIndex=-1;}



    /**
     * Returns true only in split mode 1 when the selected window's server reports type 10. Any
     * other split mode returns false without looking at a window.
     */
    public boolean isTypeTenServer(){
       if (playbackController.getSplitMode() == 1) {
            ChannelPlayer player = playbackController.getSelectedWindow();
           if (player.getServerClient() != null && player.getServerClient().getServerType() == 10) {
               return true;
           }
        }
        return false;
    }


    /**
     * Builds the portrait bottom bar, bottomBarHeight2 tall and pinned to the screen bottom. A
     * PlaybackOperationView fills the bar and forwards its five actions.
     */
    private void initTitleBar2() {
        int barHeight, top;
        barHeight = bottomBarHeight2; int gap = margin;
        int totalGap = (screenWidth - gap * 4);
        int btnWidth = totalGap/8;
        top = (barHeight - gap)/2;
        int spacing = (totalGap-btnWidth*2)/3;
        alarmLayout = addLayout(getContext(), anchorView, screenWidth, barHeight, 0, screenHeight - barHeight);
        alarmLayout.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_title_bg));
        // A tap on the bar restarts the auto-hide countdown unless dragging is set. A tap while
        // dragging leaves the pending hide alone.
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dragging) {
                    cancelAutoHide();
                    scheduleAutoHide();
                }
            }
        });
        // A one-pixel grey strip across the top edge that divides the bar from the video.
        hintText = addTextView(getContext(), alarmLayout, "", screenWidth, 1, 0, 0, 1);
        hintText.setBackgroundColor(Color.rgb(215, 215, 215));
        operationView = new PlaybackOperationView(getContext());
        operationView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, barHeight, 0, 0));
        operationView.initView();
        operationView.setEventState(2);
        operationView.setCallback(new PlaybackOperationView.Callback() {
            @Override
            public void onDeviceSelect() {
                BurialPointUtil.getInstance().sendClickEventPlaybackDevSelect();
                toggleSidePanel();
            }

            @Override
            public void onAudio() {
                // If toggleAudio reports failure, the audio icon is forced back to state 0 so it
                // doesn't show audio as on.
                if (!toggleAudio()) {
                    operationView.setAudioState(0);
                }
            }

            @Override
            public void onDivisionMode(View v) {
                BurialPointUtil.getInstance().sendClickEventPlaybackDivisionMode();
                showMenu(v);

            }

            @Override
            public void onRecordType() {
                BurialPointUtil.getInstance().sendClickEventPlaybackRecordingType();
                toggleEventPopup();
            }
            @Override
            public void onDateChange() {
                BurialPointUtil.getInstance().sendClickEventPlaybackDateChange();
                toggleCalendar();
            }
        });
        alarmLayout.addView(operationView);
        // This bar is for portrait only. In landscape it starts invisible, the reverse of the
        // capture bar.
        if (!portrait) alarmLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the landscape bottom bar with capture and audio buttons. left is a quarter of the
     * free width, so the outer margins are left and the gap between buttons is 2*left. With
     * screenWidth 720 and iconSize 60: left 150, capture at x 150, audio at 60+450 = 510, leaving
     * 150 px on the right.
     */
    private void initCaptureBar() {
        int barHeight, top, left;
        barHeight = bottomBarHeight2;
        left = (screenWidth - iconSize*2)/4; top = (barHeight - iconSize)/2;
        portraitBottomBar = addLayout(getContext(), anchorView, screenWidth, barHeight, 0, screenHeight - barHeight);
        portraitBottomBar.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_title_bg));
        // The empty click listener makes the bar take taps itself instead of letting them fall
        // through to the views underneath.
        portraitBottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        timeText = addTextView(getContext(), portraitBottomBar, "", screenWidth, 1, 0, 0, 1);
        timeText.setBackgroundColor(Color.rgb(215, 215, 215));
        captureButton = addButton(getContext(), portraitBottomBar, "", iconSize, iconSize, left, top, 1);
        // Both buttons get the same touchListener, so the ids 4353 and 4356 set here are what
        // separate them.
        captureButton.setId(4353);
        captureButton.setBackgroundResource(com.seldefen.network.R.drawable.capturewhite);
        captureButton.setOnTouchListener(touchListener);

        audioButton = addButton(getContext(), portraitBottomBar, "", iconSize, iconSize, iconSize + left*3, top, 1);
        audioButton.setId(4356);
        audioButton.setBackgroundResource(com.seldefen.network.R.drawable.audiowhite);
        audioButton.setOnTouchListener(touchListener);
        // Hidden in portrait, where the operation bar is used instead.
        if (portrait) portraitBottomBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Places the timeline tip at 2/5 of the screen width and a quarter of the topOffset–topOffset2
     * band in height. It is centred vertically in that band and kept ScreenMetrics.width*5/640
     * from the right edge. With screen 640, topOffset 100 and topOffset2 300: size 256×50, left
     * 640-256-5 = 379, top (200-50)/2+100 = 175.
     */
    private void initTimeline2() {
        int width, height, top, left; width = screenWidth*2/5; height = (topOffset2-topOffset)/4;
        left = screenWidth - width - ScreenMetrics.width*5/640; top = (topOffset2-topOffset-height)/2+topOffset;
        overlayView2 = addLayout(getContext(), anchorView, width, height, left, top);
        overlayView2.setVisibility(View.INVISIBLE);
        timelineView = new ShareTipView(getContext()); timelineView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height,0,0));
        timelineView.buildLayout(); overlayView2.addView(timelineView);
        // A tap on the tip stops the timers before hiding it, so no timer callback can show it
        // again right away.
        overlayView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimers();
                hideOverlay();
            }
        });
    }
    /**
     * Builds an iconSize2 square button at the top-left corner with a transparent background. It
     * starts hidden.
     */
    private void initFullscreenButton() {

        fullscreenContainer = addLayout(getContext(), anchorView, iconSize2, iconSize2, 0, 0);
        fullscreenContainer.setBackgroundColor(0x00000000);
        TextView btn = addTextView(getContext(),fullscreenContainer,"",iconSize2,iconSize2,0,0,1);
        btn.setGravity(Gravity.CENTER);
        btn .setBackgroundResource(com.seldefen.network.R.drawable.enterfs_white_with_shadow);
        fullscreenContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while bottomBar3 is visible. It hides bottomBar3 and sets the
                // operation view's device state to 0. Unless dragging is set, it also resets the
                // selected window's scale, relays out with false and restarts the auto-hide.
                if (bottomBar3==null)return;
                if (bottomBar3.getVisibility() == View.VISIBLE) {
                    bottomBar3.setVisibility(View.INVISIBLE);
                    if (operationView != null) operationView.setDeviceState(0);
                    if (dragging) return;
                        if (playbackController!=null)
                        playbackController.resetSelectedScale();
                    relayout(false);
                    cancelAutoHide();
                    scheduleAutoHide();
                }
            }
        });
        fullscreenContainer.setVisibility(View.INVISIBLE);
    }
    /**
     * Builds the top-right strip. Each cell is iconSize2 plus a margin on each side, and the strip
     * is five cells wide. With iconSize2 40 and margin 10, cells are 60 and the strip 300. The
     * buttons sit at x 240 (bannerView), 180 (alarm), 60 (clarity) and 0 (hardware and dimView
     * stacked). The cell at x 120 is left empty.
     */
    private void initFunctionButtons() {
        // This local margin shadows the field margin and is scaled from a 640-wide reference
        // width.
        int margin = Dimens.margin *ScreenMetrics.width/640; int padding = margin;
        int height = iconSize2 + padding*2; int width = height*5;
        calendarPanel = addLayout(getContext(), anchorView, width, height, ScreenMetrics.width - width, topOffset);
        bannerView = addLayout(getContext(), calendarPanel, height, height, width -height, 0);
        bannerView.setVisibility(View.INVISIBLE);

        TextView btn = addTextView(getContext(),bannerView,"",iconSize2,iconSize2,margin,margin,1);
        btn.setGravity(Gravity.CENTER);
        btn .setBackgroundResource(com.seldefen.network.R.drawable.enterfs_white_with_shadow);

        // Every strip button follows one pattern. DOWN swaps in the highlighted icon, UP restores
        // it and acts, and CANCEL restores it. Returning true keeps the UP and CANCEL events
        // coming to the view after DOWN.
        bannerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.enterfs_themecolor_with_shadow);
                        break;

                    case MotionEvent.ACTION_UP:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.enterfs_white_with_shadow);
                        // Releasing this button closes the side panel, pauses or stops playback
                        // and hides the whole strip.
                        hideSidePanel(false);
                        pauseOrStop();
                        calendarPanel.setVisibility(View.INVISIBLE);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.enterfs_white_with_shadow);
                        break;
                }
                return true;
            }
        });
        alarmButton = addLayout(getContext(), calendarPanel, height, height, width- height*2, 0);
        alarmButton.setVisibility(View.INVISIBLE);
        alarmText =  addTextView(getContext(),alarmButton,"",iconSize2,iconSize2,margin,margin,1);
        alarmText.setGravity(Gravity.CENTER);
        alarmText .setBackgroundResource(com.seldefen.network.R.drawable.alarm_white_with_shadow);

        alarmButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.alarm_themecolor_with_shadow);
                        break;
                    case MotionEvent.ACTION_UP:
                        // If the strip is showing, the pending hide is dropped and posted again
                        // for 5000 ms, giving the strip another 5 seconds. The same sequence is
                        // repeated in the clarity and hardware handlers.
                        if (calendarPanel != null && calendarPanel.getVisibility() == View.VISIBLE) {
                            cancelHideCallback();
                            calendarPanel.setVisibility(View.VISIBLE);
                            handler.postDelayed(hideRunnable, 5000);
                        }
                        // Closes the fish-eye view before asking for the alarm-out status, so the
                        // two don't overlap.
                        hideFishEye();
                        requestAlarmOutStatus();
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.alarm_white_with_shadow);

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.alarm_white_with_shadow);
                        break;
                }
                return true;
            }
        });
        clarityButton = addLayout(getContext(), calendarPanel, height, height, width- height*4, 0);
        clarityButton.setVisibility(View.INVISIBLE);
        clarityButton22 =  addTextView(getContext(),clarityButton,"",iconSize2,iconSize2,margin,margin,1);
        clarityButton22.setGravity(Gravity.CENTER);
        clarityButton22 .setBackgroundResource(com.seldefen.network.R.drawable.clarity_white_with_shadow);
        clarityButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // These checks run before the action switch. With no selected window, state 4609,
                // 4616 or 4617, or no playback infos, the whole gesture is swallowed and even the
                // highlight is skipped.
                ChannelPlayer win = playbackController.getSelectedWindow(); if (win==null)return true;
                if (win.getPlayerState()==4609||
                        win.getPlayerState()==4616||
                        win.getPlayerState()==4617)return true;
                if (win.getPlaybackInfosForType().size()==0) return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.clarity_themecolor);
                        break;

                    case MotionEvent.ACTION_UP:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.clarity_white_with_shadow);
                        if (calendarPanel != null && calendarPanel.getVisibility() == View.VISIBLE) {
                            cancelHideCallback();
                            calendarPanel.setVisibility(View.VISIBLE);
                            handler.postDelayed(hideRunnable, 5000);
                        }
                        // After the fish-eye view closes, showChannelPopup toggles the stream-type
                        // popup, which has its own conditions for opening.
                        hideFishEye();
                        showChannelPopup();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.clarity_white_with_shadow);
                        break;
                }
                return true;
            }
        });
        hardwareButton = addLayout(getContext(), calendarPanel, height, height, 0, 0); hardwareButton.setVisibility(View.INVISIBLE);
        hardwareFailedLabel2 =  addTextView(getContext(),hardwareButton,"",iconSize2,iconSize2,margin,margin,1); hardwareFailedLabel2.setGravity(Gravity.CENTER);
        hardwareFailedLabel2 .setBackgroundResource(com.seldefen.network.R.drawable.hardware_white_with_shadow);
        hardwareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,  MotionEvent event) {
                // The hardware toggle works only in split mode 1 with a selected window that is
                // not in state 4609 and has playback infos. Stream types 4096 and 4099 are
                // skipped. In every other case the touch is consumed without effect.
                if (playbackController != null && playbackController.getSplitMode() == 1) {ChannelPlayer player = playbackController.getSelectedWindow(); if (player == null) return true;
                    if (player.getPlayerState() == 4609) return true;
                    if (player.getPlaybackInfosForType().size() == 0) return true;
                    int type = player.getStreamType(); if (type == 4096 || type == 4099) return true;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.hardware_themecolor_with_shadow);
                            break;
                        case MotionEvent.ACTION_UP:
                            ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.hardware_white_with_shadow);
                            if (calendarPanel != null && calendarPanel.getVisibility() == View.VISIBLE) {
                                cancelHideCallback();
                                calendarPanel.setVisibility(View.VISIBLE);
                                handler.postDelayed(hideRunnable, 5000);
                            }
                            // updateHardwareButtons runs on release, after the strip's hide timer
                            // has been extended.
                            updateHardwareButtons();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.hardware_white_with_shadow);
                            break;
                    }
                }
                return true;
            }
        });
        dimView = addLayout(getContext(), calendarPanel, height, height, 0,0); dimView.setVisibility(View.INVISIBLE);
        fishEyeText =  addTextView(getContext(),dimView,"",iconSize2,iconSize2,margin,margin,1); fishEyeText.setGravity(Gravity.CENTER);
        fishEyeText .setBackgroundResource(com.seldefen.network.R.drawable.fish_eye_normal_with_shadow);
        dimView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The fish-eye button needs split mode 1 and a selected window whose server
                // supports fish-eye for that window's player index.
                if (playbackController != null && playbackController.getSplitMode() == 1) {ChannelPlayer win = playbackController.getSelectedWindow();
                    if (win != null && win.getServerClient() != null) {
                        if (!win.getServerClient().supportsFishEye(win.getPlayerIndex())) return true;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // On press, the icon shows the state the tap will switch to:
                                // normal if cruiseView is already visible, otherwise on. The UP
                                // branch keeps that icon and only calls toggleFishEye.
                                if (cruiseView != null && cruiseView.getVisibility() == View.VISIBLE) {
                                    ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.fish_eye_normal_with_shadow);
                                } else {
                                    ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.fish_eye_on_with_shadow);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                toggleFishEye();
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(com.seldefen.network.R.drawable.fish_eye_normal_with_shadow);
                                break;
                        }
                    }
                }
                return true;
            }});

        // The strip starts hidden, and each button cell was also hidden above. Making the strip
        // visible alone therefore shows no buttons.
        calendarPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the stream-type popup. It spans the full screen width and the height between
     * topOffset2 and the bottom bar. Its list holds two DeviceInfo entries: sub stream first and
     * selected, main stream second and unselected.
     */
    private void initChannelPopup() {
        int height, width;
        width = screenWidth;
        height = screenHeight-topOffset2-bottomBarHeight2;
        channelInfos = new ArrayList<DeviceInfo>();
        DeviceInfo subStream = new DeviceInfo();subStream.name = getResources().getString(com.seldefen.network.R.string.Configure_NVMS_Record_Sub_Stream); subStream.selected =true;
            channelInfos.add(subStream); DeviceInfo mainStream = new DeviceInfo(); mainStream.name = getResources().getString(com.seldefen.network.R.string.Configure_Local_Main_Code_Stream); mainStream.selected =false;
        channelInfos.add(mainStream);
        channelCount = 0;
        listBackground = new BaseView(getContext()); listBackground.setBackgroundColor(Color.WHITE);
        channelList = addListView(getContext(), listBackground, width, height, 0, 0, 1);
        channelList.setCacheColorHint(0); channelList.setDivider(null); channelList.setSelector(com.seldefen.network.R.drawable.info_listview_shape);
        channelList.setVerticalScrollBarEnabled(true); channelList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The adapter gets this panel as its callback, so list selections come back through the
        // callback interfaces implemented here.
        channelAdapter = new PlaybackListAdapter(getContext(), channelInfos, this, 3, height, false);
        channelList.setAdapter(channelAdapter);
        channelPopup = new PopupWindow(listBackground);
        channelPopup.setWidth(width); channelPopup.setHeight(height);
        // Giving the PopupWindow a background drawable along with outside-touchable lets a tap
        // outside the popup dismiss it. Focusable lets the popup take key and touch focus while it
        // is open.
        channelPopup.setBackgroundDrawable(new BitmapDrawable()); channelPopup.setOutsideTouchable(true); channelPopup.setFocusable(true);
    }

    // Posts the auto-hide message to the handler.
    public class MessageRunnable implements Runnable {
        /**
         * Sends the message instead of hiding views directly, so the hide runs in the handler's
         * message handling.
         */
        @Override
        public void run() {
            handler.sendEmptyMessage(0x1501);
        }
    }

    /**
     * Sizes the thumbnail gallery to the height left between the bars and offsets, with a 3:2
     * width. With height 400 and a 1080 wide screen, captureWidth is 600 and left is (1080-600)/2
     * = 240. The panel's top puts its bottom edge just above bottomBarHeight2, currentWindow and
     * anchorOffset.
     */
    private void initGallery() {
        int padding = Dimens.margin *ScreenMetrics.width/640;
        int width = ScreenMetrics.width;
        int height = ScreenMetrics.height-topOffset2-bottomBarHeight2 -currentWindow -anchorOffset-topOffset;
        int captureWidth = height*3/2; int left= (width-captureWidth)/2;
        alarmPanel = addLayout(getContext(), anchorView, width, height, padding, ScreenMetrics.height-height -currentWindow -anchorOffset-bottomBarHeight2);
        // With callbacks during fling turned off, the gallery reports the selected thumbnail only
        // after a fling settles, not at each item it passes.
        gallery = new SmoothGallery(getContext());gallery.setCallbackDuringFling(false);
        // Negative spacing makes neighbouring thumbnails overlap. With screenWidth 1080, the
        // overlap is about 37 px.
        gallery.setSpacing((int)(-screenWidth * 0.035));
        gallery.setLayoutParams(new AbsoluteLayout.LayoutParams(captureWidth, height, left, 0));
        alarmPanel.addView(gallery);
        galleryAdapter = new CaptureThumbAdapter(getContext(), frameList, captureWidth,height);
        gallery.setAdapter(galleryAdapter);
        alarmPanel.setVisibility(View.INVISIBLE);
        // errorText
        errorText = addTextView(getContext(), alarmPanel, "", captureWidth, height, left, 0, 1);
        errorText.setBackgroundResource(com.seldefen.network.R.drawable.playback_error); errorText.setVisibility(View.INVISIBLE);
        // alarmIcon
        alarmIcon = addLayout(getContext(), alarmPanel, captureWidth, height, left, 0);
        // A black cover at alpha 170 of 255 laid over the gallery. It holds a progress spinner one
        // third of the height in size, centred horizontally and placed in the middle third. With
        // height 300, the spinner is 100 px and starts at y 100.
        alarmIcon.setBackgroundColor(Color.BLACK);alarmIcon.getBackground().setAlpha(170);
        ProgressBar p = new UIProgressBar(getContext());
        int s = height/3; p.setLayoutParams(new AbsoluteLayout.LayoutParams(s, s, (captureWidth-s)/2, s));
        alarmIcon.addView(p);
        alarmIcon.setVisibility(View.INVISIBLE);
    }

    // Toggles the stream-type popup; it only opens for a single playing window on a type-10 server.
    private void showChannelPopup() {
        if(channelPopup==null)return;

        // A second tap while the popup is open just closes it, so the same button opens and closes
        // it.
        if (channelPopup.isShowing()) {   channelPopup.dismiss(); return;}
        if(!portrait) return;
        if (playbackController == null) return;
        if (playbackController.getSplitMode() != 1) return;
        ChannelPlayer player = playbackController.getSelectedWindow();
        if (player == null)  return;
        if (player.getPlayerState() == 4609 ||
                player.getPlayerState() == 4616
                || player.getPlayerState() == 4617)  return;
        ServerClient serverClient =player.getServerClient();
        if (serverClient==null) return;
        if(serverClient.getServerType()!=10 ) return;
        if(!player.isPlayback())  return;
        if(!serverClient.supportsStreamSwitch(player.getPlayerIndex()) ) return;
        // While dragging is set, the popup drops down under the playback controller's view.
        // Otherwise it is pinned to the right side of anchorView.
        if (dragging) {
            channelPopup.showAsDropDown(playbackController);
        }else {
            channelPopup.showAtLocation(anchorView, Gravity.RIGHT, 0, 0);
        }

        // Once the popup is up, the auto-hide is cancelled and the controls are hidden at once,
        // leaving the popup on screen.
        cancelAutoHide();
        hideControls();
    }

    /**
     * One captured frame for frameList, the list the thumbnail gallery adapter reads. The
     * constructor starts every field at zero or null, so a bitmap or data must be set before the
     * frame can be drawn.
     */
    public static class FrameInfo {
        public int index,channel; public long timestamp;
        public Bitmap bitmap; public byte[] data; public int width, height;
        public FrameInfo(){index = 0; channel = 0; timestamp = 0;
            bitmap = null; data = null; width = height = 0;}
    }
}
