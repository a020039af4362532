/*
 * Builds a full-screen Android view for searching face, name and event records on one device,
 * which it looks up through ScreenMetrics.deviceManager by searchKey. The entry points
 * showPictureSearch, showNameSearch and showEventSearch each set searchMode, lay out a title bar
 * and a form, and user actions then send asynchronous requests through device.client. Replies
 * arrive through the public on... methods, which post UI work to uiHandler and stack new panels
 * (selection, results, time groups, group detail, detail, player) over the earlier ones. One
 * Timer, restarted by startTimeout, raises a 30-second timeout for the latest request unless a
 * reply callback cancels it first. setSearchParams has to run before an entry point, and
 * handleBack removes the stacked panels starting from the top-most visible one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.expandablegridview.ExpandableGridView;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DialogSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.FaceModels.FaceConfig;
import unnamed.FaceModels.FaceImageData;
import unnamed.FaceModels.FaceMatchResult;
import unnamed.FaceModels.FaceMatchResult.FaceRecord;
import unnamed.FaceModels.FaceSearchResult;
import unnamed.FaceModels.FaceSearchResult.FaceNameEntry;
import unnamed.FaceModels.FaceSearchResult.FaceNameType;

public class FaceSearchPanel extends BaseView {

	final int pageStart = 0;
	final int pageStep = 1;
	/**
	 * Device key used for every findDevice lookup. It starts empty: loadNameList treats "" as an
	 * error, while the other request paths only reject null.
	 */
	private String searchKey = "";
	private String searchExtra = "";
	private int privilege;
	private Context context;
	private Callback callback;
	/**
	 * Screen and row sizes below are filled in by initLayout, so any build method that reads them
	 * must run after it.
	 */
	private int screenWidth;
	private int screenHeight;
	private int iconSize;
	private int padding;
	private int topButtonSize;
	private int rowHeight;
	private int footerHeight;
	private int imageAreaHeight;
	/**
	 * Width at index 0 and height at index 1 of the picture being searched, as returned by
	 * FaceImageSource.getImageSize.
	 */
	private int[] imageSize;
	/**
	 * Page number sent with the next image-search request. It starts at 1, onFaceInfoResult
	 * increments it after each page in modeSearch, and handleBack resets it to 1 when the result
	 * panel closes.
	 */
	private int iInfoPageIndex = 1;
	/**
	 * Records requested per image-search page. onLoadMore asks for page iInfoPageIndex of this
	 * size.
	 */
	private final int pageSize = 32;
	/**
	 * Set from the isEnd flag of the last image-search page, or forced to true for target-based
	 * event search; it turns off pull-to-load-more on the result list.
	 */
	private boolean lastPage;
	/**
	 * Next name-search page to request. onFaceListResult increments it after each reply, and
	 * handleBack resets it to 1 when the selection panel closes.
	 */
	private int nextPage = 1;
	/**
	 * Entries per name-search page. With this value, for example, a totalCount of 18 after page 1
	 * compares against 1 × 9 and leaves more pages to fetch.
	 */
	private final int pageLength = 9;
	/**
	 * True once the name-search total no longer reaches nextPage × pageLength; it turns off
	 * load-more on the selection list.
	 */
	private boolean noMorePages = false;
	/**
	 * Holds one of the mode constants below. Reply callbacks compare it with the mode their
	 * request belongs to and drop replies that arrive after the user has moved to another screen.
	 */
	private int pageMode;
	private final int modeNone = 0;
	private final int modeFace = 1;
	private final int modeName = 2;
	private final int modeGroup = 3;
	private final int modeSearch = 4;
	private final int modeResults = 5;
	private final int modeSelection = 6;
	private final int modeDetail = 7;
	private final int modeRecord = 8;
	private final int modeTimeline = 9;
	/**
	 * Full-area touch blocker on the name panel. It is created invisible and consumes every touch
	 * it receives.
	 */
	private ImageView emptyImage = null;
	/**
	 * The one shared timeout timer. startTimeout replaces it, because a cancelled java.util.Timer
	 * cannot schedule again; reply callbacks cancel it when they arrive.
	 */
	private Timer timeoutTimer;
	private TimerTask timeoutTask;
	private TimeoutHandler uiHandler = null;
	private ImageToggleButton backButton;
	private TextView titleText;
	private ImageToggleButton selectAllButton;
	private ImageToggleButton resultTopButton;
	private ImageToggleButton groupTopButton;
	private ImageToggleButton groupDetailTopButton;
	private ImageToggleButton selectionTopButton;
	private AbsoluteLayout imagePanel;
	private AbsoluteLayout searchPanel;
	private AbsoluteLayout formPanel;
	private EditText resultLimitEdit;
	private EditText similarityEdit;
	private EditText plateEdit;
	private DialogSpinner triggerSpinner;
	private DialogSpinner channelSpinner;
	private DialogSpinner targetSpinner;
	private DialogSpinner typeSpinner;
	private AbsoluteLayout startTimeRow;
	private AbsoluteLayout endTimeRow;
	private TextView startTimeLabel;
	private TextView startTimeValue;
	private TextView startTimeArrow;
	private DateTimePicker startTimePicker;
	private TextView endTimeLabel;
	private TextView endTimeText;
	private TextView endTimeArrow;
	private DateTimePicker endTimePicker;
	private ImageToggleButton clearButton;
	private AbsoluteLayout inputRow;
	private AbsoluteLayout inputBox;
	private AbsoluteLayout suggestionPanel;
	private RoundTextButton searchIcon;
	private TextView cancelButton;
	private EditText searchEdit;
	private int fieldHeight;
	private int cancelWidth;
	private int iconWidth;
	/**
	 * Every named entry loaded by onNameListPage across all name-list pages, merged by
	 * mergeDuplicateNames. filterNames reads it to build suggestions.
	 */
	private ArrayList<FaceNameEntry> nameList = new ArrayList<FaceNameEntry>();
	private ListView suggestionList = null;
	private SuggestionAdapter suggestionAdapter = null;
	private AbsoluteLayout resultPanel;
	private FaceResultList resultList;
	private ImageView detailImage;
	private TextView detailTimeText;
	private TextView detailChannelText;
	private TextView detailFaceIdText;
	private TextView detailGradeText;
	private TextView detailSimilarityText;
	private TextView detailTarget1Text;
	private TextView detailTarget2Text;
	private TextView prevButton;
	private TextView nextButton;
	/**
	 * Records shown in the detail panel, with detailIndex pointing at the one on screen. Both are
	 * set when a result row is clicked.
	 */
	private List<FaceRecord> detailList = null;
	private int detailIndex = 0;
	/**
	 * Index saved before prev/next navigation, so a timeout or a missing-face reply can put
	 * detailIndex back.
	 */
	private int previousDetailIndex = 0;
	private DialogSpinner groupSpinner = null;
	/**
	 * nameLoaded and groupLoaded must both be true before the group picker or the name field can
	 * be used, and before the shared loading overlay is hidden.
	 */
	private boolean nameLoaded = false;
	private boolean groupLoaded = false;
	private int namePage = 1;
	/**
	 * Names requested per name-list page; onNameListPage keeps requesting pages while totalCount
	 * exceeds namePage × namePageSize.
	 */
	private int namePageSize = 10000;
	private FaceConfig alarmConfig;
	private AbsoluteLayout namePickPanel;
	/**
	 * Group choices built by setAlarmConfig. Their checked flags decide which groups
	 * searchKeywordsApply sends and which names filterNames suggests.
	 */
	private ArrayList<OptionItem> alarmOptions = null;
	/**
	 * Snapshot of the checked positions in alarmOptions, taken when the group picker opens and
	 * restored if the user backs out instead of pressing done.
	 */
	private ArrayList<Integer> checkedIndices = null;
	private ListView nameListView;
	private CheckListAdapter nameAdapter;
	private AbsoluteLayout groupRow;
	private TextView selectedNamesText;
	private AbsoluteLayout namePanel;
	private AbsoluteLayout doneButton;
	/**
	 * Values of the checked groups, as strings, sent with searchFaceByName. The load-more listener
	 * reuses the same list for later pages.
	 */
	private ArrayList<String> selectedTypes = null;
	private String searchKeyword = "";
	/**
	 * 256 for picture search, 257 for name search and 258 for event search, as set by the entry
	 * points; -1 until one of them runs. getSearchType returns it.
	 */
	private int searchMode = -1;
	/**
	 * Cleared by showEventSearch when the device's protocol version is at least 1_4_2. While
	 * false, event search uses channel, trigger and target spinners, and results show trigger
	 * types instead of similarity.
	 */
	private boolean useDefaultMode = true;
	/**
	 * Records from a modeRecord reply. buildGroups sorts this list in place and splits it into
	 * groups.
	 */
	private List<FaceRecord> resultRecords = null;
	private AbsoluteLayout groupPanel;
	private ExpandableGridView groupGrid;
	private ItemAdapter<String> groupAdapter;
	/**
	 * Time groups shown by the group list. Each group's faces is a subList view of resultRecords,
	 * so an image set on a group entry is also set on the matching record.
	 */
	List<FaceGroup> groups = null;
	/**
	 * True while the group list exists; loadFaceImage does nothing when it is false, which stops
	 * the chained image loading after the list closes.
	 */
	private boolean inGroupView = false;
	private AbsoluteLayout groupDetailPanel;
	private GridView detailGrid;
	private FaceGridAdapter groupDetailAdapter;
	private PlaybackView2 playerView = null;
	/**
	 * Serialises access to playerView between UI-thread runnables and onClose, which nulls the
	 * view.
	 */
	private ReentrantLock playerLock = new ReentrantLock();
	private AbsoluteLayout selectedImagesPanel;
	private FaceSelectionList selectionList;
	private AbsoluteLayout selectionPanel;
	private AbsoluteLayout detailPanel;
	private AbsoluteLayout detailContent;
	/**
	 * Set by setSearchParams from the device client; when true, the picture forms leave out the
	 * result-limit row.
	 */
	private boolean eventOnly = false;
	/**
	 * Guards faceItems, which onFaceListResult fills on the reply thread while posted runnables
	 * and handleBack read or clear it.
	 */
	private ReentrantLock dataLock = new ReentrantLock();
	ArrayList<FaceItem> faceItems = new ArrayList<FaceItem>();
	ArrayList<FaceItem> selectedItems = new ArrayList<FaceItem>();
	private int totalCount = 0;
	/**
	 * Capture frames still waiting for a face image. The list is wrapped by
	 * Collections.synchronizedList because the request loop and the posted image handler both
	 * touch it.
	 */
	private List<CaptureFrame> pendingImages = Collections.synchronizedList(new ArrayList<CaptureFrame>());
	private FaceInfoCallback faceInfoCallback = null;
	/**
	 * playerGroupIndex holds a position inside a group's faces and playerChildIndex holds the
	 * group position, matching the (position, groupIndex) arguments FaceGridAdapter passes to
	 * showPlayer.
	 */
	private int playerGroupIndex = 0;
	private int playerChildIndex = 0;
	/**
	 * Face ids picked in the selection list. When this list is non-empty, doSearch and load-more
	 * search by these ids instead of by image bytes.
	 */
	ArrayList<String> selectedIds = new ArrayList<String>();
	/**
	 * Number of faceItems that have received image data; onFaceImage fills items in this order.
	 */
	private int loadedCount = 0;

	/**
	 * The handler is created on the thread that constructs the view. The no-argument Handler
	 * constructor binds it to that thread's Looper, so posted runnables and timeout messages run
	 * there.
	 */
	public FaceSearchPanel(Context context, MainViewActivity activity) {
		super(context, activity);
		this.context = context;
		uiHandler = new TimeoutHandler();
	}

	/**
	 * Dispatches on the id given to each button: 0 back, 1 scroll to top, 2 playback from the
	 * detail view, 3 select-all groups, 8 record search, 9 play all grouped records.
	 */
	ButtonCallback buttonClickListener = new ButtonCallback() {
		@Override
		public void onButtonClick(View v, boolean downOrUp) {
			switch (v.getId()) {
			case 0:
				handleBack();
				break;

			case 1:
				scrollListToTop();
				break;

			// Setting modeName before starting playback makes later face, list and info replies
			// fail their pageMode checks and get ignored.
			case 2: {
				pageMode = modeName;
				openSelectedRecord();
			}
				break;

			case 3:
				// The tag holds the select-all state as a Boolean; buildTitleBar sets it to false
				// and setAlarmConfig to true, so the cast never sees null after setup.
				if ((Boolean) selectAllButton.getTag()) {
					selectAllButton.setTag(false);
					selectAllButton.setImageResource(R.drawable.selected_all);
				} else {
					selectAllButton.setTag(true);
					selectAllButton.setImageResource(R.drawable.tick_on);
				}
				// Copies the new select-all state onto every group option, then refreshes the
				// adapter and the title count.
				if (alarmOptions != null) {
					for (int i = 0; i < alarmOptions.size(); i++)
						alarmOptions.get(i).checked = (Boolean) selectAllButton.getTag();
				}
				nameAdapter.notifyDataSetChanged();
				updateGroupCount();
				break;

			// Repeats the current search in modeRecord: the reply is grouped by day and channel in
			// the group list instead of being paged.
			case 8:
				doSearch(true);
				break;

			// Starts playback from the first face of the first group; the player callbacks then
			// walk forward through all groups.
			case 9: {
				FaceRecord face = groups.get(0).faces.get(0);
				showPlayer(0, 0, face);
			}
				break;
			}
		}
	};

	/**
	 * Blocks touches and long presses on this view so they never reach views underneath, then
	 * scales the design sizes. Heights scale against a 1136-pixel reference height and widths
	 * against 640; for example, a design height of 88 on a 1920-pixel screen becomes 88 × 1920 /
	 * 1136 = 148 after integer division.
	 */
	public void initLayout() {
		setBackgroundColor(getResources().getColor(R.color.common_background));
		OnTouchListener disableTouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		setOnTouchListener(disableTouch);
		OnLongClickListener disableLongClick = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		};
		setOnLongClickListener(disableLongClick);

		screenWidth = ScreenMetrics.screenWidth;
		screenHeight = ScreenMetrics.screenHeight;
		iconSize = Dimens.iconSize * ScreenMetrics.screenHeight / 1136;
		padding = Dimens.margin * ScreenMetrics.screenWidth / 640;
		rowHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
		footerHeight = Dimens.footerHeight * ScreenMetrics.screenHeight / 1136;
		fieldHeight = Dimens.itemHeight * ScreenMetrics.screenHeight / 1136;
		cancelWidth = Dimens.cancelHalfWidth * 2 * ScreenMetrics.screenWidth / 640;
		iconWidth = Dimens.searchIconSize * ScreenMetrics.screenHeight / 1136;
		topButtonSize = Dimens.topButtonSize * ScreenMetrics.screenHeight / 1136;
	}

	/********* picture *********/
	public void showPictureSearch() {
		// Picture search: the form sits below a preview of the picture supplied by
		// FaceImageSource.
		searchMode = 256;
		initLayout();
		buildTitleBar();
		buildPicturePanel();
	}

	/********* name *********/
	public void showNameSearch() {
		// Name search: the panel loads every name and group from the device before the search
		// field accepts input.
		searchMode = 257;
		initLayout();
		buildTitleBar();
		showNameSearchPanel();
	}

	/********* Event *********/
	public void showEventSearch() {
		// Event search: the form type and flags depend on the device's protocol version, checked
		// below.
		searchMode = 258;
		DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
		int type;
		// devices from protocol 1_4_2 on search by channel, trigger type and target
		if (device != null && device.client != null
				&& ScreenMetrics.compareVersion("1_4_2", device.client.getProtocolVersion(device.protocolInfo), "_") <= 0) {
			// type is the number of form rows: 7 for the spinner-based form, 3 for start time, end
			// time and the single type spinner.
			useDefaultMode = false;
			type = 7;
		} else {
			type = 3;
		}

		initLayout();
		buildTitleBar();
		titleText.setText(getResources().getString(R.string.FaceFeature_Search_By_Event));
		searchPanel = addLayout(context, this, screenWidth, screenHeight - rowHeight, 0, rowHeight);
		// Passing only flag 256 hides the similarity and result-limit rows and adds the event
		// rows.
		buildSearchForm(searchPanel, screenHeight - rowHeight, 0, type, 256);
	}

	/************ Picture panel **************/
	private void buildPicturePanel() {
		// Fits the search picture into the space left above the form while keeping its aspect
		// ratio.
		imagePanel = addLayout(context, this, screenWidth, screenHeight - rowHeight, 0, rowHeight);
		// Leaves room for five rows, the footer and the paddings below the picture.
		imageAreaHeight = screenHeight - rowHeight * 5 - footerHeight - padding / 2 - padding * 3 / 2;
		imageSize = FaceImageSource.getImageSize();
		float ratioW = screenWidth / (float) imageSize[0];
		float ratioH = imageAreaHeight / (float) imageSize[1];
		// Uses the smaller of the two scale ratios. For example, a 1920 × 1080 picture in a 1080 ×
		// 900 area gives ratioW 0.5625 and ratioH 0.833, so 0.5625 is used and the picture is
		// drawn at 1080 × 607 with x 0.
		if (ratioW < ratioH) {
			ratioH = ratioW;
		}
		int imageW = (int) (imageSize[0] * ratioH);
		int imageH = (int) (imageSize[1] * ratioH);
		int imageY = padding / 2;
		int imageX = (screenWidth - imageW) / 2;
		ImageView gv = new ImageView(context);
		gv.setScaleType(ImageView.ScaleType.FIT_XY);
		gv.setImageBitmap(FaceImageSource.getBitmap());
		gv.setLayoutParams(new AbsoluteLayout.LayoutParams(imageW, imageH, imageX, imageY));
		imagePanel.addView(gv);

		// Flag 1 always shows the similarity row; flag 16 adds the result-limit row unless the
		// device is event-only.
		buildSearchForm(imagePanel, screenHeight - imageAreaHeight - rowHeight - padding * 3 / 2,
				imageAreaHeight + padding * 3 / 2, 4, (!eventOnly ? 16 : 0) | 1);
	}

	/************ Search form **************/
	// flags: 0x1 similarity row, 0x10 result limit row, 0x100 event search rows
	private void buildSearchForm(ViewGroup tempGroup, int fHeight, int fY, int type, int flags) {
		// Labels take 40% of the width and fields 60%, each minus one padding.
		int labelWidth = (int) (screenWidth * 0.4) - padding;
		int fieldWidth = (int) (screenWidth * 0.6) - padding;
		int editHeight = Dimens.editHeight * ScreenMetrics.screenHeight / 1136;
		int fieldY = (rowHeight - editHeight) / 2;
		int timeWidth = Dimens.unitHeight * ScreenMetrics.screenHeight / 1136 * 3;
		int arrowSize = Dimens.arrowSize * ScreenMetrics.screenWidth / 640;
		int totalY;
		// The same filter array is shared by the similarity and result-limit fields.
		final InputFilter[] tempFilter = new InputFilter[] { new MaxLengthFilter(4) };
		formPanel = addLayout(context, tempGroup, screenWidth, fHeight, 0, fY);
		// Holds type rows plus a 2-pixel gap between neighbouring rows; for example, type 4 with
		// rowHeight 100 gives 3 × 2 + 400 = 406.
		AbsoluteLayout rowGroup = addLayout(context, formPanel, screenWidth, (type - 1) * 2 + rowHeight * type, 0, 0);
		rowGroup.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		TextView simulatorLabel = addTextView(getContext(), rowGroup,
				getResources().getString(R.string.FaceFeature_Simulator),
				getResources().getColor(R.color.common_text), ScreenMetrics.labelTextSize,
				Gravity.LEFT | Gravity.CENTER_VERTICAL, labelWidth, rowHeight, padding, 0, 1);
		if ((flags & 1) != 1) {
			simulatorLabel.setVisibility(View.GONE);
		}

		// Similarity starts at 75 and accepts digits only.
		similarityEdit = addEditText(getContext(), rowGroup, "75", fieldWidth - iconSize, editHeight,
				padding + labelWidth, fieldY, 1, 1);
		similarityEdit.setEllipsize(TruncateAt.END);
		similarityEdit.setFilters(tempFilter);
		similarityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		similarityEdit.setPadding(ScreenMetrics.screenWidth * 5 / 640, 0, 0, 0);
		if ((flags & 1) != 1)
			similarityEdit.setVisibility(View.GONE);
		// Keeps the similarity text within 1 to 100 as the user types. For example, with "75"
		// shown, typing "9" gives "759", which fails the pattern and is longer than two
		// characters, so the field goes back to "75" with the cursor at 2.
		similarityEdit.addTextChangedListener(new TextWatcher() {

			private String temp = "";

			@Override
			public void afterTextChanged(Editable s) {
				// A value that parses to zero, such as "0" or "00", empties the field.
				if (!TextUtils.isEmpty(s.toString())) {
					int level = Integer.parseInt(s.toString());
					if (level <= 0) {
						similarityEdit.setText("");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				String value = s.toString();
				// Remembers the last two-digit value of 10 or more, which onTextChanged falls back
				// to.
				if (value.length() == 2 && Integer.parseInt(value) >= 10) {
					temp = value;
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String value = s.toString();
				// The pattern accepts 100, 10 to 99 and 0 to 9.
				String regex = "^(100|[1-9]\\d|\\d)$";
				if (!TextUtils.isEmpty(value)) {
					Matcher matcher = Pattern.compile(regex).matcher(value);
					// Only text longer than two characters is reverted, so "100" stays and "101"
					// returns to the saved two-digit value.
					if (!matcher.find() && !"".equals(value) && value.length() > 2) {
						similarityEdit.setText(temp);
						similarityEdit.setSelection(2);
					}
				}
			}
		});

		// totalY tracks where the next row starts; it stays at 0 when the similarity row is
		// hidden.
		TextView percentLabel = addTextView(context, rowGroup, "%", getResources().getColor(R.color.common_text),
				ScreenMetrics.labelTextSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, iconSize, rowHeight,
				screenWidth - iconSize, 0, 1);
		if ((flags & 1) != 1) {
			percentLabel.setVisibility(View.GONE);
			totalY = 0;
		} else {
			totalY = rowHeight;
		}

		// Bottom line of the similarity row, drawn 2 pixels above totalY.
		TextView similarityLine = addTextView(context, rowGroup, "", screenWidth, 2, 0, totalY - 2, 1);
		similarityLine.setBackgroundColor(getResources().getColor(R.color.common_line));
		if ((flags & 1) != 1)
			similarityLine.setVisibility(View.GONE);

		TextView resultLimitLabel = addTextView(getContext(), rowGroup,
				getResources().getString(R.string.FaceFeature_Result_Limit_Num),
				getResources().getColor(R.color.common_text), ScreenMetrics.labelTextSize,
				Gravity.LEFT | Gravity.CENTER_VERTICAL, labelWidth, rowHeight, padding, totalY, 1);
		// The result-limit row, default 500, only moves totalY down when flag 16 is set.
		if ((flags & 16) != 16)
			resultLimitLabel.setVisibility(View.GONE);
		resultLimitEdit = addEditText(getContext(), rowGroup, "500", fieldWidth, editHeight,
				padding + labelWidth, totalY + fieldY, 1, 1);
		resultLimitEdit.setEllipsize(TruncateAt.END);
		resultLimitEdit.setFilters(tempFilter);
		resultLimitEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		resultLimitEdit.setPadding(ScreenMetrics.screenWidth * 5 / 640, 0, 0, 0);
		if ((flags & 16) != 16)
			resultLimitEdit.setVisibility(View.GONE);
		else
			totalY += rowHeight;
		TextView resultLimitLine = addTextView(context, rowGroup, "", screenWidth, 2, 0, totalY - 2, 1);
		resultLimitLine.setBackgroundColor(getResources().getColor(R.color.common_line));
		if ((flags & 16) != 16)
			resultLimitLine.setVisibility(View.GONE);

		// Picking a start time is accepted only when the end time is no more than 2678400 seconds
		// (31 × 86400) after it. The end text is parsed again on each pick, and a parse failure
		// rejects the pick.
		startTimePicker = new DateTimePicker(context, new DateTimePicker.OnDateSelected() {
			@Override
			public boolean onDateSelected(String str, Long time) {
				try {
					if (endTimeText != null) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						long endTime = sdf.parse(endTimeText.getText().toString().trim()).getTime();
						long second = (endTime - time) / 1000L;
						// at most 31 days between start and end
						if ((endTime - time) / 1000L <= 2678400L) {
							startTimeValue.setText(str);
							return true;
						} else {
							showToast(context, getResources().getString(R.string.FileManager_Selected_Time_Over));
							return false;
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return false;
			}
		}, "2010-01-01 00:00:00", "2037-12-31 23:59:59");

		// Event forms get an extra half padding above the time rows.
		if ((flags & 0x100) == 256) {
			totalY += padding / 2;
		}

		// Tapping the row opens the picker at the time currently shown.
		startTimeRow = addLayout(context, rowGroup, screenWidth, rowHeight, 0, totalY);
		startTimeRow.setBackgroundResource(R.drawable.cfg_btn_click);
		startTimeRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (startTimeValue != null && startTimePicker != null) {
					startTimePicker.show(startTimeValue.getText().toString());
				}
			}
		});

		startTimeLabel = addTextView(context, startTimeRow,
				getResources().getString(R.string.FileManager_StartTime), labelWidth, rowHeight, padding, 0, 1);
		startTimeLabel.setTextSize(ScreenMetrics.labelTextSize);
		startTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
		startTimeLabel.setGravity(Gravity.CENTER_VERTICAL);
		// This initial time text is replaced by today's start of day at the end of this method.
		startTimeValue = addTextView(getContext(), startTimeRow, "2018-03-21 15:51:00", timeWidth, rowHeight,
				screenWidth - padding * 2 - arrowSize - timeWidth, 0, 1);
		startTimeValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		startTimeValue.setTextColor(getResources().getColor(R.color.common_text_right));
		startTimeValue.setTextSize(ScreenMetrics.valueTextSize);
		startTimeValue.setSingleLine();
		startTimeValue.setEllipsize(TruncateAt.END);
		startTimeArrow = addTextView(context, startTimeRow, "", arrowSize, arrowSize,
				screenWidth - padding - arrowSize, (rowHeight - arrowSize) / 2, 1);
		startTimeArrow.setBackgroundResource(R.drawable.arrow_right);
		totalY += rowHeight;
		// In spinner-based event mode the separator is inset by the padding on both sides;
		// otherwise it spans the full width.
		if ((flags & 0x100) == 256 && !useDefaultMode) {
			addTextView(context, rowGroup, "", screenWidth - padding * 2, 2, padding, totalY - 2, 1)
					.setBackgroundColor(getResources().getColor(R.color.common_line));
		} else {
			addTextView(context, rowGroup, "", screenWidth, 2, 0, totalY - 2, 1)
					.setBackgroundColor(getResources().getColor(R.color.common_line));
		}

		// Same 31-day limit as the start picker, checked from the other side. For example, a start
		// at 00:00:00 and an end exactly 31 days later gives 2678400 and is accepted, while one
		// second more is rejected. An end before the start passes here and is caught in doSearch.
		endTimePicker = new DateTimePicker(context, new DateTimePicker.OnDateSelected() {
			@Override
			public boolean onDateSelected(String str, Long time) {
				try {
					if (startTimeValue != null) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						long startTime = sdf.parse(startTimeValue.getText().toString().trim()).getTime();
						if ((time - startTime) / 1000L <= 2678400L) {
							endTimeText.setText(str);
							return true;
						} else {
							showToast(context, getResources().getString(R.string.FileManager_Selected_Time_Over));
							return false;
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return false;
			}
		}, "2010-01-01 00:00:00", "2037-12-31 23:59:59");
		endTimeRow = addLayout(context, rowGroup, screenWidth, rowHeight, 0, totalY);
		endTimeRow.setBackgroundResource(R.drawable.cfg_btn_click);
		endTimeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (endTimeText != null && endTimePicker != null) {
					endTimePicker.show(endTimeText.getText().toString());
				}
			}
		});
		endTimeLabel = addTextView(context, endTimeRow, getResources().getString(R.string.FileManager_EndTime),
				labelWidth, rowHeight, padding, 0, 1);
		endTimeLabel.setTextSize(ScreenMetrics.labelTextSize);
		endTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
		endTimeLabel.setGravity(Gravity.CENTER_VERTICAL);
		endTimeText = addTextView(getContext(), endTimeRow, "2018-03-21 17:07:00", timeWidth, rowHeight,
				screenWidth - padding * 2 - arrowSize - timeWidth, 0, 1);
		endTimeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		endTimeText.setTextColor(getResources().getColor(R.color.common_text_right));
		endTimeText.setTextSize(ScreenMetrics.valueTextSize);
		endTimeText.setSingleLine();
		endTimeText.setEllipsize(TruncateAt.END);
		endTimeArrow = addTextView(getContext(), endTimeRow, "", arrowSize, arrowSize,
				screenWidth - padding - arrowSize, (rowHeight - arrowSize) / 2, 1);
		endTimeArrow.setBackgroundResource(R.drawable.arrow_right);
		totalY += rowHeight;

		// The event rows below are added only for flag 256.
		if ((flags & 0x100) == 256) {
			DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
			int dropDownHeigth = Dimens.unitHeight * ScreenMetrics.screenHeight / 1136;
			// Spinner-based event form: the row group takes the page background so the spinner
			// rows stand apart.
			if (!useDefaultMode) {
				rowGroup.setBackgroundColor(getResources().getColor(R.color.common_background));
				// Trigger choices, all checked by default. triggerSpinner.getValues() passes the
				// selection to searchEventByTarget, and AlarmLabels.alarmLabel maps the same keys
				// back to display text in the detail view.
				ArrayList<OptionItem> items = new ArrayList<OptionItem>();
				OptionItem optionItem = null;
				optionItem = new OptionItem();
				optionItem.value = 1;
				optionItem.key = "faceDetection";
				optionItem.text = getResources().getString(R.string.FaceFeature_Alarm_Face_Detection);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 2;
				optionItem.key = "faceMatchWhiteList";
				optionItem.text = getResources().getString(R.string.Face_Match) + "-"
						+ getResources().getString(R.string.Live_FaceFeature_Allow);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 3;
				optionItem.key = "faceMatchBlackList";
				optionItem.text = getResources().getString(R.string.Face_Match) + "-"
						+ getResources().getString(R.string.Live_FaceFeature_Reject);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 4;
				optionItem.key = "faceMatchStranger";
				optionItem.text = getResources().getString(R.string.Face_Match) + "-"
						+ getResources().getString(R.string.Live_FaceFeature_Stranger);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 7;
				optionItem.key = "intrusion";
				optionItem.text = getResources().getString(R.string.PushConfigure_Message_PEA);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 6;
				optionItem.key = "tripwire";
				optionItem.text = getResources().getString(R.string.PushConfigure_Message_TRIPWIRE);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 9;
				optionItem.key = "smartEntry";
				optionItem.text = getResources().getString(R.string.Face_Smart_Entry);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 10;
				optionItem.key = "smartLeave";
				optionItem.text = getResources().getString(R.string.Face_Smart_Leave);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 8;
				optionItem.key = "passLine";
				optionItem.text = getResources().getString(R.string.Face_Pass_Line);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 11;
				optionItem.key = "plateDetection";
				optionItem.text = getResources().getString(R.string.Face_Plate_Detection);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 13;
				optionItem.key = "plateMatchBlackList";
				optionItem.text = getResources().getString(R.string.Face_Plate_Match) + "-"
						+ getResources().getString(R.string.Live_FaceFeature_Reject);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 12;
				optionItem.key = "plateMatchWhiteList";
				optionItem.text = getResources().getString(R.string.Face_Plate_Match) + "-"
						+ getResources().getString(R.string.Live_FaceFeature_Allow);
				optionItem.checked = true;
				items.add(optionItem);

				optionItem = new OptionItem();
				optionItem.value = 14;
				optionItem.key = "plateMatchStranger";
				optionItem.text = getResources().getString(R.string.Face_Plate_Match) + "-"
						+ getResources().getString(R.string.Live_FaceFeature_Stranger);
				optionItem.checked = true;
				items.add(optionItem);

				// One channel option per entry in the device's channel list, with the list
				// position as value and the channel id as key, all checked.
				ArrayList<OptionItem> cameraOptions = new ArrayList<OptionItem>();
				if (device != null && device.client != null) {
					ArrayList channels = device.client.getChannelList();
					for (int i = 0; i < channels.size(); i++) {
						OptionItem tempItem = new OptionItem();
						tempItem.value = i;
						tempItem.key = ((FaceEntry) channels.get(i)).channelId;
						tempItem.text = ((FaceEntry) channels.get(i)).channelName.trim();
						tempItem.checked = true;
						cameraOptions.add(tempItem);
					}

					// Adds one more checked option, labelled as deleted channels, after the real
					// channels.
					OptionItem extraChannelItem = new OptionItem();
					extraChannelItem.value = cameraOptions.size();
					extraChannelItem.key = "{00000000-0000-0000-0000-000000000000}";
					extraChannelItem.text = getResources().getString(R.string.Face_Deleted_Chan);
					extraChannelItem.checked = true;
					cameraOptions.add(extraChannelItem);
				}

				// The channel spinner sits half a padding below the time rows; totalY is moved to
				// its top before the trigger spinner is placed one row and half a padding lower.
				int nChannelTop = totalY + padding / 2;
				channelSpinner = createSpinner(getContext(), rowGroup, screenWidth, rowHeight, 0, nChannelTop, 4, getContext().getString(R.string.Configure_Live_CamearName), dropDownHeigth * 2, false, 0);
				channelSpinner.setMultipleChoiceWithOKBtn(true);
				channelSpinner.setValues(cameraOptions);
				channelSpinner.updateDisplayText();
				totalY = nChannelTop;

				int nAlarmTop = totalY + (rowHeight + padding / 2);
				triggerSpinner = createSpinner(getContext(), rowGroup, screenWidth, rowHeight, 0, nAlarmTop, 4, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Type), dropDownHeigth * 2, false, 0);
				triggerSpinner.setMultipleChoiceWithOKBtn(true);
				triggerSpinner.setValues(items);
				triggerSpinner.updateDisplayText();
				totalY = nAlarmTop + rowHeight;
				addTextView(context, rowGroup, "", screenWidth - padding * 2, 2, padding, totalY - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line));

				int targetTop = totalY;
				// Target choices use values 4097 to 4099; the person option's key lists both
				// genders.
				ArrayList<OptionItem> targetOptions = new ArrayList<OptionItem>();
				OptionItem option = new OptionItem();
				option.value = 4097;
				option.key = "male,female";
				option.text = getResources().getString(R.string.Face_Person);
				option.checked = true;
				targetOptions.add(option);
				option = new OptionItem();
				option.value = 4098;
				option.key = "car";
				option.text = getResources().getString(R.string.Face_Car);
				option.checked = true;
				targetOptions.add(option);
				option = new OptionItem();
				option.value = 4099;
				option.key = "motor";
				option.text = getResources().getString(R.string.Face_Moto);
				option.checked = true;
				targetOptions.add(option);

				int nTargetTop = targetTop;
				targetSpinner = createSpinner(getContext(), rowGroup, screenWidth, rowHeight, 0, nTargetTop, 4, getContext().getString(R.string.Face_Target), dropDownHeigth * 2, false, 0);
				targetSpinner.setMultipleChoiceWithOKBtn(true);
				targetSpinner.setValues(targetOptions);
				targetSpinner.updateDisplayText();
				totalY = nTargetTop + (rowHeight + padding / 2);

				// The plate-number row is created hidden; its text is still read by doSearch when
				// plateEdit exists, so an empty string is sent unless something shows the row.
				BaseView plateNumberView = addLayout(context, rowGroup, screenWidth, rowHeight, 0, totalY);
				plateNumberView.setBackgroundResource(R.drawable.cfg_btn_click);
				plateNumberView.setVisibility(View.GONE);
				TextView plateLabel = addTextView(context, plateNumberView, getResources().getString(R.string.Face_Plate_Number), labelWidth, rowHeight, padding, 0, 1);
				plateLabel.setTextSize(ScreenMetrics.labelTextSize);
				plateLabel.setTextColor(getResources().getColor(R.color.common_text));
				plateLabel.setGravity(Gravity.CENTER_VERTICAL);

				plateEdit = addEditText(getContext(), plateNumberView, "", fieldWidth, rowHeight - padding * 2, padding + labelWidth, padding, 1, 0);
			} else {
				// Default event form: one single-choice type spinner. Its values 4096 to 4099 map
				// through AlarmLabels.alarmKey to the byAll, byWhiteList, byStrangerList and
				// byBlackList keys.
				addTextView(context, rowGroup, "", screenWidth, 2, 0, totalY - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line));

				ArrayList<OptionItem> items = new ArrayList<OptionItem>();
				OptionItem item = new OptionItem();
				item.value = 4096;
				item.text = getResources().getString(R.string.Help_Live_Select_All);
				items.add(item);

				item = new OptionItem();
				item.value = 4097;
				item.text = getResources().getString(R.string.FaceFeature_Event_Type_General);
				items.add(item);

				item = new OptionItem();
				item.value = 4098;
				item.text = getResources().getString(R.string.Live_FaceFeature_Stranger);
				items.add(item);

				item = new OptionItem();
				item.value = 4099;
				item.text = getResources().getString(R.string.Live_FaceFeature_Reject);
				items.add(item);

				int nAlarmTop = totalY;
				typeSpinner = createSpinner(getContext(), rowGroup, screenWidth, rowHeight, 0, nAlarmTop, 4, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Type), dropDownHeigth * 2, false, 0);
				typeSpinner.setValues(items);
				typeSpinner.selectByValue(4096);
				totalY = nAlarmTop + rowHeight;
				addTextView(context, rowGroup, "", screenWidth, 2, 0, totalY - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
			}
		}
		// Fills both time fields with today's date. substring(0, 11) keeps the "yyyy-MM-dd " part
		// including the space, so the start becomes that date at 00:00:00 and the end at 23:59:59.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String searchDate = format.format(new Date());
		startTimeValue.setText(searchDate.substring(0, 11) + "00:00:00");
		endTimeText.setText(searchDate.substring(0, 11) + "23:59:59");

		// The search button fills the last footerHeight of the form panel and starts a normal,
		// paged search.
		TextView searchButton = addTextView(context, formPanel, getResources().getString(R.string.FaceFeature_Start_Search), getResources().getColor(R.color.common_text), ScreenMetrics.labelTextSize, Gravity.CENTER, screenWidth,
				footerHeight, 0, fHeight - footerHeight, 1);
		searchButton.setBackgroundResource(R.drawable.cfg_btn_click);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				doSearch(false);
			}
		});
	}

	/************* Set SearchKey *************/
	public void setSearchParams(String sKey, String sName, int nPrivilege) {
		// Stores the device key, the name passed on to playback and the privilege value, then
		// reads the event-only flag from the device client when it is connected.
		searchKey = sKey;
		searchExtra = sName;
		privilege = nPrivilege;

		DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
		if (device != null && device.client != null) {
			eventOnly = device.client.isEventOnly(-1);
		}
	}

	/*** Start search ***/
	private void doSearch(boolean isEvent) {
		// modeSearch shows paged results in the result list; modeRecord sends one large request
		// whose reply is grouped by time.
		pageMode = modeSearch;
		if (isEvent) {
			pageMode = modeRecord;
		}

		// A null key ends the search with the shared timeout toast.
		if (searchKey == null) {
			showError(searchKey, -1);
			return;
		}
		DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
		if (device != null && device.client != null) {
			// Unparsable similarity or limit text is sent as 0.
			int similarity;
			try {
				similarity = Integer.parseInt(similarityEdit.getText().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				similarity = 0;
			}
			int resultLimit;
			try {
				resultLimit = Integer.parseInt(resultLimitEdit.getText().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				resultLimit = 0;
			}
			String startTime = startTimeValue.getText().toString();
			String endTime = endTimeText.getText().toString();
			try {
				// Compares the times at minute precision: a start equal to or after the end shows
				// an error and sends nothing. If either text fails to parse, the check is skipped
				// and the search still goes out.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date start = format.parse(startTime);
				Date end = format.parse(endTime);
				long timeCost = start.getTime() - end.getTime();
				if (timeCost >= 0L) {
					showToast(context, getResources().getString(R.string.FileManager_Selected_Time_Error));
					return;
				}
			} catch (Exception e) {
			}
			// Hiding before showing keeps a single loading overlay on screen.
			hideLoading(this);
			showLoading(context, this, screenWidth, screenHeight, 0, 0);

			// typeSpinner exists only in the default event form; otherwise the type stays 0, which
			// AlarmLabels.alarmKey turns into null.
			int selectedEventType = 0;
			if (typeSpinner != null) {
				selectedEventType = typeSpinner.getSelectedValue();
			}
			// Searching by picked face ids: record mode asks for page 1 with up to 10000 records,
			// normal mode asks for the current page of pageSize.
			if (selectedIds != null && selectedIds.size() > 0) {
				if (isEvent) {
					device.client.searchFaceByImage(startTime, endTime, null, 0, 0, similarity, resultLimit, 1, 10000, selectedIds, AlarmLabels.alarmKey(selectedEventType));
				} else {
					device.client.searchFaceByImage(startTime, endTime, null, 0, 0, similarity, resultLimit, iInfoPageIndex, pageSize, selectedIds, AlarmLabels.alarmKey(selectedEventType));
				}
			} else if (searchMode == 258 && !useDefaultMode) {
				// Spinner-based event search sends the checked channels, triggers and targets
				// instead of a face.
				String plateNumber = plateEdit != null ? plateEdit.getText().toString() : "";
				device.client.searchEventByTarget(startTime, endTime, resultLimit, channelSpinner.getValues(), triggerSpinner.getValues(), targetSpinner.getValues(), plateNumber);
			} else {
				// Picture search sends the raw picture bytes with their width and height.
				byte[] tempBuffer = FaceImageSource.getImageData();
				imageSize = FaceImageSource.getImageSize();
				device.client.searchFaceByImage(startTime, endTime, tempBuffer, imageSize[0], imageSize[1], similarity, resultLimit, iInfoPageIndex, pageSize, null, AlarmLabels.alarmKey(selectedEventType));
			}
			// Every branch that sent a request arms the 30-second timeout; the reply handler
			// cancels it.
			startTimeout(0);
		} else {
			showError("", -1);
		}
	}

	/**
	 * Both arguments are ignored: any error goes to the handler as message 0, which shows the
	 * timeout toast and hides the loading overlay.
	 */
	private void showError(final String showTxt, final int response) {
		uiHandler.sendEmptyMessage(0);
	}

	/*************** Name Search *****************/
	private ArrayList<FaceNameEntry> filterByName(List<FaceNameEntry> resultList, String name) {
		// Keeps entries whose name equals the keyword exactly. If none match, the whole input list
		// is returned; for example, a keyword of "Li" with entries "Li" and "Lin" returns only
		// "Li", while "Le" returns both.
		ArrayList<FaceNameEntry> list = new ArrayList<FaceNameEntry>();
		int count = resultList.size();
		for (int i = 0; i < count; i++) {
			if (resultList.get(i).name.equals(name)) {
				list.add(resultList.get(i));
			}
		}
		if (list.size() > 0) {
			return list;
		}
		// The unmatched case hands back the caller's own list object rather than a copy.
		return (ArrayList<FaceNameEntry>) resultList;
	}

	public void onFaceListResult(final String key, final int response, FaceSearchResult faceSearchList) {
		// Name-search page replies only count while results are expected or the selection panel
		// exists; later replies are ignored.
		if (pageMode == modeResults || selectionPanel != null) {
			if (searchKey == null) {
				showError(searchKey, -1);
				return;
			}
			// An empty first page shows the no-data toast; once the selection panel exists, empty
			// pages still reach the paging logic.
			if (selectionPanel == null) {
				if (faceSearchList.entries.size() == 0) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							showToast(context, getResources().getString(R.string.Playback_Search_NoData));
							hideLoading(FaceSearchPanel.this);
						}
					});
					timeoutTimer.cancel();
					return;
				}
			}

			timeoutTimer.cancel();
			List<String> nameIds = new ArrayList<String>();
			ArrayList<FaceNameEntry> list = filterByName(faceSearchList.entries, searchKeyword);
			// faceItems is appended under dataLock because posted image handlers and handleBack
			// read and clear it.
			dataLock.lock();
			for (int i = 0; i < list.size(); i++) {
				FaceItem item = new FaceItem();
				item.faceId = list.get(i).faceId;
				item.name = list.get(i).name;
				nameIds.add(item.faceId);
				faceItems.add(item);
			}
			dataLock.unlock();
			// Removes the entries dropped by the exact-name filter from the device total. For
			// example, a total of 20 with 9 entries on the page, 7 of them matching, gives 20 − 2
			// = 18; with nextPage 1 and pageLength 9, 18 ≥ 9, so more pages remain.
			totalCount = faceSearchList.totalCount - (faceSearchList.entries.size() - list.size());
			if (totalCount >= nextPage * pageLength) {
				noMorePages = false;
			} else {
				noMorePages = true;
			}
			nextPage++;
			DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
			if (device != null && device.client != null) {
				// Each face id gets its own CaptureFrame, recorded in pendingImages before the
				// request so onFaceImage can tell current replies from stale ones.
				for (int i = 0; i < nameIds.size(); i++) {
					CaptureFrame frame = CaptureFrame.create();
					pendingImages.add(frame);
					device.client.requestFaceImage(nameIds.get(i), frame);
					Log.i("info", "~~~~~~~~~~~~~~~~~~~" + "RequestFacePersonnalInfoImage" + frame);
				}
				startTimeout(0);
			} else {
				showError("", -1);
			}
		}
	}

	/**
	 * Runs the image handling on the handler's thread, since it changes views.
	 */
	public void onFaceImage(final byte[] buffer, final CaptureFrame frame) {
		if (pageMode == modeResults || selectionPanel != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					timeoutTimer.cancel();
					// A frame not in pendingImages belongs to a search that handleBack already
					// cleared, so its image is dropped.
					if (!pendingImages.contains(frame)) {
						return;
					}
					pendingImages.remove(frame);
					dataLock.lock();
					if (faceItems.size() > 0) {
						// The first item is pre-checked, which matches the "(1)" count the OK
						// label starts with.
						if (loadedCount == 0) {
							faceItems.get(0).checked = true;
						}
						// Image data goes to the item at loadedCount, so images are paired with
						// faceItems in arrival order; the selection list is then refreshed with
						// every item loaded so far.
						if (loadedCount < faceItems.size()) {
							faceItems.get(loadedCount).imageData = buffer;
							selectedItems.add(faceItems.get(loadedCount));
							loadedCount++;
							hideLoading(FaceSearchPanel.this);
							showSelection(selectedItems);
						}
					} else {
						hideLoading(FaceSearchPanel.this);
					}
					dataLock.unlock();
				}
			});
		}
	}

	/**
	 * One name-search result: face id, name, image bytes from onFaceImage, and whether it is
	 * ticked in the selection list.
	 */
	class FaceItem {
		String faceId;
		String name;
		byte[] imageData;
		boolean checked = false;
	}

	/*************** Name search results *****************/
	private void showSelection(ArrayList<FaceItem> items) {
		// On later pages the existing list is only updated: the load-more spinner stops and
		// pull-to-load follows noMorePages.
		if (selectionPanel != null && selectionPanel.getVisibility() == View.VISIBLE) {
			selectionList.stopLoadMore();
			if (noMorePages) {
				selectionList.setPullLoadEnable(false);
			} else {
				selectionList.setPullLoadEnable(true);
			}
			selectionList.updateData(items);
			return;
		}

		titleText.setText(searchKeyword);
		selectionPanel = addLayout(context, this, screenWidth, screenHeight - rowHeight, 0, rowHeight);
		selectionPanel.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		selectionList = new FaceSelectionList(context, PullRefreshView.Mode.PULL_FROM_END);
		selectionList.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - rowHeight - footerHeight, 0, 0));
		selectionList.setData(items);
		selectionPanel.addView(selectionList);
		selectionList.setIXListViewToTopListener(new RefreshListView.ScrollTopListener() {
			@Override
			public void onTopChanged(boolean isTop) {
				selectionTopButton.setVisibility(isTop ? View.VISIBLE : View.INVISIBLE);
			}
		});

		selectionList.setXListViewListener(new RefreshListView.LoadListener() {
			// Page last asked for by this listener. It starts at 1 because the first page was
			// requested by searchKeywordsApply, and it stops repeated pulls from sending the same
			// page twice.
			private int lastRequested = 1;

			@Override
			public void onRefresh() {
				Log.i("info", "~~~~~~~~~~~~~onRefresh;");
			}

			@Override
			public void onLoadMore() {
				if (searchKey == null) {
					selectionList.stopLoadMore();
					showError(searchKey, -1);
					return;
				}
				if (noMorePages) {
					selectionList.stopLoadMore();
					selectionList.setPullLoadEnable(false);
				} else {
					DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
					if (device != null && device.client != null) {
						// A second pull before the reply increments nextPage would request the
						// same page again, so it is ignored.
						if (lastRequested == nextPage) {
							return;
						}
						device.client.searchFaceByName(selectedTypes, searchKeyword, nextPage, pageLength);
						startTimeout(0);
						lastRequested = nextPage;
					} else {
						showError("", -1);
					}
				}
			}
		});

		// Scroll-to-top button, id 1, shown only while the list reports it is scrolled away from
		// the top.
		selectionTopButton = addImageButton(context, selectionPanel, R.drawable.topclick, R.drawable.topclick, -1,
				false, buttonClickListener, topButtonSize, topButtonSize, topButtonSize, topButtonSize,
				screenWidth - (topButtonSize + padding),
				screenHeight - rowHeight - footerHeight - (topButtonSize + padding));
		selectionTopButton.setId(1);

		// The label shows the number of ticked faces; tapping it opens the chosen faces with a
		// search form.
		final TextView okLabel = addTextView(context, selectionPanel,
				getResources().getString(R.string.Configure_Alarm_Trigger_OK) + "(1)",
				getResources().getColor(R.color.common_text), ScreenMetrics.labelTextSize, Gravity.CENTER,
				screenWidth, footerHeight, 0, screenHeight - rowHeight - footerHeight, 1);
		selectionTopButton.setVisibility(View.INVISIBLE);
		okLabel.setBackgroundResource(R.drawable.cfg_btn_click);
		okLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showSelectedImages(selectionList.getSelectedItems());
			}
		});
		addTextView(getContext(), selectionPanel, "", screenWidth, 1, 0, screenHeight - rowHeight - footerHeight - 1, 1)
				.setBackgroundColor(getResources().getColor(R.color.common_background));
		// Recounts ticked items on each tap; with zero ticked, the OK label is disabled and
		// greyed.
		selectionList.setOnFaceImageClickListenre(new FaceSelectionList.OnFaceImageClick() {
			@Override
			public void onFaceImageClick(ArrayList<FaceItem> value) {
				int checkedCount = 0;
				for (FaceItem faceItem : value) {
					if (faceItem.checked) {
						checkedCount++;
					}
				}
				okLabel.setEnabled(checkedCount > 0 ? true : false);
				okLabel.setText(getResources().getString(R.string.Configure_Alarm_Trigger_OK) + "(" + checkedCount + ")");
				okLabel.setTextColor(checkedCount > 0 ? getResources().getColor(R.color.common_text)
						: getResources().getColor(R.color.common_text_right));
			}
		});
	}

	private void showSelectedImages(ArrayList<FaceItem> items) {
		pageMode = modeSelection;
		// Replaces the picked ids with the ids of the chosen items; doSearch and load-more then
		// search by these ids.
		if (selectedIds != null) {
			selectedIds.clear();
		}
		for (FaceItem faceItem : items) {
			selectedIds.add(faceItem.faceId);
		}
		selectedImagesPanel = addLayout(context, this, screenWidth, screenHeight - rowHeight, 0, rowHeight);
		selectedImagesPanel.setBackgroundColor(getResources().getColor(R.color.common_background));
		OnTouchListener disableTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		selectedImagesPanel.setOnTouchListener(disableTouch);
		OnLongClickListener disableLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		};
		selectedImagesPanel.setOnLongClickListener(disableLongClick);
		imageAreaHeight = screenHeight - rowHeight * 5 - footerHeight - padding / 2 - padding * 3 / 2;
		// Similarity is always shown; the result limit only when the device is not event-only.
		int formFlags = (eventOnly ? 0 : 16) | 1;
		// A single chosen face is scaled to fit the image area the same way buildPicturePanel fits
		// the search picture.
		if (items.size() == 1) {
			byte[] bitmapBuffer = items.get(0).imageData;
			Bitmap tempBitmap = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
			int bitmapW = tempBitmap.getWidth();
			int bitmapH = tempBitmap.getHeight();
			float ratioW = screenWidth / (float) bitmapW;
			float ratioH = imageAreaHeight / (float) bitmapH;
			if (ratioW < ratioH) {
				ratioH = ratioW;
			}
			int imageW = (int) (bitmapW * ratioH);
			int imageH = (int) (bitmapH * ratioH);
			int imageY = padding / 2;
			int imageX = (screenWidth - imageW) / 2;
			ImageView gv = new ImageView(context);
			gv.setScaleType(ImageView.ScaleType.FIT_XY);
			gv.setImageBitmap(tempBitmap);
			gv.setLayoutParams(new AbsoluteLayout.LayoutParams(imageW, imageH, imageX, imageY));
			selectedImagesPanel.addView(gv);

			buildSearchForm(selectedImagesPanel, screenHeight - imageAreaHeight - rowHeight - padding * 3 / 2,
					padding * 3 / 2 + imageAreaHeight, 4, formFlags);
		} else {
			int imageWidth = (screenWidth - padding * 4) / 3;
			// One or two faces are drawn side by side, each (screenWidth − 3 paddings) / 2 wide
			// and 1.3 times as tall, centred vertically above the form.
			if (items.size() <= 2) {
				imageAreaHeight = screenHeight - rowHeight * 5 - footerHeight - padding / 2;
				imageWidth = (screenWidth - padding * 3) / 2;
				int imageH = (int) (imageWidth * 1.3);
				buildSearchForm(selectedImagesPanel, screenHeight - imageAreaHeight - rowHeight, imageAreaHeight, 4, formFlags);

				int imageX = padding;
				int imageY = (imageAreaHeight - imageH) / 2;
				for (int i = 0; i < items.size(); i++) {
					byte[] temp = items.get(i).imageData;
					Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
					ImageView gv = new ImageView(context);
					gv.setScaleType(ImageView.ScaleType.FIT_XY);
					gv.setImageBitmap(bitmap);
					gv.setLayoutParams(new AbsoluteLayout.LayoutParams(imageWidth, imageH, imageX, imageY));
					selectedImagesPanel.addView(gv);
					imageX += padding + imageWidth;
				}
			} else if (items.size() > 2) {
				// Three or more faces use a 3 × 2 grid whose cells keep a 1:1.3 shape. For
				// example, with width 1080, padding 40 and an area of 1000: cells start at 333
				// wide and 470 high; 470 ≥ 432.9, so height becomes 432, the vertical gap (1000 −
				// 864) / 3 = 45, and the area shrinks to 999.
				imageAreaHeight = screenHeight - rowHeight * 5 - footerHeight - padding / 2;
				int imageX = padding / 2;
				int imageY = padding / 2;
				imageWidth = (screenWidth - imageX * 4) / 3;
				int imageH = (imageAreaHeight - imageY * 3) / 2;
				if (imageH >= imageWidth * 1.3) {
					imageH = (int) (imageWidth * 1.3);
					imageY = (imageAreaHeight - imageH * 2) / 3;
				} else {
					imageWidth = (int) (imageH / 1.3);
					imageX = (screenWidth - imageWidth * 3) / 4;
				}
				// The area is recomputed from the final cell size so the form starts right below
				// the grid.
				imageAreaHeight = imageH * 2 + imageY * 3;
				buildSearchForm(selectedImagesPanel, screenHeight - imageAreaHeight - rowHeight, imageAreaHeight, 4, formFlags);

				// Running x position of the next cell; it goes back to the left edge after the
				// third image so the second row starts at the left.
				int Xflug = imageX;
				for (int i = 0; i < items.size(); i++) {
					if (i < 3) {
						byte[] temp = items.get(i).imageData;
						Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
						ImageView gv = new ImageView(context);
						gv.setScaleType(ImageView.ScaleType.FIT_XY);
						gv.setImageBitmap(bitmap);
						gv.setLayoutParams(new AbsoluteLayout.LayoutParams(imageWidth, imageH, Xflug, imageY));
						selectedImagesPanel.addView(gv);
						Xflug += (imageWidth + imageX);
						if (i == 2) {
							Xflug = imageX;
						}
					} else if (i < 6) {
						byte[] temp = items.get(i).imageData;
						Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
						ImageView gv = new ImageView(context);
						gv.setScaleType(ImageView.ScaleType.FIT_XY);
						gv.setImageBitmap(bitmap);
						gv.setLayoutParams(new AbsoluteLayout.LayoutParams(imageWidth, imageH, Xflug, imageY * 2 + imageH));
						selectedImagesPanel.addView(gv);
						Xflug += (imageWidth + imageX);
					} else if (i == 6) {
						// With seven or more faces, a count label with the total number of faces
						// covers the third cell of the second row; faces after the sixth are not
						// drawn.
						int imageSelectedW = imageWidth;
						int imageSelectedH = imageH;
						int imageSelectedX = imageSelectedW * 2 + imageX * 3;
						int imageSelectedY = imageY * 2 + imageH;
						TextView imageSelectedTip = addTextView(getContext(), selectedImagesPanel,
								String.format("%d" + getResources().getString(R.string.FaceFeature_Sheet), items.size()),
								getResources().getColor(R.color.common_text), ScreenMetrics.labelTextSize, Gravity.CENTER, imageSelectedW,
								imageSelectedH, imageSelectedX, imageSelectedY, 1);
						// Alpha 130 out of 255 lets the covered face show through the count label.
						imageSelectedTip.setBackgroundColor(Color.WHITE);
						imageSelectedTip.getBackground().setAlpha(130);
					}
				}
			}
		}
	}

	public boolean hasDetailPanel() {
		// True once the detail panel has been built, even while it is hidden.
		return detailPanel != null;
	}

	/*************** Record Detail *****************/
	private void showDetailPanel() {
		// The detail panel is built on first use and afterwards only shown again and brought to
		// the front.
		if (detailPanel == null) {
			int pictureSpacing = Dimens.itemHeight * ScreenMetrics.screenHeight / 1136;
			int pictureBoxWidth = screenWidth;
			// The picture box takes what is left after the footer, half a padding, four value rows
			// and one row height.
			int pictureBoxHeight = screenHeight - footerHeight - (padding / 2) - (pictureSpacing * 4) - rowHeight;
			int arrowSize = Dimens.topButtonSize * ScreenMetrics.screenHeight / 1136;
			int separatorColor = getResources().getColor(R.color.common_line);
			int labelTextSize = ScreenMetrics.labelTextSize;
			int labelTextColor = getResources().getColor(R.color.common_text);
			int valueTextColor = getResources().getColor(R.color.common_text_right);
			int labelColumnWidth = (screenWidth - padding * 3) / 3;

			titleText.setText(getResources().getString(R.string.Configure_UI_Detail));
			detailPanel = addLayout(context, this, screenWidth, screenHeight - rowHeight, 0, rowHeight);
			detailPanel.setBackgroundColor(getResources().getColor(R.color.common_background));

			ScrollView scrollView = new ScrollView(getContext());
			scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - rowHeight - footerHeight, 0, 0));
			detailPanel.addView(scrollView);

			detailContent = new AbsoluteLayout(getContext());
			detailContent.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - rowHeight - footerHeight, 0, 0));
			detailContent.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
			scrollView.addView(detailContent);

			AbsoluteLayout imagePanel = addLayout(getContext(), detailContent, screenWidth, pictureBoxHeight, 0, 0);
			imagePanel.setBackgroundColor(getResources().getColor(R.color.common_background));

			detailImage = new ImageView(context);
			detailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			detailImage.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth - padding * 2, pictureBoxHeight, padding, 0));
			imagePanel.addView(detailImage);

			// Button id 2 starts device playback at the shown record's frame time through
			// openSelectedRecord.
			ImageToggleButton playbackButton = addImageButton(context, imagePanel, R.drawable.face_detect_playback,
					R.drawable.face_detect_playback, -1, false, buttonClickListener, arrowSize, arrowSize, arrowSize,
					arrowSize, (screenWidth - arrowSize) / 2, (pictureBoxHeight - arrowSize) / 2);
			playbackButton.setId(2);

			addTextView(getContext(), detailContent, "", screenWidth, 1, 0, pictureBoxHeight, 1).setBackgroundColor(separatorColor);

			// rowIndex is the y position of the next label and value row inside the scrolling
			// content.
			int rowIndex = pictureBoxHeight;

			TextView timeLabel = addTextView(context, detailContent,
					getResources().getString(R.string.FaceFeature_Snap_Time), labelColumnWidth, pictureSpacing,
					padding, rowIndex, 1);
			timeLabel.setTextSize(labelTextSize);
			timeLabel.setTextColor(labelTextColor);
			timeLabel.setGravity(Gravity.CENTER_VERTICAL);
			timeLabel.setLines(2);
			timeLabel.setEllipsize(TruncateAt.END);
			int valueColumnWidth = labelColumnWidth * 2;
			detailTimeText = addTextView(getContext(), detailContent, "2018-05-04 00:00:00", valueColumnWidth,
					pictureSpacing, screenWidth - padding - valueColumnWidth, rowIndex, 1);
			detailTimeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			detailTimeText.setTextColor(valueTextColor);
			detailTimeText.setTextSize(ScreenMetrics.valueTextSize);
			detailTimeText.setSingleLine();
			detailTimeText.setEllipsize(TruncateAt.END);
			rowIndex += pictureSpacing;

			addTextView(getContext(), detailContent, "", screenWidth, 1, 0, rowIndex, 1).setBackgroundColor(separatorColor);

			TextView channelLabel = addTextView(context, detailContent,
					getResources().getString(R.string.Configure_Live_CamearName), labelColumnWidth, pictureSpacing,
					padding, rowIndex, 1);
			channelLabel.setTextSize(labelTextSize);
			channelLabel.setTextColor(labelTextColor);
			channelLabel.setGravity(Gravity.CENTER_VERTICAL);
			channelLabel.setLines(2);
			channelLabel.setEllipsize(TruncateAt.END);
			detailChannelText = addTextView(getContext(), detailContent, "IPC1", valueColumnWidth, pictureSpacing,
					screenWidth - padding - valueColumnWidth, rowIndex, 1);
			detailChannelText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			detailChannelText.setTextColor(valueTextColor);
			detailChannelText.setTextSize(ScreenMetrics.valueTextSize);
			detailChannelText.setSingleLine();
			detailChannelText.setEllipsize(TruncateAt.END);
			rowIndex += pictureSpacing;

			addTextView(getContext(), detailContent, "", screenWidth, 1, 0, rowIndex, 1).setBackgroundColor(separatorColor);

			// Spinner-based event results show trigger type and target rows instead of face id,
			// grade and similarity.
			if (searchMode == 258 && !useDefaultMode) {
				TextView triggerLabel = addTextView(context, detailContent,
						getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_Type), labelColumnWidth,
						pictureSpacing, padding, rowIndex, 1);
				triggerLabel.setTextSize(labelTextSize);
				triggerLabel.setTextColor(labelTextColor);
				triggerLabel.setGravity(Gravity.CENTER_VERTICAL);
				triggerLabel.setLines(2);
				triggerLabel.setEllipsize(TruncateAt.END);
				detailTarget1Text = addTextView(getContext(), detailContent, "333", valueColumnWidth, pictureSpacing,
						screenWidth - padding - valueColumnWidth, rowIndex, 1);
				detailTarget1Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				detailTarget1Text.setTextColor(valueTextColor);
				detailTarget1Text.setTextSize(ScreenMetrics.valueTextSize);
				detailTarget1Text.setSingleLine();
				detailTarget1Text.setEllipsize(TruncateAt.END);
				rowIndex += pictureSpacing;

				addTextView(getContext(), detailContent, "", screenWidth, 1, 0, rowIndex, 1).setBackgroundColor(separatorColor);

				TextView targetLabel = addTextView(context, detailContent,
						getResources().getString(R.string.Face_Target), labelColumnWidth, pictureSpacing, padding,
						rowIndex, 1);
				targetLabel.setTextSize(labelTextSize);
				targetLabel.setTextColor(labelTextColor);
				targetLabel.setGravity(Gravity.CENTER_VERTICAL);
				targetLabel.setLines(2);
				targetLabel.setEllipsize(TruncateAt.END);
				detailTarget2Text = addTextView(getContext(), detailContent, "555", valueColumnWidth, pictureSpacing,
						screenWidth - padding - valueColumnWidth, rowIndex, 1);
				detailTarget2Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				detailTarget2Text.setTextColor(valueTextColor);
				detailTarget2Text.setTextSize(ScreenMetrics.valueTextSize);
				detailTarget2Text.setSingleLine();
				detailTarget2Text.setEllipsize(TruncateAt.END);
			} else {
				TextView faceLabel = addTextView(context, detailContent,
						getResources().getString(R.string.FaceFeature_FaceID), labelColumnWidth, pictureSpacing,
						padding, rowIndex, 1);
				faceLabel.setTextSize(labelTextSize);
				faceLabel.setTextColor(labelTextColor);
				faceLabel.setGravity(Gravity.CENTER_VERTICAL);
				faceLabel.setLines(2);
				faceLabel.setEllipsize(TruncateAt.END);
				detailFaceIdText = addTextView(getContext(), detailContent, "333", valueColumnWidth, pictureSpacing,
						screenWidth - padding - valueColumnWidth, rowIndex, 1);
				detailFaceIdText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				detailFaceIdText.setTextColor(valueTextColor);
				detailFaceIdText.setTextSize(ScreenMetrics.valueTextSize);
				detailFaceIdText.setSingleLine();
				detailFaceIdText.setEllipsize(TruncateAt.END);
				rowIndex += pictureSpacing;

				addTextView(getContext(), detailContent, "", screenWidth, 1, 0, rowIndex, 1).setBackgroundColor(separatorColor);

				TextView gradeLabel = addTextView(context, detailContent,
						getResources().getString(R.string.FaceFeature_Face_Grade), labelColumnWidth, pictureSpacing,
						padding, rowIndex, 1);
				gradeLabel.setTextSize(labelTextSize);
				gradeLabel.setTextColor(labelTextColor);
				gradeLabel.setGravity(Gravity.CENTER_VERTICAL);
				gradeLabel.setLines(2);
				gradeLabel.setEllipsize(TruncateAt.END);
				detailGradeText = addTextView(getContext(), detailContent, "555", valueColumnWidth, pictureSpacing,
						screenWidth - padding - valueColumnWidth, rowIndex, 1);
				detailGradeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				detailGradeText.setTextColor(valueTextColor);
				detailGradeText.setTextSize(ScreenMetrics.valueTextSize);
				detailGradeText.setSingleLine();
				detailGradeText.setEllipsize(TruncateAt.END);
				rowIndex += pictureSpacing;

				addTextView(getContext(), detailContent, "", screenWidth, 1, 0, rowIndex, 1).setBackgroundColor(separatorColor);

				TextView similarityLabel = addTextView(context, detailContent,
						getResources().getString(R.string.FaceFeature_Simulator), labelColumnWidth, pictureSpacing,
						padding, rowIndex, 1);
				similarityLabel.setTextSize(labelTextSize);
				similarityLabel.setTextColor(labelTextColor);
				similarityLabel.setGravity(Gravity.CENTER_VERTICAL);
				similarityLabel.setLines(2);
				similarityLabel.setEllipsize(TruncateAt.END);
				detailSimilarityText = addTextView(getContext(), detailContent, "75%", valueColumnWidth,
						pictureSpacing, screenWidth - padding - valueColumnWidth, rowIndex, 1);
				detailSimilarityText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				detailSimilarityText.setTextColor(valueTextColor);
				detailSimilarityText.setTextSize(ScreenMetrics.valueTextSize);
				detailSimilarityText.setSingleLine();
				detailSimilarityText.setEllipsize(TruncateAt.END);
			}

			rowIndex += pictureSpacing;

			addTextView(getContext(), detailContent, "", screenWidth, padding / 2, 0, rowIndex, 1)
					.setBackgroundColor(getResources().getColor(R.color.common_background));

			// Footer with previous and next buttons split by a 1-pixel gap, outside the scroll
			// view so it stays fixed.
			AbsoluteLayout navigationPanel = addLayout(getContext(), detailPanel, screenWidth, footerHeight, 0,
					screenHeight - rowHeight - footerHeight);
			navigationPanel.setBackgroundColor(Color.WHITE);

			prevButton = addTextView(context, navigationPanel, "", screenWidth / 2 - 1, footerHeight, 0, 0, 1);
			prevButton.setGravity(Gravity.CENTER);
			prevButton.setTextColor(getResources().getColorStateList(R.color.next_previous_text_color));
			prevButton.setTextSize(ScreenMetrics.labelTextSize);
			prevButton.setText(getResources().getString(R.string.FaceFeature_Last));
			prevButton.setBackgroundResource(R.drawable.next_previous_btn_click_state);

			nextButton = addTextView(context, navigationPanel, "", screenWidth / 2 - 1, footerHeight, screenWidth / 2 + 1, 0, 1);
			nextButton.setGravity(Gravity.CENTER);
			nextButton.setTextColor(getResources().getColorStateList(R.color.next_previous_text_color));
			nextButton.setTextSize(ScreenMetrics.labelTextSize);
			nextButton.setText(getResources().getString(R.string.FaceFeature_Next));
			nextButton.setBackgroundResource(R.drawable.next_previous_btn_click_state);

			prevButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showAdjacentPhoto(false);
				}
			});
			nextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showAdjacentPhoto(true);
				}
			});

			addTextView(getContext(), navigationPanel, "", 1, footerHeight - padding, screenWidth / 2, padding / 2, 1)
					.setBackgroundColor(separatorColor);
			addTextView(getContext(), navigationPanel, "", screenWidth, 1, 0, 0, 1).setBackgroundColor(separatorColor);
		} else {
			titleText.setText(getResources().getString(R.string.Configure_UI_Detail));
			detailPanel.setVisibility(View.VISIBLE);
			detailPanel.bringToFront();
		}
		// The buttons are first set from detailIndex; the block below then sets them again and
		// decides the final state.
		prevButton.setEnabled(true);
		nextButton.setEnabled(true);
		if (detailIndex <= 0) {
			prevButton.setEnabled(false);
		}
		if (detailList.size() <= detailIndex + 1) {
			nextButton.setEnabled(false);
		}
		selectAllButton.setVisibility(View.INVISIBLE);

		// A single record disables both buttons; otherwise the first record disables previous and
		// the last disables next.
		if (detailList == null || detailList.size() == 1) {
			prevButton.setEnabled(false);
			nextButton.setEnabled(false);
		} else {
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);
			if (detailIndex == 0) {
				prevButton.setEnabled(false);
				nextButton.setEnabled(true);
			}
			if (detailList.size() == detailIndex + 1) {
				nextButton.setEnabled(false);
				prevButton.setEnabled(true);
			}
		}
	}

	private void showGroupPicker() {
		// Switches the shared top-right button to select-all mode, id 3.
		titleText.setText(getResources().getString(R.string.Favorite_Group_Format));
		selectAllButton.setVisibility(View.VISIBLE);
		selectAllButton.setImages(R.drawable.selected_all, R.drawable.tick_on);
		selectAllButton.setId(3);
		// Saves the current ticks so leaving with back can undo changes made in the picker.
		saveCheckedIndices();
		if (namePickPanel == null) {
			namePickPanel = addLayout(context, this, screenWidth, screenHeight - rowHeight, 0, rowHeight);
			namePickPanel.setBackgroundColor(getResources().getColor(R.color.common_background));
			nameListView = new ListView(getContext());
			nameListView.setBackgroundColor(Color.TRANSPARENT);
			nameListView.setCacheColorHint(0);
			nameListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			nameListView.setDivider(null);
			nameListView.setSelector(R.drawable.info_listview_shape);
			nameListView.setVerticalScrollBarEnabled(true);
			AbsoluteLayout.LayoutParams nameListParams = new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - rowHeight - footerHeight, 0, 0);
			namePickPanel.addView(nameListView, nameListParams);
			// The adapter is only created when setAlarmConfig has supplied options; the panel is
			// built once and reused.
			if (alarmOptions != null) {
				nameAdapter = new CheckListAdapter(alarmOptions);
				nameListView.setAdapter(nameAdapter);
			}
			doneButton = addLayout(getContext(), namePickPanel, screenWidth, footerHeight, 0, screenHeight - rowHeight - footerHeight);
			doneButton.setBackgroundColor(Color.WHITE);
			// Done keeps the ticks, hides the picker and refreshes the summary text in the group
			// row.
			doneButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					titleText.setText(getResources().getString(R.string.FaceFeature_Search_By_Name));
					selectAllButton.setVisibility(View.INVISIBLE);
					namePickPanel.setVisibility(View.INVISIBLE);
					updateNameText();
				}
			});

			TextView textView = addTextView(context, doneButton, "", screenWidth, footerHeight, 0, 0, 1);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColor(R.color.common_text));
			textView.setTextSize(ScreenMetrics.labelTextSize);
			textView.setText(getResources().getString(R.string.Configure_Alarm_Trigger_OK));
			textView.setBackgroundResource(R.drawable.cfg_btn_click);

			addTextView(getContext(), doneButton, "", screenWidth, 1, 0, 0, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
		}
		namePickPanel.setVisibility(View.VISIBLE);
		if (alarmOptions != null) {
			nameAdapter.notifyDataSetChanged();
		}
		updateGroupCount();
	}

	/*************** Name Panel *****************/
	private void showNameSearchPanel() {
		// Lays out the group row, the search field with clear and cancel controls, and the
		// suggestion list, then starts loading names and groups.
		titleText.setText(getResources().getString(R.string.FaceFeature_Search_By_Name));

		namePanel = addLayout(context, this, screenWidth, screenHeight - rowHeight, 0, rowHeight);
		namePanel.setBackgroundColor(getResources().getColor(R.color.common_background));
		int width = Dimens.arrowSize * ScreenMetrics.screenWidth / 640;
		// The group summary takes two thirds of the width left after the arrow, and the label gets
		// what remains after paddings.
		int groupWidth = (screenWidth - width) * 2 / 3;
		int nameListWidth = screenWidth - padding * 4 - width - groupWidth;

		groupRow = addLayout(getContext(), namePanel, screenWidth, fieldHeight, 0, padding / 2);
		groupRow.setBackgroundResource(R.drawable.cfg_btn_click);
		// The picker opens only after both the name list and the group list have loaded; otherwise
		// a failure toast is shown.
		groupRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nameLoaded && groupLoaded) {
					showGroupPicker();
				} else {
					showToast(context, getResources().getString(R.string.FaceFeature_Get_GroupOrName_Fail));
				}
			}
		});
		TextView nameLabelText = addTextView(getContext(), groupRow, getResources().getString(R.string.Favorite_Group_Format), nameListWidth, fieldHeight, padding, 0, 1);
		nameLabelText.setTextColor(getResources().getColor(R.color.common_text));
		nameLabelText.setTextSize(ScreenMetrics.labelTextSize);
		selectedNamesText = addTextView(getContext(), groupRow, "", groupWidth, fieldHeight, screenWidth - padding * 2 - width - groupWidth, 0, 1);
		selectedNamesText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		selectedNamesText.setTextColor(getResources().getColor(R.color.common_text_right));
		selectedNamesText.setTextSize(ScreenMetrics.valueTextSize);
		selectedNamesText.setSingleLine();
		selectedNamesText.setEllipsize(TruncateAt.END);
		addTextView(getContext(), groupRow, "", width, width, screenWidth - padding - width, (fieldHeight - width) / 2, 1).setBackgroundResource(R.drawable.arrow_right);

		inputRow = addLayout(context, namePanel, screenWidth, padding + fieldHeight, 0, padding + fieldHeight);
		inputRow.setBackgroundColor(getResources().getColor(R.color.common_background));
		inputBox = addLayout(context, inputRow, screenWidth - padding, fieldHeight, padding / 2, padding / 2);
		searchIcon = addButton(getContext(), inputBox, getResources().getColor(R.color.common_text_hint),
				Color.WHITE, fieldHeight / 2, "", getResources().getColor(R.color.login_button_text_1), ScreenMetrics.editTextSize, screenWidth - padding, fieldHeight, 0, 0);
		searchIcon.setTouch(false);
		addTextView(getContext(), inputBox, "", iconWidth, iconWidth, padding / 2, (fieldHeight - iconWidth) / 2, 1).setBackgroundResource(R.drawable.image_search);
		searchEdit = new EditText(getContext());
		searchEdit.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth - padding * 2 - iconWidth - padding / 2, fieldHeight, padding + iconWidth, 0));
		inputBox.addView(searchEdit);
		searchEdit.setBackgroundResource(0);
		searchEdit.setTextColor(Color.BLACK);
		searchEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		searchEdit.setPadding(0, -1, 0, -1);
		searchEdit.setHint(getResources().getString(R.string.FaceFeature_Input_Name_Search));
		searchEdit.setSingleLine(true);
		searchEdit.setEllipsize(TruncateAt.valueOf("END"));
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		// A tap before loading finishes shows a toast, hides the keyboard and consumes the touch;
		// otherwise the bar switches to edit mode and the touch goes on to the field.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN) {
					if (!nameLoaded || !groupLoaded) {
						showToast(context, getResources().getString(R.string.FaceFeature_Get_GroupOrName_Fail));
						hideKeyboard();
						return true;
					}
					showSearchBar();
				}
				return false;
			}
		});
		// Each text change refreshes the suggestion list from filterNames. The clear button
		// follows the text only while suggestions are visible.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (suggestionPanel.getVisibility() == View.VISIBLE) {
					if (s.length() == 0) {
						clearButton.setVisibility(View.GONE);
					} else {
						clearButton.setVisibility(View.VISIBLE);
					}
				}
				List list = filterNames(s.toString());
				if (suggestionAdapter == null) {
					suggestionAdapter = new SuggestionAdapter(getContext(), list, s.toString());
					suggestionList.setAdapter(suggestionAdapter);
				} else {
					suggestionAdapter.updateData(list, s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Clear button inside the input box; it empties the field, which also empties the
		// suggestions.
		clearButton = addImageButton(getContext(), inputBox, R.drawable.image_edit_text_cancel,
				R.drawable.image_edit_text_cancel_click, -1, false, null, iconWidth + padding, iconWidth, fieldHeight, iconWidth, screenWidth - cancelWidth - (padding * 3 / 2) - iconWidth, 0);
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});

		cancelButton = addTextView(getContext(), inputRow, getResources().getString(R.string.Free_Version_Alert_Cancel), cancelWidth, fieldHeight, screenWidth - cancelWidth, padding / 2, 1);
		cancelButton.setTextColor(getResources().getColor(R.color.common_text));
		cancelButton.setTextSize(ScreenMetrics.labelTextSize);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setVisibility(View.INVISIBLE);
		// Cancel leaves edit mode through resetSearch.
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSearch();
			}
		});

		emptyImage = addImageView(getContext(), namePanel, 0, screenWidth, screenHeight - rowHeight - fieldHeight - padding, 0, fieldHeight + padding, 1);
		emptyImage.setBackgroundColor(getResources().getColor(R.color.common_background));
		emptyImage.setVisibility(View.INVISIBLE);
		emptyImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				return true;
			}
		});

		// Suggestion area below the field, hidden until edit mode; blockTouchListener keeps
		// touches from reaching the group row underneath.
		suggestionPanel = addLayout(getContext(), namePanel, screenWidth, screenHeight - rowHeight - fieldHeight - padding, 0, fieldHeight + padding);
		suggestionPanel.setBackgroundColor(getResources().getColor(R.color.common_background));
		suggestionPanel.setVisibility(View.INVISIBLE);
		suggestionPanel.setOnTouchListener(blockTouchListener);

		TextView bestMatchText = addTextView(getContext(), suggestionPanel,
				getResources().getString(R.string.FaceFeature_Best_Match), screenWidth, fieldHeight, 0, 0, 1);
		bestMatchText.setTextColor(getResources().getColor(R.color.common_text));
		bestMatchText.setTextSize(ScreenMetrics.labelTextSize);
		bestMatchText.setGravity(Gravity.CENTER_VERTICAL);
		bestMatchText.setPadding(padding / 2, 0, 0, 0);
		addTextView(getContext(), suggestionPanel, "", screenWidth, 1, 0, fieldHeight - 1, 1).
				setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

		suggestionList = new ListView(getContext());
		suggestionList.setCacheColorHint(Color.WHITE);
		suggestionList.setScrollingCacheEnabled(false);
		suggestionList.setBackgroundColor(getContext().getResources().getColor(R.color.common_background));
		suggestionList.setDividerHeight(0);
		suggestionList.setSelector(R.drawable.info_listview_shape);
		suggestionPanel.addView(suggestionList, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - rowHeight - fieldHeight * 2 - padding, 0, fieldHeight));

		// Loading starts as soon as the panel is built; the field and picker stay blocked until
		// both replies arrive.
		loadNameList();
	}

	/********** Search by name *******************/
	private void searchKeywordsApply(String keywords) {
		// Called when a suggestion is tapped: it sends the first name-search page with the ticked
		// groups and the chosen name.
		pageMode = modeResults;

		hideLoading(this);
		showLoading(context, this, screenWidth, screenHeight, 0, 0);
		if (searchKey == null) {
			showError(searchKey, -1);
			return;
		}
		DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
		if (device != null && device.client != null) {
			// selectedTypes is reused, so later pages send the same group selection.
			if (selectedTypes == null) {
				selectedTypes = new ArrayList<String>();
			} else {
				selectedTypes.clear();
			}
			OptionItem optionItem;
			// alarmOptions is read without a null check; it is set once the group list reply has
			// arrived.
			Iterator<OptionItem> iterator = alarmOptions.iterator();
			while (iterator.hasNext()) {
				optionItem = iterator.next();
				if (optionItem.checked) {
					selectedTypes.add(String.valueOf(optionItem.value));
				}
			}

			// searchKeyword is kept for the title and for load-more requests.
			searchKeyword = keywords;
			device.client.searchFaceByName(selectedTypes, searchKeyword, nextPage, pageLength);
			startTimeout(0);
		} else {
			showError("", -1);
		}
	}

	/*************** Reset *****************/
	private void restoreSearchBar() {
		// Returns the search bar to its idle layout: group row visible, input box full width,
		// cancel and clear hidden, suggestions hidden.
		groupRow.setVisibility(View.VISIBLE);
		layoutView(inputRow, screenWidth, fieldHeight + padding, 0, padding + fieldHeight);
		inputRow.setBackgroundColor(getResources().getColor(R.color.common_background));
		layoutView(inputBox, screenWidth - padding, fieldHeight, padding / 2, padding / 2);
		layoutView(searchIcon, screenWidth - padding, fieldHeight, 0, 0);
		searchIcon.setFillStyle(getResources().getColor(R.color.common_text_hint), Color.WHITE, 255, fieldHeight / 2);
		cancelButton.setVisibility(View.INVISIBLE);
		layoutView(searchEdit, screenWidth - padding * 2 - iconWidth - padding / 2, fieldHeight, padding + iconWidth, 0);
		clearButton.setVisibility(View.INVISIBLE);
		suggestionPanel.setVisibility(View.INVISIBLE);
	}

	/*************** Search bar in edit mode *****************/
	private void showSearchBar() {
		// Edit mode moves the input up into the group row's place, narrows it to make room for
		// cancel, and shows suggestions; a second call while suggestions are visible does nothing.
		if (suggestionPanel.getVisibility() == View.VISIBLE) {
			return;
		}
		groupRow.setVisibility(View.INVISIBLE);
		layoutView(inputRow, screenWidth, fieldHeight + padding, 0, padding / 2);
		inputRow.setBackgroundColor(getResources().getColor(R.color.common_background));
		layoutView(inputBox, screenWidth - padding / 2 - cancelWidth, fieldHeight, padding / 2, padding / 2);
		layoutView(searchIcon, screenWidth - padding / 2 - cancelWidth, fieldHeight, 0, 0);
		searchIcon.setFillStyle(getResources().getColor(R.color.common_text_hint), Color.WHITE, 255, fieldHeight / 2);
		cancelButton.setVisibility(View.VISIBLE);
		// The edit field leaves room for the search icon on the left and the clear button on the
		// right.
		layoutView(searchEdit, screenWidth - padding * 3 / 2 - cancelWidth - padding * 2 - iconWidth * 2, fieldHeight, padding + iconWidth, 0);
		suggestionPanel.setVisibility(View.VISIBLE);
		searchEdit.setFocusable(true);
		InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			// SHOW_FORCED opens the soft keyboard right away on the edit field.
			mgr.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
		}
	}

	private void loadNameList() {
		// Clears earlier names and asks for the first name page and the group list together;
		// onNameListPage and onFaceGroupResult each set their flag.
		nameList.clear();
		hideLoading(this);
		showLoading(context, this, screenWidth, screenHeight, 0, 0);
		// An empty key fails here, while the other request paths only check for null.
		if (searchKey.equals("")) {
			showError(searchKey, -1);
			return;
		}
		DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
		if (device != null && device.client != null) {
			device.client.requestNameList(namePage, namePageSize);
			device.client.requestGroupList();
			startTimeout(0);
		} else {
			showError("", -1);
		}
	}

	/*************** Player *****************/
	private void showPlayer(int currentptr, int offset, FaceRecord face) {
		// Opens a full-screen player for one record and wires its previous, next, end and replay
		// controls to walk the time groups in order.
		if (face == null) {
			return;
		}
		DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
		if (device != null && device.client != null) {
			// currentptr is the face position within a group and offset is the group position, as
			// FaceGridAdapter passes them.
			playerGroupIndex = currentptr;
			playerChildIndex = offset;
			// The channel id is passed without its braces; the client's channel index is reduced
			// by 1 before it goes to the player.
			int ichannel = device.client.getChannelIndex(CaptureFrame.fromString(face.channelId.replace("{", "").replace("}", ""))) - 1;
			SimpleDateFormat dateFormat = ScreenMetrics.createDateFormat("yyyy-MM-dd HH:mm:ss");
			long startTime = 0L;
			long endTime = 0L;
			// A time that fails to parse leaves 0 for that end of the range.
			try {
				startTime = dateFormat.parse(face.startTime).getTime();
				endTime = dateFormat.parse(face.endTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			playerView = new PlaybackView2(getContext(), null);
			playerView.setBackgroundColor(Color.WHITE);

			playerView.setPlaybackInfo(searchKey, ichannel, startTime, endTime);
			playerView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
			playerView.init();
			playerView.setCallback(new PlaybackView2.PlaybackListener() {
				@Override
				public void onPlayEnd() {
					if (groups == null) {
						return;
					}
					// At the last face of the last group, playback stops and is marked as ended.
					// At the last face of any other group, the group index moves on and the face
					// index is set to −1, so onNext's pre-increment starts the next group at 0.
					final List faces = groups.get(playerChildIndex).faces;
					if (playerGroupIndex >= faces.size() - 1) {
						if (playerChildIndex >= groups.size() - 1) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									playerLock.lock();
									if (playerView != null) {
										playerView.setEndFlag(true);
										playerView.stop();
										updatePlayerButtons(playerGroupIndex, faces.size(), playerChildIndex, groups.size());
										playerView.setPlayState(true);
									}
									playerLock.unlock();
								}
							});
							return;
						} else {
							playerChildIndex++;
							playerGroupIndex = -1;
						}
					}
					onNext();
				}

				@Override
				public void onPrevious() {
					if (groups == null) {
						return;
					}
					// At the very first face there is nothing earlier. At position 0 of a later
					// group, the previous group is chosen and the index set to its size, so the
					// pre-decrement lands on its last face.
					if (playerGroupIndex == 0 && playerChildIndex == 0) {
						return;
					}
					List<FaceRecord> faces = groups.get(playerChildIndex).faces;
					if (playerGroupIndex == 0) {
						playerChildIndex--;
						faces = groups.get(playerChildIndex).faces;
						playerGroupIndex = faces.size();
					}
					FaceRecord child = faces.get(--playerGroupIndex);
					playRecord(child);
					updatePlayerButtons(playerGroupIndex, faces.size(), playerChildIndex, groups.size());
				}

				@Override
				public void onNext() {
					if (groups == null) {
						return;
					}
					// Stops at the last face of the last group; at the end of any other group it
					// moves to position 0 of the next group.
					List<FaceRecord> tempList = groups.get(playerChildIndex).faces;
					if (playerGroupIndex >= tempList.size() - 1 && playerChildIndex >= groups.size() - 1) {
						return;
					}
					if (playerGroupIndex >= tempList.size() - 1) {
						playerChildIndex++;
						tempList = groups.get(playerChildIndex).faces;
						playerGroupIndex = -1;
					}
					FaceRecord child = tempList.get(++playerGroupIndex);
					playRecord(child);
					updatePlayerButtons(playerGroupIndex, tempList.size(), playerChildIndex, groups.size());
				}

				@Override
				public void onClose() {
					// Releases and removes the player under playerLock, so a posted runnable sees
					// either a live view or null.
					playerLock.lock();
					playerView.release();
					playerView.removeAllViews();
					removeView(playerView);
					playerView = null;
					playerLock.unlock();
				}

				@Override
				public void onReplay() {
					// Restarts at the first face of the first group when that group has faces.
					if (groups.size() != 0 && groups.get(0).faces.size() != 0) {
						playerGroupIndex = 0;
						playerChildIndex = 0;
						List<FaceRecord> faces = groups.get(playerChildIndex).faces;
						playRecord(groups.get(0).faces.get(0));
						updatePlayerButtons(playerGroupIndex, faces.size(), playerChildIndex, groups.size());
					}
				}
			});
			addView(playerView);
			// Sets the initial enabled state of the player's previous and next buttons.
			if (groups != null && groups.size() > playerChildIndex) {
				updatePlayerButtons(playerGroupIndex, groups.get(playerChildIndex).faces.size(), playerChildIndex, groups.size());
			}
		}
	}

	private void updatePlayerButtons(final int playerGroupIndex, final int faceListSize, final int playerChildIndex,
									 final int playerGroupSize) {
		// Enables both buttons, then disables next at the last face of the last group and previous
		// at the first face of the first group; the change is posted to the handler's thread under
		// playerLock.
		if (playerView == null) {
			return;
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				playerLock.lock();
				if (playerView != null) {
					playerView.setPreviousEnable(true);
					playerView.setNextEnable(true);
					if (playerGroupIndex >= faceListSize - 1 && playerChildIndex >= playerGroupSize - 1) {
						playerView.setNextEnable(false);
					}
					if (playerGroupIndex == 0 && playerChildIndex == 0) {
						playerView.setPreviousEnable(false);
					}
				}
				playerLock.unlock();
			}
		});
	}

	private void playRecord(final FaceRecord child) {
		// Posts a playback change for another record to the handler's thread, with the same
		// channel and time conversion as showPlayer.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat sdf = ScreenMetrics.createDateFormat("yyyy-MM-dd HH:mm:ss");
				long startTime = 0L;
				long endTime = 0L;
				try {
					startTime = sdf.parse(child.startTime).getTime();
					endTime = sdf.parse(child.endTime).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
				if (device != null && device.client != null) {
					int ichannel = device.client.getChannelIndex(CaptureFrame.fromString(child.channelId.replace("{", "").replace("}", ""))) - 1;
					if (playerView != null) {
						playerView.changePlayback(searchKey, ichannel, startTime, endTime);
					}
				}
			}
		});
	}

	public void feedPlayerStream(int clnt, byte[] payData, int payLen, long t, boolean audio, int barLength, int numTracks,
								 long timeStamp, ServerClient serverClient, int serverId, int orientation, int volumeLeft) {
		// Passes stream data, frames and play results on to the player while one is open; with no
		// player they are dropped.
		if (playerView != null) {
			playerView.onStreamData(clnt, payData, payLen, t, audio, barLength, numTracks, timeStamp, serverClient, serverId, orientation, volumeLeft);
		}
	}

	public void feedPlayerFrame(ServerClient serverClient, byte[] buffer, int packetType, int passwordType) {
		if (playerView != null) {
			playerView.onFrameData(serverClient, buffer, packetType, passwordType);
		}
	}

	public void feedPlayerData(String inKey, int nRet, int nAlarmType) {
		if (playerView != null) {
			playerView.onPlayResult(inKey, nRet, nAlarmType);
		}
	}

	private void openSelectedRecord() {
		try {
			// Starts device playback for the shown detail record on its one channel at its frame
			// time.
			if (detailList != null && detailList.size() > detailIndex) {
				FaceRecord face = detailList.get(detailIndex);
				List<Integer> cameras = new ArrayList<Integer>();
				DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
				if (device == null || device.client == null) {
					return;
				}
				cameras.add(device.client.getChannelIndex(CaptureFrame.fromString(face.channelId.replace("{", "").replace("}", ""))) - 1);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The frame time is cut at its last ':' before Formatter.formatTime, and the
				// result is parsed as "yyyy-MM-dd HH:mm:ss".
				long time = sdf.parse(Formatter.formatTime(face.frameTime.substring(0, face.frameTime.lastIndexOf(":")))).getTime();
				mainController.startPlayback(true, searchKey, searchExtra, cameras, time, null);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void onFaceInfoResult(final String faceInKey, final int response, final FaceMatchResult fBPList) {
		// Replies count only in modeSearch or modeRecord, or while the result panel exists.
		if (pageMode != modeSearch && pageMode != modeRecord && resultPanel == null) {
			return;
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// No records shows the no-data toast when there is no result panel yet or in
				// record mode; an empty later page in search mode still goes on to the paging
				// logic below.
				if (fBPList.records.size() == 0 && (resultPanel == null || pageMode == modeRecord)) {
					showToast(context, getResources().getString(R.string.Playback_Search_NoData));
					hideLoading(FaceSearchPanel.this);
					timeoutTimer.cancel();
					return;
				}
				// Page bookkeeping happens before the key and response check, so a failed reply
				// still moves iInfoPageIndex forward.
				if (pageMode == modeSearch) {
					lastPage = fBPList.isEnd;
					iInfoPageIndex++;
					// Target-based event search is not paged, so its first reply is treated as the
					// last page.
					if (!useDefaultMode) {
						lastPage = true;
					}
				}
				timeoutTimer.cancel();
				// Only a successful reply for the current device key shows data; later pages are
				// appended to the visible result list, and record mode builds the time groups.
				if (faceInKey.equals(searchKey) && response == 0) {
					if (pageMode == modeSearch) {
						if (resultPanel != null && resultPanel.getVisibility() == View.VISIBLE) {
							resultList.stopLoadMore();
							if (lastPage) {
								resultList.setPullLoadEnable(false);
							} else {
								resultList.setPullLoadEnable(true);
							}
							hideLoading(FaceSearchPanel.this);
							resultList.appendData(fBPList.records);
						} else {
							Logger.debug("---1--faceSearchList.mFaceByFaceList.size = " + fBPList.records.size());
							hideLoading(FaceSearchPanel.this);
							showResultList(fBPList.records);
						}
					} else if (pageMode == modeRecord) {
						Logger.debug("---2--faceSearchList.mFaceByFaceList.size = " + fBPList.records.size());
						resultRecords = fBPList.records;
						hideLoading(FaceSearchPanel.this);
						showGroupList();
					}
					return;
				}
				String errorMessage;
				// A few device response codes choose a specific error text; any other code uses
				// the generic failure text.
				switch (response) {
					case 536871035:
						errorMessage = getResources().getString(R.string.Information_Disk_RWError);
						break;
					case 536871036:
						errorMessage = getResources().getString(R.string.FaceFeature_FaceMatch_Error);
						break;
					case 536871037:
						errorMessage = getResources().getString(R.string.FaceFeature_Face_Group_Num_Limited);
						break;
					case 536871038:
						errorMessage = getResources().getString(R.string.FaceFeature_External_Interrution);
						break;
					default:
						errorMessage = getResources().getString(R.string.FaceFeature_Get_FeaturePic_Fail);
						break;
				}
				hideLoading(FaceSearchPanel.this);
				showToast(context, errorMessage);
				if (resultPanel != null && resultPanel.getVisibility() == View.VISIBLE && pageMode == modeSearch) {
					resultList.stopLoadMore();
				}
			}
		});
	}

	private void showGroupDetail(int groupID) {
		// Hides the group list and shows the chosen group's faces in a two-column grid, with the
		// group's time range as the header.
		groupPanel.setVisibility(View.INVISIBLE);
		FaceGroup item = groups.get(groupID);
		setBackgroundColor(getResources().getColor(R.color.common_background));
		titleText.setText(getResources().getString(R.string.Configure_Record_RB_Record));
		selectAllButton.setVisibility(View.INVISIBLE);

		groupDetailPanel = addLayout(context, this, screenWidth, screenHeight - rowHeight, 0, rowHeight);
		groupDetailPanel.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		groupDetailPanel.setOnTouchListener(blockTouchListener);
		TextView infoText = addTextView(context, groupDetailPanel, "08:00:00-09:00:00 1", screenWidth - padding * 2, rowHeight, padding, 0, 1);
		infoText.setTextSize(ScreenMetrics.labelTextSize);
		infoText.setTextColor(getResources().getColor(R.color.common_text_right));
		infoText.getPaint().setFakeBoldText(true);
		infoText.setGravity(Gravity.CENTER_VERTICAL);
		infoText.setText(item.timeRange);

		View lineSplit = addTextView(context, groupDetailPanel, "", screenWidth - padding * 2, 1, padding, rowHeight, 1);
		lineSplit.setBackgroundColor(getResources().getColor(R.color.common_line));

		detailGrid = new GridView(context);
		// The grid starts one pixel below the header line and fills the rest of the panel.
		detailGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - rowHeight * 2 - 1, 0, rowHeight + 1));
		detailGrid.setCacheColorHint(0);
		detailGrid.setSelector(R.drawable.info_listview_shape);
		detailGrid.setNumColumns(2);
		detailGrid.setHorizontalSpacing(padding);
		detailGrid.setVerticalSpacing(padding);
		detailGrid.setPadding(padding, padding, padding, padding);

		groupDetailPanel.addView(detailGrid);
		groupDetailAdapter = new FaceGridAdapter(getContext(), groupID, item.faces);
		detailGrid.setAdapter(groupDetailAdapter);

		groupDetailTopButton = addImageButton(context, groupDetailPanel, R.drawable.topclick, R.drawable.topclick, -1, false, buttonClickListener, topButtonSize,
				topButtonSize, topButtonSize, topButtonSize, screenWidth - (topButtonSize + padding), screenHeight - rowHeight - (topButtonSize + padding));
		groupDetailTopButton.setId(1);
		groupDetailTopButton.setVisibility(View.INVISIBLE);

		// The top button shows once the first visible cell is no longer cell 0.
		detailGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							groupDetailTopButton.setVisibility(View.VISIBLE);
						}
						if (view.getFirstVisiblePosition() == 0) {
							groupDetailTopButton.setVisibility(View.INVISIBLE);
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				groupDetailTopButton.setVisibility(firstVisibleItem != 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});

		// Clearing the key makes the callback drop image replies still on their way for the group
		// list.
		if (faceInfoCallback != null) {
			faceInfoCallback.setKey("");
		}
		int firstIndex = -1;
		// Image loading starts at the first face without an image and then continues face by face
		// through FaceInfoCallback.
		for (int i = 0; i < item.faces.size(); i++) {
			FaceRecord fg = item.faces.get(i);
			if (fg.image == null) {
				firstIndex = i;
				break;
			}
		}
		if (firstIndex != -1) {
			loadFaceImage(groupID, firstIndex);
		}
	}

	/*************** Records grouped by time *****************/
	private void showGroupList() {
		// Built on the first record reply; later calls only show the existing panel again with the
		// results title.
		if (groupPanel == null) {
			setBackgroundColor(getResources().getColor(R.color.common_background));
			titleText.setText(getResources().getString(R.string.FaceFeature_Time));
			selectAllButton.setVisibility(View.VISIBLE);
			selectAllButton.setImages(R.drawable.playallfile, R.drawable.playallfile_yellow);
			selectAllButton.setId(9);
			groupPanel = addLayout(context, this, screenWidth, screenHeight - rowHeight, 0, rowHeight);
			groupPanel.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
			groupGrid = new ExpandableGridView(getContext());
			groupGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - rowHeight, 0, 0));
			groupGrid.setCacheColorHint(0);
			groupGrid.setGroupIndicator(null);
			groupGrid.setScrollingCacheEnabled(false);
			groupGrid.setDividerHeight(0);
			groupPanel.addView(groupGrid);
			// Groups must exist before the adapter is created, because the adapter is given this
			// list.
			buildGroups();
			groupGrid.setExpandableGridAdapter(groupAdapter = new FaceGroupAdapter(groups));
			groupGrid.expandAllGroups();
			groupTopButton = addImageButton(context, groupPanel, R.drawable.topclick, R.drawable.topclick, -1, false,
					buttonClickListener, topButtonSize, topButtonSize, topButtonSize, topButtonSize,
					screenWidth - (topButtonSize + padding), screenHeight - rowHeight - (topButtonSize + padding));
			groupTopButton.setId(1);
			groupTopButton.setVisibility(View.INVISIBLE);
			groupGrid.setOnGridItemClickListener(new GridItemClickListener() {
				@Override
				public void onGroupItemClick(View view, int groupPosition) {
					showGroupDetail(groupPosition);
				}

				@Override
				public void onChildItemClick(View view, int groupPosition, int childPosition) {
				}
			});
			groupGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					groupAdapter.notifyDataSetChanged();
					switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							if (view.getLastVisiblePosition() == view.getCount() - 1) {
								groupTopButton.setVisibility(View.VISIBLE);
							}
							if (view.getFirstVisiblePosition() == 0) {
								groupTopButton.setVisibility(View.INVISIBLE);
							}
							break;
						default:
							break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					groupTopButton.setVisibility(firstVisibleItem != 0 ? View.VISIBLE : View.INVISIBLE);
				}
			});
			inGroupView = true;
			// Starts the chained image loading at the first face of the first group.
			loadFaceImage(0, 0);
		} else {
			groupPanel.setVisibility(View.VISIBLE);
			titleText.setText(getResources().getString(R.string.FaceFeature_Search_Result));
			selectAllButton.setVisibility(View.VISIBLE);
			selectAllButton.setId(9);
		}
	}

	private void loadFaceImage(int groupPosition, int childPosition) {
		// Requests one face image for a cell of the group views. Out-of-range positions or a
		// closed group list end the image chain.
		if (inGroupView && groups != null && groupPosition < groups.size() && childPosition < groups.get(groupPosition).faces.size()) {
			DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
			if (device == null || device.client == null) {
				return;
			}
			if (faceInfoCallback == null) {
				faceInfoCallback = new FaceInfoCallback();
			}
			FaceRecord face = groups.get(groupPosition).faces.get(childPosition);
			// The key carries the group and child positions so the callback can find the cell to
			// update; it also filters out replies for older requests.
			faceInfoCallback.setKey(String.format("picId=%s,chlId=%s,frameTime=%s,groupPosition=%s,childPosition=%s",
					Integer.valueOf(face.picId), face.channelId, face.frameTime, Integer.valueOf(groupPosition), Integer.valueOf(childPosition)));
			// Timeout type 1 also restores detailIndex when it fires.
			startTimeout(1);
			device.client.requestGroupFaceImage(String.valueOf(face.picId), face.channelId, face.frameTime, groupPosition, childPosition, faceInfoCallback);
		}
	}

	// splits the records sorted by start time into groups of the same day and channel
	private void buildGroups() {
		if (groups != null) {
			groups.clear();
		} else {
			groups = new ArrayList<FaceGroup>();
		}
		if (resultRecords != null && resultRecords.size() != 0) {
			Collections.sort(resultRecords, new TimeComparator());
			ArrayList<String> starts = new ArrayList<String>();
			// Each entry is "start index--starts a new day". For example, sorted records r0 and r1
			// on one day and channel A, r2 on the same day and channel B, and r3 on the next day
			// give entries "0--true", "2--false" and "3--true", which become the groups [0,2),
			// [2,3) and [3,4).
			starts.add("0--true");
			int index = 0;
			// Compares each record with the next: same day and same trimmed channel name continue
			// the group, same day with another channel starts a group without a date header, and a
			// new day starts a group with one.
			while (index < resultRecords.size() - 1) {
				FaceRecord current = resultRecords.get(index);
				String day = current.startTime.substring(0, 10);
				index++;
				FaceRecord next = resultRecords.get(index);
				if (day.equals(next.startTime.substring(0, 10))) {
					if (current.channelName.trim().equals(next.channelName.trim())) {
						continue;
					}
					starts.add(index + "--false");
					continue;
				}
				starts.add(index + "--true");
			}
			// A group ends where the next entry begins; the last group ends at the list size.
			for (int i = 0; i < starts.size(); i++) {
				String dayStart = "false";
				int begin = 0;
				int end;
				try {
					String start = starts.get(i);
					begin = Integer.valueOf(start.substring(0, start.indexOf("--")));
					dayStart = start.substring(start.indexOf("--") + 2, start.length());
					if (i == starts.size() - 1) {
						end = resultRecords.size();
					} else {
						String nextStart = starts.get(i + 1);
						end = Integer.valueOf(nextStart.substring(0, nextStart.indexOf("--")));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					end = 0;
				}
				FaceRecord first = resultRecords.get(begin);
				FaceRecord last = resultRecords.get(end - 1);
				FaceGroup group = new FaceGroup();
				group.date = first.startTime.substring(0, 10);
				// The label is the first record's start time-of-day, the last record's end
				// time-of-day and the first record's channel name; substring(11) drops the
				// "yyyy-MM-dd " part.
				group.timeRange = first.startTime.substring(11, first.startTime.length()) + "-"
						+ last.endTime.substring(11, last.endTime.length()) + " " + first.channelName;
				// subList gives a view onto resultRecords, so images set on group entries are set
				// on the same FaceRecord objects.
				group.faces = resultRecords.subList(begin, end);
				group.dayStart = Boolean.valueOf(dayStart);
				groups.add(group);
			}
		}
	}

	/*************** Picture search result list *****************/
	private void showResultList(List<FaceRecord> list) {
		// Draws the channel, time and similarity header and a paged result list with pull-to-load.
		screenWidth = ScreenMetrics.screenWidth;
		screenHeight = ScreenMetrics.screenHeight;
		int columnWidth = Dimens.halfColumnWidth * 2 * ScreenMetrics.screenWidth / 640;
		int timeWidth = screenWidth - columnWidth * 2;
		Log.i("info", "itextWIdht:" + columnWidth);
		rowHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
		setBackgroundColor(getResources().getColor(R.color.common_background));
		titleText.setText(getResources().getString(R.string.FaceFeature_Search_Result));
		// The record-search button (id 8) appears only for name search with exactly one picked
		// face.
		if (searchMode == 257 && selectedIds != null && selectedIds.size() == 1) {
			selectAllButton.setVisibility(View.VISIBLE);
			selectAllButton.setImages(R.drawable.moment, R.drawable.moment_click);
			selectAllButton.setId(8);
		} else {
			selectAllButton.setVisibility(View.INVISIBLE);
		}
		resultPanel = addLayout(context, this, screenWidth, screenHeight - rowHeight, 0, rowHeight);
		resultPanel.setBackgroundColor(getResources().getColor(R.color.common_background));
		resultPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		TextView channelHeader = addTextView(context, resultPanel, getResources().getString(R.string.Configure_Live_CamearName),
				getResources().getColor(R.color.common_text), ScreenMetrics.labelTextSize, Gravity.CENTER, columnWidth, rowHeight, 0, 0, 1);
		channelHeader.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		channelHeader.setSingleLine();
		channelHeader.setEllipsize(TruncateAt.END);
		TextView timeHeader = addTextView(context, resultPanel, getResources().getString(R.string.FaceFeature_Snap_Time),
				getResources().getColor(R.color.common_text), ScreenMetrics.labelTextSize, Gravity.CENTER, timeWidth, rowHeight, columnWidth, 0, 1);
		timeHeader.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		timeHeader.setSingleLine();
		timeHeader.setEllipsize(TruncateAt.END);
		TextView similarityHeader = addTextView(context, resultPanel, getResources().getString(R.string.FaceFeature_Simulator),
				getResources().getColor(R.color.common_text), ScreenMetrics.labelTextSize, Gravity.CENTER, columnWidth, rowHeight,
				columnWidth + timeWidth, 0, 1);
		similarityHeader.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		similarityHeader.setSingleLine();
		similarityHeader.setEllipsize(TruncateAt.END);
		// Spinner-based event results label the third column as trigger type, and records without
		// a channel name get the deleted-channel label.
		if (searchMode == 258 && !useDefaultMode && list != null) {
			similarityHeader.setText(getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_Type));
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).channelName == null) {
					list.get(i).channelName = getResources().getString(R.string.Face_Deleted_Chan);
				}
			}
		}
		addTextView(context, resultPanel, "", screenWidth, 1, 0, rowHeight - 1, 1)
				.setBackgroundColor(getResources().getColor(R.color.common_line));
		resultList = new FaceResultList(context, PullRefreshView.Mode.PULL_FROM_END);
		resultList.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - rowHeight * 2, 0, rowHeight));
		resultPanel.addView(resultList);
		resultList.init();
		resultList.setData(list, searchMode, useDefaultMode);
		// The top-button listener is only set for non-event searches in default mode.
		if (searchMode != 258 && useDefaultMode) {
			resultList.setIXListViewToTopListener(new RefreshListView.ScrollTopListener() {
				@Override
				public void onTopChanged(boolean isTop) {
					resultTopButton.setVisibility(isTop ? View.VISIBLE : View.INVISIBLE);
				}
			});
		}
		// Tapping a row requests that record's detail picture or event information. The detail
		// panel opens in FaceInfoCallback once the reply arrives.
		resultList.setFaceInfoClickListener(new FaceResultList.OnFaceInfoClickListener() {
			@Override
			public void onFaceInfoClick(List<FaceRecord> records, int position) {
				if (records != null && records.size() > position) {
					DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
					if (device != null && device.client != null) {
						if (faceInfoCallback == null) {
							faceInfoCallback = new FaceInfoCallback();
						}
						FaceRecord face = records.get(position);
						faceInfoCallback.setKey(String.format("picId=%s,chlId=%s,frameTime=%s", Integer.valueOf(face.picId), face.channelId, face.frameTime));
						startTimeout(1);
						hideLoading(FaceSearchPanel.this);
						showLoading(getContext(), FaceSearchPanel.this, screenWidth, screenHeight, 0, 0);
						if (searchMode == 258 && !useDefaultMode) {
							device.client.requestEventInfo(face, faceInfoCallback);
						} else {
							device.client.requestFaceInfo(String.valueOf(face.picId), face.channelId, face.frameTime, faceInfoCallback);
						}
						// The tapped list and position become the detail navigation state used by
						// previous and next.
						detailIndex = position;
						detailList = records;
					}
				}
			}
		});
		if (lastPage) {
			resultList.setPullLoadEnable(false);
		} else {
			resultList.setPullLoadEnable(true);
		}
		resultList.setXListViewListener(new RefreshListView.LoadListener() {
			// Last page asked for by this listener; a pull while iInfoPageIndex has not moved yet
			// is ignored.
			private int lastRequestedPage = 0;

			@Override
			public void onRefresh() {
				Log.i("info", "~~~~~~~~~~~~~onRefresh;");
			}

			@Override
			public void onLoadMore() {
				Log.i("info", "~~~~~~~~~~~~~onLoadMore;iInfoPageIndex:" + iInfoPageIndex + ";ipageIndex:" + lastRequestedPage);
				if (lastRequestedPage == iInfoPageIndex) {
					return;
				}
				if (searchKey == null) {
					showError(searchKey, -1);
					return;
				}
				if (lastPage) {
					resultList.stopLoadMore();
					resultList.setPullLoadEnable(false);
					return;
				}
				DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
				if (device != null && device.client != null) {
					int similarity;
					try {
						similarity = Integer.parseInt(similarityEdit.getText().toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
						similarity = 0;
					}
					int resultLimit;
					try {
						resultLimit = Integer.parseInt(resultLimitEdit.getText().toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
						resultLimit = 0;
					}
					int selectedEventType;
					if (typeSpinner != null) {
						selectedEventType = typeSpinner.getSelectedValue();
					} else {
						selectedEventType = 0;
					}
					// Load-more repeats the search with the form's current values; the time fields
					// are sent without the minute-order check doSearch makes.
					if (selectedIds != null && selectedIds.size() > 0) {
						device.client.searchFaceByImage(startTimeValue.getText().toString(), endTimeText.getText().toString(), null, 0, 0, similarity,
								resultLimit, iInfoPageIndex, pageSize, selectedIds, AlarmLabels.alarmKey(selectedEventType));
					} else {
						byte[] tempBuffer = FaceImageSource.getImageData();
						imageSize = FaceImageSource.getImageSize();
						device.client.searchFaceByImage(startTimeValue.getText().toString(), endTimeText.getText().toString(), tempBuffer, imageSize[0],
								imageSize[1], similarity, resultLimit, iInfoPageIndex, pageSize, null, AlarmLabels.alarmKey(selectedEventType));
					}
					// The reply handler raises iInfoPageIndex, which allows the next pull.
					lastRequestedPage = iInfoPageIndex;
				} else {
					showError("", -1);
				}
			}
		});
		resultTopButton = addImageButton(context, resultPanel, R.drawable.topclick, R.drawable.topclick, -1, false,
				buttonClickListener, topButtonSize, topButtonSize, topButtonSize, topButtonSize,
				screenWidth - (topButtonSize + padding), screenHeight - rowHeight - (topButtonSize + padding));
		resultTopButton.setId(1);
		resultTopButton.setVisibility(View.INVISIBLE);
	}

	private void showAdjacentPhoto(boolean adjacent) {
		// Moves the detail view one record forward or back and requests that record's data. The
		// old index is saved first so a timeout can restore it.
		previousDetailIndex = detailIndex;
		if (adjacent) {
			if (detailList == null || detailList.size() <= detailIndex + 1) {
				return;
			}
			detailIndex += 1;
		} else {
			// Going back from index 0 is refused.
			if (detailIndex == 0 || detailList == null || detailList.size() <= detailIndex - 1) {
				return;
			}
			detailIndex -= 1;
		}
		DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
		if (device != null && device.client != null) {
			if (faceInfoCallback == null) {
				faceInfoCallback = new FaceInfoCallback();
			}
			FaceRecord face = detailList.get(detailIndex);
			// The key has no group fields, so the callback takes the detail-panel branch for this
			// reply.
			faceInfoCallback.setKey(String.format("picId=%s,chlId=%s,frameTime=%s", Integer.valueOf(face.picId), face.channelId, face.frameTime));
			startTimeout(1);
			hideLoading(this);
			showLoading(getContext(), this, screenWidth, screenHeight, 0, 0);
			if (searchMode == 258 && !useDefaultMode) {
				device.client.requestEventInfo(face, faceInfoCallback);
			} else {
				device.client.requestFaceInfo(String.valueOf(face.picId), face.channelId, face.frameTime, faceInfoCallback);
			}
		}
	}

	/*************** Timeout *****************/
	class TimeoutHandler extends Handler {
		/**
		 * Message 0 is the general timeout or error, and message 1 is a detail or image request
		 * timeout that also restores the previous detail index. The timer, when one exists, is
		 * cancelled first.
		 */
		private TimeoutHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Any message first stops the shared timer, so a timeout never fires twice.
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
			}
			switch (msg.what) {
			case 0:
				// A general timeout also stops the selection list's load-more spinner.
				if (selectionPanel != null && selectionPanel.getVisibility() == View.VISIBLE) {
					selectionList.stopLoadMore();
				}
				hideLoading(FaceSearchPanel.this);
				showToast(context, getResources().getString(R.string.Application_UI_Operation_Timeout));
				break;

			case 1:
				detailIndex = previousDetailIndex;
				hideLoading(FaceSearchPanel.this);
				showToast(context, getResources().getString(R.string.Application_UI_Operation_Timeout));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/*************** Timeout *****************/
	public void startTimeout(final int oPar) {
		// Only one request is tracked at a time: arming a new timeout cancels the previous one.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		timeoutTimer = new Timer();
		timeoutTask = new TimerTask() {

			@Override
			public void run() {
				if (oPar == 0) {
					uiHandler.sendEmptyMessage(0);
				} else if (oPar == 1) {
					uiHandler.sendEmptyMessage(1);
				}
			}
		};
		// The task runs on the timer's thread after 30000 ms (30 seconds) and only sends a
		// message, so the UI work happens in TimeoutHandler.
		timeoutTimer.schedule(timeoutTask, 30000L);
	}

	/********************************************************************/
	private void buildTitleBar() {
		// Title bar across the top row: background, centred title between the two side buttons,
		// back button id 0 on the left and the shared multi-purpose button on the right.
		addTextView(context, this, "", ScreenMetrics.screenWidth, rowHeight, 0, 0, 1)
				.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
		titleText = addTextView(context, this, getResources().getString(R.string.FaceFeature_Search_By_Pic), ScreenMetrics.screenWidth - (iconSize + padding * 2) * 2,
				rowHeight, iconSize + padding * 2, 0, 1);
		titleText.setTextSize(ScreenMetrics.titleTextSize);
		titleText.setTextColor(getResources().getColor(R.color.common_title_text));
		titleText.setGravity(Gravity.CENTER);
		titleText.setSingleLine();
		titleText.setEllipsize(TruncateAt.END);

		backButton = addImageButton(context, this, R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1, false,
				buttonClickListener, iconSize + padding * 2, iconSize, rowHeight, iconSize, 0, 0);
		backButton.setId(0);
		// The right button starts hidden as select-all (id 3) with tag false; other screens later
		// change its images and id.
		selectAllButton = addImageButton(context, this, R.drawable.selected_all, R.drawable.tick_on, -1, false,
				buttonClickListener, iconSize + padding * 2, iconSize, rowHeight, iconSize, screenWidth - iconSize - padding * 2, 0);
		selectAllButton.setVisibility(View.INVISIBLE);
		selectAllButton.setId(3);
		selectAllButton.setTag(false);
	}

	/*************** Call Back *****************/
	public interface Callback {
		/**
		 * Called when back is pressed and no inner panel is left to close.
		 */
		void onBack();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	private void scrollListToTop() {
		// Scrolls whichever list is visible, checking the top-most panel first.
		if (groupDetailPanel != null && groupDetailPanel.getVisibility() == View.VISIBLE) {
			detailGrid.smoothScrollToPositionFromTop(0, 0);
		} else if (groupPanel != null && groupPanel.getVisibility() == View.VISIBLE) {
			groupGrid.smoothScrollToPosition(0);
		} else if (resultPanel != null && resultPanel.getVisibility() == View.VISIBLE) {
			resultList.smoothScrollToPosition(0);
		} else if (selectionPanel != null && selectionPanel.getVisibility() == View.VISIBLE) {
			selectionList.smoothScrollToPosition(0);
		}
	}

	private void handleBack() {
		// Closes the top-most visible layer in a fixed order: player, group detail, group list,
		// detail, results, chosen images, selection list, group picker, then the suggestion bar.
		// With none open, the host's onBack runs.
		pageMode = modeNone;
		hideKeyboard();
		if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
			playerView.onBackPressed();
		} else if (groupDetailPanel != null && groupDetailPanel.getVisibility() == View.VISIBLE) {
			groupDetailPanel.setVisibility(View.INVISIBLE);
			removeView(groupDetailPanel);
			groupDetailPanel = null;
			groupPanel.setVisibility(View.VISIBLE);
			groupAdapter.notifyDataSetChanged();
			titleText.setText(getResources().getString(R.string.FaceFeature_Time));
			selectAllButton.setVisibility(View.VISIBLE);
			selectAllButton.setId(9);
		} else if (groupPanel != null && groupPanel.getVisibility() == View.VISIBLE) {
			groupPanel.setVisibility(View.INVISIBLE);
			removeView(groupPanel);
			groupPanel = null;
			inGroupView = false;
			titleText.setText(getResources().getString(R.string.FaceFeature_Search_Result));
			selectAllButton.setImages(R.drawable.moment, R.drawable.moment_click);
			selectAllButton.setVisibility(View.VISIBLE);
			selectAllButton.setId(8);
		} else if (detailPanel != null && detailPanel.getVisibility() == View.VISIBLE) {
			detailPanel.setVisibility(View.INVISIBLE);
			pageMode = modeSearch;
			titleText.setText(getResources().getString(R.string.FaceFeature_Search_Result));
			selectAllButton.setImages(R.drawable.moment, R.drawable.moment_click);
			if (searchMode == 257 && selectedIds != null && selectedIds.size() == 1) {
				selectAllButton.setVisibility(View.VISIBLE);
				selectAllButton.setImages(R.drawable.moment, R.drawable.moment_click);
				selectAllButton.setId(8);
			} else {
				selectAllButton.setVisibility(View.INVISIBLE);
			}
		} else if (resultPanel != null && resultPanel.getVisibility() == View.VISIBLE) {
			removeView(resultPanel);
			resultPanel = null;
			selectAllButton.setVisibility(View.INVISIBLE);

			// Closing results resets the page counter and returns the title to the search that
			// produced them.
			iInfoPageIndex = 1;
			if (namePanel == null) {
				if (searchMode == 258) {
					titleText.setText(getResources().getString(R.string.FaceFeature_Search_By_Event));
				} else {
					titleText.setText(getResources().getString(R.string.FaceFeature_Search_By_Pic));
				}
			} else {
				titleText.setText(searchKeyword);
			}
		} else if (selectedImagesPanel != null && selectedImagesPanel.getVisibility() == View.VISIBLE) {
			removeView(selectedImagesPanel);
			selectedImagesPanel = null;

			titleText.setText(searchKeyword);
		} else if (selectionPanel != null && selectionPanel.getVisibility() == View.VISIBLE) {
			removeView(selectionPanel);
			selectionPanel = null;

			// Closing the selection list resets all name-search paging state and the pending image
			// frames before returning to the search bar.
			dataLock.lock();
			faceItems.clear();
			dataLock.unlock();
			selectedIds.clear();
			selectedItems.clear();
			nextPage = 1;
			loadedCount = 0;
			totalCount = 0;
			pendingImages.clear();

			resetSearch();
			titleText.setText(getResources().getString(R.string.FaceFeature_Search_By_Name));
		} else if (namePickPanel != null && namePickPanel.getVisibility() == View.VISIBLE) {
			selectAllButton.setVisibility(View.INVISIBLE);
			namePickPanel.setVisibility(View.INVISIBLE);
			// Backing out of the picker restores the ticks saved when it opened.
			restoreCheckedIndices();
			updateNameText();

			titleText.setText(getResources().getString(R.string.FaceFeature_Search_By_Name));
		} else if (suggestionPanel != null && suggestionPanel.getVisibility() == View.VISIBLE) {
			resetSearch();
		} else {
			// callback must have been set by setCallback before back reaches this point.
			callback.onBack();
		}
	}

	public void resetSearch() {
		// Empties the field, hides the keyboard and returns the bar to its idle layout.
		searchEdit.setText("");
		hideKeyboard();
		restoreSearchBar();
	}

	public void onNameListPage(String faceInKey, int response, FaceSearchResult faceSearchList) {
		// Keeps requesting name pages while the total is larger than the names asked for so far.
		// For example, a total of 25000 with 10000 per page requests pages 2 and 3 and stops after
		// page 3, since 25000 is not more than 30000.
		if (faceSearchList.totalCount > namePage * namePageSize) {
			namePage++;
			if (searchKey == null) {
				showError(searchKey, -1);
				return;
			}
			for (int j = 0; j < faceSearchList.entries.size(); j++) {
				// Entries without a name are skipped in both branches.
				if (faceSearchList.entries.get(j).name != null) {
					nameList.add(faceSearchList.entries.get(j));
				}
			}
			DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
			if (device != null && device.client != null) {
				device.client.requestNameList(namePage, namePageSize);
			} else {
				showError("", -1);
			}
			Logger.debug("-------\u8bf7\u6c42\u59d3\u540d\u4e0b\u4e00\u9875-----");
			// The timeout is restarted for the next page request.
			timeoutTimer.cancel();
			startTimeout(0);
		} else {
			nameLoaded = true;
			for (int j = 0; j < faceSearchList.entries.size(); j++) {
				if (faceSearchList.entries.get(j).name != null) {
					nameList.add(faceSearchList.entries.get(j));
				}
			}
			if (nameList.size() > 0) {
				Logger.debug("---1----\u8bf7\u6c42\u5230\u6240\u6709\u59d3\u540d-----m_NameDataList.size = " + nameList.size()
						+ ",name 1 = " + nameList.get(0).name);
			} else {
				Logger.debug("---2----\u8bf7\u6c42\u5230\u6240\u6709\u59d3\u540d-----m_NameDataList.size = 0");
			}

			// Duplicate entries are merged once all pages are in; with no names the result is
			// null, which filterNames handles.
			nameList = mergeDuplicateNames();
			// The overlay hides only after the group list has also arrived.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (nameLoaded && groupLoaded) {
						hideLoading(FaceSearchPanel.this);
						timeoutTimer.cancel();
					}
				}
			});
		}
	}

	public ArrayList<FaceNameEntry> mergeDuplicateNames() {
		// Keeps the first occurrence of each entry, as judged by FaceNameEntry.equals, and folds
		// the groups of later duplicates into it.
		if (nameList == null || nameList.size() == 0) {
			return null;
		}
		ArrayList<FaceNameEntry> list = new ArrayList<FaceNameEntry>();
		ArrayList<Integer> duplicateIndices = new ArrayList<Integer>();
		for (int i = 0; i < nameList.size(); i++) {
			FaceNameEntry entry = nameList.get(i);
			// contains uses FaceNameEntry.equals, so which entries count as duplicates depends on
			// that method.
			if (!list.contains(entry)) {
				list.add(entry);
			} else {
				duplicateIndices.add(i);
			}
		}
		for (int i = 0; i < duplicateIndices.size(); i++) {
			FaceNameEntry faceNameEntry = nameList.get(duplicateIndices.get(i));
			for (int j = 0; j < list.size(); j++) {
				FaceNameEntry faceName = list.get(j);
				if (faceName.equals(faceNameEntry)) {
					faceName.groupList = mergeAlarmTypes(faceName, faceNameEntry);
					break;
				}
			}
		}
		return list;
	}

	public ArrayList<FaceNameType> mergeAlarmTypes(FaceNameEntry faceName1, FaceNameEntry faceName2) {
		// Returns the first entry's groups followed by the second entry's groups not already among
		// them, in their original order.
		ArrayList<FaceNameType> list = new ArrayList<FaceNameType>();
		list.addAll(faceName1.groupList);
		for (int i = 0; i < faceName2.groupList.size(); i++) {
			FaceNameType faceNameType = faceName2.groupList.get(i);
			boolean isDefined = false;
			for (int j = 0; j < faceName1.groupList.size(); j++) {
				if (faceName1.groupList.get(j).equals(faceNameType)) {
					isDefined = true;
					break;
				}
			}
			if (!isDefined) {
				list.add(faceNameType);
			}
		}
		return list;
	}

	public void onFaceGroupResult(final String inKey, final int response, final FaceConfig faceConfig) {
		// groupLoaded is set before the response is checked, so a failed group reply still
		// unblocks the name field; alarmOptions then stays unset.
		groupLoaded = true;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Logger.debug("-------\u83b7\u53d6\u4eba\u8138\u7279\u5f81\u7ec4\u6210\u529f--------");
				if (nameLoaded && groupLoaded) {
					hideLoading(FaceSearchPanel.this);
					timeoutTimer.cancel();
				}
				// Only a successful reply for the current device builds the group options.
				if (inKey.equals(searchKey) && response == 0) {
					setAlarmConfig(faceConfig);
					return;
				}
				showToast(context, getResources().getString(R.string.FaceFeature_GetGroupList_Fail));
			}
		});
	}

	public void updateNameText() {
		// Joins the texts of ticked groups with commas; no ticks give an empty summary.
		String text = "";
		if (alarmOptions != null && alarmOptions.size() > 0) {
			for (int i = 0; i < alarmOptions.size(); i++) {
				OptionItem item = alarmOptions.get(i);
				if (item.checked) {
					if (text.equals("")) {
						text = text + item.text;
					} else {
						text = text + "," + item.text;
					}
				}
			}
		}
		if (selectedNamesText != null) {
			selectedNamesText.setText(text);
		}
	}

	public void updateGroupCount() {
		// Shows the tick count in the title and disables done when nothing is ticked, so a name
		// search always has at least one group.
		if (alarmOptions == null) {
			return;
		}
		int checkedCount = 0;
		for (int i = 0; i < alarmOptions.size(); i++) {
			if (alarmOptions.get(i).checked) {
				checkedCount++;
			}
		}
		titleText.setText(getResources().getString(R.string.Favorite_Group_Format) + "(" + checkedCount + ")");
		if (checkedCount == 0) {
			doneButton.setEnabled(false);
			((TextView) doneButton.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text_right));
		} else {
			doneButton.setEnabled(true);
			((TextView) doneButton.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
		}
	}

	public void saveCheckedIndices() {
		// Records the positions of ticked options so restoreCheckedIndices can undo picker
		// changes.
		if (alarmOptions == null) {
			return;
		}
		if (checkedIndices == null) {
			checkedIndices = new ArrayList<Integer>();
		} else {
			checkedIndices.clear();
		}
		for (int i = 0; i < alarmOptions.size(); i++) {
			if (alarmOptions.get(i).checked) {
				checkedIndices.add(i);
			}
		}
	}

	public void restoreCheckedIndices() {
		// Clears every tick, then re-ticks the saved positions that still exist.
		if (alarmOptions != null && checkedIndices != null) {
			for (int i = 0; i < alarmOptions.size(); i++) {
				alarmOptions.get(i).checked = false;
			}
			for (int i = 0; i < checkedIndices.size(); i++) {
				int index = checkedIndices.get(i);
				if (alarmOptions.size() > index) {
					alarmOptions.get(index).checked = true;
				}
			}
		}
	}

	public void setAlarmConfig(FaceConfig faceConfig) {
		// Rebuilds the group options from the device configuration, all ticked, and sets
		// select-all on.
		alarmConfig = faceConfig;

		if (alarmOptions == null) {
			alarmOptions = new ArrayList<OptionItem>();
		} else {
			alarmOptions.clear();
		}

		int defaultAlarmType = -1;
		OptionItem optionItem;
		for (FaceConfig.FaceConfigItem configItem : faceConfig.groups) {
			optionItem = new OptionItem();
			optionItem.value = configItem.id;
			optionItem.key = configItem.key;

			// Groups with id 9 are left out of the options.
			if (configItem.id == 9) {
				continue;
			}
			// Allow groups get the allow label plus their id unless they have a name; reject
			// groups get the reject label unless they have a name; limited groups use their
			// trimmed name. Other types leave text unset.
			if (configItem.type.equals("allow")) {
				optionItem.text = getResources().getString(R.string.Live_FaceFeature_Allow) + String.valueOf(configItem.id);
				if (!TextUtils.isEmpty(configItem.name)) {
					optionItem.text = configItem.name;
				}
			} else if (configItem.type.equals("reject")) {
				optionItem.text = getResources().getString(R.string.Live_FaceFeature_Reject);
				if (!TextUtils.isEmpty(configItem.name)) {
					optionItem.text = configItem.name;
				}
			} else if (configItem.type.equals("limited")) {
				optionItem.text = configItem.name.trim();
			}
			optionItem.checked = true;
			alarmOptions.add(optionItem);

			if (defaultAlarmType == -1) {
				defaultAlarmType = configItem.id;
			}
		}
		updateNameText();
		// Every option starts ticked, so select-all starts on.
		selectAllButton.setTag(true);
		selectAllButton.setImageResource(R.drawable.tick_on);
	}

	private void hideKeyboard() {
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private List filterNames(String keyword) {
		// Returns names containing the keyword, ignoring case, whose entry belongs to at least one
		// ticked group. An empty keyword or no loaded names returns an empty list.
		List list = new ArrayList();
		if (nameList == null || nameList.size() == 0 || keyword.equals("")) {
			return list;
		}
		for (int i = 0; i < nameList.size(); i++) {
			if (nameList.get(i).name.toLowerCase().indexOf(keyword.toLowerCase()) != -1
					&& matchesSelectedTypes(nameList.get(i))) {
				list.add(nameList.get(i).name);
			}
		}
		return list;
	}

	/**
	 * Group ids are text parsed as integers. One non-numeric id ends the whole check with false.
	 * Returns false while alarmOptions is unset.
	 */
	public boolean matchesSelectedTypes(FaceNameEntry faceNameEntry) {
		if (faceNameEntry == null || alarmOptions == null) {
			return false;
		}
		try {
			// For example, a ticked option with value 3 and an entry whose groupList contains
			// group id "3" returns true.
			for (OptionItem optionItem : alarmOptions) {
				for (FaceNameType faceNameType : faceNameEntry.groupList) {
					if (optionItem.checked && optionItem.value == Integer.valueOf(faceNameType.groupId).intValue()) {
						return true;
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the loading overlay is shown.
		if (isLoading()) {
			return;
		}
		handleBack();
	}

	public int getSearchType() {
		return searchMode;
	}

	public void release() {
		// Releases the player's resources and views if one is open.
		if (playerView != null) {
			playerView.release();
			playerView.removeAllViews();
		}
	}

	class TimeComparator implements Comparator {
		/**
		 * Orders records by comparing startTime strings; in "yyyy-MM-dd HH:mm:ss" form this
		 * matches time order.
		 */
		@Override
		public int compare(Object o, Object o1) {
			FaceRecord first = (FaceRecord) o;
			FaceRecord second = (FaceRecord) o1;
			return first.startTime.compareTo(second.startTime);
		}
	}

	class FaceGridAdapter extends BaseAdapter {
		/**
		 * Grid adapter for one group's faces. Each cell shows the picture, or a placeholder until
		 * its image loads, with the start time and a play icon on top.
		 */
		private Context context = null;
		private List<FaceRecord> items = null;
		private int groupIndex = 0;

		public FaceGridAdapter(Context context, int groupIndex, List<FaceRecord> list) {
			items = list;
			this.context = context;
			this.groupIndex = groupIndex;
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
		public View getView(int position, View cv, ViewGroup pd) {
			GridHolder holder;
			View itemL;
			if (cv == null) {
				// Cells are half the width after three paddings and 70% as tall as they are wide.
				int boxWidth = (screenWidth - padding * 3) / 2;
				int imageHW = boxWidth * 7 / 10;
				int height = ScreenMetrics.screenHeight * 40 / 1136;
				holder = new GridHolder();
				AbsoluteLayout itemView = new AbsoluteLayout(context);
				itemL = itemView;
				itemView.setBackgroundColor(Color.WHITE);
				itemView.setLayoutParams(new AbsListView.LayoutParams(boxWidth, imageHW));
				holder.image = addImageView(context, itemView, R.drawable.no_image, boxWidth, imageHW, 0, 0, 1);
				holder.timeText = addTextView(getContext(), itemView, "111", boxWidth, height, 0, imageHW - height, 1);
				holder.timeText.setBackgroundColor(Color.BLACK);
				holder.timeText.getBackground().setAlpha(150);
				holder.playIcon = addTextView(getContext(), itemView, "", topButtonSize, topButtonSize, (boxWidth - topButtonSize) / 2, (imageHW - topButtonSize) / 2, 1);
				holder.playIcon.setBackgroundResource(R.drawable.face_detect_playback);
				itemL.setTag(holder);
			} else {
				holder = (GridHolder) cv.getTag();
				itemL = cv;
			}
			FaceRecord frecord = items.get(position);
			if (frecord.image != null) {
				holder.image.setImageBitmap(frecord.image);
			} else {
				holder.image.setImageResource(R.drawable.no_image);
			}
			holder.timeText.setText(frecord.startTime.substring(11, frecord.startTime.length()));
			// The view id stores the position, so the click listener can find the record even
			// after the view is reused.
			itemL.setId(position);
			itemL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FaceRecord face = items.get(v.getId());
					// Opens the player at this face with this adapter's group position.
					showPlayer(v.getId(), groupIndex, face);
				}
			});
			return itemL;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class GridHolder {
			ImageView image;
			TextView playIcon;
			TextView timeText;
		}
	}

	/**
	 * Group list adapter: a header view per group and a row of face thumbnails per group.
	 */
	class FaceGroupAdapter extends ItemAdapter<String> {
		public FaceGroupAdapter(List<FaceGroup> list) {
			super(list);
		}

		@Override
		public View getGroupView(int groupIndex, boolean isExpanded, View cv, ViewGroup pd) {
			// Header sizes scale from the 640 × 1136 reference.
			int imageOuterH = ScreenMetrics.screenHeight * 88 / 1136;
			int imageOuterW = ScreenMetrics.screenWidth * 20 / 640;
			int imageInnerW = ScreenMetrics.screenHeight * 8 / 1136;
			int imageInnerH = ScreenMetrics.screenHeight * 26 / 1136;
			if (cv == null) {
				AbsoluteLayout itemL = new AbsoluteLayout(getContext());
				itemL.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
				GroupHolder holder = new GroupHolder();

				holder.c = addTextView(getContext(), itemL, "", screenWidth, imageOuterW / 2, 0, 0, 1);
				holder.c.setBackgroundColor(getResources().getColor(R.color.common_background));

				holder.a = new TextView(getContext());
				holder.a.setTextSize(ScreenMetrics.editTextSize);
				holder.a.setTextColor(getContext().getResources().getColor(R.color.common_text_right));
				holder.a.getPaint().setFakeBoldText(true);
				holder.a.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.a.setSingleLine();
				holder.a.setEllipsize(TruncateAt.END);
				AbsoluteLayout.LayoutParams dateParams = new AbsoluteLayout.LayoutParams(screenWidth - imageOuterW * 2, imageOuterH, imageOuterW, imageInnerW);
				itemL.addView(holder.a, dateParams);

				holder.d = addTextView(getContext(), itemL, "", screenWidth, 1, 0, imageOuterH + imageInnerW, 1);
				holder.d.setBackgroundColor(getResources().getColor(R.color.common_line));

				holder.b = new TextView(getContext());
				holder.b.setTextSize(ScreenMetrics.labelTextSize);
				holder.b.setTextColor(getContext().getResources().getColor(R.color.common_text_right));
				holder.b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.b.setSingleLine();
				holder.b.setEllipsize(TruncateAt.END);
				AbsoluteLayout.LayoutParams timeParams = new AbsoluteLayout.LayoutParams(screenWidth - imageOuterW * 2, imageOuterH, imageOuterW, imageOuterH + imageInnerW + 1);
				itemL.addView(holder.b, timeParams);

				holder.e = addTextView(getContext(), itemL, "", imageInnerH, imageInnerH, screenWidth - imageInnerH - imageOuterW, imageOuterH + imageInnerW + 1 + (imageOuterH - imageInnerH) / 2, 1);
				holder.e.setBackgroundResource(R.drawable.arrow_right);
				itemL.setTag(holder);
				cv = itemL;
			}

			GroupHolder holder = (GroupHolder) cv.getTag();
			if (groupIndex >= 0 && groupIndex < data.size()) {
				holder.a.setText(((FaceGroup) data.get(groupIndex)).date);
				holder.b.setText(((FaceGroup) data.get(groupIndex)).timeRange);
				// Groups that do not start a new day hide the date header and gap and move the
				// time row and arrow up to the top.
				if (!((FaceGroup) data.get(groupIndex)).dayStart) {
					holder.c.setVisibility(View.GONE);
					holder.a.setVisibility(View.GONE);
					holder.d.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, 1, 0, 0));
					holder.b.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth - imageOuterW * 2, imageOuterH, imageOuterW, 1));
					holder.e.setLayoutParams(new AbsoluteLayout.LayoutParams(imageInnerH, imageInnerH, screenWidth - imageInnerH - imageOuterW, (imageOuterH - imageInnerH) / 2 + 1));
				} else {
					holder.c.setVisibility(View.VISIBLE);
					holder.a.setVisibility(View.VISIBLE);
					holder.d.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, 1, 0, imageOuterH + imageInnerW));
					holder.b.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth - imageOuterW * 2, imageOuterH, imageOuterW, imageOuterH + imageInnerW + 1));
					holder.e.setLayoutParams(new AbsoluteLayout.LayoutParams(imageInnerH, imageInnerH, screenWidth - imageInnerH - imageOuterW, imageOuterH + imageInnerW + 1 + (imageOuterH - imageInnerH) / 2));
				}
			}
			return cv;
		}

		@Override
		public View getChildView(int pGroupIndex, int pChildIndex, View cv, ViewGroup pd) {
			// Child cells are a tenth of the width inside a 20-unit margin, to match
			// getMaxChildCount.
			int margin = screenWidth * 20 / 640;
			int itemSize = (screenWidth - margin * 2) / 10;
			if (cv == null) {
				AbsoluteLayout itemL = new AbsoluteLayout(getContext());
				cv = itemL;
				itemL.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
				GroupHolder holder = new GroupHolder();

				holder.f = new ImageView(getContext());
				holder.f.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.f.setImageResource(R.drawable.cfg_schedule);
				AbsoluteLayout.LayoutParams imageParams = new AbsoluteLayout.LayoutParams(itemSize, itemSize, 0, 0);
				itemL.addView(holder.f, imageParams);

				addTextView(getContext(), itemL, "", itemSize + margin, margin, 0, itemSize, 1);
				cv.setTag(holder);
			}

			GroupHolder holder = (GroupHolder) cv.getTag();
			if (pGroupIndex >= 0 && pGroupIndex < data.size()
					&& pChildIndex >= 0 && pChildIndex < ((FaceGroup) data.get(pGroupIndex)).faces.size()) {
				if (((FaceGroup) data.get(pGroupIndex)).faces.get(pChildIndex).image == null) {
					holder.f.setImageResource(R.drawable.no_image);
				} else {
					holder.f.setImageBitmap(((FaceGroup) data.get(pGroupIndex)).faces.get(pChildIndex).image);
				}
			}
			return cv;
		}

		@Override
		public int getMaxChildCount(int groupPosition) {
			// At most 10 faces are shown per group in the list.
			return 10;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return ((FaceGroup) data.get(groupPosition)).faces.size();
		}

		class GroupHolder {
			TextView a;
			TextView b;
			TextView c;
			TextView d;
			TextView e;
			ImageView f;
		}
	}

	/**
	 * One group in the time-grouped view: day, time-range label, whether it starts a new day, and
	 * its records.
	 */
	public class FaceGroup {
		public String date = "";
		public String timeRange = "";
		public boolean dayStart = false;
		public List<FaceRecord> faces = new ArrayList<FaceRecord>();
	}

	/**
	 * Tick list for group options. It holds its own list of the same OptionItem objects, so ticks
	 * made here change alarmOptions as well.
	 */
	class CheckListAdapter extends BaseAdapter {
		private ArrayList<OptionItem> options = null;

		public CheckListAdapter(ArrayList<OptionItem> options) {
			this.options = new ArrayList<OptionItem>();
			this.options.addAll(options);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (options != null) {
				boolean allChecked = true;
				for (int i = 0; i < options.size(); i++) {
					if (!options.get(i).checked) {
						allChecked = false;
					}
				}
				if (allChecked) {
					selectAllButton.setTag(true);
					selectAllButton.setImageResource(R.drawable.tick_on);
				} else {
					selectAllButton.setTag(false);
					selectAllButton.setImageResource(R.drawable.selected_all);
				}
			}
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(final int position, View cv, ViewGroup pd) {
			View itemL;
			CheckHolder holder;
			if (cv == null) {
				AbsoluteLayout itemView = new AbsoluteLayout(getContext());
				itemL = itemView;
				itemView.setBackgroundColor(Color.WHITE);

				holder = new CheckHolder();
				holder.a = new TextView(getContext());
				holder.a.setTextSize(ScreenMetrics.labelTextSize);
				holder.a.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
				holder.a.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth - iconSize - padding * 2, fieldHeight, iconSize + padding * 2, 0));
				holder.a.setGravity(Gravity.CENTER_VERTICAL);
				itemView.addView(holder.a);

				holder.b = new ImageToggleButton(getContext());
				holder.b.setLayoutParams(new AbsoluteLayout.LayoutParams(iconSize + padding * 2, fieldHeight, 0, 0));
				itemView.addView(holder.b);
				holder.b.configure(R.drawable.selected_all, R.drawable.checked_on, -1, true,
						padding * 2 + iconSize, iconSize, fieldHeight, iconSize);
				holder.b.setTag(false);
				// Tapping the tick box flips that option; unticking clears select-all and ticking
				// the last open option sets it.
				holder.b.setCustomClickListener(new ButtonCallback() {
					@Override
					public void onButtonClick(View v, boolean downOrUp) {
						// The box's id is set to the row position on each bind, which selects the
						// option to flip.
						int index = v.getId();
						if (options != null && index >= 0 && index < options.size()) {
							options.get(index).checked = !options.get(index).checked;
							if (!options.get(index).checked) {
								selectAllButton.setTag(false);
								selectAllButton.setImageResource(R.drawable.selected_all);
							} else if (options != null) {
								boolean allChecked = true;
								for (int i = 0; i < options.size(); i++) {
									if (!options.get(i).checked) {
										allChecked = false;
									}
								}
								if (allChecked) {
									selectAllButton.setTag(true);
									selectAllButton.setImageResource(R.drawable.tick_on);
								}
							}
						}
						updateGroupCount();
						notifyDataSetChanged();
					}
				});
				holder.c = new ImageView(getContext());
				holder.c.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, 1, 0, fieldHeight - 1));
				holder.c.setBackgroundColor(getResources().getColor(R.color.common_line));
				itemView.addView(holder.c);

				itemL.setTag(holder);
			} else {
				holder = (CheckHolder) cv.getTag();
				itemL = cv;
			}
			if (position <= options.size() - 1 && position >= 0) {
				OptionItem item = options.get(position);
				holder.a.setText(item.text);
				if (item.checked) {
					holder.b.setImageResource(R.drawable.checked_on);
					holder.a.setTextColor(getResources().getColor(R.color.common_button_click));
				} else {
					holder.b.setImageResource(R.drawable.tick_off);
					holder.a.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
				}

				itemL.setId(position);
				holder.b.setId(position);
				holder.c.setVisibility(View.VISIBLE);
				// Tapping anywhere on the row flips the option the same way as the tick box,
				// recomputing select-all and the title count.
				itemL.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						options.get(v.getId()).checked ^= true;
						if (options != null) {
							boolean allChecked = true;
							for (int i = 0; i < options.size(); i++) {
								if (!options.get(i).checked) {
									allChecked = false;
								}
							}
							if (allChecked) {
								selectAllButton.setTag(true);
								selectAllButton.setImageResource(R.drawable.tick_on);
							} else {
								selectAllButton.setTag(false);
								selectAllButton.setImageResource(R.drawable.selected_all);
							}
						}
						updateGroupCount();
						notifyDataSetChanged();
					}
				});
				return itemL;
			}
			return itemL;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class CheckHolder {
			TextView a;
			ImageToggleButton b;
			ImageView c;
		}
	}

	/**************** Face picture and detail responses ******************/
	class FaceInfoCallback implements FaceQueryService.FaceQueryListener {

		/**
		 * Key of the last request; replies with any other key are ignored.
		 */
		private String requestKey = "";
		private FaceMessage imageLoader = null;

		private FaceInfoCallback() {
		}

		void setKey(String key) {
			requestKey = key;
		}

		@Override
		public void onFaceInfo(final int response, final String sInKey, final FaceImageData data) {
			// The timeout is cancelled before the key check, so a stale reply also stops the
			// current request's timeout.
			timeoutTimer.cancel();
			if (!matchesKey(sInKey)) {
				return;
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (response == 0) {
						// Keys with group positions come from loadFaceImage; the others come from
						// detail requests.
						if (sInKey.contains("groupPosition")) {
							try {
								// The reply is dropped when it has no image or when neither the
								// group list nor the group detail is visible.
								if (data.imageData == null
										|| (groupPanel == null || groupPanel.getVisibility() == View.INVISIBLE)
										&& (groupDetailPanel == null || groupDetailPanel.getVisibility() == View.INVISIBLE)) {
									return;
								}
								Bitmap bitmap = BitmapFactory.decodeByteArray(data.imageData, 0, data.imageData.length);
								int posIndex = sInKey.indexOf("groupPosition");
								int chlIndex = sInKey.indexOf("childPosition");
								// Reads the positions back from the key: 14 characters skip
								// "groupPosition=" or "childPosition=", and the comma before
								// "childPosition" is excluded. For example,
								// "...,groupPosition=2,childPosition=5" gives 2 and 5.
								int groupPosition = Integer.valueOf(sInKey.substring(posIndex + 14, chlIndex - 1));
								int childPosition = Integer.valueOf(sInKey.substring(chlIndex + 14, sInKey.length()));
								if (groupPanel != null && groupPanel.getVisibility() == View.VISIBLE) {
									if (groups != null) {
										groups.get(groupPosition).faces.get(childPosition).image = bitmap;
										groupAdapter.notifyDataSetChanged();
										// In the group list the chain loads the next face up to
										// index 10 of a group, then moves to the first face of the
										// next group.
										if (childPosition < groups.get(groupPosition).faces.size() - 1 && childPosition < 10) {
											loadFaceImage(groupPosition, childPosition + 1);
										} else if (groupPosition < groups.size() - 1) {
											loadFaceImage(groupPosition + 1, 0);
										}
									}
								} else if (groupDetailPanel != null && groupDetailPanel.getVisibility() == View.VISIBLE && groups != null) {
									groups.get(groupPosition).faces.get(childPosition).image = bitmap;
									groupDetailAdapter.notifyDataSetChanged();
									// In the group detail the chain loads every remaining face of
									// that group.
									if (childPosition < groups.get(groupPosition).faces.size() - 1) {
										loadFaceImage(groupPosition, childPosition + 1);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// A detail reply shows or builds the detail panel, sets the picture,
							// and fills the text rows from the current record.
							hideLoading(FaceSearchPanel.this);
							showDetailPanel();
							if (data.imageData == null) {
								return;
							}
							Bitmap bitmap = BitmapFactory.decodeByteArray(data.imageData, 0, data.imageData.length);
							detailImage.setImageBitmap(bitmap);
							if (detailList != null && detailList.size() > detailIndex) {
								DeviceInfo device = ScreenMetrics.deviceManager.findDevice(searchKey, true);
								if (device == null || device.client == null) {
									return;
								}
								FaceRecord face = detailList.get(detailIndex);
								detailTimeText.setText(Formatter.formatTime(face.frameTime.substring(0, face.frameTime.lastIndexOf(":"))));
								detailChannelText.setText(face.channelName);
								if (searchMode == 258 && !useDefaultMode) {
									if (detailTarget1Text != null) {
										detailTarget1Text.setText(AlarmLabels.alarmLabel(getContext(), data.eventType));
									}
									if (detailTarget2Text != null) {
										detailTarget2Text.setText(AlarmLabels.targetLabel(getContext(), data.targetType));
									}
								} else {
									detailFaceIdText.setText(String.valueOf(face.picId));
									detailGradeText.setText(String.valueOf(face.grade));
									// A grade of 0 on the record is replaced by the grade in the
									// reply when that is non-zero.
									if (face.grade == 0 && data.grade != 0) {
										detailGradeText.setText(String.valueOf(data.grade));
									}
									// A similarity of −1 is shown as "--".
									if (Integer.parseInt(face.similarity) == -1) {
										detailSimilarityText.setText("--");
									} else {
										detailSimilarityText.setText(face.similarity + "%");
									}
								}
							}
						}
					} else if (response == 536871033) {
						// For this response code the index goes back like a timeout; other
						// failures keep the new index.
						detailIndex = previousDetailIndex;
						hideLoading(FaceSearchPanel.this);
						showToast(getContext(), getResources().getString(R.string.FaceFeature_FACE_NOT_EXIST));
					} else {
						hideLoading(FaceSearchPanel.this);
						showToast(getContext(), getResources().getString(R.string.FaceFeature_FACE_NOT_EXIST));
					}
				}
			});
		}

		@Override
		public void onProgress(int response, String sInKey, int percentage) {
			if (!matchesKey(sInKey)) {
				return;
			}
		}

		private boolean matchesKey(String sInKey) {
			// Matches only non-empty keys that are equal, so a key cleared to "" rejects every
			// reply.
			return requestKey != null && sInKey != null && !TextUtils.isEmpty(requestKey) && !TextUtils.isEmpty(sInKey) && requestKey.equals(sInKey);
		}
	}

	/**************** Name suggestions ******************/
	class SuggestionAdapter extends BaseAdapter {
		/**
		 * Suggestion list adapter. Each row shows a search icon and the name with the typed text
		 * highlighted; tapping a row runs the name search.
		 */
		private Context context = null;
		private List<String> names = null;
		private String contain = "";

		public SuggestionAdapter(Context cxt, List<String> nameList, String content) {
			names = new ArrayList<String>();
			names.addAll(nameList);
			context = cxt;
			contain = content;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public View getView(final int position, View cv, ViewGroup pd) {
			final String name = names.get(position);
			SuggestionHolder holder;
			View itemL;
			if (cv == null) {
				// Rows take the list's layout width.
				int width = pd.getLayoutParams().width;
				holder = new SuggestionHolder();
				AbsoluteLayout itemView = new AbsoluteLayout(context);
				itemView.setBackgroundResource(R.drawable.cfg_btn_click);
				itemView.setLayoutParams(new AbsListView.LayoutParams(width, fieldHeight));
				holder.a = addTextView(context, itemView, "",
						getContext().getResources().getColor(R.color.common_text),
						ScreenMetrics.labelTextSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, iconWidth, iconWidth, padding / 2, (fieldHeight - iconWidth) / 2, 1);
				holder.a.setBackgroundResource(R.drawable.image_search);

				holder.b = addTextView(context, itemView, "",
						getContext().getResources().getColor(R.color.common_text),
						ScreenMetrics.labelTextSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
						width - padding - iconWidth, fieldHeight, padding + iconWidth, 0, 1);

				itemL = itemView;
				holder.c = addImageView(context, itemView, 0, width, 1, 0, fieldHeight - 1, 1);

				itemL.setTag(holder);
			} else {
				holder = (SuggestionHolder) cv.getTag();
				itemL = cv;
			}
			// Every row but the last gets a bottom divider.
			if (position != names.size() - 1) {
				holder.c.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
			} else {
				holder.c.setBackgroundColor(0);
			}
			// Wraps the first case-insensitive match in a coloured font tag and HTML-escapes the
			// parts. For example, "Anna" with "nn" becomes "A", a coloured "nn", then "a".
			if (name.toLowerCase().indexOf(contain.toLowerCase()) != -1) {
				int begin = name.toLowerCase().indexOf(contain.toLowerCase());
				String str = TextUtils.htmlEncode(name.substring(0, begin));
				str += "<font color=\"#ff8000\">";
				str += TextUtils.htmlEncode(name.substring(begin, contain.length() + begin));
				str += "</font>";
				str += TextUtils.htmlEncode(name.substring(begin + contain.length(), name.length()));

				holder.b.setText(Html.fromHtml(str));
			} else {
				holder.b.setText("");
			}
			// Tapping hides the keyboard, puts the name in the field with the cursor at its end,
			// and searches for it.
			itemL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) FaceSearchPanel.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					}
					searchEdit.setText(name);
					searchEdit.setSelection(name.length());
					searchKeywordsApply(name);
				}
			});
			return itemL;
		}

		/**
		 * Replaces the names and the highlighted text, then refreshes the list.
		 */
		public void updateData(List<String> nameList, String content) {
			contain = content;
			names.clear();
			names.addAll(nameList);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class SuggestionHolder {
			TextView a;
			TextView b;
			ImageView c;
		}
	}

	/**
	 * Maps between trigger and target keys and display text, and from numeric type values to
	 * search keys.
	 */
	public static class AlarmLabels {
		public static String alarmLabel(Context context, String key) {
			// Returns the display text for a trigger key, or null for an unknown key.
			if (key.equals("faceDetection")) {
				return context.getResources().getString(R.string.FaceFeature_Alarm_Face_Detection);
			}
			if (key.equals("faceMatchWhiteList")) {
				return context.getResources().getString(R.string.Face_Match) + "-"
						+ context.getResources().getString(R.string.Live_FaceFeature_Allow);
			}
			if (key.equals("faceMatchBlackList")) {
				return context.getResources().getString(R.string.Face_Match) + "-"
						+ context.getResources().getString(R.string.Live_FaceFeature_Reject);
			}
			if (key.equals("faceMatchStranger")) {
				return context.getResources().getString(R.string.Face_Match) + "-"
						+ context.getResources().getString(R.string.Live_FaceFeature_Stranger);
			}
			if (key.equals("intrusion")) {
				return context.getResources().getString(R.string.PushConfigure_Message_PEA);
			}
			if (key.equals("tripwire")) {
				return context.getResources().getString(R.string.PushConfigure_Message_TRIPWIRE);
			}
			if (key.equals("smartEntry")) {
				return context.getResources().getString(R.string.Face_Smart_Entry);
			}
			if (key.equals("smartLeave")) {
				return context.getResources().getString(R.string.Face_Smart_Leave);
			}
			if (key.equals("passLine")) {
				return context.getResources().getString(R.string.Face_Pass_Line);
			}
			if (key.equals("plateDetection")) {
				return context.getResources().getString(R.string.Face_Plate_Detection);
			}
			if (key.equals("plateMatchWhiteList")) {
				return context.getResources().getString(R.string.Face_Plate_Match)
						+ context.getResources().getString(R.string.Live_FaceFeature_Allow);
			}
			if (key.equals("plateMatchBlackList")) {
				return context.getResources().getString(R.string.Face_Plate_Match)
						+ context.getResources().getString(R.string.Live_FaceFeature_Reject);
			}
			if (key.equals("plateMatchStranger")) {
				return context.getResources().getString(R.string.Face_Plate_Match)
						+ context.getResources().getString(R.string.Live_FaceFeature_Stranger);
			}
			return null;
		}

		public static String targetLabel(Context context, String key) {
			// Returns the display text for a target key, or null for an unknown one.
			if (key.equals("person")) {
				return context.getResources().getString(R.string.Face_Person);
			}
			if (key.equals("car")) {
				return context.getResources().getString(R.string.Face_Car);
			}
			if (key.equals("motor")) {
				return context.getResources().getString(R.string.Face_Moto);
			}
			if (key.equals("face")) {
				return context.getResources().getString(R.string.Face_Target_Face);
			}
			return null;
		}

		public static String alarmKey(int type) {
			// Converts a numeric type to the key sent with image searches; values without a case,
			// such as 0, give null.
			switch (type) {
				case 1:
					return "faceDetection";
				case 2:
					return "faceMatchWhiteList";
				case 3:
					return "faceMatchBlackList";
				case 4:
					return "faceMatchStranger";
				case 6:
					return "tripwire";
				case 7:
					return "intrusion";
				case 4096:
					return "byAll";
				case 4097:
					return "byWhiteList";
				case 4098:
					return "byStrangerList";
				case 4099:
					return "byBlackList";
				default:
					return null;
			}
		}
	}
}
