/*
 * Shows a panel of push messages, with a header that shows unread and total counts, a list, a
 * bottom bar to clear all or mark all read, and a detail dialog whose buttons depend on the
 * message type. setMessages must run once the view's layout params are set: it copies the list,
 * counts the unread entries, builds the header, list and bottom bar in that order, then may lay a
 * one-time guide over them. Adding, removing, marking read and clearing all edit the shared
 * message list under messagesLock, then post codes to a Handler; its dispatchMessage refreshes the
 * adapter and counts on the handler's thread. Actions that leave this screen go to
 * MainViewActivity.handlePushMessage as a short code plus the selected message. Fetching an
 * expired alarm uses a token list and a 20-second timeout to tell a reply for the newest request
 * from one that has already timed out.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import com.beldevo.push.PushSliderList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class PushMessageLayout extends BaseView implements PushMessageActions {
    /**
     * Pixel size of the whole panel, read from the layout params in setMessages; every child
     * layout and the dialog are sized from these two values.
     */
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    /**
     * Height of the header and bottom bar rows, scaled from the design value to the screen height
     * in setMessages.
     */
    private int rowHeight = 0;
    private int itemHeight = 0;

    private Context context = null;
    private MainViewActivity activity = null;

    private BaseView contentContainer = null;
    private BaseView headerLayout = null;
    private BaseView listContainer = null;
    private BaseView bottomBar = null;
    //summary
    private TextView headerTitleText = null;

    private TextView countText = null;

    //message list
    private PushSliderList messageList = null;

    private PushMessageAdapter adapter = null;

    //content dialog
    private TextView timeText = null;
    private TextView contentText = null;
    private TextView dialogTitleText = null;
    private LinearLayout actionRow = null;
    private LinearLayout expiredRow = null;
    private LinearLayout faceMatchRow = null;
    private Button emptyButtonOne = null;
    private Button emptyButtonTwo = null;
    private Dialog detailDialog = null;

    //bottom action buttons
    private Button clearAllButton = null;
    private Button readAllButton = null;

    /**
     * Guards the messages list; each read or edit of its size or contents from a public method
     * takes this lock.
     */
    private ReentrantLock messagesLock = new ReentrantLock();

    /**
     * Messages ordered newest first (see findInsertIndex), capped at 100 entries by addMessage;
     * the adapter gets this same list.
     */
    private ArrayList<FaceMessage> messages = null;

    private Handler handler = null;

    /**
     * Message the detail dialog or an expired-alarm request is working on; bindDetail and
     * requestExpiredAlarm set it, and the dialog's buttons read it.
     */
    private FaceMessage selectedMessage = null;

    /**
     * Running count of unread entries, kept in step by each add, remove and mark-read path and
     * shown by updateCounts.
     */
    private int unreadCount = 0;

    /**
     * Guards expiredTokens and expiredTokenCounter, which requestExpiredAlarm, its timeout task
     * and consumeExpiredToken all touch.
     */
    private ReentrantLock expiredLock = new ReentrantLock();

    /**
     * One token per pending expired-alarm request, oldest first; the timeout removes from the
     * front and consumeExpiredToken from the back.
     */
    private List<Integer> expiredTokens = new ArrayList<Integer>();

    private int expiredTokenCounter = 0;

    /**
     * Guide overlay built by showInstantTip; it stays null when the guide is skipped or was
     * already acknowledged.
     */
    private BaseView instantTipLayout = null;

    public PushMessageLayout(Context context, MainViewActivity activity) {
        super(context, activity);
        this.context = context;
        this.activity = activity;

        this.messages = new ArrayList<FaceMessage>();

        // A Handler built with no Looper argument binds to the looper of the thread running the
        // constructor, so dispatchMessage runs there no matter which thread posts the code.
        this.handler = new Handler() {

            public void handleMessage(Message msg) {
                PushMessageLayout.this.dispatchMessage(msg);
            }
        };

        // Returning true consumes every touch that reaches the panel, so taps on empty areas do
        // not pass to views lying under it.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Runs each posted code on the handler thread. UPDATED only refreshes the adapter.
     * COUNT_CHANGED and REMOVE_ONE carry the unread count in arg1, taken when the message was
     * posted. REMOVE_ONE also resets any row left slid open, so no row shows actions for an item
     * that has gone.
     */
    private void dispatchMessage(Message msg) {
        if (msg.what == PUSH_MESSAGES_UPDATED) {
            adapter.updateMessages(messages);
        } else if (msg.what == PUSH_MESSAGES_COUNT_CHANGED) {
            updateCounts(msg.arg1);
        } else if (msg.what == PUSH_MESSAGES_REQUEST_TIMEOUT) {
            toastUtil.dismissProgress();
            this.showToast(context, getResources().getString(R.string.Query_Data_Timeout));
        } else if (msg.what == PUSH_MESSAGES_REMOVE_ONE) {
            updateCounts(msg.arg1);
            if (messageList != null) {
                messageList.resetSlideState();
            }
            adapter.updateMessages(messages);
        }
    }

    /**
     * Builds the whole panel; a null list keeps the current contents, so the caller can rebuild
     * the layout without changing the data.
     */
    public void setMessages(List<FaceMessage> messages) {
        // Width and height come from the layout params, so they must be set before this call or
        // there is nothing to size the children by.
        layoutWidth = this.getLayoutParams().width;
        layoutHeight = this.getLayoutParams().height;

        if (messages != null) {
            this.messages.clear();
            this.messages.addAll(messages);
        }

        // Recounts unread from scratch so the counter matches the list just copied, rather than
        // whatever an earlier list left behind.
        unreadCount = 0;
        int count = this.messages.size();
        for (int i = 0; i < count; i++) {
            if (!this.messages.get(i).isRead) {
                unreadCount++;
            }
        }

        // Design values are scaled by the ratio of screen height to REF_HEIGHT, multiplying first
        // so integer division loses little; for example 88 at a 2272-pixel screen height gives
        // 88*2272/1136 = 176.
        rowHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / REF_HEIGHT;
        itemHeight = Dimens.itemHeight * ScreenMetrics.screenHeight / REF_HEIGHT;

        contentContainer = addLayout(
                context,
                this,
                layoutWidth,
                layoutHeight,
                0,
                0);
        int bgColor = getResources().getColor(R.color.common_background);
        contentContainer.setBackgroundColor(bgColor);

        // Order matters: initMessageList places its list below the header row and above the bottom
        // bar using rowHeight, and updateCounts writes to countText and the buttons that these
        // calls create.
        initHeader();
        initMessageList();
        initBottomBar();

        this.updateCounts(unreadCount);

        // The guide is built last so it is added after the other layouts and covers them.
        showInstantTip();
    }

    /**
     * Builds the top row: a back button area at the left, a centred title across the full width,
     * and the unread/total count right-aligned inside the same row.
     */
    private void initHeader() {
        int layoutWidth = this.layoutWidth;
        int layoutHeight = this.rowHeight;
        int titleHeight = Dimens.backButtonSize * ScreenMetrics.screenHeight / REF_HEIGHT;
        int padding = Dimens.margin * ScreenMetrics.screenWidth / REF_WIDTH;
        // Centres the back icon vertically; with a row of 88 and an icon of 60 the icon sits at y
        // = 14.
        int top = (layoutHeight - titleHeight) / 2;

        // The header row sits at the top of the content container and is rowHeight tall.
        headerLayout = addLayout(
                context,
                contentContainer,
                layoutWidth,
                layoutHeight,
                0,
                0);
        int bgColor = getResources().getColor(ScreenMetrics.titleBarColor);
        headerLayout.setBackgroundColor(bgColor);


        //return button
        AbsoluteLayout returnButtonLayout = addLayout(
                context,
                headerLayout,
                titleHeight + padding * 2,
                layoutHeight,
                0,
                0);
        final TextView returnButton = addTextView(
                context,
                returnButtonLayout,
                "",
                titleHeight,
                titleHeight,
                padding,
                top,
                ABSOLUTELAYOUT);
        returnButton.setBackgroundResource(R.drawable.returnbtn_white);
        // This id is how headerClickListener tells the back area apart from the two bottom-bar
        // buttons; the tap area is the icon width plus padding on both sides.
        returnButtonLayout.setId(0x1000);
        returnButtonLayout.setOnClickListener(this.headerClickListener);

        headerTitleText = this.addTextView(
                getContext(),
                this.headerLayout,
                getResources().getString(R.string.Help_Sence_Msg),
                getResources().getColor(R.color.common_title_text),
                ScreenMetrics.titleTextSize,
                Gravity.CENTER,
                layoutWidth,
                layoutHeight,
                0,
                0,
                ABSOLUTELAYOUT);

        // Placeholder text only; updateCounts replaces it with "unread/total" right after the
        // layout is built.
        countText = this.addTextView(
                getContext(),
                this.headerLayout,
                getResources().getString(R.string.Help_Sence_Msg),
                getResources().getColor(R.color.common_title_text),
                ScreenMetrics.textSizeSmall,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT,
                layoutWidth - padding * 2,
                layoutHeight,
                padding,
                0,
                ABSOLUTELAYOUT);
    }

    /**
     * Fills the space between the header and the bottom bar with the sliding list, backed by an
     * adapter over the shared messages list.
     */
    private void initMessageList() {
        int paddingTop = Dimens.spacingUnit * ScreenMetrics.screenWidth / REF_WIDTH;
        int layoutWidth = this.layoutWidth;
        // Removes two rows (header and bottom bar) and a gap above and below; with a layout height
        // of 1000, rows of 88 and a gap of 10 the list is 804 tall and starts at y = 98, ending 10
        // pixels above the bottom bar.
        int layoutHeight = this.layoutHeight - rowHeight * 2 - paddingTop * 2;
        int top = rowHeight + paddingTop;

        listContainer = addLayout(
                context,
                contentContainer,
                layoutWidth,
                layoutHeight,
                0,
                top);
        int bgColor = getContext().getResources().getColor(R.color.common_background);
        listContainer.setBackgroundColor(bgColor);

        // The adapter receives this panel as its action callback, which is how row buttons reach
        // onActionSelected.
        adapter = new PushMessageAdapter(context, messages, layoutWidth, itemHeight, this);

        messageList = createPushSliderList(
                context,
                listContainer,
                layoutWidth,
                layoutHeight,
                0,
                0,
                ABSOLUTELAYOUT);
        messageList.setDividerHeight(1);
        messageList.setCacheColorHint(0);
        messageList.setAdapter(adapter);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Redraws the rows whenever scrolling starts or stops.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap on a row is handled as ACTION_CONNECT, which marks the message read
                // and opens the detail dialog; the list position doubles as the index into
                // messages.
                onActionSelected(
                        view,
                        position,
                        ACTION_CONNECT,
                        messages.get(position).id);
            }
        });
    }

    /**
     * Builds the bottom row: a one-pixel top divider, two half-width cells with the clear-all and
     * read-all buttons centred in each, and a short vertical divider between them.
     */
    private void initBottomBar() {
        int layoutWidth = this.layoutWidth;
        int rowHeight = this.rowHeight;
        // Gap that keeps the centre divider from touching the row edges; it is scaled from the
        // screen width although it is used vertically.
        int itemPadding = Dimens.spacingUnit * ScreenMetrics.screenWidth / REF_WIDTH;
        int buttonSize = Dimens.buttonSize * ScreenMetrics.screenHeight / REF_HEIGHT;

        //bottom layout
        bottomBar = addLayout(
                context,
                contentContainer,
                layoutWidth,
                rowHeight,
                0,
                this.layoutHeight - rowHeight);

        // The bottom bar itself is placed at layoutHeight - rowHeight, flush with the bottom edge
        // of the panel.
        int lineColor = getResources().getColor(R.color.common_line);
        bottomBar.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

        final TextView line = this.addTextView(
                context,
                bottomBar,
                "",
                layoutWidth,
                1,
                0,
                0,
                ABSOLUTELAYOUT);
        line.setBackgroundColor(context.getResources().getColor(R.color.common_line));

        // Both cells start at y = 1 and are rowHeight - 1 tall, so they sit just below the divider
        // line.
        BaseView leftItem = this.addLayout(
                context,
                bottomBar,
                layoutWidth / 2,
                rowHeight - 1,
                0,
                1);

        // Centred inside its half; with a width of 640 and a button of 60 the x offset is (320 -
        // 60) / 2 = 130.
        this.clearAllButton = this.addButton(
                context,
                leftItem,
                "",
                buttonSize,
                buttonSize,
                (layoutWidth / 2 - buttonSize) / 2,
                (rowHeight - buttonSize) / 2,
                ABSOLUTELAYOUT);
        // Ids 0x1001 and 0x1002 route taps through headerClickListener to confirmClearAll and
        // markAllRead.
        clearAllButton.setId(0x1001);
        clearAllButton.setOnClickListener(this.headerClickListener);
        clearAllButton.setBackgroundResource(R.drawable.push_message_clear_all_selector);

        BaseView rightItem = this.addLayout(
                context,
                bottomBar,
                layoutWidth / 2,
                rowHeight - 1,
                layoutWidth / 2,
                1);

        this.readAllButton = this.addButton(
                context,
                rightItem,
                "",
                buttonSize,
                buttonSize,
                (layoutWidth / 2 - buttonSize) / 2,
                (rowHeight - buttonSize) / 2,
                ABSOLUTELAYOUT);
        readAllButton.setId(0x1002);
        readAllButton.setOnClickListener(this.headerClickListener);
        readAllButton.setBackgroundResource(R.drawable.push_message_read_all_selector);

        // The centre divider sits at x = layoutWidth / 2 and is inset by itemPadding at the top
        // and bottom.
        final TextView centerLine = this.addTextView(
                context,
                bottomBar,
                "",
                1,
                rowHeight - itemPadding * 2,
                layoutWidth / 2,
                itemPadding,
                ABSOLUTELAYOUT);
        centerLine.setBackgroundColor(lineColor);
    }

    /**
     * Builds the detail dialog on first use, then binds the message and shows it. The dialog holds
     * a title, the body text, a time line, a divider and three button rows stacked in one
     * horizontal container; bindDetail leaves only one row visible. The dialog is built once and
     * reused until onConfigChanged clears it.
     */
    @SuppressWarnings("deprecation")
    public void showDetailDialog(FaceMessage m) {
        if (detailDialog == null) {
            int padding = Dimens.margin * ScreenMetrics.screenWidth / REF_WIDTH;
            int width = layoutWidth - padding * 3;
            // The dialog body is sized to about 43% of the panel height; contentText's minimum
            // height below is derived from this.
            int height = (int) (layoutHeight * 0.43);
            int titleHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / REF_HEIGHT;
            int paddingTop = Dimens.titleHeight * ScreenMetrics.screenHeight / REF_HEIGHT;
            int buttonHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / REF_HEIGHT;
            int timeHeight = Dimens.labelHeight * ScreenMetrics.screenHeight / REF_HEIGHT;
            int iconSize = Dimens.actionButtonSize * ScreenMetrics.screenHeight / REF_HEIGHT;
            int lineWidth = Dimens.dividerLength * ScreenMetrics.screenHeight / REF_HEIGHT;

            LinearLayout l = new LinearLayout(context);
            l.setOrientation(LinearLayout.VERTICAL);

            // The last argument 0 matches neither ABSOLUTELAYOUT nor any other constant here; the
            // view is appended to the vertical LinearLayout.
            dialogTitleText = this.addTextView(context, l, "", width, titleHeight, 0, 0, 0);
            dialogTitleText.setGravity(Gravity.CENTER);
            dialogTitleText.setTextColor(context.getResources().getColor(R.color.common_text));
            dialogTitleText.setBackgroundResource(R.drawable.background_bluebox_fillet);
            dialogTitleText.setTextSize(ScreenMetrics.textSizeMedium);


            // Height -2 is the value of WRAP_CONTENT in Android layout params, so the body grows
            // with its text above the minimum set below.
            contentText = this.addTextView(context, l, "", width, -2, 0, 0, 0);
            contentText.setTextSize(ScreenMetrics.labelTextSize);
            contentText.setPadding(padding, padding, padding, -1);
            contentText.setGravity(Gravity.LEFT);
            contentText.setTextColor(context.getResources().getColor(R.color.dropview_text));
            // Minimum body height is the dialog height less two title-sized rows and the time
            // line, so short texts still fill the box.
            contentText.setMinHeight(height - titleHeight * 2 - timeHeight);

            timeText = this.addTextView(context, l, "", width, timeHeight, 0, 0, 0);
            timeText.setTextSize(ScreenMetrics.tooltipTextSize);
            timeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            timeText.setTextColor(context.getResources().getColor(R.color.dropview_text));
            timeText.setPadding(padding, -1, padding, -1);

            // One-pixel separator between the text and the button rows.
            TextView title = this.addTextView(context, l, "", width, 1, 0, 0, 0);
            title.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            // Holds the three button rows side by side; because only one is visible at a time, the
            // visible row fills the width.
            LinearLayout container = addLinearLayout(context, l, width, paddingTop, 0, 0, 0);
            container.setOrientation(LinearLayout.HORIZONTAL);

            actionRow = addLinearLayout(context, container, width, paddingTop, 0, 0, 0);
            actionRow.setOrientation(LinearLayout.HORIZONTAL);

            // Four buttons share the width, and 3 is taken from each so the three one-pixel
            // dividers also fit.
            int itemWidth = width / 4 - 3;
            // One params object is shared by the three dividers in this row; the top margin
            // centres a line of lineWidth in a button row of buttonHeight.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, lineWidth);
            params.topMargin = (buttonHeight - lineWidth) / 2;
            final LinearLayout wrapLive = addLinearLayout(context, actionRow, itemWidth, buttonHeight, 0, 0, 0);
            wrapLive.setOrientation(LinearLayout.HORIZONTAL);
            wrapLive.setGravity(Gravity.CENTER);
            final Button btnLive = addButton(context, wrapLive, "", iconSize, iconSize, 0, 0, 0);
            btnLive.setBackgroundResource(R.drawable.push_message_live_selector);
            btnLive.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each dialog button dismisses first and then acts on selectedMessage, which
                    // bindDetail set when the dialog was filled.
                    detailDialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.handlePushMessage("LP", selectedMessage);
                    }
                }
            });
            TextView line1 = this.addTextView(context, actionRow, "", 1, lineWidth, 0, 0, 0);
            line1.setLayoutParams(params);
            line1.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            final LinearLayout wrapPlayback = addLinearLayout(context, actionRow, itemWidth, buttonHeight, 0, 0, 0);
            wrapPlayback.setOrientation(LinearLayout.HORIZONTAL);
            wrapPlayback.setGravity(Gravity.CENTER);
            final Button btnPlayback = addButton(context, wrapPlayback, "", iconSize, iconSize, 0, 0, 0);
            btnPlayback.setBackgroundResource(R.drawable.push_message_playback_selector);
            btnPlayback.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.handlePushMessage("PB", selectedMessage);
                    }
                }
            });
            TextView line2 = this.addTextView(context, actionRow, "", 1, lineWidth, 0, 0, 0);
            line2.setLayoutParams(params);
            line2.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            final LinearLayout wrapManual = addLinearLayout(context, actionRow, itemWidth, buttonHeight, 0, 0, 0);
            wrapManual.setOrientation(LinearLayout.HORIZONTAL);
            wrapManual.setGravity(Gravity.CENTER);
            Button btnDialogManual = addButton(context, wrapManual, "", iconSize, iconSize, 0, 0, 0);
            btnDialogManual.setBackgroundResource(R.drawable.push_message_manual_dialog_selector);
            btnDialogManual.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.handlePushMessage("MA", selectedMessage);
                    }
                }
            });
            TextView line3 = this.addTextView(context, actionRow, "", 1, lineWidth, 0, 0, 0);
            line3.setLayoutParams(params);
            line3.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            final LinearLayout wrapDelete = addLinearLayout(context, actionRow, itemWidth, buttonHeight, 0, 0, 0);
            wrapDelete.setOrientation(LinearLayout.HORIZONTAL);
            wrapDelete.setGravity(Gravity.CENTER);
            Button btnDialogDelete = addButton(context, wrapDelete, "", iconSize, iconSize, 0, 0, 0);
            btnDialogDelete.setBackgroundResource(R.drawable.push_message_delete_dialog_selector);
            btnDialogDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    removeMessage(selectedMessage);
                }
            });
            //expired message row
            expiredRow = addLinearLayout(context, container, width, paddingTop, 0, 0, 0);
            expiredRow.setOrientation(LinearLayout.HORIZONTAL);

            // The two-button rows split the width once with one divider; the face match row below
            // also uses this value.
            itemWidth = width / 2 - 1;
            LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(1, lineWidth);
            paramsVertical.topMargin = (buttonHeight - lineWidth) / 2;
            final LinearLayout wrapEmptyOne = addLinearLayout(context, expiredRow, itemWidth, buttonHeight, 0, 0, 0);
            wrapEmptyOne.setOrientation(LinearLayout.HORIZONTAL);
            wrapEmptyOne.setGravity(Gravity.CENTER);
            final Button btnExpired = addButton(context, wrapEmptyOne, "", iconSize, iconSize, 0, 0, 0);
            btnExpired.setBackgroundResource(R.drawable.push_message_get_expired_selector);
            // Starts the expired-alarm request for the message shown; requestExpiredAlarm reads
            // params 0 and 1, and bindDetail only shows this row when there are at least three.
            btnExpired.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    Logger.info("operation---> PushMessageLayout   get expired msg");
                    requestExpiredAlarm(selectedMessage);
                }
            });
            TextView emptyLineOne = addTextView(context, expiredRow, "", 1, lineWidth, 0, 0, 0);
            emptyLineOne.setLayoutParams(paramsVertical);
            emptyLineOne.setBackgroundColor(context.getResources().getColor(R.color.common_line));
            final LinearLayout wrapEmptyTwo = addLinearLayout(context, expiredRow, itemWidth, buttonHeight, 0, 0, 0);
            wrapEmptyTwo.setOrientation(LinearLayout.HORIZONTAL);
            wrapEmptyTwo.setGravity(Gravity.CENTER);
            Button emptyButtonTwo = addButton(context, wrapEmptyTwo, "", iconSize, iconSize, 0, 0, 0);
            emptyButtonTwo.setBackgroundResource(R.drawable.push_message_delete_dialog_selector);
            // Deletes the expired-alarm message exactly as the delete button in the action row
            // does.
            emptyButtonTwo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.info("operation---> PushMessageLayout   delete expired msg");
                    detailDialog.dismiss();
                    removeMessage(selectedMessage);
                }
            });
            //face match row
            faceMatchRow = addLinearLayout(context, container, width, paddingTop, 0, 0, 0);
            // Shown only for messages whose type is "FaceMatch".
            faceMatchRow.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams fmlLineOne = new LinearLayout.LayoutParams(1, lineWidth);
            fmlLineOne.topMargin = (buttonHeight - lineWidth) / 2;
            // Uses the itemWidth that was set for the expired row.
            final LinearLayout wrapGetFaceMatch = addLinearLayout(context, faceMatchRow, itemWidth, buttonHeight, 0, 0, 0);
            wrapGetFaceMatch.setOrientation(LinearLayout.HORIZONTAL);
            wrapGetFaceMatch.setGravity(Gravity.CENTER);
            Button btnGetFaceMatch = addButton(context, wrapGetFaceMatch, "", iconSize, iconSize, 0, 0, 0);
            btnGetFaceMatch.setBackgroundResource(R.drawable.push_message_get_face_match_selector);
            btnGetFaceMatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailDialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.handlePushMessage("FM", selectedMessage);
                    }
                }
            });
            TextView fmVerticalLineOne = addTextView(context, faceMatchRow, "", 1, lineWidth, 0, 0, 0);
            fmVerticalLineOne.setLayoutParams(fmlLineOne);
            fmVerticalLineOne.setBackgroundColor(context.getResources().getColor(R.color.common_line));
            final LinearLayout wrapDeleteFaceMatch = addLinearLayout(context, faceMatchRow, itemWidth, buttonHeight, 0, 0, 0);
            wrapDeleteFaceMatch.setOrientation(LinearLayout.HORIZONTAL);
            wrapDeleteFaceMatch.setGravity(Gravity.CENTER);
            Button btnDeleteFaceMatch = addButton(context, wrapDeleteFaceMatch, "", iconSize, iconSize, 0, 0, 0);
            btnDeleteFaceMatch.setBackgroundResource(R.drawable.push_message_delete_dialog_selector);
            btnDeleteFaceMatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailDialog.dismiss();
                    removeMessage(selectedMessage);
                }
            });

            // The dialog can be cancelled by the back key or by a tap outside; either way it is
            // only dismissed, so it can be shown again.
            detailDialog = new Dialog(getContext(), R.style.TimeDialog);
            detailDialog.setContentView(l);
            detailDialog.setCancelable(true);
            detailDialog.setCanceledOnTouchOutside(true);
            // On first creation the dialog is shown before bindDetail runs; bindDetail may dismiss
            // it again if the message is malformed.
            detailDialog.show();
            detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }

        // bindDetail returns false, having already dismissed the dialog and shown a toast, when an
        // expired-alarm message lacks parameters; then the dialog is not shown again.
        boolean show = bindDetail(m);
        if (show) {
            detailDialog.show();
        }
    }

    /**
     * Only acts on ACTION_CONFIRM_CLEAR_ALL, the code confirmClearAll passes to showPrompt; it
     * asks the activity to delete all stored messages, then empties the local list and refreshes.
     */
    @Override
    public void onStart(int index) {
        if (index == ACTION_CONFIRM_CLEAR_ALL) {
            Logger.info("operation---> PushMessageLayout  delete all");
            mainActivity.deleteAllPushMessages();
            // The list is cleared under the lock so a concurrent add or remove cannot run halfway
            // through.
            messagesLock.lock();
            messages.clear();
            messagesLock.unlock();
            unreadCount = 0;
            this.updateCounts(unreadCount);
            handler.sendEmptyMessage(PUSH_MESSAGES_UPDATED);
        }
    }

    /**
     * Slides the panel out, then dismisses any open dialog and asks the activity to show view 2.
     */
    private void hideWithAnimation() {
        // canOperate works as a busy flag: it is cleared when the animation starts and set again
        // only after the next view is shown, so repeated back presses during the slide do nothing.
        if (!mainActivity.canOperate) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out_for_view);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                mainActivity.canOperate = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Posting moves the dialog dismissal and view switch out of the animation callback
                // onto the handler's thread, after the callback returns.
                handler.post(new Runnable() {
                    public void run() {
                        if (detailDialog != null && detailDialog.isShowing()) {
                            detailDialog.dismiss();
                        }
                        if (mainActivity != null) {
                            mainActivity.showView("", 2);
                            mainActivity.canOperate = true;
                        }
                    }
                });
            }
        });
        this.startAnimation(animation);
    }

    /**
     * Removes the first entry whose id matches, lowers the unread count if it was unread, and asks
     * the activity to delete it from storage. A null message does nothing; an id not in the list
     * changes nothing but still posts a refresh.
     */
    public void removeMessage(FaceMessage msg) {
        if (msg == null) {
            return;
        }

        messagesLock.lock();
        int count = messages.size();
        for (int i = 0; i < count; i++) {
            FaceMessage m = messages.get(i);
            // Ids are matched with equals, so entries are matched by value, and the break below
            // means only the first of any duplicates is removed.
            if (!m.id.equals(msg.id)) {
                continue;
            }
            if (!m.isRead) {
                unreadCount--;
            }
            // Removing by index is safe because the loop breaks right after, before the shifted
            // indices are reached.
            messages.remove(i);

            if (mainActivity != null) {
                mainActivity.deletePushMessage(m.id);
            }
            break;
        }
        messagesLock.unlock();

        // The unread count is copied into arg1 now, so the handler shows the value from right
        // after this removal.
        Message notifyMsg = handler.obtainMessage();
        notifyMsg.what = PUSH_MESSAGES_REMOVE_ONE;
        notifyMsg.arg1 = unreadCount;
        handler.sendMessage(notifyMsg);
    }

    /**
     * Asks the user to confirm before clearing; the actual clearing happens in onStart when the
     * prompt reports ACTION_CONFIRM_CLEAR_ALL.
     */
    private void confirmClearAll() {
        messagesLock.lock();
        int count = messages.size();
        messagesLock.unlock();

        // With no messages there is nothing to clear, so no prompt is shown; updateCounts also
        // disables the button in that case.
        if (count == 0) {
            return;
        }

        if (toastUtil != null) {
            toastUtil.showPrompt(getResources().getString(R.string.PushMessage_Clear_All_Tip), ACTION_CONFIRM_CLEAR_ALL);
        }
    }

    /**
     * Asks the activity to mark all messages read, then resets the counter and refreshes; it
     * returns at once when nothing is unread.
     */
    private void markAllRead() {
        Logger.info("operation---> PushMessageLayout  read all");
        if (unreadCount == 0) {
            return;
        }
        if (mainActivity != null) {
            mainActivity.markAllPushMessagesRead();
        }
        unreadCount = 0;
        this.updateCounts(unreadCount);
        if (mainActivity != null) {
            mainActivity.updateUnreadCount(unreadCount);
        }
        handler.sendEmptyMessage(PUSH_MESSAGES_UPDATED);
    }

    /**
     * Marks one message read by id. An already-read or unknown id leaves the counter unchanged, so
     * a repeat call cannot drive it down twice; the counts and list are refreshed either way.
     */
    public void markMessageRead(String messageId) {
        messagesLock.lock();
        int count = messages.size();
        for (int i = 0; i < count; i++) {
            FaceMessage m = messages.get(i);
            if (!m.id.equals(messageId)) {
                continue;
            }
            // The counter is lowered only on the unread-to-read change, keeping it equal to the
            // number of unread entries.
            if (!m.isRead) {
                m.isRead = true;
                unreadCount--;
                messages.set(i, m);
            }
            break;
        }
        messagesLock.unlock();
        this.updateCounts(unreadCount);
        handler.sendEmptyMessage(PUSH_MESSAGES_UPDATED);
    }

    /**
     * Refreshes the list and tells the activity the message was read; a null message, as when
     * onActionSelected finds no match, does nothing.
     */
    private void onMessageOpened(FaceMessage msg) {
        if (msg == null) {
            return;
        }

        handler.sendEmptyMessage(PUSH_MESSAGES_UPDATED);

        if (mainActivity != null) {
            mainActivity.markPushMessageRead(msg.id);
        }
    }

    /**
     * Inserts a message in time order. At 100 entries the last, oldest entry is dropped first,
     * lowering the unread count if it was unread. The unread count is then raised and capped at
     * 100, and both a list refresh and a count update are posted.
     */
    public void addMessage(FaceMessage msg) {
        messagesLock.lock();

        int total = messages.size();
        // 100 is the list's capacity; dropping before inserting keeps the size at or below it.
        if (total >= 100) {
            FaceMessage m = messages.get(total - 1);
            if (!m.isRead) {
                unreadCount--;
            }
            // If the dropped entry is the one open in the detail dialog, the dialog is closed so
            // its buttons no longer act on a message that has gone.
            if (selectedMessage != null && selectedMessage.id.equals(m.id) && detailDialog != null) {
                detailDialog.dismiss();
            }
            messages.remove(total - 1);
        }

        // Runs while messagesLock is held, since findInsertIndex reads the list without locking.
        int index = findInsertIndex(msg.timestamp);
        if (index < 100) {
            messages.add(index, msg);
        }
        unreadCount++;
        if (unreadCount > 100) {
            unreadCount = 100;
        }
        messagesLock.unlock();

        handler.sendEmptyMessage(PUSH_MESSAGES_UPDATED);

        Message notifyMsg = handler.obtainMessage();
        notifyMsg.what = PUSH_MESSAGES_COUNT_CHANGED;
        notifyMsg.arg1 = unreadCount;
        handler.sendMessage(notifyMsg);
    }

    /**
     * Returns the index before the first entry older than the given time, keeping the list newest
     * first. Times are parsed as "yyyy-MM-dd HH:mm:ss". A text that fails to parse counts as time
     * 0, so an unparseable input goes to the end, and an existing entry that fails to parse is
     * treated as older than any valid input.
     */
    private int findInsertIndex(String time) {
        SimpleDateFormat format = ScreenMetrics.createDateFormat("yyyy-MM-dd HH:mm:ss");

        long inputTime = 0;
        try {
            Date date = format.parse(time);
            inputTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int count = messages.size();
        for (int i = 0; i < count; i++) {
            FaceMessage m = messages.get(i);
            if (m == null) {
                continue;
            }
            long searchTime = 0;
            try {
                Date date = format.parse(m.timestamp);
                searchTime = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Example: stored times 10:05, 10:03, 10:01 and an input of 10:02; index 0 and 1 are
            // not older, index 2 is, so the new entry goes at 2. An equal time is not older, so a
            // new entry goes after existing entries with the same time.
            if (searchTime < inputTime) {
                return i;
            }
        }

        // No older entry was found, so the message goes at the end; an empty list returns 0.
        return count;
    }

    /**
     * Handles a row action from the adapter. It first finds the message by id and marks it read,
     * then updates the counts and informs the activity, then runs the chosen action. Live and
     * playback go straight to the activity with their codes, connect opens the detail dialog, and
     * delete removes the entry.
     */
    @Override
    public void onActionSelected(View v, int index, int type, String messageID) {
        messagesLock.lock();
        int count = messages.size();
        FaceMessage msg = null;
        for (int i = 0; i < count; i++) {
            FaceMessage m = messages.get(i);
            if (!m.id.equals(messageID)) {
                continue;
            }
            msg = m;
            // Same unread-to-read step as markMessageRead, done inline so the message found here
            // can be passed on to the action.
            if (!msg.isRead) {
                msg.isRead = true;
                unreadCount--;
                messages.set(i, msg);
            }
            break;
        }
        messagesLock.unlock();
        this.updateCounts(unreadCount);
        // Sends the read state to the activity before the action runs, so it is recorded even when
        // the action leaves this screen.
        this.onMessageOpened(msg);

        if (type == ACTION_LIVE) {
            Logger.info("operation---> PushMessageLayout   to  live");
            if (mainActivity != null) {
                mainActivity.handlePushMessage("LP", msg);
            }
        } else if (type == ACTION_PLAYBACK) {
            Logger.info("operation---> PushMessageLayout   to  playback");
            if (mainActivity != null) {
                mainActivity.handlePushMessage("PB", msg);
            }
        } else if (type == ACTION_CONNECT) {
            Logger.info("operation---> PushMessageLayout   to  connect");
            this.showDetailDialog(msg);
        } else if (type == ACTION_DELETE) {
            Logger.info("operation---> PushMessageLayout   to  delete");
            removeMessage(msg);
        }
    }

    /**
     * Fills the dialog from the message and chooses which button row to show: the expired row for
     * "expiredAlarmMsg", the face match row for "FaceMatch", and the four-button action row for
     * all other types. It also stores the message as selectedMessage for the buttons to use.
     */
    private boolean bindDetail(FaceMessage msg) {
        selectedMessage = msg;

        if (msg.type.equals("expiredAlarmMsg")) {
            // An expired-alarm message needs three parameters: a start time, an end time and a
            // third value put into the text as-is. With fewer, the dialog is closed with an error
            // toast and the caller is told not to show it.
            if (msg.params.size() < 3) {
                detailDialog.dismiss();
                this.showToast(getContext(), getResources().getString(R.string.PushMessage_Msg_Is_Error));
                return false;
            }
            actionRow.setVisibility(View.GONE);
            faceMatchRow.setVisibility(View.GONE);
            expiredRow.setVisibility(View.VISIBLE);
            dialogTitleText.setText(getResources().getString(R.string.PushMessage_Expired_Alarm_Msg));
            // The text is built from the expired-detail format string, filled with the name, the
            // two parameter times and the third parameter.
            String detail = ScreenMetrics.format(
                    getResources().getString(R.string.PushMessage_Expired_Detail),
                    msg.name,
                    TimeFormatter.format(context, Formatter.parse(msg.params.get(0))),
                    TimeFormatter.format(context, Formatter.parse(msg.params.get(1))),
                    msg.params.get(2));
            contentText.setText(detail);
        } else if (msg.type.equals("FaceMatch")) {
            actionRow.setVisibility(View.GONE);
            expiredRow.setVisibility(View.GONE);
            faceMatchRow.setVisibility(View.VISIBLE);

            String title = PlayerConstants.buildTitle(context, msg.type.trim(), msg.name, msg.deviceId);
            dialogTitleText.setText(title);

            String detail = PlayerConstants.buildContent(context, msg);
            contentText.setText(detail);
        } else {
            // Type comparison above is exact, while buildTitle gets the type trimmed of
            // surrounding spaces.
            actionRow.setVisibility(View.VISIBLE);
            expiredRow.setVisibility(View.GONE);
            faceMatchRow.setVisibility(View.GONE);
            String title = PlayerConstants.buildTitle(context, msg.type.trim(), msg.name, msg.deviceId);
            String content = PlayerConstants.buildContent(context, msg);
            if (msg.type.equals("expiredAlarmMsg")) {
                content = msg.name;
            }
            dialogTitleText.setText(title);
            contentText.setText(content);
        }
        // The time line is filled for every type from the message's own timestamp.
        timeText.setText(TimeFormatter.format(context, Formatter.parse(msg.timestamp)));
        return true;
    }

    /**
     * Shows "unread/total" (for example "3/12"), enables read-all only when something is unread
     * and clear-all only when the list is not empty, and passes the unread count to the activity.
     * The unread value comes from the caller, so a handler message shows the count from when it
     * was posted.
     */
    private void updateCounts(int unreadCount) {
        messagesLock.lock();
        int totalCount = messages.size();
        messagesLock.unlock();

        // The total is read under the lock, but the text is set after the lock is released so no
        // UI work happens while it is held.
        countText.setText(ScreenMetrics.format("%d/%d", unreadCount, totalCount));

        readAllButton.setEnabled(unreadCount != 0);
        clearAllButton.setEnabled(totalCount != 0);

        if (mainActivity != null) {
            mainActivity.updateUnreadCount(unreadCount);
        }
    }

    @Override
    public void onBackPressed() {
        hideWithAnimation();
    }

    /**
     * Leaving the panel closes the dialog and any progress indicator through dismissDetailDialog.
     */
    @Override
    public void onHide() {
        dismissDetailDialog();
    }

    /**
     * Starts fetching an expired alarm. It records a new token, arms a 20-second timeout, shows a
     * progress message and asks the activity to fetch using the message's device id, name and
     * first two parameters. consumeExpiredToken later decides whether a reply still belongs to
     * this request.
     */
    private void requestExpiredAlarm(FaceMessage msg) {
        if (msg == null) {
            return;
        }
        expiredLock.lock();
        expiredTokenCounter++;
        // The counter only reaches this check at Integer.MAX_VALUE; resetting it there to 0 keeps
        // the next increment from overflowing into negative values.
        if (expiredTokenCounter >= Integer.MAX_VALUE) {
            expiredTokenCounter = 0;
        }
        expiredTokens.add(expiredTokenCounter);
        expiredLock.unlock();

        // The timeout drops the oldest pending token and posts a timeout code, whose handling
        // closes the progress message and shows a timeout toast.
        TimeoutScheduler.INSTANCE.schedule(20000L, new TimeoutScheduler.TimeoutTask() {
            @Override
            public void onTimeout() {
                expiredLock.lock();
                if (expiredTokens.size() > 0) {
                    expiredTokens.remove(0);
                }
                expiredLock.unlock();

                handler.sendEmptyMessage(PUSH_MESSAGES_REQUEST_TIMEOUT);
            }
        });

        // Set again here because this method can be called without going through bindDetail.
        selectedMessage = msg;
        toastUtil.showProgressWithMessage(getResources().getString(R.string.PushMessage_Getting_Expired_Alarm_Msg));
        if (mainActivity != null) {
            mainActivity.requestExpiredAlarmMessage(msg.deviceId, msg.name, msg.params.get(0), msg.params.get(1));
        }
    }

    /**
     * Closes the progress message and reports the outcome. A result of 0 means success, and a
     * non-null errorMessage then replaces the default success text; any other result shows the
     * failure text.
     */
    public void onExpiredAlarmResult(int result, String errorMessage) {
        toastUtil.dismissProgress();
        if (result == 0) {
            if (errorMessage == null) {
                this.showToast(context, getResources().getString(R.string.PushMessage_Get_Expired_Alarm_Msg_Succ));
            } else {
                this.showToast(context, errorMessage);
            }
        } else {
            this.showToast(context, getResources().getString(R.string.PushMessage_Get_Expired_Alarm_Msg_Failed));
        }
    }
    /**
     * Returns true only when the newest pending token equals the current counter, meaning the
     * latest request has not timed out. It then removes that token and calls cancel on the shared
     * scheduler. With no tokens, or after that token was taken, it returns false.
     */
    public boolean consumeExpiredToken() {
        expiredLock.lock();
        boolean consume = false;
        int count = expiredTokens.size();
        if (count > 0) {
            int token = expiredTokens.get(count - 1);
            if (expiredTokenCounter == token) {
                consume = true;
                expiredTokens.remove(count - 1);
                TimeoutScheduler.INSTANCE.cancel();
            }
        }
        expiredLock.unlock();
        return consume;
    }

    /**
     * Rebuilds the panel for the new size in portrait and leaves landscape alone. An open dialog
     * is closed and rebuilt so it is sized from the new layout.
     */
    @Override
    public void onConfigChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        // A copy is passed because setMessages clears this.messages before adding the given list;
        // passing the field itself would clear the data it is about to copy.
        messagesLock.lock();
        ArrayList<FaceMessage> msgs = new ArrayList<FaceMessage>();
        for (FaceMessage m : messages) {
            msgs.add(m);
        }
        messagesLock.unlock();
        this.setMessages(msgs);
        // Setting the dialog to null makes showDetailDialog build a fresh one with the new
        // dimensions, and reopening it with selectedMessage restores what was shown.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
            detailDialog = null;
            showDetailDialog(selectedMessage);
        }
    }

    public FaceMessage getSelectMessage() {
        return selectedMessage;
    }

    /**
     * Lays a guide over the panel the first time it is shown, unless ScreenMetrics.skipGuide is
     * set. A "true" stored under "Instant_message" in the app's preferences means the user has
     * already dismissed it.
     */
    private void showInstantTip() {
        if (ScreenMetrics.skipGuide) {
            return;
        }

        String packageName = context.getResources().getString(R.string.app_name);

        String key = "Instant_message";
        String value = "";
        // The preferences file is named from the app name resource plus ScreenMetrics.prefsSuffix;
        // saveInstantTipShown writes to the same file and key.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(packageName + ScreenMetrics.prefsSuffix, Context.MODE_PRIVATE);
        value = sharedPreferences.getString(key, "");

        if (value != null && value.equals("true")) {
            return;
        }

        // Guide labels are placed at fractions and multiples of rowHeight and layoutWidth, so they
        // keep their places across screen sizes.
        int titleHeight = Dimens.instantTipLineHeight * ScreenMetrics.screenHeight / REF_HEIGHT;
        int buttonWidth = layoutWidth * 2 / 5;
        int padding = Dimens.margin * ScreenMetrics.screenWidth / REF_WIDTH;

        instantTipLayout = addLayout(getContext(),
                contentContainer,
                layoutWidth,
                layoutHeight,
                0,
                0);
        instantTipLayout.setBackgroundResource(R.drawable.instant_listener_notifications);
        // A click listener makes the overlay clickable, so it consumes taps that would otherwise
        // reach the list and buttons under it.
        instantTipLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        final TextView textreturntolive = addTextView(getContext(), instantTipLayout, "", layoutWidth / 2, titleHeight, padding * 10, (int) (rowHeight * 0.3), ABSOLUTELAYOUT);
        textreturntolive.setTextSize(ScreenMetrics.textSizeSmall);
        textreturntolive.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
        textreturntolive.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        final TextView textdeleteone = addTextView(getContext(), instantTipLayout, "", (int) (layoutWidth * 0.75), titleHeight * 3, padding * 3, (int) (rowHeight * 3.6), ABSOLUTELAYOUT);
        textdeleteone.setTextSize(ScreenMetrics.textSizeSmall);
        textdeleteone.setText(getResources().getString(R.string.Notify_Msg_Delete_Single_Msg));
        textdeleteone.setGravity(Gravity.RIGHT | Gravity.TOP);

        final TextView textcheckdetail = addTextView(getContext(), instantTipLayout, "", layoutWidth - padding * 2, titleHeight * 2, padding, (int) (rowHeight * 7.5), ABSOLUTELAYOUT);
        textcheckdetail.setTextSize(ScreenMetrics.textSizeSmall);
        textcheckdetail.setText(getResources().getString(R.string.Notify_Msg_Click_Check_Detailed_Msg));
        textcheckdetail.setGravity(Gravity.RIGHT | Gravity.TOP);

        final TextView textdeleteall = addTextView(getContext(), instantTipLayout, "", (int) (layoutWidth * 0.75), titleHeight * 2, padding * 5, (int) (rowHeight * 8.5), ABSOLUTELAYOUT);
        textdeleteall.setTextSize(ScreenMetrics.textSizeSmall);
        textdeleteall.setText(getResources().getString(R.string.Notify_Msg_Delete_All_Msg));
        textdeleteall.setGravity(Gravity.LEFT | Gravity.BOTTOM);

        final TextView textcheckall = addTextView(getContext(), instantTipLayout, "", (int) (layoutWidth * 0.6), titleHeight * 2, (int) (layoutWidth * 0.3), (int) (rowHeight * 9.7), ABSOLUTELAYOUT);
        textcheckall.setTextSize(ScreenMetrics.textSizeSmall);
        textcheckall.setText(getResources().getString(R.string.Notify_Msg_Sign_All_Msg_Readed));
        textcheckall.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

        // The button sits centred horizontally, two rows above the bottom edge, at two-fifths of
        // the panel width.
        Button konw = addButton(getContext(), instantTipLayout, getResources().getString(R.string.Instant_Konw), buttonWidth, rowHeight, (layoutWidth - buttonWidth) / 2, layoutHeight - rowHeight * 2, ABSOLUTELAYOUT);
        konw.setGravity(Gravity.CENTER);
        konw.setTextColor(Color.WHITE);
        konw.setTextSize(ScreenMetrics.textSizeMedium);
        konw.setBackgroundResource(R.drawable.background_whitecolorbox_click);
        // Hides the overlay rather than removing it, so isInstantTipShowing reports false
        // afterwards, and stores the flag so the guide is not built again.
        konw.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (instantTipLayout != null) {
                    instantTipLayout.setVisibility(View.INVISIBLE);
                }
                saveInstantTipShown();
            }
        });
    }

    /**
     * commit writes the flag at once and returns whether it succeeded; the result is not checked
     * here.
     */
    private void saveInstantTipShown() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getResources().getString(R.string.app_name) + ScreenMetrics.prefsSuffix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Instant_message", "true");
        editor.commit();
    }

    /**
     * Closes the detail dialog if it is open and always closes the progress message, including one
     * left by a pending expired-alarm request.
     */
    public void dismissDetailDialog() {
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
        }
        toastUtil.dismissProgress();
    }

    /**
     * True only while the guide exists and is VISIBLE; once its button is tapped it is INVISIBLE
     * and this returns false.
     */
    @Override
    public boolean isInstantTipShowing() {
        if (instantTipLayout != null && instantTipLayout.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Shared by the back area and the two bottom-bar buttons, routing by the ids set in initHeader
     * and initBottomBar; any other id is ignored. As an instance field it is set before the
     * constructor body runs, so it exists by the time setMessages builds the views.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case 0x1000:
                    hideWithAnimation();
                    break;

                case 0x1001:
                    confirmClearAll();
                    break;

                case 0x1002:
                    markAllRead();
                    break;
            }
        }
    };

    /**
     * Passed as the last argument to the add helpers when the parent is one of this panel's
     * absolute layouts.
     */
    private final static int ABSOLUTELAYOUT = 1;
    /**
     * Design reference size; pixel values from Dimens are scaled by screen width / REF_WIDTH or
     * screen height / REF_HEIGHT.
     */
    private final static int REF_WIDTH = 640;
    private final static int REF_HEIGHT = 1136;
    /**
     * Code passed to showPrompt by confirmClearAll and checked in onStart.
     */
    private final static int ACTION_CONFIRM_CLEAR_ALL = 0x3000;

    // handler message codes
    private final static int PUSH_MESSAGES_UPDATED = 0x2000;
    /**
     * Codes posted to the handler and handled in dispatchMessage; COUNT_CHANGED and REMOVE_ONE
     * carry the unread count in arg1.
     */
    private final static int PUSH_MESSAGES_COUNT_CHANGED = 0x2001;
    private final static int PUSH_MESSAGES_REQUEST_TIMEOUT = 0x2002;
    private final static int PUSH_MESSAGES_REMOVE_ONE = 0x2003;

    // action types passed to onActionSelected
    private final static int ACTION_LIVE = 0x100;
    /**
     * Action types compared in onActionSelected; the list's own tap handler uses ACTION_CONNECT.
     */
    private final static int ACTION_PLAYBACK = 0x101;
    private final static int ACTION_CONNECT = 0x102;
    private final static int ACTION_DELETE = 0x103;
}
