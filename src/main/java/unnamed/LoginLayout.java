/*
 * Builds an add, edit or login form for a device, checks what the user typed, and either stores
 * the device through ScreenMetrics.deviceManager or opens a trial connection to it. enterType
 * picks the variant: 1 shows Save and Preview, 2 shows Preview and a Skip link, and 3 shows a
 * Login button that only checks a device that is already stored. The address can be typed, picked
 * from a radar-search drop-down, or filled in from a QR scan that QrCodeView reports back through
 * onScanFinished. Connection results arrive in onDeviceStateChanged, which matches them against
 * connectingAddress and hands all view work to messageHandler, while startConnectTimer gives up
 * after 30 seconds. initLayout must run after this view's layout params are set, because the form
 * widgets that later methods read are created there.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import com.beldevo.push.PushMessageService;
import com.beldevo.skin.DropView;
import com.beldevo.superliveplus.wxapi.WXEntryActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Children are placed with BaseView's add* helpers at absolute x/y positions. mainController comes
 * from BaseView, and the code below checks it for null before almost every use.
 */
public class LoginLayout extends BaseView
{
	/**
	 * Created by showNatServerDialog; only a click on one of its list rows dismisses it.
	 */
	private AlertDialog serverDialog = null;
	/**
	 * Backing list for serverDialog, rebuilt with the same entries each time the dialog opens.
	 */
	private ArrayList<String> serverAddressList = null;
	/**
	 * Copied from this view's layout params in computeLayoutSizes; every row width and the root
	 * layout size come from these two values.
	 */
	private int layoutWidth;
	private int layoutHeight;
	private BaseView rootLayout;
	/**
	 * Set from the configuration in initLayout; relayoutButtons returns at once while it is true.
	 */
	private boolean isPortrait = true;
	/**
	 * Stored by buildInputFields. When true, the form edits the device chosen in setDevicesForEdit
	 * instead of adding a new one.
	 */
	private boolean isModify;
	/**
	 * This and the following sizes are filled in by computeLayoutSizes, scaled against a 640-wide,
	 * 1136-high reference screen.
	 */
	private int backButtonSize;
	private int topMargin;
	private int rowHeight;
	private int itemHeight;
	private int dividerHeight;
	private int iconSize;
	private int horizontalPadding;
	private int dropWidth;
	private TextView titleView;
	/**
	 * Created only in modify mode; in every other mode the address lives in addressDrop.
	 */
	private EditText addressEdit;
	/**
	 * Address field with a drop-down; it exists whenever modify mode is off and is read by
	 * saveDevice for new devices.
	 */
	private DropView addressDrop;
	/**
	 * Created only when enterType is not 3. saveDevice and fillFromQrCode read it, and in mode 3
	 * the button calls loginExistingDevice instead.
	 */
	private EditText nameEdit;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private RoundTextButton saveButton;
	private RoundTextButton previewButton;
	/**
	 * Exists only outside mode 3 and outside modify mode; relayoutButtons hides it in landscape.
	 */
	private ImageToggleButton qrCodeButton;
	/**
	 * Holds whichever settings popup is open; each popup's save handler dismisses it and sets this
	 * back to null.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * Filled by fillFromQrCode from the last scanned code and then copied into the form.
	 */
	private String serialNumber;
	private String userName;
	/**
	 * Alternate ip:port taken from a scanned code. saveDevice stores it as alternateAddress and
	 * clears it when the typed address contains a dot or differs from the scanned serial.
	 */
	private String ipAddress;
	private final InputMethodManager inputMethodManager;
	/**
	 * Set to true by the preview buttons; other code reads it through getPreview.
	 */
	private boolean isPreview = false;
	boolean getPreview() {
	    return isPreview;
	}
	/**
	 * Equal to layoutWidth; some rows size themselves with this name and some with layoutWidth, so
	 * both must stay equal.
	 */
	private int contentWidth;
	/**
	 * Left and right inset of the bottom buttons, scaled from the 640-wide reference.
	 */
	private int sideMargin;
	/**
	 * what codes understood by messageHandler: 4 hides the loading overlay and shows msg.obj as a
	 * toast, and 1 reports a finished connection.
	 */
	final int errorWhat = 0x04;
	final int successWhat = 0x01;
	/**
	 * Volatile because the timer thread polls it while stopConnectTimer clears it from the state
	 * callback.
	 */
	private volatile boolean timerRunning = true;
	/**
	 * Connector most recently built by connectDevice; each call replaces it, and both the timer
	 * and onDeviceStateChanged disconnect it.
	 */
	private DeviceConnector connector;
	private LoginLayoutListener loginLayoutListener;
	private ReturnClickListener returnClickListener;
	/**
	 * 1, 2 or 3 as passed to the constructor; it picks the title bar, the address field, whether
	 * the name row exists, and the buttons.
	 */
	private int enterType = 1;
	/**
	 * Thin vertical line drawn next to the QR button; relayoutButtons hides it in landscape.
	 */
	TextView indicatorView = null;
	/**
	 * Non-null only while a scan is open. startQrCodeScan creates it only when it is null, and
	 * onScanFinished removes it and sets it back to null.
	 */
	private QrCodeView qrCodeView;
	/**
	 * Set only by the second constructor; connectDevice uses it as the connection host when
	 * mainController is null.
	 */
	private WXEntryActivity wxActivity = null;
	/**
	 * When true, startQrCodeScan adds the scanner without the slide animation.
	 */
	private boolean isFromMain = false;
	public boolean isReconnecting = false;

	/**
	 * Background callbacks post here instead of touching views. what 111 redraws the drop-down, 4
	 * hides the loading overlay and shows a toast, 0 only hides the overlay, and 1 handles a
	 * finished connection.
	 */
	Handler messageHandler = new SafeHandler(new SafeHandler.MessageCallback() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				// The radar listener fills dropDevices; this only tells the drop view to redraw
				// from that list.
				if (addressDrop != null)
					addressDrop.refreshItems(dropDevices);
				break;
			case 4:
				hideLoading(LoginLayout.this);
				// Every sender of code 4 puts a string in obj, so toString is never called on null
				// here.
				LoginLayout.this.showToast(LoginLayout.this.getContext(),
						msg.obj.toString(), 3000);
				break;
			case 0:
				hideLoading(LoginLayout.this);
				break;
			case 1:
				// In mode 3 a successful login only empties the form and notifies the listener;
				// nothing is added to any list.
				if (LoginLayout.this.enterType == 3) {
					LoginLayout.this.addressDrop.setText("");
					LoginLayout.this.usernameEdit.setText("");
					LoginLayout.this.passwordEdit.setText("");
					if (LoginLayout.this.loginLayoutListener != null) {
						LoginLayout.this.loginLayoutListener.onDevicesChanged();
					}
				} else {
					// arg1 is 1 only in the message built by onDeviceStateChanged for a new
					// connection, and there obj holds the device address.
					if (msg.arg1 == 1) {

						hideLoading(LoginLayout.this);
						// Looks the device up again by the address in obj; if it is gone or not
						// online, nothing is shown.
						DeviceInfo server = ScreenMetrics.deviceManager.findDevice(msg.obj
								.toString(), true);
						if (server != null && server.online) {
							ArrayList<DeviceInfo> serverInfoListTemp = new ArrayList<DeviceInfo>();
							int channelCount = 0;
							// At most 9 channels are put on the page. A 16-channel device gives
							// entries with channelNo 1..9 and channelIndex 0..8; a 4-channel one
							// gives 4.
							if (server.channelCount > 9) {
								channelCount = 9;
							} else {
								channelCount = server.channelCount;
							}
							// Each entry carries the device address, a 1-based channel number and
							// a 0-based index, and is marked selected.
							for (int i = 0; i < channelCount; i++) {
								DeviceInfo serverInfo = new DeviceInfo();
								serverInfo.address = server.address;
								serverInfo.channelNo = i + 1;
								serverInfo.selected = true;
								serverInfo.channelIndex = i;
								serverInfoListTemp.add(serverInfo);
							}
							// The channel list is replaced before the controller is asked to show
							// page 1.
							ScreenMetrics.setDeviceList(serverInfoListTemp);
							if (LoginLayout.this.mainController != null) {
								LoginLayout.this.mainController.showPage("", 1);
							}
							// Only mode 2 also notifies the listener after a preview connection
							// succeeds.
							if (2 == LoginLayout.this.enterType) {
								if (LoginLayout.this.loginLayoutListener != null) {
									LoginLayout.this.loginLayoutListener.onDevicesChanged();
								}

							}
						}
					}
				}
				break;
			default:
				break;
			}

		}
	});

	/**
	 * Options shown in addressDrop. initLayout creates it for mode 3 and buildInputFields creates
	 * it otherwise, so it is non-null once initLayout has run.
	 */
	private ArrayList<OptionItem> dropDevices;
	/**
	 * Local copy of the saved devices, used for duplicate checks and lookups by id; filled by
	 * setDevices or setDevicesForEdit.
	 */
	private ArrayList<DeviceInfo> deviceList = new ArrayList();
	/**
	 * Stays -1 until setDevicesForEdit finds the edited device. In modify mode, the duplicate
	 * checks skip the entry with this id so a device does not clash with itself.
	 */
	private int selectedId = -1;
	/**
	 * Address of the trial connection in progress, empty when there is none. onDeviceStateChanged
	 * acts only on states for this address.
	 */
	private String connectingAddress = "";

	/**
	 * A null list leaves the current copy as it is; any other list replaces the copy's contents
	 * instead of being merged into them.
	 */
	public void setDevices(ArrayList<DeviceInfo> deviceList) {
		if (deviceList == null) return;
		this.deviceList.clear();
		this.deviceList.addAll(deviceList);
	}

	/**
	 * Must run after initLayout, because it writes titleView, previewButton and, in modify mode,
	 * addressEdit. If no device has serverID, the form stays empty and selectedId keeps its
	 * earlier value.
	 */
	public void setDevicesForEdit(ArrayList<DeviceInfo> deviceList, int serverID) {
		this.deviceList.clear();
		this.deviceList.addAll(deviceList);
		if (this.isModify) {
			this.titleView.setText(getResources().getString(
					R.string.DeviceManager_Modify_Device));
			// Preview is hidden while editing; the user can only save.
			this.previewButton.setVisibility(INVISIBLE);
			for (int i = 0; i < deviceList.size(); i++) {
				if (serverID == ((DeviceInfo) deviceList.get(i)).id) {
					this.selectedId = serverID;
					DeviceInfo server = deviceList.get(i);
					this.addressEdit.setText(server.address);
					// deviceSn holds the display name here; saveDevice writes the name row back
					// into the same field.
					this.nameEdit.setText(server.deviceSn);
					this.usernameEdit.setText(server.userName);
					this.passwordEdit.setText(server.password);
				}
			}
		} else {
			this.titleView.setText(getResources().getString(
					R.string.Guide_Add_Device));
		}
	}

	/**
	 * A title bar across the full width, topMargin high. Mode 3 only changes its text, mode 2 adds
	 * a Skip link and returns without a back button, and every other mode adds a back button at
	 * the left.
	 */
	private void initTitleBar() {
		this.titleView = addTextView(getContext(), this.rootLayout,
				getResources().getString(R.string.Guide_Add_Device),
				getResources().getColor(R.color.common_title_text),
				ScreenMetrics.titleTextSize, 17, this.layoutWidth, this.topMargin,
				0, 0, 1);
		this.titleView.setBackgroundColor(getResources().getColor(
				ScreenMetrics.titleBarColor));
		// Mode 3 keeps the back button, because the early return below applies only to mode 2.
		if (this.enterType == 3) {
			this.titleView.setText(getResources().getString(
					R.string.GesturePsw_Device_Login));
		} else if (this.enterType == 2) {
			// Covers the right quarter of the bar: layoutWidth/4 wide, starting at layoutWidth
			// minus that quarter. With layoutWidth 720 it is 180 wide and starts at x 540.
			AbsoluteLayout skipLayout = addLayout(getContext(),
					this.rootLayout, this.layoutWidth / 4, this.topMargin,
					this.layoutWidth - this.layoutWidth / 4, 0);
			skipLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (LoginLayout.this.mainController != null) {
						// Skip saves nothing; it hands control to the controller with page code 3.
						LoginLayout.this.mainController.showPage("", 3);
					}
				}
			});
			final TextView skipView = addTextView(getContext(), skipLayout,
					getResources().getString(R.string.Guide_Skip),
					this.layoutWidth / 4, this.topMargin, 0, 0, 1);
			// 21 is CENTER_VERTICAL (16) plus RIGHT (5), so the label sits at the right edge,
			// inset by the padding set next.
			skipView.setGravity(21);
			skipView.setPadding(0, 0, this.horizontalPadding, 0);
			skipView.setTextSize(ScreenMetrics.titleTextSize);
			// -1 is the ARGB int for opaque white.
			skipView.setTextColor(-1);
			skipView.setSingleLine();
			skipView.setEllipsize(TextUtils.TruncateAt.END);
			skipLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Dims the label to translucent white while it is pressed; both UP and
						// CANCEL restore it, so it does not stay dim when the finger slides away.
						skipView.setTextColor(Color.argb(100, 255, 255, 255));
						break;
					case MotionEvent.ACTION_UP:
						skipView.setTextColor(-1);
						break;
					case MotionEvent.ACTION_CANCEL:
						skipView.setTextColor(-1);
					}
					// Returning false lets the click listener still receive the tap.
					return false;
				}
			});
			return;
		}
		// The back button hides the keyboard before handing over to returnClickListener, so the
		// keyboard does not stay open over the next page.
		addImageButton(getContext(), this.rootLayout,
				R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1,
				false, new ButtonCallback() {
					@Override
					public void onButtonClick(View v, boolean isPressed) {
						// The back button only acts while mainController.canOperate is set.
						// onScanFinished clears it for the length of the closing animation.
						if ((LoginLayout.this.mainController == null)
								|| LoginLayout.this.mainController.canOperate) {
							LoginLayout.this.inputMethodManager
									.hideSoftInputFromWindow(
											LoginLayout.this.getWindowToken(),
											0);
							if (LoginLayout.this.returnClickListener != null) {
								LoginLayout.this.returnClickListener
										.onReturnClick(LoginLayout.this);
							}
						}
					}
				}, this.horizontalPadding * 2 + this.backButtonSize,
				this.backButtonSize, this.topMargin, this.backButtonSize, 0, 0);
	}

	/**
	 * Variant hosted by MainViewActivity, which is passed on to BaseView; layout is built later by
	 * initLayout.
	 */
	public LoginLayout(Context context, MainViewActivity activity, boolean isFromMain, int enterType) {
		super(context, activity);
		this.isFromMain = isFromMain;
		this.enterType = enterType;
		Logger.info("LoginLayout:iEnterType" + enterType);
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		this.inputMethodManager = ((InputMethodManager) getContext()
				.getSystemService("input_method"));
	}

	/**
	 * Variant hosted by WXEntryActivity. The activity is kept so connectDevice can use it as the
	 * connection host.
	 */
	public LoginLayout(Context context, WXEntryActivity activity, boolean isFromMain, int enterType) {
		super(context);
		this.isFromMain = isFromMain;
		this.enterType = enterType;
		this.wxActivity = activity;
		Logger.info("LoginLayout:iEnterType" + enterType);
		this.inputMethodManager = ((InputMethodManager) getContext()
				.getSystemService("input_method"));
	}

	/**
	 * In landscape, width and height are swapped so every size below is computed from portrait
	 * proportions. restoreScreenSize then reloads the real metrics and relayoutButtons repositions for
	 * landscape. Layout params must already be set, since computeLayoutSizes reads width and
	 * height from them.
	 */
	void initLayout(boolean isModify) {
		// 1 is Configuration.ORIENTATION_PORTRAIT.
		this.isPortrait = getResources().getConfiguration().orientation == 1;
		if (!this.isPortrait) {
			ScreenMetrics.refreshScreenSize(getContext());
			// Swaps only when the refreshed metrics really are landscape, so the shared
			// ScreenMetrics values end up with the long side as height.
			if (ScreenMetrics.screenWidth > ScreenMetrics.screenHeight) {
				int tmp = ScreenMetrics.screenHeight;
				ScreenMetrics.screenHeight = ScreenMetrics.screenWidth;
				ScreenMetrics.screenWidth = tmp;
			}
		}
		// Mode 3 needs the list before buildInputFields hands it to the drop view; the other modes
		// create it inside buildInputFields.
		if (this.enterType == 3) {
			this.dropDevices = new ArrayList();
			Logger.info("init:mDropDevices:" + this.dropDevices.size());
		}
		// Sizes come first, because the title bar and every row read them.
		computeLayoutSizes();
		initTitleBar();
		buildInputFields(isModify);
		// The real metrics must be restored before relayoutButtons, since it measures landscape
		// positions from them.
		if (!this.isPortrait) {
			ScreenMetrics.restoreScreenSize(getContext());
			relayoutButtons(isModify);
		}
	}

	/**
	 * Stacks rows downward from currentTop, each itemHeight tall plus a 1-pixel divider: address,
	 * then name (not in mode 3), user name and password, then a note in mode 3, and finally the
	 * buttons for the mode.
	 */
	private void buildInputFields(boolean isModify) {
		this.isModify = isModify;
		// The name is limited to 24 characters and may not contain the characters rejected by
		// getSpecialChatFilter; the TextWatcher below also limits it to 24 UTF-8 bytes.
		InputFilter[] namefilter = {new MaxLengthFilter(24),
                getSpecialChatFilter()};

		InputFilter[] psdFilter = { new MaxLengthFilter(16) };

		InputFilter[] userFilter = { new MaxLengthFilter(63) };
		// The rows share one background color and one divider color.
		int bgColor = getResources().getColor(R.color.login_background);
		int lineColor = getContext().getResources().getColor(
				R.color.common_line);
		int currentLeft = 0;
		// The first row starts half a padding below the title bar.
		int currentTop = this.horizontalPadding / 2 + this.topMargin;
		AbsoluteLayout.LayoutParams textParams;
        // When editing, the address is a plain text field rather than the drop-down with search
        // and QR.
        if (isModify) {
            BaseView serverLayout = addLayout(getContext(), this.rootLayout,
                    contentWidth, itemHeight + dividerHeight, currentLeft, currentTop);
            addTextView(getContext(), serverLayout, "", layoutWidth, dividerHeight,
                    0, 0, 1).setBackgroundColor(lineColor);
            serverLayout.setBackgroundColor(bgColor);
            this.addressEdit = new EditText(getContext());
            this.addressEdit.setTextSize(ScreenMetrics.editTextSize);
            this.addressEdit.setTextColor(getResources().getColor(
                    R.color.login_edit_text));
            // 19 is CENTER_VERTICAL (16) plus LEFT (3).
            this.addressEdit.setGravity(19);
            this.addressEdit.setPadding(5, -1, 0, -1);
            // 1 is TYPE_CLASS_TEXT.
            this.addressEdit.setInputType(1);
            this.addressEdit.setSingleLine();
            this.addressEdit.setHint(getResources().getString(
                    R.string.GesturePsw_My_Device));
            this.addressEdit.setHintTextColor(getResources().getColor(
                    R.color.common_text_hint));
            // The field starts after the icon, at x = iconSize + 3*padding, fills the rest of the
            // row, and is centred vertically by (itemHeight - rowHeight)/2. With iconSize 40,
            // padding 20 and width 720, that is x 100 and width 620.
            AbsoluteLayout.LayoutParams textParams1 = new AbsoluteLayout.LayoutParams(
                    contentWidth - iconSize - horizontalPadding * 3, rowHeight,
                    iconSize + horizontalPadding * 3, (itemHeight - rowHeight) / 2);
            this.addressEdit.setLayoutParams(textParams1);
            this.addressEdit.setBackgroundColor(0);
            serverLayout.addView(this.addressEdit);
            // The icon is a text view with a drawable, inset by one padding and centred in the
            // row.
            addTextView(getContext(), serverLayout, R.drawable.login_serveraddr,
                    iconSize, iconSize, horizontalPadding,
                    (itemHeight - iconSize) / 2, 1);
            addTextView(getContext(), serverLayout, "", layoutWidth, dividerHeight,
                    0, itemHeight, 1).setBackgroundColor(lineColor);
		} else {
			// This row is itemHeight + 1 tall so the divider at y = itemHeight still fits inside
			// it.
			BaseView layoutMain = addLayout(getContext(), this.rootLayout,
                    layoutWidth, itemHeight + 1, currentLeft, currentTop);
			layoutMain.setBackgroundColor(bgColor);
			addTextView(getContext(), layoutMain, "", layoutWidth,
                    dividerHeight, 0, 0, 1).setBackgroundColor(lineColor);
			// Outside mode 3 the address is a drop-down fed by a radar search and has a QR button.
			// Mode 3 uses a plain drop view without either.
			if (this.enterType != 3) {
				this.dropDevices = new ArrayList();
				// The field width comes from dropWidth so that the QR button fits to its right.
				this.addressDrop = addDropView(getContext(), layoutMain,
                        dropWidth, rowHeight, ScreenMetrics.screenWidth,
                        R.drawable.editfavgroup_arrow_down, true, 0,
                        (itemHeight - rowHeight) / 2, 0, 4, getResources()
                                .getColor(R.color.common_text), false, false,
                        this.iconSize, this.horizontalPadding,
                        R.drawable.login_serveraddr, true);
				this.addressDrop.setHint(getResources().getString(
						R.string.GesturePsw_My_Device));
				this.addressDrop.setValues(this.dropDevices);
				this.addressDrop.setShowTextColor(getResources().getColor(
						R.color.login_edit_text));
				this.addressDrop
						.setOnShowPopupWindowListener(new DropView.PopupListener() {
							@Override
							public void onExpandedChanged(boolean isExpanded) {
								// Opening the list clears old results, redraws the empty list and
								// starts a new search. Closing or dismissing the list stops the
								// current search.
								if (isExpanded) {
									Logger.info("operation--->Start RadarConnect Device");
									LoginLayout.this.dropDevices.clear();
									LoginLayout.this.messageHandler
											.sendEmptyMessage(111);
									LoginLayout.this.startRadarSearch();
								} else if (LoginLayout.this.radarSearcher != null) {
									LoginLayout.this.radarSearcher.stop();
								}
							}

							@Override
							public void onDismissed() {
								if (LoginLayout.this.radarSearcher != null) {
									LoginLayout.this.radarSearcher.stop();
								}
							}
						});
				this.addressDrop
						.setItemInterface(new DropView.ItemSelectListener() {
							@Override
							public void onItemSelected(DropView parent,
									BaseAdapter itemAdapter, int itemIndex,
									long type) {
								// Indexes outside dropDevices are ignored, since the list can
								// change between drawing and the tap.
								if ((itemIndex < 0)
										|| (itemIndex > LoginLayout.this.dropDevices
												.size() - 1)) {
									return;
								}
								// Only the address is copied into the field; the name and user
								// name rows stay as they are.
								DeviceInfo server = ((OptionItem) LoginLayout.this.dropDevices
										.get(itemIndex)).device;
								LoginLayout.this.addressDrop
										.setText(server.address);
								Logger.info("operation---> RadarConnect Device："
										+ server.address);
							}
						});
				this.indicatorView = addTextView(getContext(), layoutMain,
                        "", 1, itemHeight * 3 / 4, layoutWidth
                                - (backButtonSize + horizontalPadding * 2 - 1),
                        itemHeight / 8, 1);
				this.indicatorView.setBackgroundColor(getResources().getColor(
						R.color.common_line));
				// Tapping the QR icon opens the full-screen scanner through startQrCodeScan.
				this.qrCodeButton = addImageButton(getContext(), layoutMain,
                        R.drawable.login_qrcode, R.drawable.login_qrcode_click,
                        -1, false, new ButtonCallback() {
                            @Override
                            public void onButtonClick(View v, boolean isPressed) {
                                LoginLayout.this.startQrCodeScan();
                            }
                        }, backButtonSize + horizontalPadding * 2, backButtonSize,
                        itemHeight, backButtonSize, layoutWidth
                                - (backButtonSize + horizontalPadding * 2), 0);
			} else {
				// In mode 3 the drop view has no arrow and no search, and spans the whole width.
				this.addressDrop = addDropView(getContext(), layoutMain,
                        layoutWidth, rowHeight, layoutWidth, 0, false, 0,
                        (itemHeight - rowHeight) / 2, 0, 4, getResources()
                                .getColor(R.color.common_text), false, false,
                        this.iconSize, this.horizontalPadding,
                        R.drawable.login_serveraddr, false);
				this.addressDrop.setHint(getResources().getString(
						R.string.GesturePsw_My_Device));
				this.addressDrop.setShowTextColor(getResources().getColor(
						R.color.login_edit_text));
				// Both listeners below are set, though the popup listener does nothing in this
				// mode.
				this.addressDrop.setValues(this.dropDevices);
				Logger.info("mDropDevices:" + this.dropDevices.size());
				this.addressDrop
						.setOnShowPopupWindowListener(new DropView.PopupListener() {
							@Override
							public void onExpandedChanged(boolean isExpanded) {
							}

							@Override
							public void onDismissed() {
							}
						});
				this.addressDrop
						.setItemInterface(new DropView.ItemSelectListener() {
							@Override
							public void onItemSelected(DropView parent,
									BaseAdapter itemAdapter, int itemIndex,
									long type) {
								DeviceInfo server = ((OptionItem) LoginLayout.this.dropDevices
										.get(itemIndex)).device;
								LoginLayout.this.addressDrop
										.setText(((OptionItem) LoginLayout.this.dropDevices
												.get(itemIndex)).device.address);
							}
						});
				// The address can be typed only while there are no entries to pick from.
				if ((this.dropDevices != null) && (this.dropDevices.size() > 0)) {
					this.addressDrop.setInputEnabled(false);
				} else {
					this.addressDrop.setInputEnabled(true);
				}
			}
			// Closing divider along the bottom of the address row.
			addTextView(getContext(), layoutMain, "", layoutWidth,
                    dividerHeight, 0, itemHeight, 1).setBackgroundColor(
                    lineColor);
		}
		// Every row advances currentTop by itemHeight plus the 1-pixel divider.
		currentTop = currentTop + (itemHeight + dividerHeight);
		AbsoluteLayout layout;
        // Mode 3 logs in to a stored device, so it has no name row.
        if (this.enterType != 3) {
            layout = addLayout(getContext(), this.rootLayout,
                    layoutWidth, itemHeight + dividerHeight, currentLeft,
                    currentTop);
            layout.setBackgroundColor(bgColor);
            this.nameEdit = new EditText(getContext());
            this.nameEdit.setTextSize(ScreenMetrics.editTextSize);
            this.nameEdit.setTextColor(getResources().getColor(
                    R.color.login_edit_text));
            this.nameEdit.setGravity(19);
            this.nameEdit.setPadding(0, -1, 0, -1);
            this.nameEdit.setInputType(524289); //TYPE_TEXT_FLAG_NO_SUGGESTIONS|TYPE_CLASS_TEXT
            nameEdit.setSingleLine();
            this.nameEdit.setHint(getResources().getString(
                    R.string.Guide_Device_Name));
            this.nameEdit.setHintTextColor(getResources().getColor(
                    R.color.common_text_hint));
            // Both filters run on every insert; either one can reject it.
            this.nameEdit.setFilters(namefilter);
            AbsoluteLayout.LayoutParams textParams2 = new AbsoluteLayout.LayoutParams(
                    contentWidth - iconSize - horizontalPadding * 3,
                    rowHeight, iconSize + horizontalPadding * 3,
                    (itemHeight - rowHeight) / 2);
            this.nameEdit.setLayoutParams(textParams2);
            this.nameEdit.setBackgroundColor(0);
            layout.addView(this.nameEdit);
            addTextView(getContext(), layout,
                    R.drawable.login_servername, iconSize, iconSize,
                    horizontalPadding, (itemHeight - iconSize) / 2, 1);
            // Adds a byte limit to the 24-character filter. If the whole text goes over 24 UTF-8
            // bytes, it is cut back to the trimmed text before the edit point and the cursor moves
            // to its end, so text after that point is lost too. Eight CJK characters take 24 bytes
            // and fit; a ninth makes 27 and is removed.
            this.nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    try {
                        // Taken before any change; setText below starts the watcher again with the
                        // shorter text, which then passes.
                        String textBeforeCursor = s.subSequence(0, start).toString().trim();
                        String text = s.toString();
                        int isize = text.getBytes("UTF-8").length;
                        if (isize > 24) {
                            LoginLayout.this.nameEdit.setText(textBeforeCursor);
                            LoginLayout.this.nameEdit.setSelection(textBeforeCursor.trim()
                                    .length());
                        }
                    } catch (UnsupportedEncodingException e) {
                        // Every Java runtime must support UTF-8, so this branch is not expected to
                        // run.
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            addTextView(getContext(), layout, "", layoutWidth,
                    dividerHeight, 0, itemHeight, 1)
                    .setBackgroundColor(lineColor);
            currentTop += itemHeight + dividerHeight;
        }
		layout = addLayout(getContext(), this.rootLayout,
                layoutWidth, itemHeight + dividerHeight, currentLeft,
                currentTop);
		layout.setBackgroundColor(bgColor);
		this.usernameEdit = new EditText(getContext());
		this.usernameEdit.setTextSize(ScreenMetrics.editTextSize);
		this.usernameEdit.setTextColor(getResources().getColor(
				R.color.login_edit_text));
		this.usernameEdit.setGravity(19);
		this.usernameEdit.setPadding(5, -1, 0, -1);
		// Plain text class; the user name is shown unmasked.
		this.usernameEdit.setInputType(1);
		this.usernameEdit.setSingleLine();
		this.usernameEdit.setHint(getResources().getString(
				R.string.Configure_Account_Password_Username));
		this.usernameEdit.setHintTextColor(getResources().getColor(
				R.color.common_text_hint));
		// The user name may have at most 63 characters.
		this.usernameEdit.setFilters(userFilter);
        // layoutWidth equals contentWidth, so this row lines up with the others.
        textParams = new AbsoluteLayout.LayoutParams(
                layoutWidth - iconSize - horizontalPadding * 3, rowHeight, iconSize + horizontalPadding * 3, (itemHeight - rowHeight) / 2);
		this.usernameEdit.setLayoutParams(textParams);
		this.usernameEdit.setBackgroundColor(0);
		layout.addView(this.usernameEdit);
		addTextView(getContext(), layout, R.drawable.login_username,
                iconSize, iconSize, horizontalPadding,
                (itemHeight - iconSize) / 2, 1);

		addTextView(getContext(), layout, "", layoutWidth,
                dividerHeight, 0, itemHeight, 1)
				.setBackgroundColor(lineColor);
		currentTop += itemHeight + dividerHeight;
		layout = addLayout(getContext(), this.rootLayout,
                layoutWidth, itemHeight + dividerHeight, currentLeft,
                currentTop);
		layout.setBackgroundColor(bgColor);
		this.passwordEdit = new EditText(getContext());
		this.passwordEdit.setTextSize(ScreenMetrics.editTextSize);
		this.passwordEdit.setTextColor(getResources().getColor(
				R.color.login_edit_text));
		this.passwordEdit.setGravity(19);
		this.passwordEdit.setPadding(5, -1, 0, -1);
		this.passwordEdit.setSingleLine();
		this.passwordEdit.setHint(getResources().getString(
				R.string.GesturePassword_Forget_Account_Password));
		this.passwordEdit.setHintTextColor(getResources().getColor(
				R.color.common_text_hint));
		// The password may have at most 16 characters.
		this.passwordEdit.setFilters(psdFilter);
        textParams = new AbsoluteLayout.LayoutParams(
                contentWidth - iconSize - horizontalPadding * 3,
                rowHeight, iconSize + horizontalPadding * 3,
                (itemHeight - rowHeight) / 2);
		this.passwordEdit.setLayoutParams(textParams);
		this.passwordEdit.setBackgroundColor(0);
		// 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), so the input is
		// masked.
		this.passwordEdit.setInputType(129);
		layout.addView(this.passwordEdit);
		addTextView(getContext(), layout, R.drawable.login_password,
                iconSize, iconSize, horizontalPadding,
                (itemHeight - iconSize) / 2, 1);
		addTextView(getContext(), layout, "", layoutWidth,
                dividerHeight, 0, itemHeight, 1)
				.setBackgroundColor(lineColor);
		currentTop += itemHeight + dividerHeight;
		// Mode 3 adds one line of text under the password row.
		if (this.enterType == 3) {
			addTextView(getContext(), this.rootLayout, getResources()
					.getString(R.string.GesturePsw_Login_Succ_Clear_Psw),
					getResources()
							.getColor(R.color.common_text_right), 
					ScreenMetrics.titleTextSize, 17, layoutWidth - horizontalPadding * 2, rowHeight,
					horizontalPadding, currentTop, 1);
		}
		// Scaled from the 1136-high reference. On a 1920-high screen, 1920*76/1136 = 128.45, which
		// is truncated to 128.
		int buttonHeight = ScreenMetrics.screenHeight * 76 / 1136;
		int gap = (this.layoutHeight - currentTop - rowHeight) / 2;
		// Preview's top is screenHeight - marginTop - buttonHeight, and Save sits one more button
		// height plus half a padding above it. At a height of 1920, marginTop is 388, so Preview
		// starts at y 1404.
		if (this.enterType == 1) {
			int marginTop = ScreenMetrics.screenHeight * 230 / 1136;
			this.saveButton = addButton(getContext(), this.rootLayout,
                    getResources().getColor(R.color.login_button_stroke),
                    getResources().getColor(R.color.login_button),
                    buttonHeight / 2, getContext().getResources().getString(
                            R.string.Configure_Alarm_AreaSet_Save),
                    getResources().getColor(R.color.login_button_text),
                    ScreenMetrics.buttonTextSize,
                    layoutWidth - this.sideMargin * 2, buttonHeight,
                    this.sideMargin, ScreenMetrics.screenHeight
                            - marginTop - buttonHeight * 2
                            - this.horizontalPadding / 2);
			this.saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Modify mode saves over the edited device and otherwise adds a new one. Only
                    // an accepted save closes the page, after the page is tagged with tag_first =
                    // true.
                    boolean flag = false;
                    if (LoginLayout.this.isModify) {
                        flag = LoginLayout.this.saveDevice(false, false);
                    } else {
                        flag = LoginLayout.this.saveDevice(true, false);
                    }
                    if ((flag) && (LoginLayout.this.returnClickListener != null)) {
                        LoginLayout.this.setTag(R.id.tag_first, Boolean.valueOf(true));
                        LoginLayout.this.returnClickListener.onReturnClick(LoginLayout.this);
                    }
				}
			});
			this.previewButton = addButton(getContext(), this.rootLayout,
                    getResources().getColor(R.color.login_button_stroke),
                    getResources().getColor(R.color.common_background),
                    buttonHeight / 2, getResources()
                            .getString(
                                    R.string.Configure_PTZ_Advanced_Cruise_Preview),
                    getResources().getColor(R.color.login_button_text_1),
                    ScreenMetrics.buttonTextSize,
                    layoutWidth - this.sideMargin * 2, buttonHeight,
                    this.sideMargin, ScreenMetrics.screenHeight
                            - marginTop - buttonHeight);
			this.previewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Preview adds nothing to the list. saveDevice(true, true) only starts a trial
					// connection, and its result comes back through onDeviceStateChanged.
					LoginLayout.this.isPreview = true;
					LoginLayout.this.saveDevice(true, true);
				}
			});
		} else if (this.enterType == 2) {
			// Mode 2 has a single Preview button, placed a little higher than in mode 1 (240/1136
			// instead of 230/1136).
			int marginTop = ScreenMetrics.screenHeight * 240 / 1136;
			this.previewButton = addButton(getContext(), this.rootLayout,
                    getResources().getColor(R.color.login_button_stroke),
                    getResources().getColor(R.color.login_button),
                    buttonHeight / 2, getContext().getResources().getString(
                            R.string.Configure_PTZ_Advanced_Cruise_Preview),
                    getResources().getColor(R.color.login_button_text),
                    ScreenMetrics.buttonTextSize,
                    layoutWidth - this.sideMargin * 2, buttonHeight,
                    this.sideMargin, ScreenMetrics.screenHeight
                            - marginTop - buttonHeight);
			this.previewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginLayout.this.isPreview = true;
					LoginLayout.this.saveDevice(true, true);
				}
			});
		} else if (this.enterType == 3) {
			int marginTop = ScreenMetrics.screenHeight * 240 / 1136;
			this.previewButton = addButton(getContext(), this.rootLayout,
                    getResources().getColor(R.color.login_button_stroke),
                    getResources().getColor(R.color.login_button),
                    buttonHeight / 2, getContext().getResources().getString(
                            R.string.GesturePassword_Forget_Login),
                    getResources().getColor(R.color.login_button_text),
                    ScreenMetrics.buttonTextSize,
                    layoutWidth - this.sideMargin * 2, buttonHeight,
                    this.sideMargin, ScreenMetrics.screenHeight
                            - marginTop - buttonHeight);
			// In mode 3 the only button logs in to a stored device.
			this.previewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginLayout.this.loginExistingDevice();
				}
			});
		}
	}

	/**
	 * Must run after layout params are set. Heights scale by screenHeight/1136 and horizontal
	 * sizes by screenWidth/640, so a Dimens value of 88 becomes 148 on a 1920-high screen
	 * (truncated from 148.7).
	 */
	private void computeLayoutSizes() {
		this.topMargin = (Dimens.titleHeight * ScreenMetrics.screenHeight / 1136);
		this.layoutWidth = getLayoutParams().width;
		this.layoutHeight = getLayoutParams().height;
		this.horizontalPadding = (Dimens.horizontalPadding * ScreenMetrics.screenWidth / 640);

		// rowHeight is the height of an input field, and itemHeight is the height of the row band
		// around it.
		this.rowHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
		this.itemHeight = Dimens.itemHeight * ScreenMetrics.screenHeight / 1136;
		this.iconSize = (Dimens.iconSize * ScreenMetrics.screenHeight / 1136);
		this.sideMargin = (Dimens.sideMargin * ScreenMetrics.screenWidth / 640);
		this.contentWidth = this.layoutWidth;
		// Simplifies to layoutWidth - rowHeight - horizontalPadding. With 720, 148 and 30 it gives
		// 542.
		this.dropWidth = (this.layoutWidth - (this.rowHeight - this.horizontalPadding) - this.horizontalPadding * 2);
		// Dividers stay 1 pixel at every density.
		this.dividerHeight = 1;
		this.backButtonSize = (Dimens.backButtonSize * ScreenMetrics.screenHeight / 1136);
		// All rows and buttons go into rootLayout rather than into this view, so onScanFinished
		// can show it again and animate between it and the QR view.
		this.rootLayout = addLayout(getContext(), this, this.layoutWidth,
				this.layoutHeight, 0, 0);
		this.rootLayout.setBackgroundColor(getResources().getColor(
				R.color.common_background_single));
		if (!this.isFromMain)
			;
	}

	/**
	 * Does nothing while a scan is already open. The keyboard is hidden first, and the scanner
	 * covers the whole screen.
	 */
	public void startQrCodeScan() {
		hideKeyboard();
		if (this.qrCodeView == null) {
			Logger.info("operation--->Click Qrcode");
			this.qrCodeView = new QrCodeView(getContext(), this,
                    this.mainController);
			AbsoluteLayout.LayoutParams QrParams = new AbsoluteLayout.LayoutParams(
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
			this.qrCodeView.setLayoutParams(QrParams);
			this.qrCodeView.start();
			// From the main page the scanner is added without the slide animation.
			if (!this.isFromMain)
				showViewAnimated(this.rootLayout, this.qrCodeView);
			addView(this.qrCodeView);
			this.qrCodeView.show();
		}
	}

	/**
	 * Passed on to the scanner only while it is visible (0 is View.VISIBLE).
	 */
	@Override
	public void onVisibilityChanged(int visibility, boolean isFirstShow) {
		super.onVisibilityChanged(visibility, isFirstShow);
		if ((this.qrCodeView != null)
				&& (this.qrCodeView.getVisibility() == 0))
			this.qrCodeView.onVisibilityChanged(visibility, isFirstShow);
	}

	/**
	 * Results go to the scanner only while it is visible; otherwise they are dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((this.qrCodeView != null)
				&& (this.qrCodeView.getVisibility() == 0))
			this.qrCodeView.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Searcher from the latest popup opening; each opening replaces it, and closing the popup
	 * stops it.
	 */
	private RadarSearcher radarSearcher;

	/**
	 * Found devices are added to dropDevices unless their address is already in the list or
	 * already saved. Each addition posts 111, so the redraw runs on the handler's thread. The
	 * method returns true in every case.
	 */
	protected boolean startRadarSearch() {
		this.radarSearcher = new RadarSearcher();
		this.radarSearcher.start();
		this.radarSearcher
				.setListener(new RadarSearcher.RadarResultListener() {
					@Override
					public void onDeviceFound(DeviceInfo server) {
						if (LoginLayout.this.isDeviceExists(server)) {
							return;
						}
						OptionItem item = new OptionItem();
						item.text = new StringBuffer()
								.append(server.deviceSn).append("(")
								.append(server.address).append(")").toString();
						item.device = server;
						LoginLayout.this.dropDevices.add(item);
						LoginLayout.this.messageHandler
								.sendEmptyMessage(111);
					}
				});
		return true;
	}

	/**
	 * Checks the drop list first and then the saved devices, both by exact address. Errors while
	 * reading the drop list are swallowed, and the check carries on with the saved list.
	 */
	private boolean isDeviceExists(DeviceInfo server) {
		try {
			for (int i = 0; i < this.dropDevices.size(); i++) {
				DeviceInfo device = ((OptionItem) this.dropDevices.get(i)).device;
				if ((device != null)
						&& (device.address.equals(server.address))) {
					return true;
				}
			}
		} catch (Exception ex) {
		}
		// A saved device whose address matches is not offered again in the search results.
		int count = this.deviceList.size();
		for (int i = 0; i < count; i++) {
			DeviceInfo savedDevice = (DeviceInfo) this.deviceList.get(i);
			if ((savedDevice != null) && (savedDevice.address.equals(server.address))) {
				return true;
			}
		}
		return false;
	}

	public boolean containsAddress(String address, boolean isModify) {
		if (this.deviceList == null)
			return false;
		if (address.indexOf(".") == -1) {
			address = address.toUpperCase();
		}
		DeviceInfo server;
		for (int i = 0; i < this.deviceList.size(); i++) {
			server = (DeviceInfo) this.deviceList.get(i);
			if (!isModify) {
				if (server.address.equals(address))
					return true;
			} else if ((server.id != this.selectedId)
					&& (server.address.equals(address))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact, case-sensitive match on deviceSn, skipping the edited device in modify mode, just as
	 * containsAddress does.
	 */
	public boolean containsDeviceName(String deviceName, boolean isModify) {
		if (this.deviceList == null) {
			return false;
		}
		for (int i = 0; i < this.deviceList.size(); i++) {
			DeviceInfo server = (DeviceInfo) this.deviceList.get(i);
			if (!isModify) {
				if (server.deviceSn.equals(deviceName)) {
					return true;
				}
			} else if ((server.id != this.selectedId)
					&& (server.deviceSn.equals(deviceName))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the upper-cased address with the sn tag of the last scanned code. With no scan or
	 * no sn tag, sn is empty, so any non-empty address counts as a mismatch.
	 */
	public boolean isSerialMismatch(String serialNumber) {
		String address = serialNumber.toUpperCase();
		String sn = extractTagValue(ScreenMetrics.qrCodeResult, "<sn>",
				"</sn>").toUpperCase();
		return !sn.equals(address);
	}

	/**
	 * Returns the text between the first start tag and the next end tag after it, or an empty
	 * string when either is missing. "<sn>AB12</sn>" with "<sn>" and "</sn>" gives "AB12".
	 */
	String extractTagValue(String text, String tagStart, String tagEnd) {
		String result = "";
		int start = text.indexOf(tagStart);
		if (start != -1) {
			// The search for the end tag starts after the start tag, so an end tag placed earlier
			// in the text is ignored.
			int end = text.indexOf(tagEnd, start + tagStart.length());
			if (end != -1) {
				result = text.substring(start + tagStart.length(), end);
			}
		}
		return result;
	}

	/**
	 * Returns null for an empty list or an unknown id; saveDevice then changes nothing.
	 */
	private DeviceInfo findDeviceById(int serverID) {
		if ((this.deviceList == null) || (this.deviceList.size() == 0)) {
			return null;
		}
		int count = this.deviceList.size();
		for (int i = 0; i < count; i++) {
			DeviceInfo server = (DeviceInfo) this.deviceList.get(i);
			if ((server != null) && (server.id == serverID)) {
				return server;
			}
		}
		return null;
	}

	/**
	 * Returns true when the form is accepted: a device was added or changed, nothing needed
	 * changing, or a preview connection was started. Returns false on any failed check or when a
	 * special user name and password opens a settings dialog. Checks run in this order: special
	 * pairs, address format, empty address, port range, name, duplicate name, user name, then
	 * duplicate address.
	 */
	public boolean saveDevice(boolean isNew, boolean isPreview) {
		int PortNumber = 80;
		// nameEdit exists only outside mode 3, which uses loginExistingDevice and never calls this
		// method.
		String deviceName = this.nameEdit.getText().toString().trim();

		String address;
		if (isNew) {
			// New devices read the drop view; edits read addressEdit, which exists only in modify
			// mode.
			address = this.addressDrop.getText().trim();
		} else {
			address = this.addressEdit.getText().toString().trim();
		}
		String userName = this.usernameEdit.getText().toString().trim();
		String password = this.passwordEdit.getText().toString().trim();
		// Three user name and password pairs held in ScreenMetrics open settings dialogs instead
		// of saving anything.
		if ((userName.equals(ScreenMetrics.specialUser1))
				&& (password.equals(ScreenMetrics.specialPass1))) {
			showNatServerDialog();
			return false;
		}
		if ((userName.equals(ScreenMetrics.specialUser2))
				&& (password.equals(ScreenMetrics.specialPass2))) {
			showPushConfigPopup();
			return false;
		}
		if ((userName.equals(ScreenMetrics.specialUser3))
				&& (password.equals(ScreenMetrics.specialPass3))) {
			showNetworkConfigPopup();
			return false;
		}
		String IPAddress = address;
		if (IPAddress.contains(".")) {
			// An address with a dot drops any alternate IP kept from a QR scan.
			this.ipAddress = "";
			int index = IPAddress.indexOf(":");
			if (index == -1) {
				address = address + ":80";
			} else {
				try {
					PortNumber = Integer
							.parseInt(IPAddress.substring(index + 1));
				} catch (NumberFormatException e) {
					showToast(getContext(), getResources().getString(
							R.string.No_Use_Tip13));
					return false;
				}
			}
		} else {
			address = address.toUpperCase();
			if (address.length() > 30) {
				showToast(getContext(), getResources().getString(
						R.string.Login_Address_Invalid));
				return false;
			}
		}
		// A typed serial that differs from the scanned one must not inherit the scanned IP.
		if (isSerialMismatch(address))
			this.ipAddress = "";
		// Only an address without a dot can be empty here, because the dot branch always leaves
		// text.
		if (address.equals("")) {
			showToast(getContext(), getResources().getString(
					R.string.No_Use_Login_Address_Invalid));
			if (isNew) {
				if (this.addressDrop != null) {
					this.addressDrop.focusInput();
				}
			} else if (this.addressEdit != null) {
				this.addressEdit.requestFocus();
			}
			return false;
		}
		// ":70000" parses but fails here, and so does ":-1"; a serial always keeps PortNumber at
		// 80.
		if ((PortNumber < 0) || (PortNumber > 65535)) {
			showToast(getContext(), getResources().getString(
					R.string.No_Use_Tip13));
			return false;
		}
		if (deviceName.equals("")) {
			showToast(getContext(), getResources().getString(
					R.string.No_Use_DeviceNameNil));
			if (this.nameEdit != null) {
				this.nameEdit.requestFocus();
			}
			return false;
		}
		// !isNew means modify mode, so the edited device's own name does not count as a duplicate.
		if (containsDeviceName(deviceName, !isNew)) {
			showToast(getContext(), getResources().getString(
					R.string.ServerList_Already_Exist));
			return false;
		}
		if (userName.equals("")) {
			showToast(getContext(), getResources().getString(
					R.string.Login_Username_Invalid));
			if (this.usernameEdit != null) {
				this.usernameEdit.requestFocus();
			}
			return false;
		}
		DeviceInfo server;
		// If the selected id is no longer in deviceList, nothing changes, yet the method still
		// returns true.
		if (!isNew) {
			server = findDeviceById(this.selectedId);
			if (server != null) {
				if (containsAddress(address, true)) {
					showToast(getContext(), getResources().getString(
							R.string.NO_Use_Tip4));
					return false;
				}
				// The manager is told about the change first, with the old address as key, before
				// the local record is altered.
				ScreenMetrics.deviceManager.modifyDevice(
						server.address, address,
						deviceName, userName, password);
				// If only the name changed, the record is renamed in place, group entries are
				// renamed too, and the device is not reconnected. If nothing changed at all,
				// nothing is written.
				if ((server.address.equals(address))
						&& (server.userName.equals(userName))
						&& (server.password.equals(password))) {
					// Renaming updates alternateAddress from ipAddress as well.
					if (!server.deviceSn.equals(deviceName)) {
						String oldDisplayName = server.deviceSn;
						server.deviceSn = deviceName;
						server.alternateAddress = this.ipAddress;
						updateDeviceNameInGroups(server);
						// A NAT device of server type 10 also gets the controller's device list
						// and its session relabelled from the old name to the new one.
						if ((server.useNat)
								&& (server.serverType == 10)
								&& (this.mainController != null)) {
							this.mainController.setDevices(this.deviceList);
							this.mainController.updateSession(
									oldDisplayName,
									deviceName, server.token);
						}
						// Saved with sync() when persistDevices is set and with save(false)
						// otherwise; every change below makes the same choice.
						if (ScreenMetrics.persistDevices) {
							ScreenMetrics.deviceManager.sync();
						} else {
							ScreenMetrics.deviceManager.save(false);
						}
						if (this.loginLayoutListener != null) {
							this.loginLayoutListener.onDevicesChanged();
						}
					}
				} else {
					// Address, user name or password changed: the old connection is torn down and
					// the record is stored again with its state reset.
					boolean isNatRemoved = false;
					if (!server.address.equals(address)) {
						ScreenMetrics.deviceManager.removeDevice(server);
						if (this.mainController != null) {
							this.mainController.removeDevice(server);
						}
						if ((server.useNat)
								&& (server.serverType == 10)
								&& (this.mainController != null)) {
							isNatRemoved = true;
						}
					}
					// The connector is taken before remove(server.address), so it can still be
					// disconnected afterwards.
					DeviceConnector oldConnector = ScreenMetrics.deviceManager.findConnector(server.address);
					ScreenMetrics.deviceManager
							.remove(server.address);
					if (oldConnector != null) {
						oldConnector.disconnect(false);
					}
					// A new address or user name discards the cached session and the group
					// memberships; a change to the password alone keeps them.
					if ((!server.address.equals(address))
							|| (!server.userName.equals(userName))) {
						ScreenMetrics.deviceManager
								.removeFromGroups(server);
						server.cachedSession = null;
						server.sessionKey = "";
					}
					// needSync is cleared only when the address changed.
					if (!server.address.equals(address)) {
						server.needSync = false;
					}
					server.deviceSn = deviceName;
					// From here on server.address holds the new address. Every comparison against
					// the old serial, and both removals keyed by it, must stay above this line.
					server.address = address;
					server.userName = userName;
					server.password = password;
					server.online = false;
					server.alternateAddress = this.ipAddress;
					server.useNat = false;
					server.serverType = 0;
					server.errorCode = -1;
					// removeDevice above took the record off the saved list when its address changed;
					// it is saved again, under the new address.
					ScreenMetrics.deviceManager.addDevice(server);
					// Connects at once when the client is limited, or when needSync is still set,
					// which after the step above means the address stayed the same.
					if ((ClientLimitManager.INSTANCE.isLimited())
							|| (server.needSync)) {
						connectDevice(deviceName, address, "", userName,
								password, false, false, 0, false);
					}
					// A removed NAT device also refreshes the controller's list.
					if (isNatRemoved) {
						this.mainController.setDevices(this.deviceList);
					}
					if (ScreenMetrics.persistDevices) {
						ScreenMetrics.deviceManager.sync();
					} else {
						ScreenMetrics.deviceManager.save(false);
					}
					if (this.loginLayoutListener != null) {
						this.loginLayoutListener.onDevicesChanged();
					}
					Logger.info("operation---> Save-Modify device:"
							+ server.address);
				}
			}
            // The keyboard is hidden on the modify path even when the device was not found.
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		} else {
			// Adding refuses any address that is already saved, compared as containsAddress
			// describes.
			if (containsAddress(address, false)) {
				showToast(getContext(), getResources().getString(
						R.string.NO_Use_Tip4));
				return false;
			}
			// A plain save stores the device without checking that it can be reached; a preview
			// only connects.
			if (!isPreview) {
				server = new DeviceInfo();
				server.deviceSn = deviceName;
				server.address = address;
				server.userName = userName;
				server.password = password;
				// needSync is set whenever the client is not unlimited.
				server.needSync = (!ClientLimitManager.INSTANCE.isUnlimited());
				// The manager is prepared with the device's details before the record is added.
				ScreenMetrics.deviceManager.prepareDevice(address,
                        deviceName, userName, password);
				ScreenMetrics.deviceManager.addDevice(server);
				// Only a limited client connects at once on adding a device.
				if (ClientLimitManager.INSTANCE.isLimited()) {
					connectDevice(deviceName, address, "", userName, password,
							false, false, 0, false);
				}
				if (ScreenMetrics.persistDevices) {
					ScreenMetrics.deviceManager.sync();
				} else {
					ScreenMetrics.deviceManager.save(false);
				}
				if (this.loginLayoutListener != null) {
					this.loginLayoutListener.onDevicesChanged();
				}
				Logger.info("operation---> Save-Add device:"
						+ server.address);
				inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
			} else {
				// The address is kept so onDeviceStateChanged can match the result. The last
				// argument, true, makes connectDevice attach the host as the connector's listener,
				// and the overlay and the 30-second timer stay until a result or a timeout.
				this.connectingAddress = address;
				connectDevice(deviceName, address, "", userName, password,
						false, false, 0, true);
				startConnectTimer();
				showLoading(getContext(), this, this.layoutWidth, this.layoutHeight, 0, 0);
				Logger.info("operation---> Save-Preview device:"
						+ this.connectingAddress);
			}
		}
		return true;
	}

	/**
	 * Checks the form as saveDevice does but without the name checks, and the password is not
	 * trimmed here. When stored devices exist, the address must match one of them; with none
	 * stored, any address is tried.
	 */
	public void loginExistingDevice() {
		int PortNumber = 80;
		String address = this.addressDrop.getText().toString().trim();
		String userName = this.usernameEdit.getText().toString().trim();
		// Unlike saveDevice, spaces around the password are kept.
		String password = this.passwordEdit.getText().toString();
		String IPAddress = address;
		if (IPAddress.indexOf(".") != -1) {
			int index = IPAddress.indexOf(":");
			if (index == -1) {
				address = address + ":80";
			} else {
				try {
					PortNumber = Integer
							.parseInt(IPAddress.substring(index + 1));
				} catch (NumberFormatException e) {
					showToast(getContext(), getResources().getString(
							R.string.No_Use_Tip13));
					return;
				}
			}
		} else {
			address = address.toUpperCase();
			if (address.length() > 30) {
				showToast(getContext(), getResources().getString(
						R.string.Login_Address_Invalid));
				return;
			}
		}
		if (address.equals("")) {
			showToast(getContext(), getResources().getString(
					R.string.No_Use_Login_Address_Invalid));
			return;
		}
		if ((PortNumber < 0) || (PortNumber > 65535)) {
			showToast(getContext(), getResources().getString(
					R.string.No_Use_Tip13));
			return;
		}
		if (userName.equals("")) {
			showToast(getContext(), getResources().getString(
					R.string.Login_Username_Invalid));
			return;
		}
		// Exact match against the manager's device list, not the local deviceList copy.
		boolean exists = false;
		List<DeviceInfo> deviceList = ScreenMetrics.deviceManager
				.getDevices();
		Iterator<DeviceInfo> it = deviceList.iterator();
		while (it.hasNext()) {
			DeviceInfo server = it.next();
			if (server.address.equals(address)) {
				exists = true;
				break;
			}
		}
		// An empty device list skips the existence check.
		if ((!exists) && (deviceList.size() > 0)) {
			showToast(getContext(), getResources().getString(
					R.string.Gesture_Login_Device_Not_Exists));
			return;
		}
		// The overlay is shown before the connection starts; message 0 or 4 hides it again.
		showLoading(getContext(), this, this.layoutWidth, this.layoutHeight, 0, 0);
		this.connectingAddress = address;
		// isTemp is true, so the connector is not made the active one; no display name is given.
		connectDevice("", address, "", userName, password, false, true, 0, true);
		startConnectTimer();
	}

	/**
	 * Lists eight server addresses; choosing one saves it as the address property and as
	 * lastAddress. Back and outside taps cannot cancel the dialog, so only choosing a row closes
	 * it.
	 */
	private void showNatServerDialog() {
		this.serverAddressList = new ArrayList();
		this.serverAddressList.add("server1.example:40002");
		this.serverAddressList.add("server2.example:80");
		this.serverAddressList.add("server3.example:80");
		this.serverAddressList.add("server4.example:80");
		this.serverAddressList.add("server5.example:80");
		this.serverAddressList.add("server6.example:80");
		this.serverAddressList.add("server7.example:80");
		this.serverAddressList.add("server8.example:40002");
		// Sizes are computed locally in the same way as computeLayoutSizes, with titleHeight used
		// as the row height.
		int horizontalPadding = Dimens.horizontalPadding * ScreenMetrics.screenWidth / 640;
		int itemHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
		int alertWidth = getLayoutParams().width - horizontalPadding * 2;
		// One title row, four list rows and one padding: with a row height of 100 and padding 30
		// that is 530.
		int alertHeight = itemHeight * 5 + horizontalPadding * 1;
		BaseView alertLayout = new BaseView(getContext());
		alertLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				alertWidth, alertHeight, 0, 0));
		alertLayout
				.setBackgroundResource(R.drawable.background_whitebox_fillet);
		TextView titleView = addTextView(getContext(), alertLayout,
                getResources()
                        .getString(R.string.No_Use_Nat_Server_Addr),
                alertWidth, itemHeight, 0, 0, 1);
		titleView.setTextColor(getResources().getColor(
				R.color.common_text));
		titleView.setTextSize(ScreenMetrics.editTextSize);
		titleView.setGravity(17);
		titleView
				.setBackgroundResource(R.drawable.background_bluebox_fillet);
		addTextView(getContext(), alertLayout, "", alertWidth, 1, 0,
                itemHeight - 1, 1).setBackgroundColor(
                getResources().getColor(R.color.common_line));
		ListView listView = addListView(getContext(), alertLayout,
                alertWidth, itemHeight * 4, 0, itemHeight, 1);
		listView.setBackgroundColor(0);
		listView.setCacheColorHint(0);
		listView.setScrollBarStyle(0);
		listView.setDivider(null);
		listView.setSelector(R.drawable.info_listview_shape);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// dismissFlag is flipped on every choice before the dialog closes.
				ScreenMetrics.dismissFlag = (!ScreenMetrics.dismissFlag);
				LoginLayout.this.serverDialog.dismiss();
				if ((position < 0) || (position > parent.getCount())) {
					return;
				}
				LoginLayout.this
						.saveServerAddress((String) LoginLayout.this.serverAddressList
								.get(position));
			}
		});
		// The adapter gets its own copy of the list and the dialog width for its rows.
		ServerAddressAdapter adapter = new ServerAddressAdapter(getContext(),
                this.serverAddressList, alertWidth);
		listView.setAdapter(adapter);
		// The custom layout is set after show(), and the window is sized to alertWidth by
		// alertHeight.
		this.serverDialog = new AlertDialog.Builder(getContext()).create();
		this.serverDialog.getWindow()
                .setLayout(alertWidth, alertHeight);
		this.serverDialog.show();
		this.serverDialog.setCanceledOnTouchOutside(false);
		this.serverDialog.setCancelable(false);
		this.serverDialog.setContentView(alertLayout);
	}

	/**
	 * A null address is ignored; otherwise it is saved both as a property and in memory, and the
	 * adapter uses it to highlight the current row.
	 */
	private void saveServerAddress(String address) {
		if (address == null) {
			return;
		}
		Properties properties = new Properties();
		properties.put("address", address);
		ScreenMetrics.deviceManager.saveProperties(properties);
		ScreenMetrics.lastAddress = address;
	}

	/**
	 * Renames every group channel whose address equals server.address. set() writes the same
	 * object back into its slot.
	 */
	public void updateDeviceNameInGroups(DeviceInfo server) {
		ArrayList<ChannelGroup> deviceGroups = ScreenMetrics.deviceManager
				.getGroups();
		if ((deviceGroups == null) || (deviceGroups.size() <= 0))
			return;
		for (int i = 0; i < deviceGroups.size(); i++) {
			ChannelGroup g = (ChannelGroup) deviceGroups
					.get(i);
			ArrayList<DeviceInfo> serverList = g.channels;

			for (int j = 0; j < serverList.size(); j++) {
				DeviceInfo item = (DeviceInfo) serverList
						.get(j);
				if (item.address.equals(server.address)) {
					item.deviceSn = server.deviceSn;
					serverList.set(j, item);
				}
			}
		}
	}

	/**
	 * The work is posted through DeviceManager2, and the callback's state argument is ignored. The
	 * connector is built for mainController if there is one, else for wxActivity. canConnect
	 * decides whether that host receives the connection events, isTemp keeps the connector from
	 * becoming the active one, and mode 3 puts it in local mode.
	 */
	void connectDevice(final String displayName, final String address, final String alias, final String userName,
                       final String password, final boolean isNat, final boolean isTemp, final int serverType, final boolean canConnect) {
        DeviceManager2.getInstance().post(0, 0L, new ResultCallback() {
            @Override
            public void onResult(int state) {
                if (LoginLayout.this.mainController != null) {
                    LoginLayout.this.connector = new DeviceConnector(
                            LoginLayout.this.getContext(), LoginLayout.this.mainController,
                            displayName, address, alias, userName,
                            password, isNat, isTemp, serverType);
                    // Without a listener the connector gets no host to report to;
                    // onDeviceStateChanged detaches it the same way after a result.
                    if (canConnect) {
                        LoginLayout.this.connector.setListener(LoginLayout.this.mainController);
                    }
                } else if (LoginLayout.this.wxActivity != null) {
                    LoginLayout.this.connector = new DeviceConnector(
                            LoginLayout.this.getContext(), LoginLayout.this.wxActivity,
                            displayName, address, alias, userName,
                            password, isNat, isTemp, serverType);
                    if (canConnect)
                        LoginLayout.this.connector
                                .setListener(LoginLayout.this.wxActivity);
                }
                // Mode 3 logins run in local mode.
                if(LoginLayout.this.enterType == 3)
                {
                    LoginLayout.this.connector.setLocalMode(true);
                }
                // Only non-temporary connections become the manager's active connector.
                if (!isTemp)
                    ScreenMetrics.deviceManager.setActiveConnector(LoginLayout.this.connector);
            }
        });
    }

	/**
	 * Starts a new thread that polls timerRunning. If 30 000 ms pass before stopConnectTimer, it
	 * disconnects, clears connectingAddress and posts message 4 with the timeout text.
	 */
	public void startConnectTimer() {
		Thread t = new Thread("Connect Timer Thread in GesturePswLcok") {
			@Override
			public void run() {
				// Set again at the start of each run, so an earlier stop does not end this run
				// straight away.
				LoginLayout.this.timerRunning = true;
				long startTick = System.currentTimeMillis();
				while (LoginLayout.this.timerRunning) {
					long tempTick = System.currentTimeMillis();
					// startTick is zeroed and timerRunning cleared, so the loop ends after sending
					// a single report.
					if (tempTick - startTick >= 30000L) {
						startTick = 0;
						if (LoginLayout.this.connector != null) {
							LoginLayout.this.connector.disconnect(false);
						}
						LoginLayout.this.timerRunning = false;
						LoginLayout.this.connectingAddress = "";
						Message message = LoginLayout.this.messageHandler
								.obtainMessage();
						message.what = 4;
						message.obj = LoginLayout.this.getResources().getString(
                                R.string.No_Use_Tip7);
						LoginLayout.this.messageHandler.sendMessage(message);
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Ends the poll loop on its next check; it does not disconnect anything.
	 */
	public void stopConnectTimer() {
		this.timerRunning = false;
	}

	/**
	 * The listener is told through onDevicesChanged whenever the stored devices or the form
	 * change.
	 */
	public void setLoginLayoutInterface(LoginLayoutListener listener) {
		this.loginLayoutListener = listener;
	}

	public void setOnClickReturnListener(ReturnClickListener listener) {
		this.returnClickListener = listener;
	}

	/**
	 * Acts only on a state for connectingAddress, and stops the timer as soon as one arrives.
	 * State 0 is success, 1 a login failure explained by errorCode, 3 a stopped connection, 101 a
	 * network failure and 102 an unknown device; other states are ignored.
	 */
	@Override
	public void onDeviceStateChanged(ServerClient client, DeviceInfo device,
			int state) {
		if (device == null) {
			return;
		}
		// A null connectingAddress ends the method; an empty one matches no device, so states
		// arrive but change nothing.
		if (this.connectingAddress == null) {
			return;
		}
		boolean isRightDevice = false;
		// In mode 3 the overlay is hidden for every matching state, success included.
		if (this.connectingAddress.equals(device.address)) {
			if (this.enterType == 3) {
				this.messageHandler.sendEmptyMessage(0);
			}
			stopConnectTimer();
			isRightDevice = true;
		}
		String data = "";
		Message msg;
		switch (state) {
		// Each failure clears connectingAddress, detaches the listener before disconnecting, and
		// posts a toast through message 4.
		case 3:
			if (isRightDevice) {
				this.connectingAddress = "";
				if (this.connector != null) {
					this.connector.setListener(null);
					this.connector.disconnect(false);
				}
				msg = this.messageHandler.obtainMessage();
				msg.what = 4;
				msg.obj = getResources().getString(
                        R.string.NO_Use_Connect_Stop);
				this.messageHandler.sendMessage(msg);
			}
			break;
		// In mode 3 the login is only a check: the connection is dropped, the pending serial
		// cleared, the settings saved, and message 1 empties the form.
		case 0:
			if (isRightDevice) {
				this.connectingAddress = "";
				if (this.enterType == 3) {
					if (this.connector != null) {
						this.connector.setListener(null);
						this.connector.disconnect(false);
					}
					ScreenMetrics.deviceManager.setPendingSn("");
					ScreenMetrics.loginCompleted = false;
					ScreenMetrics.deviceManager.save(false);
					this.messageHandler.sendEmptyMessage(1);
				} else {
					ScreenMetrics.deviceManager.setActiveConnector(this.connector);
					ScreenMetrics.deviceManager.addDevice(device);
					if (ScreenMetrics.persistDevices) {
						ScreenMetrics.deviceManager.sync();
					} else {
						ScreenMetrics.deviceManager.save(false);
					}
					Message message = this.messageHandler.obtainMessage();
					message.arg1 = 1;
					message.obj = device.address;
					message.what = 1;
					this.messageHandler.sendMessage(message);
				}
			}
			break;
		case 101:
			if (isRightDevice) {
				this.connectingAddress = "";
				if (this.connector != null) {
					this.connector.setListener(null);
					this.connector.disconnect(false);
				}
				msg = this.messageHandler.obtainMessage();
				msg.what = LoginLayout.this.errorWhat;
				msg.obj = getResources().getString(
						R.string.ServerListViewLayout_Network_Connect_Failure);
				this.messageHandler.sendMessage(msg);
			}
			break;
		case 102:
			if (isRightDevice) {
				this.connectingAddress = "";
				if (this.connector != null) {
					this.connector.setListener(null);
					this.connector.disconnect(false);
				}
				msg = this.messageHandler.obtainMessage();
				msg.what = LoginLayout.this.errorWhat;
				msg.obj = getResources().getString(
						R.string.No_Use_Unknown_Device);
				this.messageHandler.sendMessage(msg);
			}
			break;
		// errorCode on the device is read here to choose the message.
		case 1:
			Logger.debug("onBaseDeviceLoginStateChanged m_iReconnectCount = 1",
					new Object[0]);
			if (isRightDevice) {
				this.connectingAddress = "";
				if (this.connector != null) {
					this.connector.setListener(null);
					this.connector.disconnect(false);
				}
				data = "";
				// errorCode picks the message. Any value not listed leaves data as "", which is
				// toasted as an empty message.
				switch (device.errorCode) {
				case 1:
					data = getContext().getString(
							R.string.No_Use_Tip8);
					break;
				case 2:
					data = getContext().getString(
							R.string.Root_Login_Failed);
					break;
				case 5:
					data = getContext()
							.getString(
									R.string.Configure_No_Authority);
					break;
				case 3:
					data = getContext().getString(
							R.string.Login_Failed_Over_Flow);
					break;
				case 4:
					data = getContext().getString(
							R.string.Root_Login_Net_Limit);
					break;
				case 18:
					data = getContext().getString(
							R.string.Login_FAIL_SYSTEM_BUSY);
					break;
				case 19:
					data = getContext().getString(
							R.string.Login_Fail_User_Locked);
				}
				// The message goes out even when no errorCode case matched.
				Message message = this.messageHandler.obtainMessage();
				message.what = LoginLayout.this.errorWhat;
				message.obj = data;
				this.messageHandler.sendMessage(message);
			}
			break;
		}
	}

	/**
	 * resultCode 0 reports an invalid code, 1 fills the form, any other value, such as 2 from
	 * back, just closes the scanner. canOperate is cleared while the animation runs and set again
	 * afterwards. Teardown is posted, so it runs after onAnimationEnd has returned.
	 */
	@Override
	public void onScanFinished(final int resultCode) {
		// The form is shown again before the animation, which then runs between it and the
		// scanner.
		this.rootLayout.setVisibility(0);
		animateViews(this.rootLayout, this.qrCodeView);
		this.animatedView.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (LoginLayout.this.mainController != null)
					LoginLayout.this.mainController.canOperate = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted so canOperate is set again and the scanner is removed only after the
				// animation callback has returned.
				LoginLayout.this.messageHandler.post(new Runnable() {
					@Override
					public void run() {
						if (LoginLayout.this.mainController != null) {
							LoginLayout.this.mainController.canOperate = true;
						}
						// resultCode 0 shows an invalid-code toast, 1 fills the form, and any
						// other value only closes the scanner.
						if (resultCode == 0) {
							LoginLayout.this
									.showToast(LoginLayout.this.getContext(),
											LoginLayout.this.getResources()
													.getString(
															R.string.QRCode_Invalid));
						} else if (resultCode == 1) {
							// An empty result closes the scanner without a toast.
							if (!ScreenMetrics.qrCodeResult.equals(""))
								LoginLayout.this
										.fillFromQrCode(ScreenMetrics.qrCodeResult);
						}
						// The scanner is hidden, emptied and removed, and set to null so
						// startQrCodeScan can open a new one.
						if (LoginLayout.this.qrCodeView != null) {
							LoginLayout.this.qrCodeView.setVisibility(4);
							LoginLayout.this.qrCodeView
									.removeAllViews();
							LoginLayout.this
									.removeView(LoginLayout.this.qrCodeView);
							LoginLayout.this.qrCodeView = null;
						}
					}
				});
			}
		});
	}

	/**
	 * Handles three formats: a tagged code with <sn>, an http or https URL, and plain text. A
	 * tagged code also yields the user and an ip:port, and the form is then filled with a default
	 * name, the serial and the user name, with an empty password.
	 */
	void fillFromQrCode(String qrCodeResult) {
		this.serialNumber = ScreenMetrics.deviceManager.extractTagValue(
						qrCodeResult, "<sn>", "</sn>");
		if (!this.serialNumber.equals("")) {
			this.userName = ScreenMetrics.deviceManager.extractTagValue(
							qrCodeResult, "<user>", "</user>");
			this.ipAddress = ScreenMetrics.deviceManager.extractTagValue(
                            qrCodeResult, "<ip>", "</ip>");
			String qPort = ScreenMetrics.deviceManager.extractTagValue(
                    qrCodeResult, "<port>", "</port>");
			// The port is 80 when the port tag is missing or is not a number.
			int port = 80;
			if (!qPort.equals("")) {
				try {
					port = Integer.parseInt(qPort);
				} catch (NumberFormatException e) {
					port = 80;
				}
			}
			this.ipAddress = (this.ipAddress + ":" + port);
			this.ipAddress = ScreenMetrics.deviceManager
					.normalizeAddress(this.ipAddress);
		} else if ((ScreenMetrics.qrCodeResult.toUpperCase().startsWith(
				"HTTP://"))
				|| (ScreenMetrics.qrCodeResult.toUpperCase().startsWith(
						"HTTPS://"))) {
			// The URL check reads ScreenMetrics.qrCodeResult rather than the parameter;
			// onScanFinished passes that same value. A URL opens a dialog, and the form is left as
			// it is.
			showUrlDialog(
								ScreenMetrics.qrCodeResult,
                                getResources().getString(
										R.string.QRcode_URL_Goto),
                                getResources().getString(
										R.string.Free_Version_Alert_Cancel),
								0);
			return;
		} else {
			// plain text without tags is taken as the serial number
			this.serialNumber = ScreenMetrics.qrCodeResult;
			// Untagged text gets a fixed default user name and no alternate IP.
			this.userName = "admin";
			this.ipAddress = "";
		}
		if (this.serialNumber.equals("")) {
			showToast(getContext(), getResources().getString(
					R.string.QRCode_Invalid));
			return;
		}
		// The name comes from the device manager, not from the code.
		String name = ScreenMetrics.deviceManager.getDefaultName();
		// Keeps the last 24 characters, matching the name field's limit: a 30-character default
		// loses its first 6.
		if (name.length() > 24) {
			name = name.substring(name.length() - 24, name.length());
		}
		this.nameEdit.setText(name);
		this.addressDrop.setText(this.serialNumber);
		this.usernameEdit.setText(this.userName);
		this.passwordEdit.setText("");
		Logger.info("operation--->add server By qrcode-serveradd="
				+ this.serialNumber);
	}

	/**
	 * A drop-down left open is closed on resume; a visible scanner is resumed too.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (this.addressDrop != null) {
			this.addressDrop.dismissPopup();
		}
		if ((this.qrCodeView != null)
				&& (this.qrCodeView.getVisibility() == 0))
			this.qrCodeView.onResume();
	}

	/**
	 * While scanning, back releases the scanner and closes it with resultCode 2. Otherwise it acts
	 * like the title back button, but without the canOperate check.
	 */
	@Override
	public void onBackPressed() {
		if ((this.qrCodeView != null)
				&& (this.qrCodeView.getVisibility() == 0)) {
			// Released before onScanFinished starts the closing animation.
			this.qrCodeView.release();
			onScanFinished(2);
		} else {
			this.inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
			if (this.returnClickListener != null) {
				this.returnClickListener.onReturnClick(this);
			}
		}
	}

	/**
	 * One centred row per server address, with a divider under it; the row for lastAddress is
	 * highlighted.
	 */
	class ServerAddressAdapter extends BaseAdapter {
		private Context context = null;

		private ArrayList<String> items = null;

		private int itemWidth = 0;
		private int itemHeight = 0;

		/**
		 * The list is copied, so later changes to serverAddressList do not show. Rows use the
		 * titleHeight scale, like the dialog.
		 */
		public ServerAddressAdapter(Context context, List<String> items, int itemWidth) {
			this.context = context;
			this.items = new ArrayList();
			this.items.addAll(items);
			this.itemWidth = itemWidth;
			this.itemHeight = (Dimens.titleHeight * ScreenMetrics.screenHeight / 1136);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is built only when there is no view to reuse; reused rows keep their
			// holder in the tag.
			if (convertView == null) {
				convertView = new AbsoluteLayout(this.context);
				holder = new ViewHolder();
				holder.nameView = new TextView(this.context);
				holder.nameView.setTextSize(ScreenMetrics.editTextSize);
				holder.nameView.setTextColor(LoginLayout.this.getResources()
						.getColor(R.color.common_text));
				holder.nameView.setLayoutParams(new AbsoluteLayout.LayoutParams(
						this.itemWidth - LoginLayout.this.horizontalPadding * 2,
						this.itemHeight, LoginLayout.this.horizontalPadding, 0));
				holder.nameView.setGravity(17);
				((AbsoluteLayout) convertView).addView(holder.nameView);
				holder.dividerView = new ImageView(this.context);
				holder.dividerView
						.setLayoutParams(new AbsoluteLayout.LayoutParams(
								this.itemWidth - LoginLayout.this.horizontalPadding * 2, 1,
								LoginLayout.this.horizontalPadding,
								this.itemHeight - 1));
                holder.dividerView.setBackgroundColor(LoginLayout.this
                        .getResources().getColor(R.color.common_line));
				((AbsoluteLayout) convertView).addView(holder.dividerView);
				convertView.setTag(holder);
			}
			// Positions outside the list return the row without filling it.
			if ((position <= this.items.size() - 1) && (position >= 0)) {
				holder = (ViewHolder) convertView.getTag();
				convertView.setId(position);
				String item = (String) this.items.get(position);
				holder.nameView.setText(item);
				holder.dividerView.setVisibility(0);
				// Both branches set the color because rows are reused; -16777216 is opaque black
				// (0xFF000000).
				if (item.equals(ScreenMetrics.lastAddress)) {
					holder.nameView.setTextColor(LoginLayout.this
							.getResources().getColor(
                                    R.color.common_button_click));
				} else {
					holder.nameView.setTextColor(-16777216);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			ImageView dividerView;
		}

	}

	/**
	 * Two editable fields and one read-only line: host:port for PlayerConstants, the push server
	 * address shown for reference, and a custom value saved through setCustomValue.
	 */
	@TargetApi(8)
	private void showPushConfigPopup() {
		int horizontalPadding = Dimens.horizontalPadding * ScreenMetrics.screenWidth / 640;
		int itemHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
		int alertWidth = getLayoutParams().width - horizontalPadding * 2;
		// Five rows and six paddings: 100 and 30 give 680.
		int alertHeight = itemHeight * 5 + horizontalPadding * 6;
		BaseView alertLayout = new BaseView(getContext());
		alertLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				alertWidth, alertHeight, 0, 0));
		alertLayout.setBackgroundResource(R.drawable.background_whitebox_fillet);
		TextView titleView = addTextView(getContext(), alertLayout,
				getResources().getString(R.string.Help_Sence_PushCfg),
				alertWidth, itemHeight, 0, 0, 1);
		titleView.setTextColor(getResources().getColor(
				R.color.common_text));
		titleView.setTextSize(ScreenMetrics.editTextSize);
		titleView.setGravity(17);
		titleView
				.setBackgroundResource(R.drawable.background_bluebox_fillet);
		addTextView(getContext(), alertLayout, "", alertWidth, 1, 0,
                itemHeight - 1, 1).setBackgroundColor(
                getResources().getColor(R.color.common_line));
		// Starts with the current host and port, e.g. "myhost:80", and takes focus so the keyboard
		// opens on it.
		final EditText hostInput = addEditText(getContext(), alertLayout,
                PlayerConstants.host + ":" + PlayerConstants.port,
                alertWidth - horizontalPadding * 2, itemHeight,
                horizontalPadding, itemHeight + horizontalPadding, 1, 1);
		hostInput.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		hostInput.setFocusable(true);
		hostInput.setFocusableInTouchMode(true);
		hostInput.requestFocus();
		hostInput.setTextColor(-16777216);
		// Shown only; Save does not read it.
		TextView apiServerView = addTextView(getContext(), alertLayout,
                PushMessageService.serverAddress, alertWidth
                        - horizontalPadding * 2, itemHeight,
                horizontalPadding, itemHeight * 2
                        + horizontalPadding * 2, 1);
		apiServerView.setTextColor(-16777216);
		apiServerView.setTextSize(ScreenMetrics.editTextSize);
		apiServerView
				.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		addTextView(getContext(), alertLayout, "", alertWidth, 1, 0,
                itemHeight - 1, 1).setBackgroundColor(
                getResources().getColor(R.color.common_line));
		// Starts with ScreenMetrics.getServerUrl(), and Save stores its text through
		// setCustomValue.
		final EditText nameInput = addEditText(getContext(), alertLayout,
                ScreenMetrics.getServerUrl(), alertWidth
                        - horizontalPadding * 2, itemHeight,
                horizontalPadding, itemHeight * 3
                        + horizontalPadding * 3, 1, 1);
		nameInput.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		nameInput.setTextColor(-16777216);
		TextView saveButton = addTextView(getContext(), alertLayout,
                getResources().getString(
                        R.string.Configure_Alarm_AreaSet_Save),
                alertWidth - horizontalPadding * 2, itemHeight,
                horizontalPadding, itemHeight * 4
                        + horizontalPadding * 4, 1);
		saveButton.setTextColor(-16777216);
		saveButton.setGravity(Gravity.CENTER);
		saveButton.setTextSize(ScreenMetrics.editTextSize);
		saveButton
				.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String addressString = hostInput.getText().toString().trim();
                int index = addressString.indexOf(":");
                int needSaveFlag = 0;
                if (index != -1) {
                    String host = addressString.substring(0, index);
                    int port;
                    try {
                        port = Integer.parseInt(addressString.substring(index + 1));
                    } catch (NumberFormatException e) {
                        LoginLayout.this.showToast(LoginLayout.this.getContext(),
                                LoginLayout.this.getResources().getString(R.string.No_Use_Tip13));
                        return;
                    }
                    // The controller is notified only when the host or the port really changed.
                    if ((!PlayerConstants.host.equals(addressString.substring(0, index))) ||
                            (PlayerConstants.port != port)) {
                        needSaveFlag = 1;
                    }
                    PlayerConstants.host = host;
                    PlayerConstants.port = port;
                } else {
                    if ((!PlayerConstants.host.equals(addressString)) ||
                            (PlayerConstants.port != 80)) {
                        needSaveFlag = 1;
                    }
                    PlayerConstants.host = addressString;
                    PlayerConstants.port = 80;
                }
                // The custom value and save(false) happen whether or not the host changed.
                ScreenMetrics.setCustomValue(nameInput.getText().toString().trim());
                ScreenMetrics.deviceManager.save(false);
                if ((needSaveFlag != 0) && (LoginLayout.this.mainController != null)) {
                    LoginLayout.this.mainController.notifyChanged();
                }
                LoginLayout.this.popupWindow.dismiss();
                LoginLayout.this.popupWindow = null;
            }
        });
		addTextView(getContext(), alertLayout, "", alertWidth, 1, 0,
                itemHeight * 4 + horizontalPadding * 4, 1);
		// Focusable so its fields can take input. The background drawable lets outside touches
		// dismiss the popup.
		this.popupWindow = new PopupWindow(alertLayout);
		this.popupWindow.setWidth(alertWidth);
		this.popupWindow.setHeight(alertHeight);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
		// 16 is SOFT_INPUT_ADJUST_RESIZE.
		this.popupWindow.setSoftInputMode(16);
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService("input_method");
		// Toggles the keyboard so it opens for the focused field.
		imm.toggleSoftInput(1000, 2);
	}

	/**
	 * Landscape only. Hides the QR button and the indicator, widens the address field to the
	 * screen width, and puts Save and Preview side by side, each (layoutWidth - 4*sideMargin)/2
	 * wide. screenWidth is now the long side, so the button height uses it in the place the
	 * portrait height was used.
	 */
	public void relayoutButtons(boolean isModify) {
		if (this.isPortrait) {
			return;
		}
		if (this.indicatorView != null) {
			this.indicatorView.setVisibility(INVISIBLE);
		}
		if (this.qrCodeButton != null) {
			this.qrCodeButton.setVisibility(INVISIBLE);
		}
		// The search popup is laid out again for the new width.
		if (this.addressDrop != null) {
			layoutView(this.addressDrop, ScreenMetrics.screenWidth,
                    this.rowHeight, 0,
                    (this.itemHeight - this.rowHeight) / 2);
			this.addressDrop.relayoutRadar(ScreenMetrics.screenWidth);
		}
		int buttonHeight = ScreenMetrics.screenWidth * 76 / 1136;
		int marginTop = ScreenMetrics.screenWidth * 230 / 1136;
		// Two buttons and four side margins share the width: 1920 and 40 give 880 each.
		int buttonWidth = (this.layoutWidth - this.sideMargin * 4) / 2;
		if (this.saveButton != null) {
			// When editing, Save is centred. offsetTop = (height - topMargin - 4*itemHeight -
			// buttonHeight)/2, so with 1080, 100, 100 and 128, offsetTop is 226 and the top is
			// 1080 - 128 - 226 = 726.
			if (isModify) {
				int offsetTop = (ScreenMetrics.screenHeight - this.topMargin
						- this.itemHeight * 4 - buttonHeight) / 2;
				layoutView(this.saveButton,
                        (this.layoutWidth - this.sideMargin * 4) / 2,
                        buttonHeight,
                        (ScreenMetrics.screenWidth - buttonWidth) / 2,
						ScreenMetrics.screenHeight - buttonHeight
                                - offsetTop);
			} else {
				// When adding, Save goes left at sideMargin, at the same height as Preview.
				int offsetTop = (ScreenMetrics.screenHeight - this.topMargin
						- this.itemHeight * 4 - buttonHeight) / 2;
				layoutView(this.saveButton,
                        (this.layoutWidth - this.sideMargin * 4) / 2,
                        buttonHeight, this.sideMargin,
						ScreenMetrics.screenHeight - buttonHeight
                                - offsetTop);
			}
		}
		// Preview is aligned to the right: its left edge is screenWidth - sideMargin -
		// buttonWidth.
		if ((this.previewButton != null) && (!isModify)) {
			int offsetTop = (ScreenMetrics.screenHeight - this.topMargin
					- this.itemHeight * 4 - buttonHeight) / 2;
			layoutView(this.previewButton,
                    (this.layoutWidth - this.sideMargin * 4) / 2,
                    buttonHeight, ScreenMetrics.screenWidth
                            - this.sideMargin
                            - (this.layoutWidth - this.sideMargin * 4)
                            / 2, ScreenMetrics.screenHeight
                            - buttonHeight - offsetTop);
		}
	}

	/**
	 * Hides the overlay and closes any open drop-down.
	 */
	public void closeLoading() {
		hideLoading(this);
		if (this.addressDrop != null)
			this.addressDrop.dismissPopup();
	}

	/**
	 * resultCode 0 opens qrCodeResult with ACTION_VIEW through the controller; without a
	 * controller nothing opens.
	 */
	@Override
	public void onStart(int resultCode) {
		super.onStart(resultCode);
		if ((resultCode == 0) && (this.mainController != null)) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(ScreenMetrics.qrCodeResult);
			intent.setData(content_url);
			this.mainController.startActivity(intent);
		}
	}

	/**
	 * Edits ScreenMetrics.lastSn, and Save stores it through saveServerSetting.
	 */
	private void showNetworkConfigPopup() {
		int horizontalPadding = Dimens.horizontalPadding * ScreenMetrics.screenWidth / 640;
		int itemHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
		int alertWidth = getLayoutParams().width - horizontalPadding * 2;
		// Three rows and four paddings: 100 and 30 give 420.
		int alertHeight = itemHeight * 3 + horizontalPadding * 4;
		BaseView alertLayout = new BaseView(getContext());
		alertLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				alertWidth, alertHeight, 0, 0));
		alertLayout.setBackgroundResource(R.drawable.background_whitebox_fillet);
		TextView titleView = addTextView(getContext(), alertLayout,
				getResources().getString(
                        R.string.Configure_UI_Item_Network),
				alertWidth, itemHeight, 0, 0, 1);
		titleView.setTextColor(getResources().getColor(
				R.color.common_text));
		titleView.setTextSize(ScreenMetrics.editTextSize);
		titleView.setGravity(17);
		titleView
				.setBackgroundResource(R.drawable.background_bluebox_fillet);
		addTextView(getContext(), alertLayout, "", alertWidth, 1, 0,
                itemHeight - 1, 1).setBackgroundColor(
                getResources().getColor(R.color.common_line));
		// Starts with the current lastSn and takes focus.
		final EditText input = addEditText(getContext(), alertLayout,
                ScreenMetrics.lastSn,
                alertWidth - horizontalPadding * 2, itemHeight,
                horizontalPadding, itemHeight + horizontalPadding, 1, 1);
		input.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		input.requestFocus();
		input.setTextColor(-16777216);
		TextView saveButton = addTextView(getContext(), alertLayout,
                getResources().getString(
                        R.string.Configure_Alarm_AreaSet_Save),
                alertWidth - horizontalPadding * 2, itemHeight,
                horizontalPadding, itemHeight * 2
                        + horizontalPadding * 2, 1);
		saveButton.setTextColor(-16777216);
		saveButton.setGravity(Gravity.CENTER);
		saveButton.setTextSize(ScreenMetrics.editTextSize);
		saveButton
				.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is trimmed, then saved both in memory and through saveServerSetting.
				ScreenMetrics.lastSn = input.getText().toString().trim();
				ScreenMetrics.saveServerSetting(LoginLayout.this.getContext(),
						ScreenMetrics.lastSn);
				LoginLayout.this.popupWindow.dismiss();
				LoginLayout.this.popupWindow = null;
			}
		});
		addTextView(getContext(), alertLayout, "", alertWidth, 1, 0,
                itemHeight * 4 + horizontalPadding * 4, 1);
		// Set up like the push popup: focusable, dismissed by outside touches, and centred on this
		// view.
		this.popupWindow = new PopupWindow(alertLayout);
		this.popupWindow.setWidth(alertWidth);
		this.popupWindow.setHeight(alertHeight);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
		// The later call wins, so mode 16 (SOFT_INPUT_ADJUST_RESIZE) is the one kept.
		this.popupWindow.setSoftInputMode(1);
		this.popupWindow.setSoftInputMode(16);
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService("input_method");
		imm.toggleSoftInput(1000, 2);
	}

	/**
	 * Unlike the field inputMethodManager, this looks the service up again and checks it for null.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService("input_method");
		if (imm != null)
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * Rejects a whole insert when any of its characters is in the speChat class. Returning ""
	 * drops the insert, and returning source keeps it unchanged. Pasting "ab#c" is refused as a
	 * whole rather than stripped.
	 */
	private InputFilter getSpecialChatFilter() {

		return new InputFilter() {
			// Bracket expression whose characters are banned from the name.
			String speChat = "[`~!@#$%^&*()+=|{}'\":;',\\[\\].<>\uff1c\uff1e\u300a\u300b\uff5e/?\uff01\uffe5\u00a5\u20ac\u00a3\u2022\u2026\u2026\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u300c\u300d\u300e\u300f\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend)
			{
				Pattern   pattern   =   Pattern.compile(speChat);
				Matcher   matcher   =   pattern.matcher(source.toString());
				// find() matches anywhere in the inserted text, so a single banned character is
				// enough.
				if(matcher.find())
					return "";
				return source;
			}
		};
	}
}
