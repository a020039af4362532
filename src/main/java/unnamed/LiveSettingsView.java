/*
 * Requests item 0x201 when the page opens. onData decodes one fixed-size NameBlock per channel
 * into names, then posts to the handler, which builds a scrolling list with one label and one edit
 * field per name. The number of rows comes from the reply's entry count, not from the session's
 * channel count. Save writes every field back as a one-item container laid out like the reply, so
 * the device gets back as many names as it sent.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ScrollView;

import com.seldefen.network.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The Live page of a kind-6 device's settings (ConfigView's Live row): each channel's camera name,
 * configuration item 0x201 (a NameBlock per channel), read when the page opens and saved by Save.
 */
public class LiveSettingsView extends ConfigureView {
    /** Configuration item of the channels' names. */
    static final int ITEM_CHANNEL_NAMES = 0x201;

    private int panelWidth = 0;
    private int panelHeight = 0;
    private Handler handler = null;
    private String[] names = null;
    private EditText[] nameFields = null;

    public LiveSettingsView(Context context, String title) {
        super(context, title);
    }

    @Override
    public void layoutViews() {
        showSaveButton();
        panelWidth = getLayoutParams().width;
        panelHeight = getLayoutParams().height;
        // Replies come on the connection's thread; the page is built on this one.
        handler = new Handler() {
            public void handleMessage(Message message) {
                populate();
            }
        };
        showLoading(getContext(), this, panelWidth, panelHeight, 0, 0);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(ITEM_CHANNEL_NAMES);
        if (session != null)
            session.requestConfig(ids, false);
    }

    private void populate() {
        hideLoading(this);
        // names stays null when the reply carried no item 0x201; the page is then left empty and
        // nameFields stays null, so Save sends nothing.
        if (names == null) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            return;
        }
        int contentHeight = panelHeight - titleHeight;
        BaseView contentLayout = addLayout(getContext(), this, panelWidth, contentHeight, 0, titleHeight);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));
        ScrollView root = addScrollView(getContext(), contentLayout, panelWidth, contentHeight, 0, 0, 1);
        BaseView container = addLayout(getContext(), root, panelWidth, contentHeight, 0, 0);

        int margin_h = Dimens.margin * ScreenMetrics.screenWidth / 640;
        int row_height = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        int dropHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        int item0Width = (int) (panelWidth * 0.4) - margin_h;
        int item1Width = (int) (panelWidth * 0.6) - margin_h;

        nameFields = new EditText[names.length];
        int itemYn = 0;
        for (int i = 0; i < names.length; i++) {
            addTextView(getContext(), container, getContext().getString(R.string.Configure_Live_CamearName) + " " + (i + 1),
                    getResources().getColor(R.color.common_text), ScreenMetrics.textSize,
                    Gravity.LEFT | Gravity.CENTER_VERTICAL, item0Width, row_height, margin_h, itemYn, 1);
            nameFields[i] = addEditText(getContext(), container, names[i], item1Width, dropHeight,
                    margin_h + item0Width, itemYn + (row_height - dropHeight) / 2, 1, 1);
            // The limit is one below the block size, the same bound Save applies to the encoded
            // bytes.
            nameFields[i].setFilters(new InputFilter[]{new MaxLengthFilter(NameBlock.size() - 1)});
            // Each row is row_height tall and followed by a divider 1 high, so rows sit row_height
            // + 1 apart.
            itemYn += row_height;
            addTextView(getContext(), container, "", panelWidth - margin_h * 2, 1, margin_h, itemYn, 1)
                    .setBackgroundColor(getResources().getColor(R.color.common_line));
            itemYn += 1;
        }
    }

    /** Reads the names from the reply's container (PacketHeader, its entries, then their data). */
    @Override
    public void onData(int type, byte[] data, int length) {
        PacketHeader header = PacketCodec.readHeader(data, 0);
        // Entries start at headerLength, each ChannelEntry.size() long; their data follows the
        // last entry in entry order, and block skips each entry's length.
        int block = header.headerLength + header.itemCount * ChannelEntry.size();
        for (int i = 0; i < header.itemCount; i++) {
            ChannelEntry entry = PacketCodec.readEntry(data, header.headerLength + i * ChannelEntry.size());
            if (entry.id == ITEM_CHANNEL_NAMES) {
                // Name c sits at block + c × NameBlock.size(); with a 32-byte block, the third
                // name starts 64 bytes into the entry's data.
                String[] read = new String[entry.count];
                for (int c = 0; c < entry.count; c++) {
                    read[c] = text(PacketCodec.readName(data, block + c * NameBlock.size()));
                }
                // names is replaced only once the whole item has been read.
                names = read;
            }
            block += entry.length;
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onSaveClick() {
        if (nameFields == null)
            return;
        int count = nameFields.length;
        // The buffer fits one header, one entry and a block per field; 4 fields with a 32-byte
        // block need 128 bytes of data.
        byte[] buffer = new byte[PacketHeader.size() + ChannelEntry.size() + count * NameBlock.size()];
        PacketHeader header = new PacketHeader();
        header.itemCount = 1;
        header.type = 3;
        int at = PacketCodec.write(header, buffer, 0);
        ChannelEntry entry = new ChannelEntry();
        entry.id = (short) ITEM_CHANNEL_NAMES;
        entry.count = (short) count;
        entry.elementSize = (short) NameBlock.size();
        entry.length = count * NameBlock.size();
        at = PacketCodec.write(entry, buffer, at);
        for (int i = 0; i < count; i++) {
            NameBlock name = new NameBlock();
            // Each name is trimmed and UTF-8 encoded, and at most NameBlock.size() - 1 bytes are
            // copied, so a long name is cut and never fills the block's last byte.
            byte[] text = nameFields[i].getText().toString().trim().getBytes(StandardCharsets.UTF_8);
            System.arraycopy(text, 0, name.bytes, 0, Math.min(text.length, NameBlock.size() - 1));
            at = PacketCodec.write(name, buffer, at);
        }
        if (session != null)
            session.saveConfig(buffer, at);
    }

    /** A name's text, up to its first NUL. */
    static String text(NameBlock name) {
        // The scan stops at the first zero or at the array's end: bytes 'C','a','m',0,'x' give
        // "Cam", and a block with no zero is decoded whole.
        int end = 0;
        while (end < name.bytes.length && name.bytes[end] != 0)
            end++;
        return new String(name.bytes, 0, end, StandardCharsets.UTF_8);
    }
}
