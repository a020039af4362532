/*
 * The page first sends the query for its channel (onInfo) and builds only its title and a loading
 * cover (layoutViews). When reply 4160 arrives, onData parses it and posts to the handler, and
 * populate then builds one label and number field per value. Save reads those fields back. The
 * handler is created in layoutViews, so that method has to run before the reply comes in. Until
 * populate has built the fields, save sends nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;

import com.seldefen.network.R;

import java.nio.charset.StandardCharsets;

/**
 * The page a kind-10 device opens straight away when the app was launched with a parameter
 * (ConfigView, ScreenMetrics.launchParam): the picture colour of the channel the parameter names
 * (its number, from 1), brightness, contrast, saturation and hue, read with XML 4160
 * (queryChlVideoParam) and saved with 4161 (editChlVideoParam).
 */
public class ChannelPresetView extends ConfigureView {
    /**
     * The index ties each XML element name to the label and value that populate puts at the same
     * position, and to the field onSaveClick reads it back from.
     */
    private static final String[] TAGS = {"bright", "contrast", "saturation", "hue"};

    private int panelWidth = 0;
    private int panelHeight = 0;
    private Handler handler = null;
    /**
     * The channel number counts from 1, and it stays 1 when the parameter is not a number.
     */
    private int channel = 1;
    private VideoParamConfig settings = null;
    private EditText[] valueFields = null;

    public ChannelPresetView(Context context, String title) {
        super(context, title);
    }

    /** launchParam names the channel. */
    @Override
    public void onInfo(String launchParam, String version, String brand) {
        try {
            // Spaces around the number are allowed; " 3 " gives channel 3.
            channel = Integer.parseInt(launchParam.trim());
        } catch (NumberFormatException e) {
            channel = 1;
        }
        // The channel goes in braces, so channel 3 is sent as <chlId>{3}</chlId>.
        if (session != null)
            session.sendCommand(4160, "queryChlVideoParam", "<condition><chlId>{" + channel + "}</chlId></condition>");
    }

    @Override
    public void layoutViews() {
        showSaveWithTitle(getContext().getString(R.string.IPCConfigure_Image_Manager));
        panelWidth = getLayoutParams().width;
        panelHeight = getLayoutParams().height;
        // The no-argument Handler belongs to the looper of the thread that runs layoutViews. The
        // reply comes in through onData, and posting to this handler makes populate build its
        // views on that thread.
        handler = new Handler() {
            public void handleMessage(Message message) {
                populate();
            }
        };
        // The loading cover stays over the page until populate hides it, whether or not the data
        // was read.
        showLoading(getContext(), this, panelWidth, panelHeight, 0, 0);
    }

    private void populate() {
        hideLoading(this);
        // A reply that could not be parsed, or that has no channel id, shows the failure toast and
        // leaves the page empty.
        if (settings == null || TextUtils.isEmpty(settings.channelId)) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            return;
        }
        int contentHeight = panelHeight - titleHeight;
        BaseView container = addLayout(getContext(), this, panelWidth, contentHeight, 0, titleHeight);
        container.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        // These sizes are scaled from a 640 x 1136 design. For example, a margin of 20 on a screen
        // 1080 wide gives 20 * 1080 / 640 = 33.
        int margin_h = Dimens.margin * ScreenMetrics.screenWidth / 640;
        int row_height = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        int dropHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        // The label takes 40% of the width and the field 60%, each less one margin. With
        // panelWidth 1000 and margin 33 they are 367 and 567.
        int item0Width = (int) (panelWidth * 0.4) - margin_h;
        int item1Width = (int) (panelWidth * 0.6) - margin_h;
        int[] labels = {R.string.Help_Live_Brightness, R.string.Help_Live_Contrast, R.string.Help_Live_Saturation,
                R.string.Help_Live_Hue};
        int[] values = {settings.brightness, settings.contrast, settings.saturation, settings.hue};
        valueFields = new EditText[TAGS.length];
        int itemYn = 0;
        for (int i = 0; i < TAGS.length; i++) {
            addTextView(getContext(), container, getContext().getString(labels[i]), getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, item0Width, row_height, margin_h, itemYn, 1);
            // 2 is InputType.TYPE_CLASS_NUMBER
            valueFields[i] = addEditText(getContext(), container, String.valueOf(values[i]), item1Width, dropHeight,
                    margin_h + item0Width, itemYn + (row_height - dropHeight) / 2, 1, 2);
            itemYn += row_height;
            // Each row ends in a 1-pixel divider that spans the width less both margins, so row i
            // starts at i * (row_height + 1).
            addTextView(getContext(), container, "", panelWidth - margin_h * 2, 1, margin_h, itemYn, 1)
                    .setBackgroundColor(getResources().getColor(R.color.common_line));
            itemYn += 1;
        }
    }

    @Override
    public void onData(int type, byte[] data, int length) {
        if (type == 4160) {
            // Only the first length bytes of the buffer are read, as UTF-8 text.
            settings = VideoParamConfig.parse(new String(data, 0, length, StandardCharsets.UTF_8));
            handler.sendEmptyMessage(0);
        }
    }

    /** Sends the four values, each kept within 0 to 100. */
    @Override
    public void onSaveClick() {
        // When populate has not built the fields, because the data is still loading or the load
        // failed, there is nothing to save.
        if (valueFields == null)
            return;
        StringBuilder xml = new StringBuilder("<content><chl id=\"{" + channel + "}\">");
        for (int i = 0; i < TAGS.length; i++) {
            int value;
            try {
                // A value above 100 becomes 100 and one below 0 becomes 0, so "150" is sent as 100
                // and "-5" as 0. Text that is not a number is sent as 0.
                value = Math.max(0, Math.min(100, Integer.parseInt(valueFields[i].getText().toString().trim())));
            } catch (NumberFormatException e) {
                value = 0;
            }
            xml.append('<').append(TAGS[i]).append('>').append(value).append("</").append(TAGS[i]).append('>');
        }
        xml.append("</chl></content>");
        if (session != null)
            session.sendCommandExt(4161, "editChlVideoParam", xml.toString());
    }
}
