/*
 * Shows a device's user accounts on an Android configuration screen. Users can add, edit and
 * delete accounts, change their own password, and then write the whole account table back to the
 * device. layoutViews asks the session for two length limits; onData splits each reply into blocks
 * and handleCommand stores the limits, then requests the account list. The account-list reply
 * refills accounts and posts to refreshHandler, which builds the list page once. The add/edit form
 * and the password page are built on top of the hidden list page, and their OK/Cancel buttons
 * carry integer tags that actionClickListener dispatches. Changes only touch the in-memory list
 * until onSaveClick packs it into one packet.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.skin.DropView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class UserManageView extends ConfigureView {
    private EditText usernameEdit = null;
    private EditText passwordEdit = null;
    private EditText confirmPasswordEdit2 = null;
    private DropView userTypeDrop = null;
    /**
     * bindMacSwitch and macEditor stay in step: the switch listener and edit-mode loading enable
     * the MAC editor exactly while binding is on.
     */
    private SwitchView bindMacSwitch = null;
    private MacEditView macEditor;
    private SwitchView logSearchSwitch = null;
    private SwitchView systemSwitch = null;
    private SwitchView shutDownSwitch = null;
    private SwitchView fileManagementSwitch = null;
    private SwitchView diskManagementSwitch = null;
    private SwitchView remoteLoginSwitch = null;
    private SwitchView twowayAudioSwitch = null;
    /**
     * Created only when the session reports digital channels, so every use either checks it for
     * null or checks digitalChannelCount first; a later build without digital channels leaves
     * whatever an earlier build stored here.
     */
    private SwitchView digitalDeviceSwitch = null;
    private SwitchView manualRecordSwitch = null;
    private SwitchView playbackSwitch = null;
    private SwitchView backupSwitch = null;
    private SwitchView liveviewSwitch = null;
    private SwitchView remoteLiveviewSwitch = null;
    private SwitchView ptzSwitch = null;
    /**
     * Layout metrics in pixels. layoutViews computes them by scaling design values from a 640 x
     * 1136 reference screen, and all page builders and the list rows read them.
     */
    private int margin = 0;
    private int contentWidth = 0;
    private int lineHeight = 0;
    private int rowHeight= 0;
    private int rowGap = 0;
    /**
     * Column widths for the list header and for each AccountAdapter row; buildMainPage sets them
     * before the adapter is created.
     */
    private int colWidthName = 0;
    private int colWidthType = 0;
    private int colWidthMac = 0;
    private int switchSize = 0;
    /**
     * One channel grid per per-channel permission; when saving, each grid's selection becomes one
     * bit per channel in the matching Account mask.
     */
    private GridSelectView manualRecordChannels = null;
    private GridSelectView playbackChannels = null;
    private GridSelectView backupChannels = null;
    private GridSelectView liveviewChannels = null;
    private GridSelectView remoteLiveviewChannels = null;
    private GridSelectView ptzChannels = null;
    private ScrollView scrollView = null;
    private int width = 0;
    private int height = 0;
    /**
     * mainLayout is hidden, not removed, while the edit form or password page is on top. Those two
     * are created fresh each time they open and removed on close, and a non-null reference marks
     * them as open.
     */
    private AbsoluteLayout mainLayout = null;
    private AbsoluteLayout userInfoLayout = null;
    private AbsoluteLayout passwordLayout = null;
    private TextView addButton = null;
    private TextView deleteButton = null;
    private TextView motionButton = null;
    private TextView changePasswordButton = null;
    private ListView userList = null;
    private AccountAdapter userAdapter = null;
    private EditText oldUsernameText = null;
    private EditText oldPasswordEdit = null;
    private EditText newPasswordEdit = null;
    private EditText confirmPasswordEdit = null;
    /**
     * The same list object is handed to AccountAdapter, so changes here show in the list after
     * notifyDataSetChanged. It is cleared and refilled by each account-list reply.
     */
    private ArrayList<Account> accounts = new ArrayList<Account>();
    /**
     * Position of the chosen row in accounts, or -1 for none. Every reader checks it against
     * accounts.size(), because a deletion resets it to 0 even when the list becomes empty.
     */
    private int selectedIndex = -1;
    /**
     * Zero until the device reports the limits. The MaxLengthFilter instances and the checks in
     * saveAccount and submitNewPassword use whatever value is current when they run.
     */
    private int maxUsernameLength = 0;
    private int maxPasswordLength = 0;
    /**
     * Stays null until the first account list arrives; refreshHandler relies on that to build the
     * main page only once.
     */
    private AbsoluteLayout listLayout = null;

    public UserManageView(Context context, String password) {
        super(context, password);
    }

    /**
     * Entry point for drawing: computes metrics, asks the device for the two limits and shows a
     * loading overlay. The page itself is built later from refreshHandler, once the account list
     * has arrived.
     */
    @Override
    public void layoutViews() {
        showSaveButton();
        width = getLayoutParams().width;
        height= getLayoutParams().height;
        // Scaling uses integer arithmetic; for example, a design value of 20 on a 1080-pixel-wide
        // screen gives 20 * 1080 / 640 = 33.
        margin = Dimens.margin * ScreenMetrics.width / 640;
        contentWidth = ScreenMetrics.width - margin * 2;
        // Separator lines are one pixel thick on every screen.
        lineHeight = 1;
        rowHeight = Dimens.rowHeight * ScreenMetrics.height / 1136;
        rowGap = Dimens.dropHeight * ScreenMetrics.height / 1136;
        switchSize = Dimens.switchHeight * ScreenMetrics.height / 1136;
        // requests for the user name and password length limits
        ArrayList<Integer> list = new ArrayList<Integer>();
        // As 16-bit signed values, 64533 and 64534 equal -1003 and -1002, the cases handleCommand
        // matches against the short entry id.
        list.add(64533);
        list.add(64534);
        if (session != null) {
            // false is passed as the far flag, the same value requestAccountList later receives
            // from handleCommand.
            session.requestConfig(list, false);
        }
        // The overlay stays up until buildMainPage calls hideLoading.
        showLoading(getContext(), this, width, height, 0, 0);
    }

    /**
     * Builds the account list page: a bottom toolbar, a header row and a ListView over accounts.
     * It runs from refreshHandler after the first account-list reply.
     */
    private void buildMainPage() {
        mainLayout = addLayout(getContext(), this, width, height - titleHeight, 0, titleHeight);
        mainLayout.setBackgroundColor(Color.WHITE);
        // Separator just above the bottom toolbar, which occupies the last rowHeight of the page.
        addTextView(getContext(), mainLayout, "", 0, 0, 0, ScreenMetrics.width, lineHeight, 0, height - titleHeight - rowHeight - lineHeight, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        // Without admin rights only Change Password is shown, and it takes the full width. For an
        // admin the four buttons take a quarter each; for example, width 640 gives 160-pixel
        // buttons at x = 0, 160, 320 and 480.
        int bw = width;
        int bx = 0;
        // Looks up the signed-in user's own account, not the row selected in the list.
        Account account = findSelectedAccount();
        // only the administrator (type 1) may add, delete and edit accounts
        if(account != null && account.userType == 1) {
            bw = width / 4;
            bx = 0;
            addButton = addTextView(getContext(), mainLayout, getContext().getString(R.string.Configure_Account_UI_Add),
                    getContext().getResources().getColor(R.color.common_button_click), ScreenMetrics.titleTextSize, Gravity.CENTER,
                    bw, rowHeight, bx, height - titleHeight - rowHeight, 1);
            addButton.setOnClickListener(addClickListener);
            addButton.setBackgroundResource(R.drawable.cfg_btn_click);
            bx += bw;
            deleteButton = addTextView(getContext(), mainLayout, getContext().getString(R.string.Help_Man_Delete),
                    getContext().getResources().getColor(R.color.common_button_click), ScreenMetrics.titleTextSize, Gravity.CENTER,
                    bw, rowHeight, bx, height - titleHeight - rowHeight, 1);
            deleteButton.setOnClickListener(deleteClickListener);
            deleteButton.setBackgroundResource(R.drawable.cfg_btn_click);
            bx += bw;
            motionButton = addTextView(getContext(), mainLayout, getContext().getString(R.string.Configure_Alarm_Motion_Set),
                    getContext().getResources().getColor(R.color.common_button_click), ScreenMetrics.titleTextSize, Gravity.CENTER,
                    bw, rowHeight, bx, height - titleHeight - rowHeight, 1);
            motionButton.setOnClickListener(motionClickListener);
            motionButton.setBackgroundResource(R.drawable.cfg_btn_click);
            bx += bw;
        }
        // Placed at bx, which is 0 for a non-admin and 3 * bw after the three admin buttons.
        changePasswordButton = addTextView(getContext(), mainLayout, getContext().getString(R.string.Configure_Account_UI_ChangePassword),
                getContext().getResources().getColor(R.color.common_button_click), ScreenMetrics.titleTextSize, Gravity.CENTER,
                bw, rowHeight, bx, height - titleHeight - rowHeight, 1);
        changePasswordButton.setOnClickListener(changePasswordClickListener);
        changePasswordButton.setBackgroundResource(R.drawable.cfg_btn_click);
        changePasswordButton.setGravity(Gravity.CENTER);
        int y = 0;
        int x = margin;
        // The same column widths lay out each adapter row, so row text lines up under these
        // headers.
        colWidthName = (int) ((width - margin * 2 ) * 0.25);
        colWidthType = (int) ((width - margin * 2) * 0.25);
        colWidthMac = (int) ((width - margin * 2) * 0.6);
        // Header labels are rowGap tall and aligned to the bottom of the first row.
        addTextView(getContext(), mainLayout, getContext().getString(R.string.Configure_Account_Password_Username), Color.BLACK,
                ScreenMetrics.textSize, Gravity.CENTER, colWidthName, rowGap, x, y + rowHeight - rowGap, 1);
        x += colWidthName;
        addTextView(getContext(), mainLayout, getContext().getString(R.string.Configure_Account_UI_UserType), Color.BLACK,
                ScreenMetrics.textSize, Gravity.CENTER, colWidthType, rowGap, x, y + rowHeight - rowGap, 1);
        x += colWidthType;
        addTextView(getContext(), mainLayout, getContext().getString(R.string.Configure_Account_User_MAC), Color.BLACK,
                ScreenMetrics.textSize, Gravity.CENTER, colWidthMac, rowGap, x, y + rowHeight - rowGap, 1);
        y += rowHeight;
        addTextView(getContext(), mainLayout, "", 0, 0, 0, ScreenMetrics.width, lineHeight, 0, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        // The list fills the space between the header separator and the toolbar: page height minus
        // title, header row, separator and toolbar row.
        listLayout = addLayout(getContext(), mainLayout, width, height - titleHeight - y  - rowHeight, 0, y);
        userList = addListView(getContext(), listLayout, width, height - titleHeight - y - rowHeight, 0, 0, 1);
        userAdapter = new AccountAdapter(getContext(), accounts, this);
        userList.setAdapter(userAdapter);
        // Transparent cache hint and no divider, because each row draws its own separator line.
        userList.setCacheColorHint(0);
        userList.setDivider(null);
        userList.setSelector(R.drawable.info_listview_shape);
        userList.setVerticalScrollBarEnabled(true);
        userList.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
        // Preselects the first account so Delete and Edit act on a row without a tap; the adapter
        // highlights the row whose position equals selectedIndex.
        if(accounts.size() > 0) {
            selectedIndex = 0;
        }
        // Removes the overlay shown in layoutViews.
        hideLoading(this);
    }

    /**
     * Returns the account whose username equals the session's user name, scanning in list order
     * and stopping at the first match. With an empty list it returns null.
     */
    private Account findSelectedAccount() {
        if(accounts == null) {
            return null;
        }
        Account s = null;
        for(int i = 0; i < accounts.size(); i ++) {
            s = accounts.get(i);
            if(s.username.equals(session.userName)) {
                break;
            }
        }
        return s;
    }

    /**
     * Builds the add form (edit false) or edit form (edit true) on a new layout above the hidden
     * main page. Rows are stacked with a running y, and each block adds its height plus a
     * one-pixel separator. In edit mode the form is filled from accounts[selectedIndex]. The OK
     * and Cancel buttons get tags that tell actionClickListener which mode to save or close.
     */
    private void buildEditPage(boolean edit) {
        hideSaveButtons();
        if(mainLayout != null) {
            mainLayout.setVisibility(INVISIBLE);
        }
        // Toggle size for the bind-MAC switch; bww and bth are overwritten later with the check
        // size.
        int bww = Dimens.switchWidth * ScreenMetrics.height / 1136;
        int bth = Dimens.switchHeight * ScreenMetrics.height / 1136;
        int bx = 10 * ScreenMetrics.width / 640;
        int by = 10 * ScreenMetrics.height / 1136;
        int packWidth = 110 * ScreenMetrics.width / 640;
        int packHeight = 50 * ScreenMetrics.height / 1136;
        userInfoLayout = addLayout(getContext(), this, width, height - titleHeight, 0, titleHeight);
        userInfoLayout.setBackgroundColor(Color.WHITE);
        addTextView(getContext(), userInfoLayout, getContext().getString(R.string.Configure_Account_User_Information), Color.BLACK,
                ScreenMetrics.titleTextSize, Gravity.CENTER_VERTICAL, width - margin, rowHeight, margin, 0, 1);
        int y = rowHeight;
        addTextView(getContext(), userInfoLayout, "", 0, 0, 0, ScreenMetrics.width, lineHeight, 0, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        // Only the form scrolls; the title row above and the OK/Cancel row below stay fixed.
        scrollView = addScrollView(getContext(), userInfoLayout, width, height - titleHeight - y - rowHeight, 0, y, 1);
        BaseView infoLayout = addLayout(getContext(), scrollView, width, height - titleHeight - y - rowHeight, 0, 0);
        y = 0;
        int x = margin;
        int titleWidth = (int) ((width - x * 2) * 0.4);
        int fieldWidth = (int) ((width - x * 2) * 0.6);
        // The filters are built from the limits held at the moment the page opens.
        InputFilter[] usernameFilter = new InputFilter[]{new MaxLengthFilter(maxUsernameLength)};
        InputFilter[] passwordFilter = new InputFilter[]{new MaxLengthFilter(maxPasswordLength)};
        addTextView(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_Password_Username), Color.BLACK,
                ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, titleWidth, rowHeight, x, y, 1);
        // Fields are rowGap tall and centred vertically in a rowHeight row at y + (rowHeight -
        // rowGap) / 2.
        usernameEdit = addEditText(getContext(), infoLayout, "", fieldWidth, rowGap, margin + titleWidth, y + (rowHeight - rowGap) /2, 1, InputType.TYPE_CLASS_TEXT);
        usernameEdit.setFilters(usernameFilter);
        y += rowHeight;
        addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        // Password and confirmation rows exist only when adding. In edit mode they are not built
        // here, and saveAccount keeps the stored password instead.
        if(!edit) {
            addTextView(getContext(), infoLayout, getContext().getString(R.string.GesturePassword_Forget_Account_Password), Color.BLACK,
                    ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, titleWidth, rowHeight, margin, y, 1);
            passwordEdit = addEditText(getContext(), infoLayout, "", fieldWidth, rowGap, margin + titleWidth, y + (rowHeight - rowGap) /2, 1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setFilters(passwordFilter);
            y += rowHeight;
            addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                    setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            y += lineHeight;
            addTextView(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_ConfirmPassword), Color.BLACK,
                    ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, titleWidth, rowHeight, margin, y, 1);
            confirmPasswordEdit2 = addEditText(getContext(), infoLayout, "", fieldWidth, rowGap, margin + titleWidth, y + (rowHeight - rowGap) /2, 1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordEdit2.setFilters(passwordFilter);
            y += rowHeight;
            addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                    setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            y += lineHeight;
        }
        addTextView(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_UI_UserType), Color.BLACK,
                ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, titleWidth, rowHeight, margin, y, 1);
        // Only the two non-admin types are offered, ids 4 and 2, matching the ids
        // setPermissionsForType and AccountAdapter recognise.
        ArrayList<OptionItem> users = new ArrayList<OptionItem>();
        OptionItem s = new OptionItem();
        s.text = getContext().getString(R.string.Configure_Account_UI_UserType_Normal);
        s.id = 4;
        users.add(s);
        s = new OptionItem();
        s.text = getContext().getString(R.string.Configure_Account_UI_UserType_Advance);
        s.id = 2;
        users.add(s);
        userTypeDrop = addDropView(getContext(), infoLayout, fieldWidth, rowGap, fieldWidth, true, margin + titleWidth, y + (rowHeight-rowGap) /2,
                2, users.size());
        userTypeDrop.setValues(users);
        // Defaults to the first option. The listener is attached only afterwards, so this call
        // cannot reach setPermissionsForType.
        userTypeDrop.selectById(users.get(0).id);
        userTypeDrop.setItemInterface(userTypeListener);
        y += rowHeight;
        addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        addTextView(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_BindMac), Color.BLACK,
                ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, titleWidth, rowHeight, margin, y, 1);
        bindMacSwitch = addSwitch(getContext(), infoLayout, "", false, 1, bww, bth,
                width - margin - bww, y + (rowHeight - bth) / 2, 1);
        // Enables or disables the MAC editor as the binding switch changes.
        bindMacSwitch.setSwitchListener(new CellCheckListener() {
            @Override
            public void onCellChecked(SwitchView view, int id, boolean isChecked) {
                macEditor.setMyEnable(isChecked);
            }
        });
        y += rowHeight;
        addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        addTextView(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_MAC), Color.BLACK,
                ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, titleWidth, rowGap, margin, y + (rowHeight - rowGap) / 2, 1);
        y += rowHeight;
        // The MAC editor gets its own full-width row under its label row.
        macEditor = addMacEditView(getContext(), infoLayout, width - margin * 2, rowGap, margin, y, 1);
        macEditor.setMyEnable(false);
        y += rowHeight;
        addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        int bew = width - margin * 2;
        addTextView(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_General), Color.BLACK,
                ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, width - margin, rowHeight, margin, y, 1);
        bth = Dimens.checkSize * ScreenMetrics.height / 1136;
        bww = Dimens.checkSize * ScreenMetrics.width / 640;
        y += rowHeight;
        // General permission switches, each rowGap high. Their defaults (only remote login and
        // two-way audio on) match the preset for the normal type selected above.
        logSearchSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_LogSearch),
                false, 0, bew, switchSize, bx, y + (rowGap - switchSize) / 2, 1);
        y += rowGap;
        systemSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_System),
                false, 0, bew, switchSize, bx, y + (rowGap - switchSize) / 2, 1);
        y += rowGap;
        shutDownSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_ShutDown),
                false, 0, bew, switchSize, bx, y + (rowGap - switchSize) / 2, 1);
        y += rowGap;
        fileManagementSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_FileManagement),
                false, 0, bew, switchSize, bx, y + (rowGap - switchSize) / 2, 1);
        y += rowGap;
        diskManagementSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_Diskmanagement),
                false, 0, bew, switchSize, bx, y + (rowGap - switchSize) / 2, 1);
        y += rowGap;
        remoteLoginSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_RemoteLogin),
                true, 0, bew, switchSize, bx, y + (rowGap - switchSize) / 2, 1);
        y += rowGap;
        twowayAudioSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_TwowayAudio),
                true, 0, bew, switchSize, bx, y + (rowGap - switchSize) / 2, 1);
        y += rowGap;
        // Shown only when the device reports digital channels.
        if(session.digitalChannelCount > 0) {
            digitalDeviceSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_DigitalDevice),
                    false, 0, bew, switchSize, bx, y + (rowGap - switchSize) / 2, 1);
            y += rowGap;
        }
        addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        // Channel grids lay out seven channels per row.
        int cmax = 7;
        int cg = (ScreenMetrics.width - margin * 4 - bww * cmax) / (cmax - 1);
        int row = session.channelCount / cmax;
        int remain = session.channelCount % cmax;
        int cw = (width - bx * 8) / cmax;
        // Each per-channel permission block is a master switch followed by a grid of channel
        // checkboxes.
        manualRecordSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_ManualRecord),
                true, 0, width - margin * 2, switchSize, margin, y + (rowHeight - switchSize) / 2, 1);
        manualRecordSwitch.setTextSize(ScreenMetrics.textSize);
        y += (rowHeight + iconPadding);
        int channelIndex;
        manualRecordChannels = addChannelGrid(getContext(), infoLayout, cmax, session.channelCount, ScreenMetrics.width - margin * 2,
                -2, margin, y, 1);
        // Marks every channel 0 .. channelCount - 1 as selected, the default for a new account.
        HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        for(channelIndex = 0; channelIndex < session.channelCount; channelIndex ++) {
            map.put(channelIndex, true);
        }
        manualRecordChannels.setSelectedList(map);
        // Advances past the grid by its actual height, which grows with the number of grid rows.
        y += (manualRecordChannels.getChannelViewHeight() + iconPadding);
        addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        playbackSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_Playback),
                true, 0, width - margin * 2, switchSize, margin, y + (rowHeight - switchSize) / 2, 1);
        playbackSwitch.setTextSize(ScreenMetrics.textSize);
        y += (rowHeight + iconPadding);
        playbackChannels = addChannelGrid(getContext(), infoLayout, cmax, session.channelCount, ScreenMetrics.width - margin * 2,
                -2, margin, y, 1);
        map = new HashMap<Integer, Boolean>();
        for(channelIndex = 0; channelIndex < session.channelCount; channelIndex ++) {
            map.put(channelIndex, true);
        }
        playbackChannels.setSelectedList(map);
        y += (playbackChannels.getChannelViewHeight() + iconPadding);
        addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        backupSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_Backup),
                true, 0, width - margin * 2, switchSize, margin, y + (rowHeight - switchSize) / 2, 1);
        y += (rowHeight + iconPadding);
        backupSwitch.setTextSize(ScreenMetrics.textSize);
        backupChannels = addChannelGrid(getContext(), infoLayout, cmax, session.channelCount, ScreenMetrics.width - margin * 2,
                -2, margin, y, 1);
        map = new HashMap<Integer, Boolean>();
        for(channelIndex = 0; channelIndex < session.channelCount; channelIndex ++) {
            map.put(channelIndex, true);
        }
        backupChannels.setSelectedList(map);
        y += (backupChannels.getChannelViewHeight() + iconPadding);
        addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        liveviewSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_Liveview),
                true, 0, width - margin * 2, switchSize, margin, y + (rowHeight - switchSize) / 2, 1);
        y += (rowHeight + iconPadding);
        liveviewSwitch.setTextSize(ScreenMetrics.textSize);
        liveviewChannels = addChannelGrid(getContext(), infoLayout, cmax, session.channelCount, ScreenMetrics.width - margin * 2,
                -2, margin, y, 1);
        map = new HashMap<Integer, Boolean>();
        for(channelIndex = 0; channelIndex < session.channelCount; channelIndex ++) {
            map.put(channelIndex, true);
        }
        liveviewChannels.setSelectedList(map);
        y += (liveviewChannels.getChannelViewHeight() + iconPadding);
        addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        remoteLiveviewSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_RemoteLiveview),
                true, 0, width - margin * 2, switchSize, margin, y + (rowHeight - switchSize) / 2, 1);
        y += (rowHeight + iconPadding);
        remoteLiveviewSwitch.setTextSize(ScreenMetrics.textSize);
        remoteLiveviewChannels = addChannelGrid(getContext(), infoLayout, cmax, session.channelCount, ScreenMetrics.width - margin * 2,
                -2, margin, y, 1);
        map = new HashMap<Integer, Boolean>();
        for(channelIndex = 0; channelIndex < session.channelCount; channelIndex ++) {
            map.put(channelIndex, true);
        }
        remoteLiveviewChannels.setSelectedList(map);
        y += (remoteLiveviewChannels.getChannelViewHeight() + iconPadding);
        addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        ptzSwitch = addSwitch(getContext(), infoLayout, getContext().getString(R.string.Configure_Account_User_PTZ),
                true, 0, width - margin * 2, switchSize, margin, y + (rowHeight - switchSize) / 2, 1);
        y += rowHeight;
        ptzSwitch.setTextSize(ScreenMetrics.textSize);
        ptzChannels = addChannelGrid(getContext(), infoLayout, cmax, session.channelCount, ScreenMetrics.width - margin * 2,
                -2, margin, y, 1);
        map = new HashMap<Integer, Boolean>();
        for(channelIndex = 0; channelIndex < session.channelCount; channelIndex ++) {
            map.put(channelIndex, true);
        }
        ptzChannels.setSelectedList(map);
        y += (ptzChannels.getChannelViewHeight() + iconPadding);
        addTextView(getContext(), infoLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        // Empty spacer below the last block so it can scroll clear of the bottom edge.
        addTextView(getContext(), infoLayout, "", width, 20, 0, y, 1);
        if(edit) {
            // Without a valid selection the method returns here, before hideLoading runs and
            // before the OK/Cancel row is added.
            if(selectedIndex == -1 || selectedIndex >= accounts.size()) {
                return;
            }
            Account account = accounts.get(selectedIndex);
            usernameEdit.setText(account.username);
            // The username identifies an existing account, so it cannot be changed in edit mode.
            usernameEdit.setEnabled(false);
            // The switches are set after this selection, so anything the type change does to them
            // is overwritten by the stored permission bits.
            userTypeDrop.selectById(account.userType);
            // MAC editor positions are 1-based while macAddress is 0-based.
            macEditor.setMacByte(1, account.macAddress[0]);
            macEditor.setMacByte(2, account.macAddress[1]);
            macEditor.setMacByte(3, account.macAddress[2]);
            macEditor.setMacByte(4, account.macAddress[3]);
            macEditor.setMacByte(5, account.macAddress[4]);
            macEditor.setMacByte(6, account.macAddress[5]);
            bindMacSwitch.setChecked((account.macBound == 1));
            macEditor.setMyEnable(account.macBound == 1);
            // Each switch reflects one bit of permissions. For example, permissions 0x2086 turns
            // on log search (0x80), live view (0x2), manual record (0x4) and remote login
            // (0x2000).
            logSearchSwitch.setChecked(((account.permissions & (long)0x80) == 0x80));
            systemSwitch.setChecked(((account.permissions & (long) 0x100) == 0x100));
            shutDownSwitch.setChecked(((account.permissions & (long) 0x200) == 0x200));
            fileManagementSwitch.setChecked((account.permissions & (long) 0x800) == 0x800);
            diskManagementSwitch.setChecked((account.permissions & (long) 0x1000) == 0x1000);
            remoteLoginSwitch.setChecked(((account.permissions & (long) 0x2000) == 0x2000));
            twowayAudioSwitch.setChecked(((account.permissions & (long) 0x400) == 0x400));
            manualRecordSwitch.setChecked(((account.permissions & (long) 0x4) == 0x4));
            playbackSwitch.setChecked(((account.permissions & (long) 0x8) == 0x8));
            backupSwitch.setChecked(((account.permissions & (long)0x10) == 0x10));
            liveviewSwitch.setChecked(((account.permissions & (long) 0x2) == 0x2));
            remoteLiveviewSwitch.setChecked((account.permissions & (long) 0x40) == 0x40);
            ptzSwitch.setChecked(((account.permissions & (long)0x20) == 0x20));
            if (digitalDeviceSwitch != null) {
                digitalDeviceSwitch.setChecked((account.permissions & (long) 0x8000) == 0x8000);
            }
            // Bit n of each mask drives grid cell n; for example, a playback mask of 0b101 selects
            // channels 0 and 2.
            for(channelIndex = 0; channelIndex < session.channelCount; channelIndex ++) {
                manualRecordChannels.setSelected(channelIndex, ((account.manualRecordChannelMask >> channelIndex) & 0x1) == 0x1);
                playbackChannels.setSelected(channelIndex, ((account.playbackChannelMask >> channelIndex) & 0x1) == 0x1);
                backupChannels.setSelected(channelIndex, ((account.backupChannelMask >> channelIndex) & 0x1) == 0x1);
                liveviewChannels.setSelected(channelIndex, ((account.liveviewChannelMask >> channelIndex) & 0x1) == 0x1);
                remoteLiveviewChannels.setSelected(channelIndex, ((account.remoteLiveviewChannelMask >> channelIndex) & 0x1) == 0x1);
                ptzChannels.setSelected(channelIndex, ((account.ptzChannelMask >> channelIndex) & 0x1) == 0x1);
            }
        }
        hideLoading(this);
        // The OK/Cancel row is placed on userInfoLayout below the scroll view, in the page's last
        // rowHeight.
        y = height - titleHeight -  rowHeight;
        addTextView(getContext(), userInfoLayout, "", 0, 0, 0, ScreenMetrics.width, lineHeight, 0, y - lineHeight, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        TextView save = addTextView(getContext(), userInfoLayout, getContext().getString(R.string.Configure_Alarm_Trigger_OK),
                getContext().getResources().getColor(R.color.common_button_click), ScreenMetrics.titleTextSize, Gravity.CENTER, ScreenMetrics.width / 2, rowHeight, ScreenMetrics.width / 2,
                y, 1);
        save.setOnClickListener(actionClickListener);
        save.setBackgroundResource(R.drawable.cfg_btn_click);
        TextView cancel = addTextView(getContext(), userInfoLayout, getContext().getString(R.string.Free_Version_Alert_Cancel),
                getContext().getResources().getColor(R.color.common_text), ScreenMetrics.titleTextSize, Gravity.CENTER, ScreenMetrics.width / 2, rowHeight, 0,
                y, 1);
        cancel.setOnClickListener(actionClickListener);
        cancel.setBackgroundResource(R.drawable.cfg_btn_click);
        // The tags choose the action in actionClickListener: 4102/4103 save or close an edit, and
        // 4099/4100 save or close an add.
        if(edit) {
            save.setTag(4102);
            cancel.setTag(4103);
        } else {
            save.setTag(4099);
            cancel.setTag(4100);
        }
    }

    /**
     * Opens an empty add form; the overlay shown first is removed inside buildEditPage.
     */
    private OnClickListener addClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showLoading(getContext(), UserManageView.this, width, height, 0, 0);
            buildEditPage(false);
            mainLayout.setVisibility(INVISIBLE);;
            showReturnOnly(getContext().getResources().getString(R.string.Configure_Account_UI_Add));
        }
    };

    /**
     * Changing the user type resets the general switches to that type's preset.
     */
    private DropView.ItemSelectListener userTypeListener = new DropView.ItemSelectListener() {
        @Override
        public void onItemSelected(DropView view, BaseAdapter adapter, int position, long id) {
            setPermissionsForType(view.getSelectedId());
        }
    };

    /**
     * A row must be selected, and the administrator account (type 1) cannot be deleted.
     */
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(selectedIndex == -1 || selectedIndex >= accounts.size()) {
                toastUtil.showMessage(getContext().getString(R.string.Configure_Account_Select_Alert));
                return;
            }
            Account account = accounts.get(selectedIndex);
            if(account.userType == 1) {
                toastUtil.showMessage(getContext().getString(R.string.Configure_Account_Delete_Admin));
                return;
            }
            // the confirmation comes back through onIndexChanged
            toastUtil.showPromptWithIcon(getContext().getString(
                    R.string.ServerList_Confirm_Delete),
                    4101, -1);
        }
    };

    /**
     * Opens the edit form for the selected account and refuses the administrator. With no valid
     * selection, buildEditPage returns early and leaves the form without values or buttons.
     */
    private OnClickListener motionClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(selectedIndex != -1 && selectedIndex < accounts.size()
                    && accounts.get(selectedIndex).userType == 1) {
                toastUtil.showMessage(getContext().getString(R.string.Configure_Account_Change_Admin));
                return;
            }
            showLoading(getContext(), UserManageView.this, width, height, 0, 0);
            buildEditPage(true);
            mainLayout.setVisibility(INVISIBLE);;
            showReturnOnly(getContext().getString(R.string.Configure_Alarm_Motion_Set));
        }
    };

    /**
     * Opens the password page for the signed-in user, whichever row is selected.
     */
    private OnClickListener changePasswordClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showReturnOnly(getContext().getString(R.string.Configure_Account_UI_ChangePassword));
            showLoading(getContext(), UserManageView.this, width, height, 0 ,0);
            showChangePasswordPage();
            mainLayout.setVisibility(INVISIBLE);;
        }
    };

    /**
     * Dispatches OK and Cancel on the add, edit and password pages by the integer tag set on each
     * button; any other tag does nothing.
     */
    private OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int op = (Integer)view.getTag();
            switch (op) {
                case 4099:
                    saveAccount(false);
                    break;
                case 4100:
                    closeEditPage();
                    break;
                case 4102:
                    saveAccount(true);
                    break;
                case 4103:
                    closeEditPage();
                    break;
                case 4097:
                    submitNewPassword();
                    break;
                case 4098:
                    closePasswordPage();
                    break;
            }
        }
    };

    /**
     * Receives the message handleCommand posts once the account list is parsed. A Handler created
     * without a Looper binds to the creating thread's Looper, so buildMainPage runs on that
     * thread. The listLayout check means later replies refill accounts without building a second
     * page.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if(listLayout == null) {
                buildMainPage();
            }
        }
    };

    /**
     * Applies a preset to the general switches only. Type 4 enables just remote login and two-way
     * audio; type 2 enables everything except shutdown. Other ids leave the switches as they are,
     * and per-channel switches and grids are not touched.
     */
    private void setPermissionsForType(int userType) {
        if (userType == 4) {
            logSearchSwitch.setChecked(false);
            systemSwitch.setChecked(false);
            shutDownSwitch.setChecked(false);
            fileManagementSwitch.setChecked(false);
            diskManagementSwitch.setChecked(false);
            remoteLoginSwitch.setChecked(true);
            twowayAudioSwitch.setChecked(true);
            if (digitalDeviceSwitch != null) {
                digitalDeviceSwitch.setChecked(false);
            }
        } else if (userType == 2) {
            logSearchSwitch.setChecked(true);
            systemSwitch.setChecked(true);
            shutDownSwitch.setChecked(false);
            fileManagementSwitch.setChecked(true);
            diskManagementSwitch.setChecked(true);
            remoteLoginSwitch.setChecked(true);
            twowayAudioSwitch.setChecked(true);
            if (digitalDeviceSwitch != null) {
                digitalDeviceSwitch.setChecked(true);
            }
        }
    }

    /**
     * Validates the form and writes it into accounts. Adding appends a new entry; editing replaces
     * accounts[selectedIndex] with a new object that keeps the old username and password. Nothing
     * is sent to the device until onSaveClick.
     */
    private void saveAccount(boolean edit) {
        if(!edit) {
            // Adding is refused when any existing username equals the typed text.
            boolean exist = false;
            for(int i = 0; i < accounts.size(); i ++) {
                Account account = accounts.get(i);
                if(account.username.equals(usernameEdit.getText().toString())) {
                    exist = true;
                    break;
                }
            }
            if(exist) {
                toastUtil.showMessage(getContext().getString(R.string.Configure_Account_Username_Exist));
                return;
            }
        }
        Account account = new Account();
        if(edit) {
            // Edit mode relies on selectedIndex still being the valid index checked when the form
            // was built.
            Account tempAccount = accounts.get(selectedIndex);
            account.username = tempAccount.username;
            account.password = tempAccount.password;
        }
        if(!edit) {
            account.username = usernameEdit.getText().toString().trim();
            // The username must be 1 .. maxUsernameLength characters after trimming; while the
            // limit is still 0, every name fails this check.
            if(account.username.length() <= 0 || account.username.length() > maxUsernameLength) {
                toastUtil.showMessage(getContext().getString(R.string.Configure_Account_Username_Invalid));
                return;
            }
            account.password =passwordEdit.getText().toString();
            if (account.password.length() < 0
                    || account.password.length() > maxPasswordLength) {
                toastUtil.showMessage(getContext().getString(
                        R.string.Configure_Account_Password_Invalid));
                return;
            }
            // Password and confirmation must match exactly, without trimming.
            if (!account.password.equals(confirmPasswordEdit2.getText()
                    .toString())) {
                toastUtil.showMessage(getContext().getString(
                        R.string.Configure_Account_Password_Mismatch));
                return;
            }
        }
        // Yields 4 or 2, the only ids the drop-down offers.
        account.userType = userTypeDrop.getSelectedId();
        account.macBound = bindMacSwitch.isChecked() ? 1 : 0;
        account.macAddress[0] = macEditor.getMacByte(1);
        account.macAddress[1] = macEditor.getMacByte(2);
        account.macAddress[2] = macEditor.getMacByte(3);
        account.macAddress[3] = macEditor.getMacByte(4);
        account.macAddress[4] = macEditor.getMacByte(5);
        account.macAddress[5] = macEditor.getMacByte(6);
        // Bit 0x1 is always set, and each checked switch adds its own bit; for example, live view
        // and playback only gives 0x1 | 0x2 | 0x8 = 0xB. The long operands narrow back to int
        // through the compound assignment.
        account.permissions = 0x1;
        if (manualRecordSwitch.isChecked()) {
            account.permissions |= (long) 0x4;
        }
        if (playbackSwitch.isChecked()) {
            account.permissions |= (long) 0x8;
        }
        if (backupSwitch.isChecked()) {
            account.permissions |= (long) 0x10;
        }
        if (ptzSwitch.isChecked()) {
            account.permissions |= (long) 0x20;
        }
        if (remoteLiveviewSwitch.isChecked()) {
            account.permissions |= (long) 0x40;
        }
        if (liveviewSwitch.isChecked()) {
            account.permissions |= (long) 0x2;
        }
        if (logSearchSwitch.isChecked()) {
            account.permissions |= (long) 0x80;
        }
        if (systemSwitch.isChecked()) {
            account.permissions |= (long) 0x100;
        }
        if (shutDownSwitch.isChecked()) {
            account.permissions |= (long) 0x200;
        }
        if (fileManagementSwitch.isChecked()) {
            account.permissions |= (long) 0x800;
        }
        if (diskManagementSwitch.isChecked()) {
            account.permissions |= (long) 0x1000;
        }
        if (remoteLoginSwitch.isChecked()) {
            account.permissions |= (long) 0x2000;
        }
        if (twowayAudioSwitch.isChecked()) {
            account.permissions |= (long) 0x400;
        }
        // Checks the session instead of null, since the switch exists only when digital channels
        // are present.
        if (session.digitalChannelCount > 0) {
            if (digitalDeviceSwitch.isChecked()) {
                account.permissions |= (long) 0x8000;
            }
        }
        // Each mask starts at 0 in the new Account and gets bit c when grid cell c is selected.
        // Shift binds tighter than &, so each expression is (flag << c) & bit; for example, c = 3
        // selected gives 8 & 8 = 8.
        for (int c = 0; c < session.channelCount; c++) {
            long bit = 1L << c;
            account.manualRecordChannelMask |= (manualRecordChannels.isSelected(c) ? 1L : 0L) << c & bit;
            account.playbackChannelMask |= (playbackChannels.isSelected(c) ? 1L : 0L) << c & bit;
            account.backupChannelMask |= (backupChannels.isSelected(c) ? 1L : 0L) << c & bit;
            account.ptzChannelMask |= (ptzChannels.isSelected(c) ? 1L : 0L) << c & bit;
            account.remoteLiveviewChannelMask |= (remoteLiveviewChannels.isSelected(c) ? 1L : 0L) << c & bit;
            account.liveviewChannelMask |= bit & (liveviewChannels.isSelected(c) ? 1L : 0L) << c;
        }
        if(!edit) {
            accounts.add(account);
        } else {
            accounts.set(selectedIndex, account);
        }
        userAdapter.notifyDataSetChanged();
        // getChildAt returns the list's child at that index among the rows currently laid out, or
        // null if there is none, and selectView(null) just clears the highlight.
        userAdapter.selectView(userList.getChildAt(selectedIndex));
        closeEditPage();
    }

    /**
     * Receives the answers to prompts; id 4101 is the delete confirmation raised by
     * deleteClickListener.
     */
    @Override
    public void onIndexChanged(int id) {
        super.onIndexChanged(id);
        if(id == 4101) {
            if(selectedIndex == -1 || selectedIndex >= accounts.size()) {
                return;
            }
            // Removes the selected entry by identity; the loop stops at the very object stored at
            // selectedIndex.
            for(int i = 0; i < accounts.size(); i ++) {
                if(accounts.get(i) == accounts.get(selectedIndex)) {
                    accounts.remove(i);
                    break;
                }
            }
            // Selection moves to the first row even if the list is now empty; later readers
            // compare it with accounts.size().
            selectedIndex = 0;
            userAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the password page for the signed-in user: a read-only username, then old, new and
     * confirm password fields, and an OK/Cancel row tagged 4097/4098. The local height hides the
     * field of the same name and excludes the title bar.
     */
    private void showChangePasswordPage() {
        hideSaveButtons();
        if(mainLayout != null) {
            mainLayout.setVisibility(INVISIBLE);;
        }
        int bww = 110 * ScreenMetrics.width / 640;
        int bth = 50 * ScreenMetrics.height / 1136;
        int bx = 10 * ScreenMetrics.width / 640;
        int height = this.height - titleHeight;
        passwordLayout = addLayout(getContext(), this, width, height, 0, titleHeight);
        passwordLayout.setBackgroundColor(Color.WHITE);
        int titleWidth = (int) ((width - margin * 2) * 0.4);
        int fieldWidth = (int) ((width - margin * 2) * 0.6);
        int y = 0;
        int x = margin;
        addTextView(getContext(), passwordLayout, getContext().getString(R.string.Configure_Account_Password_Username),
                Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER | Gravity.LEFT, titleWidth, rowHeight, x, y, 1);
        String username = "";
        // The username comes from the session user's own account and is shown disabled; it stays
        // empty when no account is found.
        Account account = findSelectedAccount();
        if(account != null) {
            username = account.username;
        }
        oldUsernameText = addEditText(getContext(), passwordLayout, username, fieldWidth, rowGap, margin + titleWidth, y + (rowHeight - rowGap) / 2, 1,
                InputType.TYPE_CLASS_TEXT);
        oldUsernameText.setEnabled(false);
        y = y + rowHeight;
        addTextView(getContext(), passwordLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        // All three password fields share one filter array built from the current password limit.
        InputFilter[] filters = new InputFilter[]{new MaxLengthFilter(maxPasswordLength)};
        addTextView(getContext(), passwordLayout, getContext().getString(R.string.Configure_Account_Password_OldPassword), Color.BLACK,
                ScreenMetrics.textSize, Gravity.CENTER | Gravity.LEFT, titleWidth, rowHeight, x, y, 1);
        oldPasswordEdit = addEditText(getContext(), passwordLayout, "", fieldWidth, rowGap, margin + titleWidth, y + (rowHeight - rowGap) / 2, 1,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldPasswordEdit.setFilters(filters);
        y = y + rowHeight;
        addTextView(getContext(), passwordLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        addTextView(getContext(), passwordLayout, getContext().getString(R.string.Configure_Account_Password_NewPassword), Color.BLACK,
                ScreenMetrics.textSize, Gravity.CENTER | Gravity.LEFT, titleWidth, rowHeight, x, y, 1);
        newPasswordEdit = addEditText(getContext(), passwordLayout, "", fieldWidth, rowGap, margin + titleWidth, y + (rowHeight - rowGap) / 2, 1,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordEdit.setFilters(filters);
        y += rowHeight;
        addTextView(getContext(), passwordLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        addTextView(getContext(), passwordLayout, getContext().getString(R.string.Configure_Account_Password_Confirm), Color.BLACK,
                ScreenMetrics.textSize, Gravity.CENTER | Gravity.LEFT, titleWidth, rowHeight, x, y, 1);
        confirmPasswordEdit = addEditText(getContext(), passwordLayout, "", fieldWidth, rowGap, margin + titleWidth, y + (rowHeight - rowGap) / 2, 1,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordEdit.setFilters(filters);
        y += rowHeight;
        addTextView(getContext(), passwordLayout, "", 0, 0, 0, contentWidth, lineHeight, margin, y, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        y += lineHeight;
        hideLoading(this);
        // Uses this.height, the full view height, to place the button row at the bottom.
        y = this.height - titleHeight - rowHeight;
        addTextView(getContext(), passwordLayout, "", 0, 0, 0, ScreenMetrics.width, lineHeight, 0, y - lineHeight, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        TextView save = addTextView(getContext(), passwordLayout, getContext().getString(R.string.Configure_Alarm_Trigger_OK),
                getContext().getResources().getColor(R.color.common_button_click), ScreenMetrics.titleTextSize, Gravity.CENTER, ScreenMetrics.width / 2, rowHeight, ScreenMetrics.width / 2,
                y, 1);
        save.setOnClickListener(actionClickListener);
        save.setTag(4097);
        save.setBackgroundResource(R.drawable.cfg_btn_click);
        TextView cancel = addTextView(getContext(), passwordLayout, getContext().getString(R.string.Free_Version_Alert_Cancel),
                getContext().getResources().getColor(R.color.common_text), ScreenMetrics.titleTextSize, Gravity.CENTER, ScreenMetrics.width / 2, rowHeight, 0,
                y, 1);
        cancel.setOnClickListener(actionClickListener);
        cancel.setBackgroundResource(R.drawable.cfg_btn_click);
        cancel.setTag(4098);
    }

    /**
     * Checks the old password against the copy held in accounts, then the new password's length
     * and confirmation, and writes the new password into that account. As with saveAccount, the
     * change stays local until onSaveClick.
     */
    private void submitNewPassword() {
        Account sa = null;
        // A local index, separate from the field, pointing at the signed-in user's entry.
        int selectedIndex = 0;

        for(int j = 0; j < accounts.size(); j++) {
            sa = accounts.get(j);
            if(sa.username.equals(session.userName)) {
                selectedIndex = j;
                break;
            }
        }

        if (sa == null)
            return;
        // Compared with the password decoded from the last account-list reply.
        if (!sa.password.equals(oldPasswordEdit.getText().toString())) {
            toastUtil.showMessage(getContext().getString(R.string.Configure_Account_Password_OldCheck));
            return;
        }

        if (newPasswordEdit.getText().toString().length() < 0 || newPasswordEdit.getText().toString().length() > maxPasswordLength) {
            toastUtil.showMessage( getContext().getString(R.string.Configure_Account_Password_Invalid));
            return;
        }

        if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            toastUtil.showMessage(getContext().getString(R.string.Configure_Account_Password_Mismatch));
            return;
        }

        // sa is the same object held in accounts, so this assignment already updates the list; the
        // set call stores it back at the same index.
        sa.password = newPasswordEdit.getText().toString();

        accounts.set(selectedIndex, sa);
        closePasswordPage();
    }

    /**
     * Removes the password page, nulls its field so onReturnClicked no longer treats it as open,
     * and restores the main page and the save title bar.
     */
    private void closePasswordPage() {
        removeView(passwordLayout);
        passwordLayout = null;
        mainLayout.setVisibility(VISIBLE);
        showSaveWithTitle(getContext().getResources().getString(R.string.Configure_UI_Item_User));
    }

    /**
     * Empties and removes the form, nulls both references so onReturnClicked and the next build
     * start clean, and shows the main page with its save title bar again.
     */
    private void closeEditPage() {
        scrollView.removeAllViews();
        removeView(userInfoLayout);
        scrollView = null;
        userInfoLayout = null;
        mainLayout.setVisibility(VISIBLE);
        showSaveWithTitle(getContext().getResources().getString(R.string.Configure_UI_Item_User));
    }

    /**
     * Called on row clicks with the row's view id, which getView sets to its position. -1 shows
     * the select-an-account message and keeps the old selection.
     */
    private void selectAccount(int selectedIndex) {
        if (selectedIndex == -1) {
            toastUtil.showMessage(getContext().getString(
                    R.string.Configure_Account_Select_Alert));
            return;
        }
        this.selectedIndex = selectedIndex;
    }

    /**
     * In-memory form of one device account, copied field by field from and to AccountRecord.
     * permissions is a bit set matched by the switches; each channel mask holds bit n for channel
     * n; macAddress holds six byte values.
     */
    class Account {
        public String username;
        public String password;
        public int userType;
        public int macBound;
        public int[] macAddress = new int[6];
        public long liveviewChannelMask;
        public long manualRecordChannelMask;
        public long playbackChannelMask;
        public long backupChannelMask;
        public long ptzChannelMask;
        public long remoteLiveviewChannelMask;
        public int permissions;
    }

    /**
     * Feeds accounts into the list and tracks one highlighted row view. Rows read the outer view's
     * column widths, metrics and formatMac, so the adapter depends on buildMainPage having set
     * them.
     */
    class AccountAdapter extends BaseAdapter {
        private Context context = null;
        private ArrayList<Account> accountList = null;
        private View selectedView = null;
        private UserManageView owner = null;

        class AccountViewHolder {
            TextView nameView;
            TextView typeView;
            TextView macView;
            TextView dividerView;
        }

        /**
         * Keeps the list reference it is given; owner receives the row selections.
         */
        public AccountAdapter(Context context, ArrayList<Account> accounts, UserManageView owner) {
            this.context = context;
            this.accountList = accounts;
            this.owner = owner;
        }

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a row only when no recycled view is passed, storing its text views in a holder
         * tag. Either way the row gets its position as view id and its account's text. The type
         * column maps 1, 2 and 4 to the admin, advanced and normal labels, and leaves 0 and any
         * other value blank.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                int itemWidth = parent.getLayoutParams().width;
                view = new LinearLayout(context);
                view.setBackgroundColor(Color.TRANSPARENT);
                AccountViewHolder holder = new AccountViewHolder();
                int ox = margin;
                int oy = 0;
                holder.nameView = addTextView(context, (ViewGroup)view, "", Color.BLACK,
                        ScreenMetrics.textSize, Gravity.CENTER,
                        colWidthName, rowHeight, ox, oy, 0);
                ox += colWidthName;
                holder.typeView = addTextView(context, (ViewGroup)view, "", Color.BLACK,
                        ScreenMetrics.textSize, Gravity.CENTER,
                        colWidthType, rowHeight, ox, oy, 0);
                ox += colWidthType;
                holder.macView = addTextView(context, (ViewGroup)view, "", Color.BLACK,
                        ScreenMetrics.textSize, Gravity.CENTER,
                        colWidthMac, rowHeight, ox, oy, 0);
                holder.dividerView = addTextView(getContext(), (ViewGroup)view, "", 0, 0, 0,
                        contentWidth, lineHeight, margin, rowHeight, 1);
                holder.dividerView.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
                view.setTag(holder);
                // A row click highlights the row and reports its id (its position) to the owner,
                // or -1 when no view ends up highlighted.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectView(v);
                        if(selectedView != null) {
                            owner.selectAccount(selectedView.getId());
                        } else {
                            owner.selectAccount(-1);
                        }
                    }
                });
            }
            // Highlights the row that matches the outer selectedIndex when it is drawn.
            if(position == selectedIndex) {
                selectView(view);
            }
            view.setId(position);
            Account account = accountList.get(position);
            String userType = "";
            if(account.userType == 1) {
                userType = getContext().getString(R.string.Configure_Account_UI_UserType_Admin);
            } else if(account.userType == 2) {
                userType = getContext().getString(R.string.Configure_Account_UI_UserType_Advance);
            } else if(account.userType == 0) {
                userType = "";
            } else if(account.userType == 4) {
                userType = getContext().getString(R.string.Configure_Account_UI_UserType_Normal);
            }
            AccountViewHolder holder = (AccountViewHolder)view.getTag();
            holder.nameView.setText(account.username);
            holder.typeView.setText(userType);
            holder.macView.setText(formatMac(account.macAddress));
            return view;
        }

        /**
         * Moves the single highlight to v. The previous row goes back to its unselected
         * background, a repeat call with the same view does nothing, and null just clears the
         * highlight.
         */
        void selectView(View v) {
            if(selectedView == v) {
                return;
            }
            if (selectedView != null) {
                selectedView.setBackgroundColor(Color.TRANSPARENT);
                selectedView.setBackgroundResource(R.drawable.select_no_bg);
            }
            selectedView = v;
            if(selectedView != null) {
                selectedView.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.bg_gray));
            }
        }
    }

    /**
     * Formats the values as upper-case hex pairs joined by dashes, treating negative values as
     * signed bytes by adding 256. For example, {0, 26, -1, 10, 171, 5} gives 00-1A-FF-0A-AB-05.
     */
    private String formatMac(int[] mac) {
        String str = new String("");
        for(int i = 0; i < mac.length; i++){
            int temp = mac[i];
            if(temp < 0){
                temp += 256;
            }
            if(temp < 16){
                str += "0";
            }
            if(i == mac.length - 1) {
                str += Integer.toHexString(temp).toUpperCase();
            } else {
                str += Integer.toHexString(temp).toUpperCase() + "-";
            }
        }
        return str;
    }

    /**
     * Asks the session for the account list; the reply comes through onData and is parsed under id
     * 278 in handleCommand. Does nothing without a session.
     */
    private void requestAccountList(boolean far) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // account list request
        ids.add(278);
        if(session != null) {
            session.requestConfig(ids, far);
        }
    }

    /**
     * Serialises the whole account table into one packet: a header, one entry descriptor for id
     * 278, then exactly 64 AccountRecord slots. Accounts beyond the 64th are not written. Any
     * overlay is hidden first so only one is shown.
     */
    @Override
    public void onSaveClick() {
        hideLoading(this);
        showLoading(getContext(), UserManageView.this, width, height, 0, 0);
        PacketHeader header = new PacketHeader();
        header.headerLength = PacketHeader.size();
        header.itemCount = 1;
        header.type = 3;
        // capacity = header + entry descriptor + 64 * record size, the full packet length passed
        // to saveConfig.
        int capacity = PacketHeader.size();
        ChannelEntry entry = new ChannelEntry();
        entry.id = 278;
        // The fixed slot count, matching the 64 iterations of the loop below.
        entry.count = (short) 64;
        entry.elementSize = (short) AccountRecord.size();
        entry.length = entry.count * entry.elementSize;
        capacity += ChannelEntry.size() + entry.length;
        byte []data = new byte[capacity];
        int offset = PacketCodec.write(header, data, 0);
        offset = PacketCodec.write(entry, data, offset);
        // always 64 records; unused slots stay empty
        for (int ai = 0; ai < 64; ai++) {
            AccountRecord record = new AccountRecord();
            if (ai < accounts.size()) {
                Account account = accounts.get(ai);
                record.backupChannelMask = account.backupChannelMask;
                record.liveviewChannelMask = account.liveviewChannelMask;
                record.permissions = account.permissions;
                record.playbackChannelMask = account.playbackChannelMask;
                record.ptzChannelMask = account.ptzChannelMask;
                record.manualRecordChannelMask = account.manualRecordChannelMask;
                record.remoteLiveviewChannelMask = account.remoteLiveviewChannelMask;
                record.macBound = account.macBound;
                record.userType = account.userType;
                // String.getBytes uses the platform default charset, UTF-8 on Android, which
                // matches the decoding in handleCommand.
                byte [] user = account.username.getBytes();
                byte [] pwd = account.password.getBytes();
                for(int i = 0; i < 6; i ++) {
                    // Each int is narrowed to a byte, so 255 is stored as -1; formatMac adds 256
                    // back when displaying.
                    record.macAddress[i] = (byte)account.macAddress[i];
                }
                if (user != null) {
                    // Name and password bytes are copied into the record's fixed arrays starting
                    // at index 0.
                    ByteUtil.copyFrom(user, record.username, 0);
                }
                if (pwd != null) {
                    ByteUtil.copyFrom(pwd, record.password, 0);
                }
            }
            offset = PacketCodec.write(record, data, offset);
        }
        if(session != null) {
            session.saveConfig(data, capacity);
        }
    }

    /**
     * Splits a reply into its blocks: a PacketHeader, itemCount entry descriptors, then the blocks
     * in the same order. waveIndex is the count of valid bytes in data; replies shorter than a
     * header, or with no items, are ignored.
     */
    @Override
    public void onData(int cmd, byte[] data, int waveIndex) {
        if(data == null || waveIndex <= 0 || waveIndex > data.length
                || waveIndex < PacketHeader.size()) {
            return;
        }
        int offset = 0;
        PacketHeader header = PacketCodec.readHeader(data, offset);
        if(header.itemCount <= 0) {
            return;
        }
        ChannelEntry entry;
        int headOffset = offset + PacketHeader.size();
        // Computed in long so a large itemCount cannot overflow before the bounds check. For
        // example, with a 16-byte header and 8-byte descriptors, 2 items put the first block at
        // 32.
        long entriesEnd = (long) headOffset + (long) header.itemCount * ChannelEntry.size();
        if(entriesEnd > waveIndex) {
            return;
        }
        // fdata holds only the block bytes, from the end of the descriptors up to waveIndex.
        int capacity = waveIndex - (int) entriesEnd;
        byte []fdata = new byte[capacity];
        ByteUtil.copyFrom(data, fdata, (int) entriesEnd);
        int remaining = capacity;
        for(int i = 0; i < header.itemCount; i ++) {
            entry = PacketCodec.readEntry(data, headOffset);
            // Stops at the first descriptor whose length is negative or exceeds the unread bytes;
            // blocks already handled stay applied.
            if(entry.length < 0 || entry.length > remaining) {
                return;
            }
            // entry.length and entry.count arrive as handleCommand's waveIndex and isRemote
            // parameters, and the current block always starts at offset 0 of fdata.
            handleCommand(entry.id, fdata, entry.length, entry.count);
            // drop the handled block so the next one starts at 0
            ByteUtil.copyFrom(fdata, fdata, entry.length);
            remaining -= entry.length;
            headOffset += ChannelEntry.size();
        }
    }

    /**
     * Applies one block by id: each of the two limit ids stores a 4-byte int, and 278 rebuilds the
     * account list. Other ids are ignored.
     */
    private void handleCommand(short cmd, byte[] fdata, int waveIndex, int isRemote) {
        switch(cmd) {
            case -1003:
                if(fdata.length < 4) {
                    break;
                }
                maxUsernameLength = ByteUtil.readInt(fdata, 0);
                break;
            case -1002:
                if(fdata.length < 4) {
                    break;
                }
                maxPasswordLength = ByteUtil.readInt(fdata, 0);
                // The account list is requested only after the password limit arrives.
                requestAccountList(false);
                break;
            case 278: {
                accounts.clear();
                // Counts whole records only; a block 2.5 records long yields 2.
                int count = waveIndex / AccountRecord.size();
                for (int i = 0; i < count; i++) {
                    AccountRecord record = PacketCodec.readAccount(fdata, i
                            * AccountRecord.size());
                    Account account = new Account();
                    account.backupChannelMask = record.backupChannelMask;
                    account.liveviewChannelMask =
                            record.liveviewChannelMask;
                    account.permissions =
                            record.permissions;
                    account.playbackChannelMask =
                            record.playbackChannelMask;
                    account.ptzChannelMask =
                            record.ptzChannelMask;
                    account.manualRecordChannelMask =
                            record.manualRecordChannelMask;
                    account.remoteLiveviewChannelMask =
                            record.remoteLiveviewChannelMask;
                    account.macBound = record.macBound;
                    account.userType =
                            record.userType;
                    for(int j = 0; j < 6; j ++) {
                        account.macAddress[j] = record.macAddress[j];
                    }
                    try {
                        // String.trim removes every character up to U+0020, so it also strips NUL
                        // padding from the fixed-size name.
                        account.username = new String(record.username,
                                "UTF-8").trim();
                        account.password = new String(record.password,
                                "UTF-8");
                        // The password is not trimmed, so it is cut at the first NUL instead,
                        // which keeps any leading or trailing spaces.
                        int end = account.password.indexOf("\0");
                        if (end >= 0) {
                            account.password = account.password.substring(0, end);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Slots with userType 0 or less count as empty and are skipped, so accounts
                    // holds only real entries.
                    if (record.userType > 0) {
                        accounts.add(account);
                    }
                }
                // Builds the main page from the handler's thread, not from inside this callback.
                refreshHandler.sendEmptyMessage(0);
                break;
            }
        }
    }

    /**
     * Hides the overlay shown by onSaveClick.
     */
    @Override
    public void resetSaveState() {
        hideLoading(this);
    }

    @Override
    public void onDefaultClick() {
    }

    /**
     * Back closes whichever subpage is open, checking the edit form first, and falls through to
     * the base behaviour only from the main page.
     */
    @Override
    public void onReturnClicked() {
        if (userInfoLayout != null && userInfoLayout.getVisibility() == View.VISIBLE) {
            closeEditPage();
        } else if (passwordLayout != null
                && passwordLayout.getVisibility() == View.VISIBLE) {
            closePasswordPage();
        } else {
            super.onReturnClicked();
        }
    }
}
