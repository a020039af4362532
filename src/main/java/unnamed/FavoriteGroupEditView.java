/*
 * Shows an editing screen for favorite channel groups: a title bar with return and delete buttons
 * above a scroll view that stacks one ListView per group, each fed by a ChannelListAdapter calling
 * back through ItemActionListener. Groups come from ScreenMetrics.deviceManager.getGroups(), and
 * selection lives on their ChannelGroup.allSelected and DeviceInfo.selected flags, which the
 * handlers, counting and deletion all share. Delete and rename dialogs go through toastUtil with
 * ids 12 and 6, which return through onStart before saveGroups stores changes. setupLayout must
 * run first, because it computes sizes and builds the views the others use.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;

import java.util.ArrayList;

public class FavoriteGroupEditView extends BaseView implements ItemActionListener {
    /**
     * Set through setOnClickReturnListener; while it is null, the return button only changes its
     * pressed image.
     */
    private ReturnClickListener returnListener;
    /**
     * Replaced on every refreshLists call by the store's current list.
     */
    private ArrayList<ChannelGroup> groups;
    private Context appContext = null;
    private ArrayList<ChannelGroup> removedGroups;
    /**
     * Scratch list that deleteSelectedItems fills one group at a time; it is created on the first
     * delete.
     */
    private ArrayList<DeviceInfo> removedChannels;
    /**
     * listViews and adapters are parallel lists indexed by group position. They only grow, and
     * lists beyond the group count are hidden.
     */
    private ArrayList<ListView> listViews;
    private ArrayList<ChannelListAdapter> adapters;
    private AbsoluteLayout contentLayout = null;
    private AbsoluteLayout returnButtonLayout;
    private AbsoluteLayout deleteButtonLayout;
    private LinearLayout listContainerLayout;
    private TextView titleView;
    private TextView returnButton;
    private TextView deleteButton;
    private TextView footerView;
    private ScrollView contentScrollView;
    private int buttonSize;
    private int titleBarHeight;
    /**
     * Group being renamed; set by showRenameDialog and read by isNameDuplicate and onStart.
     */
    private int groupIndex;
    /**
     * Width taken from this view's layout params, used for the footer row.
     */
    private int savedWidth;
    private int savedHeight;
    /**
     * Height of one list row, used both for a group header and for each channel.
     */
    private int itemHeight;
    private int padding;
    // Vertical gap between the group lists
    private int spacing;
    private boolean needsRefresh = true;
    private LiveViewPanel parentHost = null;

    /**
     * All sizes stay 0 until updateDimensions runs.
     */
    public FavoriteGroupEditView(Context context, LiveViewPanel containerHost) {
        super(context);
        contentLayout = null;
        listViews = null;
        adapters = null;
        listContainerLayout = null;
        contentScrollView = null;
        removedGroups = null;
        removedChannels = null;
        titleView = null;
        returnButtonLayout = null;
        deleteButtonLayout = null;
        returnButton = null;
        deleteButton = null;
        appContext = context;
        groups = null;
        listViews = new ArrayList();
        adapters = new ArrayList();
        buttonSize = 0;
        titleBarHeight = 0;
        groupIndex = 0;
        footerView = null;
        savedWidth = 0;
        savedHeight = 0;
        itemHeight = 0;
        padding = 0;
        parentHost = containerHost;
    }

    /**
     * Reads titleBarHeight, buttonSize and padding, so updateDimensions must run first, as
     * setupLayout does.
     */
    public void initViews() {
        contentLayout = new AbsoluteLayout(appContext);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
        contentLayout.setOnTouchListener(blockTouchListener);
        addView(contentLayout, new AbsoluteLayout.LayoutParams(
                ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
        titleView = addTextView(appContext, contentLayout, getResources().getString(R.string.LiveView_Edit_Favorite_Group),
                ScreenMetrics.screenWidth, titleBarHeight, 0, 0, 1);
        titleView.setTextSize(ScreenMetrics.titleTextSize);
        titleView.setTextColor(getResources().getColor(R.color.common_title_text));
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
        returnButtonLayout = addLayout(getContext(), contentLayout, buttonSize + padding * 2, titleBarHeight, 0, 0);
        // Centers the button vertically in the title bar: with a 100-pixel bar and a 60-pixel
        // button the top offset is 20.
        returnButton = addTextView(appContext, returnButtonLayout, "", buttonSize, buttonSize, padding, (titleBarHeight - buttonSize) / 2, 1);
        returnButton.setGravity(Gravity.CENTER);
        returnButton.setBackgroundResource(R.drawable.returnbtn_white);
        // Returning true consumes the gesture, so later events of it, including ACTION_UP, reach
        // this listener. The pressed image shows from ACTION_DOWN until ACTION_UP or
        // ACTION_CANCEL.
        returnButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    default:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        returnButton.setBackgroundResource(R.drawable.returnbtn_white);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        returnButton.setBackgroundResource(R.drawable.returnbtn_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        returnButton.setBackgroundResource(R.drawable.returnbtn_white);
                        if (returnListener != null)
                            returnListener.onReturnClick(FavoriteGroupEditView.this);
                        break;
                }//end of switch-case

                return true;
            }
        });
        // Right-aligned: the x position leaves exactly this layout's width, buttonSize + 2 *
        // padding, at the right edge of the screen.
        deleteButtonLayout = addLayout(getContext(), contentLayout, buttonSize + 2 * padding, titleBarHeight, ScreenMetrics.screenWidth - buttonSize - 2 * padding, 0);
        deleteButton = addTextView(appContext, deleteButtonLayout, "", buttonSize, buttonSize, padding, (titleBarHeight - buttonSize) / 2, 1);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setBackgroundResource(R.drawable.deletebtn50_white);
        deleteButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                int count;
                switch (event.getAction()) {
                    default:

                        break;
                    case MotionEvent.ACTION_DOWN:
                        deleteButton.setBackgroundResource(R.drawable.devicemanager_delete_on);
                        break;
                    case MotionEvent.ACTION_UP:
                        deleteButton.setBackgroundResource(R.drawable.deletebtn50_white);
                        // With 3 selected channels the prompt joins the two strings around "3".
                        // With none, a hint toast is shown instead.
                        count = countSelected();
                        if (count > 0) {
                            String countToStr = getResources().getString(R.string.EditFavGroup_Sure_To_Delete_1) + " " + count
                                    + " " + getResources().getString(R.string.EditFavGroup_Sure_To_Delete_2);
                            // Passes 12, the id that onStart maps to deleteSelectedItems.
                            toastUtil.showPromptWithIcon(countToStr, 12, -1);
                        } else {
                            showToast(getContext(), getResources().getString(R.string.EditFavGroup_Choose_Group_Or_CH_To_Delete));
                        }
                        break;
                }//end of switch-case
                return true;
            }//end of onTouch-method
        });
    }

    /**
     * Builds the screen in order: sizes, the title bar, then a scroll view filling the space below
     * the title bar. The scroll view holds a vertical container whose first child is a spacer row
     * of height spacing. refreshLists(true) then adds the group lists with selections cleared.
     */
    public void setupLayout() {
        updateDimensions();
        initViews();
        contentScrollView = new ScrollView(getContext());
        contentScrollView.setLayoutParams(
                new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleBarHeight, 0, titleBarHeight)
        );
        contentLayout.addView(contentScrollView);
        listContainerLayout = new LinearLayout(getContext());
        listContainerLayout.setOrientation(LinearLayout.VERTICAL);
        contentScrollView.addView(listContainerLayout);
        addTextView(appContext,
                listContainerLayout,
                "", -1, spacing, 0, 0, 0).setBackgroundColor(getResources().getColor(R.color.common_background));
        refreshLists(true);

    }

    /**
     * Scales design sizes against a 640 by 1136 reference, dividing long-axis values by 1136 and
     * short-axis values by 640. Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
     */
    public void updateDimensions() {
        boolean isPortrait;
        isPortrait = getResources().getConfiguration().orientation == 1;
        if (isPortrait) {
            // Reads getLayoutParams(), so this view's params must already be set.
            savedWidth = getLayoutParams().width;
            savedHeight = getLayoutParams().height;
            buttonSize = Dimens.buttonSize * ScreenMetrics.screenHeight / 1136;
            titleBarHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
            padding = Dimens.margin * ScreenMetrics.screenWidth / 640;
            itemHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
            // For example, a 1280-pixel-wide portrait screen gives 10 * 1280 / 640 = 20.
            this.spacing = 10 * ScreenMetrics.screenWidth / 640;
        } else {
            savedWidth = getLayoutParams().width;
            savedHeight = getLayoutParams().height;
            // In landscape the width takes the 1136 role and the height takes the 640 role.
            buttonSize = Dimens.buttonSize * ScreenMetrics.screenWidth / 1136;
            titleBarHeight = Dimens.titleHeight * ScreenMetrics.screenWidth / 1136;
            padding = Dimens.margin * ScreenMetrics.screenHeight / 640;
            itemHeight = Dimens.titleHeight * ScreenMetrics.screenWidth / 1136;
            this.spacing = 10 * ScreenMetrics.screenHeight / 640;
        }//end of if-else

    }//end of method

    /**
     * Clears the group-level and channel-level selection flags of every loaded group.
     */
    public void clearSelections() {
        for (int i = 0; i < groups.size(); i++) {
            ChannelGroup curGroup = groups.get(i);
            curGroup.allSelected = false;
            for (int j = 0; j < curGroup.channels.size(); j++) {
                DeviceInfo curChannel = curGroup.channels.get(j);
                curChannel.selected = false;
            }
        }
    }

    /**
     * Rereads groups from deviceManager and makes the ListView count at least the group count,
     * then sizes and rebinds each list that is in use. With isClearSelections false, the current
     * selection flags are kept.
     */
    public void refreshLists(boolean isClearSelections) {

        groups = ScreenMetrics.deviceManager.getGroups();

        if (isClearSelections)
            clearSelections();

        // For example, 3 lists and 5 groups shows the 3 and creates 2 more; 5 lists and 3 groups
        // hides lists 3 and 4.
        if (groups.size() > listViews.size()) {
            int l = listViews.size();
            for (int k = 0; k < l; k++)
                listViews.get(k).setVisibility(View.VISIBLE);
            int newCount = groups.size() - l;
            for (int n = 0; n < newCount; ++n) {

                ListView listView = new ListView(appContext);
                listView.setCacheColorHint(getResources().getColor(R.color.common_list_bg));
                listView.setDivider(null);
                listView.setSelector(R.drawable.info_listview_shape);
                listView.setVerticalScrollBarEnabled(true);
                listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                listView.requestDisallowInterceptTouchEvent(true);

                ChannelListAdapter listAdapter = new ChannelListAdapter(getContext(), null, FavoriteGroupEditView.this);
                listView.setAdapter(listAdapter);
                listView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // New lists go below the existing ones with a bottom margin of spacing. They are
                // added to listViews and adapters together so the indexes stay aligned.
                layout.setMargins(0, 0, 0, spacing);
                listContainerLayout.addView(listView, layout);
                listViews.add(listView);
                adapters.add(listAdapter);

            }
        } else {
            for (int k = 0; k < listViews.size(); k++) {
                ListView listView = listViews.get(k);
                if (k >= groups.size()) {
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }//end of if-else
            }//end of for
        }//end of if-else

        for (int i = 0; i < groups.size(); i++) {
            ChannelGroup currentGroup = groups.get(i);
            // A group is shown expanded exactly when it has channels; a collapsed group shows only
            // its header row.
            if (currentGroup.channels.size() == 0) {
                currentGroup.expanded = false;
            } else {
                currentGroup.expanded = true;
            }//end of if-else

            ListView listView = listViews.get(i);
            ChannelListAdapter adapter = adapters.get(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
            // One row for the header plus one per channel: itemHeight 88 and channelCount 4 give
            // 440.
            if (currentGroup.expanded)
                layoutParams.height = (itemHeight) * (1 + currentGroup.channelCount);
            else
                layoutParams.height = itemHeight;

            listView.setLayoutParams(layoutParams);
            adapter.setGroupData(currentGroup);
            // Keeps the adapter's position equal to i, the same index used for groups, listViews
            // and adapters.
            adapter.setGroupPosition(i);
            adapter.notifyDataSetChanged();
        }//end of for

        // A one-pixel-high row, created once and resized on later calls.
        if (footerView == null)
            footerView = addTextView(appContext, listContainerLayout, "", savedWidth, 1, 0, 0, 0);
        else
            setViewSize(footerView, savedWidth, 1);
    }//end of method

    /**
     * Counts selected channels across all groups; a group's allSelected flag is not counted by
     * itself.
     */
    public int countSelected() {
        int selectedCount = 0;
        for (int i = 0; i < groups.size(); i++) {
            ChannelGroup currentGroup = groups.get(i);
            for (int j = 0; j < currentGroup.channels.size(); j++) {
                DeviceInfo curChannel = currentGroup.channels.get(j);
                if (curChannel.selected)
                    selectedCount++;
            }
        }//end of for
        return selectedCount;
    }

    /**
     * Removes the selected channels from each group in place and resyncs channelCount. It then
     * rebuilds the lists with selections cleared and saves the groups through deviceManager.
     */
    public void deleteSelectedItems() {

        if (null == removedGroups) {
            removedGroups = new ArrayList<>();
            removedChannels = new ArrayList<>();
        } else {
            removedGroups.clear();
            removedChannels.clear();
        }//end of if-else

        for (int i = 0; i < groups.size(); i++) {
            ChannelGroup currentGroup = groups.get(i);
            for (int j = 0; j < currentGroup.channels.size(); j++) {
                DeviceInfo dev = currentGroup.channels.get(j);
                if (dev.selected) {
                    removedChannels.add(dev);
                }//end of if
            }

            // removedChannels holds only this group's selected channels and is emptied before the
            // next group.
            currentGroup.channels.removeAll(removedChannels);//delete all the selected channels
            // refreshLists sizes expanded lists from channelCount, so it must match the list after
            // removal.
            currentGroup.channelCount = currentGroup.channels.size();

            removedChannels.clear();
        }//end of for

        refreshLists(true);

        ScreenMetrics.deviceManager.saveGroups();

    }//end of method

    /**
     * Row 0 is the group header and toggles expansion; row n >= 1 is channel n - 1 and toggles
     * that channel's selection.
     */
    @Override
    public void onChildClicked(int group, int child) {
        ChannelGroup clickedGroup = groups.get(group);
        if (child == 0) {
            clickedGroup.expanded = !clickedGroup.expanded;
            ListView listView = listViews.get(group);
            // The expanded height uses channels.size(): 3 channels give itemHeight * 4.
            if (clickedGroup.expanded)
                setViewSize(listView, -1, itemHeight * (1 + clickedGroup.channels.size()));
            else
                setViewSize(listView, -1, itemHeight);
        } else {
            DeviceInfo clickedItem = clickedGroup.channels.get(child - 1);
            clickedItem.selected = !clickedItem.selected;
            // allSelected becomes true only once every channel in the group is selected, as when
            // the third of 3 is selected with 2 already selected. Any deselection clears it.
            if (clickedItem.selected) {
                boolean selectedAll = true;
                for (int i = 0; i < clickedGroup.channels.size(); i++) {
                    if (!clickedGroup.channels.get(i).selected) {
                        selectedAll = false;
                        break;
                    }
                }

                if (selectedAll)
                    clickedGroup.allSelected = true;
            } else {
                clickedGroup.allSelected = false;
            }//end of if-else
        }

        adapters.get(group).notifyDataSetChanged();

    }//end onChildClicked method

    /**
     * Returns false while no groups are loaded; otherwise returns true for null or whitespace-only
     * input such as "   ".
     */
    public boolean isNameEmpty() {
        if (null == groups)
            return false;
        String editText = toastUtil.getInputText();
        if (null == editText || editText.trim().equals(""))
            return true;
        else
            return false;
    }

    /**
     * Only the names of other groups count, so keeping the renamed group's current name passes.
     * The comparison is case-sensitive.
     */
    public boolean isNameDuplicate() {
        if (groups == null)
            return false;

        String text = toastUtil.getInputText();
        for (int i = 0; i < groups.size(); ++i) {
            if (i != groupIndex && groups.get(i).name.equals(text))
                return true;
        }
        return false;
    }//end of method

    /**
     * Action 12 deletes the selected channels, and action 6 validates the rename input and applies
     * it. Other ids only reach the superclass.
     */
    @Override
    public void onStart(int actionId) {
        super.onStart(actionId);

        switch (actionId) {
            case 12:
                deleteSelectedItems();
                break;
            case 6:
                // On an empty or duplicate name a toast is shown and the dialog is not dismissed.
                if (isNameEmpty())
                    showToast(getContext(), getContext().getResources().getString(R.string.Edit_Fav_Group_View_Tip4));
                else if (isNameDuplicate())
                    showToast(getContext(), getContext().getResources().getString(R.string.LiveView_Favorite_Group_Exist));
                else {
                    ChannelGroup clickedGroup = groups.get(groupIndex);
                    // Saves only when the name actually changed; the keyboard and dialog are
                    // closed either way.
                    if (!clickedGroup.name.equals(toastUtil.getInputText())) {
                        clickedGroup.name = toastUtil.getInputText();
                        ChannelListAdapter adapter = adapters.get(groupIndex);
                        adapter.notifyDataSetChanged();

                        ScreenMetrics.deviceManager.saveGroups();
                    }//end of if
                    toastUtil.hideKeyboard();
                    toastUtil.dismissButtonDialog();
                }//end of if-else
                break;
        }
    }

    @Override
    public void onProgress(int actionId) {
        super.onProgress(actionId);
        // Closes the button dialog for any action id after the superclass handles it.
        toastUtil.dismissButtonDialog();
    }//end of method

    @Override
    public void showRenameDialog(int groupIndex) {
        // The index is stored before the dialog opens because onStart(6) and isNameDuplicate read
        // it once the user confirms. The dialog starts with the current name.
        this.groupIndex = groupIndex;
        toastUtil.showButtonDialog(groups.get(this.groupIndex).name, 6,
                getResources().getString(R.string.EditFavGroup_Enter_New_Fav_Group_Name),
                getResources().getString(R.string.EditFavGroup_New_Fav_Group_Name));
    }

    public void setOnClickReturnListener(ReturnClickListener cl) {
        returnListener = cl;
    }

    @Override
    public void toggleGroupSelection(int groupIdx) {
        if (groupIdx > groups.size() - 1)
            return;

        ChannelGroup clickedGroup = groups.get(groupIdx);

        if (clickedGroup.channels.size() == 0)
            return;

        clickedGroup.allSelected = !clickedGroup.allSelected;

        for (int i = 0; i < clickedGroup.channels.size(); i++) {
            clickedGroup.channels.get(i).selected = clickedGroup.allSelected;
        }//end of for

        ChannelListAdapter adapter = adapters.get(groupIdx);
        adapter.notifyDataSetChanged();

    }//end of method

    @Override
    public void onChildToggled(int groupIdx, int childIdx) {
        if (groupIdx > groups.size() - 1)
            return;

        ChannelGroup fatherGroup = groups.get(groupIdx);

        if (fatherGroup.channels.size() == 0)
            return;

        DeviceInfo clickedItem = fatherGroup.channels.get(childIdx - 1);

        clickedItem.selected = !clickedItem.selected;

        if (clickedItem.selected) {
            boolean isCheckedAll = true;
            for (int i = 0; i < fatherGroup.channels.size(); i++) {
                if (!fatherGroup.channels.get(i).selected) {
                    isCheckedAll = false;
                    break;
                }//--inner if
            }//inner for

            if (isCheckedAll)
                fatherGroup.allSelected = true;
        } else {
            fatherGroup.allSelected = false;
        }//end of if-else

        ChannelListAdapter adapter = adapters.get(groupIdx);
        adapter.notifyDataSetChanged();

    }//end of method

    /** The groups changed elsewhere (the live page): shows the store's groups again. */
    public void notifyDataChanged() {
        // Passes false so the current selection flags survive the reload.
        refreshLists(false);
    }
}//end of class
