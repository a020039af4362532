/*
 * Builds a page that lists the app's saved pictures and videos on device storage, grouped by day
 * with the newest first. reload drives the scan through loadImageList: organizeImageFolders first
 * moves files from folders named by a bare known device name into folders named name#@#mac.
 * scanDeviceDirs, scanDeviceFolders and scanImageFiles then walk device, channel and file levels
 * into SearchItem records, and quickSort orders them by baseName. Toolbar buttons tick or invert
 * entries and ask for deletion, and onStart(10) removes the ticked files. relayout recomputes
 * every size from ScreenMetrics on creation and on rotation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.feedback.interfaceJNI;
import com.beldevo.network.ImageDayItem;
import com.beldevo.network.ImageItem;
import com.beldevo.network.ImageListView;
import com.beldevo.network.SearchFileActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldefen.network.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 本地图片管理界面
 */
@SuppressLint("NewApi")
@Deprecated
public class LocalImageManagePanel extends BaseView {

	private ImageToggleButton headerView;
	private ImageToggleButton moreButtonTop;
	private ImageToggleButton moreButtonBottom;
	private ImageToggleButton moreButtonLast;
	private ImageToggleButton moreButtonMiddle;

	private AbsoluteLayout contentLayout;
	private BaseView topPanel;
	private RoundTextButton sortPanel;
	private ImageView checkIconLeft;
	private EditText searchInput;
	private ImageView thumbIcon;
	private BaseView bottomBar;
	private ImageView bottomIcon;
	private ImageView lineTop;

	private ImageView overlayImage;
	private LinearLayout slidePanel;
	private BaseView sidePanel;
	private TextView leftTab;
	private TextView rightTab;
	private ImageView toggleIcon;
	private ImageView bottomLine;
	private ImageListView imageListView;
	private ListView imageList;
	private ImageView dividerLine;
	private AbsoluteLayout deviceContainer;
	private ImageView separatorLine;
	private TextView leftLabel;
	private TextView rightLabel;

	private ListScroller leftScroller;
	private ListScroller rightScroller;
	private BaseView loadingView;
	private TextView titleLabel;

	/**
	 * The sizes from here to iconOffset are filled by applyOrientationLayout and read by relayout
	 * and by the row adapter, so they hold nothing until the first relayout.
	 */
	private int barHeight;
	private int buttonSize;
	private int paddingSize;
	private int gapSize;
	private int sideMargin;
	private int lineHeight;
	private int itemMargin;
	private int contentWidth;
	private int listWidth;
	private int rowHeight;
	private int iconSize;
	private int bottomPanelHeight;
	private int topOffset;
	private int iconOffset;

	private ImageView topIcon;

	private ImageView sideIcon;

	private Handler uiHandler;
	/**
	 * Set back to zero after a delete and otherwise unused here.
	 */
	private int selectedCount;
	private DeviceListAdapter listAdapter;
	private ArrayList<ImageDayItem> imageGroups;
	private ArrayList<SearchItem> scannedRecords;
	private ArrayList<DeviceItem> deviceItems;
	private ArrayList<DeviceInfo> deviceInfos;

	/**
	 * Starts as the number of scanned records and drops by one for each file onStart deletes.
	 */
	private int pendingCount;
	/**
	 * Holds name#@#mac ids of known devices that have at least one listed file, with no repeats.
	 * getLocalImageDevices removes the ids it matches.
	 */
	ArrayList<String> pendingPaths;
	private boolean isHidden;

	/**
	 * Registration handle kept so onDestroy can unregister it exactly once.
	 */
	BroadcastReceiver mediaReceiver;
	/**
	 * Shared end listener for the leave animation; it casts the context to an Activity and
	 * finishes it.
	 */
	Animation.AnimationListener animationListener;

	/**
	 * The local files page: a top bar (back; invert, select all and delete the ticked files), the
	 * search field that opens the search, and the files by day, newest first.
	 */
	public LocalImageManagePanel(final Context context) {
		super(context);
		uiHandler = new Handler();
		// Snapshot of the known devices taken once here; every folder match and record label in
		// the scan is checked against this list.
		deviceInfos = ScreenMetrics.deviceManager.getDevices();
		scannedRecords = new ArrayList<SearchItem>();
		pendingPaths = new ArrayList<String>();
		setBackgroundColor(getResources().getColor(R.color.common_background));

		// One listener serves all toolbar buttons and tells them apart by view identity. The
		// delete button only raises a prompt tagged with request code 10, which onStart handles.
		ButtonCallback callback = new ButtonCallback() {
			@Override
			public void onButtonClick(View v, boolean state) {
				if (v == headerView) {
					onBackPressed();
				} else if (v == moreButtonBottom) {
					toastUtil.showPrompt(getResources().getString(R.string.FileManager_Confirm_Delete), 10);
				} else if (v == moreButtonMiddle) {
					imageListView.setCheckedAllOrNot();
				} else if (v == moreButtonTop) {
					imageListView.setDelChildListInvert();
				}
			}
		};
		// The title bar at the top, holding back, the three list actions, a hidden button and the
		// title.
		contentLayout = addLayout(context, this, 0, 0, 0, 0);
		contentLayout.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
		headerView = addImageButton(context, contentLayout, R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1, false, callback, 0, 0, 0, 0, 0, 0);
		moreButtonBottom = addImageButton(context, contentLayout, R.drawable.devicemanager_delete, R.drawable.devicemanager_delete_on, -1, false, callback, 0, 0, 0, 0, 0, 0);
		moreButtonMiddle = addImageButton(context, contentLayout, R.drawable.selected_all, R.drawable.select_no_bg, -1, false, callback, 0, 0, 0, 0, 0, 0);
		moreButtonTop = addImageButton(context, contentLayout, R.drawable.checked_on, R.drawable.checked_off, -1, false, callback, 0, 0, 0, 0, 0, 0);
		// The device filter (the slide panel) is not built: its button stays hidden.
		moreButtonLast = addImageButton(context, contentLayout, R.drawable.tick_on, R.drawable.tick_off, -1, false, callback, 0, 0, 0, 0, 0, 0);
		moreButtonLast.setVisibility(INVISIBLE);
		titleLabel = addTextView(context, contentLayout, getResources().getString(R.string.LiveView_File_Manager), 0, 0, 0, 0, 1);

		// The second bar holds the rounded search box; lineTop is added to the root view, and
		// relayout places it on the bottom edge of the title bar.
		topPanel = addLayout(context, this, 0, 0, 0, 0);
		lineTop = addImageView(context, this, 0, 0, 0, 0, 0, 1);
		lineTop.setBackgroundColor(getResources().getColor(R.color.common_line));
		sortPanel = addButton(context, topPanel, getResources().getColor(R.color.common_line), getResources().getColor(R.color.common_background),
			10, "", 0, ScreenMetrics.textSize, 0, 0, 0, 0);
		checkIconLeft = addImageView(context, topPanel, R.drawable.file_search_icon, 0, 0, 0, 0, 1);
		searchInput = addEditText(context, topPanel, "", 0, 0, 0, 0, 1, 1);
		searchInput.setHint(R.string.FileManager_Search);
		// With focus disabled, a tap never raises the keyboard; it goes to the click listener,
		// which opens the separate search screen.
		searchInput.setFocusable(false);
		searchInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchFileActivity.start(context);
			}
		});
		bottomBar = addLayout(context, topPanel, 0, 0, 0, 0);
		thumbIcon = addImageView(context, bottomBar, R.drawable.search_clear, 0, 0, 0, 0, 1);

		// The day-grouped list is added to the root view and positioned by relayout below both
		// bars.
		imageListView = new ImageListView(context, PullRefreshView.Mode.PULL_FROM_END);
		addView(imageListView);
		overlayImage = addImageView(context, this, 0, 0, 0, 0, 0, 1);
		// The overlay stays hidden unless a slide panel is showing; hideSlidePanel fades it out.
		overlayImage.setVisibility(INVISIBLE);
		animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((android.app.Activity) getContext()).finish();
			}
		};

		// A file deleted elsewhere (the search's big image) leaves the list.
		mediaReceiver = BroadcastHelper.register("delete.img.video", new BroadcastHelper.Callback() {
			@Override
			public void onReceive(android.content.Intent intent) {
				reload();
			}
		});
		// The order matters: the list gets its data first, relayout then creates loadingView
		// inside applyOrientationLayout, and only after that can loadingView be hidden.
		reload();
		relayout();
		loadingView.setVisibility(GONE);
	}

	/** Reads the files again and shows them by day, newest first. */
	private void reload() {
		// Both lists are cleared because loadImageList only appends to them; without this a reload
		// would double every record.
		scannedRecords.clear();
		pendingPaths.clear();
		loadImageList(scannedRecords, pendingPaths);
		// Must run after the scan, since it consumes the device ids the scan just added to
		// pendingPaths.
		deviceItems = getLocalImageDevices();
		imageGroups = new ArrayList<ImageDayItem>();
		for (SearchItem record : scannedRecords) {
			// Records are sorted by baseName, and baseName begins with the date, so same-day
			// records are adjacent. A new group is opened only when the date differs from the last
			// group's, giving one group per day.
			if (imageGroups.isEmpty() || !imageGroups.get(imageGroups.size() - 1).strDate.equals(record.date)) {
				ImageDayItem group = new ImageDayItem();
				group.strDate = record.date;
				imageGroups.add(group);
			}
			ImageItem item = new ImageItem();
			item.mPath = record.path;
			// Each item's caption is the record's deviceName (the device's deviceSn) followed by
			// its time.
			item.strInfo = record.deviceName + " " + record.time;
			imageGroups.get(imageGroups.size() - 1).mList.add(item);
		}
		pendingCount = scannedRecords.size();
		imageListView.setData(imageGroups);
	}

	private void applyOrientationLayout() {
		// Sizes are scaled from a 1136 by 640 design grid: the long screen side is divided by 1136
		// and the short side by 640, so landscape reads width against 1136 and portrait reads
		// height. For example, a width of 1080 gives listWidth = 1080 * 2 / 7 = 308.
		Configuration config = getContext().getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lineHeight = 1;
			barHeight = ScreenMetrics.width * Dimens.barHeight / 1136;
			buttonSize = ScreenMetrics.width * Dimens.buttonSize / 1136;
			paddingSize = buttonSize;
			itemMargin = ScreenMetrics.height * Dimens.itemMargin / 640;
			gapSize = ScreenMetrics.height * Dimens.gapSize / 640;
			sideMargin = ScreenMetrics.height * Dimens.itemMargin / 640;
			listWidth = ScreenMetrics.height * 2 / 7;
			rowHeight = ScreenMetrics.width * Dimens.rowHeight / 1136;
			// The room left for the search box after three margins and the title width.
			contentWidth = ScreenMetrics.width - itemMargin * 3 - listWidth;
			iconSize = ScreenMetrics.height * Dimens.gapSize / 640;

			// In landscape the slide panel fills everything below one bar; in portrait it takes
			// three fifths of the height.
			bottomPanelHeight = ScreenMetrics.height - barHeight;
			topOffset = ScreenMetrics.width * Dimens.topOffset / 1136;
			iconOffset = ScreenMetrics.width * Dimens.iconOffset / 1136;
		} else {
			lineHeight = 1;
			barHeight = ScreenMetrics.height * Dimens.barHeight / 1136;
			buttonSize = ScreenMetrics.height * Dimens.buttonSize / 1136;
			paddingSize = buttonSize;
			itemMargin = ScreenMetrics.width * Dimens.itemMargin / 640;
			gapSize = ScreenMetrics.width * Dimens.gapSize / 640;
			sideMargin = ScreenMetrics.width * Dimens.itemMargin / 640;
			listWidth = ScreenMetrics.width * 2 / 7;
			rowHeight = ScreenMetrics.height * Dimens.rowHeight / 1136;
			contentWidth = ScreenMetrics.width - itemMargin * 3 - listWidth;
			iconSize = ScreenMetrics.width * Dimens.gapSize / 640;
			bottomPanelHeight = ScreenMetrics.height * 3 / 5;
			topOffset = ScreenMetrics.height * Dimens.topOffset / 1136;
			iconOffset = ScreenMetrics.height * Dimens.iconOffset / 1136;
		}

		// The loading view is created on the first call only; later calls just resize it to the
		// new screen size.
		if (loadingView == null) {
			loadingView = showLoading(getContext(), this, ScreenMetrics.width, ScreenMetrics.height, 0, 0);
			loadingView.setBackgroundColor(getResources().getColor(R.color.common_background));
		} else
			loadingView.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, ScreenMetrics.height, 0, 0));
	}

	private void relayout() {
		int i;

		applyOrientationLayout();

		Configuration config = getContext().getResources().getConfiguration();
		// These icons exist only when bottomIcon was created, so the null check guards all three.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && bottomIcon != null) {
			bottomIcon.setVisibility(INVISIBLE);
			topIcon.setVisibility(INVISIBLE);
			sideIcon.setVisibility(INVISIBLE);
		}

		contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, barHeight, 0, 0));

		i = itemMargin;
		headerView.setLayout(paddingSize + itemMargin * 2, paddingSize, barHeight, paddingSize, 0, 0);
		// Buttons are placed right to left: i starts one button plus two margins in from the right
		// edge, and each next button moves left by buttonSize plus two margins.
		i = ScreenMetrics.width - itemMargin * 2 - paddingSize;
		moreButtonBottom.setLayout(paddingSize + itemMargin * 2, paddingSize, barHeight, paddingSize, i, 0);
		i -= buttonSize + itemMargin * 2;
		moreButtonMiddle.setLayout(paddingSize + itemMargin * 2, paddingSize, barHeight, paddingSize, i, 0);
		i -= buttonSize + itemMargin * 2;
		moreButtonTop.setLayout(paddingSize + itemMargin * 2, paddingSize, barHeight, paddingSize, i, 0);
		i -= buttonSize + itemMargin * 2;
		moreButtonLast.setLayout(paddingSize + itemMargin * 2, paddingSize, barHeight, paddingSize, i, 0);

		// The list starts under both bars at y = 2 * barHeight and takes the rest of the height.
		imageListView.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenMetrics.height - barHeight * 2,
			0, barHeight * 2));
		imageListView.refresh();

		topPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, barHeight, 0, barHeight));
		lineTop.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, lineHeight, 0, barHeight - lineHeight));

		// The rounded search box is centred vertically in the second bar and is contentWidth wide.
		sortPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, rowHeight, itemMargin, (barHeight - rowHeight) / 2));
		checkIconLeft.setLayoutParams(new AbsoluteLayout.LayoutParams(paddingSize, buttonSize, itemMargin + (rowHeight - buttonSize) / 2, (barHeight - buttonSize) / 2));

		// The text field starts after the search icon and leaves room on the right for the clear
		// icon, so its width subtracts both icon widths and the inset.
		searchInput.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth - paddingSize  - iconSize
				- (rowHeight - buttonSize), rowHeight, itemMargin + paddingSize + (rowHeight - buttonSize) / 2,
			(barHeight - rowHeight) / 2));
		// The clear icon sits in a box three icons wide, right-aligned inside the search box.
		// Inside that box thumbIcon is set 2 * iconSize from its left edge, the box's last icon
		// slot.
		bottomBar.setLayoutParams(new AbsoluteLayout.LayoutParams(iconSize * 3, barHeight, itemMargin + contentWidth - iconSize * 3 - (rowHeight - buttonSize) / 2, (barHeight - rowHeight) / 2));
		thumbIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(iconSize, iconSize, iconSize * 2, (rowHeight - iconSize) / 2));

		if (bottomIcon != null)
			bottomIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, ScreenMetrics.height - barHeight * 2, 0, barHeight * 2));
		overlayImage.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, ScreenMetrics.height, 0, 0));
		// The title is pinned to the right side of the top bar, listWidth wide.
		titleLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(listWidth, rowHeight, ScreenMetrics.width - itemMargin - listWidth, (barHeight - rowHeight) / 2));

		// Runs only when a slide panel exists; on this page it is never built, so the block is
		// skipped.
		if (slidePanel != null) {
			slidePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, bottomPanelHeight, 0, ScreenMetrics.height - bottomPanelHeight));
			sidePanel.setLayoutParams(new LinearLayout.LayoutParams(ScreenMetrics.width, ViewGroup.LayoutParams.WRAP_CONTENT));

			// y tracks the vertical stacking: tabs in the first barHeight, then a line, then the
			// scrollers and list.
			int y = barHeight;
			leftTab.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width / 2, barHeight, 0, 0));
			rightTab.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width / 2, barHeight, ScreenMetrics.width / 2, 0));
			toggleIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width / 9, lineHeight * 2, (ScreenMetrics.width - ScreenMetrics.width / 9) / 2, (barHeight - lineHeight * 2) / 2));
			bottomLine.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, lineHeight, 0, y));

			y += lineHeight;
			leftScroller.setPosition(0, y);
			rightScroller.setPosition(ScreenMetrics.width / 2, y);
			dividerLine.setLayoutParams(new LinearLayout.LayoutParams(ScreenMetrics.width, lineHeight));

			y += lineHeight;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenMetrics.width, ViewGroup.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			imageList.setLayoutParams(params);

			listAdapter.notifyDataSetChanged();

			separatorLine.setLayoutParams(new LinearLayout.LayoutParams(ScreenMetrics.width, lineHeight));
			deviceContainer.setLayoutParams(new LinearLayout.LayoutParams(ScreenMetrics.width, barHeight));
			leftLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width / 2, barHeight, 0, 0));
			rightLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width / 2, barHeight, ScreenMetrics.width / 2, 0));
		}
	}

	private void hideSlidePanel() {
		fadeOutView(overlayImage);
		slidePanel.clearAnimation();
		// Slides the panel down by three fifths of the screen height, the same as the portrait
		// panel height, while the overlay fades.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, ScreenMetrics.height * 3 / 5);
		animation.setDuration(300L);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility is set in a posted runnable after the animation ends; until then the
				// panel stays visible while it moves off screen.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						slidePanel.setVisibility(INVISIBLE);
					}
				});
			}
		});
		slidePanel.startAnimation(animation);
	}

	/**
	 * Fades the view from opaque to clear over 300 ms, then hides it along with topIcon and
	 * sideIcon.
	 */
	private void fadeOutView(final ImageView view) {
		view.clearAnimation();
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(300L);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(INVISIBLE);
						topIcon.setVisibility(INVISIBLE);
						sideIcon.setVisibility(INVISIBLE);
					}
				});
			}
		});
		view.startAnimation(animation);
	}

	// 加载图片列表
	private void loadImageList(ArrayList<SearchItem> sorted, ArrayList<String> paths) {
		// Three storage roots are tried in turn: the cache root, then the primary and secondary
		// dirs when present. Each gets appFolder and a trailing slash appended.
		final String separator = "/";
		final StringBuffer cacheBuffer = new StringBuffer();
		cacheBuffer.append(ScreenMetrics.cacheRoot);
		cacheBuffer.append(separator);
		cacheBuffer.append(ScreenMetrics.appFolder);
		cacheBuffer.append(separator);

		final String cachePath = cacheBuffer.toString();
		// Each root is reorganized before it is scanned, so files moved into name#@#mac folders
		// are found in the same pass.
		organizeImageFolders(cachePath);
		scanDeviceDirs(paths, sorted, cachePath, cachePath);

		if (ScreenMetrics.storage.getPrimaryDir() != null) {
			final StringBuffer primaryBuffer = new StringBuffer();
			primaryBuffer.append(ScreenMetrics.storage.getPrimaryDir());
			primaryBuffer.append(separator);
			primaryBuffer.append(ScreenMetrics.appFolder);
			primaryBuffer.append(separator);

			final String primaryPath = primaryBuffer.toString();
			organizeImageFolders(primaryPath);
			scanDeviceDirs(paths, sorted, primaryPath, primaryPath);
		}

		if (ScreenMetrics.storage.getSecondaryDir() != null) {
			final StringBuffer secondaryBuffer = new StringBuffer();
			secondaryBuffer.append(ScreenMetrics.storage.getSecondaryDir());
			secondaryBuffer.append(separator);
			secondaryBuffer.append(ScreenMetrics.appFolder);
			secondaryBuffer.append(separator);

			final String secondaryPath = secondaryBuffer.toString();
			organizeImageFolders(secondaryPath);
			scanDeviceDirs(paths, sorted, secondaryPath, secondaryPath);
		}

		// A single sort over the records from all roots, newest baseName first.
		quickSort(sorted, 0, sorted.size() - 1);
	}

	// 扫描设备目录
	private void scanDeviceDirs(ArrayList<String> paths, ArrayList<SearchItem> sorted, String path, String rootPath) {
		File root = new File(path);
		// listFiles returns null when the path is missing or not a directory, which ends the scan
		// of that root.
		File[] subDirs = root.listFiles();
		if (subDirs == null)
			return;

		int count = subDirs.length;
		for (int i = 0; i < count; i++) {
			if (!subDirs[i].isDirectory())
				continue;

			String name = subDirs[i].getName();
			// VideoView names a device's folder by this text encoded (buildRecordPath); a known device's is matched.
			for (DeviceInfo info : deviceInfos) {
				String folder = info.deviceName + "#@#" + info.address.replace(":", "_");
				if (name.equals(new String(interfaceJNI.getInstance().aes256_encrypt_string(Base64.encode(folder.getBytes(), Base64.NO_WRAP))).replaceAll("/", "@")))
					name = folder;
			}
			// Names of 17 characters or fewer are skipped; a bare device-name folder is exactly 17
			// long and is handled by organizeImageFolders instead.
			if (name.length() <= 17)
				continue;

			// Only names splitting into exactly two parts around #@# are scanned. The MAC's
			// underscores become colons again so it matches DeviceInfo.address in later
			// comparisons.
			String[] part = name.split("#@#");
			if (part.length == 2) {
				String device = part[0];
				String mac = part[1];
				mac = mac.replace("_", ":");
				scanDeviceFolders(sorted, subDirs[i].getPath(), rootPath, device, mac);
			}
		}
	}

	// 扫描设备文件夹
	private void scanDeviceFolders(ArrayList<SearchItem> sorted, String path, String rootPath, String device, String mac) {
		File root = new File(path);
		File[] subDirs = root.listFiles();
		if (subDirs == null)
			return;

		for (int i = 0, count = subDirs.length; i < count; i++) {
			if (!subDirs[i].isDirectory())
				continue;

			String name = subDirs[i].getName();
			scanImageFiles(sorted, subDirs[i].getPath(), rootPath, device, mac, name);
		}
	}

	// 扫描图像文件
	private void scanImageFiles(ArrayList<SearchItem> sorted, String path, String rootPath, String device, String mac, String folder) {
		String deviceId = device + "#@#" + mac;
		device.length();
		File root = new File(path);
		if (root == null)
			return;

		File[] subDirs = root.listFiles();
		if (subDirs == null)
			return;

		for (int i = 0, count = subDirs.length; i < count; i++) {
			if (!subDirs[i].isFile())
				continue;

			String name = subDirs[i].getAbsolutePath();
			// Absolute paths start with a slash, so the leading-dot test passes; paths containing
			// .avi, .mp4, .bmp or .png go on.
			if (name.indexOf(".") != 0 && (name.contains(".avi") || name.contains(".mp4") || name.contains(".bmp")) || name.contains(".png")) {
				// Any file whose path contains _watermark.png is deleted from disk and never
				// listed.
				if (name.indexOf("_watermark.png") != -1) {
					File file = new File(name);
					if (file.exists())
						file.delete();

					continue;
				}

				// For a 23-character name with a four-character extension such as .png, baseName
				// is 19 long: characters 0 to 9 become date, and characters 11 to 18 become time
				// with each '-' turned into ':'. A 26-character name gives a 22-long baseName.
				if (subDirs[i].getName().length() == 23 || subDirs[i].getName().length() == 26) {
					SearchItem item = new SearchItem();
					StringBuffer builder = new StringBuffer();

					// Labels the record with the matching device's deviceSn and notes the device
					// id once in pendingPaths. A record is kept below only if this leaves
					// deviceName non-empty.
					for (DeviceInfo info : deviceInfos) {
						if (info.deviceName.equals(device) && info.address.equals(mac)) {
							item.deviceName = info.deviceSn;
							if (!pendingPaths.contains(deviceId))
								pendingPaths.add(deviceId);
						}
					}

					if (item.deviceName != null && !item.deviceName.equals("")) {
						item.path = subDirs[i].getAbsolutePath();
						item.serialNumber = device;
						item.macAddress = mac;
						item.channelDir = folder;
						item.baseName = subDirs[i].getName().split("\\.")[0];

						if (item.baseName.length() >= 19 && item.baseName.length() <= 22) {
							item.date = item.baseName.substring(0, 10);
							item.time = item.baseName.substring(11, 19);
							item.time = item.time.replace("-", ":");
							String fullName = subDirs[i].getName();
							int pos = fullName.lastIndexOf("-");

							// The suffix is read only when the last '-' of the file name sits at
							// index 19. For a 22-long baseName, characters 20 and 21 become the
							// suffix.
							if (pos == 19) {
								String base = subDirs[i].getName().split("\\.")[0];
								item.suffix = base.substring(pos + 1);
							}

							// The key is date/deviceName/channel folder/time.
							item.key = builder.append(item.date).append("/").append(item.deviceName).append("/")
								.append(folder).append("/").append(item.time).toString();
							sorted.add(item);
						}
					}
				}
			}
		}
	}

	// 快速排序，按 baseName 降序
	private void quickSort(ArrayList<SearchItem> r, int low, int high) {
		if (low < high) {
			int i = partition(r, low, high);
			quickSort(r, low, i - 1);
			quickSort(r, i + 1, high);
		}
	}

	/**
	 * Takes r[low] as the pivot and moves items that compare greater to its left and smaller ones
	 * to its right, then writes the pivot into the gap and returns that index. For baseNames b, c,
	 * a the result is c, b, a with index 1 returned.
	 */
	private int partition(ArrayList<SearchItem> r, int low, int high) {
		SearchItem key = r.get(low);
		String baseName = r.get(low).baseName;

		while (low < high) {
			while (low < high && r.get(high).baseName.compareTo(baseName) <= 0) {
				high--;
			}

			r.set(low, r.get(high));
			while (low < high && r.get(low).baseName.compareTo(baseName) >= 0) {
				low++;
			}

			r.set(high, r.get(low));
		}

		r.set(low, key);
		return low;
	}

	/**
	 * Moves files out of each 17-character folder whose name equals a known device's deviceName
	 * into a sibling folder named name#@#mac, with the MAC's colons turned into underscores. The
	 * same channel subfolders are recreated there.
	 */
	private void organizeImageFolders(String path) {
		final String separator = "/";
		try {
			File root = new File(path);
			if (root == null)
				return;

			File[] subs = root.listFiles();
			if (subs == null)
				return;

			int count = subs.length;
			for (int i = 0; i < count; i++) {
				if (!subs[i].isDirectory())
					continue;

				// Only folders whose name is exactly 17 characters are candidates.
				if (subs[i].getName().length() != 17)
					continue;

				for (DeviceInfo info : deviceInfos) {
					if (info.deviceName.equals(subs[i].getName())) {
						StringBuilder builder = null;
						File newDirectory = new File(subs[i].getPath() + "#@#" + info.address.replace(":", "_"));
						if (!newDirectory.exists())
							newDirectory.mkdir();

						File root2 = new File(subs[i].getPath());
						File[] sub2Dirs = root2.listFiles();
						// A device folder with no entries is skipped; it is neither moved nor
						// deleted.
						if (sub2Dirs == null || sub2Dirs.length < 1)
							continue;

						for (int j = 0, count2 = sub2Dirs.length; j < count2; j++) {
							if (!sub2Dirs[j].isDirectory())
								continue;

							File newDir = new File(newDirectory.getAbsoluteFile() + separator + sub2Dirs[j].getName());
							if (!newDir.exists())
								newDir.mkdir();

							File root3 = new File(sub2Dirs[j].getPath());
							File[] subFiles = root3.listFiles();
							for (int k = 0, count3 = subFiles.length; k < count3; k++) {
								if (!subFiles[k].isFile())
									continue;

								String filePath = subFiles[k].getAbsolutePath();
								if (!(filePath.indexOf(".") != 0 && (filePath.indexOf(".avi") != -1 || filePath.indexOf(".bmp") != -1)
									|| filePath.indexOf(".png") != -1 || filePath.indexOf(".mp4") != -1))
									continue;

								if (builder == null)
									builder = new StringBuilder();
								builder.delete(0, builder.length());
								builder.append(filePath);

								// 移到带 MAC 后缀的设备目录下
								File compatibleFile = new File(builder.toString().replace(subs[i].getName(), subs[i].getName() + "#@#" + info.address.replace(":", "_")));
								if (!compatibleFile.exists())
									compatibleFile.createNewFile();
								copyFile(subFiles[k], compatibleFile);
								// Each source file is deleted only once its copy has the same length.
								if (compatibleFile.length() == subFiles[k].length())
									subFiles[k].delete();
							}
						}
						// File.delete removes only empty directories, so a channel folder or
						// device folder that still holds files, such as files not copied, stays on
						// disk.
						for (int j = 0, count2 = sub2Dirs.length; j < count2; j++) {
							File f = sub2Dirs[j];
							f.delete();
						}

						subs[i].delete();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 复制文件 **/
	public void copyFile(File src, File dst) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取显示在文件编辑列表的设备集合
	 */
	private ArrayList<DeviceItem> getLocalImageDevices() {
		// Reads the device list afresh, so the result follows the device manager's current order.
		ArrayList<DeviceInfo> devices = ScreenMetrics.deviceManager.getDevices();

		ArrayList<DeviceItem> list = new ArrayList<DeviceItem>();
		for (int i = 0, count = devices.size(); i < count; i++) {
			// Walks pendingPaths backwards so that removing a match does not skip the next entry.
			// Each matched id is consumed, and only ids of devices missing from the list remain.
			for (int j = pendingPaths.size() - 1; j >= 0; j--) {
				String[] path = pendingPaths.get(j).split("#@#");
				if (path[0].equals(devices.get(i).deviceName) && path[1].equals(devices.get(i).address)) {
					list.add(new DeviceItem(devices.get(i), false));
					pendingPaths.remove(j);
				}
			}
		}

		return list;
	}

	/**
	 * 删除图片/视频文件
	 */
	private void deleteImageFile(String videoFilePath) {
		final File file = new File(videoFilePath);
		if (file != null && file.exists()) {
			// For an .avi or .mp4 file, the hidden sibling thumbnail is also removed: clip.avi in
			// a folder takes .clip.bmp in that same folder with it.
			if (videoFilePath.indexOf(".avi") != -1) {
				final String pictureFilePath = file.getParent() + "/" + "." + file.getName().replace(".avi", ".bmp");
				final File pictureFile = new File(pictureFilePath);
				if (pictureFile != null && pictureFile.exists())
					pictureFile.delete();
			}

			if (videoFilePath.indexOf(".mp4") != -1) {
				final String pictureFilePath = file.getParent() + "/" + "." + file.getName().replace(".mp4", ".bmp");
				final File pictureFile = new File(pictureFilePath);
				if (pictureFile != null && pictureFile.exists())
					pictureFile.delete();
			}

			file.delete();
		}
	}

	@Override
	public void onStart(final int request) {
		super.onStart(request);
		switch (request) {
		// 删除选中的图片和视频
		case 10:
			// Groups are walked from the end so removing one keeps the remaining indexes valid. A
			// group with its own flag set loses every file and is dropped; otherwise only ticked
			// items are deleted, again walking backwards.
			for (int i = imageGroups.size() - 1; i >= 0; i--) {
				if (imageGroups.get(i).bChecked) {
					for (ImageItem image : imageGroups.get(i).mList) {
						deleteImageFile(image.mPath);
						pendingCount--;
					}

					imageGroups.remove(i);
				} else {
					for (int j = imageGroups.get(i).mList.size() - 1; j >= 0; j--) {
						if (imageGroups.get(i).mList.get(j).bChecked) {
							deleteImageFile(imageGroups.get(i).mList.get(j).mPath);
							imageGroups.get(i).mList.remove(j);
							pendingCount--;
						}
					}
				}

			}
			Logger.info("operation--->Make sure to delete the images ");
			// The list shows the trimmed groups at once. The rescan then refreshes scannedRecords
			// and pendingPaths from disk without regrouping, and it also runs the folder
			// reorganization again.
			imageListView.setData(imageGroups);
			scannedRecords.clear();
			pendingPaths.clear();
			loadImageList(scannedRecords, pendingPaths);
			selectedCount = 0;
			break;
		}
	}

	private void hideWithAnimation(boolean hideImmediately) {
		// Leaving is refused while a main controller exists and reports it cannot operate.
		if (mainController != null && !mainController.canOperate)
			return;

		// The slide-out animation ends in animationListener, which finishes the hosting Activity.
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out_for_view);
		animation.setAnimationListener(animationListener);
		this.startAnimation(animation);

		// Image loading is paused and the cache cleared when the panel starts to leave.
		// (The loader is set up by the first picture it shows, if any: CommonUtils.displayThumbnail.)
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().pause();
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the page as hidden; these three icons are hidden only if bottomIcon exists and is
		// showing.
		isHidden = true;
		if (bottomIcon != null && bottomIcon.getVisibility() == View.VISIBLE) {
			bottomIcon.setVisibility(INVISIBLE);
			topIcon.setVisibility(INVISIBLE);
			sideIcon.setVisibility(INVISIBLE);
		}
	}

	@Override
	public void onPageChanged(int position) {

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Sizes depend on orientation, so every view is measured and placed again on rotation.
		relayout();
	}

	@Override
	public void onVisibilityChanged(int state, boolean resumed) {
		super.onVisibilityChanged(state, resumed);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// A visible slide panel is closed first; otherwise the page animates out and its Activity
		// ends.
		if (slidePanel != null && slidePanel.getVisibility() == View.VISIBLE)
			hideSlidePanel();
		else
			hideWithAnimation(true);
	}

	public ImageListView getImageListView() {
		return imageListView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the handle keeps a second onDestroy from unregistering again.
		if (mediaReceiver != null) {
			BroadcastHelper.unregister(mediaReceiver);
			mediaReceiver = null;
		}
	}

	/**
	 * Rows for the device filter. It has no constructor, so context, items and owner must be set
	 * before the list asks for rows. Sizes come from owner's fields, so rows follow relayout.
	 */
	class DeviceListAdapter extends BaseAdapter {
		Context context;
		ArrayList<DeviceItem> items;
		LocalImageManagePanel owner;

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
			ItemHolder holder = null;
			View view = convertView;

			// A new row is an AbsoluteLayout holding a name, a tick icon at the right and a bottom
			// divider, with its holder stored as the tag. A recycled row gets fresh layout params
			// so size changes after rotation take effect.
			if (view == null) {
				holder = new ItemHolder();
				AbsoluteLayout layout = new AbsoluteLayout(context);
				view = layout;
				ListView.LayoutParams params = new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, owner.barHeight);
				layout.setLayoutParams(params);

				holder.titleView = new TextView(context);
				layout.addView(holder.titleView, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, owner.sideMargin, 0));
				holder.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				holder.titleView.setTextSize(ScreenMetrics.textSize);

				holder.iconView = new ImageView(context);
				layout.addView(holder.iconView, new AbsoluteLayout.LayoutParams(owner.gapSize, owner.gapSize, ScreenMetrics.width - owner.sideMargin - owner.gapSize, (owner.barHeight - owner.gapSize) / 2));

				holder.dividerView = new ImageView(context);
				layout.addView(holder.dividerView, new AbsoluteLayout.LayoutParams(ScreenMetrics.width - owner.sideMargin * 2, owner.lineHeight, owner.sideMargin, owner.barHeight - owner.lineHeight));
				view.setTag(holder);
			} else {
				view.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, owner.barHeight));
				holder = (ItemHolder) view.getTag();

				holder.titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, owner.sideMargin, 0));
				holder.iconView.setLayoutParams(new AbsoluteLayout.LayoutParams(owner.gapSize, owner.gapSize, ScreenMetrics.width - owner.sideMargin - owner.gapSize, (owner.barHeight - owner.gapSize) / 2));
				holder.dividerView.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width - owner.sideMargin * 2, owner.lineHeight, owner.sideMargin, owner.barHeight - owner.lineHeight));
			}

			holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.common_line));

			DeviceInfo device = items.get(position).info;
			holder.titleView.setText(device.deviceSn);
			// The tick icon and the name colour both show the item's checked state.
			holder.iconView.setImageResource(items.get(position).checked ? R.drawable.tick_on : R.drawable.tick_off);
			holder.titleView.setTextColor(items.get(position).checked ? context.getResources().getColor(R.color.common_button_click) : owner.getContext().getResources()
				.getColor(R.color.common_text));
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the flag from items but writes it through owner.deviceItems, so the
					// row flips only when both refer to the same list.
					owner.deviceItems.get(position).checked = !items.get(position).checked;
					notifyDataSetChanged();
				}
			});

			return view;
		}

		/**
		 * Caches a row's three child views so a recycled row needs no view lookups.
		 */
		class ItemHolder {
			TextView titleView;
			ImageView iconView;
			ImageView dividerView;
		}
	}
}
