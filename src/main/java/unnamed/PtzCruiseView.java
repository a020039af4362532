/*
 * Shows and edits the cruises of one PTZ channel at a time. layoutViews reads the panel size,
 * makes the handler and asks the session for the channel's cruises item. The reply reaches onData,
 * which parses the cruises and their steps and posts to the handler, whose populate rebuilds the
 * page from them; picking another channel repeats that request. onSaveClick builds a one-item
 * container from the cruise and step numbers read earlier plus the names, dwell times and speeds
 * now in the fields and drops, and hands it to the session.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;

import com.beldevo.skin.DropView;
import com.seldefen.network.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The PTZ page of a kind-6 device's settings (ConfigView's PTZ row): a channel's cruises,
 * configuration item 0xF840 + channel (from 0; CruiseEntry records, then their CruiseStepEntry
 * steps), each with its name and, per step, the preset it goes to, how long it stays there and
 * its speed. Save writes the channel's cruises back.
 */
public class PtzCruiseView extends ConfigureView {
    /**
     * Channel n (from 1) uses item ITEM_CRUISES + n - 1, so channel 3 reads and writes 0xF842.
     */
    static final int ITEM_CRUISES = 0xF840;
    /**
     * Each option's id is the seconds value itself, so selectById and getSelectedId carry a step's
     * dwell time as it is.
     */
    private static final int[] DWELL_TIMES = {5, 10, 15, 30, 60};

    private int panelWidth = 0;
    private int panelHeight = 0;
    /**
     * Made in layoutViews. onData only posts to it, so populate runs on the handler's thread, and
     * a reply arriving before layoutViews would find it null.
     */
    private Handler handler = null;
    /** The channel shown (1-based), and what its cruises item held. */
    private int channel = 1;
    /**
     * Parallel lists: steps.get(c) holds the steps of cruises.get(c), and onData replaces both at
     * once.
     */
    private ArrayList<CruiseEntry> cruises = null;
    private ArrayList<CruiseStepEntry[]> steps = null;
    private BaseView contentLayout = null;
    private DropView channelDrop = null;
    /**
     * One field per cruise; dwellDrops and speedDrops hold one array per cruise, one drop per
     * step, in the order of steps. Null when no cruise is shown, which makes Save do nothing.
     */
    private EditText[] nameFields = null;
    private ArrayList<DropView[]> dwellDrops = null;
    private ArrayList<DropView[]> speedDrops = null;

    public PtzCruiseView(Context context, String title) {
        super(context, title);
    }

    @Override
    public void layoutViews() {
        showSaveButton();
        panelWidth = getLayoutParams().width;
        panelHeight = getLayoutParams().height;
        handler = new Handler() {
            public void handleMessage(Message message) {
                populate();
            }
        };
        requestCruises();
    }

    /**
     * Clearing cruises means that a reply with no item for this channel leaves the page on the
     * no-cruise line, not on the previous channel's cruises.
     */
    private void requestCruises() {
        showLoading(getContext(), this, panelWidth, panelHeight, 0, 0);
        cruises = null;
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(ITEM_CRUISES + channel - 1);
        if (session != null)
            session.requestConfig(ids, false);
    }

    /**
     * Runs on the handler after each reply. The old content layout is dropped and the page is
     * rebuilt, so the fields and drops match the cruises and steps just read.
     */
    private void populate() {
        hideLoading(this);
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            removeView(contentLayout);
        }
        int contentHeight = panelHeight - titleHeight;
        contentLayout = addLayout(getContext(), this, panelWidth, contentHeight, 0, titleHeight);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));
        ScrollView root = addScrollView(getContext(), contentLayout, panelWidth, contentHeight, 0, 0, 1);
        BaseView container = addLayout(getContext(), root, panelWidth, contentHeight, 0, 0);

        // Sizes scale with the screen: margins by width against 640, rows and drops by height
        // against 1136.
        int margin_h = Dimens.margin * ScreenMetrics.screenWidth / 640;
        int row_height = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        int dropHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        int dropY = (row_height - dropHeight) / 2;
        // The label column is 40% and the value column 60%, each less a margin; halfWidth splits
        // the value column into a dwell drop and a speed drop. With panelWidth 600 and margin_h
        // 20: 220, 340 and 160, so the drops sit at x 240 and 420 and end at 580.
        int item0Width = (int) (panelWidth * 0.4) - margin_h;
        int item1Width = (int) (panelWidth * 0.6) - margin_h;
        int halfWidth = item1Width / 2 - margin_h / 2;
        int text = getResources().getColor(R.color.common_text);
        int itemYn = 0;

        // the channel
        addTextView(getContext(), container, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel), text,
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, item0Width, row_height, margin_h, itemYn, 1);
        ArrayList<OptionItem> channelOptions = new ArrayList<OptionItem>();
        List<String> channelNames = session.getServerClient().getChannelNames();
        for (int i = 0; i < session.channelCount; i++) {
            OptionItem option = new OptionItem();
            option.id = i + 1;
            option.text = i < channelNames.size() ? channelNames.get(i) : String.valueOf(i + 1);
            channelOptions.add(option);
        }
        channelDrop = addDropView(getContext(), container, item1Width, dropHeight, item1Width, true,
                margin_h + item0Width, itemYn + dropY, 2, channelOptions.size());
        channelDrop.setReferenceView(contentLayout);
        channelDrop.setValues(channelOptions);
        channelDrop.selectById(channel);
        // Picking a channel reloads it; the reply rebuilds the whole page, this drop included,
        // with the new channel selected.
        channelDrop.setItemInterface(new DropView.ItemSelectListener() {
            @Override
            public void onItemSelected(DropView dropView, BaseAdapter adapter, int position, long selectedId) {
                channel = dropView.getSelectedId();
                requestCruises();
            }
        });
        itemYn += row_height;
        itemYn = addLine(container, margin_h, itemYn);

        if (cruises == null || cruises.size() == 0) {
            addTextView(getContext(), container, getContext().getString(R.string.Live_NoCruise), text,
                    ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, panelWidth, row_height, margin_h, itemYn, 1);
            nameFields = null;
            return;
        }

        ArrayList<OptionItem> dwellOptions = new ArrayList<OptionItem>();
        for (int seconds : DWELL_TIMES) {
            OptionItem option = new OptionItem();
            option.id = seconds;
            option.text = seconds + getContext().getString(R.string.Configure_NVMS_Basic_Seconds);
            dwellOptions.add(option);
        }
        ArrayList<OptionItem> speedOptions = new ArrayList<OptionItem>();
        for (int speed = 1; speed <= 8; speed++) {
            OptionItem option = new OptionItem();
            option.id = speed;
            option.text = getContext().getString(R.string.Configure_PTZ_Speed) + " " + speed;
            speedOptions.add(option);
        }

        nameFields = new EditText[cruises.size()];
        dwellDrops = new ArrayList<DropView[]>();
        speedDrops = new ArrayList<DropView[]>();
        for (int c = 0; c < cruises.size(); c++) {
            addTextView(getContext(), container, getContext().getString(R.string.LiveView_Ptz_Cruise) + " " + cruises.get(c).number,
                    text, ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, item0Width, row_height, margin_h, itemYn, 1);
            nameFields[c] = addEditText(getContext(), container, LiveSettingsView.text(name(cruises.get(c).name)),
                    item1Width, dropHeight, margin_h + item0Width, itemYn + dropY, 1, 1);
            nameFields[c].setFilters(new InputFilter[]{new MaxLengthFilter(31)});
            itemYn += row_height;
            itemYn = addLine(container, margin_h, itemYn);

            // A cruise with no steps gets empty arrays, so Save writes no steps for it.
            CruiseStepEntry[] cruiseSteps = steps.get(c);
            DropView[] dwell = new DropView[cruiseSteps.length];
            DropView[] speed = new DropView[cruiseSteps.length];
            for (int s = 0; s < cruiseSteps.length; s++) {
                addTextView(getContext(), container, getContext().getString(R.string.Configure_PTZ_Advanced_Preset_NO) + " "
                                + cruiseSteps[s].number, text, ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                        item0Width, row_height, margin_h * 2, itemYn, 1);
                dwell[s] = addDropView(getContext(), container, halfWidth, dropHeight, halfWidth, true,
                        margin_h + item0Width, itemYn + dropY, 2, dwellOptions.size());
                dwell[s].setReferenceView(contentLayout);
                dwell[s].setValues(dwellOptions);
                dwell[s].selectById(cruiseSteps[s].dwellTime);
                speed[s] = addDropView(getContext(), container, halfWidth, dropHeight, halfWidth, true,
                        margin_h * 2 + item0Width + halfWidth, itemYn + dropY, 2, speedOptions.size());
                speed[s].setReferenceView(contentLayout);
                speed[s].setValues(speedOptions);
                speed[s].selectById(cruiseSteps[s].speed);
                itemYn += row_height;
                itemYn = addLine(container, margin_h, itemYn);
            }
            dwellDrops.add(dwell);
            speedDrops.add(speed);
        }
    }

    /**
     * Draws a 1-pixel rule at y and returns y + 1, so the caller's running y moves past it.
     */
    private int addLine(BaseView container, int margin, int y) {
        addTextView(getContext(), container, "", panelWidth - margin * 2, 1, margin, y, 1)
                .setBackgroundColor(getResources().getColor(R.color.common_line));
        return y + 1;
    }

    /**
     * Copies at most NameBlock.size() bytes; a longer array is cut, and a shorter one leaves the
     * rest of the block as NameBlock made it.
     */
    private static NameBlock name(byte[] bytes) {
        NameBlock name = new NameBlock();
        System.arraycopy(bytes, 0, name.bytes, 0, Math.min(bytes.length, NameBlock.size()));
        return name;
    }

    /** Reads the channel's cruises and their steps from the reply's container. */
    @Override
    public void onData(int type, byte[] data, int length) {
        // The container is a header, then a table of itemCount ChannelEntry records, then each
        // item's data back to back in table order.
        PacketHeader header = PacketCodec.readHeader(data, 0);
        // block is where the current item's data starts: just after the table at first, then moved
        // on by each entry's length.
        int block = header.headerLength + header.itemCount * ChannelEntry.size();
        for (int i = 0; i < header.itemCount; i++) {
            ChannelEntry entry = PacketCodec.readEntry(data, header.headerLength + i * ChannelEntry.size());
            // Compared in the low 16 bits, since ids from 0xF840 up do not fit a signed short and
            // come back negative.
            if ((entry.id & 0xFFFF) == ITEM_CRUISES + channel - 1) {
                ArrayList<CruiseEntry> read = new ArrayList<CruiseEntry>();
                ArrayList<CruiseStepEntry[]> readSteps = new ArrayList<CruiseStepEntry[]>();
                for (int c = 0; c < entry.count; c++) {
                    // Cruise records sit back to back at the start of the item's data, and each
                    // stepOffset counts from that same start.
                    CruiseEntry cruise = PacketCodec.parseCruiseEntry(data, block + c * CruiseEntry.size());
                    CruiseStepEntry[] cruiseSteps = new CruiseStepEntry[cruise.stepCount];
                    for (int s = 0; s < cruise.stepCount; s++) {
                        cruiseSteps[s] = PacketCodec.parseCruiseStepEntry(data,
                                block + cruise.stepOffset + s * CruiseStepEntry.size());
                    }
                    read.add(cruise);
                    readSteps.add(cruiseSteps);
                }
                steps = readSteps;
                cruises = read;
            }
            block += entry.length;
        }
        // Posted even when nothing matched, so the loading view goes away and the page shows the
        // no-cruise line.
        handler.sendEmptyMessage(0);
    }

    /** Writes the channel's cruises: the entries, then all their steps, each cruise's at its stepOffset. */
    @Override
    public void onSaveClick() {
        if (nameFields == null)
            return;
        int stepTotal = 0;
        for (CruiseStepEntry[] cruiseSteps : steps)
            stepTotal += cruiseSteps.length;
        // The item's data is all cruise records, then all steps; 2 cruises with 3 and 2 steps give
        // 2 cruise records plus 5 step records.
        int length = cruises.size() * CruiseEntry.size() + stepTotal * CruiseStepEntry.size();
        byte[] buffer = new byte[PacketHeader.size() + ChannelEntry.size() + length];
        PacketHeader header = new PacketHeader();
        header.itemCount = 1;
        header.type = 3;
        int at = PacketCodec.write(header, buffer, 0);
        ChannelEntry entry = new ChannelEntry();
        entry.id = (short) (ITEM_CRUISES + channel - 1);
        entry.count = (short) cruises.size();
        entry.elementSize = (short) CruiseEntry.size();
        entry.length = length;
        at = PacketCodec.write(entry, buffer, at);
        // Steps follow every cruise record. In that example the first cruise's steps start 2
        // cruise records in, and the second cruise's steps start 3 step records later.
        int stepOffset = cruises.size() * CruiseEntry.size();
        for (int c = 0; c < cruises.size(); c++) {
            CruiseStepEntry[] cruiseSteps = steps.get(c);
            ByteUtil.writeInt(cruises.get(c).number, buffer, at);
            ByteUtil.writeInt(cruiseSteps.length, buffer, at + 4);
            ByteUtil.writeInt(stepOffset, buffer, at + 8);
            byte[] text = nameFields[c].getText().toString().trim().getBytes(StandardCharsets.UTF_8);
            int count = Math.min(text.length, 31);
            // Backs off UTF-8 continuation bytes so that no character is cut. With 30 ASCII
            // letters then é (two bytes) there are 32 bytes; count 31 lands on é's second byte, so
            // count drops to 30 and é is left out whole.
            while (count > 0 && count < text.length && (text[count] & 0xC0) == 0x80)
                count--;
            System.arraycopy(text, 0, buffer, at + 12, count);
            for (int s = 0; s < cruiseSteps.length; s++) {
                // Position of step s in the buffer: past the header and the entry, then at this
                // cruise's stepOffset, matching how onData reads it.
                int step = PacketHeader.size() + ChannelEntry.size() + stepOffset + s * CruiseStepEntry.size();
                ByteUtil.writeInt(cruiseSteps[s].number, buffer, step);
                // Step numbers come from what was read; only dwell and speed come from the drops,
                // and the rest of each step record stays zero in the new buffer.
                ByteUtil.writeInt(dwellDrops.get(c)[s].getSelectedId(), buffer, step + 4);
                ByteUtil.writeInt(speedDrops.get(c)[s].getSelectedId(), buffer, step + 8);
            }
            stepOffset += cruiseSteps.length * CruiseStepEntry.size();
            at += CruiseEntry.size();
        }
        if (session != null)
            session.saveConfig(buffer, buffer.length);
    }
}
