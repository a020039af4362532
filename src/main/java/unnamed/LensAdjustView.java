/*
 * Shows a loading view and asks the session for item 3918. onData reads the reply and posts to the
 * handler made in layoutViews, and only then is the page built. The channel drop list writes the
 * chosen channel into a field that the zoom and focus keys read at each touch, so a key drives
 * whichever channel is selected at that moment. Save packs the switch state into a one-item
 * container with the same layout onData reads. If the reply lacks the item, no page is built and
 * Save does nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.beldevo.skin.DropView;
import com.seldefen.network.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lens adjustment page of a kind-7 device (ConfigView's only row for it): a channel's zoom
 * and focus, moved while - or + is held (PTZ codes 11 / 12 zoom out / in, 9 / 10 focus near /
 * far, 0 stop), and whether the lens focuses again when the picture turns to infrared,
 * configuration item 3918 (an int, 1 on), saved by Save.
 */
public class LensAdjustView extends ConfigureView {
    static final int ITEM_IR_FOCUS = 3918;
    private static final int SPEED = 4;

    private int panelWidth = 0;
    private int panelHeight = 0;
    private Handler handler = null;
    private int channel = 1;
    /** The focus-on-IR-change value read, -1 until the reply comes. */
    private int irFocus = -1;
    private SwitchView irFocusSwitch = null;

    public LensAdjustView(Context context, String title) {
        super(context, title);
    }

    @Override
    public void layoutViews() {
        showSaveButton();
        panelWidth = getLayoutParams().width;
        panelHeight = getLayoutParams().height;
        // The handler is created here so that populate, which adds views, runs on the thread that
        // called layoutViews; onData only posts an empty message to it.
        handler = new Handler() {
            public void handleMessage(Message message) {
                populate();
            }
        };
        showLoading(getContext(), this, panelWidth, panelHeight, 0, 0);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(ITEM_IR_FOCUS);
        if (session != null)
            session.requestConfig(ids, false);
    }

    private void populate() {
        hideLoading(this);
        // irFocus is still -1 when the reply had no item 3918 or gave it fewer than 4 bytes; the
        // page is then left empty and irFocusSwitch stays null.
        if (irFocus < 0) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            return;
        }
        int contentHeight = panelHeight - titleHeight;
        BaseView container = addLayout(getContext(), this, panelWidth, contentHeight, 0, titleHeight);
        container.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        int margin_h = Dimens.margin * ScreenMetrics.screenWidth / 640;
        int row_height = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        int dropHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        int dropY = (row_height - dropHeight) / 2;
        // The label column takes 40% of the panel and the control column 60%, each less one
        // margin; a 640-wide panel with margin 20 gives 236 and 364, and controls start at x =
        // 256.
        int item0Width = (int) (panelWidth * 0.4) - margin_h;
        int item1Width = (int) (panelWidth * 0.6) - margin_h;
        int text = getResources().getColor(R.color.common_text);
        int itemYn = 0;

        addTextView(getContext(), container, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel), text,
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, item0Width, row_height, margin_h, itemYn, 1);
        ArrayList<OptionItem> channelOptions = new ArrayList<OptionItem>();
        List<String> channelNames = session.getServerClient().getChannelNames();
        // Each channel gets one option with id i + 1, and a channel beyond the names list is
        // labelled by its number: 4 channels and 2 names read name1, name2, 3, 4.
        for (int i = 0; i < session.channelCount; i++) {
            OptionItem option = new OptionItem();
            option.id = i + 1;
            option.text = i < channelNames.size() ? channelNames.get(i) : String.valueOf(i + 1);
            channelOptions.add(option);
        }
        DropView channelDrop = addDropView(getContext(), container, item1Width, dropHeight, item1Width, true,
                margin_h + item0Width, itemYn + dropY, 2, channelOptions.size());
        channelDrop.setReferenceView(container);
        channelDrop.setValues(channelOptions);
        channelDrop.selectById(channel);
        channelDrop.setItemInterface(new DropView.ItemSelectListener() {
            @Override
            public void onItemSelected(DropView dropView, BaseAdapter adapter, int position, long selectedId) {
                channel = dropView.getSelectedId();
            }
        });
        itemYn += row_height + 1;

        itemYn = addKeys(container, R.string.LiveView_Ptz_Zoom, 11, 12, margin_h, item0Width, item1Width, row_height, dropHeight, itemYn);
        itemYn = addKeys(container, R.string.LiveView_Ptz_Focus, 9, 10, margin_h, item0Width, item1Width, row_height, dropHeight, itemYn);

        addTextView(getContext(), container, getContext().getString(R.string.IPC_AZ_IRChange_Focus), text,
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, item0Width * 2, row_height, margin_h, itemYn, 1);
        int switchHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
        int switchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
        // Any nonzero value read shows as on; the switch's right edge sits one margin from the
        // screen's right edge, and its label spans two label widths to the left.
        irFocusSwitch = addSwitch(getContext(), container, "", irFocus != 0, 1, switchWidth, switchHeight,
                ScreenMetrics.screenWidth - margin_h - switchWidth, itemYn + (row_height - switchHeight) / 2, 1);
    }

    /** A row with a label and - and + keys that move the lens while held (minus and plus: their PTZ codes). */
    private int addKeys(BaseView container, int label, final int minus, final int plus, int margin, int labelWidth,
            int keysWidth, int rowHeight, int keyHeight, int y) {
        addTextView(getContext(), container, getContext().getString(label), getResources().getColor(R.color.common_text),
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, labelWidth, rowHeight, margin, y, 1);
        // The two keys and one margin between them fill the control column: with keysWidth 364 and
        // margin 20, each key is 172 wide and + starts 192 after -.
        int keyWidth = keysWidth / 2 - margin / 2;
        for (int i = 0; i < 2; i++) {
            final int code = i == 0 ? minus : plus;
            Button key = addButton(getContext(), container, i == 0 ? "-" : "+", keyWidth, keyHeight,
                    margin + labelWidth + i * (keyWidth + margin), y + (rowHeight - keyHeight) / 2, 1);
            key.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A press starts the move on the channel selected now, and release or cancel
                    // sends code 0 to stop, so the lens moves only while the key is held.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        session.getServerClient().sendPtzCommand(code, 0, channel, SPEED);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        session.getServerClient().sendPtzCommand(0, 0, channel, SPEED);
                    }
                    // Returning false leaves the event to the button's own touch handling as well.
                    return false;
                }
            });
        }
        return y + rowHeight + 1;
    }

    @Override
    public void onData(int type, byte[] data, int length) {
        // The reply is a header, then itemCount entries of ChannelEntry.size() each starting at
        // headerLength, then the entries' data back to back in entry order; block walks that data
        // area and skips every entry's length, whether the entry is used or not.
        PacketHeader header = PacketCodec.readHeader(data, 0);
        int block = header.headerLength + header.itemCount * ChannelEntry.size();
        for (int i = 0; i < header.itemCount; i++) {
            ChannelEntry entry = PacketCodec.readEntry(data, header.headerLength + i * ChannelEntry.size());
            if (entry.id == ITEM_IR_FOCUS && entry.length >= 4) {
                irFocus = ByteUtil.readInt(data, block);
            }
            block += entry.length;
        }
        // The message is posted even when the item is missing, so populate runs and reports the
        // failure.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onSaveClick() {
        // The switch is null until populate has built the page, so a save before the reply or
        // after a failed read sends nothing.
        if (irFocusSwitch == null)
            return;
        // The buffer fits exactly one header, one entry and its 4-byte int; each write returns the
        // offset where the next part goes.
        byte[] buffer = new byte[PacketHeader.size() + ChannelEntry.size() + 4];
        PacketHeader header = new PacketHeader();
        header.itemCount = 1;
        header.type = 3;
        int at = PacketCodec.write(header, buffer, 0);
        ChannelEntry entry = new ChannelEntry();
        entry.id = (short) ITEM_IR_FOCUS;
        entry.count = 1;
        entry.elementSize = 4;
        entry.length = 4;
        at = PacketCodec.write(entry, buffer, at);
        ByteUtil.writeInt(irFocusSwitch.isChecked() ? 1 : 0, buffer, at);
        if (session != null)
            session.saveConfig(buffer, buffer.length);
    }
}
