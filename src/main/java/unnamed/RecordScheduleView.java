/*
 * Lets the user pick a schedule type (record, motion and, unless the server client hides it,
 * sensor) and edit that type's weekly schedule for each channel. Picking a type requests its
 * configuration through the session. The reply reaches onData, which splits the packet into
 * entries and passes each to handleResponse; that stores the raw bytes in scheduleData and posts
 * to refreshHandler, which builds the page the first time and refreshes it after that. The day
 * rows hold the edits for one channel only, so switching channels, copying and saving all call
 * saveDay first to write the rows back into that channel's block of scheduleData. onSaveClick
 * wraps every channel's block in a header and one entry and sends the whole buffer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.seldefen.network.R;
import com.beldevo.skin.DropView;

import java.util.ArrayList;

/**
 * Setup page for the record, motion and sensor schedules.
 *
 */
public class RecordScheduleView extends ConfigureView {
    /**
     * Appended to in layoutViews; the click listener reads the picked entry by position, and its
     * id (1000, 1001, 1002) is later mapped to the config ids 1281, 1282 and 1283.
     */
    ArrayList<MenuItem> pickItems = new ArrayList<MenuItem>();

    private MenuListView presetPicker;
    private Context ownerContext;

    /**
     * Seven rows, index 0 Sunday through 6 Saturday, matching the day index in WeekSchedule.days
     * used by applyDays and saveDay.
     */
    TimeRangeView[] dayRows;
    /**
     * Channel selector; its selected id is the zero-based channel number.
     */
    DropView eventDrop;
    /**
     * Copy target; id 0 means all channels and id n means channel n - 1.
     */
    DropView copyDrop;
    /**
     * Holds the schedule page; null means only the picker is showing, which is how refreshHandler
     * chooses between build and refresh and how onReturnClicked chooses between closing the page
     * and leaving.
     */
    AbsoluteLayout container;

    /**
     * raw schedule data of all channels
     */
    byte[] scheduleData;
    /**
     * Length of the last block stored by handleResponse; scheduleData holds one WeekSchedule per
     * channel, with channel c starting at c * WeekSchedule.size().
     */
    int scheduleLength;

    /**
     * size of this view
     */
    private int viewWidth;
    private int viewHeight;

    private String presetName;
    /**
     * Menu id of the picked type; onSaveClick and notifyEvent map it to a config id.
     */
    private int presetType;
    /**
     * Channel whose schedule is currently loaded in dayRows; onDropChanged saves into this channel
     * before loading another.
     */
    int currentIndex;

    /**
     * create the schedule setup page
     * @param context
     * @param menuId
     */
    public RecordScheduleView(Context context, String menuId) {
        super(context, menuId);
        this.ownerContext = context;
    }

	@Override
    /** UI for schedule setup page*/
	public void layoutViews(){
		resetTitle();

        // The size comes from the layout params, so they must be set before layoutViews runs; the
        // loading overlays use this size.
        viewWidth = getLayoutParams().width;
        viewHeight = getLayoutParams().height;
        //init the setup page
        pickItems.add(new MenuItem(getContext().getString(R.string.Configure_Schedule_UI_Schedule), 1000));
        pickItems.add(new MenuItem(getContext().getString(R.string.Configure_Schedule_UI_Motion), 1001));
        // The sensor entry is optional, so list positions vary, but the listener reads the id from
        // the item itself and not from its position.
        if (!this.session.getServerClient().isSensorScheduleHidden()) {
            pickItems.add(new MenuItem(getContext().getString(R.string.Configure_Schedule_UI_Sensor), 1002));
        }
        presetPicker = new MenuListView(getContext());
        //set the adapter for combobox
        presetPicker.setItems(getContext(), pickItems);
        addView(presetPicker, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth - iconPadding, AbsoluteLayout.LayoutParams.WRAP_CONTENT, iconPadding / 2, titleHeight + iconPadding));
        //response to the menuList
        presetPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //drop the schedule page that is still open
                if (container != null) {
                    container.removeAllViews();
                    removeView(container);
                    container = null;
                }

                hideLoading(RecordScheduleView.this);
                // The overlay covers the view until buildWidgets or refreshWidgets hides it after
                // the reply arrives.
                showLoading(getContext(), RecordScheduleView.this, viewWidth, viewHeight, 0, 0);
                //remember the chosen schedule type and request its data
                presetType = pickItems.get(position).id;
                presetName = pickItems.get(position).title;
                // false asks for the current settings, not the defaults.
                notifyEvent(false);
            }
        });
	}
    /**
     * Runs on refreshHandler after the first reply and needs scheduleData and presetName already
     * set; every widget is placed at absolute coordinates inside container.
     */
    private void buildWidgets(){
        showWithTitle(presetName);

        if (presetPicker != null) {
            presetPicker.setVisibility(View.INVISIBLE);
        }
        //add channels for the drop down box
        ArrayList<OptionItem> mList = new ArrayList<OptionItem>();
        // Channel ids are zero-based while the labels are one-based, so channel 0 shows as 1.
        for (int i = 0; i < this.session.channelCount; i++) {
            OptionItem c = new OptionItem();
            c.id = i;
            c.text = getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + (c.id + 1);
            mList.add(c);
        }
        // The copy list puts "all" at id 0 and shifts each channel up by one, which is the
        // encoding copyToAllChannels decodes.
        ArrayList<OptionItem> listALL = new ArrayList<OptionItem>();
        OptionItem c = new OptionItem();
        c.text = getContext().getString(R.string.Configure_Alarm_Trigger_ALL);
        c.id = 0;
        listALL.add(c);
        for (int i = 0; i < this.session.channelCount; i++) {
            c = new OptionItem();
            c.id = i + 1;
            c.text = getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + c.id;
            listALL.add(c);
        }
        // Sizes scale from a 640 x 1136 reference screen; on a 1080 x 1920 screen iconSize = 10800
        // / 640 = 16 after truncation.
        int iconSize = (int) (ScreenMetrics.screenWidth * 10 / 640.0F);
        int space = ScreenMetrics.screenHeight * 10 / 1136;
        int viewHeight2 = this.viewHeight - titleHeight;
        int top = titleHeight;
        int rowHeight = (int) (Dimens.itemHeight * ScreenMetrics.screenHeight / 1136);
        int lineWidth = ScreenMetrics.screenWidth - 2 * iconSize;
        int dayLabelHeight = (int) (ScreenMetrics.screenHeight * 13 / 1136);
        int dropHeight = (int) (Dimens.dropHeight * ScreenMetrics.screenHeight / 1136);
        // The width left after three icon gaps is split in half for the copy drop and a quarter
        // for the label and button; with viewWidth 1080 and iconSize 16 this gives 516 and 258.
        int btnOffsetWidth = (int) ((this.viewWidth - 3 * iconSize) * 0.5);
        int btnWidth = (int) ((this.viewWidth - 3 * iconSize) * 0.25);
        int dayWidth = this.viewWidth - 2 * iconSize;
        int dayItem = (int) (ScreenMetrics.screenHeight * 15 / 1136);
        // vertical offset that centers a drop box in a row
        int dropOffset = (rowHeight - dropHeight) / 2;
        container = addLayout(getContext(), this, viewWidth, viewHeight2, 0, top);
        container.setBackgroundColor(Color.WHITE);

        // The channel drop fills the first row, which is why the day rows start at rowHeight.
        eventDrop = addDropView(getContext(), container, dayWidth + 2, dropHeight, dayWidth + 2, true, iconSize, dropOffset, 2, mList.size());
        eventDrop.setTag((Object) 1003);
        eventDrop.setValues(mList);
        eventDrop.selectById(mList.get(0).id);
        eventDrop.setItemInterface(dropListener);

        // time
        dayRows = new TimeRangeView[7];
        String str_week[] = {
            getContext().getString(R.string.Configure_Schedule_Week_Sun),
            getContext().getString(R.string.Configure_Schedule_Week_Mon),
            getContext().getString(R.string.Configure_Schedule_Week_Tue),
            getContext().getString(R.string.Configure_Schedule_Week_Wed),
            getContext().getString(R.string.Configure_Schedule_Week_Thu),
            getContext().getString(R.string.Configure_Schedule_Week_Fri),
            getContext().getString(R.string.Configure_Schedule_Week_Sat)
        };
        int dayTop = rowHeight;
        // Each day is a label followed by its time row, with the row indented by a tenth of
        // dayWidth.
        for (int i = 0; i < dayRows.length; ++i) {
            addTextView(getContext(), container, str_week[i], dayWidth, dayLabelHeight, iconSize, dayTop, 1);
            dayTop += dayLabelHeight;
            dayRows[i] = createTimeRangeView(getContext(), container, dayWidth - dayWidth / 10, dayItem, iconSize + dayWidth / 10, dayTop, 1);
            dayTop += dayItem;
        }
        // The copy section starts just below the last day row.
        int copyTop = dayTop + dropOffset;
        //line
        addTextView(getContext(), container, "", 0, 0, 0, lineWidth, 1, iconSize, copyTop, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        copyTop += 1;
        // copy section title
        addTextView(getContext(), container, getContext().getString(R.string.Configure_Schedule_Copy_Action), Color.BLACK, ScreenMetrics.titleTextSize, 16, dayWidth, rowHeight, iconSize, copyTop, 1);
        copyTop += rowHeight;
        addTextView(getContext(), container, "", 0, 0, 0, ScreenMetrics.screenWidth, 1, 0, copyTop, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        copyTop += 1;
        // copy to
        addTextView(getContext(), container, getContext().getString(R.string.Configure_Schedule_Copy_Apply), Color.BLACK, ScreenMetrics.textSize, 16, btnWidth, rowHeight, iconSize, copyTop, 1);
        copyTop += dropOffset;
        // The copy drop is placed to the right of the "copy to" label, and the button is placed
        // after the drop.
        copyDrop = addDropView(getContext(), container, btnOffsetWidth, dropHeight, btnOffsetWidth, true, btnWidth + iconSize, copyTop, 2, listALL.size());
        RoundTextButton r = new RoundTextButton(getContext());
        AbsoluteLayout.LayoutParams layoutParam = new AbsoluteLayout.LayoutParams(btnWidth, dropHeight, btnWidth + btnOffsetWidth + 2 * iconSize, copyTop);
        r.setLayoutParams(layoutParam);
        r.setCombinedStyle(Color.WHITE, getContext().getResources().getColor(R.color.common_button_click), getContext().getString(R.string.Configure_Schedule_Copy_Action), Color.WHITE, ScreenMetrics.textSize, 5, 225);
        container.addView(r);
        r.setTouch(true);
        r.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes the rows on screen into the chosen channels of scheduleData; nothing is
                // sent until save.
                copyToAllChannels();
            }
        });
        copyDrop.setValues(listALL);
        copyDrop.selectById(listALL.get(0).id);
        copyDrop.setTag((Object) 1004);
        copyDrop.setDirection(1);
        /** the currently selected channel */
        currentIndex = 0;
        // The first channel (id 0) is selected just above, so the first channel is loaded.
        currentIndex = eventDrop.getSelectedId();
        applyDays(currentIndex);
        hideLoading(this);
    }

    /**
     * Used for later replies: the widgets stay and the rows are reloaded for the selected channel
     * from the new scheduleData, so row edits not yet saved are replaced.
     */
    private void refreshWidgets(){
        currentIndex = eventDrop.getSelectedId();
        applyDays(currentIndex);
        hideLoading(this);
    }

    /**
     * Bit k of hours[j] marks minute k of hour j, giving a day minute index j * 60 + k from 0 to
     * 1439; for example, hour 8 with bits 0 to 29 set marks minutes 480 to 509, which is 08:00 to
     * 08:29.
     */
    private void applyDays(int channel) {
        WeekSchedule ps = PacketCodec.readWeekSchedule(this.scheduleData, channel * WeekSchedule.size());

        for (int i = 0; i < 7; ++i) {
            // Cleared first so marks from the previously shown channel do not remain.
            dayRows[i].clear();
            for (int j = 0; j < 24; ++j) {
                long hourSchedule = ps.days[i].hours[j];
                for (int k = 0; k < 60; ++k) {
                    if (((hourSchedule >> (k)) & 0x1) == 1) {
                        // Each set bit is marked as a one-minute range from m to m + 1.
                        dayRows[i].setMinuteSelected(j * 60 + k, j * 60 + k + 1);
                    }
                }
            }
            // Called once per day, after all of that day's minutes are marked.
            dayRows[i].commitSelection();
        }
    }

    /**
     * saveDay reads the rows on screen, so the same week is written into each target channel,
     * including the one being shown.
     */
    private void copyToAllChannels() {
        int index = copyDrop.getSelectedId(); // 0 = all channels, else channel + 1
        if (index == 0) {
            for (int i = 0; i < this.session.channelCount; ++i) {
                saveDay(i);
            }
        } else if (index > 0) {
            saveDay(index - 1);
        }
    }

    /**
     * The tag identifies which drop fired; only the channel drop (1003) is acted on, and the copy
     * drop's 1004 is ignored. Both tags are set as Integer objects, so the cast works.
     */
    private DropView.ItemSelectListener dropListener = new DropView.ItemSelectListener() {

        @Override
        public void onItemSelected(DropView adapterView, BaseAdapter adapter, int position, long selectedId) {
            int id = (Integer) adapterView.getTag();
            onDropChanged(id);
        }

    };

    /**
     * The rows are saved into the old channel before the new channel is loaded; if the selection
     * did not change, nothing is saved and the rows are reloaded from scheduleData.
     */
    private void onDropChanged(int id) {
        if (id == 1003) {
            int channel = eventDrop.getSelectedId();
            if (channel != currentIndex) {
                saveDay(currentIndex);
            }
            currentIndex = channel;
            applyDays(currentIndex);
        }
    }

    /**
     * The existing block is read first so that only the hour masks change, then each mask is
     * rebuilt from the row's minutes and written back at the same offset; minutes 480 to 509
     * selected give hour 8 = (1L << 30) - 1.
     */
    private void saveDay(int channel) {
        WeekSchedule ps = PacketCodec.readWeekSchedule(this.scheduleData, channel * WeekSchedule.size());
        long dw_temp = 0;
        for (int i = 0; i < 7; ++i) {
            dw_temp = 0;
            for (int j = 0; j < 24; ++j) {
                dw_temp = 0;
                for (int k = 0; k < 60; ++k) {
                    if (dayRows[i].isMinuteSelected(j * 60 + k)) {
                        // 1L keeps the shift in 64 bits; an int 1 shifted by 32 or more would wrap
                        // around and set the wrong bit.
                        dw_temp |= (1L << (k));
                    }
                }
                ps.days[i].hours[j] = dw_temp;
            }
        }
        PacketCodec.write(ps, this.scheduleData, channel * WeekSchedule.size());
    }

    @Override
    public void onDefaultClick() {
        // Requests the defaults; the reply arrives through onData, and because the page exists,
        // refreshWidgets loads it into the rows.
        hideLoading(this);
        showLoading(getContext(), this, viewWidth, viewHeight, 0, 0);
        // request the default data
        notifyEvent(true);
    }

	@Override
	public void onSaveClick() {
        hideLoading(this);
        showLoading(getContext(), this, viewWidth, viewHeight, 0, 0);
        // The edits for the channel on screen are flushed into scheduleData before the buffer is
        // built.
        saveDay(eventDrop.getSelectedId());
        int bufSize = 0;
        byte[] buffer = null;
        int channels = this.session.channelCount;

        ChannelEntry PCComm = new ChannelEntry();
        PacketHeader headCon = new PacketHeader();

        // Packet layout: header, one ChannelEntry, then count * elementSize bytes of schedule
        // blocks.
        headCon.headerLength = PacketHeader.size();
        headCon.itemCount = 1;
        headCon.type = 3;

        bufSize = PacketHeader.size();
        // set the data commands
        switch (presetType) {
            case 1000:
                PCComm.id = 1281;
                break;
            case 1001:
                PCComm.id = 1282;
                break;
            case 1002:
                PCComm.id = 1283;
                break;
        }

        // add channels
        PCComm.count = (short) channels;
        PCComm.elementSize = (short) (WeekSchedule.size());
        // With 4 channels and block size S the data is 4S bytes, and the buffer is header + entry
        // + 4S.
        PCComm.length = PCComm.count * PCComm.elementSize;
        bufSize += ChannelEntry.size();
        // data length
        bufSize += PCComm.length;

        buffer = new byte[bufSize];

        // assemblage data structure
        int offset = PacketCodec.write(headCon, buffer, 0);

        // assemblage data structure
        offset = PacketCodec.write(PCComm, buffer, offset);

        // The channel blocks follow the entry.
        ByteUtil.copyTo(this.scheduleData, buffer, offset);
        int datasize = this.scheduleLength;
        if (this.session != null)
            this.session.saveConfig(buffer, bufSize);
    }

    @Override
    public void onData(int dataid, byte[] data, int length){

        // Rejects null data, a non-positive length, a length past the array and anything shorter
        // than a header.
        if(data == null || length <= 0 || length > data.length
                || length < PacketHeader.size()){
            return;
        }
        PacketHeader headCon = PacketCodec.readHeader(data, 0);

        if (headCon.itemCount <= 0) {
            return;
        }

        int headOffset = PacketHeader.size();
        int offset = headOffset;
        // Written as a division so that itemCount * ChannelEntry.size() cannot overflow int when
        // itemCount is huge.
        if (headCon.itemCount > (length - offset) / ChannelEntry.size()) {
            return;
        }
        // The reply holds the header, then itemCount entries, then every data block back to back
        // in entry order.
        int behindChannelSize  = length - offset - headCon.itemCount *
                ChannelEntry.size();
        // behindBuffer holds only the data area; each entry's block is read from its start.
        byte[] behindBuffer = new byte[behindChannelSize];
        ByteUtil.copyFrom(data, behindBuffer, headCon.itemCount *
                ChannelEntry.size() + offset);
        int remaining = behindChannelSize;
        // one entry per config block, the data follows all entries
        for (int i = 0; i < headCon.itemCount; i++) {
            ChannelEntry PCComm = PacketCodec.readEntry(data, offset);
            // A block may not be longer than the data still unread.
            if (PCComm.length < 0 || PCComm.length > remaining) {
                return;
            }
            handleResponse(PCComm.id, behindBuffer, PCComm.length,
                    PCComm.count);
            // Using the same copy call as above, the bytes after this block are moved to the start
            // of behindBuffer, so the next entry's block begins at index 0.
            ByteUtil.copyFrom(behindBuffer, behindBuffer, PCComm.length);
            remaining -= PCComm.length;
            offset += ChannelEntry.size();
        }
    }

    /** Builds the page on the first data, refreshes it afterwards. */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (container == null) {
                buildWidgets();
            } else {
                refreshWidgets();
            }
        }
    };

    /**
     * The three known ids are handled the same way: the first dataLen bytes become the new
     * scheduleData and a message is posted. Other ids are ignored.
     */
    private void handleResponse(short configMenuId, byte[] data2, int dataLen, int channels) {
        switch (configMenuId) {
            case 1281:
                if (scheduleData != null) {
                    scheduleData = null;
                }
                // A fresh array sized to this block, so a later reply with a different channel
                // count gets its own size.
                scheduleData = new byte[dataLen];
                if (scheduleData != null) {
                    ByteUtil.copyFrom(data2, scheduleData, 0);
                    scheduleLength = dataLen;
                }
                refreshHandler.sendEmptyMessage(1000);
                break;

            case 1282:
                if (scheduleData != null) {
                    scheduleData = null;
                }
                scheduleData = new byte[dataLen];
                if (scheduleData != null) {
                    ByteUtil.copyFrom(data2, scheduleData, 0);
                    scheduleLength = dataLen;
                }
                refreshHandler.sendEmptyMessage(1001);
                break;

            case 1283:
                if (scheduleData != null) {
                    scheduleData = null;
                }
                scheduleData = new byte[dataLen];
                if (scheduleData != null) {
                    ByteUtil.copyFrom(data2, scheduleData, 0);
                    scheduleLength = dataLen;
                }
                refreshHandler.sendEmptyMessage(1002);
                break;
        }
    }

    /**
     * request the data of the chosen schedule type.
     *
     * @param isDefault request the default settings?
     */
    private void notifyEvent(boolean isDefault) {
        // Maps the picked type to its config id; an unknown type sends an empty list.
        ArrayList<Integer> mList = new ArrayList<Integer>();
        switch (presetType) {
            case (1000):
                mList.add(1281);
                break;

            case (1001):
                mList.add(1282);
                break;

            case (1002):
                mList.add(1283);
                break;
        }

        if (this.session != null) {
            // The reply arrives later through onData.
            this.session.requestConfig(mList, isDefault);
        }
        mList.clear();
    }

    @Override
    public void resetSaveState() {
        hideLoading(this);
    }

    @Override
    public void onReturnClicked(){
        // The first back press closes the schedule page and shows the picker again; a back press
        // on the picker goes to the superclass.
        if(container != null){
            resetTitle();
            if(presetPicker != null){
                //show the schedule type list again
                presetPicker.setVisibility(View.VISIBLE);
            }
            container.removeAllViews();
            removeView(container);
            container = null;
        }else{
            super.onReturnClicked();
        }
    }
}
