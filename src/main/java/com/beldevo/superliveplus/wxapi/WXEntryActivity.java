/*
 * Shows a share sheet for an image, a link, plain text or a masked snapshot passed in the
 * launching intent, and sends it to another app through an ACTION_SEND intent aimed at a chosen
 * package or component. onCreate reads the share kind and payload and loads each target's enabled
 * flag from a config file in the app's data path. setupViews then sizes everything from
 * ScreenMetrics and builds an absolute layout with a grid of the enabled targets. Tapping the
 * settings target opens an overlay list where targets are switched on or off; closing it copies
 * the edits back, refreshes the grid and rewrites the file. A status receiver flags returns to the
 * foreground, so the next resume or rotation can lay a gesture lock view over the screen.
 */
package com.beldevo.superliveplus.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.AppStatusRecevier;
import com.beldevo.network.AppStatusService;
import com.beldevo.skin.HorizontialListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionListener;
import unnamed.BaseView;
import unnamed.Dimens;
import unnamed.CellCheckListener;
import unnamed.ButtonCallback;
import unnamed.CommonUtils;
import unnamed.DeviceInfo;
import unnamed.GestureLockView;
import unnamed.ImageToggleButton;
import unnamed.ScreenMetrics;
import unnamed.ServerClient;
import unnamed.ShareFileUtils;
import unnamed.StatusListener;
import unnamed.SwitchView;

/**
 * Acts as its own click listener for views with id 1 (close) and id 2 (overlay back). It is also
 * the gesture view's lock listener, and the server event listener whose events go to the gesture
 * view while it is shown.
 */
public class WXEntryActivity extends Activity implements GestureLockView.LockListener,
		View.OnClickListener, ActionListener {

	/**
	 * Link and text payload, filled only for share kind 2 (title, description, url) or kind 4
	 * (text). The e-mail and send paths join description and url with no separator.
	 */
	String shareUrl;
	String shareText;
	String shareDescription;
	String shareTitle;

	private BaseView rootLayout;
	private AbsoluteLayout overlayLayout;
	private TextView cancelButton;
	private ImageToggleButton returnButton;
	private TextView titleText;
	private ShareListAdapter shareListAdapter;
	private ShareGridAdapter shareGridAdapter;

	/**
	 * shareItems holds every target in display and file order, including the settings entry 7.
	 * enabledShareItems is the filtered list the grid adapter keeps a reference to, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private ArrayList<ShareItem> shareItems;
	private ArrayList<ShareItem> enabledShareItems;
	private ArrayList<String> downloadHints;
	private AppStatusRecevier statusReceiver;

	/**
	 * Pixel sizes recomputed by applyLayoutSizes on each setupViews, scaled from design values on
	 * a 1136 by 640 reference screen.
	 */
	private int iconSize;
	private int rowHeight;
	private int lineHeight;
	private int titleBarHeight;
	private int titleBtnSize;
	private int titleBtnPadding;
	private int titleBtnHeight;
	private int bottomBarHeight;

	private int itemIconSize;
	private int itemTextWidth;
	private int itemTextHeight;
	private int itemPadding;
	private int itemMargin;
	private int gridHeight;
	private int spacingWidth;
	private int spacingDouble;

	private int switchWidth;
	private int smallIconHeight;

	/**
	 * Share kind from the intent extra share_type: 1 image, 2 link, 4 text, 5 masked snapshot. The
	 * named constants cover only 1 and 2; the rest of the code compares the raw numbers.
	 */
	private int shareType;
	/**
	 * Local image file shared for kinds 1, 2 and 5. For kind 5 it is the converted copy, which
	 * finishActivity deletes.
	 */
	private String imagePath;
	private final int shareTypeImage = 1;
	private final int shareTypeText = 2;

	private int pendingFlag = 0;
	/**
	 * Expected number of stored targets. It is 7 with the tencent flag and is reduced to 5 in
	 * onCreate otherwise, matching the count buildDefaultItems adds in each case. A config file
	 * with any other count is discarded.
	 */
	private int maxShareCount = 7;

	private Intent statusServiceIntent = null;
	/**
	 * Set by onAppReady when the status receiver reports a return to the foreground. Consumed by
	 * showGestureLock, which clears it whether or not a lock is shown.
	 */
	public boolean pendingRefresh = false;
	private GestureLockView gestureView = null;
	/**
	 * Configuration orientation captured by setupViews. applyLayoutSizes and the grid adapter
	 * branch on it, so they must run after it is set.
	 */
	int orientation = -1;
	/**
	 * Bound to the looper of the thread that constructs the activity. The grid's click listener
	 * posts here to open the settings overlay and to show a failure toast; msg.obj carries a
	 * ShareItem error type that is unboxed to int.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Monitor_Show_Share_List: {
				showOverlay();
			}
				break;

			case Monitor_Share_Failed: {
				int failType = (int) msg.obj;
				switch (failType) {
				// Only the two known error types show a toast; any other value is ignored.
				case ShareItem.errorTypeFail:
					rootLayout.showToast(
							WXEntryActivity.this,
							getResources().getString(
									com.seldefen.network.R.string.WXEntry_Share_Failed));
					break;
				case ShareItem.errorTypeNoApp:
					rootLayout.showToast(
							WXEntryActivity.this,
							getResources().getString(
									com.seldefen.network.R.string.WXEntry_Install_App));
					break;
				}
			}
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the tencent flag the WeChat and QQ defaults are left out, so two fewer items are
		// expected.
		maxShareCount = ScreenMetrics.tencent ? maxShareCount : maxShareCount - 2;
		loadShareItems();
		Intent intent = getIntent();
		// A missing extra falls back to the single-image kind.
		shareType = intent.getIntExtra("share_type", shareTypeImage);
		switch (shareType) {

		case 1: {
			imagePath = intent.getStringExtra("share_image_path");

		}
			break;

		case 2: {
			shareTitle = intent.getStringExtra("share_title");
			shareDescription = intent.getStringExtra("share_description");
			shareUrl = intent.getStringExtra("share_url");
			imagePath = intent.getStringExtra("share_image_path");
		}
			break;
		case 4: {
			shareText = intent.getStringExtra("share_text");
		}
			break;
		case 5: {
			String filePath = intent.getStringExtra("share_mask_path");
			// useMask is a field declared further down, but field initializers run before
			// onCreate, so it is already true here.
			imagePath = ScreenMetrics.imageHelper.convertImage(this, filePath, useMask);

		}
			break;

		default:
			break;
		}

		// Views are built only after the payload is read, since setupViews previews imagePath for
		// kind 5 and chooses the layout by shareType.
		setupViews();
		// The service and receiver report when the app returns to the foreground. The callback
		// only sets pendingRefresh through onAppReady; the lock itself appears on the next
		// showGestureLock call.
		statusServiceIntent = new Intent(this, AppStatusService.class);
		startService(statusServiceIntent);
		statusReceiver = new AppStatusRecevier(this, new StatusListener() {

			@Override
			public void onAppForeground() {
				onAppReady();
			}
		});
		statusReceiver.register();

	}

	/**
	 * Scales each design dimension by the screen's long side over 1136 or its short side over 640,
	 * taking the long side from screenWidth or screenHeight according to the current orientation.
	 * For example, a portrait 1080 by 2400 screen gives itemIconSize 80*1080/640 = 135 and
	 * bottomBarHeight 90*2400/1136 = 190 after integer division.
	 */
	private void applyLayoutSizes() {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// If the cached size still has the other orientation's shape, it is re-read first so
			// that the long side really is the width.
			if (ScreenMetrics.screenWidth < ScreenMetrics.screenHeight)
				ScreenMetrics.refreshScreenSize(this);
			Log.i("ipccamera", "WXEntryActivity-width:" + ScreenMetrics.screenWidth
					+ ";height:" + ScreenMetrics.screenHeight);

			rowHeight = Dimens.rowHeight * ScreenMetrics.screenWidth / 1136;
			smallIconHeight = Dimens.switchHeight * ScreenMetrics.screenWidth / 1136;
			switchWidth = Dimens.switchWidth * ScreenMetrics.screenWidth / 1136;
			lineHeight = 1;
			itemMargin = Dimens.margin * ScreenMetrics.screenHeight / 640;

			iconSize = Dimens.iconSize * ScreenMetrics.screenWidth / 1136;
			titleBarHeight = Dimens.titleHeight * ScreenMetrics.screenWidth / 1136;
			titleBtnSize = titleBtnHeight = Dimens.iconSize * ScreenMetrics.screenWidth / 1136;
			titleBtnPadding = Dimens.margin * ScreenMetrics.screenHeight / 640;

			itemIconSize = 80 * ScreenMetrics.screenHeight / 640;
			itemTextWidth = 120 * ScreenMetrics.screenHeight / 640;
			itemTextHeight = 50 * ScreenMetrics.screenWidth / 1136;
			bottomBarHeight = 90 * ScreenMetrics.screenWidth / 1136;
			itemPadding = 30 * ScreenMetrics.screenWidth / 1136;
			// Landscape shows one horizontal row, so the grid height is one cell plus top and
			// bottom padding.
			gridHeight = itemIconSize + itemTextHeight + itemPadding * 2;

		} else {
			if (ScreenMetrics.screenWidth > ScreenMetrics.screenHeight)
				ScreenMetrics.refreshScreenSize(this);
			Log.i("ipccamera", "WXEntryActivity-width:" + ScreenMetrics.screenWidth
					+ ";height:" + ScreenMetrics.screenHeight);

			// In portrait the long side is the height, so the 1136-based values scale by
			// screenHeight and the 640-based ones by screenWidth.
			rowHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
			smallIconHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
			switchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
			lineHeight = 1;
			itemMargin = Dimens.margin * ScreenMetrics.screenWidth / 640;

			iconSize = Dimens.iconSize * ScreenMetrics.screenHeight / 1136;
			titleBarHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
			titleBtnSize = titleBtnHeight = Dimens.iconSize * ScreenMetrics.screenHeight / 1136;
			titleBtnPadding = Dimens.margin * ScreenMetrics.screenWidth / 640;

			itemIconSize = 80 * ScreenMetrics.screenWidth / 640;
			itemTextWidth = 120 * ScreenMetrics.screenWidth / 640;
			itemTextHeight = 50 * ScreenMetrics.screenHeight / 1136;
			bottomBarHeight = 90 * ScreenMetrics.screenHeight / 1136;
			itemPadding = 30 * ScreenMetrics.screenHeight / 1136;
			// Portrait shows the 4-column grid in two rows, so one cell height (icon, label, top
			// padding) is doubled. On the 1080 by 2400 example this is (135 + 105 + 63) * 2 = 606.
			gridHeight = (itemIconSize + itemTextHeight + itemPadding) * 2;

			// These two are set only in the portrait branch.
			spacingWidth = ScreenMetrics.screenWidth - titleBtnPadding * 4;
			spacingDouble = rowHeight * 2;
		}

	}

	/**
	 * Builds shareItems from the config file when it exists and is non-empty, and from defaults
	 * otherwise, then derives enabledShareItems and loads the two download hint strings. Parsing
	 * stops at the first record without a trailing CRLF or without the #@# separator, so a final
	 * unterminated line is not read.
	 */
	private void loadShareItems() {
		File file = new File(ScreenMetrics.dataPath + ScreenMetrics.shareConfigFile);
		shareItems = new ArrayList<ShareItem>();
		if (file.exists()) {
			String content = ScreenMetrics.readFile(ScreenMetrics.dataPath
					+ ScreenMetrics.shareConfigFile);
			if (content != null && !content.equals("")) {
				// each record is "<shareId>#@#<enabled>" followed by "\r\n"
				while (true) {
					int index = content.indexOf("\r\n");
					if (index == -1)
						break;

					ShareItem item = new ShareItem();
					String record = content.substring(0, index).trim();
					// The cut skips only the \r. The \n left at the front of the next record is
					// removed by the trim above on the next pass.
					content = content.substring(index + 1, content.length());
					int recordSplitor = record.indexOf("#@#");
					if (recordSplitor == -1)
						break;
					item.shareId = Integer.parseInt(record.substring(0,
							recordSplitor));
					// Boolean.parseBoolean returns false for anything other than a
					// case-insensitive "true".
					item.enabled = Boolean.parseBoolean(record.substring(
							recordSplitor + "#@#".length(), record.length()));
					// Ids outside this switch keep iconRes and labelRes at 0 but are still added.
					switch (item.shareId) {
					case 2:
						item.iconRes = com.seldefen.network.R.drawable.share_weichat;
						item.labelRes = com.seldefen.network.R.string.Image_Share_Wechat;
						break;
					case 6:
						item.iconRes = com.seldefen.network.R.drawable.share_facebook;
						item.labelRes = com.seldefen.network.R.string.Image_Share_Facebook;
						break;
					case 5:
						item.iconRes = com.seldefen.network.R.drawable.share_twitter;
						item.labelRes = com.seldefen.network.R.string.Image_Share_Twitter;
						break;
					case 3:
						item.iconRes = com.seldefen.network.R.drawable.share_qq;
						item.labelRes = com.seldefen.network.R.string.No_Use_QQ;
						break;
					case 9:
						item.iconRes = com.seldefen.network.R.drawable.share_email;
						item.labelRes = com.seldefen.network.R.string.Configure_Alarm_Trigger_Email;
						break;
					case 7:
						item.iconRes = com.seldefen.network.R.drawable.share_more;
						item.labelRes = com.seldefen.network.R.string.Image_Share_Configure;
						break;
					case 8:
						item.iconRes = com.seldefen.network.R.drawable.share_whatsapp;
						item.labelRes = com.seldefen.network.R.string.No_Use_WhatsApp;
						break;

					}
					shareItems.add(item);
				}

				// A file written under the other tencent setting, or a cut-short file, has the
				// wrong count. In that case the whole list is replaced by defaults, and the
				// defaults are not written back here.
				if (shareItems.size() != maxShareCount) {
					shareItems.clear();
					buildDefaultItems();
				}
			} else {
				buildDefaultItems();
			}
		} else {
			buildDefaultItems();
		}

		enabledShareItems = new ArrayList<WXEntryActivity.ShareItem>();
		refreshEnabledItems();
		downloadHints = new ArrayList<String>();
		downloadHints.add(getResources().getString(
				com.seldefen.network.R.string.Image_Share_Download_URL));
		downloadHints.add(getResources().getString(
				com.seldefen.network.R.string.Image_Share_Download_QRCode));
	}

	/**
	 * Appends every target as enabled: 5, 6 and 8, then 2 and 3 when the tencent flag is set, then
	 * 9 and 7. This gives 7 or 5 items, matching maxShareCount. It only appends, so callers clear
	 * shareItems first when it may hold entries.
	 */
	private void buildDefaultItems() {

		shareItems.add(new ShareItem(5,
				com.seldefen.network.R.drawable.share_twitter,
				com.seldefen.network.R.string.Image_Share_Twitter, true));
		shareItems.add(new ShareItem(6,
				com.seldefen.network.R.drawable.share_facebook,
				com.seldefen.network.R.string.Image_Share_Facebook, true));
		shareItems.add(new ShareItem(8,
				com.seldefen.network.R.drawable.share_whatsapp,
				com.seldefen.network.R.string.No_Use_WhatsApp, true));

		 if(ScreenMetrics.tencent){
		shareItems.add(new ShareItem(2,
				com.seldefen.network.R.drawable.share_weichat,
				com.seldefen.network.R.string.Image_Share_Wechat, true));
		shareItems.add(new ShareItem(3,
				com.seldefen.network.R.drawable.share_qq,
				com.seldefen.network.R.string.No_Use_QQ, true));
		 }
		shareItems.add(new ShareItem(9,
				com.seldefen.network.R.drawable.share_email,
				com.seldefen.network.R.string.Configure_Alarm_Trigger_Email, true));
		shareItems.add(new ShareItem(7,
				com.seldefen.network.R.drawable.share_more,
				com.seldefen.network.R.string.Image_Share_Configure, true));

	}

	/**
	 * Overwrites the config file with one id#@#enabled line per item, in shareItems order, which
	 * is the format loadShareItems reads back. Returns false if the file cannot be ensured or the
	 * write throws.
	 */
	private boolean saveShareItems() {
		FileWriter fileWriter = null;
		try {
			if (!ScreenMetrics.ensureFile(ScreenMetrics.shareConfigFile))
				return false;
			fileWriter = new FileWriter(ScreenMetrics.dataPath
					+ ScreenMetrics.shareConfigFile, false);

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < shareItems.size(); i++) {
				ShareItem item = (ShareItem) shareItems.get(i);

				// Null entries are skipped rather than written.
				if (item != null) {
					buffer.append(item.shareId);
					buffer.append("#@#");
					buffer.append(item.enabled);
					buffer.append("\r\n");
				}
			}

			fileWriter.write(buffer.toString());
			// The finally block still closes the writer before true is returned, and FileWriter's
			// close flushes the buffered text to disk.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;

	}

	/**
	 * Keeps the order of shareItems. The grid adapter holds this same list object, so callers must
	 * notify it afterwards.
	 */
	private void refreshEnabledItems() {
		enabledShareItems.clear();
		for (int i = 0; i < shareItems.size(); i++) {
			if (shareItems.get(i).enabled) {
				enabledShareItems.add(shareItems.get(i));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears every notification this app has posted, each time the screen comes forward.
		NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		int orientation = getResources().getConfiguration().orientation;
		// Shows the gesture lock if a foreground return was flagged since the last check.
		showGestureLock();
	}

	/**
	 * Does nothing unless pendingRefresh is set. When the lock is enabled and not skipped, the
	 * first call creates the lock view over the whole root. Later calls re-add the existing view
	 * so it sits above whatever setupViews rebuilt. Both paths then refresh it and call
	 * setGesturePswLockState(2).
	 */
	private void showGestureLock() {
		if (pendingRefresh) {
			if (ScreenMetrics.gestureLockEnabled && !ScreenMetrics.gestureLockSkipped) {
				if (gestureView == null) {
					gestureView = new GestureLockView(this, this, this);
					if (rootLayout != null) {
						// The lock view is laid out in portrait. When the cached size is
						// landscape, the shared ScreenMetrics values are swapped and the status
						// bar height is subtracted, so 2400 by 1080 with a 60 px bar becomes 1080
						// by 2340. The change is global and stays for every other reader of
						// ScreenMetrics.
						if (ScreenMetrics.screenWidth > ScreenMetrics.screenHeight) { 
							int iWidth = ScreenMetrics.screenWidth;
							ScreenMetrics.screenWidth = ScreenMetrics.screenHeight;
							ScreenMetrics.screenHeight = iWidth-ScreenMetrics.statusBarHeight;
						}
						rootLayout
								.addView(
										gestureView,
										new AbsoluteLayout.LayoutParams(
												ScreenMetrics.screenWidth,
												ScreenMetrics.screenHeight, 0, 0));
					}
					gestureView.initialize();
				} else {
					if (rootLayout != null) {
						// Removing before adding puts the view last among rootLayout's children,
						// so it is drawn on top. It also avoids adding a view that already has a
						// parent, which addView rejects.
						rootLayout.removeView(gestureView);
						rootLayout.addView(gestureView);
					}
					gestureView.reset();
					gestureView.setVisibility(View.VISIBLE);
					gestureView.bringToFront();
				}
				gestureView.refresh();
				gestureView.setGesturePswLockState(2);
				pendingRefresh = false;
			} else {
				pendingRefresh = false;
			}
			// Cleared whenever a flagged return is handled, even when no lock is shown.
			ScreenMetrics.returnedFromBackground = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (statusReceiver != null)
			statusReceiver.unregister();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Closes the screen with RESULT_CANCELED and the launching intent as data in every case. Kind
	 * 5 slides out to the right and first deletes the converted snapshot, unless conversion
	 * returned the source path itself, so the caller's own file is kept.
	 */
	@SuppressLint("NewApi")
	private void finishActivity() {
		if (shareType == 5) {
			// the masked snapshot is a temporary file
			if (!imagePath.equals(getIntent().getStringExtra("share_mask_path"))) {
				File imageFile = new File(imagePath);
				if (imageFile.exists()) {
					imageFile.delete();
				}
			}
			setResult(RESULT_CANCELED, getIntent());
			finish();
			overridePendingTransition(com.seldefen.network.R.anim.right_in,
					com.seldefen.network.R.anim.right_out);
		} else {
			setResult(RESULT_CANCELED, getIntent());
			finish();
			overridePendingTransition(com.seldefen.network.R.anim.push_up_in,
					com.seldefen.network.R.anim.push_up_out);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the settings overlay open, back closes it and saves the edits instead of leaving;
		// the event is consumed so the activity stays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (overlayLayout != null) {
				resetToShareList();
				return true;
			}
			// Otherwise the activity is finished here, and the event still passes on to the
			// default handling.
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Passed to convertImage for kind 5. It is read in onCreate, after this initializer has
	 * already run.
	 */
	private boolean useMask = true;

	/**
	 * Rebuilds the whole view tree for the current orientation; it runs from onCreate and again on
	 * every handled configuration change. It reuses rootLayout, clears its children and places the
	 * target grid. It then adds either the title, back button and preview for kind 5, or a cancel
	 * bar for the other kinds, and finally rebuilds the overlay if it was open.
	 */
	private void setupViews() {

		orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape hides the status bar so the layout can use the full screen height from
			// ScreenMetrics.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		applyLayoutSizes();

		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
		} else {
			rootLayout = new BaseView(this);
			rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
		}
		// Top edge of the grid. Kind 5 has no cancel bar, so its grid sits at the bottom of the
		// screen; otherwise the grid sits just above the bottom bar. For example, height 2400, bar
		// 190 and grid 606 give 2400 - 190 - 606 = 1604.
		int posY = (shareType == 5 ? ScreenMetrics.screenHeight
				: ScreenMetrics.screenHeight - bottomBarHeight)
				- gridHeight;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape makes a new adapter on every build, always on the same enabledShareItems
			// list, so the field resetToShareList notifies is the one currently shown.
			shareGridAdapter = new ShareGridAdapter(this, enabledShareItems);
			HorizontialListView showView = new HorizontialListView(this);

			showView.setAdapter(shareGridAdapter);
			showView.setBackgroundColor(getResources().getColor(
					com.seldefen.network.R.color.common_list_bg));
			rootLayout.addView(showView, new AbsoluteLayout.LayoutParams(
					ScreenMetrics.screenWidth, gridHeight, 0, posY));
		} else {
			GridView showView = new GridView(this);
			// Portrait keeps any existing adapter. It was built on the same list, so its data is
			// still current.
			if (shareGridAdapter == null)
				shareGridAdapter = new ShareGridAdapter(this, enabledShareItems);
			
			showView.setAdapter(shareGridAdapter);
			rootLayout.addView(showView, new AbsoluteLayout.LayoutParams(
					ScreenMetrics.screenWidth, gridHeight, 0, posY));
			showView.setNumColumns(4);
			showView.setVerticalScrollBarEnabled(false);
			showView.setHorizontalSpacing(0);
			showView.setVerticalSpacing(0);
			// A transparent selector hides the default press highlight on cells.
			showView.setSelector(new ColorDrawable(0));
			showView.setBackgroundColor(getResources().getColor(
					com.seldefen.network.R.color.common_list_bg));		
		}
		if (shareType == 5) {
			rootLayout.setBackgroundColor(getResources().getColor(
					com.seldefen.network.R.color.common_background));
			titleText = rootLayout.addTextView(
					this,
					rootLayout,
					getResources().getString(
							com.seldefen.network.R.string.Help_Live_Enter_Image_View),
					getResources().getColor(
							com.seldefen.network.R.color.common_title_text),
					ScreenMetrics.titleTextSize, Gravity.CENTER, ScreenMetrics.screenWidth,
					titleBarHeight, 0, 0, 1);
			titleText
					.setBackgroundColor(getResources().getColor(
							com.seldefen.network.R.color.common_title_bg));
			returnButton = rootLayout.addImageButton(
					this,
					rootLayout,
					com.seldefen.network.R.drawable.returnbtn_white,
					com.seldefen.network.R.drawable.returnbtn_clicked,
					-1,
					false,
					new ButtonCallback() {

						@Override
						public void onButtonClick(View button, boolean isChecked) {
							onClick(button);
						}

					}, titleBtnSize + titleBtnPadding * 2, titleBtnSize,
					titleBarHeight, titleBtnHeight, 0, 0);
			// Id 1 routes the click through onClick to finishActivity, as the cancel bar does for
			// the other kinds.
			returnButton.setId(1);

			// The preview fills the space between the title bar and the grid.
			ImageView showImageView = rootLayout
					.addImageView(this, rootLayout, 0, ScreenMetrics.screenWidth,
							ScreenMetrics.screenHeight - titleBarHeight - gridHeight, 0,
							titleBarHeight, 1);
			CommonUtils.displayThumbnail(imagePath, showImageView);
			showImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			cancelButton = rootLayout.addTextView(
					this,
					rootLayout,
					getResources().getString(
							com.seldefen.network.R.string.Free_Version_Alert_Cancel),
					getResources().getColor(
							com.seldefen.network.R.color.common_text),
					ScreenMetrics.textSize, Gravity.CENTER, ScreenMetrics.screenWidth,
					bottomBarHeight, 0, ScreenMetrics.screenHeight - bottomBarHeight, 1);
			// A one-pixel divider on the top edge of the cancel bar.
			rootLayout.addTextView(this, rootLayout, "", ScreenMetrics.screenWidth, lineHeight, 0,
					ScreenMetrics.screenHeight - bottomBarHeight, 1).setBackgroundColor(
					getResources().getColor(
							com.seldefen.network.R.color.common_line));
			cancelButton
					.setBackgroundResource(com.seldefen.network.R.drawable.cfg_btn_click);
			cancelButton.setId(1);
			cancelButton.setOnClickListener(this);

			// The root also carries id 1, so a tap that reaches the root itself closes the screen.
			rootLayout.setId(1);
			rootLayout.setOnClickListener(this);
		}

		setContentView(rootLayout);

		// removeAllViews above detached any open overlay. It is dropped and built again at the new
		// sizes. Toggles already made survive, because the list adapter edits the same ShareItem
		// objects that shareItems holds.
		if (overlayLayout != null) {
			overlayLayout.removeAllViews();
			overlayLayout = null;
			showOverlay();

		}

	}

	@Override
	public void onClick(View v) {
		// Id 1 is the close control (cancel bar, root, or the kind 5 back button); id 2 is the
		// overlay's back button.
		if (v.getId() == 1) {
			finishActivity();
		} else if (v.getId() == 2) {
			resetToShareList();
		}
	}

	/**
	 * Closes the overlay and commits its edits: shareItems takes the list adapter's entries, the
	 * enabled subset is rebuilt in place for the grid, and the file is rewritten. It reads
	 * shareListAdapter, so it is reached only while the overlay exists, from its back button or
	 * the back key.
	 */
	private void resetToShareList() {
		if (overlayLayout != null) {
			rootLayout.removeView(overlayLayout);
			overlayLayout.removeAllViews();
			overlayLayout = null;
		}
		shareItems.clear();
		shareItems.addAll(shareListAdapter.getItems());
		refreshEnabledItems();
		shareGridAdapter.notifyDataSetChanged();
		saveShareItems();
	}

	/**
	 * Lays a full-size settings page over the root: a title bar with a back button (id 2) and a
	 * list of every target with its switch. The grid's set of targets changes only when
	 * resetToShareList rebuilds the enabled list.
	 */
	private void showOverlay() {
		overlayLayout = new AbsoluteLayout(this);
		overlayLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		overlayLayout.setBackgroundColor(getResources().getColor(
				com.seldefen.network.R.color.common_background_single));
		rootLayout.addView(overlayLayout);

		AbsoluteLayout titleBar = new AbsoluteLayout(this);
		titleBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ScreenMetrics.screenWidth, titleBarHeight, 0, 0));
		titleBar.setBackgroundColor(getResources().getColor(
				ScreenMetrics.titleBarColor));
		overlayLayout.addView(titleBar);

		ImageView backButton = new ImageView(this);
		backButton.setLayoutParams(new AbsoluteLayout.LayoutParams(titleBtnSize
				+ titleBtnPadding * 2, titleBarHeight, 0, 0));
		// The vertical padding centres the icon in the bar; a 120 px bar with a 100 px icon gets
		// 10 px above and below.
		backButton.setPadding(titleBtnPadding, (titleBarHeight - titleBtnHeight) / 2,
				titleBtnPadding, (titleBarHeight - titleBtnHeight) / 2);
		backButton.setScaleType(ImageView.ScaleType.FIT_XY);
		backButton.setImageResource(com.seldefen.network.R.drawable.returnbtn_white);
		backButton.setId(2);
		titleBar.addView(backButton);
		backButton.setOnClickListener(this);

		ListView showListView = new ListView(this);
		showListView.setCacheColorHint(0);
		showListView.setScrollingCacheEnabled(false);
		showListView.setBackgroundColor(Color.TRANSPARENT);
		showListView.setDividerHeight(0);
		showListView
				.setSelector(com.seldefen.network.R.drawable.info_listview_shape);
		// A new adapter on each open; this is the one resetToShareList reads back later.
		shareListAdapter = new ShareListAdapter(this, shareItems);
		showListView.setAdapter(shareListAdapter);
		overlayLayout.addView(showListView,
				new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth,
						ScreenMetrics.screenHeight - titleBarHeight, 0, titleBarHeight));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// While a lock is pending and enabled, a turn to landscape is ignored entirely. The
		// current layout stays, and the lock is handled on the next resume.
		if (ScreenMetrics.gestureLockEnabled && pendingRefresh) {

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				return;

		}
		// Sizes are re-read before rebuilding, and the lock check runs afterwards, so a re-added
		// lock view lands above the new children.
		ScreenMetrics.refreshScreenSize(this);
		setupViews();

		showGestureLock();
	}

	@Override
	public void onError(String statusText, int statusType) {
	};

	public void onShareEvent(DeviceInfo device, int eventType) {

	}

	@Override
	public void onEvent(ServerClient client, DeviceInfo device,
			int eventType) {
		// Server events are passed on only while the lock view is shown.
		if (gestureView != null && gestureView.getVisibility() == View.VISIBLE)
			gestureView.onServerEvent(client, device, eventType);
	}

	/**
	 * Called from the status receiver when the app returns to the foreground. It only flags
	 * pendingRefresh, and tells a lock view that is already visible.
	 */
	public void onAppReady() {
		pendingRefresh = true;
		if (gestureView != null && gestureView.getVisibility() == View.VISIBLE) {
			gestureView.onAppReturn();
		}
	}

	/**
	 * Called by the lock view when it is dismissed. Orientation is handed back to the sensor and
	 * the pending flag is cleared, so the lock does not reappear on the next resume.
	 */
	@Override
	public void hideGestureView(boolean fromBuildKey) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (gestureView != null) {
			gestureView.setVisibility(View.INVISIBLE);
			pendingRefresh = false;
		}
		return;
	}

	/**
	 * Shows the enabled targets as icon-over-label cells and starts the share when an icon is
	 * tapped. Its list is the activity's enabledShareItems object, so it reflects
	 * refreshEnabledItems once notifyDataSetChanged is called. Cell sizes and the landscape branch
	 * come from the activity's fields at bind time.
	 */
	class ShareGridAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ShareItem> items;

		public ShareGridAdapter(Context context, ArrayList<ShareItem> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// An empty list yields null instead of an index error.
			if (items.size() == 0)
				return null;
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ShareGridHolder holder;
			// Cells are built once and reused through the holder kept in the tag. The two
			// orientation branches differ only in the portrait top padding set here.
			if (view == null) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					holder = new ShareGridHolder();
					holder.row = new LinearLayout(context);
					holder.row.setGravity(Gravity.CENTER);
					holder.row.setOrientation(LinearLayout.VERTICAL);

					holder.icon = new ImageView(context);
					holder.icon.setLayoutParams(new ViewGroup.LayoutParams(
							itemIconSize, itemIconSize));

					holder.row.addView(holder.icon);

					holder.label = new TextView(context);
					holder.label.setGravity(Gravity.CENTER);
					holder.label.setLayoutParams(new ViewGroup.LayoutParams(
							itemTextWidth, itemTextHeight));
					holder.label.setTextSize(ScreenMetrics.textSizeSmall);
					holder.label.setTextColor(getResources().getColor(
							com.seldefen.network.R.color.common_text));
					holder.row.addView(holder.label);

					view = holder.row;
					view.setTag(holder);
				} else {
					holder = new ShareGridHolder();
					holder.row = new LinearLayout(context);
					holder.row.setGravity(Gravity.CENTER);
					holder.row.setPadding(0, itemPadding, 0, 0);
					holder.row.setOrientation(LinearLayout.VERTICAL);

					holder.icon = new ImageView(context);
					holder.icon.setLayoutParams(new ViewGroup.LayoutParams(
							itemIconSize, itemIconSize));

					holder.row.addView(holder.icon);

					holder.label = new TextView(context);
					holder.label.setGravity(Gravity.CENTER);
					holder.label.setLayoutParams(new ViewGroup.LayoutParams(
							itemTextWidth, itemTextHeight));
					holder.label.setTextSize(ScreenMetrics.textSizeSmall);
					holder.label.setTextColor(context.getResources().getColor(
							com.seldefen.network.R.color.common_text));
					holder.row.addView(holder.label);

					view = holder.row;
					view.setTag(holder);
				}
			} else {
				holder = (ShareGridHolder) view.getTag();
			}

			// In landscape the padding is set on every bind, because recycled cells move between
			// positions. The first cell gets 1.5 margins on the left, inner cells 2 margins, and
			// the last cell 1.5 margins on the right only. With a single item, position 0 takes
			// the first case.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (position == 0) {
					holder.row.setPadding(itemMargin * 3 / 2, itemPadding, 0,
							itemPadding);
				} else if (position < items.size() - 1 && position > 0) {
					holder.row.setPadding(itemMargin * 2, itemPadding, 0,
							itemPadding);
				} else if (position == items.size() - 1) {
					holder.row.setPadding(0, itemPadding, itemMargin * 3 / 2,
							itemPadding);
				}
			}
			boolean isEnabled = items.get(position).enabled;
			final int shareId = items.get(position).shareId;
			int iconRes = items.get(position).iconRes;
			int labelRes = items.get(position).labelRes;
			holder.icon.setImageResource(iconRes);
			holder.label.setText(context.getResources().getString(labelRes));

			// A new listener on each bind captures this cell's shareId, so a recycled cell acts
			// for its current target.
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {

					// 7: open the share settings list
					if (shareId == 7) {
						handler.sendEmptyMessage(Monitor_Show_Share_List);
						return;
					}

					// 9: e-mail
					if (shareId == 9) {
						// E-mail path: targets a handler whose package name starts with
						// com.android.email if one is installed, and otherwise lets the user pick
						// from a chooser. Kinds 1 and 5 attach the image file; kinds 2 and 4 send
						// the text.
						Intent intent = new Intent(Intent.ACTION_SEND);
						switch (shareType) {
						case 1:
						case 5: {
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_EMAIL, "");
							intent.putExtra(Intent.EXTRA_SUBJECT, "");
							intent.putExtra(Intent.EXTRA_STREAM,
									ShareFileUtils.getFileUri(WXEntryActivity.this, "image/*", new File(imagePath)));
							PackageManager packageManager = getPackageManager();
							List<ResolveInfo> activities = packageManager
									.queryIntentActivities(intent,
											PackageManager.MATCH_DEFAULT_ONLY);
							// queryIntentActivities lists only activities that accept this exact
							// intent, so the loop chooses among real handlers.
							boolean isIntentSafe = activities.size() > 0;
							if (isIntentSafe) {
								for (ResolveInfo resolver : activities) {
									if (resolver.activityInfo.packageName
											.startsWith("com.android.email")) {
										intent.setClassName(
												resolver.activityInfo.packageName,
												resolver.activityInfo.name);
										startActivity(intent);
										return;
									}
								}
							}
							startActivity(Intent.createChooser(intent, ""));

						}
							break;
						case 2:
						case 4: {
							intent.setType("text/plain");
							String text = shareType == 4 ? shareText : shareDescription + shareUrl;
							intent.putExtra(Intent.EXTRA_SUBJECT, "");
							intent.putExtra(Intent.EXTRA_TEXT, text);

							PackageManager packageManager = getPackageManager();
							List<ResolveInfo> activities = packageManager
									.queryIntentActivities(intent,
											PackageManager.MATCH_DEFAULT_ONLY);
							boolean isIntentSafe = activities.size() > 0;
							if (isIntentSafe) {
								for (ResolveInfo resolver : activities) {
									if (resolver.activityInfo.packageName
											.startsWith("com.android.email")) {
										intent.setClassName(
												resolver.activityInfo.packageName,
												resolver.activityInfo.name);
										startActivity(intent);
										return;
									}
								}
							}
							startActivity(Intent.createChooser(intent, ""));

						}
							break;

						default:
							break;
						}
						// Kinds other than 1, 2, 4 and 5 reach here without sending anything.
						return;
					}

					// For every other target, the payload intent is built by share kind and then
					// aimed at the target's app below.
					Intent intent = null;
					switch (shareType) {
					case 5:
					case 1: {
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM,
								ShareFileUtils.getFileUri(WXEntryActivity.this, "image/*", new File(imagePath)));

						if (shareId == 8) {
							// WhatsApp gets the image through the media store, when the store takes it
							Bitmap bt = BitmapFactory.decodeFile(imagePath);
							// A null bitmap skips the insert. A null result from insertImage keeps
							// the earlier file-URI intent unchanged.
							String path = bt == null ? null : MediaStore.Images.Media.insertImage(getContentResolver(), bt, "title", null);
							if (path != null) {
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("image/*");
								intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
							}
							ShareFileUtils.getFileUri(WXEntryActivity.this, "image/*", new File(imagePath));
						}
					}
						break;
					case 2:
					case 4: {
						// Kind 4 sends shareText; kind 2 sends the description directly followed
						// by the URL.
						String text = shareType == 4 ? shareText : shareDescription + shareUrl;
						intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
					}
						break;
					default:
						break;
					}

					// Each target restricts the intent to its app by package, or to a fixed
					// activity by component. Targets 9 and 7 never get here because they return
					// above.
					switch (shareId) {

					case 8: {

						if (intent != null)
							intent.setPackage("com.whatsapp");
					}
						break;
					case 6: {

						if (intent != null)
							intent.setPackage("com.facebook.katana");
					}
						break;
					case 9:
						break;
					case 5: {

						if (intent != null)
							intent.setPackage("com.twitter.android");
					}
						break;
					case 2: {
						ComponentName componentName = new ComponentName(
								"com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
						if (intent != null)
							intent.setComponent(componentName);

					}
						break;

					case 4: {
						ComponentName componentName = new ComponentName(
								"com.tencent.mm",
								"com.tencent.mm.ui.tools.ShareToTimeLineUI");

						if (intent != null)
							intent.setComponent(componentName);
					}
						break;
					case 3: {
						ComponentName componentName = new ComponentName(
								"com.tencent.mobileqq",
								"com.tencent.mobileqq.activity.JumpActivity");

						if (intent != null)
							intent.setComponent(componentName);
					}
						break;
					case 7:
						break;
					default:
						break;

					}
					try {
						// If no installed app matches, the failure goes through the handler as
						// errorTypeNoApp and shows the install toast.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Message msg = handler.obtainMessage();
						msg.obj = ShareItem.errorTypeNoApp;
						msg.what = Monitor_Share_Failed;
						handler.sendMessage(msg);
					}

				}
			});

			return view;
		}

		class ShareGridHolder {
			LinearLayout row;
			ImageView icon;
			TextView label;

			public ShareGridHolder() {
			}
		}

	}

	/**
	 * Backs the overlay's settings list. It copies the given list into a new ArrayList but shares
	 * the ShareItem objects, so a switch toggle writes enabled straight onto the items in
	 * shareItems.
	 */
	class ShareListAdapter extends BaseAdapter {

		private ArrayList<ShareItem> items;
		private Context context;

		public ShareListAdapter(Context context, ArrayList<ShareItem> items) {
			this.items = new ArrayList<WXEntryActivity.ShareItem>();
			this.items.addAll(items);
			this.context = context;

		}

		/**
		 * Returns the live internal list, not a copy; resetToShareList copies its entries back
		 * into shareItems.
		 */
		public ArrayList<ShareItem> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ShareListHolder holder;
			if (view == null) {

				// Each row is an absolute layout: the icon at the left margin, the label after it,
				// the switch at the right edge and a one-pixel line along the bottom. The icon and
				// switch are centred vertically by (rowHeight - height) / 2.
				AbsoluteLayout itemView = new AbsoluteLayout(context);
				itemView.setLayoutParams(new AbsListView.LayoutParams(
						ScreenMetrics.screenWidth, rowHeight));
				view = itemView;
				holder = new ShareListHolder();
				holder.icon = new ImageView(context);
				itemView.addView(holder.icon,
						new AbsoluteLayout.LayoutParams(iconSize, iconSize,
								itemMargin, (rowHeight - iconSize) / 2));
				holder.switchButton = new SwitchView(context);
				holder.label = new TextView(context);
				holder.label.setTextSize(ScreenMetrics.textSize);
				holder.label.setTextColor(context.getResources().getColor(
						com.seldefen.network.R.color.common_text));
				holder.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// The label width is what remains after the icon, the switch and two margins, and
				// the label starts one margin past the icon.
				itemView.addView(holder.label,
						new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth
								- itemMargin * 2 - iconSize - switchWidth,
								rowHeight, iconSize + itemMargin * 2, 0));

				itemView.addView(holder.switchButton,
						new AbsoluteLayout.LayoutParams(switchWidth,
								smallIconHeight, ScreenMetrics.screenWidth - itemMargin
										- switchWidth,
								(rowHeight - smallIconHeight) / 2));
				holder.switchButton.setStyle(null, 1);
				holder.line = new ImageView(context);
				itemView.addView(holder.line,
						new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth
								- itemMargin * 2, lineHeight, itemMargin,
								rowHeight - lineHeight));
				holder.line.setBackgroundColor(context.getResources().getColor(
						com.seldefen.network.R.color.common_line));

				view.setTag(holder);
			} else {
				holder = (ShareListHolder) view.getTag();
			}

			ShareItem item = items.get(position);
			// the settings entry itself is not listed
			if (item.shareId == 7) {
				// GONE keeps the row in the adapter, so positions still match shareItems and the
				// entry is saved with the rest.
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			holder.switchButton.setChecked(item.enabled);
			holder.icon.setBackgroundResource(item.iconRes);
			holder.label.setText(context.getResources().getString(item.labelRes));

			// The listener is replaced on each bind with this row's position, so a recycled switch
			// writes to its current item.
			holder.switchButton.setSwitchListener(new CellCheckListener() {

				@Override
				public void onCellChecked(SwitchView button, int switchState,
						boolean isChecked) {
					items.get(position).enabled = isChecked;
				}
			});
			return view;
		}

		class ShareListHolder {
			ImageView icon;
			TextView label;
			SwitchView switchButton;
			ImageView line;
		}

	}

	/**
	 * Handler message codes: 0 opens the settings overlay, 111 shows a share failure toast.
	 */
	final int Monitor_Show_Share_List = 0;
	final int Monitor_Share_Failed = 111;

	/**
	 * One share target: a numeric id that selects the destination app in the grid's click handler,
	 * its icon and label resources, and whether it appears in the grid. The ids used here are 2,
	 * 3, 5, 6, 8 and 9, plus 7 for the settings entry.
	 */
	class ShareItem {
		public int shareId;
		public int iconRes;
		public int labelRes;
		public boolean enabled;

		/**
		 * Values carried in msg.obj of a failure message. The handler shows a generic failure
		 * toast for the first and an install prompt for the second.
		 */
		static final int errorTypeFail = 2;
		static final int errorTypeNoApp = 7;

		/**
		 * Used by the file parser, which fills the fields afterwards. Until then enabled is false
		 * and the resource ids are 0.
		 */
		public ShareItem() {
		}

		public ShareItem(int shareId, int iconRes, int labelRes,
				boolean enabled) {

			this.shareId = shareId;
			this.iconRes = iconRes;
			this.labelRes = labelRes;
			this.enabled = enabled;
		}

	}

}
