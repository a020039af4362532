/*
 * Keeps a live-video panel's controls in step with the video players it hosts. Player callbacks
 * drive the flow: a changed player is played again through playChannel, a closed player is
 * switched away and its talk session and the activity's talk menu are turned off, and a focused
 * player becomes the selected one. updatePlayerControls then copies the selected player's audio,
 * record, talk and alarm state onto buttons and layouts, any of which may be null. The talk logic
 * shares the fields isDualScreen, autoConnect, autoChannel and client, and uiHandler takes the
 * numeric messages posted by the two Runnable classes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.SelectImageView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener ,VideoCallback,LiveViewCallback,
        PlaybackView.PlaybackListener, ChannelCallback, ServerListViewLayout.ServerListCallback,
        DeviceCallback, ChannelCallback2, ControlCallback  {
    /**
     * Top offset passed with the landscape parameters when floatMenu is moved in updateAlarmIcon.
     */
    private int titleBarHeight;
    AlarmOutView controlPanel;
    private SelectImageView talkButton;
    private SelectImageView audioButton;
    private SelectImageView segmentationButton;
    private SelectImageView talkButton2;
    private SelectImageView audioButton2;
    private ConstraintLayout segmentationPanel;
    private LandscapeSidebar floatMenu;
    private TextView segmentationMoreText;
    private BaseView overlayView;
    private FishEyeView renderModelView;
    final int actionSettings;
    final int actionSnapshot;
    final int actionRecord;
    final int actionLock;
    final int actionAlarm;
    final int actionCapture;
    final int cmdReboot;
    final int cmdStreamInfo;
    final int cmdTimeSync;
    final int screenWidth;
    final int cellCount;
    AbsoluteLayout contentLayout;
    AbsoluteLayout channelLayout;
    AbsoluteLayout centerLayout;
    AbsoluteLayout sideLayout;
    private AbsoluteLayout alarmLayout;
    private TextView hardwareLabel;
    private TextView titleText2;
    private AbsoluteLayout alarmIconLayout;
    private AbsoluteLayout talkLayout;
    public int channelSelection;
    boolean audioActive;
    MediaPlayer mediaPlayer;
    boolean isDualScreen;
    private AbsoluteLayout bottomPanel;
    private DeviceInfo currentDevice;
    TimerTask refreshTimerTask;
    CaptureConfigPacket firstVideoEncodeInfo;
    CaptureConfigPacket liveConfig;
    final int maxWindowCount;
    final int landscapeWidth;
    final int landscapeHeight;
    final int gridMarginR;
    public TextView titleText;
    public boolean faceFeatureEnabled;
    private Context appContext;
    private AudioControl audioControl;
    private ArrayList<DeviceInfo> rateItems;
    private int currentRateMode;
    private ChannelListAdapter channelListAdapter;
    private AbsoluteLayout configLayout;
    private AbsoluteLayout hideLayout;
    final  int iconWidthA;
    final  int iconWidthB;
    final  int iconWidthC;
    private LiveVideoLayout playerManager;
    ArrayList<CaptureEntry> alarmList;
    public MainViewActivity mainActivity;
    /**
     * In dual-screen mode, chooses between showing talk as a highlighted talkLayout background
     * with the left float talk view, or as checked talk buttons.
     */
    private  boolean autoConnect;
    /**
     * Player index that must match, together with the talk address, before the highlighted talk
     * background is shown in autoConnect mode.
     */
    private int autoChannel;
    int lastIndex;
    /**
     * Its talkAddress() is compared with a player's server address to decide whether talk belongs
     * to that player.
     */
    ServerClient client;
    private ServerListViewLayout channelSelector;
    /**
     * Receives the empty messages 1025 and 1022 posted by the Runnables below, so their work runs
     * on this handler's thread.
     */
    Handler uiHandler;
    /**
     * When false, updateAlarmIcon stops after the alarm icon check and neither hides the alarm
     * view nor moves floatMenu.
     */
    private boolean alarmVisible;


    /**
     * Posts only the code 1025, so it can be handed to anything that runs a Runnable later or on
     * another thread.
     */
    public class DelayedMessage1025Task  implements Runnable   {  
         
        @Override  
		public void run() {
            uiHandler.sendEmptyMessage(1025);
		}  
        
    }  
      
    /**
     * Posts only the code 1022 to uiHandler.
     */
    public class ClearTask implements Runnable{   
         
        @Override  
		public void run() {
            uiHandler.sendEmptyMessage(1022);
		}  
        
    }  

    /**
     * Clears the checked flag on every entry of channelGroups; an empty list leaves nothing to do.
     */
    public void clearItemChecked() {
        for (int i = 0; i < channelGroups.size(); i++) {
            ChannelGroup g = channelGroups.get(i);
            g.checked = false;
        }
    }


    /**
     * The client and playerIndex arguments are not used; server name, client, index and address
     * are all read back from the player itself.
     */
    @Override
    public void onPlayerChanged(VideoView player, ServerClient client, int playerIndex, boolean showMessage) {
        playChannel(player.getServerName(), player.getServerClient(), player.getPlayerIndex(), player, player.getServerAddress(), showMessage);
    }

    /**
     * If IPC talk was on for this player, toggleTalk is called with its own client and index; the
     * activity's talk option is disabled and its menu refreshed whether talk was on or not.
     */
    @Override
    public void onPlayerClosed(VideoView player, ServerClient client, int playerIndex) {
        switchChannel(player, client, playerIndex, true);
        if (player.getIPCTalkState()) {
            toggleTalk(player.getServerClient(), true, player.getPlayerIndex());
        }
        if (mainActivity != null) {
        	mainActivity.setTalkEnabled(false);
        	mainActivity.refreshMenu();
        }
    }

    /**
     * Returns false only for a null player. While the alarm layout is visible a focus is consumed
     * without switching, and a single click switches to this player.
     */
    @Override
    public boolean onPlayerFocused(VideoView player, int clickCount, boolean popupMenu) {
        if (player == null)
            return false;

        if (alarmLayout != null && alarmLayout.getVisibility() == View.VISIBLE) return true;
        if (clickCount == 1) {
            switchPlayer(player, popupMenu);
            return true;
        }
        return true;
    }





    @Override
    public void updatePlayerControls(VideoView player) {
        if (player == null) return;
        playerManager.getSelectedWindow();

        // Both audio buttons are set from the same state; each is null-checked because either may
        // be absent from the current layout.
        if (player.getAudioState()) {
            if (audioButton != null) {
                audioButton.setChecked(true);
            }
            if (audioButton2 != null) {
                audioButton2.setChecked(true);
            }
        } else {
            if (audioButton != null) {
                audioButton.setChecked(false);
            }
            if (audioButton2 != null) {
                audioButton2.setChecked(false);
            }
        }

        if (player.getRecordState()) {
            setRecordViewSelected(true);
        } else {
            setRecordViewSelected(false);
        }

        // These two calls do nothing unless the player is the selected one.
        updateTalkButtons(player);
        updateAlarmIcon(player);
    }


    /**
     * Acts only for the selected player. The icon is hidden when there is no client or device, or
     * when the device is neither type 10 nor type 7 with alarms; it is never made visible here.
     * Example: type 7 with alarmCount 0 gives needShow false, so the icon is hidden.
     */
    public void updateAlarmIcon(VideoView player) {
        if (player == null || !player.getSelectState()) return;
        boolean needShow = false;
        // Device lookup by the player's server address, which can return null; every later use
        // checks for that.
        DeviceInfo info = ScreenMetrics.deviceManager.getDevice(player.getServerAddress(), true);
        if (alarmIconLayout != null) {
            if (player.getServerClient() == null || info == null) {
                alarmIconLayout.setVisibility(View.INVISIBLE);
            }
            needShow = (info != null && info.deviceType == 10)
                    || (info != null && info.deviceType == 7 && info.alarmCount > 0);

            if (!needShow) {
                alarmIconLayout.setVisibility(View.INVISIBLE);
            }
        }

        if (alarmVisible) {
            if (player.getServerClient() == null || info == null) {
                setAlarmVisiable(View.INVISIBLE);

            }
            if (info != null && info.deviceType == 10) {
            }
            if (info != null && info.deviceType == 7 && info.alarmCount > 0) {
            }

            // Repositions the float menu from the landscape parameters, offset by titleBarHeight.
            if (floatMenu != null) {
                floatMenu.moveTo(getLandFloatViewParams(), titleBarHeight);
            }
        }
    }

    /**
     * Returns early for a null or unselected player.
     */
    public void updateTalkButtons(VideoView player) {
        if (player == null || !player.getSelectState()) {
            return;
        }

        // True when there is no client, or the client is not talking on this player's index. Talk
        // views are hidden, and in dual-screen autoConnect mode nothing more is drawn.
        if ((player.getServerClient() != null && !player.getServerClient().isTalking(player.getPlayerIndex()))
                || player.getServerClient() == null) {
            if (talkLayout != null) {
                talkLayout.setVisibility(View.INVISIBLE);
            }
            setChannelTalkVisility(View.GONE);
            if (isDualScreen)
                if (autoConnect) {
                    return;
                }
        }

        if (isDualScreen) {
            if (autoConnect) {
                // Requires a non-null server address, since equals is called on it. Both address
                // and index must match: address equal with autoChannel 2 and player index 1 still
                // gives the white background and a hidden float view.
                if (client != null && player.getServerAddress().equals(client.talkAddress())) {
                    if (autoChannel == player.getPlayerIndex()) {
                        if (talkLayout != null) {
                            talkLayout.getChildAt(0).setBackgroundResource(R.drawable.ipctalk_themecolor_with_shadow);
                        }
                        setLeftFloatTalkVisable(true);
                    } else {
                        if (talkLayout != null) {
                            talkLayout.getChildAt(0).setBackgroundResource(R.drawable.ipctalk_white_with_shadow);
                        }
                        setLeftFloatTalkVisable(false);
                    }
                } else {
                    if (talkLayout != null) {
                        talkLayout.getChildAt(0).setBackgroundResource(R.drawable.ipctalk_white_with_shadow);
                    }
                    setLeftFloatTalkVisable(false);
                }
            } else {
                // Without autoConnect only the talk address is compared, so every player on the
                // talking server shows checked talk buttons.
                if (client != null && player.getServerAddress().equals(client.talkAddress())) {
                    if (talkButton != null) {
                        talkButton.setChecked(true);
                    }
                    if (talkButton2 != null) {
                        talkButton2.setChecked(true);
                    }
                } else {
                    if (talkButton != null) {
                        talkButton.setChecked(false);
                    }
                    if (talkButton2 != null) {
                        talkButton2.setChecked(false);
                    }
                }
            }
        } else {
            // Outside dual-screen mode every talk indicator is reset: buttons unchecked, white
            // background, float view hidden.
            if (talkButton != null) {
                talkButton.setChecked(false);
            }
            if (talkButton2 != null) {
                talkButton2.setChecked(false);
            }
            if (talkLayout != null) {
                talkLayout.getChildAt(0).setBackgroundResource(R.drawable.ipctalk_white_with_shadow);
            }
            setLeftFloatTalkVisable(false);
        }

    }
}
