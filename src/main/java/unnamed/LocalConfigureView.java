/*
 * Builds and runs the local settings screen: a scrolling home list of switches and dropdowns, plus
 * full-screen pages for the launch preview choice, favorite group editing and the gesture lock,
 * each created only the first time it opens. Each control keeps its state in its view tag, and
 * saveSettings copies those tags and spinner values into the static ScreenMetrics fields before
 * deviceManager.saveConfig writes them. Navigation is a small state machine in m_CurrentPage:
 * click handlers and handleBack start Show or Hide animations, and AlphaAnim's onAnimationEnd
 * picks the next page and turns mainView.canOperate back on. initLayout must run first, because it
 * builds the home page that iniSetting then fills from ScreenMetrics. Leaving the home page goes
 * through exitView, which saves and then either pops the page or animates out.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DialogSpinner;
import com.beldevo.skin.GesturePassWordView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class LocalConfigureView extends BaseView implements
		DialogSpinner.ItemCallback {

	//region Constants
	private static final int CLEAR_GESTURE_DLG_ID   = 4109;
	//endregion

	//region Member Variables
	private TextView m_Switch_RecycleRecord;
	/**
	 * Title bar height in pixels. buildRootLayout scales it by screen height; in landscape,
	 * layoutSettings recomputes it from screen width.
	 */
	private int      m_TitleHeight;
	private int      m_PopupHeight;
	/**
	 * Height of one list row, computed as Dimens.rowHeight * screenHeight / 1136. For example, a
	 * Dimens value of 88 on a 2272-pixel-high screen gives 176. Every home row, spinner and
	 * launch-page item is sized from it.
	 */
	private int      m_RowHeight;
	/**
	 * Side of the right-pointing arrow icons, scaled by screen width / 640 in buildRootLayout.
	 */
	private int      m_ArrowSize;

	final int VIEW_SPACING           = 10;
	final int POPUP_HEIGHT_DP        = 240;
	final int BUTTON_SIZE_DP         = 35;
	final int TEXT_PADDING           = 12;
	final int ACTION_BTN_SIDE_MARGIN = 100;
	final int CONTENT_GRAVITY        = 17;

	// Pages shown by this view, kept in m_CurrentPage
	final int PAGE_HOME                   = 0;
	final int PAGE_GESTURE_INTRO          = 1;
	final int PAGE_GESTURE_CREATE         = 2;
	final int PAGE_GESTURE_MANAGE         = 3;
	final int PAGE_LAUNCH_SET             = 4;
	final int PAGE_GESTURE_CHANGE         = 5;
	/**
	 * PAGE_GESTURE_CLEARED and PAGE_GESTURE_CHANGE_SHOWING exist only while an animation runs.
	 * When it ends, AlphaAnim turns them into PAGE_GESTURE_INTRO and PAGE_GESTURE_CHANGE.
	 */
	final int PAGE_GESTURE_CLEARED        = 6;
	final int PAGE_GESTURE_CHANGE_SHOWING = 7;

	/**
	 * Read from this view's own layout params in buildRootLayout, so those params must be set
	 * before initLayout is called. layoutSettings reads them again in landscape.
	 */
	private int m_ViewWidth  = 0;
	private int m_ViewHeight = 0;
	/**
	 * Set to 1 in buildRootLayout. It is the separator height between the change and clear rows of
	 * the gesture manage page.
	 */
	private int m_SepHeight  = 0;

	private AbsoluteLayout m_RootLayout                 = null;
	private AbsoluteLayout m_LinearLayout_Content       = null;
	private ScrollView     m_ScrollView_Settings        = null;
	private AbsoluteLayout m_LinearLayout_Settings      = null;
	private AbsoluteLayout m_LinerLayout_SetGesture     = null;
	private AbsoluteLayout m_LinerLayout_UnlockGesture  = null;
	private AbsoluteLayout m_LinerLayout_ManageGesture  = null;
	private AbsoluteLayout m_LinerLayout_PrePlay        = null;

	private TextView m_Switch_RetainedOption      = null;
	private TextView m_Switch_RetainedExtraOption = null;
	private TextView m_Switch_SnapDisplayMode     = null;
	private TextView m_Switch_OSD                 = null;
	private TextView m_Switch_OrientationCorrection = null;
	private TextView m_Switch_Spare               = null;
	private TextView m_Switch_PTZDirection        = null;
	private TextView m_Switch_PTZGestureShow      = null;
	private TextView m_Switch_AutoConnect         = null;
	private TextView m_Switch_Landscape           = null;

	final int SPACING_MEDIUM             = 16;
	final int PICKER_DIALOG_DEFAULT_SIZE = 300;

	private int      m_iDefaultIndex      = 1;
	/**
	 * Set in createTitle before initHome runs, because every return button on every page is sized
	 * from it.
	 */
	private int      m_ButtonSize         = 0;
	private TextView m_HomeTitle          = null;
	/**
	 * Drives both handleBack and AlphaAnim's end handler: the same back press does different
	 * things depending on this value. initHome resets it to PAGE_HOME.
	 */
	private int      m_CurrentPage        = 0;

	/**
	 * Created once in showGestureSetup. It reports finished patterns to the listener installed
	 * there.
	 */
	private GesturePassWordView m_pwdView      = null;
	/**
	 * First drawing of a new gesture, kept until a second drawing matches it. Empty means the next
	 * drawing is the first one. AlphaAnim clears it when the create or change page closes.
	 */
	private String          m_tmpPwd           = "";
	private TextView        m_gesture_hint     = null;
	private TextView        m_GestureTitle     = null;

	private TextView        m_TextView_HomeGestureState = null;
	private TextView        m_TextView_LaunchSetState   = null;

	private Context  m_Context            = null;
	/**
	 * Horizontal margin used for row insets. Set in createTitle from screen width, and recomputed
	 * from screen height in landscape by layoutSettings.
	 */
	private int      m_Margin             = 0;
	private DialogSpinner m_Spinner_diskRsv    = null;
	private DialogSpinner m_Spinner_SnapCh     = null;
	private DialogSpinner m_Spinner_CalledByMainView = null;
	/**
	 * True when the main view opens this page. Then the push notification row is hidden, no
	 * first-use tip is shown, push changes are not sent, and exitView pops the page instead of
	 * animating out.
	 */
	private boolean  m_bCallByMainView   = false;
	/**
	 * Favorite group editor, added over the whole screen on first use. Its visibility is checked
	 * first by handleBack, by AlphaAnim and by stopAllSpinners.
	 */
	private FavoriteGroupEditView m_withNone = null;

	private DialogSpinner   m_Spinner_PreGroup    = null;
	private DialogSpinner   m_Spinner_PreDevice    = null;
	private TextView        m_TV_PreNone         = null;
	/**
	 * Row for the "last preview channels" launch choice. Its click id 4114 is handled in
	 * mListenerMenuClick.
	 */
	private AbsoluteLayout  m_TV_LastPlay        = null;
	/**
	 * Its Integer tag is the marker for that choice: 0 means not chosen, 1 means chosen, and -1
	 * means disabled because there are no devices. The click handler ignores clicks while the tag
	 * is -1.
	 */
	private TextView        m_Text_LastPlayChs   = null;
	/**
	 * Stays null until showPrePlaySet runs the first time. showPrePlaySet uses that null as its
	 * first-time flag, choosing setValues then and notifyValuesChanged later.
	 */
	private ArrayList<OptionItem> m_list_PreGroup = null;
	private ArrayList<OptionItem> m_list_PreDevice = null;
	/**
	 * Cleared by setLaunchSetItemsClickbale(false). While it is false, clearSelections and
	 * onItemTapped do nothing, so the launch markers cannot change.
	 */
	private boolean         m_bPrePlayClickable  = true;

	// Buffers for sorting devices: online, offline, working copy, all devices
	private ArrayList<DeviceInfo> m_deviceList_on  = null;
	private ArrayList<DeviceInfo> m_deviceList_off = null;
	private ArrayList<DeviceInfo> m_tempList       = null;
	private ArrayList<DeviceInfo> m_simpleList     = null;

	private EditText m_editDiskRes = null;

	private Animation.AnimationListener m_ExitAnimationListener  = null;
	private Animation.AnimationListener m_AlphaAnim              = null;
	private Animation.AnimationListener m_AnimationListener      = null;
	private Animation.AnimationListener m_hideAnimationListener   = null;
	private Animation.AnimationListener m_showAnimationListener   = null;
	private Animation.AnimationListener m_ResetAnimationListener  = null;

	private DialogSpinner m_Spinner_PrePlayback    = null;
	private DialogSpinner m_Spinner_Notification   = null;
	/**
	 * onPushSettingResult drops a result when this is false and resets it to true. In every other
	 * case it stays true.
	 */
	private boolean  mSpinnerActivated  = true;
	/**
	 * Cancelled and cleared together with its task by cancelSettingTimer whenever a push setting
	 * result arrives.
	 */
	private Timer    m_SettingTimer      = null;
	private TimerTask m_SettingTimerTask = null;
	/**
	 * Created in initLayout. It runs handleSettingMessage for message 8192 (the push-change
	 * timeout path) and for 12288, which the exit animation sends when it ends.
	 */
	private Handler  m_SettingHandler   = null;
	/**
	 * Portrait flag computed in initLayout. layoutSettings clears it in landscape, and
	 * showPrePlaySet uses it to choose the top gap and whether to call layoutPrePlaySet.
	 */
	private boolean  mIsScreenPortrait  = true;

	private AbsoluteLayout m_ReturnButton = null;

	/**
	 * First-use tip overlay covering the root layout. isInstantTipShowing reports its visibility.
	 */
	private BaseView   m_View_Instant_11   = null;

	/**
	 * Set when auto connect is switched either way. The exit message then calls
	 * mainView.refreshAutoConnect.
	 */
	private boolean  m_bAutoConnectChanged = false;
	//endregion

	Animation.AnimationListener AlphaAnim = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// Blocks handleBack and other canOperate checks while a page animation runs. Every
			// path through onAnimationEnd sets the flag back to true.
			mainView.canOperate = false;
		}

		// Decides what happens once a Show or Hide animation ends. An open favorite editor is
		// hidden first; otherwise m_CurrentPage picks the next step. Closing the launch page saves
		// the launch choice and returns home; closing the intro or manage page returns home; the
		// transient cleared and change-showing pages settle into intro and change; closing the
		// create or change page lands on manage or intro, depending on whether a gesture code is
		// stored.
		@Override
		public void onAnimationEnd(Animation animation) {
			// Reached when handleBack hid the favorite editor. Making it invisible here is what
			// lets the next back press fall through to the page logic.
			if (m_withNone != null && m_withNone.getVisibility() == View.VISIBLE) {
				m_withNone.setVisibility(View.INVISIBLE);
			} else if (m_CurrentPage == PAGE_LAUNCH_SET) {
				// The launch page is closing, so its current selection is written to ScreenMetrics.
				// The preview type follows the marker tags: 0 none, 3 last preview channels, 1
				// favorite group, 2 device. Types 1 and 2 are set only when the chosen group index
				// or device still exists.
				initHome();
				if (m_TV_PreNone != null && (Boolean) m_TV_PreNone.getTag()) {
					m_TextView_LaunchSetState.setText(getContext().getString(R.string.Local_Null));
					ScreenMetrics.startMode = 0;
				} else if (m_Text_LastPlayChs != null && ((Integer) m_Text_LastPlayChs.getTag()).intValue() == 1) {
					m_TextView_LaunchSetState.setText(getContext().getString(R.string.Local_Last_Preview_CHs));
					ScreenMetrics.startMode = 3;
				} else if (m_Spinner_PreGroup != null && (Boolean) m_Spinner_PreGroup.getTag()) {
					int index = m_Spinner_PreGroup.getSelectedIndex();
					ArrayList<ChannelGroup> group = ScreenMetrics.deviceManager.getGroups();
					if (index >= 0 && index < group.size()) {
						m_TextView_LaunchSetState.setText(getContext().getString(R.string.Local_Preview_FavGroup));
						ScreenMetrics.startMode = 1;
					}
				} else if (m_Spinner_PreDevice != null && (Boolean) m_Spinner_PreDevice.getTag()) {
					String sn = m_Spinner_PreDevice.getValueText();
					if (ScreenMetrics.deviceManager.findDevice(sn.substring(0, sn.lastIndexOf("(")), false) != null) {
						m_TextView_LaunchSetState.setText(getContext().getString(R.string.Local_Preview_Device));
						ScreenMetrics.startMode = 2;
					}
				}

				// favGroupIndex is stored whichever marker won, so reopening the launch page
				// reselects the same group.
				if (m_Spinner_PreGroup != null) {
					ScreenMetrics.favGroupIndex = m_Spinner_PreGroup.getSelectedIndex();
				}

				String selectChName = "";
				if (m_Spinner_PreDevice != null) {
					selectChName = m_Spinner_PreDevice.getValueText();
				}

				// With no device text there is nothing more to look up. This path restores
				// canOperate itself, because the return skips the reset at the end of the method.
				if (TextUtils.isEmpty(selectChName)) {
					mainView.canOperate = true;
					return;
				}

				// The device item text is the serial followed by a bracketed status, so cutting at
				// the last "(" recovers the serial. For example, "SN01(x)" gives "SN01". Text
				// without "(" is used whole.
				int index = selectChName.lastIndexOf("(");
				String deviceName = index != -1 ? selectChName.substring(0, index) : selectChName;
				DeviceInfo device = ScreenMetrics.deviceManager.findDevice(deviceName, false);
				if (device != null) {
					ScreenMetrics.singleServerAddress = device.address;
				}

				ScreenMetrics.deviceManager.saveConfig();
			} else if (m_CurrentPage == PAGE_GESTURE_INTRO) {
				initHome();
			} else if (m_CurrentPage != PAGE_GESTURE_CREATE && m_CurrentPage != PAGE_GESTURE_CHANGE) {
				if (m_CurrentPage == PAGE_GESTURE_MANAGE) {
					initHome();
				} else if (m_CurrentPage == PAGE_GESTURE_CLEARED) {
					m_CurrentPage = PAGE_GESTURE_INTRO;
				} else if (m_CurrentPage == PAGE_GESTURE_CHANGE_SHOWING) {
					m_CurrentPage = PAGE_GESTURE_CHANGE;
				}
			} else {
				// Reached when the create or change page closes, whether by back or after a
				// successful drawing. Clearing m_tmpPwd stops a half-entered pattern from being
				// compared against the next one.
				m_tmpPwd = "";
				String pwd = ScreenMetrics.deviceManager.getGestureCode();
				AbsoluteLayout fromv = m_LinerLayout_UnlockGesture;
				if (m_CurrentPage == PAGE_GESTURE_CREATE) {
					AbsoluteLayout tov = m_LinerLayout_SetGesture;
				}
				// A stored code means a gesture is active, so the manage page is current.
				// Otherwise the intro page is. For example, backing out of create before
				// confirming leaves the code empty and lands on intro.
				if (pwd != null && !pwd.equals("")) {
					m_CurrentPage = PAGE_GESTURE_MANAGE;
				} else {
					m_CurrentPage = PAGE_GESTURE_INTRO;
				}
			}

			mainView.canOperate = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	private View.OnClickListener m_SaveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveSettings();
		}
	};

	/**
	 * Shared click handler, dispatched by view id. Plain switches only flip their Boolean tag and
	 * drawable, and saveSettings reads the tag later. The other ids open pages or change the
	 * launch markers.
	 */
	View.OnClickListener mListenerMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Plain on/off switches. The tag is the stored state and the drawable only mirrors
				// it.
				case 4097:
				case 4098:
				case 4099:
				case 4121:
				case 4122:
				case 4123:
				case 4124:
				case 4125:
				case 4126:
					if ((Boolean) v.getTag()) {
						v.setTag(Boolean.valueOf(false));
						v.setBackgroundResource(R.drawable.switch_close);
						break;
					}
					v.setTag(Boolean.valueOf(true));
					v.setBackgroundResource(R.drawable.switch_open);
					break;
				// Snapshot display mode switch (4102). Turning it on locks the snapshot count
				// spinner, and turning it off unlocks it, matching the rule iniSetting applies at
				// load.
				case 4102:
					if ((Boolean) v.getTag()) {
						v.setTag(Boolean.valueOf(false));
						v.setBackgroundResource(R.drawable.switch_close);
						m_Spinner_SnapCh.setViewClickable(true);
						break;
					}
					v.setTag(Boolean.valueOf(true));
					v.setBackgroundResource(R.drawable.switch_open);
					m_Spinner_SnapCh.setViewClickable(false);
					break;
				// Every page's return button carries id 4105, so each one goes through handleBack
				// and its page logic.
				case 4105:
					handleBack();
					break;
				// Turning switch 4106 on also starts a device sync when deviceManager.canSync
				// allows it. The toast reports whether the sync was started. Turning it off does
				// nothing more.
				case 4106:
					if ((Boolean) v.getTag()) {
						v.setTag(Boolean.valueOf(false));
						v.setBackgroundResource(R.drawable.switch_close);
						break;
					}
					v.setTag(Boolean.valueOf(true));
					v.setBackgroundResource(R.drawable.switch_open);
					if (ScreenMetrics.deviceManager.canSync()) {
						ScreenMetrics.deviceManager.syncDevices(getContext(), mainView);
						showToast(getContext(), getResources().getString(R.string.DeviceMana_Syn_Succ));
						break;
					}
					showToast(getContext(), getResources().getString(R.string.DeviceMana_Syn_Fail));
					break;
				// Home gesture row: manage the gesture when a code is stored, otherwise show the
				// create intro.
				case 4107:
					{
						String pwd = ScreenMetrics.deviceManager.getGestureCode();
						if (pwd != null && !pwd.equals("")) {
							showManageGesture(m_RootLayout);
							break;
						}
						showCreateGesture(m_RootLayout);
						break;
					}
				// Create button on the intro page opens the drawing page in create mode.
				case 4108:
					showGestureSetup(m_LinerLayout_SetGesture, true);
					break;
				// The answer comes back through onStart with
				// CLEAR_GESTURE_DLG_ID.
				case 4109:
					toastUtil.showPromptWithIcon(getResources().getString(R.string.Local_Confirm_Clear_GesturePsw),
							CLEAR_GESTURE_DLG_ID, -1);
					break;
				// Change row on the manage page opens the drawing page in change mode.
				case 4110:
					showGestureSetup(m_LinerLayout_ManageGesture, false);
					break;
				// Favorite group row: records a click event, then opens the editor.
				case 4111:
					BurialPointUtil.getInstance().sendClickEventMenuLocalCollection();
					showFavoriteGroupEdit();
					break;
				// Launch setting row opens the launch preview page.
				case 4112:
					showPrePlaySet();
					break;
				// "None" launch choice. clearSelections first unmarks the others, so exactly one
				// marker stays set.
				case 4113:
					clearSelections();
					if (m_TV_PreNone != null) {
						m_TV_PreNone.setTextColor(getResources().getColor(R.color.common_button_click));
						m_TV_PreNone.setTag(Boolean.valueOf(true));
					}
					break;
				// Ignored while the tag is -1, which setLaunchSetItemsClickbale sets when there
				// are no devices.
				case 4114:
					if (m_Text_LastPlayChs != null && ((Integer) m_Text_LastPlayChs.getTag()).intValue() != -1) {
						clearSelections();
						m_Text_LastPlayChs.setTextColor(getResources().getColor(R.color.common_button_click));
						m_Text_LastPlayChs.setTag(Integer.valueOf(1));
					}
					break;
				// 4117 is the orientation correction switch. It toggles like the plain switches,
				// and saveSettings copies its tag.
				case 4117:
					if ((Boolean) v.getTag()) {
						v.setTag(Boolean.valueOf(false));
						v.setBackgroundResource(R.drawable.switch_close);
						break;
					}
					v.setTag(Boolean.valueOf(true));
					v.setBackgroundResource(R.drawable.switch_open);
					break;
				case 4118:
					if ((Boolean) v.getTag()) {
						v.setTag(Boolean.valueOf(false));
						v.setBackgroundResource(R.drawable.switch_close);
						break;
					}
					v.setTag(Boolean.valueOf(true));
					v.setBackgroundResource(R.drawable.switch_open);
					break;
				case 4127:
					{
						// The landscape switch takes effect at once through ScreenMetrics, not at
						// save time.
						boolean bLandscape = (Boolean) v.getTag();
						v.setTag(Boolean.valueOf(!bLandscape));
						if (bLandscape) {
							v.setBackgroundResource(R.drawable.switch_close);
						} else {
							v.setBackgroundResource(R.drawable.switch_open);
						}
						showToast(getContext(),
								getResources().getString(R.string.LocalConfig_Landscape_Mode_Tip));
						ScreenMetrics.setLocalLandscape(getContext(), !bLandscape);
						break;
					}
				default:
					break;
			}
		}
	};

	/**
	 * Only stores references here. The view tree is built later by initLayout.
	 */
	public LocalConfigureView(MainViewActivity mainViewActivity,
							  Context context, boolean isCallByMainView) {
		super(context, mainViewActivity);
		this.mainView = mainViewActivity;
		m_Context = context;
		m_bCallByMainView = isCallByMainView;
		// mainView may be null. Other methods that touch it, such as exitView and
		// updatePushSetting, check for null before calling it.
		if (mainView != null) {
			mainView.setPageMode(1);
		}
	}

	//region Initialization

	public void initLayout() {
		// The handler is created before any animation can post to it, because the exit animation's
		// end sends 12288 here. The no-argument Handler constructor binds it to the calling
		// thread's looper.
		m_SettingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handleSettingMessage(msg);
			}
		};

		mIsScreenPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		if (!mIsScreenPortrait) {
			// Swap screen dimensions for landscape layout computation
			ScreenMetrics.refreshScreenSize(getContext());
			// buildRootLayout scales sizes from screenWidth and screenHeight, so in landscape the
			// two are swapped to keep width as the short side while the portrait-style layout is
			// built. For example, 1920x1080 becomes 1080x1920.
			if (ScreenMetrics.screenWidth > ScreenMetrics.screenHeight) {
				int tmp = ScreenMetrics.screenHeight;
				ScreenMetrics.screenHeight = ScreenMetrics.screenWidth;
				ScreenMetrics.screenWidth = tmp;
			}
		}
		// buildRootLayout must come first. It creates the switches and spinners that iniSetting
		// then fills from ScreenMetrics.
		buildRootLayout();
		iniSetting();

		if (!mIsScreenPortrait) {
			// Puts the real screen size back, then moves every row to its landscape position.
			ScreenMetrics.restoreScreenSize(getContext());
			layoutSettings(true);
		}
	}

	/**
	 * Places the launch page's children by index: 0 title, 1 return button, 2 none row, 3/5/7
	 * lines, 8 last-play row. The group and device spinners are placed through their fields, so
	 * indexes 4 and 6 are not looked up. Does nothing unless force is true and the page exists.
	 */
	public void layoutPrePlaySet(boolean force) {
		if (force && m_LinerLayout_PrePlay != null) {
			layoutView(m_LinerLayout_PrePlay, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
			int childCount = m_LinerLayout_PrePlay.getChildCount();
			if (childCount >= 1) {
				layoutView(m_LinerLayout_PrePlay.getChildAt(0), ScreenMetrics.screenWidth, m_TitleHeight, 0, 0);
			}
			if (childCount >= 2) {
				ViewGroup returnView = (ViewGroup) m_LinerLayout_PrePlay.getChildAt(1);
				layoutView(returnView, m_ButtonSize + m_Margin * 2, m_TitleHeight, 0, 0);
				if (returnView.getChildCount() >= 1) {
					layoutView(returnView.getChildAt(0), m_ButtonSize, m_ButtonSize, m_Margin, (m_TitleHeight - m_ButtonSize) / 2);
				}
			}
			int y = m_Margin / 3 + m_TitleHeight;
			if (childCount >= 3) {
				layoutView(m_LinerLayout_PrePlay.getChildAt(2), m_ViewWidth, m_RowHeight, 0, y);
				layoutView(m_TV_PreNone, m_ViewWidth - m_Margin, m_RowHeight, m_Margin, 0);
			}
			y += m_RowHeight;
			if (childCount >= 4) {
				layoutView(m_LinerLayout_PrePlay.getChildAt(3), m_ViewWidth, 1, 0, y);
			}
			y += 1;
			layoutView(m_Spinner_PreGroup, m_ViewWidth, m_RowHeight, 0, y);
			m_Spinner_PreGroup.layoutViews(true);
			y += m_RowHeight;
			if (childCount >= 6) {
				layoutView(m_LinerLayout_PrePlay.getChildAt(5), m_ViewWidth, 1, 0, y);
			}
			y += 1;
			layoutView(m_Spinner_PreDevice, m_ViewWidth, m_RowHeight, 0, y);
			m_Spinner_PreDevice.layoutViews(true);
			y += m_RowHeight;
			if (childCount >= 8) {
				layoutView(m_LinerLayout_PrePlay.getChildAt(7), m_ViewWidth, 1, 0, y);
			}
			y += 1;
			layoutView(m_TV_LastPlay, m_ViewWidth, m_RowHeight, 0, y);
			layoutView(m_Text_LastPlayChs, m_ViewWidth - m_Margin, m_RowHeight, m_Margin, 0);
		}
	}

	public void layoutSettings(boolean force) {
		if (force && ScreenMetrics.isLandscape) {
			mIsScreenPortrait = false;
			m_ViewWidth = getLayoutParams().width;
			m_ViewHeight = getLayoutParams().height;
			// In landscape the title scales from screen width and the margin from screen height,
			// the opposite axes to buildRootLayout and createTitle.
			m_TitleHeight = Dimens.landscapeTitleHeight * ScreenMetrics.screenWidth / 1136;
			m_Margin = Dimens.marginLand * ScreenMetrics.screenHeight / 640;

			layoutView(m_RootLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
			layoutView(m_LinearLayout_Content, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - m_TitleHeight, 0, m_TitleHeight);
			layoutView(m_HomeTitle, ScreenMetrics.screenWidth, m_TitleHeight, 0, 0);
			layoutView(m_ReturnButton, m_ButtonSize + m_Margin * 2, m_TitleHeight, 0, 0);
			if (m_ReturnButton.getChildCount() >= 1) {
				layoutView(m_ReturnButton.getChildAt(0), m_ButtonSize, m_ButtonSize, m_Margin, (m_TitleHeight - m_ButtonSize) / 2);
			}

			int viewWidth = m_LinearLayout_Content.getLayoutParams().width;
			int viewHeight = m_LinearLayout_Content.getLayoutParams().height;
			int switchHeight = Dimens.switchHeight * ScreenMetrics.screenWidth / 1136;
			int switchWidth = Dimens.switchWidth * ScreenMetrics.screenWidth / 1136;
			int y = m_Margin / 3;

			layoutView(m_ScrollView_Settings, viewWidth, viewHeight, 0, 0);
			FrameLayout.LayoutParams layParams = (FrameLayout.LayoutParams) m_LinearLayout_Settings.getLayoutParams();
			layParams.width = viewWidth;
			layParams.height = viewHeight;
			m_LinearLayout_Settings.setLayoutParams(layParams);

			// Children follow initHome's order: 0 push, 1 disk, 2 snapshot, 3 favorites, 4 launch,
			// 5 gesture, 6 orientation, 7 OSD, 8 PTZ direction, 9 PTZ gesture, 10 auto connect, 11
			// landscape, 12 bottom line.
			int childCount = m_LinearLayout_Settings.getChildCount();
			// pre-playback and notification row, hidden in landscape
			if (childCount >= 1) {
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(0);
				layoutView(row, ScreenMetrics.screenWidth, 0, 0, y);
				row.setVisibility(View.GONE);
			}
			// disk reserve and recycle record
			if (childCount >= 2) {
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(1);
				layoutView(row, ScreenMetrics.screenWidth, m_RowHeight * 2 + 1, 0, y);
				layoutView(m_Spinner_diskRsv, viewWidth, m_RowHeight, 0, 0);
				m_Spinner_diskRsv.layoutViews(true);
				// The switch sits at the right edge of the second half of the row. With viewWidth
				// 1000, margin 30, switchWidth 90 and row 100, it lands at x 880 and, for a switch
				// 40 high, at y 131.
				layoutView(m_Switch_RecycleRecord, switchWidth, switchHeight, viewWidth - m_Margin - switchWidth, m_RowHeight + 1 + (m_RowHeight - switchHeight) / 2);
				int rowChildCount = row.getChildCount();
				if (rowChildCount >= 2) {
					layoutView(row.getChildAt(1), viewWidth - m_Margin * 2, 1, m_Margin, m_RowHeight);
				}
				if (rowChildCount >= 3) {
					layoutView(row.getChildAt(2), viewWidth - m_Margin * 3 - switchWidth, m_RowHeight, m_Margin, m_RowHeight + 1);
				}
			}
			// snapshot
			if (childCount >= 3) {
				// Moves past the 2-row disk block plus its separator and a third of the margin.
				y += m_RowHeight * 2 + 1 + m_Margin / 3;
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(2);
				layoutView(row, ScreenMetrics.screenWidth, m_RowHeight * 2 + 1, 0, y);
				layoutView(m_Spinner_SnapCh, viewWidth, m_RowHeight, 0, 0);
				m_Spinner_SnapCh.layoutViews(true);
				layoutView(m_Switch_SnapDisplayMode, switchWidth, switchHeight, viewWidth - m_Margin - switchWidth, m_RowHeight + 1 + (m_RowHeight - switchHeight) / 2);
				int rowChildCount = row.getChildCount();
				if (rowChildCount >= 2) {
					layoutView(row.getChildAt(1), viewWidth - m_Margin * 2, 1, m_Margin, m_RowHeight);
				}
				if (rowChildCount >= 3) {
					layoutView(row.getChildAt(2), viewWidth - m_Margin * 3 - switchWidth, m_RowHeight, m_Margin, m_RowHeight + 1);
				}
			}
			// favorite group, hidden in landscape
			if (childCount >= 4) {
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(3);
				row.setVisibility(View.GONE);
				layoutView(row, ScreenMetrics.screenWidth, 0, 0, y);
				int rowChildCount = row.getChildCount();
				if (rowChildCount >= 1) {
					layoutView(row.getChildAt(0), viewWidth - m_Margin * 3 - m_ArrowSize, m_RowHeight, m_Margin, 0);
				}
				if (rowChildCount >= 2) {
					layoutView(row.getChildAt(1), m_ArrowSize, m_ArrowSize, viewWidth - m_Margin - m_ArrowSize, (m_RowHeight - m_ArrowSize) / 2);
				}
			}
			// launch setting
			if (childCount >= 5) {
				y += m_RowHeight * 2 + m_Margin / 3;
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(4);
				layoutView(row, ScreenMetrics.screenWidth, m_RowHeight, 0, y);
				TextView launchSetState = this.m_TextView_LaunchSetState;
				int stateWidth = switchWidth * 3;
				// The state text sits just left of the arrow. Its width is three switch widths,
				// and the label takes the space remaining to its left.
				layoutView(launchSetState, stateWidth, m_RowHeight, viewWidth - m_Margin * 2 - m_ArrowSize - stateWidth, 0);
				int rowChildCount = row.getChildCount();
				if (rowChildCount >= 1) {
					layoutView(row.getChildAt(0), viewWidth - m_Margin * 3 - m_ArrowSize - stateWidth, m_RowHeight, m_Margin, 0);
				}
				if (rowChildCount >= 3) {
					layoutView(row.getChildAt(2), m_ArrowSize, m_ArrowSize, viewWidth - m_Margin - m_ArrowSize, (m_RowHeight - m_ArrowSize) / 2);
				}
			}
			// gesture password, hidden in landscape
			if (childCount >= 6) {
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(5);
				layoutView(row, ScreenMetrics.screenWidth, 0, 0, y);
				row.setVisibility(View.GONE);
			}
			// orientation correction, hidden in landscape
			if (childCount >= 7) {
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(6);
				layoutView(row, ScreenMetrics.screenWidth, 0, 0, y);
				row.setVisibility(View.GONE);
			}
			// OSD
			if (childCount >= 8) {
				y += m_RowHeight + m_Margin / 3;
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(7);
				layoutView(row, ScreenMetrics.screenWidth, m_RowHeight, 0, y);
				layoutView(m_Switch_OSD, switchWidth, switchHeight, viewWidth - m_Margin - switchWidth, (m_RowHeight - switchHeight) / 2);
				if (row.getChildCount() >= 1) {
					layoutView(row.getChildAt(0), viewWidth - m_Margin * 3 - m_ArrowSize - switchWidth * 3, m_RowHeight, m_Margin, 0);
				}
			}
			// PTZ direction
			if (childCount >= 9) {
				y += m_RowHeight + m_Margin / 3;
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(8);
				layoutView(row, ScreenMetrics.screenWidth, m_RowHeight, 0, y);
				layoutView(m_Switch_PTZDirection, switchWidth, switchHeight, viewWidth - m_Margin - switchWidth, (m_RowHeight - switchHeight) / 2);
				if (row.getChildCount() >= 1) {
					layoutView(row.getChildAt(0), viewWidth - m_Margin * 3 - m_ArrowSize - switchWidth * 3, m_RowHeight, m_Margin, 0);
				}
			}
			// PTZ gesture
			if (childCount >= 10) {
				y += m_RowHeight + m_Margin / 3;
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(9);
				layoutView(row, ScreenMetrics.screenWidth, m_RowHeight, 0, y);
				layoutView(m_Switch_PTZGestureShow, switchWidth, switchHeight, viewWidth - m_Margin - switchWidth, (m_RowHeight - switchHeight) / 2);
				if (row.getChildCount() >= 1) {
					layoutView(row.getChildAt(0), viewWidth - m_Margin * 3 - m_ArrowSize - switchWidth * 3, m_RowHeight, m_Margin, 0);
				}
			}
			// auto connect
			if (childCount >= 11) {
				y += m_RowHeight + m_Margin / 3;
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(10);
				layoutView(row, ScreenMetrics.screenWidth, m_RowHeight, 0, y);
				layoutView(m_Switch_AutoConnect, switchWidth, switchHeight, viewWidth - m_Margin - switchWidth, (m_RowHeight - switchHeight) / 2);
				if (row.getChildCount() >= 1) {
					layoutView(row.getChildAt(0), viewWidth - m_Margin * 3 - m_ArrowSize - switchWidth * 3, m_RowHeight, m_Margin, 0);
				}
			}
			// landscape
			if (childCount >= 12) {
				y += m_RowHeight + m_Margin / 3;
				ViewGroup row = (ViewGroup) m_LinearLayout_Settings.getChildAt(11);
				layoutView(row, ScreenMetrics.screenWidth, m_RowHeight, 0, y);
				layoutView(m_Switch_Landscape, switchWidth, switchHeight, viewWidth - m_Margin - switchWidth, (m_RowHeight - switchHeight) / 2);
				if (row.getChildCount() >= 1) {
					layoutView(row.getChildAt(0), viewWidth - m_Margin * 3 - m_ArrowSize - switchWidth * 3, m_RowHeight, m_Margin, 0);
				}
			}

			// replace the bottom line
			m_LinearLayout_Settings.removeViewAt(childCount - 1);
			int bottomY = y + (m_RowHeight + m_Margin / 3);
			addTextView(getContext(), m_LinearLayout_Settings, "", viewWidth - m_Margin * 2, 1, m_Margin, bottomY, 1);

			// Repeats the placement done by layoutPrePlaySet so that the launch page, if it
			// exists, matches the landscape sizes.
			if (m_LinerLayout_PrePlay != null) {
				layoutView(m_LinerLayout_PrePlay, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
				int preChildCount = m_LinerLayout_PrePlay.getChildCount();
				if (preChildCount >= 1) {
					layoutView(m_LinerLayout_PrePlay.getChildAt(0), ScreenMetrics.screenWidth, m_TitleHeight, 0, 0);
				}
				if (preChildCount >= 2) {
					ViewGroup returnView = (ViewGroup) m_LinerLayout_PrePlay.getChildAt(1);
					layoutView(returnView, m_ButtonSize + m_Margin * 2, m_TitleHeight, 0, 0);
					if (returnView.getChildCount() >= 1) {
						layoutView(returnView.getChildAt(0), m_ButtonSize, m_ButtonSize, m_Margin, (m_TitleHeight - m_ButtonSize) / 2);
					}
				}
				int preY = m_Margin / 3 + m_TitleHeight;
				if (preChildCount >= 3) {
					layoutView(m_LinerLayout_PrePlay.getChildAt(2), m_ViewWidth, m_RowHeight, 0, preY);
					layoutView(m_TV_PreNone, m_ViewWidth - m_Margin, m_RowHeight, m_Margin, 0);
				}
				preY += m_RowHeight;
				if (preChildCount >= 4) {
					layoutView(m_LinerLayout_PrePlay.getChildAt(3), m_ViewWidth, 1, 0, preY);
				}
				preY += 1;
				layoutView(m_Spinner_PreGroup, m_ViewWidth, m_RowHeight, 0, preY);
				m_Spinner_PreGroup.layoutViews(true);
				preY += m_RowHeight;
				if (preChildCount >= 6) {
					layoutView(m_LinerLayout_PrePlay.getChildAt(5), m_ViewWidth, 1, 0, preY);
				}
				preY += 1;
				layoutView(m_Spinner_PreDevice, m_ViewWidth, m_RowHeight, 0, preY);
				m_Spinner_PreDevice.layoutViews(true);
				preY += m_RowHeight;
				if (preChildCount >= 8) {
					layoutView(m_LinerLayout_PrePlay.getChildAt(7), m_ViewWidth, 1, 0, preY);
				}
				preY += 1;
				layoutView(m_TV_LastPlay, m_ViewWidth, m_RowHeight, 0, preY);
				layoutView(m_Text_LastPlayChs, m_ViewWidth - m_Margin, m_RowHeight, m_Margin, 0);
			}
		}
	}

	/**
	 * Defaults used when deviceManager has no loaded config. Disk reserve 50, recycle on, snapshot
	 * count 1 with the spinner unlocked, OSD and PTZ off, and launch set to last preview channels.
	 * The orientation, auto connect and landscape switches keep what initHome gave them.
	 */
	public void resetSettings() {
		if (m_Spinner_diskRsv != null) {
			m_Spinner_diskRsv.selectByValue(50);
		}
		m_Switch_RecycleRecord.setTag(Boolean.valueOf(true));
		m_Switch_RecycleRecord.setBackgroundResource(R.drawable.switch_open);
		if (m_Switch_RetainedOption != null) {
			m_Switch_RetainedOption.setTag(Boolean.valueOf(true));
			m_Switch_RetainedOption.setBackgroundResource(R.drawable.switch_open);
		}
		if (m_Switch_RetainedExtraOption != null) {
			m_Switch_RetainedExtraOption.setTag(Boolean.valueOf(true));
			m_Switch_RetainedExtraOption.setBackgroundResource(R.drawable.switch_open);
		}
		m_Spinner_SnapCh.selectByValue(1);
		m_Switch_SnapDisplayMode.setTag(Boolean.valueOf(false));
		m_Switch_SnapDisplayMode.setBackgroundResource(R.drawable.switch_close);
		m_Spinner_SnapCh.setViewClickable(true);
		m_Switch_OSD.setTag(Boolean.valueOf(false));
		m_Switch_OSD.setBackgroundResource(R.drawable.switch_close);
		m_Switch_PTZDirection.setTag(Boolean.valueOf(false));
		m_Switch_PTZDirection.setBackgroundResource(R.drawable.switch_close);
		m_Switch_PTZGestureShow.setTag(Boolean.valueOf(false));
		m_Switch_PTZGestureShow.setBackgroundResource(R.drawable.switch_close);
		m_TextView_LaunchSetState.setText(getContext().getString(R.string.Local_Last_Preview_CHs));
		// Launch mode 3 is the last-preview choice (see the launch-page close in AlphaAnim). The
		// device address and group index are cleared with it.
		ScreenMetrics.startMode = 3;
		ScreenMetrics.singleServerAddress = "";
		ScreenMetrics.favGroupIndex = -1;
	}

	/**
	 * Creates the root and content layouts and computes the shared row, title and arrow sizes. The
	 * steps must run in order: createTitle sets m_Margin and m_ButtonSize, initHome reads them,
	 * and initInstant draws over the finished root.
	 */
	void buildRootLayout() {
		// The 240 dp popup height is converted with these display metrics, so they are fetched
		// once if nothing set them earlier.
		if (ScreenMetrics.displayMetrics == null) {
			ScreenMetrics.displayMetrics = getContext().getResources().getDisplayMetrics();
		}
		m_ViewWidth = getLayoutParams().width;
		m_ViewHeight = getLayoutParams().height;
		Logger.debug("----localconfigure-------m_iViewHeight = " + m_ViewHeight + ",ScreenMetrics.screenHeight = " + ScreenMetrics.screenHeight);
		m_PopupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240.0F,
				ScreenMetrics.displayMetrics);
		m_RowHeight   = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
		m_SepHeight   = 1;
		m_TitleHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
		m_ArrowSize   = Dimens.arrowSize * ScreenMetrics.screenWidth / 640;
		m_RootLayout = new AbsoluteLayout(getContext());
		m_RootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(m_ViewWidth, m_ViewHeight, 0, 0));
		m_RootLayout.setOnTouchListener(blockTouchListener);
		addView(m_RootLayout);

		m_LinearLayout_Content = new AbsoluteLayout(getContext());
		m_LinearLayout_Content.setBackgroundColor(getResources().getColor(R.color.common_background));
		// The content area starts below the title bar and fills the remaining height.
		m_LinearLayout_Content.setLayoutParams(new AbsoluteLayout.LayoutParams(m_ViewWidth, m_ViewHeight - m_TitleHeight, 0, m_TitleHeight));
		m_RootLayout.addView(m_LinearLayout_Content);

		createTitle();
		initHome();
		initInstant();
	}

	/**
	 * Sets m_ButtonSize from screen height and m_Margin from screen width, then adds the title
	 * text and the return button on top of the root layout.
	 */
	void createTitle() {
		m_ButtonSize = Dimens.backButtonSize * ScreenMetrics.screenHeight / 1136;
		m_Margin = Dimens.marginSmall * ScreenMetrics.screenWidth / 640;
		m_HomeTitle = addTextView(getContext(), m_RootLayout, getResources()
				.getString(R.string.No_Use_LocalCfg), m_ViewWidth, m_TitleHeight, 0, 0, 1);
		m_HomeTitle.setTextColor(getResources().getColor(R.color.common_title_text));
		m_HomeTitle.setGravity(17);
		m_HomeTitle.setTextSize(ScreenMetrics.titleTextSize);
		m_HomeTitle.setBackgroundColor(getResources().getColor(R.color.common_title_bg));

		m_ReturnButton = addLayout(getContext(), m_RootLayout, m_ButtonSize + m_Margin * 2, m_TitleHeight, 0, 0);
		m_ReturnButton.setId(4105);
		m_ReturnButton.setOnClickListener(mListenerMenuClick);
		addTextView(getContext(), m_ReturnButton, "", m_ButtonSize, m_ButtonSize, m_Margin, (m_TitleHeight - m_ButtonSize) / 2, 1)
				.setBackgroundResource(R.drawable.returnbtn_white);
	}

	/**
	 * Puts the given message in the drawing page's hint line in the error color. It depends on
	 * m_gesture_hint, which showGestureSetup creates.
	 */
	@Override
	public void showGestureError(String msg) {
		m_gesture_hint.setText(msg);
		m_gesture_hint.setTextColor(getResources().getColor(R.color.gesture_circle_error));
	}

	/**
	 * The whole home list is built only while m_ScrollView_Settings is null. Later calls only
	 * refresh the gesture state text and set PAGE_HOME, which is why AlphaAnim and
	 * onVisibilityChanged call it to return home.
	 */
	void initHome() {
		int textSize = ScreenMetrics.textSize;
		int smallTextSize = ScreenMetrics.textSizeSmall;
		if (m_ScrollView_Settings == null) {
			int width = m_LinearLayout_Content.getLayoutParams().width;
			int height = m_LinearLayout_Content.getLayoutParams().height;
			int switchHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
			int switchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
			int listBgColor = getContext().getResources().getColor(R.color.common_list_bg);
			int lineColor = getResources().getColor(R.color.common_line);
			int textColor = getResources().getColor(R.color.common_text);
			int rightTextColor = getResources().getColor(R.color.common_text_right);
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new MaxLengthFilter(5);
			m_ScrollView_Settings = new ScrollView(getContext());
			m_ScrollView_Settings.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
			m_LinearLayout_Content.addView(m_ScrollView_Settings);
			m_LinearLayout_Settings = new AbsoluteLayout(getContext());
			m_LinearLayout_Settings.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			m_ScrollView_Settings.addView(m_LinearLayout_Settings);

			// pre-playback time and push notification
			int pushY = m_Margin / 2;
			int pushHeight = m_RowHeight * 2 + 1;
			AbsoluteLayout pushLayout = addLayout(getContext(), m_LinearLayout_Settings, width, pushHeight, 0, pushY);
			pushLayout.setBackgroundColor(listBgColor);
			ArrayList<OptionItem> playbackTimes = new ArrayList<>();
			OptionItem time10 = new OptionItem();
			time10.value = 10;
			time10.text = String.valueOf(10);
			playbackTimes.add(time10);
			OptionItem time15 = new OptionItem();
			time15.value = 15;
			time15.text = String.valueOf(15);
			playbackTimes.add(time15);
			OptionItem time30 = new OptionItem();
			time30.value = 30;
			time30.text = String.valueOf(30);
			playbackTimes.add(time30);
			OptionItem time60 = new OptionItem();
			time60.value = 60;
			time60.text = String.valueOf(60);
			playbackTimes.add(time60);
			int spinnerTextWidth = switchWidth * 2;
			m_Spinner_PrePlayback = createSpinner(getContext(), pushLayout, width, m_RowHeight, 0, 0, 4,
					getContext().getString(R.string.LocalConfig_Pre_Playback_Time), spinnerTextWidth, false, 0);
			m_Spinner_PrePlayback.setValues(playbackTimes);
			m_Spinner_PrePlayback.selectByValue(ScreenMetrics.prePlaybackTime);
			int pushLineY = m_RowHeight + 0;
			addTextView(getContext(), pushLayout, "", width - m_Margin * 2, 1, m_Margin, pushLineY, 1).setBackgroundColor(lineColor);
			ArrayList<OptionItem> pushModes = new ArrayList<>();
			OptionItem modeDisturb = new OptionItem();
			modeDisturb.value = 0;
			modeDisturb.text = getResources().getString(R.string.LocalConfig_Push_Notify_Disdisturb);
			pushModes.add(modeDisturb);
			OptionItem modeSound = new OptionItem();
			modeSound.value = 1;
			modeSound.text = getResources().getString(R.string.LocalConfig_Push_Notify_Sound);
			pushModes.add(modeSound);
			m_Spinner_Notification = createSpinner(getContext(), pushLayout, width, m_RowHeight, 0, pushLineY + 1, 4,
					getContext().getString(R.string.LocalConfig_Push_Notify), spinnerTextWidth, false, 4096);
			m_Spinner_Notification.setValues(pushModes);
			// The stored push method is non-empty when sound notification is on, so the spinner
			// value is 1 in that case and 0 otherwise.
			m_Spinner_Notification.selectByValue(!ScreenMetrics.switchValue.equals("") ? 1 : 0);
			m_Spinner_Notification.setItemInterface(this);
			// Reports the current push choice as a state event when the spinner's base is clicked.
			m_Spinner_Notification.setBaseClickCallback(new DialogSpinner.BaseClickCallback() {
				@Override
				public void onBaseClick() {
					if (m_Spinner_Notification != null) {
						BurialPointUtil.getInstance().sendStateEventMenuLocalNotification(m_Spinner_Notification.getSelectedValue() == 1);
					}
				}
			});

			// disk reserve space and recycle record
			int diskY = pushY + (pushHeight + m_Margin / 2);
			// When the main view opens this page, the push block is hidden and the disk block
			// moves up into its place. The push layout stays child 0, so the child indexes used by
			// layoutSettings do not shift.
			if (m_bCallByMainView) {
				diskY = m_Margin / 2;
				pushLayout.setVisibility(View.INVISIBLE);
			}
			int diskHeight = m_RowHeight * 2 + 1;
			AbsoluteLayout diskLayout = addLayout(getContext(), m_LinearLayout_Settings, width, diskHeight, 0, diskY);
			diskLayout.setBackgroundColor(listBgColor);
			ArrayList<OptionItem> reserveSpaces = new ArrayList<>();
			OptionItem space50 = new OptionItem();
			space50.value = 50;
			space50.text = String.valueOf(50);
			reserveSpaces.add(space50);
			OptionItem space100 = new OptionItem();
			space100.value = 100;
			space100.text = String.valueOf(100);
			reserveSpaces.add(space100);
			OptionItem space200 = new OptionItem();
			space200.value = 200;
			space200.text = String.valueOf(200);
			reserveSpaces.add(space200);
			OptionItem space500 = new OptionItem();
			space500.value = 500;
			space500.text = String.valueOf(500);
			reserveSpaces.add(space500);
			OptionItem space1024 = new OptionItem();
			space1024.value = 1024;
			space1024.text = String.valueOf(1024);
			reserveSpaces.add(space1024);
			m_Spinner_diskRsv = createSpinner(getContext(), diskLayout, width, m_RowHeight, 0, 0, 4,
					getContext().getString(R.string.UILocalConfigureView_Disk_Reserve_Space), spinnerTextWidth,
					false, 0);
			m_Spinner_diskRsv.setValues(reserveSpaces);
			// Starts at the stored reserve size. The options are 50, 100, 200, 500 and 1024.
			m_Spinner_diskRsv.selectByValue(ScreenMetrics.minStorageSize);
			int diskLineY = m_RowHeight + 0;
			addTextView(getContext(), diskLayout, "", width - m_Margin * 2, 1, m_Margin, diskLineY, 1).setBackgroundColor(lineColor);
			int recycleY = diskLineY + 1;
			TextView recycleText = addTextView(getContext(), diskLayout,
					getContext().getString(R.string.Configure_Record_RB_RecycleRecord),
					width - m_Margin * 3 - switchWidth, m_RowHeight, m_Margin, recycleY, 1);
			recycleText.setTextColor(textColor);
			float textSizeF = textSize;
			recycleText.setTextSize(textSizeF);
			int recycleSwitchY = recycleY + (m_RowHeight - switchHeight) / 2;
			m_Switch_RecycleRecord = addTextView(getContext(), diskLayout, "", switchWidth, switchHeight, width - m_Margin - switchWidth, recycleSwitchY, 1);
			m_Switch_RecycleRecord.setBackgroundResource(R.drawable.switch_open);
			m_Switch_RecycleRecord.setTag(Boolean.valueOf(true));
			m_Switch_RecycleRecord.setId(4097);
			m_Switch_RecycleRecord.setOnClickListener(mListenerMenuClick);
			int iconSize = Dimens.itemIconSize * ScreenMetrics.screenHeight / 1136;

			// snapshot count and display mode
			int snapY = diskY + (diskHeight + m_Margin / 2);
			int snapHeight = m_RowHeight * 2 + 1;
			AbsoluteLayout snapLayout = addLayout(getContext(), m_LinearLayout_Settings, width, snapHeight, 0, snapY);
			snapLayout.setBackgroundColor(listBgColor);
			int snapSwitchOffset = (m_RowHeight - switchHeight) / 2;
			ArrayList<OptionItem> snapCounts = new ArrayList<>();
			int count = 0;
			// count is incremented before it is assigned, so the values are 1, 2, 3 and 4, not 0
			// to 3.
			while (count < 4) {
				OptionItem item = new OptionItem();
				count++;
				item.value = count;
				item.text = String.valueOf(count);
				snapCounts.add(item);
			}
			m_Spinner_SnapCh = createSpinner(getContext(), snapLayout, width, m_RowHeight, 0, 0, 4,
					getContext().getString(R.string.Local_Snapshot), spinnerTextWidth, false, 0);
			m_Spinner_SnapCh.setValues(snapCounts);
			// 4 is only the value at build time. iniSetting or resetSettings replaces it right
			// after.
			m_Spinner_SnapCh.selectByValue(4);
			// Works out to exactly m_RowHeight, because the (m_RowHeight - switchHeight) / 2 term
			// is added and subtracted. For example, row 100 and switch 40 give 30 + 70 = 100.
			int snapLineY = snapSwitchOffset + (m_RowHeight - (m_RowHeight - switchHeight) / 2);
			addTextView(getContext(), snapLayout, "", width - m_Margin * 2, 1, m_Margin, snapLineY, 1).setBackgroundColor(lineColor);
			int snapModeY = snapLineY + 1;
			TextView snapModeText = addTextView(getContext(), snapLayout,
					getResources().getString(R.string.Local_DisplayMode_Snap), width - m_Margin * 3 - switchWidth,
					m_RowHeight, m_Margin, snapModeY, 1);
			snapModeText.setTextColor(textColor);
			snapModeText.setTextSize(textSizeF);
			int snapSwitchY = snapModeY + (m_RowHeight - switchHeight) / 2;
			m_Switch_SnapDisplayMode = addTextView(getContext(), snapLayout, "", switchWidth, switchHeight, width - m_Margin - switchWidth, snapSwitchY, 1);
			m_Switch_SnapDisplayMode.setBackgroundResource(R.drawable.switch_close);
			m_Switch_SnapDisplayMode.setTag(Boolean.valueOf(false));
			m_Switch_SnapDisplayMode.setId(4102);
			m_Switch_SnapDisplayMode.setOnClickListener(mListenerMenuClick);

			// favorite group editing
			int favY = snapY + (snapHeight + m_Margin / 2);
			int favHeight = m_RowHeight;
			AbsoluteLayout favLayout = addLayout(getContext(), m_LinearLayout_Settings, width, favHeight, 0, favY);
			favLayout.setBackgroundResource(R.drawable.cfg_btn_click);
			favLayout.setId(4111);
			favLayout.setOnClickListener(mListenerMenuClick);
			TextView favText = addTextView(getContext(), favLayout,
					getResources().getString(R.string.LiveView_Edit_Favorite_Group), width - m_Margin * 3 - m_ArrowSize,
					m_RowHeight, m_Margin, 0, 1);
			favText.setTextColor(textColor);
			favText.setTextSize(textSizeF);
			int favArrowY = (m_RowHeight - m_ArrowSize) / 2 + 0;
			addTextView(getContext(), favLayout, "", m_ArrowSize, m_ArrowSize, width - m_Margin - m_ArrowSize, favArrowY, 1)
					.setBackgroundResource(R.drawable.arrow_right);

			// launch setting
			int launchY = favY + (favHeight + m_Margin / 2);
			int launchHeight = m_RowHeight;
			AbsoluteLayout launchLayout = addLayout(getContext(), m_LinearLayout_Settings, width, launchHeight, 0, launchY);
			launchLayout.setBackgroundResource(R.drawable.cfg_btn_click);
			launchLayout.setId(4112);
			launchLayout.setOnClickListener(mListenerMenuClick);
			int launchTextWidth = width - m_Margin * 3 - m_ArrowSize;
			int stateWidth = switchWidth * 3;
			TextView launchText = addTextView(getContext(), launchLayout, getResources().getString(R.string.Local_Launch_Set),
					launchTextWidth - stateWidth, m_RowHeight, m_Margin, 0, 1);
			launchText.setTextColor(textColor);
			launchText.setTextSize(textSizeF);
			// Starts as the "none" label. iniSetting and the launch-page close in AlphaAnim
			// replace it with the current launch mode.
			m_TextView_LaunchSetState = addTextView(getContext(), launchLayout, getResources().getString(R.string.Local_Null), stateWidth,
					m_RowHeight, width - m_Margin * 2 - m_ArrowSize - stateWidth, 0, 1);
			m_TextView_LaunchSetState.setGravity(21);
			m_TextView_LaunchSetState.setTextColor(rightTextColor);
			float smallTextSizeF = smallTextSize;
			m_TextView_LaunchSetState.setTextSize(smallTextSizeF);
			m_TextView_LaunchSetState.setSingleLine();
			m_TextView_LaunchSetState.setEllipsize(TextUtils.TruncateAt.END);
			int launchArrowY = (m_RowHeight - m_ArrowSize) / 2 + 0;
			addTextView(getContext(), launchLayout, "", m_ArrowSize, m_ArrowSize, width - m_Margin - m_ArrowSize, launchArrowY, 1)
					.setBackgroundResource(R.drawable.arrow_right);

			// gesture password
			int gestureY = launchY + (m_Margin / 2 + launchHeight);
			int gestureHeight = m_RowHeight;
			AbsoluteLayout gestureLayout = addLayout(getContext(), m_LinearLayout_Settings, width, gestureHeight, 0, gestureY);
			gestureLayout.setBackgroundResource(R.drawable.cfg_btn_click);
			gestureLayout.setId(4107);
			gestureLayout.setOnClickListener(mListenerMenuClick);
			TextView gestureText = addTextView(getContext(), gestureLayout,
					getResources().getString(R.string.Local_Set_GesturePsw), width - m_Margin * 4 - switchWidth - m_ArrowSize,
					m_RowHeight, m_Margin, 0, 1);
			gestureText.setTextColor(textColor);
			gestureText.setTextSize(textSizeF);
			m_TextView_HomeGestureState = addTextView(getContext(), gestureLayout, getResources().getString(R.string.Local_GesturePsw_Null), spinnerTextWidth,
					m_RowHeight, width - m_Margin * 2 - m_ArrowSize - spinnerTextWidth, 0, 1);
			m_TextView_HomeGestureState.setGravity(21);
			m_TextView_HomeGestureState.setTextColor(rightTextColor);
			m_TextView_HomeGestureState.setTextSize(smallTextSizeF);
			int gestureArrowY = (m_RowHeight - m_ArrowSize) / 2 + 0;
			TextView gestureArrow = addTextView(getContext(), gestureLayout, "", m_ArrowSize, m_ArrowSize, width - m_Margin - m_ArrowSize, gestureArrowY, 1);
			gestureArrow.setBackgroundResource(R.drawable.arrow_right);
			gestureArrow.setTag(Boolean.valueOf(false));

			// orientation correction
			int rowHeight = m_RowHeight;
			int orientationY = gestureY + (launchHeight + m_Margin / 2);
			AbsoluteLayout orientationLayout = addLayout(getContext(), m_LinearLayout_Settings, width, rowHeight, 0, orientationY);
			orientationLayout.setBackgroundColor(listBgColor);
			TextView orientationText = addTextView(getContext(), orientationLayout,
					getResources().getString(R.string.Local_Orientation_Correction), width - m_Margin * 3 - switchWidth,
					m_RowHeight, m_Margin, 0, 1);
			orientationText.setTextColor(textColor);
			orientationText.setTextSize(ScreenMetrics.textSize);
			int orientationSwitchY = (m_RowHeight - switchHeight) / 2 + 0;
			m_Switch_OrientationCorrection = addTextView(getContext(), orientationLayout, "", switchWidth, switchHeight, width - m_Margin - switchWidth, orientationSwitchY, 1);
			// Initial state comes straight from ScreenMetrics here, because iniSetting and
			// resetSettings do not touch this switch.
			m_Switch_OrientationCorrection.setBackgroundResource(ScreenMetrics.orientationCorrection ? R.drawable.switch_open
					: R.drawable.switch_close);
			m_Switch_OrientationCorrection.setTag(Boolean.valueOf(ScreenMetrics.orientationCorrection));
			m_Switch_OrientationCorrection.setId(4117);
			m_Switch_OrientationCorrection.setOnClickListener(mListenerMenuClick);

			// OSD
			int osdY = orientationY + (m_Margin / 2 + rowHeight);
			AbsoluteLayout osdLayout = addLayout(getContext(), m_LinearLayout_Settings, width, rowHeight, 0, osdY);
			osdLayout.setBackgroundColor(listBgColor);
			TextView osdText = addTextView(getContext(), osdLayout,
					getResources().getString(R.string.LocalConfigure_OSD), width - m_Margin * 3 - switchWidth, m_RowHeight,
					m_Margin, 0, 1);
			osdText.setTextColor(textColor);
			osdText.setTextSize(ScreenMetrics.textSize);
			int osdSwitchY = (m_RowHeight - switchHeight) / 2 + 0;
			m_Switch_OSD = addTextView(getContext(), osdLayout, "", switchWidth, switchHeight, width - m_Margin - switchWidth, osdSwitchY, 1);
			m_Switch_OSD.setBackgroundResource(R.drawable.switch_close);
			m_Switch_OSD.setTag(Boolean.valueOf(false));
			m_Switch_OSD.setId(4123);
			m_Switch_OSD.setOnClickListener(mListenerMenuClick);

			// PTZ direction
			int ptzDirectionY = osdY + (m_Margin / 2 + rowHeight);
			AbsoluteLayout ptzDirectionLayout = addLayout(getContext(), m_LinearLayout_Settings, width, rowHeight, 0, ptzDirectionY);
			ptzDirectionLayout.setBackgroundColor(listBgColor);
			TextView ptzDirectionText = addTextView(getContext(), ptzDirectionLayout,
					getResources().getString(R.string.LocalConfigure_PTZ_Direction), width - m_Margin * 3 - switchWidth,
					m_RowHeight, m_Margin, 0, 1);
			ptzDirectionText.setTextColor(textColor);
			ptzDirectionText.setTextSize(ScreenMetrics.textSize);
			int ptzDirectionSwitchY = (m_RowHeight - switchHeight) / 2 + 0;
			m_Switch_PTZDirection = addTextView(getContext(), ptzDirectionLayout, "", switchWidth, switchHeight, width - m_Margin - switchWidth, ptzDirectionSwitchY, 1);
			m_Switch_PTZDirection.setBackgroundResource(R.drawable.switch_close);
			m_Switch_PTZDirection.setTag(Boolean.valueOf(false));
			m_Switch_PTZDirection.setId(4124);
			m_Switch_PTZDirection.setOnClickListener(mListenerMenuClick);

			// PTZ gesture always shown
			int ptzGestureY = ptzDirectionY + (m_Margin / 2 + rowHeight);
			AbsoluteLayout ptzGestureLayout = addLayout(getContext(), m_LinearLayout_Settings, width, rowHeight, 0, ptzGestureY);
			ptzGestureLayout.setBackgroundColor(listBgColor);
			TextView ptzGestureText = addTextView(getContext(), ptzGestureLayout,
					getResources().getString(R.string.LocalConfigure_PTZ_Gesture_Often_Show),
					width - m_Margin * 3 - switchWidth, m_RowHeight, m_Margin, 0, 1);
			ptzGestureText.setTextColor(textColor);
			ptzGestureText.setTextSize(ScreenMetrics.textSize);
			int ptzGestureSwitchY = (m_RowHeight - switchHeight) / 2 + 0;
			m_Switch_PTZGestureShow = addTextView(getContext(), ptzGestureLayout, "", switchWidth, switchHeight, width - m_Margin - switchWidth, ptzGestureSwitchY, 1);
			m_Switch_PTZGestureShow.setBackgroundResource(R.drawable.switch_close);
			m_Switch_PTZGestureShow.setTag(Boolean.valueOf(false));
			m_Switch_PTZGestureShow.setId(4125);
			m_Switch_PTZGestureShow.setOnClickListener(mListenerMenuClick);

			// auto connect
			int autoConnectY = ptzGestureY + (m_Margin / 2 + rowHeight);
			AbsoluteLayout autoConnectLayout = addLayout(getContext(), m_LinearLayout_Settings, width, rowHeight, 0, autoConnectY);
			autoConnectLayout.setBackgroundColor(listBgColor);
			TextView autoConnectText = addTextView(getContext(), autoConnectLayout,
					getResources().getString(R.string.Local_Configure_AutoConnect), width - m_Margin * 3 - switchWidth,
					m_RowHeight, m_Margin, 0, 1);
			autoConnectText.setTextColor(textColor);
			autoConnectText.setTextSize(ScreenMetrics.textSize);
			int autoConnectSwitchY = (m_RowHeight - switchHeight) / 2 + 0;
			m_Switch_AutoConnect = addTextView(getContext(), autoConnectLayout, "", switchWidth, switchHeight, width - m_Margin - switchWidth, autoConnectSwitchY, 1);
			// Also used as the landscape switch's off drawable below.
			int switchCloseRes = R.drawable.switch_close;
			m_Switch_AutoConnect.setBackgroundResource(R.drawable.switch_close);
			m_Switch_AutoConnect.setTag(Boolean.valueOf(false));
			m_Switch_AutoConnect.setId(4126);
			m_Switch_AutoConnect.setOnClickListener(mListenerMenuClick);
			// With more devices than ScreenMetrics.maxChannels, auto connect cannot be toggled.
			if (ScreenMetrics.deviceManager.getDevices().size() > ScreenMetrics.maxChannels) {
				m_Switch_AutoConnect.setEnabled(false);
			}

			// landscape mode
			int landscapeY = autoConnectY + (m_Margin / 2 + rowHeight);
			AbsoluteLayout landscapeLayout = addLayout(getContext(), m_LinearLayout_Settings, width, rowHeight, 0, landscapeY);
			landscapeLayout.setBackgroundColor(listBgColor);
			TextView landscapeText = addTextView(getContext(), landscapeLayout,
					getResources().getString(R.string.Guide_Land_Screen), width - m_Margin * 3 - switchWidth, m_RowHeight, m_Margin,
					0, 1);
			landscapeText.setTextColor(textColor);
			landscapeText.setTextSize(ScreenMetrics.textSize);
			int landscapeSwitchY = (m_RowHeight - switchHeight) / 2 + 0;
			m_Switch_Landscape = addTextView(getContext(), landscapeLayout, "", switchWidth, switchHeight, width - m_Margin - switchWidth, landscapeSwitchY, 1);
			// Reflects ScreenMetrics.isLandscape, which the 4127 click handler changes at once
			// through setLocalLandscape.
			m_Switch_Landscape.setBackgroundResource(ScreenMetrics.isLandscape ? R.drawable.switch_open : switchCloseRes);
			m_Switch_Landscape.setTag(Boolean.valueOf(ScreenMetrics.isLandscape));
			m_Switch_Landscape.setId(4127);
			m_Switch_Landscape.setOnClickListener(mListenerMenuClick);

			// This 1-pixel line is the last child, the one layoutSettings removes and re-adds in
			// landscape.
			int bottomLineY = landscapeY + (rowHeight + m_Margin / 2);
			addTextView(getContext(), m_LinearLayout_Settings, "", width - m_Margin * 2, 1, m_Margin, bottomLineY, 1);
		}
		// Runs on every call, so returning home after setting or clearing a gesture shows the
		// current state.
		String pwd = ScreenMetrics.deviceManager.getGestureCode();
		if (pwd != null && !pwd.equals("")) {
			m_TextView_HomeGestureState.setText(getResources().getString(R.string.Local_GesturePsw_Succ));
		} else {
			m_TextView_HomeGestureState.setText(getResources().getString(R.string.Local_GesturePsw_Null));
		}
		m_CurrentPage = PAGE_HOME;
	}

	/**
	 * The editor is created and set up once. Later calls make it visible, bring it to the front
	 * and reload its lists. Its return button goes through handleBack, which hides it with
	 * AlphaAnim so the editor's invisible state is set when that animation ends.
	 */
	void showFavoriteGroupEdit() {
		if (m_withNone == null) {
			m_withNone = new FavoriteGroupEditView(m_Context, null);
			m_withNone.setOnTouchListener(blockTouchListener);
			addView(m_withNone, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
			m_withNone.setupLayout();
		} else {
			m_withNone.setVisibility(View.VISIBLE);
			m_withNone.bringToFront();
			m_withNone.refreshLists(true);
		}
		Show(m_RootLayout, m_withNone);
		// Opening the editor needs no page change, so any listener left from an earlier transition
		// is removed.
		m_ShowAnimation.setAnimationListener(null);
		m_withNone.setOnClickReturnListener(new ReturnClickListener() {
			@Override
			public void onReturnClick(View view) {
				handleBack();
			}
		});
	}

	/**
	 * Builds the launch preview page once, then on every call reloads the group and device options
	 * and marks the current ScreenMetrics.startMode choice. Stored selections are restored only on
	 * the first call; later calls keep whatever the spinners hold. The page closes through
	 * handleBack, and AlphaAnim saves the choice when the close animation ends.
	 */
	public void showPrePlaySet() {
		if (m_LinerLayout_PrePlay == null) {
			int switchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
			m_LinerLayout_PrePlay = new AbsoluteLayout(getContext());
			m_LinerLayout_PrePlay.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
			m_LinerLayout_PrePlay.setBackgroundColor(getResources().getColor(R.color.common_background));
			m_LinerLayout_PrePlay.setOnTouchListener(blockTouchListener);
			TextView title = addTextView(getContext(), m_LinerLayout_PrePlay, getResources().getString(R.string.Local_Launch_Set), m_ViewWidth,
					m_TitleHeight, 0, 0, 1);
			title.setTextColor(getResources().getColor(R.color.common_title_text));
			title.setGravity(17);
			title.setTextSize(ScreenMetrics.titleTextSize);
			title.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
			AbsoluteLayout returnLayout = addLayout(getContext(), m_LinerLayout_PrePlay, m_Margin * 2 + m_ButtonSize, m_TitleHeight, 0, 0);
			returnLayout.setId(4105);
			returnLayout.setOnClickListener(mListenerMenuClick);
			addTextView(getContext(), returnLayout, "", m_ButtonSize, m_ButtonSize, m_Margin, (m_TitleHeight - m_ButtonSize) / 2, 1)
					.setBackgroundResource(R.drawable.returnbtn_white);
			// The top gap is half a margin in portrait and a third in landscape, matching
			// layoutPrePlaySet and layoutSettings.
			int y = mIsScreenPortrait ? m_Margin / 2 + m_TitleHeight : m_Margin / 3 + m_TitleHeight;
			AbsoluteLayout noneLayout = addLayout(getContext(), m_LinerLayout_PrePlay, m_ViewWidth, m_RowHeight, 0, y);
			noneLayout.setBackgroundResource(R.drawable.cfg_btn_click);
			noneLayout.setId(4113);
			noneLayout.setOnClickListener(mListenerMenuClick);
			m_TV_PreNone = addTextView(getContext(), noneLayout, getContext().getString(R.string.Local_Null), m_ViewWidth - m_Margin, m_RowHeight, m_Margin,
					0, 1);
			m_TV_PreNone.setTextColor(getResources().getColor(R.color.common_text));
			m_TV_PreNone.setTextSize(ScreenMetrics.textSize);
			// Boolean marker for the "none" choice. The group and device spinners use the same
			// kind of tag.
			m_TV_PreNone.setTag(Boolean.valueOf(false));
			y += m_RowHeight;
			addTextView(getContext(), m_LinerLayout_PrePlay, "", m_ViewWidth, 1, 0, y, 1)
					.setBackgroundColor(getResources().getColor(R.color.common_line));
			y += 1;
			m_Spinner_PreGroup = createSpinner(getContext(), m_LinerLayout_PrePlay, m_ViewWidth, m_RowHeight, 0, y, 4,
					getContext().getString(R.string.Local_Preview_FavGroup), switchWidth * 2, true, 4115);
			m_Spinner_PreGroup.setItemInterface(this);
			m_Spinner_PreGroup.setTag(Boolean.valueOf(false));
			m_Spinner_PreGroup.setIsShowNameSelect(false);
			y += m_RowHeight;
			addTextView(getContext(), m_LinerLayout_PrePlay, "", m_ViewWidth, 1, 0, y, 1)
					.setBackgroundColor(getResources().getColor(R.color.common_line));
			y += 1;
			m_Spinner_PreDevice = createSpinner(getContext(), m_LinerLayout_PrePlay, m_ViewWidth, m_RowHeight, 0, y, 4,
					getContext().getString(R.string.Local_Preview_Device), switchWidth * 3, true, 4116);
			m_Spinner_PreDevice.setItemInterface(this);
			m_Spinner_PreDevice.setTag(Boolean.valueOf(false));
			m_Spinner_PreDevice.setIsShowNameSelect(false);
			y += m_RowHeight;
			addTextView(getContext(), m_LinerLayout_PrePlay, "", m_ViewWidth, 1, 0, y, 1)
					.setBackgroundColor(getResources().getColor(R.color.common_line));
			m_TV_LastPlay = addLayout(getContext(), m_LinerLayout_PrePlay, m_ViewWidth, m_RowHeight, 0, y + 1);
			m_TV_LastPlay.setBackgroundResource(R.drawable.cfg_btn_click);
			m_TV_LastPlay.setId(4114);
			m_TV_LastPlay.setOnClickListener(mListenerMenuClick);
			m_Text_LastPlayChs = addTextView(getContext(), m_TV_LastPlay, getContext().getString(R.string.Local_Last_Preview_CHs), m_ViewWidth - m_Margin,
					m_RowHeight, m_Margin, 0, 1);
			m_Text_LastPlayChs.setTextColor(getResources().getColor(R.color.common_text));
			m_Text_LastPlayChs.setTextSize(ScreenMetrics.textSize);
			m_Text_LastPlayChs.setTag(Integer.valueOf(0));
			addView(m_LinerLayout_PrePlay);
		}
		// In landscape, layoutSettings has already placed this page. Portrait relays it out on
		// each show.
		if (mIsScreenPortrait) {
			layoutPrePlaySet(true);
		}
		ArrayList<ChannelGroup> favGroups = ScreenMetrics.deviceManager.getGroups();
		boolean firstTime;
		if (m_list_PreGroup == null) {
			m_list_PreGroup = new ArrayList<>();
			firstTime = true;
		} else {
			m_list_PreGroup.clear();
			firstTime = false;
		}
		// The option value is the group's index in deviceManager.getGroups(), so null groups leave
		// gaps in the values. In single-device mode the loop stops after index 0, giving at most
		// one group.
		for (int index = 0; index < favGroups.size(); index++) {
			ChannelGroup group = favGroups.get(index);
			if (group != null) {
				OptionItem item = new OptionItem();
				item.value = index;
				item.text = group.name + "(" + group.channelCount + ")";
				m_list_PreGroup.add(item);
			}
			if (ScreenMetrics.deviceManager.isSingleDeviceMode()) {
				break;
			}
		}
		if (firstTime) {
			if (m_Spinner_PreGroup != null) {
				m_Spinner_PreGroup.setValues(m_list_PreGroup);
			}
		} else if (m_Spinner_PreGroup != null) {
			m_Spinner_PreGroup.notifyValuesChanged(m_list_PreGroup);
		}
		// sortDevices reorders this list in place, online devices first, each part by serial.
		m_simpleList = ScreenMetrics.deviceManager.getDevices();
		sortDevices();
		if (m_list_PreDevice == null) {
			m_list_PreDevice = new ArrayList<>();
		} else {
			m_list_PreDevice.clear();
		}
		int selectedDevice = -1;
		for (int index = 0; index < m_simpleList.size(); index++) {
			DeviceInfo device = m_simpleList.get(index);
			if (device != null) {
				OptionItem item = new OptionItem();
				// Values are positions in m_list_PreDevice, so selectedDevice below can be used
				// directly with selectByValue.
				item.value = m_list_PreDevice.size();
				if (device.online) {
					item.text = device.deviceSn + "(" + getResources().getString(R.string.Information_Online) + ")";
				} else {
					item.text = device.deviceSn + "(" + getResources().getString(R.string.Information_Offline) + ")";
				}
				m_list_PreDevice.add(item);
				// Finds the device whose address is the stored single-server address. It stays -1
				// when none matches.
				if (firstTime && device.address.equals(ScreenMetrics.singleServerAddress)) {
					selectedDevice = m_list_PreDevice.size() - 1;
				}
			}
		}
		if (firstTime) {
			m_Spinner_PreDevice.setValues(m_list_PreDevice);
			// An index from -1 up to the number of groups is passed on; anything else leaves the
			// spinner's own selection.
			if (ScreenMetrics.favGroupIndex >= -1 && ScreenMetrics.favGroupIndex < m_list_PreGroup.size()) {
				m_Spinner_PreGroup.selectByValue(ScreenMetrics.favGroupIndex);
			}
			m_Spinner_PreDevice.selectByValue(selectedDevice);
		} else if (m_Spinner_PreDevice != null) {
			m_Spinner_PreDevice.notifyValuesChanged(m_list_PreDevice);
		}
		// With no devices, the spinners and the last-play row are locked and startMode becomes 0.
		// This must happen before the switch below so the "none" case is the one that gets marked.
		if (ScreenMetrics.deviceManager.getDevices().size() <= 0) {
			setLaunchSetItemsClickbale(false);
		} else {
			setLaunchSetItemsClickbale(true);
		}
		// Marks the stored launch mode. Group mode needs a stored group index and device mode
		// needs a device selection; otherwise the markers stay as they were.
		switch (ScreenMetrics.startMode) {
			case 0:
				if (m_TV_PreNone != null) {
					clearSelections();
					m_TV_PreNone.setTextColor(getResources().getColor(R.color.common_button_click));
					m_TV_PreNone.setTag(Boolean.valueOf(true));
				}
				break;
			case 1:
				if (m_Spinner_PreGroup != null && ScreenMetrics.favGroupIndex != -1) {
					clearSelections();
					m_Spinner_PreGroup.highlightLabel(true);
					m_Spinner_PreGroup.setTag(Boolean.valueOf(true));
				}
				break;
			case 2:
				if (m_Spinner_PreDevice != null && m_Spinner_PreDevice.getSelectedValue() != -1) {
					clearSelections();
					m_Spinner_PreDevice.highlightLabel(true);
					m_Spinner_PreDevice.setTag(Boolean.valueOf(true));
				}
				break;
			case 3:
				if (m_Text_LastPlayChs != null) {
					clearSelections();
					m_Text_LastPlayChs.setTextColor(getResources().getColor(R.color.common_button_click));
					m_Text_LastPlayChs.setTag(Integer.valueOf(1));
				}
				break;
			default:
				break;
		}
		m_CurrentPage = PAGE_LAUNCH_SET;
		Show(m_RootLayout, m_LinerLayout_PrePlay);
		m_ShowAnimation.setAnimationListener(null);
	}

	/**
	 * Locks or unlocks the launch choices. Disabling sets the last-play tag to -1 and forces
	 * startMode to 0. Enabling resets that tag to 0, so callers re-mark the chosen entry
	 * afterwards.
	 */
	public void setLaunchSetItemsClickbale(boolean clickable) {
		this.m_bPrePlayClickable = clickable;
		if (clickable) {
			m_Spinner_PreGroup.setViewClickable(true);
			m_Spinner_PreDevice.setViewClickable(true);
			m_TV_LastPlay.setBackgroundResource(R.drawable.cfg_btn_click);
			m_Text_LastPlayChs.setTextColor(getResources().getColor(R.color.common_text));
			m_Text_LastPlayChs.setTag(Integer.valueOf(0));
		} else {
			m_Spinner_PreGroup.setViewClickable(false);
			m_Spinner_PreDevice.setViewClickable(false);
			m_TV_LastPlay.setBackgroundResource(R.drawable.background_whitebox_for_launchset);
			m_Text_LastPlayChs.setTextColor(getResources().getColor(R.color.common_text_right));
			m_Text_LastPlayChs.setTag(Integer.valueOf(-1));
			ScreenMetrics.startMode = 0;
		}
	}

	/**
	 * The intro page with the image and the create button is built once. Arriving from a cleared
	 * gesture keeps PAGE_GESTURE_CLEARED and lets AlphaAnim switch to intro when the animation
	 * ends; any other caller switches to intro at once.
	 */
	public void showCreateGesture(ViewGroup from) {
		if (m_LinerLayout_SetGesture == null) {
			int sideMargin = Dimens.gestureMargin * ScreenMetrics.screenWidth / 640;
			int imageWidth = Dimens.gestureViewSize * ScreenMetrics.screenHeight / 1136;
			// The image is 20/1136 of the screen height taller than it is wide, leaving room below
			// the drawing inside the same picture.
			int imageHeight = imageWidth + ScreenMetrics.screenHeight * 20 / 1136;
			int topSpace = ScreenMetrics.screenHeight * 128 / 1136;
			int buttonHeight = Dimens.createButtonHeight * ScreenMetrics.screenHeight / 1136;
			int buttonMargin = Dimens.buttonMargin * ScreenMetrics.screenWidth / 640;
			int bottomSpace = ScreenMetrics.screenHeight * 160 / 1136;
			m_LinerLayout_SetGesture = new AbsoluteLayout(getContext());
			m_LinerLayout_SetGesture.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
			m_LinerLayout_SetGesture.setBackgroundColor(getContext().getResources().getColor(R.color.common_background_single));
			m_LinerLayout_SetGesture.setOnTouchListener(blockTouchListener);
			TextView title = addTextView(getContext(), m_LinerLayout_SetGesture,
					getResources().getString(R.string.Local_GesturePsw_Lock), m_ViewWidth, m_TitleHeight, 0, 0, 1);
			title.setTextColor(getResources().getColor(R.color.common_title_text));
			title.setGravity(17);
			title.setTextSize(ScreenMetrics.titleTextSize);
			title.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
			AbsoluteLayout returnLayout = addLayout(getContext(), m_LinerLayout_SetGesture, m_Margin * 2 + m_ButtonSize, m_TitleHeight, 0, 0);
			returnLayout.setId(4105);
			returnLayout.setOnClickListener(mListenerMenuClick);
			addTextView(getContext(), returnLayout, "", m_ButtonSize, m_ButtonSize, m_Margin, (m_TitleHeight - m_ButtonSize) / 2, 1)
					.setBackgroundResource(R.drawable.returnbtn_white);
			int imageY = topSpace + m_TitleHeight;
			TextView image = addTextView(getContext(), m_LinerLayout_SetGesture, "", imageWidth, imageHeight, (ScreenMetrics.screenWidth - imageWidth) / 2, imageY, 1);
			image.setBackgroundResource(R.drawable.creategesture);
			image.setGravity(17);
			int actionY = imageY + imageHeight;
			TextView action = addTextView(getContext(), m_LinerLayout_SetGesture,
					getResources().getString(R.string.Local_GesturePsw_Action), ScreenMetrics.screenWidth - sideMargin * 2,
					ScreenMetrics.screenHeight - actionY - bottomSpace - buttonHeight, m_Margin, actionY, 1);
			action.setTextColor(getResources().getColor(R.color.common_text));
			action.setTextSize(ScreenMetrics.textSize);
			action.setGravity(17);
			// The create button is anchored above a bottom gap of 160/1136 of the screen height,
			// and the action text fills the space between the image and the button.
			int buttonY = ScreenMetrics.screenHeight - bottomSpace - buttonHeight;
			RoundTextButton createButton = addButton(getContext(), m_LinerLayout_SetGesture, getResources().getColor(R.color.login_button_stroke),
					getResources().getColor(R.color.login_button), buttonHeight / 2,
					getContext().getResources().getString(R.string.Local_Create_GesturePsw),
					getResources().getColor(R.color.login_button_text), ScreenMetrics.buttonTextSize, m_ViewWidth - buttonMargin * 2, buttonHeight, buttonMargin, buttonY);
			createButton.setId(4108);
			createButton.setOnClickListener(mListenerMenuClick);
			addView(m_LinerLayout_SetGesture);
		}
		if (m_CurrentPage == PAGE_GESTURE_CLEARED) {
			Show(from, m_LinerLayout_SetGesture);
			m_ShowAnimation.setAnimationListener(AlphaAnim);
		} else {
			m_CurrentPage = PAGE_GESTURE_INTRO;
			Show(from, m_LinerLayout_SetGesture);
			m_ShowAnimation.setAnimationListener(null);
		}
	}

	/**
	 * Builds the drawing page once and reuses it for both creating and changing a gesture; only
	 * the title and the page state differ. Create mode sets PAGE_GESTURE_CREATE with no listener.
	 * Change mode sets PAGE_GESTURE_CHANGE_SHOWING, which AlphaAnim turns into PAGE_GESTURE_CHANGE
	 * when the animation ends.
	 */
	void showGestureSetup(ViewGroup from, boolean create) {
		if (m_LinerLayout_UnlockGesture == null) {
			int gestureSize = Dimens.gestureViewSize * ScreenMetrics.screenHeight / 1136;
			int topSpace = ScreenMetrics.screenHeight * 20 / 1136;
			int hintHeight = ScreenMetrics.screenHeight * 270 / 1136;
			m_LinerLayout_UnlockGesture = new AbsoluteLayout(getContext());
			m_LinerLayout_UnlockGesture.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
			m_LinerLayout_UnlockGesture.setBackgroundColor(getResources().getColor(R.color.common_background_single));
			m_LinerLayout_UnlockGesture.setOnTouchListener(blockTouchListener);
			m_GestureTitle = addTextView(getContext(), m_LinerLayout_UnlockGesture, "", this.m_ViewWidth, m_TitleHeight, 0, 0, 1);
			m_GestureTitle.setTextColor(getResources().getColor(R.color.common_title_text));
			m_GestureTitle.setGravity(17);
			m_GestureTitle.setTextSize(ScreenMetrics.titleTextSize);
			m_GestureTitle.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
			AbsoluteLayout returnLayout = addLayout(getContext(), m_LinerLayout_UnlockGesture, m_Margin * 2 + m_ButtonSize, m_TitleHeight, 0, 0);
			returnLayout.setId(4105);
			returnLayout.setOnClickListener(mListenerMenuClick);
			addTextView(getContext(), returnLayout, "", m_ButtonSize, m_ButtonSize, m_Margin, (m_TitleHeight - m_ButtonSize) / 2, 1)
					.setBackgroundResource(R.drawable.returnbtn_white);
			int hintY = topSpace + m_TitleHeight;
			m_gesture_hint = addTextView(getContext(), m_LinerLayout_UnlockGesture, getResources().getString(R.string.Local_GesturePsw_Unlock),
					ScreenMetrics.screenWidth - m_Margin, hintHeight, m_Margin / 2, hintY, 1);
			m_gesture_hint.setTextColor(getResources().getColor(R.color.common_text));
			m_gesture_hint.setTextSize(ScreenMetrics.largeTextSize);
			m_gesture_hint.setGravity(17);
			m_pwdView = new GesturePassWordView(getContext(), this);
			// The drawing grid is centred horizontally, directly under the hint area.
			m_pwdView.setLayoutParams(new AbsoluteLayout.LayoutParams(gestureSize, gestureSize, (ScreenMetrics.screenWidth - gestureSize) / 2, hintY + hintHeight));
			m_pwdView.initView();
			m_LinerLayout_UnlockGesture.addView(m_pwdView);
			m_pwdView.setOnCompleteListener(new GesturePassWordView.OnCompleteListener() {
				@Override
				public void onGestureComplete(String password) {
					// Clears the drawn points before any outcome is shown.
					m_pwdView.clearTouchedPoints();
					// Two-step entry: the first pattern is kept in m_tmpPwd, and the next pattern
					// must match it. For example, drawing A and then A saves A; drawing A and then
					// B shows the failure hint and keeps A, so the next try is compared with A
					// again.
					if (m_tmpPwd.equals("")) {
						// first drawing, ask for confirmation
						m_tmpPwd = password;
						m_gesture_hint.setText(getResources()
								.getString(R.string.Local_Confirm_GesturePsw));
						m_gesture_hint.setTextColor(getResources().getColor(R.color.common_text));
					} else if (password.equals(m_tmpPwd)) {
						showToast(getContext(),
								getResources().getString(R.string.Local_GesturePsw_Set_Succ));
						// Only the encoded form is stored, and gestureLockEnabled is updated along with
						// it before the config is written.
						String code = new PasswordCodec().encode(password, "");
						ScreenMetrics.deviceManager.setGestureCode(code);
						ScreenMetrics.gestureLockEnabled = true;
						ScreenMetrics.deviceManager.saveConfig();
						m_tmpPwd = "";
						// Moves on to the manage page. showManageGesture animates with AlphaAnim
						// from the create or change page, and AlphaAnim then sets
						// PAGE_GESTURE_MANAGE because a code is now stored.
						showManageGesture(m_LinerLayout_UnlockGesture);
					} else {
						m_gesture_hint.setText(getResources()
								.getString(R.string.Local_GesturePsw_Failed));
						m_gesture_hint.setTextColor(getResources()
								.getColor(R.color.gesture_circle_error));
						m_pwdView.showErrorState();
					}
				}

				@Override
				public void onGestureStart() {
					// The hint at the start of a drawing depends on whether this is the first
					// pattern or the confirmation.
					if (m_tmpPwd.equals("")) {
						m_gesture_hint.setText(getResources()
								.getString(R.string.Local_GesturePsw_Unlock));
					} else {
						m_gesture_hint.setText(getResources()
								.getString(R.string.Local_Confirm_GesturePsw));
					}
					m_gesture_hint.setTextColor(getResources().getColor(R.color.common_text));
				}

				@Override
				public void onGestureCancel() {
				}
			});
			addView(m_LinerLayout_UnlockGesture);
		}
		String title = create ? getResources().getString(R.string.Local_Create_GesturePsw)
				: getResources().getString(R.string.Local_Change_GesturePsw);
		m_GestureTitle.setText(title);
		Show(from, m_LinerLayout_UnlockGesture);
		if (!create) {
			m_CurrentPage = PAGE_GESTURE_CHANGE_SHOWING;
			m_ShowAnimation.setAnimationListener(AlphaAnim);
		} else {
			m_CurrentPage = PAGE_GESTURE_CREATE;
			m_ShowAnimation.setAnimationListener(null);
		}
		// The hint is reset on every show, so an error left from an earlier visit is not
		// displayed.
		m_gesture_hint.setText(getResources().getString(R.string.Local_GesturePsw_Unlock));
		m_gesture_hint.setTextColor(getResources().getColor(R.color.common_text));
	}

	/**
	 * Manage page with a change row (4110) and a clear row (4109), stacked with an m_SepHeight
	 * line between them. Coming from the change page, the drawing page slides away with Hide.
	 * Coming from the create page, the manage page is shown over it. In both cases AlphaAnim sets
	 * the final page. Any other caller sets PAGE_GESTURE_MANAGE at once.
	 */
	void showManageGesture(ViewGroup from) {
		if (m_LinerLayout_ManageGesture == null) {
			m_LinerLayout_ManageGesture = new AbsoluteLayout(getContext());
			m_LinerLayout_ManageGesture.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
			m_LinerLayout_ManageGesture.setBackgroundColor(getResources().getColor(R.color.common_background));
			m_LinerLayout_ManageGesture.setOnTouchListener(blockTouchListener);
			TextView title = addTextView(getContext(), m_LinerLayout_ManageGesture,
					getResources().getString(R.string.Local_GesturePsw_Lock), m_ViewWidth, m_TitleHeight, 0, 0, 1);
			title.setTextColor(getResources().getColor(R.color.common_title_text));
			title.setGravity(17);
			title.setTextSize(ScreenMetrics.titleTextSize);
			title.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
			AbsoluteLayout returnLayout = addLayout(getContext(), m_LinerLayout_ManageGesture, m_Margin * 2 + m_ButtonSize, m_TitleHeight, 0, 0);
			returnLayout.setId(4105);
			returnLayout.setOnClickListener(mListenerMenuClick);
			addTextView(getContext(), returnLayout, "", m_ButtonSize, m_ButtonSize, m_Margin, (m_TitleHeight - m_ButtonSize) / 2, 1)
					.setBackgroundResource(R.drawable.returnbtn_white);
			AbsoluteLayout listLayout = addLayout(getContext(), m_LinerLayout_ManageGesture, ScreenMetrics.screenWidth,
					m_SepHeight + m_RowHeight * 2, 0, m_Margin / 2 + m_TitleHeight);
			listLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
			AbsoluteLayout changeLayout = addLayout(getContext(), listLayout, ScreenMetrics.screenWidth, m_RowHeight, 0, 0);
			changeLayout.setBackgroundResource(R.drawable.cfg_btn_click);
			changeLayout.setId(4110);
			changeLayout.setOnClickListener(mListenerMenuClick);
			TextView changeText = addTextView(getContext(), changeLayout,
					getResources().getString(R.string.Local_Change_GesturePsw), ScreenMetrics.screenWidth - m_Margin * 2 - m_ArrowSize, m_RowHeight,
					m_Margin, 0, 1);
			changeText.setGravity(19);
			changeText.setTextColor(getResources().getColor(R.color.common_text));
			changeText.setTextSize(ScreenMetrics.textSize);
			TextView changeArrow = addTextView(getContext(), changeLayout, "", m_ArrowSize, m_ArrowSize, ScreenMetrics.screenWidth - m_Margin - m_ArrowSize, (m_RowHeight - m_ArrowSize) / 2, 1);
			changeArrow.setGravity(17);
			changeArrow.setBackgroundResource(R.drawable.arrow_right);
			TextView line = addTextView(getContext(), listLayout, "", ScreenMetrics.screenWidth, m_SepHeight, 0, m_RowHeight, 1);
			line.setGravity(17);
			line.setBackgroundColor(getResources().getColor(R.color.common_line));
			AbsoluteLayout clearLayout = addLayout(getContext(), listLayout, ScreenMetrics.screenWidth, m_RowHeight, 0, m_SepHeight + m_RowHeight);
			clearLayout.setBackgroundResource(R.drawable.cfg_btn_click);
			clearLayout.setId(4109);
			clearLayout.setOnClickListener(mListenerMenuClick);
			TextView clearText = addTextView(getContext(), clearLayout,
					getResources().getString(R.string.Local_Clear_GesturePsw), ScreenMetrics.screenWidth - m_Margin * 2 - m_ArrowSize, m_RowHeight,
					m_Margin, 0, 1);
			clearText.setGravity(19);
			clearText.setTextColor(getResources().getColor(R.color.common_text));
			clearText.setTextSize(ScreenMetrics.textSize);
			TextView clearArrow = addTextView(getContext(), clearLayout, "", m_ArrowSize, m_ArrowSize, ScreenMetrics.screenWidth - m_Margin - m_ArrowSize, (m_RowHeight - m_ArrowSize) / 2, 1);
			clearArrow.setGravity(17);
			clearArrow.setBackgroundResource(R.drawable.arrow_right);
			addView(m_LinerLayout_ManageGesture);
		}
		if (m_CurrentPage == PAGE_GESTURE_CHANGE) {
			Hide(m_LinerLayout_ManageGesture, from);
			m_HideAnimation.setAnimationListener(AlphaAnim);
		} else if (m_CurrentPage == PAGE_GESTURE_CREATE) {
			Show(from, m_LinerLayout_ManageGesture);
			m_ShowAnimation.setAnimationListener(AlphaAnim);
		} else {
			Show(from, m_LinerLayout_ManageGesture);
			m_CurrentPage = PAGE_GESTURE_MANAGE;
			m_ShowAnimation.setAnimationListener(null);
		}
	}

	/**
	 * Fills the home controls from ScreenMetrics when the config is loaded; otherwise
	 * resetSettings applies the defaults. It needs the controls created by initHome.
	 */
	void iniSetting() {
		if (ScreenMetrics.deviceManager.isConfigLoaded()) {
			boolean recycleRecord = ScreenMetrics.storageCheckEnabled;
			int autoConnectRes = R.drawable.switch_close;
			if (recycleRecord) {
				m_Switch_RecycleRecord.setTag(Boolean.valueOf(true));
				m_Switch_RecycleRecord.setBackgroundResource(R.drawable.switch_open);
			} else {
				m_Switch_RecycleRecord.setTag(Boolean.valueOf(false));
				m_Switch_RecycleRecord.setBackgroundResource(R.drawable.switch_close);
			}
			boolean retainedOption = ScreenMetrics.retainedOption;
			boolean retainedExtraOption = ScreenMetrics.retainedExtraOption;
			m_Spinner_SnapCh.selectByValue(ScreenMetrics.screenShotNum);
			// Segment mode locks the snapshot count spinner, the same rule the 4102 switch applies
			// on click.
			if (ScreenMetrics.segModeScreenShot) {
				m_Switch_SnapDisplayMode.setTag(Boolean.valueOf(true));
				m_Switch_SnapDisplayMode.setBackgroundResource(R.drawable.switch_open);
				m_Spinner_SnapCh.setViewClickable(false);
			} else {
				m_Switch_SnapDisplayMode.setTag(Boolean.valueOf(false));
				m_Switch_SnapDisplayMode.setBackgroundResource(R.drawable.switch_close);
				m_Spinner_SnapCh.setViewClickable(true);
			}
			m_Switch_OSD.setTag(Boolean.valueOf(ScreenMetrics.showChannelName));
			m_Switch_OSD.setBackgroundResource(ScreenMetrics.showChannelName ? R.drawable.switch_open
					: R.drawable.switch_close);
			m_Switch_PTZDirection.setTag(Boolean.valueOf(ScreenMetrics.ptzDirection));
			m_Switch_PTZDirection.setBackgroundResource(ScreenMetrics.ptzDirection ? R.drawable.switch_open
					: R.drawable.switch_close);
			m_Switch_PTZGestureShow.setTag(Boolean.valueOf(ScreenMetrics.ptzGestureShow));
			m_Switch_PTZGestureShow.setBackgroundResource(ScreenMetrics.ptzGestureShow ? R.drawable.switch_open
					: R.drawable.switch_close);
			// The tag keeps the real stored value even when the drawing shows the disabled look.
			m_Switch_AutoConnect.setTag(Boolean.valueOf(ScreenMetrics.autoConnect));
			boolean tooManyDevices = ScreenMetrics.deviceManager.getDevices().size() > ScreenMetrics.maxChannels;
			// Auto connect has four looks: on or off, each either normal or disabled when the
			// devices outnumber ScreenMetrics.maxChannels.
			if (ScreenMetrics.autoConnect) {
				autoConnectRes = tooManyDevices ? R.drawable.switch_on_disabled : R.drawable.switch_open;
			} else if (tooManyDevices) {
				autoConnectRes = R.drawable.switchbtndisableleft;
			}
			m_Switch_AutoConnect.setBackgroundResource(autoConnectRes);
			// Without any devices no launch preview is possible, so the mode falls back to 0
			// before the label is chosen.
			if (ScreenMetrics.deviceManager.getDevices().size() <= 0) {
				ScreenMetrics.startMode = 0;
			}
			switch (ScreenMetrics.startMode) {
				case 0:
					m_TextView_LaunchSetState.setText(getContext().getString(R.string.Local_Null));
					break;
				case 1:
					m_TextView_LaunchSetState.setText(getContext().getString(R.string.Local_Preview_FavGroup));
					break;
				case 2:
					// A stored device that can no longer be found has its address cleared, but the
					// label still shows device mode.
					if (ScreenMetrics.deviceManager.findDevice(ScreenMetrics.singleServerAddress, true) == null) {
						ScreenMetrics.singleServerAddress = "";
					}
					m_TextView_LaunchSetState.setText(getContext().getString(R.string.Local_Preview_Device));
					break;
				case 3:
					m_TextView_LaunchSetState.setText(getContext().getString(R.string.Local_Last_Preview_CHs));
					break;
				default:
					break;
			}
		} else {
			resetSettings();
		}
	}

	/**
	 * Store the values shown on the page into the global settings.
	 * @return false while the confirmation for closing auto connect is pending
	 */
	public boolean saveSettings() {
		// Must run before switchValue is overwritten below, because it compares the spinner with
		// the stored push method to decide whether to send a change.
		updatePushSetting();
		// 50 is used when the disk spinner was never created.
		ScreenMetrics.minStorageSize = m_Spinner_diskRsv != null ? m_Spinner_diskRsv.getSelectedValue() : 50;
		ScreenMetrics.storageCheckEnabled = (Boolean) m_Switch_RecycleRecord.getTag();
		ScreenMetrics.screenShotNum = m_Spinner_SnapCh.getSelectedValue();
		ScreenMetrics.segModeScreenShot = (Boolean) m_Switch_SnapDisplayMode.getTag();
		ScreenMetrics.orientationCorrection = (Boolean) m_Switch_OrientationCorrection.getTag();
		ScreenMetrics.prePlaybackTime = m_Spinner_PrePlayback.getSelectedValue();
		// Value 0 stores an empty method. Any other value stores ScreenMetrics.switchOnValue.
		ScreenMetrics.switchValue = m_Spinner_Notification.getSelectedValue() == 0 ? "" : ScreenMetrics.switchOnValue;
		ScreenMetrics.showChannelName = (Boolean) m_Switch_OSD.getTag();
		ScreenMetrics.ptzDirection = (Boolean) m_Switch_PTZDirection.getTag();
		ScreenMetrics.ptzGestureShow = (Boolean) m_Switch_PTZGestureShow.getTag();
		boolean autoConnect = (Boolean) m_Switch_AutoConnect.getTag();
		if (autoConnect != ScreenMetrics.autoConnect) {
			// Switching auto connect off needs confirmation. The method stops here without writing
			// the config and returns false, so exitView does not leave. The tips dialog then calls
			// exitView again once the switch tag matches ScreenMetrics.autoConnect.
			if (!autoConnect) {
				showAutoConnectCloseTips();
				return false;
			}
			// Switching auto connect on needs no confirmation. The flag also makes the exit
			// message call refreshAutoConnect.
			m_bAutoConnectChanged = true;
			ScreenMetrics.autoConnect = true;
		}
		// gestureLockEnabled is derived from the stored code rather than from page state, so it is
		// correct whatever path led here.
		String pwd = ScreenMetrics.deviceManager.getGestureCode();
		if (pwd != null && !pwd.equals("")) {
			ScreenMetrics.gestureLockEnabled = true;
		} else {
			ScreenMetrics.gestureLockEnabled = false;
		}
		ScreenMetrics.deviceManager.saveConfig();
		return true;
	}

	/**
	 * Unmarks all four launch choices so the caller can mark exactly one. It does nothing while
	 * the choices are locked, so the -1 disabled tag on the last-play row is not overwritten.
	 */
	public void clearSelections() {
		if (!m_bPrePlayClickable) {
			return;
		}
		if (m_Spinner_PreGroup != null) {
			m_Spinner_PreGroup.highlightLabel(false);
			m_Spinner_PreGroup.setTag(Boolean.valueOf(false));
		}
		if (m_Spinner_PreDevice != null) {
			m_Spinner_PreDevice.highlightLabel(false);
			m_Spinner_PreDevice.setTag(Boolean.valueOf(false));
		}
		if (m_TV_PreNone != null) {
			m_TV_PreNone.setTextColor(getResources().getColor(R.color.common_text));
			m_TV_PreNone.setTag(Boolean.valueOf(false));
		}
		if (m_Text_LastPlayChs != null) {
			m_Text_LastPlayChs.setTextColor(getResources().getColor(R.color.common_text));
			m_Text_LastPlayChs.setTag(Integer.valueOf(0));
		}
	}

	//region Dialog Handling

	/**
	 * Callback when the user confirms a dialog.
	 * For the clear-gesture dialog: clears the gesture password and shows the create page.
	 */
	@Override
	public void onStart(int dialogId) {
		// Only the clear-gesture prompt opened from the 4109 row is handled here. Its confirmation
		// removes the code, turns the lock off and saves.
		super.onStart(dialogId);

		if (dialogId == CLEAR_GESTURE_DLG_ID) {
			ScreenMetrics.deviceManager.setGestureCode("");
			ScreenMetrics.gestureLockEnabled = false;
			ScreenMetrics.deviceManager.saveConfig();

			showToast(getContext(), getResources()
					.getString(R.string.Local_Clear_Getsture_Succ));
			// The gesture error count is reset, since the gesture it counted against is gone.
			GestureErrorTracker.getInstance().reset();
			// Setting PAGE_GESTURE_CLEARED first makes showCreateGesture animate with AlphaAnim,
			// which turns the page into intro once the create page is in place.
			m_CurrentPage = PAGE_GESTURE_CLEARED;
			showCreateGesture(m_LinerLayout_ManageGesture);
		}
	}

	/**
	 * Callback when this view becomes visible again.
	 */
	@Override
	public void onVisibilityChanged(int index, boolean visible) {
		// On becoming visible again, any gesture page in progress is replaced by the create intro,
		// which sets PAGE_GESTURE_INTRO. The home page is refreshed so the gesture and launch
		// state text are current.
		if (visible) {
			if (m_CurrentPage != PAGE_GESTURE_MANAGE
					&& m_CurrentPage != PAGE_GESTURE_CREATE
					&& m_CurrentPage != PAGE_GESTURE_CHANGE) {
				if (m_CurrentPage == PAGE_HOME) {
					initHome();
				}
			} else {
				showCreateGesture(m_LinerLayout_ManageGesture);
			}
		}
	}

	/**
	 * Called when the activity is pausing. Hide the dropdown lists if visible.
	 */
	@Override
	public void onPause() {
		// Closes open dropdowns and the editor's dialog so none stays on screen while the activity
		// is paused.
		super.onPause();
		stopAllSpinners();
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	//endregion

	//region Dialog Spinner Handling

	@Override
	public void onItemSelected(DialogSpinner spinner, BaseAdapter adapter, int position,
			int id) {
		// Choosing a group (4115) or a device (4116) in the launch page also marks that spinner as
		// the launch choice. Id 4096, the notification spinner, is skipped.
		if (id != 4096) {
			switch (id) {
				case 4115:
					clearSelections();
					m_Spinner_PreGroup.highlightLabel(true);
					m_Spinner_PreGroup.setTag(Boolean.valueOf(true));
					break;
				case 4116:
					clearSelections();
					m_Spinner_PreDevice.highlightLabel(true);
					m_Spinner_PreDevice.setTag(Boolean.valueOf(true));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onItemTapped(int id) {

		// A tap on the spinner's label marks it only when the choices are unlocked and it already
		// has a value. Group mode checks the stored ScreenMetrics.favGroupIndex, and device mode
		// checks the spinner's selected value.
		if (!m_bPrePlayClickable)
			return;

		switch (id) {
			case 4115:
				if (ScreenMetrics.favGroupIndex != -1) {
					clearSelections();
					m_Spinner_PreGroup.highlightLabel(true);
					m_Spinner_PreGroup.setTag(Boolean.valueOf(true));
				}
				break;
			case 4116:
				if (m_Spinner_PreDevice.getSelectedValue() != -1) {
					clearSelections();
					m_Spinner_PreDevice.highlightLabel(true);
					m_Spinner_PreDevice.setTag(Boolean.valueOf(true));
				}
				break;
			default:
				break;
		}
	}
	//endregion

	/**
	 * Put online devices first, each part sorted by name.
	 */
	public void sortDevices() {
		// Splits m_simpleList into online and offline buffers, sorts each by serial, and writes
		// them back into the same list object with the online part first. For example, [c off, a
		// on, b off] becomes [a, b, c]. Does nothing when the list is null.
		if (m_simpleList == null) {
			return;
		}
		if (m_deviceList_on == null) {
			m_deviceList_on = new ArrayList<>();
			m_deviceList_off = new ArrayList<>();
		} else {
			m_deviceList_on.clear();
			m_deviceList_off.clear();
		}
		for (int i = 0; i < m_simpleList.size(); i++) {
			DeviceInfo device = m_simpleList.get(i);
			if (device.online) {
				m_deviceList_on.add(device);
			} else {
				m_deviceList_off.add(device);
			}
		}
		m_deviceList_on = sortByName(m_deviceList_on);
		m_deviceList_off = sortByName(m_deviceList_off);
		m_simpleList.clear();
		m_simpleList.addAll(m_deviceList_on);
		m_simpleList.addAll(m_deviceList_off);
	}

	/**
	 * Returns the same list object, reordered by serial without regard to case. Lists of 0 or 1
	 * entries are returned unchanged. Sorted names are matched back to devices through the shared
	 * m_tempList copy, and each match is removed so that repeated serials each land once.
	 */
	public ArrayList<DeviceInfo> sortByName(ArrayList<DeviceInfo> list) {
		if (list != null && list.size() > 1) {
			if (m_tempList == null) {
				m_tempList = new ArrayList<>();
			} else {
				m_tempList.clear();
			}
			String[] names = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				names[i] = list.get(i).deviceSn;
			}
			// Arrays.sort on objects is stable, so serials equal without regard to case, such as
			// "A" and "a", keep their original order.
			Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
			m_tempList.addAll(list);
			for (int i = 0; i < names.length; i++) {
				for (int j = 0; j < m_tempList.size(); j++) {
					DeviceInfo device = m_tempList.get(j);
					if (device.deviceSn.equals(names[i])) {
						list.set(i, device);
						// each device is placed once, also when names repeat
						m_tempList.remove(j);
						break;
					}
				}
			}
		}
		return list;
	}

	/**
	 * Ignored while an animation runs. An open favorite editor is closed first. Otherwise each
	 * page slides away toward the page below it with AlphaAnim attached, and the home page exits
	 * the view. The two transient pages have no branch; they last only while canOperate is false.
	 */
	private void handleBack() {
		if (!mainView.canOperate) {
			return;
		}
		if (m_withNone != null && m_withNone.getVisibility() == View.VISIBLE) {
			Hide(m_RootLayout, m_withNone);
			m_HideAnimation.setAnimationListener(AlphaAnim);
			return;
		}
		if (m_CurrentPage == PAGE_HOME) {
			exitView();
		} else if (m_CurrentPage == PAGE_GESTURE_INTRO) {
			Hide(m_RootLayout, m_LinerLayout_SetGesture);
			m_HideAnimation.setAnimationListener(AlphaAnim);
		} else if (m_CurrentPage == PAGE_GESTURE_CREATE) {
			if (m_LinerLayout_SetGesture != null) {
				Hide(m_LinerLayout_SetGesture, m_LinerLayout_UnlockGesture);
				m_HideAnimation.setAnimationListener(AlphaAnim);
			}
		} else if (m_CurrentPage == PAGE_GESTURE_CHANGE) {
			if (m_LinerLayout_ManageGesture != null) {
				Hide(m_LinerLayout_ManageGesture, m_LinerLayout_UnlockGesture);
				m_HideAnimation.setAnimationListener(AlphaAnim);
			}
		} else if (m_CurrentPage == PAGE_GESTURE_MANAGE) {
			Hide(m_RootLayout, m_LinerLayout_ManageGesture);
			m_HideAnimation.setAnimationListener(AlphaAnim);
		} else if (m_CurrentPage == PAGE_LAUNCH_SET) {
			Hide(m_RootLayout, m_LinerLayout_PrePlay);
			m_HideAnimation.setAnimationListener(AlphaAnim);
		}
	}

	/**
	 * Leaves only if saveSettings succeeds; a pending auto connect confirmation calls this method
	 * again from its dialog. When the main view opened this page it is popped; otherwise the
	 * right-out animation plays, and its end posts 12288 so handleSettingMessage finishes on the
	 * handler.
	 */
	private void exitView() {
		if (saveSettings()) {
			if (m_bCallByMainView) {
				if (mainView != null) {
					mainView.popPage();
				}
			} else {
				// The animation and its listener are created once and reused for later exits.
				if (m_ExitAnimation == null) {
					m_ExitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out_for_view);
				}
				if (m_ExitAnimationListener == null) {
					m_ExitAnimationListener = new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							mainView.canOperate = false;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							m_SettingHandler.sendEmptyMessage(12288);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					};
				}
				m_ExitAnimation.setAnimationListener(m_ExitAnimationListener);
				startAnimation(m_ExitAnimation);
			}
		}
	}

	/**
	 * Sends a push method change to the main view only when this page was not opened by it and the
	 * spinner differs from the stored method. For example, stored "" (value 0) with the spinner on
	 * 1 requests ScreenMetrics.switchOnValue.
	 */
	private void updatePushSetting() {
		if (!m_bCallByMainView && (!ScreenMetrics.switchValue.equals("") ? 1 : 0) != m_Spinner_Notification.getSelectedValue()) {
			if (mainView != null) {
				mainView.modifyPushMethod(m_Spinner_Notification.getSelectedValue() == 0 ? "" : ScreenMetrics.switchOnValue);
			}
			m_Spinner_Notification.dismissDropdown();
		}
	}

	/**
	 * Cancels and clears the timer and its task. Each is checked on its own, so either may already
	 * be null.
	 */
	private void cancelSettingTimer() {
		if (m_SettingTimer != null) {
			m_SettingTimer.cancel();
			m_SettingTimer = null;
		}
		if (m_SettingTimerTask != null) {
			m_SettingTimerTask.cancel();
			m_SettingTimerTask = null;
		}
	}

	/**
	 * Message 8192 puts the notification spinner back to the stored method and shows the timeout
	 * toast. Message 12288 ends the exit: it refreshes auto connect if it changed, shows the main
	 * view page and re-enables input.
	 */
	private void handleSettingMessage(Message msg) {
		if (msg.what == 8192) {
			m_Spinner_Notification.selectByValue(!ScreenMetrics.switchValue.equals("") ? 1 : 0);
			toastUtil.dismiss();
			showToast(m_Context, getResources().getString(R.string.LocalConfigure_Modify_Notify_Timeout));
		} else if (msg.what == 12288 && mainView != null) {
			if (m_bAutoConnectChanged) {
				mainView.refreshAutoConnect();
			}
			mainView.showView("", 2);
			mainView.canOperate = true;
		}
	}

	/**
	 * Handles the answer to a push method change. On success (0), the chosen method is stored and
	 * everything is saved through saveSettings. On failure the spinner reverts to the stored
	 * method. Either way a toast reports the outcome.
	 */
	public void onPushSettingResult(int result) {
		cancelSettingTimer();
		if (!mSpinnerActivated) {
			mSpinnerActivated = true;
			return;
		}
		mSpinnerActivated = true;
		String message;
		if (result != 0) {
			m_Spinner_Notification.selectByValue(!ScreenMetrics.switchValue.equals("") ? 1 : 0);
			message = getResources().getString(R.string.LocalConfigure_Modify_Notify_Failed);
		} else {
			ScreenMetrics.switchValue = m_Spinner_Notification.getSelectedValue() == 0 ? "" : ScreenMetrics.switchOnValue;
			message = getResources().getString(R.string.LocalConfigure_Modify_Notify_Success);
			saveSettings();
		}
		toastUtil.dismiss();
		showToast(m_Context, message);
	}

	/**
	 * Only a switch to landscape triggers a relayout, and layoutSettings itself also requires
	 * ScreenMetrics.isLandscape.
	 */
	@Override
	public void onConfigChanged(Configuration newConfig) {
		super.onConfigChanged(newConfig);
		if (m_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutSettings(true);
		}
	}

	/**
	 * Show the one-time tip layer over the settings page.
	 */
	private void initInstant() {
		// Shown once per install: not in landscape, not when the main view opened the page, and
		// not after the stored "Instant_local" flag is "true". The button hides the overlay and
		// stores the flag through saveInstantShown.
		if (ScreenMetrics.isLandscape) {
			return;
		}
		if (m_bCallByMainView) {
			return;
		}
		// Mode 0 is Context.MODE_PRIVATE. The file name is the app name plus
		// ScreenMetrics.prefsSuffix, and saveInstantShown must use the same name.
		String valueInstant = getContext()
				.getSharedPreferences(getResources().getString(R.string.app_name) + ScreenMetrics.prefsSuffix, 0)
				.getString("Instant_local", "");
		if (valueInstant != null && valueInstant.equals("true")) {
			return;
		}
		int tipLineHeight = Dimens.instantTipLineHeight * ScreenMetrics.screenHeight / 1136;
		// The button is two fifths of the view width, centred. For example, a width of 720 gives
		// 288 at x 216.
		int buttonWidth = m_ViewWidth * 2 / 5;
		m_View_Instant_11 = addLayout(getContext(), m_RootLayout, m_ViewWidth, m_ViewHeight, 0, 0);
		m_View_Instant_11.setBackgroundResource(R.drawable.instant_listener_localcfg);
		// swallow clicks so the page below is not reachable
		m_View_Instant_11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// The tip text is three quarters of the view width and three tip lines high, placed 4.1
		// title heights down.
		TextView tipText = addTextView(getContext(), m_View_Instant_11, "", (int) (m_ViewWidth * 0.75), tipLineHeight * 3, m_Margin, (int) (m_TitleHeight * 4.1), 1);
		tipText.setTextSize(ScreenMetrics.textSize);
		tipText.setText(getResources().getString(R.string.LocalConfig_Notify_ConfigItem));
		tipText.setGravity(51);
		Button button = addButton(getContext(), m_View_Instant_11, getResources().getString(R.string.Instant_Konw), buttonWidth, m_TitleHeight,
				(m_ViewWidth - buttonWidth) / 2, m_ViewHeight - m_TitleHeight * 2, 1);
		button.setGravity(17);
		button.setTextColor(-1);
		button.setTextSize(ScreenMetrics.largeTextSize);
		button.setBackgroundResource(R.drawable.background_whitecolorbox_click);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_View_Instant_11 != null) {
					m_View_Instant_11.setVisibility(View.INVISIBLE);
				}
				saveInstantShown();
			}
		});
	}

	/**
	 * Writes the flag that initInstant reads, into the same preferences file. commit writes
	 * synchronously, so the flag is stored before the next check.
	 */
	private void saveInstantShown() {
		SharedPreferences.Editor editor = getContext()
				.getSharedPreferences(getResources().getString(R.string.app_name) + ScreenMetrics.prefsSuffix, 0).edit();
		editor.putString("Instant_local", "true");
		editor.commit();
	}

	/**
	 * Dismisses every dropdown this view owns. When the favorite editor is showing, its button
	 * dialog is closed as well.
	 */
	public void stopAllSpinners() {
		if (m_Spinner_diskRsv != null) {
			m_Spinner_diskRsv.dismissDropdown();
		}
		if (m_Spinner_SnapCh != null) {
			m_Spinner_SnapCh.dismissDropdown();
		}
		if (m_Spinner_CalledByMainView != null) {
			m_Spinner_CalledByMainView.dismissDropdown();
		}
		if (m_Spinner_PreGroup != null) {
			m_Spinner_PreGroup.dismissDropdown();
		}
		if (m_Spinner_PreDevice != null) {
			m_Spinner_PreDevice.dismissDropdown();
		}
		if (m_Spinner_PrePlayback != null) {
			m_Spinner_PrePlayback.dismissDropdown();
		}
		if (m_Spinner_Notification != null) {
			m_Spinner_Notification.dismissDropdown();
		}
		if (m_withNone != null && m_withNone.getVisibility() == View.VISIBLE) {
			m_withNone.toastUtil.dismissButtonDialog();
		}
	}

	/**
	 * True only while the first-use overlay exists and is visible.
	 */
	@Override
	public boolean isInstantTipShowing() {
		return m_View_Instant_11 != null && m_View_Instant_11.getVisibility() == View.VISIBLE;
	}

	/**
	 * Confirmation dialog for switching auto connect off. It is 5/6 of the screen width and
	 * 492/1136 of the height, with the axes swapped in landscape. For example, 720x1280 gives
	 * 600x554. Both buttons call exitView again, which then passes the auto connect check in
	 * saveSettings.
	 */
	private void showAutoConnectCloseTips() {
		int width = ScreenMetrics.screenWidth * 5 / 6;
		int height = ScreenMetrics.screenHeight * 492 / 1136;
		if (m_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = ScreenMetrics.screenHeight * 5 / 6;
			height = ScreenMetrics.screenWidth * 492 / 1136;
		}
		new ClientLimitDialog(m_Context, mainView).show(new ClientLimitDialog.ClientLimitListener() {
			@Override
			public void onCancel() {
				m_Switch_AutoConnect.setTag(Boolean.valueOf(ScreenMetrics.autoConnect));
				exitView();
			}

			@Override
			public void onConfirm() {
				m_bAutoConnectChanged = true;
				ScreenMetrics.autoConnect = (Boolean) m_Switch_AutoConnect.getTag();
				exitView();
			}
		}, width, height, getResources().getString(R.string.Local_Configure_AutoConnect_Close_Tips));
	}

	public void onEventNone(int eventID) {
	}

	public void onEmpty() {
	}
}
