/*
 * Edits a device's recording settings across five pages: record mode and trigger, loop and
 * pre/post record times, event-stream encoding, normal-stream encoding and sub-stream encoding.
 * Choosing a page from the menu sends query commands through the inherited session. onData parses
 * each XML reply by its request code into shared fields (config, the channel lists, capability,
 * ruleSet) and posts a message to uiHandler, whose handler builds that page's drop-down grid.
 * Drop-downs carry ids in fixed numeric bands, so the shared itemListener can tell which channel
 * row changed and refill its frame-rate and bitrate choices. Saving turns the current page's
 * selections back into XML and sends it with an edit command, while results come back through
 * notifySaveResult; on the model page, a confirmed trigger's encode settings are staged in saveXml
 * and only sent on the next save.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldefen.network.R;
import com.beldevo.skin.DropView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.RecordConfig.BitrateEntry;
import unnamed.RecordConfig.CapabilityInfo;
import unnamed.RecordConfig.ChannelConfig;
import unnamed.RecordConfig.OptionEntry;
import unnamed.RecordConfig.RecordOptions;
import unnamed.RecordConfig.RuleEntry;
import unnamed.RecordConfig.RuleSet;
import unnamed.RecordConfig.StreamConfig;
import unnamed.RecordTypeRegistry.RecordType;

/**
 * Keeps every page's widgets and the parsed device data in fields; each build method replaces
 * canvasLayout, so only one page is on screen at a time, while drop arrays from earlier pages stay
 * referenced until that page is built again.
 */
public class RecordSettingsView extends ConfigureView {
    /**
     * Message codes handled by handleMessage3. onData posts plain numbers by request code (4112 to
     * 100 after the first load, 4123 to 101, 4127 to 102, 4129 to 103, 4131 to 104, 4121 to 105)
     * and notifySaveResult posts 106, so changing a value here needs the matching literal there as
     * well.
     */
    private final int MSG_LOAD_LIST = 100;
    private final int MSG_LOAD_RECORD = 101;
    private final int MSG_LOAD_EVENT = 102;
    private final int MSG_LOAD_MOTION = 103;
    private final int MSG_LOAD_SUB = 104;
    private final int MSG_LOAD_ALARM = 105;
    private final int MSG_SAVE_RESULT = 106;
    private final int MSG_SHOW_ERROR = 107;
    /**
     * Pixel sizes computed once in layoutViews by scaling Dimens values from a 640-wide, 1136-high
     * reference screen; every build method positions its views from them, so layoutViews must run
     * before any page is built.
     */
    private int margin;
    private int rowHeight;
    private int controlHeight;
    private int controlOffset;
    private int labelWidth;
    private int valueWidth;
    private int fullWidth;
    private int lineHeight;
    private int checkSize;
    /**
     * Page codes; they serve as the menu item ids, the value of currentPage and the argument of
     * requestPageData, and onSaveClick switches on them.
     */
    private final int PAGE_MODEL = 1000;
    private final int PAGE_PARAMETER = 1001;
    private final int PAGE_EVENT = 1002;
    private final int PAGE_NORMAL = 1003;
    private final int PAGE_SUBSTREAM = 1004;
    /**
     * View-id bands read by the listeners, where a view's id minus its band base gives the row
     * index. Trigger switches start at ID_TRIGGER_BASE. Confirmation-dialog event and normal rows
     * start at ID_CHANNEL_BASE and ID_CHANNEL_SUB_BASE. The event, normal-record and sub-stream
     * page rows start at ID_ME_BASE, ID_MN_BASE and ID_SUB_BASE. The listeners compare against the
     * literal numbers, so both must change together; ID_SPARE_BASE doubles as the message that
     * only hides the loading view.
     */
    private final int ID_ENABLE_DROP = 10000;
    private final int ID_TRIGGER_BASE = 10001;
    private final int ID_CHANNEL_BASE = 10100;
    private final int ID_CHANNEL_SUB_BASE = 10200;
    private final int ID_CONFIRM_OK = 10300;
    private final int ID_CONFIRM_CANCEL = 10301;
    private final int ID_ADV_OK = 10302;
    private final int ID_ADV_CANCEL = 10303;
    private final int ID_ADV_ITEM_BASE = 10400;
    private final int ID_EVENT_BASE = 20000;
    private final int ID_EVENT_SUB_BASE = 20200;
    private final int ID_EVENT_LOOP = 20400;
    private final int ID_ME_BASE = 30000;
    private final int ID_MN_BASE = 40000;
    private final int ID_SUB_BASE = 50000;
    private final int ID_SPARE_BASE = 60000;
    private final int MODE_NONE = 0;
    private final int MODE_ONE = 1;
    private final int MODE_TWO = 2;
    /**
     * Page code of the page last chosen from the menu; it stays 0 until the first menu tap, so a
     * save click before then matches no case in onSaveClick.
     */
    protected int currentPage;
    protected String currentTitle;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Container of the page currently shown; each build method and the menu click remove it before
     * adding a new one, and onReturnClicked uses its presence to choose between closing the page
     * and leaving the view.
     */
    private BaseView canvasLayout = null;
    /**
     * Created in layoutViews with the no-argument Handler constructor, so handleMessage3 runs on
     * the looper of the thread that called layoutViews; onData never touches views and only posts
     * here.
     */
    private Handler uiHandler = null;
    /**
     * Starts at -1. The first 4112 reply sets it to 1 for an "auto" mode and 0 otherwise, and
     * buildModelPage and a successful save later set it to the chosen mode's position in
     * modeValues. The event and normal pages compare it with 0 or 1 to pick request fields, stored
     * streams and XML tags.
     */
    private int recordMode = -1;
    /**
     * Parsed 4112 reply (modes, auto modes, supported events, urgency durations); buildModelPage,
     * saveNormalPage and the advanced dialog read it, and a null or mode-less value makes
     * buildModelPage stop with the fetch-failure toast.
     */
    private RecordOptions config = null;
    /**
     * Mode strings in the order of config.modes; the mode drop's item id is an index into this
     * array, which is how saveNormalPage turns the selection back into a string.
     */
    private String[] modeValues = null;
    /**
     * Copy of config.autoModes used by saveNormalPage in the simple layout, where a trigger
     * switch's id minus ID_TRIGGER_BASE indexes this array.
     */
    private String[] autoModes = null;
    private DropView modeDrop = null;
    /**
     * Model-page trigger switches, one per row, acting as a radio group through checkListener;
     * each tag holds a RecordTypeRegistry type id in the event layout or a raw auto-mode string in
     * the simple layout.
     */
    private SwitchView[] triggerChecks = null;
    /**
     * Row of the last confirmed trigger. checkListener moves selectedCheck at once but leaves this
     * alone, so the confirmation dialog's Cancel can restore the earlier row and its OK commits
     * the new one.
     */
    private int selectedTriggerIndex = 0;
    /**
     * Trigger switch currently shown as chosen; its tag decides whether the confirmation dialog
     * has two streams and what saveNormalPage writes.
     */
    private SwitchView selectedCheck = null;
    private DropView durationDrop = null;
    /**
     * Channel encode data from the 4121 reply, refilled each time a trigger is tapped;
     * buildNormalPage builds the dialog rows from it and buildSaveXml writes one item per editable
     * entry.
     */
    private ArrayList<ChannelConfig> channels = new ArrayList<>();
    /**
     * Confirmation dialog built by buildNormalPage; it is not cancelable, so it closes only
     * through its own buttons, a rebuild or onResume.
     */
    private Dialog confirmDialog = null;
    private TextView normalTab = null;
    private TextView eventTab = null;
    /**
     * Two tables of the confirmation dialog placed at the same spot, with the tabs swapping which
     * one is visible; eventPanel holds the event-stream rows, and normalPanel holds the
     * normal-stream rows used only for dual-stream types.
     */
    private FixedHeaderTable normalPanel = null;
    private FixedHeaderTable eventPanel = null;
    /**
     * Confirmation-dialog drops for each channel's autoEventStream, indexed like channels;
     * buildSaveXml writes them as the ae element.
     */
    private DropView[] mainStreamDrops = null;
    private DropView[] mainQualityDrops = null;
    private DropView[] mainBitrateDrops = null;
    private DropView[] mainAudioDrops = null;
    /**
     * Confirmation-dialog drops for each channel's autoNormalStream, created only for dual-stream
     * types; they list the channel's mainResolutions and mainBitrates, and buildSaveXml writes
     * them as the an element.
     */
    private DropView[] subStreamDrops = null;
    private DropView[] subQualityDrops2 = null;
    private DropView[] subBitrateDrops2 = null;
    private DropView[] subAudioDrops = null;
    /**
     * Channels from the 4125 reply, which the parameter page reads; the event page also sends
     * 4125, so whichever page asked last decides its contents.
     */
    private ArrayList<ChannelConfig> loopChannels = new ArrayList<>();
    /**
     * Parsed 4123 reply with the loop switch, the expiration choices and the current expiration
     * for the parameter page.
     */
    private RecordOptions loopConfig = null;
    private SwitchView loopSwitch = null;
    /**
     * Parameter-page drops per channel; pre and post record drops get ids in the 20000 and 20200
     * bands, which fall through every branch of itemListener.
     */
    private DropView[] preRecordDrops = null;
    private DropView[] postRecordDrops = null;
    /**
     * Expiration drops, one per channel row, all showing the same device-wide value and sharing
     * the id ID_EVENT_LOOP; itemListener copies any change to every row, and saveLoopPage reads
     * only the first.
     */
    private DropView[] delayDrops = null;
    /**
     * Channels of the event page from the 4127 reply; the drop arrays below are indexed the same
     * way.
     */
    private ArrayList<ChannelConfig> eventChannels = new ArrayList<>();
    private DropView[] eventStreamDrops = null;
    private DropView[] eventQualityDrops = null;
    private DropView[] eventBitrateDrops = null;
    private DropView[] eventAudioDrops = null;
    /**
     * Channels of the normal-record page from the 4129 reply; the drop arrays below are indexed
     * the same way.
     */
    private ArrayList<ChannelConfig> mnChannels = new ArrayList<>();
    private DropView[] mnStreamDrops = null;
    private DropView[] mnQualityDrops = null;
    private DropView[] mnBitrateDrops = null;
    private DropView[] mnAudioDrops = null;
    /**
     * Channels of the sub-stream page from the 4131 reply; the drop arrays below are indexed the
     * same way.
     */
    private ArrayList<ChannelConfig> subChannels = new ArrayList<>();
    private DropView[] subStreamChannelDrops = null;
    private DropView[] subQualityDrops = null;
    private DropView[] subBitrateDrops = null;
    /**
     * Set when saveNormalPage also sends the staged encode XML; the next reported model-page save
     * result clears it and, on failure, rebuilds the model page.
     */
    private boolean saveRequested = false;
    /**
     * Gate for save results on the model page. buildSaveXml clears it when a session exists, and
     * while it is false the next MSG_SAVE_RESULT on the model page is dropped and only reopens the
     * gate. When both 4122 and 4120 are sent, the first result is dropped and the second reported.
     */
    private boolean saveAllowed = true;
    /**
     * Encode XML staged by the confirmation dialog's OK; it stays set after sending, so every
     * later model-page save with the mode drop on item 1 sends it again.
     */
    private String saveXml = null;
    /**
     * Advanced trigger dialog and its switches; every switch shares id ID_ADV_ITEM_BASE and
     * carries a registry type id as its tag.
     */
    private Dialog advDialog = null;
    private SwitchView[] advChecks = null;
    private Button advButton = null;

    /**
     * Menu entries in display order; the menu click reads the page code from the tapped position.
     */
    ArrayList<MenuItem> pageItems = new ArrayList<>();
    /**
     * False until the first 4112 reply, which only fills config and recordMode and hides loading;
     * every later 4112 reply builds the model page.
     */
    private boolean configLoaded = false;
    /**
     * Parsed 4140 reply; when present, an audio drop is editable only if its channel's rule index
     * is below audioChannelCount.
     */
    private CapabilityInfo capability = null;
    /**
     * Parsed 4144 reply of channel rules; getRuleLevel and isRecorderDevice search it and return 0
     * and false while it is null.
     */
    private RuleSet ruleSet = null;

    /**
     * One handler for every drop that registers it; it dispatches on view id because the id
     * encodes both the table and the channel row.
     */
    private DropView.ItemSelectListener itemListener = new DropView.ItemSelectListener() {
        @Override
        public void onItemSelected(DropView drop, BaseAdapter adapter, int position, long row) {
            // The id was set by the build method that created the drop.
            int id = drop.getId();
            int i;
            // Mode drop: item 0 disables the trigger switches and the advanced button, and any
            // other item enables them, matching the rule buildModelPage applies when it builds
            // them.
            if (id == 10000) {
                boolean enabled = drop.getSelectedId() != 0;
                for (i = 0; i < triggerChecks.length; i++)
                    triggerChecks[i].setEnabled(enabled);
                if (advButton != null)
                    advButton.setEnabled(enabled);
            } else if (id == ID_EVENT_LOOP) {
                // Expiration is device-wide, so the chosen id is applied to every row; this keeps
                // row 0, the only one saveLoopPage reads, equal to whatever row the user changed.
                int v = drop.getSelectedId();
                for (i = 0; i < delayDrops.length; i++)
                    delayDrops[i].selectById(v);
            } else {
                // Confirmation-dialog event row changed resolution. Its frame-rate list is rebuilt
                // as 1 to maxFps of the new resolution; e.g. maxFps 25 with a current rate of 30
                // gives 25 items and selects 25, while a current 10 stays 10.
                if (id >= 10100 && id < channels.size() + 10100) {
                    int index = id - 10100;
                    ChannelConfig channel = channels.get(index);
                    // A resolution text with no match in mainResolutions leaves maxQuality at 0,
                    // which gives an empty frame-rate list.
                    int optionCount = channel.mainResolutions.size();
                    String resolution = mainStreamDrops[index].getText();
                    int maxQuality = 0;
                    // The chosen resolution is matched by text against each entry, stopping at the
                    // first hit.
                    for(i = 0; i < optionCount; i++) {
                        OptionEntry option = channel.mainResolutions.get(i);
                        if(resolution.equals(option.resolution)) {
                            maxQuality = option.maxFps;
                            break;
                        }
                    }
                    ArrayList<OptionItem> options = new ArrayList<OptionItem>();
                    for(i = 0; i < maxQuality; i++) {
                        OptionItem item = new OptionItem();
                        item.text = String.valueOf(i + 1);
                        item.id = i + 1;
                        options.add(item);
                    }
                    int current = mainQualityDrops[index].getSelectedId();
                    // Clamps the kept frame rate to the new maximum before it is reselected.
                    int selected = current <= maxQuality ? current : maxQuality;
                    mainQualityDrops[index].setValues(options);
                    mainQualityDrops[index].selectById(selected);
                    // The bitrate list is looked up with the channel's stored autoEventStream
                    // resolution rather than the drop's new text; a null list leaves the bitrate
                    // drop untouched.
                    ArrayList<Integer> bitrateList = pickBitrates(channel.autoEventStream.resolution, channel.encodeType, channel.mainBitrates, channel.mainQualityCaps);
                    if(bitrateList != null) {
                        int bitrateCount = bitrateList.size();
                        int bitrateSelected = mainBitrateDrops[index].getSelectedId();
                        // The previous bitrate is kept if the new list contains it, otherwise the
                        // first entry is selected; e.g. an old 4096 with a list of 1024 and 2048
                        // selects 1024, and an empty list keeps the old id.
                        boolean matched = false;
                        ArrayList<OptionItem> bitrateOptions = new ArrayList<OptionItem>();
                        for(i = 0; i < bitrateCount; i++) {
                            int bitrate = (bitrateList.get(i)).intValue();
                            OptionItem bitrateItem = new OptionItem();
                            bitrateItem.text = bitrate + "Kbps";
                            bitrateItem.id = bitrate;
                            bitrateOptions.add(bitrateItem);
                            if(bitrateSelected == bitrate)
                                matched = true;
                        }
                        // Items are replaced before selecting, so selectById resolves against the
                        // new list.
                        mainBitrateDrops[index].setValues(bitrateOptions);
                        if(!matched && bitrateOptions.size() > 0)
                            bitrateSelected = bitrateOptions.get(0).id;
                        mainBitrateDrops[index].selectById(bitrateSelected);
                    }
                } else if(id >= 10200 && id < channels.size() + 10200) {
                    // Same refresh for the dual-stream normal row of the confirmation dialog; the
                    // frame list still comes from mainResolutions and the bitrate lookup uses the
                    // stored autoNormalStream resolution.
                    int index = id - 10200;
                    ChannelConfig channel = channels.get(index);
                    int optionCount = channel.mainResolutions.size();
                    String resolution = subStreamDrops[index].getText();
                    int maxQuality = 0;
                    for(i = 0; i < optionCount; i++) {
                        OptionEntry option = channel.mainResolutions.get(i);
                        if(resolution.equals(option.resolution)) {
                            maxQuality = option.maxFps;
                            break;
                        }
                    }
                    ArrayList<OptionItem> options = new ArrayList<OptionItem>();
                    for(i = 0; i < maxQuality; i++) {
                        OptionItem item = new OptionItem();
                        item.text = String.valueOf(i + 1);
                        item.id = i + 1;
                        options.add(item);
                    }
                    int current = subQualityDrops2[index].getSelectedId();
                    int selected = current <= maxQuality ? current : maxQuality;
                    subQualityDrops2[index].setValues(options);
                    subQualityDrops2[index].selectById(selected);
                    ArrayList<Integer> bitrateList = pickBitrates(channel.autoNormalStream.resolution, channel.encodeType, channel.mainBitrates, channel.mainQualityCaps);
                    if(bitrateList != null) {
                        int bitrateCount = bitrateList.size();
                        int bitrateSelected = subBitrateDrops2[index].getSelectedId();
                        boolean matched = false;
                        ArrayList<OptionItem> bitrateOptions = new ArrayList<OptionItem>();
                        for(i = 0; i < bitrateCount; i++) {
                            int bitrate = (bitrateList.get(i)).intValue();
                            OptionItem bitrateItem = new OptionItem();
                            bitrateItem.text = bitrate + "Kbps";
                            bitrateItem.id = bitrate;
                            bitrateOptions.add(bitrateItem);
                            if(bitrateSelected == bitrate)
                                matched = true;
                        }
                        subBitrateDrops2[index].setValues(bitrateOptions);
                        if(!matched && bitrateOptions.size() > 0)
                            bitrateSelected = bitrateOptions.get(0).id;
                        subBitrateDrops2[index].selectById(bitrateSelected);
                    }
                } else if(id >= 30000 && id < eventChannels.size() + 30000) {
                    // Event-page row: same refresh as the dialog rows.
                    int index = id - 30000;
                    ChannelConfig channel = eventChannels.get(index);
                    int optionCount = channel.mainResolutions.size();
                    String resolution = eventStreamDrops[index].getText();
                    int maxQuality = 0;
                    for(i = 0; i < optionCount; i++) {
                        OptionEntry option = channel.mainResolutions.get(i);
                        if(resolution.equals(option.resolution)) {
                            maxQuality = option.maxFps;
                            break;
                        }
                    }
                    ArrayList<OptionItem> options = new ArrayList<OptionItem>();
                    for(i = 0; i < maxQuality; i++) {
                        OptionItem item = new OptionItem();
                        item.text = String.valueOf(i + 1);
                        item.id = i + 1;
                        options.add(item);
                    }
                    int current = eventQualityDrops[index].getSelectedId();
                    int selected = current <= maxQuality ? current : maxQuality;
                    eventQualityDrops[index].setValues(options);
                    eventQualityDrops[index].selectById(selected);
                    // recordMode 0 reads manualEventStream, any other value autoEventStream, the
                    // same choice buildEventPage made.
                    StreamConfig stream = recordMode == 0 ? channel.manualEventStream : channel.autoEventStream;
                    ArrayList<Integer> bitrateList = pickBitrates(stream.resolution, channel.encodeType, channel.mainBitrates, channel.mainQualityCaps);
                    if(bitrateList != null) {
                        int bitrateCount = bitrateList.size();
                        int bitrateSelected = eventBitrateDrops[index].getSelectedId();
                        boolean matched = false;
                        ArrayList<OptionItem> bitrateOptions = new ArrayList<OptionItem>();
                        for(i = 0; i < bitrateCount; i++) {
                            int bitrate = (bitrateList.get(i)).intValue();
                            OptionItem bitrateItem = new OptionItem();
                            bitrateItem.text = bitrate + "Kbps";
                            bitrateItem.id = bitrate;
                            bitrateOptions.add(bitrateItem);
                            if(bitrateSelected == bitrate)
                                matched = true;
                        }
                        eventBitrateDrops[index].setValues(bitrateOptions);
                        if(!matched && bitrateOptions.size() > 0)
                            bitrateSelected = bitrateOptions.get(0).id;
                        eventBitrateDrops[index].selectById(bitrateSelected);
                    }
                } else if(id >= 40000 && id < mnChannels.size() + 40000) {
                    // Normal-record page row: same refresh, reading manualNormalStream when
                    // recordMode is 0 and autoNormalStream otherwise.
                    int index = id - 40000;
                    ChannelConfig channel = mnChannels.get(index);
                    int optionCount = channel.mainResolutions.size();
                    String resolution = mnStreamDrops[index].getText();
                    int maxQuality = 0;
                    for(i = 0; i < optionCount; i++) {
                        OptionEntry option = channel.mainResolutions.get(i);
                        if(resolution.equals(option.resolution)) {
                            maxQuality = option.maxFps;
                            break;
                        }
                    }
                    ArrayList<OptionItem> options = new ArrayList<OptionItem>();
                    for(i = 0; i < maxQuality; i++) {
                        OptionItem item = new OptionItem();
                        item.text = String.valueOf(i + 1);
                        item.id = i + 1;
                        options.add(item);
                    }
                    int current = mnQualityDrops[index].getSelectedId();
                    int selected = current <= maxQuality ? current : maxQuality;
                    mnQualityDrops[index].setValues(options);
                    mnQualityDrops[index].selectById(selected);
                    StreamConfig stream = recordMode == 0 ? channel.manualNormalStream : channel.autoNormalStream;
                    ArrayList<Integer> bitrateList = pickBitrates(stream.resolution, channel.encodeType, channel.mainBitrates, channel.mainQualityCaps);
                    if(bitrateList != null) {
                        int bitrateCount = bitrateList.size();
                        int bitrateSelected = mnBitrateDrops[index].getSelectedId();
                        boolean matched = false;
                        ArrayList<OptionItem> bitrateOptions = new ArrayList<OptionItem>();
                        for(i = 0; i < bitrateCount; i++) {
                            int bitrate = (bitrateList.get(i)).intValue();
                            OptionItem bitrateItem = new OptionItem();
                            bitrateItem.text = bitrate + "Kbps";
                            bitrateItem.id = bitrate;
                            bitrateOptions.add(bitrateItem);
                            if(bitrateSelected == bitrate)
                                matched = true;
                        }
                        mnBitrateDrops[index].setValues(bitrateOptions);
                        if(!matched && bitrateOptions.size() > 0)
                            bitrateSelected = bitrateOptions.get(0).id;
                        mnBitrateDrops[index].selectById(bitrateSelected);
                    }
                } else if(id >= 50000 && id < subChannels.size() + 50000) {
                    // Sub-stream page row: same refresh but against subResolutions, subBitrates
                    // and subQualityCaps, comparing with the changed drop's own text.
                    int index = id - 50000;
                    ChannelConfig channel = subChannels.get(index);
                    int optionCount = channel.subResolutions.size();
                    int maxQuality = 0;
                    for(i = 0; i < optionCount; i++) {
                        OptionEntry option = channel.subResolutions.get(i);
                        if(option.resolution.equals(drop.getText())) {
                            maxQuality = option.maxFps;
                            break;
                        }
                    }
                    ArrayList<OptionItem> options = new ArrayList<OptionItem>();
                    for(i = 0; i < maxQuality; i++) {
                        OptionItem item = new OptionItem();
                        item.text = String.valueOf(i + 1);
                        item.id = i + 1;
                        options.add(item);
                    }
                    int current = subQualityDrops[index].getSelectedId();
                    subQualityDrops[index].setValues(options);
                    int selected = current <= maxQuality ? current : maxQuality;
                    subQualityDrops[index].selectById(selected);
                    ArrayList<Integer> bitrateList = pickBitrates(channel.subStream.resolution, channel.encodeType, channel.subBitrates, channel.subQualityCaps);
                    if(bitrateList != null) {
                        int bitrateCount = bitrateList.size();
                        int bitrateSelected = subBitrateDrops[index].getSelectedId();
                        boolean matched = false;
                        ArrayList<OptionItem> bitrateOptions = new ArrayList<OptionItem>();
                        for(i = 0; i < bitrateCount; i++) {
                            int bitrate = (bitrateList.get(i)).intValue();
                            OptionItem bitrateItem = new OptionItem();
                            bitrateItem.text = bitrate + "Kbps";
                            bitrateItem.id = bitrate;
                            bitrateOptions.add(bitrateItem);
                            if(bitrateSelected == bitrate)
                                matched = true;
                        }
                        subBitrateDrops[index].setValues(bitrateOptions);
                        if(!matched && bitrateOptions.size() > 0)
                            bitrateSelected = bitrateOptions.get(0).id;
                        subBitrateDrops[index].selectById(bitrateSelected);
                    }
                }
            }
        }
    };

    /**
     * Handles both the model page's trigger switches and the advanced dialog's switches.
     */
    private CellCheckListener checkListener = new CellCheckListener() {
        @Override
        public void onCellChecked(SwitchView check, int level, boolean checked) {
            int id = check.getId();
            // Trigger band; the upper bound uses the registry count, so it covers ids up to
            // ID_TRIGGER_BASE plus that count.
            if(id >= 10001 && id <= RecordTypeRegistry.INSTANCE.count() + 10001) {
                // Re-checks the tapped switch, so tapping the chosen trigger again never leaves
                // none chosen.
                check.setChecked(true);
                // Radio behaviour: the old selection is cleared and selectedCheck moves, while
                // selectedTriggerIndex is left for the dialog's Cancel to restore.
                if(selectedCheck != null && selectedCheck.getId() != id) {
                    selectedCheck.setChecked(false);
                    selectedCheck = triggerChecks[id - 10001];
                }
                // Queries encode info for this row; the 4121 reply fills channels and opens the
                // confirmation dialog through buildNormalPage.
                requestEncodeInfo(id - 10001);
            } else {
                // Advanced switches all share one id, so this range test only confirms the band
                // and the tag identifies the type.
                List<RecordType> intelList = RecordTypeRegistry.INSTANCE.filterIntelligentTypes(config.autoModes, config.supportedEvents);
                if(id >= 10400 && id <= intelList.size() + 10400) {
                    RecordType advType = RecordTypeRegistry.INSTANCE.findById((String)check.getTag());
                    // Result 1 means too many types would be checked and 2 means the type belongs
                    // to the chosen trigger; either result undoes the toggle before the toast.
                    int result = checkAdvancedLimit(advType, checked);
                    if(result != 0) {
                        // Sets the switch back to the state it had before this toggle.
                        check.setChecked(!checked);
                        if(result == 1) {
                            Toast.makeText(getContext(), getResources().getString(R.string.Configure_NVMS_Record_Model_Advanced_Full), Toast.LENGTH_SHORT).show();
                        } else if(result == 2) {
                            Toast.makeText(getContext(), getResources().getString(R.string.Configure_NVMS_Record_Model_Advanced_Selected), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the OK and Cancel buttons of both dialogs by id; each branch dismisses and clears
     * its dialog field before acting, so a rebuild can create a new dialog.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            int id = button.getId();
            // Confirmation OK keeps the new trigger and stages its encode XML.
            if(id == 10300) {
                if(confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                confirmTrigger();
            } else if(id == 10301) {
                if(confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                // Confirmation Cancel restores the previously confirmed trigger.
                selectTrigger();
            } else if(id == 10302) {
                if(advDialog != null) {
                    advDialog.dismiss();
                    advDialog = null;
                }
                // Advanced OK rebuilds the model page with the checked intelligent types.
                confirmAdvanced();
            } else if(id == 10303 && advDialog != null) {
                // Advanced Cancel only closes the dialog; the switches' states were not applied
                // anywhere.
                advDialog.dismiss();
                advDialog = null;
            }
        }
    };

    /**
     * Passes the device id to ConfigureView and initialises the shared RecordTypeRegistry with the
     * context before any page asks it for types.
     */
    public RecordSettingsView(Context context, String deviceId) {
        super(context, deviceId);
        RecordTypeRegistry.INSTANCE.init(context);
    }

    /**
     * Runs once the view has layout params: computes sizes, adds the page menu, creates uiHandler
     * and preloads model-page data. Width and height come from getLayoutParams, so they must be
     * set before this call.
     */
    @Override
    public void layoutViews() {
        resetTitle();
        viewWidth = getLayoutParams().width;
        viewHeight = getLayoutParams().height;
        // e.g. Dimens.margin 20 on a 1080-pixel-wide screen gives 20*1080/640 = 33, with integer
        // division dropping the fraction.
        margin = Dimens.margin * ScreenMetrics.screenWidth / 640;
        // Four pixels are added before scaling, so rows come out slightly taller than
        // Dimens.rowHeight.
        rowHeight = (Dimens.rowHeight + 4) * ScreenMetrics.screenHeight / 1136;
        controlHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        checkSize = Dimens.checkSize * ScreenMetrics.screenHeight / 1136;
        // Vertical offset that centres a control inside a row; e.g. rowHeight 110 and
        // controlHeight 70 give 20.
        controlOffset = (rowHeight - controlHeight) / 2;
        // Label and value columns split the view 40/60 minus a margin each; with viewWidth 1080
        // and margin 33 they are 399 and 615 pixels.
        labelWidth = (int)((double)viewWidth * 0.4) - margin;
        valueWidth = (int)((double)viewWidth * 0.6) - margin;
        fullWidth = ScreenMetrics.screenWidth - margin * 2;
        lineHeight = 1;
        // The second argument is the page code that the click handler reads back.
        pageItems.add(new MenuItem(getContext().getString(R.string.Configure_NVMS_Record_Model), 1000));
        pageItems.add(new MenuItem(getContext().getString(R.string.Configure_NVMS_Record_Parameter), 1001));
        pageItems.add(new MenuItem(getContext().getString(R.string.Configure_NVMS_Record_Event), 1002));
        pageItems.add(new MenuItem(getContext().getString(R.string.Configure_NVMS_Record_Normal), 1003));
        pageItems.add(new MenuItem(getContext().getString(R.string.Configure_NVMS_Record_Substream), 1004));
        MenuListView menuList = new MenuListView(getContext());
        menuList.setItems(getContext(), pageItems);
        addView((View)menuList, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, -2, 0, this.titleHeight + iconPadding / 2));
        // A tap removes the current page, shows loading, records the page code and title used by
        // the build method's save bar, then sends that page's queries.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int pageCode = pageItems.get(position).id;
                if(recordMode == 1) {
                }
                if(canvasLayout != null) {
                    canvasLayout.removeAllViews();
                    removeView(canvasLayout);
                    canvasLayout = null;
                }
                hideLoading(RecordSettingsView.this);
                showLoading(getContext(), RecordSettingsView.this, viewWidth, viewHeight, 0, 0);
                currentPage = pageItems.get(position).id;
                currentTitle = pageItems.get(position).title;
                requestPageData(currentPage);
            }
        });
        // Replies handled after this point reach handleMessage3; the handler must exist before any
        // reply arrives, since onData posts to it unconditionally.
        uiHandler = (new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMessage3(msg);
            }
        });
        showLoading(getContext(), this, viewWidth, viewHeight, 0, 0);
        // Preload: the first 4112 reply only stores data and hides loading, so no page appears
        // until a menu item is chosen.
        requestPageData(1000);
    }

    /**
     * Dispatches uiHandler messages; each build method calls hideLoading itself, including on its
     * early-return paths.
     */
    private void handleMessage3(Message msg) {
        switch(msg.what) {
            // First 4112 reply: data is stored but no page is built.
            case ID_SPARE_BASE:
                hideLoading(this);
            break;

            case MSG_LOAD_LIST:
                buildModelPage((List<RecordType>)null);
            break;

            case MSG_LOAD_RECORD:
                buildParameterPage();
            break;

            case MSG_LOAD_EVENT:
                buildEventPage();
            break;

            case MSG_LOAD_MOTION:
                buildMotionPage();
            break;

            case MSG_LOAD_SUB:
                buildSubPage();
            break;

            case MSG_LOAD_ALARM:
                buildNormalPage();
            break;

            case MSG_SAVE_RESULT:
                // First result after buildSaveXml while on the model page: it is dropped and the
                // gate reopens for the next one.
                if(!saveAllowed && currentPage == 1000) {
                    saveAllowed = true;
                    break;
                }

                // msg.obj is the Boolean boxed by notifySaveResult.
                boolean result = (Boolean)msg.obj;
                resetSaveState();
                onSaveResult(result);
                showMessage(getContext().getString((result ? R.string.Configure_Save_Succeed : R.string.Configure_Save_Failed)));
                // After a model-page save that also sent staged encode XML, a failure rebuilds the
                // model page from config and the gate closes again.
                if(saveRequested && currentPage == 1000) {
                    saveRequested = false;
                    if(!result)
                        buildModelPage((List<RecordType>)null);

                    saveAllowed = false;
                }
            break;

            // Error reply: the text is shown, loading hidden, and onReturnClicked closes the open
            // page or, with none open, leaves the view.
            case MSG_SHOW_ERROR:
                showMessage((String)msg.obj);
                hideLoading(this);
                onReturnClicked();
            break;

            default:
            break;
        }
    }

    /**
     * Builds the record-mode page from config: the mode drop, the trigger switches and the
     * manual-record duration drop. A non-null argument from the advanced dialog supplies the
     * intelligent-type rows; null lets config decide them.
     */
    private void buildModelPage(List<RecordType> intelligentEventTypes) {
        showSaveWithTitle(currentTitle);
        // Missing config or no modes: toast and hide loading without building anything.
        if(config == null || config.modes.size() == 0) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(this);
            return;
        }

        // Build record mode options
        ArrayList<OptionItem> recordModes = new ArrayList<OptionItem>();
        // Item ids are positions, so indexOfValue and modeValues convert between the selection and
        // the mode string.
        modeValues = new String[config.modes.size()];
        for(int i = 0; i < config.modes.size(); i++) {
            String mode = config.modes.get(i);
            modeValues[i] = mode;
            String displayName;
            // Only "auto" gets its own label; every other mode string shows the manual label.
            if(mode.equals("auto"))
                displayName = getContext().getString(R.string.Configure_NVMS_Record_Auto);
            else
                displayName = getContext().getString(R.string.Configure_NVMS_Basic_Manaul);

            OptionItem item = new OptionItem();
            item.text = displayName;
            item.id = i;
            recordModes.add(item);
        }

        // Build auto mode options
        autoModes = new String[config.autoModes.size()];
        for(int i = 0; i < config.autoModes.size(); i++) {
            autoModes[i] = config.autoModes.get(i);
        }

        // Build duration options
        ArrayList<OptionItem> durationOptions = new ArrayList<OptionItem>();
        // Duration labels: 0 shows the manual label, values above 1 use the plural unit and 1 the
        // singular; e.g. 5 becomes "5" plus the minutes string. The id is the minute count, so the
        // saved value selects directly.
        int durationCount = config.urgencyDurations.size();
        for(int i = 0; i < durationCount; i++) {
            int minutes = config.urgencyDurations.get(i);
            String displayName;
            if(minutes == 0)
                displayName = getContext().getString(R.string.Configure_NVMS_Basic_Manaul);
            else if(minutes > 1)
                displayName = String.valueOf(minutes) + getContext().getString(R.string.Configure_NVMS_Record_Minutes);
            else
                displayName = String.valueOf(minutes) + getContext().getString(R.string.Configure_NVMS_Record_Minute);

            OptionItem item = new OptionItem();
            item.text = displayName;
            item.id = minutes;
            durationOptions.add(item);
        }

        // Clean up existing canvas
        if(canvasLayout != null) {
            // Removes the previous page, including a model page from an earlier call.
            canvasLayout.removeAllViews();
            removeView(canvasLayout);
            canvasLayout = null;
        }

        int pageWidth = viewWidth;
        int pageHeight = viewHeight - titleHeight;
        // Switch rows start two margins in and stop two margins from the right.
        int doubleMargin = margin * 4;
        // Bottom spacer height; a 1136-pixel-high screen gets 50 pixels.
        int paddingBottom = ScreenMetrics.screenHeight * 50 / 1136;
        int baseY = 0;

        canvasLayout = addLayout(getContext(), this, pageWidth, pageHeight, 0, titleHeight);
        canvasLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));
        ScrollView scrollView = addScrollView(getContext(), canvasLayout, pageWidth, -2, 0, 0, 1);
        BaseView contentPanel = addLayout(getContext(), scrollView, pageWidth, pageHeight, 0, 0);
        addTextView(getContext(), contentPanel,
                getContext().getString(R.string.Configure_NVMS_Record_RecMode),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.largeTextSize, 19, pageWidth, rowHeight, margin, 0, 1);
        baseY += rowHeight;

        // Horizontal separator
        TextView separator = addTextView(getContext(), contentPanel, "", 0, 0, 0, pageWidth, lineHeight, 0, baseY, 1);
        separator.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        baseY += lineHeight;

        // Record Mode label
        addTextView(getContext(), contentPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Mode),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 19, labelWidth, rowHeight, margin, baseY, 1);

        // Record Mode dropdown
        modeDrop = addDropView(getContext(), contentPanel, valueWidth, controlHeight, valueWidth, true,
                labelWidth + margin, baseY + controlOffset, 2, recordModes.size());
        modeDrop.setValues(recordModes);
        modeDrop.selectById(indexOfValue(modeValues, config.mode));
        modeDrop.setItemInterface(itemListener);
        // The id routes this drop to the enable branch of itemListener.
        modeDrop.setId(ID_ENABLE_DROP);

        baseY += rowHeight;

        // Another separator
        separator = addTextView(getContext(), contentPanel, "", 0, 0, 0, fullWidth, lineHeight, margin, baseY, 1);
        separator.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        baseY += lineHeight;

        // Rows start enabled only when the mode drop is past its first item, the same rule
        // itemListener applies on change.
        boolean checksEnabled = modeDrop.getSelectedId() != 0;

        // Event-based auto modes are built from the record type registry
        if(containsEvent(config.autoModes)) {
            // Event layout: any auto mode containing "EVENT" makes the rows the registry's event
            // types plus the intelligent types chosen below.
            List<RecordType> allTypes = RecordTypeRegistry.INSTANCE.filterEventTypes(config.autoModes, config.supportedEvents);

            // Types chosen in the advanced dialog; an empty list adds no intelligent row.
            if(intelligentEventTypes != null) {
                allTypes.addAll(intelligentEventTypes);
            } else if(containsIntelligent(config.autoModeEvents)) {
                // The device's current auto mode already uses intelligent detection, so only its
                // own type is added.
                RecordType specificType = RecordTypeRegistry.INSTANCE.findByEventAndFlags(config.autoMode, config.autoModeEvents);
                if(specificType != null)
                    allTypes.add(specificType);
            } else {
                // Otherwise a single default type is looked up by event "INTENSIVE_EVENT" with
                // MOTION, ALARM and INTELLIGENT flags; a null lookup adds nothing.
                List<String> defaultEvents = new ArrayList<String>();
                defaultEvents.add("MOTION");
                defaultEvents.add("ALARM");
                defaultEvents.add("INTELLIGENT");
                RecordType defaultType = RecordTypeRegistry.INSTANCE.findByEventAndFlags("INTENSIVE_EVENT", defaultEvents);
                if(defaultType != null)
                    allTypes.add(defaultType);
            }

            int triggerCount = allTypes.size();
            triggerChecks = new SwitchView[triggerCount];

            for(int i = 0; i < triggerCount; i++) {
                RecordType recType = allTypes.get(i);
                // The type saved on the device; a row is checked when its type matches, so a
                // rebuild from the advanced dialog also marks the saved trigger.
                RecordType currentType = RecordTypeRegistry.INSTANCE.findByEventAndFlags(config.autoMode, config.autoModeEvents);
                boolean isChecked = recType.matches(currentType);

                triggerChecks[i] = addSwitch(getContext(), contentPanel, recType.displayName, isChecked, 0,
                        pageWidth - doubleMargin, checkSize, margin * 2,
                        baseY + (rowHeight - checkSize) / 2, 1);
                triggerChecks[i].setGravity(19);
                // The id encodes the row for checkListener and confirmTrigger; the tag is the
                // registry type id.
                triggerChecks[i].setId(10001 + i);
                triggerChecks[i].setSwitchListener(checkListener);
                triggerChecks[i].setTag(recType.id);
                triggerChecks[i].setTextSize(ScreenMetrics.textSizeSmall);

                if(isChecked) {
                    selectedCheck = triggerChecks[i];
                    selectedTriggerIndex = i;
                }

                triggerChecks[i].setEnabled(checksEnabled);
                baseY += rowHeight;
            }

            // When no row matched the saved type, the first row is treated as chosen, so later
            // saves and the confirmation dialog have a tag to read.
            if(selectedCheck == null)
                selectedCheck = triggerChecks[0];

            // Add advanced button
            advButton = addButton(getContext(), contentPanel,
                    getResources().getString(R.string.Configure_NVMS_Record_Model_Advanced),
                    labelWidth, rowHeight * 2 / 3, margin, baseY + rowHeight / 6, 1);
            advButton.setTextColor(-1);
            advButton.setGravity(17);
            advButton.setBackgroundResource(R.drawable.cfg_btn_click1);
            // The advanced button follows the same enable rule as the switches.
            advButton.setEnabled(checksEnabled);
            advButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAdvancedDialog();
                }
            });
            // An extra margin separates the button row from the next section.
            baseY += rowHeight + margin;

        } else {
            // Simple check list
            int typeCount = config.autoModes.size();
            // Simple layout: one row per auto-mode string, tagged with the string itself.
            triggerChecks = new SwitchView[typeCount];

            for(int i = 0; i < typeCount; i++) {
                String typeId = config.autoModes.get(i);
                // The saved auto mode decides which row starts checked.
                boolean isSelected = typeId.equals(config.autoMode);

                triggerChecks[i] = addSwitch(getContext(), contentPanel, getRecordTypeName(typeId),
                        isSelected, 0, pageWidth - doubleMargin, checkSize,
                        margin * 2, baseY + (rowHeight - checkSize) / 2, 1);
                triggerChecks[i].setGravity(19);
                triggerChecks[i].setId(10001 + i);
                triggerChecks[i].setSwitchListener(checkListener);
                triggerChecks[i].setTag(typeId);
                triggerChecks[i].setTextSize(ScreenMetrics.textSizeSmall);

                if(isSelected) {
                    selectedCheck = triggerChecks[i];
                    selectedTriggerIndex = i;
                }

                triggerChecks[i].setEnabled(checksEnabled);
                baseY += rowHeight;
            }

            // As above, with no matching row the first row becomes the selection.
            if(selectedCheck == null && typeCount > 0)
                selectedCheck = triggerChecks[0];
        }

        // Another separator
        separator = addTextView(getContext(), contentPanel, "", 0, 0, 0, fullWidth, lineHeight, margin, baseY, 1);
        separator.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        baseY += lineHeight;

        // Manual Options header
        addTextView(getContext(), contentPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Manual_Options),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.largeTextSize, 19, pageWidth, rowHeight, margin * 2, baseY, 1);
        baseY += rowHeight;

        // Another separator
        separator = addTextView(getContext(), contentPanel, "", 0, 0, 0, pageWidth, lineHeight, 0, baseY, 1);
        separator.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        baseY += lineHeight;

        // Manual Time label
        addTextView(getContext(), contentPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Manual_Time),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 19, labelWidth, rowHeight, margin, baseY, 1);

        // Duration dropdown
        durationDrop = addDropView(getContext(), contentPanel, valueWidth, controlHeight, valueWidth, true,
                labelWidth + margin, baseY + controlOffset, 2, durationOptions.size());
        durationDrop.setReferenceView(this);
        durationDrop.setValues(durationOptions);
        // Item ids are minute counts, so the saved duration selects by value.
        durationDrop.selectById(config.urgencyDuration);

        baseY += rowHeight;

        // Final separator
        separator = addTextView(getContext(), contentPanel, "", 0, 0, 0, fullWidth, lineHeight, margin, baseY, 1);
        separator.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        baseY += lineHeight;

        // Bottom spacer
        addTextView(getContext(), contentPanel, "", getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, pageWidth, paddingBottom, 0, baseY, 1);

        // recordMode becomes the saved mode's index, or 0 when the mode is not listed.
        recordMode = indexOfValue(modeValues, config.mode);
        hideLoading(this);
    }

    /**
     * Builds the parameter page from loopConfig and loopChannels: a loop switch, then one row per
     * channel with pre-record, post-record and expiration drops. loopChannels comes from the 4125
     * reply, so that reply must be processed before the 4123 reply that triggers this build.
     */
    private void buildParameterPage() {
        showSaveWithTitle(currentTitle);
        // No channel data: toast and stop.
        if(loopChannels == null || loopChannels.size() == 0) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(this);
            return;
        }

        if(canvasLayout != null) {
            canvasLayout.removeAllViews();
            removeView(canvasLayout);
            canvasLayout = null;
        }

        // Build expiration day options
        ArrayList<OptionItem> expiryOptions = new ArrayList<OptionItem>();
        // Expiration labels: 1 takes the singular unit and other values the plural, while 0 is
        // replaced by the never-expires string; e.g. 30 becomes "30" plus the days string.
        int expiryCount = loopConfig.expirationDays.size();
        for(int i = 0; i < expiryCount; i++) {
            int days = loopConfig.expirationDays.get(i);
            OptionItem option = new OptionItem();
            String label = String.valueOf(days);
            if(days == 1)
                label += getContext().getString(R.string.Configure_NVMS_Record_Day);
            else
                label += getContext().getString(R.string.Configure_NVMS_Record_Days);

            if(days == 0)
                label = getContext().getString(R.string.COnfigure_NVMS_Record_Never_Expires);

            option.text = label;
            option.id = days;
            expiryOptions.add(option);
        }

        int pageWidth = viewWidth;
        int pageHeight = viewHeight - titleHeight;
        int paddingBottom = ScreenMetrics.screenHeight * 50 / 1136;
        int baseY = 0;
        // Four equal columns with five margins; viewWidth 1080 and margin 33 give (1080-165)/4 =
        // 228, and column k starts at k*(228+33).
        int preColWidth = (viewWidth - margin * 5) / 4;
        int switchHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
        int switchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
        // Popup list width, 32% of the view.
        int dropWidth = (int)((double)viewWidth * 0.32);

        canvasLayout = addLayout(getContext(), this, pageWidth, pageHeight, 0, titleHeight);
        canvasLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));
        ScrollView scrollView = addScrollView(getContext(), canvasLayout, pageWidth, pageHeight, 0, 0, 1);
        BaseView contentPanel = addLayout(getContext(), scrollView, pageWidth, pageHeight, 0, 0);
        addTextView(getContext(), contentPanel,
                getContext().getString(R.string.Configure_NVMS_Record_RecMode),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.largeTextSize, 19, pageWidth, rowHeight, margin, 0, 1);
        baseY += rowHeight;

        // Separator
        TextView separator = addTextView(getContext(), contentPanel, "", 0, 0, 0, pageWidth, lineHeight, 0, baseY, 1);
        separator.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        baseY += lineHeight;

        // Loop label
        addTextView(getContext(), contentPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Loop),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 19, labelWidth, rowHeight, margin, baseY, 1);

        // Loop toggle switch
        loopSwitch = addSwitch(getContext(), contentPanel, "", loopConfig.loopRecord, 1,
                switchWidth, switchHeight,
                ScreenMetrics.screenWidth - margin - switchWidth,
                baseY + (rowHeight - switchHeight) / 2, 1);

        baseY += rowHeight;

        // Separator
        separator = addTextView(getContext(), contentPanel, "", 0, 0, 0, fullWidth, lineHeight, margin, baseY, 1);
        separator.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        baseY += lineHeight;

        // Channel Parameter header
        addTextView(getContext(), contentPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Channel_Parameter),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.largeTextSize, 19, pageWidth, rowHeight, margin, baseY, 1);
        baseY += rowHeight;

        // Separator
        separator = addTextView(getContext(), contentPanel, "", 0, 0, 0, pageWidth, lineHeight, 0, baseY, 1);
        separator.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        baseY += lineHeight;

        // Column labels
        addTextView(getContext(), contentPanel,
                getContext().getString(R.string.Configure_Live_CamearName),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, preColWidth, rowHeight + iconPadding, 0, baseY, 1).setGravity(17);
        addTextView(getContext(), contentPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Pre_Time),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, preColWidth, rowHeight + iconPadding, preColWidth + margin, baseY, 1).setGravity(17);
        addTextView(getContext(), contentPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Post_Time),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, preColWidth, rowHeight + iconPadding, preColWidth * 2 + margin * 2, baseY, 1).setGravity(17);
        addTextView(getContext(), contentPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Delay_Time),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, preColWidth, rowHeight + iconPadding, preColWidth * 3 + margin * 3, baseY, 1).setGravity(17);
        baseY += rowHeight + iconPadding;

        // Separator
        separator = addTextView(getContext(), contentPanel, "", 0, 0, 0, fullWidth, lineHeight, iconPadding, baseY, 1);
        separator.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        baseY += lineHeight;

        // Channel rows
        int channelCount = loopChannels.size();
        // One drop per channel in each column; indices match loopChannels for saveLoopPage.
        preRecordDrops = new DropView[channelCount];
        postRecordDrops = new DropView[channelCount];
        delayDrops = new DropView[channelCount];

        for(int ch = 0; ch < channelCount; ch++) {
            ChannelConfig chConfig = loopChannels.get(ch);

            ArrayList<OptionItem> preOptions = new ArrayList<OptionItem>();
            int preCount = chConfig.preRecordTimes.size();
            for(int p = 0; p < preCount; p++) {
                int sec = chConfig.preRecordTimes.get(p);
                OptionItem opt = new OptionItem();
                String secLabel = String.valueOf(sec);
                // 0 and 1 take the singular seconds label, every other value the plural.
                if(sec == 1 || sec == 0)
                    secLabel += getContext().getString(R.string.Configure_NVMS_Basic_Second);
                else
                    secLabel += getContext().getString(R.string.Configure_NVMS_Basic_Seconds);
                opt.text = secLabel;
                opt.id = sec;
                preOptions.add(opt);
            }

            ArrayList<OptionItem> postOptions = new ArrayList<OptionItem>();
            int postCount = chConfig.postRecordTimes.size();
            for(int p = 0; p < postCount; p++) {
                int sec = chConfig.postRecordTimes.get(p);
                OptionItem opt = new OptionItem();
                String secLabel = String.valueOf(sec);
                if(sec == 1 || sec == 0)
                    secLabel += getContext().getString(R.string.Configure_NVMS_Basic_Second);
                else
                    secLabel += getContext().getString(R.string.Configure_NVMS_Basic_Seconds);
                opt.text = secLabel;
                opt.id = sec;
                postOptions.add(opt);
            }

            // Channel name
            TextView chLabel = addTextView(getContext(), contentPanel, chConfig.name,
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, preColWidth, rowHeight, 0, baseY, 1);
            chLabel.setGravity(17);

            // Pre-record drop
            preRecordDrops[ch] = addDropView(getContext(), contentPanel, preColWidth, controlHeight,
                    dropWidth, true, preColWidth + margin,
                    baseY + controlOffset, 2, preOptions.size());
            preRecordDrops[ch].setReferenceView(canvasLayout);
            preRecordDrops[ch].setValues(preOptions);
            preRecordDrops[ch].selectById(chConfig.preRecordTime);
            // Ids 20000+row and 20200+row match none of itemListener's branches.
            preRecordDrops[ch].setId(20000 + ch);
            preRecordDrops[ch].setItemInterface(itemListener);

            // Post-record drop
            postRecordDrops[ch] = addDropView(getContext(), contentPanel, preColWidth, controlHeight,
                    dropWidth, true, preColWidth * 2 + margin * 2,
                    baseY + controlOffset, 2, postOptions.size());
            postRecordDrops[ch].setReferenceView(canvasLayout);
            postRecordDrops[ch].setValues(postOptions);
            postRecordDrops[ch].selectById(chConfig.postRecordTime);
            postRecordDrops[ch].setId(20200 + ch);
            postRecordDrops[ch].setItemInterface(itemListener);

            // Expiration drop
            delayDrops[ch] = addDropView(getContext(), contentPanel, preColWidth, controlHeight,
                    dropWidth, true, preColWidth * 3 + margin * 3,
                    baseY + controlOffset, 2, expiryOptions.size());
            delayDrops[ch].setReferenceView(canvasLayout);
            delayDrops[ch].setValues(expiryOptions);
            delayDrops[ch].selectById(loopConfig.expiration);
            // The shared id lets itemListener keep every row equal.
            delayDrops[ch].setId(20400);
            delayDrops[ch].setItemInterface(itemListener);

            baseY += rowHeight;

            // Separator
            separator = addTextView(getContext(), contentPanel, "", 0, 0, 0, fullWidth, lineHeight, iconPadding, baseY, 1);
            separator.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            baseY += lineHeight;

            // Disable controls for recorder channels
            if(isRecorderDevice(CaptureFrame.fromString(chConfig.id))) {
                // Recorder channels keep their values, but their drops are set not text-enabled
                // and the name gets a different colour.
                preRecordDrops[ch].setTextEnabled(false);
                postRecordDrops[ch].setTextEnabled(false);
                delayDrops[ch].setTextEnabled(false);
                chLabel.setTextColor(-7829368);
            }
        }

        // Bottom spacer
        addTextView(getContext(), contentPanel, "", getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, pageWidth, paddingBottom, 0, baseY, 1);
        hideLoading(this);
    }

    /**
     * Builds the event-record page as a table with a frozen header row and name column: per
     * channel a main-stream label, resolution, frame-rate, bitrate and audio drops, and a
     * dual-stream label. Manual or auto event streams are shown according to recordMode.
     */
    private void buildEventPage() {
        showSaveWithTitle(currentTitle);

        if(canvasLayout != null) {
            canvasLayout.removeAllViews();
            removeView(canvasLayout);
            canvasLayout = null;
        }

        // No channels: toast and stop.
        int channelCount = eventChannels.size();
        if(channelCount == 0) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(this);
            return;
        }

        int pageWidth = viewWidth;
        int pageHeight = viewHeight - titleHeight;
        // Column width is 30% of the view minus iconPadding; with viewWidth 1080 and iconPadding
        // 10 it is 314, and column k starts at k*324.
        int colWidth = (int)((double)viewWidth * 0.3) - iconPadding;
        int paddingBottom = ScreenMetrics.screenHeight * 40 / 1136;
        int baseY = titleHeight;
        int columns = 6;

        // The page sits below the title bar.
        canvasLayout = addLayout(getContext(), this, pageWidth, pageHeight, 0, baseY);
        canvasLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        // Build the fixed header table
        FixedHeaderTable table = new FixedHeaderTable(getContext());
        table.setLayoutParams(new AbsoluteLayout.LayoutParams(pageWidth, pageHeight, 0, 0));
        // The frozen name column is one column plus padding wide; every row is rowHeight tall.
        table.initPanels(iconPadding + colWidth, rowHeight);
        table.setScrollPadding(ScreenMetrics.screenWidth * 10 / 640);
        canvasLayout.addView((View)table);

        ViewGroup cornerPanel = table.getCornerPanel();
        ViewGroup headerPanel = table.getHeaderPanel();
        ViewGroup rowHeaderPanel = table.getRowHeaderPanel();
        ViewGroup contentPanel = table.getContentPanel();

        // Corner cell
        addTextView(getContext(), cornerPanel,
                getContext().getString(R.string.Configure_Live_CamearName),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, 0, 1);
        TextView cornerSep = addTextView(getContext(), cornerPanel, "", 0, 0, 0, colWidth + iconPadding, lineHeight, 0, rowHeight - lineHeight, 1);
        cornerSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        // Header cells
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Stream_Type),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_Record_MS_Resolution),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 1 + iconPadding * 1, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_Record_MS_FPS),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 2 + iconPadding * 2, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Bitrate),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 3 + iconPadding * 3, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_Record_RB_Audio),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 4 + iconPadding * 4, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_NVMS_Record_RecStream),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 5 + iconPadding * 5, 0, 1);
        // The header separator spans all six columns with their padding.
        TextView headerSep = addTextView(getContext(), headerPanel, "", 0, 0, 0, colWidth * 6 + iconPadding * 6, lineHeight, 0, rowHeight - lineHeight, 1);
        headerSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        table.setColumnCount(columns);

        // Build channel rows
        eventStreamDrops = new DropView[channelCount];
        eventQualityDrops = new DropView[channelCount];
        eventBitrateDrops = new DropView[channelCount];
        eventAudioDrops = new DropView[channelCount];
        // Row positions are relative to the table's panels, not to the page.
        int curY = 0;

        for(int ch = 0; ch < channelCount; ch++) {
            ChannelConfig chConfig = eventChannels.get(ch);

            // Channel name
            addTextView(getContext(), rowHeaderPanel, chConfig.name,
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, curY, 1);
            TextView rowSep = addTextView(getContext(), rowHeaderPanel, "", 0, 0, 0, colWidth, lineHeight, iconPadding, curY + rowHeight - lineHeight, 1);
            rowSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

            // Stream Type label
            TextView streamTypeLabel = addTextView(getContext(), contentPanel,
                    getResources().getString(R.string.Configure_Local_Main_Code_Stream),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 0 + iconPadding * 0, curY, 1);

            // Resolution options
            ArrayList<OptionItem> qualityOptions = new ArrayList<OptionItem>();
            // Resolution item ids are list positions; the stored resolution is selected by text,
            // and its maxFps bounds the frame-rate list.
            int resCount = chConfig.mainResolutions.size();
            int maxQuality = 0;
            for(int i = 0; i < resCount; i++) {
                String resValue = chConfig.mainResolutions.get(i).resolution;
                String currentRes = (recordMode == 0 ? chConfig.manualEventStream : chConfig.autoEventStream).resolution;
                if(resValue.equals(currentRes)) {
                    maxQuality = chConfig.mainResolutions.get(i).maxFps;
                }
                OptionItem opt = new OptionItem();
                opt.text = resValue;
                opt.id = i;
                qualityOptions.add(opt);
            }

            ArrayList<OptionItem> frameOptions = new ArrayList<OptionItem>();
            // Frame rates run from 1 to maxFps with ids equal to the rate, so the stored fps
            // selects by value; no matching resolution gives an empty list.
            for(int i = 0; i < maxQuality; i++) {
                OptionItem opt = new OptionItem();
                opt.text = String.valueOf(i + 1);
                opt.id = i + 1;
                frameOptions.add(opt);
            }

            ArrayList<OptionItem> bitrateOptions = new ArrayList<OptionItem>();
            StreamConfig streamConfig = recordMode == 0 ? chConfig.manualEventStream : chConfig.autoEventStream;
            // Bitrate items use the rate in Kbps as their id, so the stored bitrate selects by
            // value; a null list leaves the drop empty.
            ArrayList<Integer> bitrateList = pickBitrates(streamConfig.resolution, chConfig.encodeType, chConfig.mainBitrates, chConfig.mainQualityCaps);
            if(bitrateList != null) {
                int bitrateCount = bitrateList.size();
                for(int i = 0; i < bitrateCount; i++) {
                    int bitrate = bitrateList.get(i);
                    OptionItem opt = new OptionItem();
                    opt.text = bitrate + "Kbps";
                    opt.id = bitrate;
                    bitrateOptions.add(opt);
                }
            }

            ArrayList<OptionItem> audioOptions = new ArrayList<OptionItem>();
            // Audio ids: 0 for on and 1 for off; the save methods write "ON" for id 0.
            OptionItem audioOpen = new OptionItem();
            audioOpen.text = getContext().getResources().getString(R.string.Configure_NVMS_Record_Open);
            audioOpen.id = 0;
            audioOptions.add(audioOpen);
            OptionItem audioClose = new OptionItem();
            audioClose.text = getContext().getResources().getString(R.string.Configure_NVMS_Record_Close);
            audioClose.id = 1;
            audioOptions.add(audioClose);

            eventStreamDrops[ch] = addDropView(getContext(), contentPanel, colWidth, controlHeight,
                    colWidth + iconPadding, true, colWidth * 1 + iconPadding * 1,
                    curY + controlOffset, 2, qualityOptions.size());
            eventStreamDrops[ch].setReferenceView(canvasLayout);
            eventStreamDrops[ch].setValues(qualityOptions);
            eventStreamDrops[ch].selectByText(streamConfig.resolution);
            // Only the resolution drop gets an id and the listener, because changing it rebuilds
            // this row's frame-rate and bitrate lists.
            eventStreamDrops[ch].setId(30000 + ch);
            eventStreamDrops[ch].setItemInterface(itemListener);

            eventQualityDrops[ch] = addDropView(getContext(), contentPanel, colWidth, controlHeight,
                    colWidth, true, colWidth * 2 + iconPadding * 2,
                    curY + controlOffset, 2, frameOptions.size());
            eventQualityDrops[ch].setReferenceView(canvasLayout);
            eventQualityDrops[ch].setValues(frameOptions);
            eventQualityDrops[ch].selectById((recordMode == 0 ? chConfig.manualEventStream : chConfig.autoEventStream).fps);

            eventBitrateDrops[ch] = addDropView(getContext(), contentPanel, colWidth, controlHeight,
                    colWidth + iconPadding, true, colWidth * 3 + iconPadding * 3,
                    curY + controlOffset, 2, bitrateOptions.size());
            eventBitrateDrops[ch].setReferenceView(canvasLayout);
            eventBitrateDrops[ch].setValues(bitrateOptions);
            eventBitrateDrops[ch].selectById((recordMode == 0 ? chConfig.manualEventStream : chConfig.autoEventStream).bitrate);

            eventAudioDrops[ch] = addDropView(getContext(), contentPanel, colWidth, controlHeight,
                    colWidth, true, colWidth * 4 + iconPadding * 4,
                    curY + controlOffset, 2, audioOptions.size());
            eventAudioDrops[ch].setReferenceView(canvasLayout);
            eventAudioDrops[ch].setValues(audioOptions);
            eventAudioDrops[ch].selectById((recordMode == 0 ? chConfig.manualEventStream.audio : chConfig.autoEventStream.audio) ? 0 : 1);

            // Audio stays editable only when the channel's rule index is below the device's audio
            // channel count; e.g. a count of 4 allows indices 0 to 3, and a channel with no rule
            // counts as 0.
            if(capability != null) {
                int level = getRuleLevel(CaptureFrame.fromString(chConfig.id));
                eventAudioDrops[ch].setTextEnabled(level < capability.audioChannelCount);
            }

            // Dual Stream label
            TextView dualStreamLabel = addTextView(getContext(), contentPanel,
                    getContext().getString(R.string.Configure_NVMS_Record_Dual_Stream),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 5 + iconPadding * 5, curY, 1);
            dualStreamLabel.setGravity(17);

            // Row separator
            TextView rowSep2 = addTextView(getContext(), contentPanel, "", 0, 0, 0, table.getColumnCount() * (colWidth + iconPadding) - iconPadding, lineHeight, 0, curY + rowHeight - lineHeight, 1);
            rowSep2.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

            // Disable controls if the channel has no resolutions or is a recorder channel
            if(chConfig.mainResolutions.size() == 0 || isRecorderDevice(CaptureFrame.fromString(chConfig.id))) {
                // Rows with no resolutions or on recorder channels stay visible but not editable;
                // saveEventPage skips rows whose resolution drop is not click-enabled.
                streamTypeLabel.setTextColor(-7829368);
                eventStreamDrops[ch].setTextEnabled(false);
                eventQualityDrops[ch].setTextEnabled(false);
                eventBitrateDrops[ch].setTextEnabled(false);
                eventAudioDrops[ch].setTextEnabled(false);
                dualStreamLabel.setTextColor(-7829368);
            }

            curY += rowHeight;
        }

        table.setRowCount(channelCount);
        hideLoading(this);
    }

    /**
     * Builds the normal-record page with the same six-column table as the event page, reading
     * manualNormalStream or autoNormalStream by recordMode and using ids in the ID_MN_BASE band.
     */
    private void buildMotionPage() {
        showSaveWithTitle(currentTitle);

        if(canvasLayout != null) {
            canvasLayout.removeAllViews();
            removeView(canvasLayout);
            canvasLayout = null;
        }

        // No channels: toast and stop.
        int channelCount = mnChannels.size();
        if(channelCount == 0) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(this);
            return;
        }

        int pageWidth = viewWidth;
        int pageHeight = viewHeight - titleHeight;
        int colWidth = (int)((double)viewWidth * 0.3) - iconPadding;
        int paddingBottom = ScreenMetrics.screenHeight * 40 / 1136;
        int baseY = titleHeight;
        int columns = 6;

        canvasLayout = addLayout(getContext(), this, pageWidth, pageHeight, 0, baseY);
        canvasLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        FixedHeaderTable table = new FixedHeaderTable(getContext());
        table.setLayoutParams(new AbsoluteLayout.LayoutParams(pageWidth, pageHeight, 0, 0));
        table.initPanels(iconPadding + colWidth, rowHeight);
        table.setScrollPadding(ScreenMetrics.screenWidth * 10 / 640);
        canvasLayout.addView((View)table);

        ViewGroup cornerPanel = table.getCornerPanel();
        ViewGroup headerPanel = table.getHeaderPanel();
        ViewGroup rowHeaderPanel = table.getRowHeaderPanel();
        ViewGroup contentPanel = table.getContentPanel();

        // Corner cell
        addTextView(getContext(), cornerPanel,
                getContext().getString(R.string.Configure_Live_CamearName),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, 0, 1);
        TextView cornerSep = addTextView(getContext(), cornerPanel, "", 0, 0, 0, colWidth + iconPadding, lineHeight, 0, rowHeight - lineHeight, 1);
        cornerSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        // Header cells
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Stream_Type),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_Record_MS_Resolution),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 1 + iconPadding * 1, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_Record_MS_FPS),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 2 + iconPadding * 2, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Bitrate),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 3 + iconPadding * 3, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_Record_RB_Audio),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 4 + iconPadding * 4, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_NVMS_Record_RecStream),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 5 + iconPadding * 5, 0, 1);
        TextView headerSep = addTextView(getContext(), headerPanel, "", 0, 0, 0, colWidth * 6 + iconPadding * 6, lineHeight, 0, rowHeight - lineHeight, 1);
        headerSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        table.setColumnCount(columns);

        mnStreamDrops = new DropView[channelCount];
        mnQualityDrops = new DropView[channelCount];
        mnBitrateDrops = new DropView[channelCount];
        mnAudioDrops = new DropView[channelCount];
        int curY = 0;

        for(int ch = 0; ch < channelCount; ch++) {
            ChannelConfig chConfig = mnChannels.get(ch);

            // Channel name
            addTextView(getContext(), rowHeaderPanel, chConfig.name,
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, curY, 1);
            TextView rowSep = addTextView(getContext(), rowHeaderPanel, "", 0, 0, 0, colWidth, lineHeight, iconPadding, curY + rowHeight - lineHeight, 1);
            rowSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

            TextView streamTypeLabel = addTextView(getContext(), contentPanel,
                    getResources().getString(R.string.Configure_Local_Main_Code_Stream),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 0 + iconPadding * 0, curY, 1);

            ArrayList<OptionItem> qualityOptions = new ArrayList<OptionItem>();
            int resCount = chConfig.mainResolutions.size();
            int maxQuality = 0;
            for(int i = 0; i < resCount; i++) {
                String resValue = chConfig.mainResolutions.get(i).resolution;
                // The current resolution supplies maxFps for the frame-rate list.
                String currentRes = (recordMode == 0 ? chConfig.manualNormalStream : chConfig.autoNormalStream).resolution;
                if(resValue.equals(currentRes)) {
                    maxQuality = chConfig.mainResolutions.get(i).maxFps;
                }
                OptionItem opt = new OptionItem();
                opt.text = resValue;
                opt.id = i;
                qualityOptions.add(opt);
            }

            ArrayList<OptionItem> frameOptions = new ArrayList<OptionItem>();
            for(int i = 0; i < maxQuality; i++) {
                OptionItem opt = new OptionItem();
                opt.text = String.valueOf(i + 1);
                opt.id = i + 1;
                frameOptions.add(opt);
            }

            ArrayList<OptionItem> bitrateOptions = new ArrayList<OptionItem>();
            StreamConfig streamConfig = recordMode == 0 ? chConfig.manualNormalStream : chConfig.autoNormalStream;
            ArrayList<Integer> bitrateList = pickBitrates(streamConfig.resolution, chConfig.encodeType, chConfig.mainBitrates, chConfig.mainQualityCaps);
            if(bitrateList != null) {
                int bitrateCount = bitrateList.size();
                for(int i = 0; i < bitrateCount; i++) {
                    int bitrate = bitrateList.get(i);
                    OptionItem opt = new OptionItem();
                    opt.text = bitrate + "Kbps";
                    opt.id = bitrate;
                    bitrateOptions.add(opt);
                }
            }

            ArrayList<OptionItem> audioOptions = new ArrayList<OptionItem>();
            OptionItem audioOpen = new OptionItem();
            audioOpen.text = getContext().getString(R.string.Configure_NVMS_Record_Open);
            audioOpen.id = 0;
            audioOptions.add(audioOpen);
            OptionItem audioClose = new OptionItem();
            audioClose.text = getContext().getString(R.string.Configure_NVMS_Record_Close);
            audioClose.id = 1;
            audioOptions.add(audioClose);

            mnStreamDrops[ch] = addDropView(getContext(), contentPanel, colWidth, controlHeight,
                    colWidth + iconPadding, true, colWidth * 1 + iconPadding * 1,
                    curY + controlOffset, 2, qualityOptions.size());
            mnStreamDrops[ch].setReferenceView(canvasLayout);
            mnStreamDrops[ch].setValues(qualityOptions);
            mnStreamDrops[ch].selectByText(streamConfig.resolution);
            // The id places this drop in itemListener's normal-record branch.
            mnStreamDrops[ch].setId(40000 + ch);
            mnStreamDrops[ch].setItemInterface(itemListener);

            mnQualityDrops[ch] = addDropView(getContext(), contentPanel, colWidth, controlHeight,
                    colWidth, true, colWidth * 2 + iconPadding * 2,
                    curY + controlOffset, 2, frameOptions.size());
            mnQualityDrops[ch].setReferenceView(canvasLayout);
            mnQualityDrops[ch].setValues(frameOptions);
            mnQualityDrops[ch].selectById((recordMode == 0 ? chConfig.manualNormalStream : chConfig.autoNormalStream).fps);

            mnBitrateDrops[ch] = addDropView(getContext(), contentPanel, colWidth, controlHeight,
                    colWidth + iconPadding, true, colWidth * 3 + iconPadding * 3,
                    curY + controlOffset, 2, bitrateOptions.size());
            mnBitrateDrops[ch].setReferenceView(canvasLayout);
            mnBitrateDrops[ch].setValues(bitrateOptions);
            mnBitrateDrops[ch].selectById((recordMode == 0 ? chConfig.manualNormalStream : chConfig.autoNormalStream).bitrate);

            mnAudioDrops[ch] = addDropView(getContext(), contentPanel, colWidth, controlHeight,
                    colWidth, true, colWidth * 4 + iconPadding * 4,
                    curY + controlOffset, 2, audioOptions.size());
            mnAudioDrops[ch].setReferenceView(canvasLayout);
            mnAudioDrops[ch].setValues(audioOptions);
            mnAudioDrops[ch].selectById((recordMode == 0 ? chConfig.manualNormalStream.audio : chConfig.autoNormalStream.audio) ? 0 : 1);

            // Same audio rule as the event page.
            if(capability != null) {
                int level = getRuleLevel(CaptureFrame.fromString(chConfig.id));
                mnAudioDrops[ch].setTextEnabled(level < capability.audioChannelCount);
            }

            TextView dualStreamLabel = addTextView(getContext(), contentPanel,
                    getContext().getString(R.string.Configure_NVMS_Record_Dual_Stream),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 5 + iconPadding * 5, curY, 1);

            TextView rowSep2 = addTextView(getContext(), contentPanel, "", 0, 0, 0, table.getColumnCount() * (colWidth + iconPadding) - iconPadding, lineHeight, 0, curY + rowHeight - lineHeight, 1);
            rowSep2.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

            // Rows set here as not editable are skipped by saveMotionPage.
            if(chConfig.mainResolutions.size() == 0 || isRecorderDevice(CaptureFrame.fromString(chConfig.id))) {
                streamTypeLabel.setTextColor(-7829368);
                mnStreamDrops[ch].setTextEnabled(false);
                mnQualityDrops[ch].setTextEnabled(false);
                mnBitrateDrops[ch].setTextEnabled(false);
                mnAudioDrops[ch].setTextEnabled(false);
                dualStreamLabel.setTextColor(-7829368);
            }

            curY += rowHeight;
        }

        table.setRowCount(channelCount);
        hideLoading(this);
    }

    /**
     * Builds the sub-stream page as a four-column table (type, resolution, frame rate, bitrate)
     * with no audio column, reading subStream and the channel's sub-stream resolution and bitrate
     * data.
     */
    private void buildSubPage() {
        showSaveWithTitle(currentTitle);

        if(canvasLayout != null) {
            canvasLayout.removeAllViews();
            removeView(canvasLayout);
            canvasLayout = null;
        }

        int channelCount = subChannels.size();
        if(channelCount == 0) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(this);
            return;
        }

        int pageWidth = viewWidth;
        int pageHeight = viewHeight - titleHeight;
        int colWidth = (int)((double)viewWidth * 0.3) - iconPadding;
        int paddingBottom = ScreenMetrics.screenHeight * 40 / 1136;
        int baseY = titleHeight;
        int columns = 4;

        canvasLayout = addLayout(getContext(), this, pageWidth, pageHeight, 0, baseY);
        canvasLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        FixedHeaderTable table = new FixedHeaderTable(getContext());
        table.setLayoutParams(new AbsoluteLayout.LayoutParams(pageWidth, pageHeight, 0, 0));
        table.initPanels(iconPadding + colWidth, rowHeight);
        table.setScrollPadding(ScreenMetrics.screenWidth * 10 / 640);
        canvasLayout.addView((View)table);

        ViewGroup cornerPanel = table.getCornerPanel();
        ViewGroup headerPanel = table.getHeaderPanel();
        ViewGroup rowHeaderPanel = table.getRowHeaderPanel();
        ViewGroup contentPanel = table.getContentPanel();

        addTextView(getContext(), cornerPanel,
                getContext().getString(R.string.Configure_Live_CamearName),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, 0, 1);
        TextView cornerSep = addTextView(getContext(), cornerPanel, "", 0, 0, 0, colWidth + iconPadding, lineHeight, 0, rowHeight - lineHeight, 1);
        cornerSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Stream_Type),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_Record_MS_Resolution),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 1 + iconPadding * 1, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_Record_MS_FPS),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 2 + iconPadding * 2, 0, 1);
        addTextView(getContext(), headerPanel,
                getContext().getString(R.string.Configure_NVMS_Record_Bitrate),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 3 + iconPadding * 3, 0, 1);
        TextView headerSep = addTextView(getContext(), headerPanel, "", 0, 0, 0, colWidth * 4 + iconPadding * 4, lineHeight, 0, rowHeight - lineHeight, 1);
        headerSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        table.setColumnCount(columns);

        subStreamChannelDrops = new DropView[channelCount];
        subQualityDrops = new DropView[channelCount];
        subBitrateDrops = new DropView[channelCount];
        int curY = 0;

        for(int ch = 0; ch < channelCount; ch++) {
            ChannelConfig chConfig = subChannels.get(ch);

            ArrayList<OptionItem> resOptions = new ArrayList<OptionItem>();
            // Uses subResolutions; a channel with none gets an empty drop and is disabled below.
            int resCount = chConfig.subResolutions.size();
            int maxQuality = 0;
            for(int i = 0; i < resCount; i++) {
                String resValue = chConfig.subResolutions.get(i).resolution;
                if(resValue.equals(chConfig.subStream.resolution)) {
                    maxQuality = chConfig.subResolutions.get(i).maxFps;
                }
                OptionItem opt = new OptionItem();
                opt.text = resValue;
                opt.id = i;
                resOptions.add(opt);
            }

            ArrayList<OptionItem> frameOptions = new ArrayList<OptionItem>();
            for(int i = 0; i < maxQuality; i++) {
                OptionItem opt = new OptionItem();
                opt.text = String.valueOf(i + 1);
                opt.id = i + 1;
                frameOptions.add(opt);
            }

            ArrayList<OptionItem> bitrateOptions = new ArrayList<OptionItem>();
            StreamConfig streamConfig = chConfig.subStream;
            // Sub-stream bitrates come from subBitrates and subQualityCaps.
            ArrayList<Integer> bitrateList = pickBitrates(streamConfig.resolution, chConfig.encodeType, chConfig.subBitrates, chConfig.subQualityCaps);
            if(bitrateList != null) {
                int bitrateCount = bitrateList.size();
                for(int i = 0; i < bitrateCount; i++) {
                    int bitrate = bitrateList.get(i);
                    OptionItem opt = new OptionItem();
                    opt.text = bitrate + "Kbps";
                    opt.id = bitrate;
                    bitrateOptions.add(opt);
                }
            }

            addTextView(getContext(), rowHeaderPanel, chConfig.name,
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, curY, 1);
            TextView rowSep = addTextView(getContext(), rowHeaderPanel, "", 0, 0, 0, colWidth, lineHeight, iconPadding, curY + rowHeight - lineHeight, 1);
            rowSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

            // Any type string other than "main" shows the sub-stream label.
            String streamLabel = chConfig.subStream.type.equals("main") ?
                    getContext().getString(R.string.Configure_Local_Main_Code_Stream) :
                    getContext().getString(R.string.Configure_NVMS_Record_Sub_Stream);
            TextView streamTypeLabel = addTextView(getContext(), contentPanel, streamLabel,
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 0 + 0, curY, 1);

            subStreamChannelDrops[ch] = addDropView(getContext(), contentPanel, colWidth, controlHeight,
                    colWidth + iconPadding, true, colWidth * 1 + iconPadding * 1,
                    curY + controlOffset, 2, resOptions.size());
            subStreamChannelDrops[ch].setReferenceView(canvasLayout);
            subStreamChannelDrops[ch].setValues(resOptions);
            subStreamChannelDrops[ch].selectByText(chConfig.subStream.resolution);
            // The id places this drop in itemListener's sub-stream branch.
            subStreamChannelDrops[ch].setId(50000 + ch);
            subStreamChannelDrops[ch].setItemInterface(itemListener);

            subQualityDrops[ch] = addDropView(getContext(), contentPanel, colWidth, controlHeight,
                    colWidth, true, colWidth * 2 + iconPadding * 2,
                    curY + controlOffset, 2, frameOptions.size());
            subQualityDrops[ch].setReferenceView(canvasLayout);
            subQualityDrops[ch].setValues(frameOptions);
            subQualityDrops[ch].selectById(chConfig.subStream.fps);

            subBitrateDrops[ch] = addDropView(getContext(), contentPanel, colWidth, controlHeight,
                    colWidth + iconPadding, true, colWidth * 3 + iconPadding * 3,
                    curY + controlOffset, 2, bitrateOptions.size());
            subBitrateDrops[ch].setReferenceView(canvasLayout);
            subBitrateDrops[ch].setValues(bitrateOptions);
            subBitrateDrops[ch].selectById(chConfig.subStream.bitrate);

            TextView rowSep2 = addTextView(getContext(), contentPanel, "", 0, 0, 0, table.getColumnCount() * (colWidth + iconPadding) - iconPadding, lineHeight, 0, curY + rowHeight - lineHeight, 1);
            rowSep2.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

            // Disabled rows are left out by saveSubPage.
            if(resOptions.size() == 0 || isRecorderDevice(CaptureFrame.fromString(chConfig.id))) {
                subStreamChannelDrops[ch].setTextEnabled(false);
                subQualityDrops[ch].setTextEnabled(false);
                subBitrateDrops[ch].setTextEnabled(false);
                streamTypeLabel.setTextColor(-7829368);
            }

            curY += rowHeight;
        }

        table.setRowCount(channelCount);
        hideLoading(this);
    }

    /**
     * Builds the confirmation dialog shown after a trigger is tapped, from the 4121 reply in
     * channels. It holds an event-stream table from autoEventStream and, for types whose tag
     * contains "INTENSIVE", a second normal-stream table from autoNormalStream with tabs to switch
     * between them. OK stages the settings through confirmTrigger, and Cancel restores the old
     * trigger.
     */
    private void buildNormalPage() {
        selectedCheck.getId();
        // The tag is the registry type id or auto-mode string of the tapped trigger.
        String typeId = (String)selectedCheck.getTag();
        int channelCount = channels.size();

        if(channelCount == 0) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(this);
            return;
        }

        // Dual-stream types need both ae and an settings; the others only ae.
        boolean isDualStream = typeId.contains("INTENSIVE");
        // Each header row takes controlHeight off the table height; e.g. rowHeight 110 and
        // controlHeight 70 give a page of 880 and tables of 670 for dual types or 740 otherwise.
        int headerRows = isDualStream ? 3 : 2;
        int pageWidth = viewWidth;
        // The dialog content is fixed at eight rows high whatever the channel count.
        int pageHeight = rowHeight * 8;
        int colWidth = (int)((double)viewWidth * 0.3) - iconPadding;
        int paddingBottom = ScreenMetrics.screenHeight * 40 / 1136;

        // This panel is never added to this view; it becomes the dialog's content.
        BaseView contentPanel = new BaseView(getContext());
        contentPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(pageWidth, pageHeight, 0, 0));
        contentPanel.setBackgroundColor(getResources().getColor(R.color.common_background_single));
        int baseY = 0;

        // Dual stream tabs
        if(isDualStream) {
            String eventTypeName = RecordTypeRegistry.INSTANCE.getDisplayName(typeId);
            normalTab = addTextView(getContext(), contentPanel,
                    getContext().getString(R.string.Configure_NVMS_Record_Normal_Rec),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, pageWidth / 2, controlHeight, 0, 0, 1);
            normalTab.setGravity(17);
            // The normal tab starts highlighted because the normal table starts visible.
            normalTab.setBackgroundColor(Color.argb(122, 200, 200, 200));
            // Shows the normal table, hides the event one and moves the highlight.
            normalTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalPanel.setVisibility(0);
                    eventPanel.setVisibility(4);
                    normalTab.setBackgroundColor(Color.argb(122, 200, 200, 200));
                    eventTab.setBackgroundColor(0);
                }
            });

            eventTab = addTextView(getContext(), contentPanel, eventTypeName,
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, pageWidth / 2, controlHeight, pageWidth / 2, 0, 1);
            eventTab.setGravity(17);
            // Shows the event table, hides the normal one and moves the highlight.
            eventTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalPanel.setVisibility(4);
                    eventPanel.setVisibility(0);
                    normalTab.setBackgroundColor(0);
                    eventTab.setBackgroundColor(Color.argb(122, 200, 200, 200));
                }
            });
            // Tables start below the tab strip.
            baseY = 0 + controlHeight;
        }

        // Normal stream table
        int tableHeight = pageHeight - controlHeight * headerRows;
        // Both tables share size and position, so only visibility tells them apart.
        normalPanel = new FixedHeaderTable(getContext());
        normalPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(pageWidth, tableHeight, 0, baseY));
        normalPanel.initPanels(colWidth + iconPadding, rowHeight);
        normalPanel.setScrollPadding(ScreenMetrics.screenWidth * 10 / 640);
        contentPanel.addView((View)normalPanel);

        ViewGroup normalCorner = normalPanel.getCornerPanel();
        ViewGroup normalHeader = normalPanel.getHeaderPanel();
        ViewGroup normalRowHeader = normalPanel.getRowHeaderPanel();
        ViewGroup normalContent = normalPanel.getContentPanel();

        // Event stream table
        eventPanel = new FixedHeaderTable(getContext());
        eventPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(pageWidth, tableHeight, 0, baseY));
        eventPanel.initPanels(colWidth + iconPadding, rowHeight);
        eventPanel.setScrollPadding(ScreenMetrics.screenWidth * 10 / 640);
        contentPanel.addView((View)eventPanel);

        ViewGroup eventCorner = eventPanel.getCornerPanel();
        ViewGroup eventHeader = eventPanel.getHeaderPanel();
        ViewGroup eventRowHeader = eventPanel.getRowHeaderPanel();
        ViewGroup eventContent = eventPanel.getContentPanel();

        // Event stream headers
        addTextView(getContext(), eventCorner,
                getContext().getString(R.string.Configure_Live_CamearName),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, 0, 1);
        TextView eventCornerSep = addTextView(getContext(), eventCorner, "", 0, 0, 0, colWidth + iconPadding, lineHeight, 0, rowHeight - lineHeight, 1);
        eventCornerSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        addTextView(getContext(), eventHeader,
                getContext().getString(R.string.Configure_NVMS_Record_Stream_Type),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, iconPadding, 0, 1);
        addTextView(getContext(), eventHeader,
                getContext().getString(R.string.Configure_Record_MS_Resolution),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 1 + iconPadding * 1, 0, 1);
        addTextView(getContext(), eventHeader,
                getContext().getString(R.string.Configure_Record_MS_FPS),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 2 + iconPadding * 2, 0, 1);
        addTextView(getContext(), eventHeader,
                getContext().getString(R.string.Configure_NVMS_Record_Bitrate),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 3 + iconPadding * 3, 0, 1);
        addTextView(getContext(), eventHeader,
                getContext().getString(R.string.Configure_Record_RB_Audio),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 4 + iconPadding * 4, 0, 1);
        addTextView(getContext(), eventHeader,
                getContext().getString(R.string.Configure_NVMS_Record_RecStream),
                getContext().getResources().getColor(R.color.common_text),
                ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 5 + iconPadding * 5, 0, 1);
        TextView eventHeaderSep = addTextView(getContext(), eventHeader, "", 0, 0, 0, colWidth * 6 + iconPadding * 6, lineHeight, 0, rowHeight - lineHeight, 1);
        eventHeaderSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        // The event table always has six columns; the normal table gets headers and a column count
        // only for dual types.
        eventPanel.setColumnCount(6);

        // Normal stream headers
        if(isDualStream) {
            addTextView(getContext(), normalCorner,
                    getContext().getString(R.string.Configure_Live_CamearName),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, 0, 1);
            TextView cornerSep = addTextView(getContext(), normalCorner, "", 0, 0, 0, colWidth + iconPadding, lineHeight, 0, rowHeight - lineHeight, 1);
            cornerSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

            addTextView(getContext(), normalHeader,
                    getContext().getString(R.string.Configure_NVMS_Record_Stream_Type),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, iconPadding, 0, 1).setGravity(17);
            addTextView(getContext(), normalHeader,
                    getContext().getString(R.string.Configure_Record_MS_Resolution),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 1 + iconPadding * 1, 0, 1).setGravity(17);
            addTextView(getContext(), normalHeader,
                    getContext().getString(R.string.Configure_Record_MS_FPS),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 2 + iconPadding * 2, 0, 1).setGravity(17);
            addTextView(getContext(), normalHeader,
                    getContext().getString(R.string.Configure_NVMS_Record_Bitrate),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 3 + iconPadding * 3, 0, 1).setGravity(17);
            addTextView(getContext(), normalHeader,
                    getContext().getString(R.string.Configure_Record_RB_Audio),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 4 + iconPadding * 4, 0, 1).setGravity(17);
            addTextView(getContext(), normalHeader,
                    getContext().getString(R.string.Configure_NVMS_Record_RecStream),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 5 + iconPadding * 5, 0, 1).setGravity(17);
            TextView normalHeaderSep = addTextView(getContext(), normalHeader, "", 0, 0, 0, colWidth * 6 + iconPadding * 6, lineHeight, 0, rowHeight - lineHeight, 1);
            normalHeaderSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

            normalPanel.setColumnCount(6);
            // Dual types open on the normal table.
            eventPanel.setVisibility(4);
        } else {
            // Single-stream types show only the event table.
            normalPanel.setVisibility(4);
        }

        // Build channel rows
        mainStreamDrops = new DropView[channelCount];
        // Arrays are sized to channels; the normal-stream arrays are created only for dual types.
        mainQualityDrops = new DropView[channelCount];
        mainBitrateDrops = new DropView[channelCount];
        mainAudioDrops = new DropView[channelCount];
        if(isDualStream) {
            subStreamDrops = new DropView[channelCount];
            subQualityDrops2 = new DropView[channelCount];
            subBitrateDrops2 = new DropView[channelCount];
            subAudioDrops = new DropView[channelCount];
        }

        int curY = 0;
        for(int ch = 0; ch < channelCount; ch++) {
            ChannelConfig chConfig = channels.get(ch);

            // Populate resolution options
            ArrayList<OptionItem> resOptions = new ArrayList<OptionItem>();
            int resCount = chConfig.mainResolutions.size();
            int maxQuality = 0;
            for(int i = 0; i < resCount; i++) {
                String resValue = chConfig.mainResolutions.get(i).resolution;
                // Event rows read autoEventStream whatever recordMode is.
                if(resValue.equals(chConfig.autoEventStream.resolution)) {
                    maxQuality = chConfig.mainResolutions.get(i).maxFps;
                }
                OptionItem opt = new OptionItem();
                opt.text = resValue;
                opt.id = i;
                resOptions.add(opt);
            }

            // Populate frame rate options
            ArrayList<OptionItem> frameOptions = new ArrayList<OptionItem>();
            for(int i = 0; i < maxQuality; i++) {
                OptionItem opt = new OptionItem();
                opt.text = String.valueOf(i + 1);
                opt.id = i + 1;
                frameOptions.add(opt);
            }

            // Populate bitrate options
            ArrayList<OptionItem> bitrateOptions = new ArrayList<OptionItem>();
            ArrayList<Integer> bitrateList = pickBitrates(chConfig.autoEventStream.resolution, chConfig.encodeType, chConfig.mainBitrates, chConfig.mainQualityCaps);
            if(bitrateList != null) {
                int bitrateCount = bitrateList.size();
                for(int i = 0; i < bitrateCount; i++) {
                    int bitrate = bitrateList.get(i);
                    OptionItem opt = new OptionItem();
                    opt.text = bitrate + "Kbps";
                    opt.id = bitrate;
                    bitrateOptions.add(opt);
                }
            }

            // Populate audio options
            ArrayList<OptionItem> audioOptions = new ArrayList<OptionItem>();
            OptionItem audioOpen = new OptionItem();
            audioOpen.text = getContext().getString(R.string.Configure_NVMS_Record_Open);
            audioOpen.id = 0;
            audioOptions.add(audioOpen);
            OptionItem audioClose = new OptionItem();
            audioClose.text = getContext().getString(R.string.Configure_NVMS_Record_Close);
            audioClose.id = 1;
            audioOptions.add(audioClose);

            // Channel name in event panel
            addTextView(getContext(), eventRowHeader, chConfig.name,
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, curY, 1).setGravity(17);

            String streamTypeStr = chConfig.autoEventStream.type.equals("main") ?
                    getContext().getString(R.string.Configure_Local_Main_Code_Stream) :
                    (chConfig.autoEventStream.type.equals("") ? "" :
                            getContext().getString(R.string.Configure_NVMS_Record_Sub_Stream));
            TextView streamTypeLabel = addTextView(getContext(), eventContent, streamTypeStr,
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 0 + iconPadding * 0, curY, 1);
            streamTypeLabel.setGravity(17);

            mainStreamDrops[ch] = addDropView(getContext(), eventContent, colWidth, controlHeight,
                    colWidth + iconPadding, true, colWidth * 1 + iconPadding * 1,
                    curY + controlOffset, 2, resOptions.size());
            mainStreamDrops[ch].setReferenceView(contentPanel);
            mainStreamDrops[ch].setValues(resOptions);
            mainStreamDrops[ch].selectByText(chConfig.autoEventStream.resolution);
            mainStreamDrops[ch].setItemInterface(itemListener);
            // Ids 10100+row route changes to itemListener's first channel branch.
            mainStreamDrops[ch].setId(10100 + ch);

            mainQualityDrops[ch] = addDropView(getContext(), eventContent, colWidth, controlHeight,
                    colWidth, true, colWidth * 2 + iconPadding * 2,
                    curY + controlOffset, 2, frameOptions.size());
            mainQualityDrops[ch].setReferenceView(contentPanel);
            mainQualityDrops[ch].setValues(frameOptions);
            mainQualityDrops[ch].selectById(chConfig.autoEventStream.fps);

            mainBitrateDrops[ch] = addDropView(getContext(), eventContent, colWidth, controlHeight,
                    colWidth + iconPadding, true, colWidth * 3 + iconPadding * 3,
                    curY + controlOffset, 2, bitrateOptions.size());
            mainBitrateDrops[ch].setReferenceView(contentPanel);
            mainBitrateDrops[ch].setValues(bitrateOptions);
            mainBitrateDrops[ch].selectById(chConfig.autoEventStream.bitrate);

            mainAudioDrops[ch] = addDropView(getContext(), eventContent, colWidth, controlHeight,
                    colWidth, true, colWidth * 4 + iconPadding * 4,
                    curY + controlOffset, 2, audioOptions.size());
            mainAudioDrops[ch].setReferenceView(contentPanel);
            mainAudioDrops[ch].setValues(audioOptions);
            mainAudioDrops[ch].selectById(chConfig.autoEventStream.audio ? 0 : 1);

            // Same audio rule as the event page.
            if(capability != null) {
                int level = getRuleLevel(CaptureFrame.fromString(chConfig.id));
                mainAudioDrops[ch].setTextEnabled(level < capability.audioChannelCount);
            }

            TextView dualLabel = addTextView(getContext(), eventContent,
                    getContext().getString(R.string.Configure_NVMS_Record_Dual_Stream),
                    getContext().getResources().getColor(R.color.common_text),
                    ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 5 + iconPadding * 5, curY, 1);
            dualLabel.setGravity(17);

            // Rows with no resolutions or on recorder channels are left out by buildSaveXml.
            if(resOptions.size() == 0 || isRecorderDevice(CaptureFrame.fromString(chConfig.id))) {
                streamTypeLabel.setTextColor(-7829368);
                mainStreamDrops[ch].setTextEnabled(false);
                mainQualityDrops[ch].setTextEnabled(false);
                mainBitrateDrops[ch].setTextEnabled(false);
                mainAudioDrops[ch].setTextEnabled(false);
                dualLabel.setTextColor(-7829368);
            }

            if(isDualStream) {
                // Build dual-stream normal row
                ArrayList<OptionItem> eventResOptions = new ArrayList<OptionItem>();
                // maxQuality keeps the event row's value unless some resolution matches
                // autoNormalStream.
                int eventResCount = chConfig.mainResolutions.size();
                for(int i = 0; i < eventResCount; i++) {
                    String resValue = chConfig.mainResolutions.get(i).resolution;
                    if(resValue.equals(chConfig.autoNormalStream.resolution)) {
                        maxQuality = chConfig.mainResolutions.get(i).maxFps;
                    }
                    OptionItem opt = new OptionItem();
                    opt.text = resValue;
                    opt.id = i;
                    eventResOptions.add(opt);
                }

                ArrayList<OptionItem> eventFrameOptions = new ArrayList<OptionItem>();
                for(int i = 0; i < maxQuality; i++) {
                    OptionItem opt = new OptionItem();
                    opt.text = String.valueOf(i + 1);
                    opt.id = i + 1;
                    eventFrameOptions.add(opt);
                }

                ArrayList<OptionItem> eventBitrateOptions = new ArrayList<OptionItem>();
                ArrayList<Integer> eventBitrateList = pickBitrates(chConfig.autoNormalStream.resolution, chConfig.encodeType, chConfig.mainBitrates, chConfig.mainQualityCaps);
                if(eventBitrateList != null) {
                    int eventBitrateCount = eventBitrateList.size();
                    for(int i = 0; i < eventBitrateCount; i++) {
                        int bitrate = eventBitrateList.get(i);
                        OptionItem opt = new OptionItem();
                        opt.text = bitrate + "Kbps";
                        opt.id = bitrate;
                        eventBitrateOptions.add(opt);
                    }
                }

                // Channel name in normal panel
                addTextView(getContext(), normalRowHeader, chConfig.name,
                        getContext().getResources().getColor(R.color.common_text),
                        ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, 0, curY, 1).setGravity(17);

                TextView eventStreamLabel = addTextView(getContext(), normalContent,
                        getContext().getString(R.string.Configure_Local_Main_Code_Stream),
                        getContext().getResources().getColor(R.color.common_text),
                        ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 0 + iconPadding * 0, curY, 1);
                eventStreamLabel.setGravity(17);

                subStreamDrops[ch] = addDropView(getContext(), normalContent, colWidth, controlHeight,
                        colWidth, true, colWidth * 1 + iconPadding * 1,
                        curY + controlOffset, 2, eventResOptions.size());
                subStreamDrops[ch].setReferenceView(contentPanel);
                subStreamDrops[ch].setValues(eventResOptions);
                subStreamDrops[ch].selectByText(chConfig.autoNormalStream.resolution);
                subStreamDrops[ch].setItemInterface(itemListener);
                // Ids 10200+row route changes to itemListener's second channel branch.
                subStreamDrops[ch].setId(10200 + ch);

                subQualityDrops2[ch] = addDropView(getContext(), normalContent, colWidth, controlHeight,
                        colWidth, true, colWidth * 2 + iconPadding * 2,
                        curY + controlOffset, 2, eventFrameOptions.size());
                subQualityDrops2[ch].setReferenceView(contentPanel);
                subQualityDrops2[ch].setValues(eventFrameOptions);
                subQualityDrops2[ch].selectById(chConfig.autoNormalStream.fps);

                subBitrateDrops2[ch] = addDropView(getContext(), normalContent, colWidth, controlHeight,
                        colWidth, true, colWidth * 3 + iconPadding * 3,
                        curY + controlOffset, 2, eventBitrateOptions.size());
                subBitrateDrops2[ch].setReferenceView(contentPanel);
                subBitrateDrops2[ch].setValues(eventBitrateOptions);
                subBitrateDrops2[ch].selectById(chConfig.autoNormalStream.bitrate);

                subAudioDrops[ch] = addDropView(getContext(), normalContent, colWidth, controlHeight,
                        colWidth, true, colWidth * 4 + iconPadding * 4,
                        curY + controlOffset, 2, audioOptions.size());
                subAudioDrops[ch].setReferenceView(contentPanel);
                subAudioDrops[ch].setValues(audioOptions);
                subAudioDrops[ch].selectById(chConfig.autoNormalStream.audio ? 0 : 1);

                if(capability != null) {
                    int level = getRuleLevel(CaptureFrame.fromString(chConfig.id));
                    subAudioDrops[ch].setTextEnabled(level < capability.audioChannelCount);
                }

                TextView eventDualLabel = addTextView(getContext(), normalContent,
                        getContext().getString(R.string.Configure_NVMS_Record_Dual_Stream),
                        getContext().getResources().getColor(R.color.common_text),
                        ScreenMetrics.textSizeMedium, 17, colWidth, rowHeight, colWidth * 5 + iconPadding * 5, curY, 1);
                eventDualLabel.setGravity(17);

                // Disabled normal rows still sit beside event rows; buildSaveXml decides inclusion
                // from the event row's drop only.
                if(eventResOptions.size() == 0 || isRecorderDevice(CaptureFrame.fromString(chConfig.id))) {
                    eventStreamLabel.setTextColor(-7829368);
                    subStreamDrops[ch].setTextEnabled(false);
                    subQualityDrops2[ch].setTextEnabled(false);
                    subBitrateDrops2[ch].setTextEnabled(false);
                    subAudioDrops[ch].setTextEnabled(false);
                    eventDualLabel.setTextColor(-7829368);
                }
            }

            curY += rowHeight;
        }

        // Bottom row with OK/Cancel buttons
        int tableH = eventPanel.getLayoutParams().height;
        // Buttons sit just below the table, one row lower for dual types; e.g. 670+110 = 780 for
        // dual, 740 otherwise.
        int buttonY = isDualStream ? tableH + rowHeight : tableH;

        TextView bottomSep = addTextView(getContext(), contentPanel, "", 0, 0, 0, pageWidth, lineHeight, 0, buttonY - lineHeight, 1);
        bottomSep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        int btnWidth = (int)((double)pageWidth * 0.3);
        // Spacing splits the leftover width in three; with pageWidth 1080, buttons are 324 wide,
        // spacing is 144, OK starts at 144 and Cancel at 612, leaving 144 between them.
        int btnSpacing = (pageWidth - btnWidth * 2) / 3;

        Button okBtn = addButton(getContext(), contentPanel,
                getContext().getString(R.string.Configure_Alarm_Trigger_OK),
                btnWidth, controlHeight, btnSpacing, buttonY + controlOffset, 1);
        okBtn.setGravity(17);
        okBtn.setTextColor(getContext().getResources().getColor(R.color.common_text));
        okBtn.setTextSize(ScreenMetrics.textSizeMedium);
        okBtn.setId(ID_CONFIRM_OK);
        okBtn.setOnClickListener(buttonListener);

        Button cancelBtn = addButton(getContext(), contentPanel,
                getContext().getString(R.string.Free_Version_Alert_Cancel),
                btnWidth, controlHeight, pageWidth - btnWidth - btnSpacing, buttonY + controlOffset, 1);
        cancelBtn.setGravity(17);
        cancelBtn.setTextColor(getContext().getResources().getColor(R.color.common_text));
        cancelBtn.setTextSize(ScreenMetrics.textSizeMedium);
        cancelBtn.setId(ID_CONFIRM_CANCEL);
        cancelBtn.setOnClickListener(buttonListener);

        // A dialog left from an earlier trigger tap is closed first.
        if(confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        confirmDialog = new Dialog(getContext(), R.style.MyDialog);
        confirmDialog.setContentView((View)contentPanel);
        // Back and outside touches do nothing, so the trigger ends up either confirmed or restored
        // by a button.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
        hideLoading(this);
    }

    /**
     * Commits the tapped trigger as the confirmed one and stages its encode XML; nothing is sent
     * until the model page is saved.
     */
    private void confirmTrigger() {
        // The id minus ID_TRIGGER_BASE gives the row.
        selectedTriggerIndex = selectedCheck.getId() - 10001;
        buildSaveXml();
    }

    /**
     * Unchecks the tapped switch and rechecks the last confirmed one, so the radio group matches
     * selectedTriggerIndex again.
     */
    private void selectTrigger() {
        selectedCheck.setChecked(false);
        triggerChecks[selectedTriggerIndex].setChecked(true);
        selectedCheck = triggerChecks[selectedTriggerIndex];
    }

    /**
     * Returns the first index whose string equals target; a missing target returns 0, so the first
     * entry is selected. Entries must be non-null.
     */
    private int indexOfValue(String[] values, String target) {
        for(int i = 0; i < values.length; i++) {
            if(values[i].equals(target))
                return i;
        }
        return 0;
    }

    /**
     * Display name for auto-mode strings in the simple layout; "EVENT", "INTENSIVE_EVENT" and
     * unknown strings give an empty label.
     */
    private String getRecordTypeName(String eventType) {
        String result = "";
        if(eventType.equals("MOTION"))
            result = getContext().getString(R.string.Configure_NVMS_Record_Motion_Rec);
        else if(eventType.equals("ALARM"))
            result = getContext().getString(R.string.Configure_NVMS_Record_Sensor_Rec);
        else if(eventType.equals("MOTION_ALARM"))
            result = getContext().getString(R.string.Configure_NVMS_Record_Motion_Sensor_Rec);
        else if(eventType.equals("INTENSIVE_MOTION"))
            result = getContext().getString(R.string.Configure_NVMS_Record_Enhanced_Motion_Rec);
        else if(eventType.equals("INTENSIVE_ALARM"))
            result = getContext().getString(R.string.Configure_NVMS_Record_Enhanced_Sensor_Rec);
        else if(eventType.equals("INTENSIVE_MOTION_ALARM"))
            result = getContext().getString(R.string.Configure_NVMS_Record_Enhanced_Motion_Sensor_Rec);
        else if(eventType.equals("EVENT"))
            result = "";
        else if(eventType.equals("INTENSIVE_EVENT"))
            result = "";

        return result;
    }

    /**
     * Sends the queries for one page; replies come back through onData keyed by request code.
     * Without a session nothing is sent, but loading is still shown.
     */
    private void requestPageData(int page) {
        new ArrayList<Integer>();
        if(page == PAGE_MODEL) {
            if(session != null) {
                // Channel list with rule data (4144), system capabilities (4140), then record mode
                // info (4112); only the 4112 reply posts a message, and the built page reads
                // ruleSet and capability as they are at that moment.
                String requestXml = "<nodeType type=\"nodeType\">chls</nodeType><requireField>chlIndex</requireField>";
                session.sendCommand(4144, "queryNodeList", requestXml);
                requestXml = "";
                session.sendCommand(4140, "querySystemCaps", requestXml);
                requestXml = "";
                session.sendCommand(4112, "queryRecordDistributeInfo", requestXml);
            }
        } else if(page == PAGE_PARAMETER) {
            if(session != null) {
                // Per-channel record times (4125) go out before the record distribution info
                // (4123) whose reply builds the page.
                String requestXml = "<requireField><rec/><preRecordTimeNote/><delayedRecordTimeNote/></requireField>";
                session.sendCommand(4125, "queryNodeEncodeInfo", requestXml);
                requestXml = "";
                session.sendCommand(4123, "queryRecordDistributeInfo", requestXml);
            }
        } else if(page == PAGE_EVENT) {
            // recordMode 1 asks for "ae" fields, any other value "me".
            String eventType = recordMode == 1 ? "ae" : "me";
            String requestXml = ScreenMetrics.format("<requireField><chlType/><mainCaps/><main/><mainStreamQualityNote/><mainStreamQualityCaps/><%s/></requireField>", new Object[]{eventType});
            if(session != null) {
                // The same query goes out as 4125 and 4127; the 4125 reply also replaces
                // loopChannels.
                session.sendCommand(4125, "queryNodeEncodeInfo", requestXml);
                session.sendCommand(4127, "queryNodeEncodeInfo", requestXml);
            }
        } else if(page == PAGE_NORMAL) {
            // recordMode 1 asks for "an" fields, any other value "mn".
            String eventType = recordMode == 1 ? "an" : "mn";
            String requestXml = ScreenMetrics.format("<requireField><chlType/><mainCaps/><main/><mainStreamQualityNote/><mainStreamQualityCaps/><%s/></requireField>", new Object[]{eventType});
            if(session != null) {
                session.sendCommand(4129, "queryNodeEncodeInfo", requestXml);
            }
        } else if(page == PAGE_SUBSTREAM) {
            // Asks for sub-stream caps, notes and quality data plus the current sub and main
            // settings.
            String requestXml = "<requireField><chlType/><subCaps/><subStreamQualityNote/><sub/><main/><subStreamQualityCaps/></requireField>";
            if(session != null) {
                session.sendCommand(4131, "queryNodeEncodeInfo", requestXml);
            }
        }

        // Loading shows even when no session is set.
        showLoading(getContext(), this, viewWidth, viewHeight, 0, 0);
    }

    /**
     * Queries encode info for the tapped trigger row: rows 0 to 2 ask only for ae fields and later
     * rows for ae and an. The row number decides the fields here, while buildNormalPage decides
     * from the type tag.
     */
    private void requestEncodeInfo(int trigger) {
        showLoading(getContext(), this, viewWidth, viewHeight, 0, 0);
        String requestXml;

        if(trigger == 0 || trigger == 1 || trigger == 2)
            requestXml = "<requireField><chlType/><mainCaps/><main/><mainStreamQualityNote/><mainStreamQualityCaps/><ae/></requireField>";
        else
            requestXml = "<requireField><chlType/><mainCaps/><main/><mainStreamQualityNote/><mainStreamQualityCaps/><ae/><an/></requireField>";

        if(session != null) {
            // The 4121 reply fills channels and posts the message that opens the confirmation
            // dialog.
            session.sendCommand(4121, "queryNodeEncodeInfo", requestXml);
        }
    }

    /**
     * Receives raw replies. An errorCode element turns into MSG_SHOW_ERROR; otherwise the request
     * code decides which field is parsed and which page message is posted. It never touches views,
     * leaving all view work to uiHandler.
     */
    @Override
    public void onData(int requestCode, byte[] data, int offset) {
        // The base class sees every reply first.
        super.onData(requestCode, data, offset);
        try {
            // UTF-8 is a charset every Java platform must support, so the encoding catch blocks
            // are not expected to run.
            String response = new String(data, "UTF-8");
            int errorCode = parseErrorCode(response);
            if(errorCode != 0) {
                String localizedError = getResources().getString(R.string.Playback_Device_Unknown_Error);
                // Two error codes have their own messages; any other non-zero code shows the
                // unknown-error string.
                switch(errorCode) {
                    case 536870953:
                    localizedError = getResources().getString(R.string.Configure_No_Authority);
                    break;

                    case 536870960:
                    localizedError = getResources().getString(R.string.Configure_NVMS_Get_Data_Fail);
                    break;

                    default:
                    break;
                }

                Message msg = this.uiHandler.obtainMessage();
                msg.what = MSG_SHOW_ERROR;
                msg.obj = localizedError;
                this.uiHandler.sendMessage(msg);
                // No field is updated after an error reply.
                return;
            }
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(requestCode == 4112) {
            try {
                config = RecordOptions.parse(new String(data, "UTF-8"));
                // Later 4112 replies build the model page; the first only records the mode and
                // hides loading.
                if(configLoaded) {
                    uiHandler.sendEmptyMessage(100);
                } else {
                    // 1 for "auto" and 0 otherwise, so the event and normal pages query the right
                    // stream fields before the model page is ever built.
                    recordMode = config.mode.equals("auto") ? 1 : 0;
                    uiHandler.sendEmptyMessage(60000);
                    configLoaded = true;
                }
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(requestCode == 4121) {
            try {
                // Replaced each time a trigger is tapped.
                channels = ChannelConfig.parse(new String(data, "UTF-8"));
                uiHandler.sendEmptyMessage(105);
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(requestCode == 4123) {
            try {
                loopConfig = RecordOptions.parse(new String(data, "UTF-8"));
                uiHandler.sendEmptyMessage(101);
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(requestCode == 4125) {
            try {
                // No message here; the parameter page is built when the 4123 reply arrives.
                loopChannels = ChannelConfig.parse(new String(data, "UTF-8"));
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(requestCode == 4127) {
            try {
                eventChannels = ChannelConfig.parse(new String(data, "UTF-8"));
                uiHandler.sendEmptyMessage(102);
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(requestCode == 4129) {
            try {
                mnChannels = ChannelConfig.parse(new String(data, "UTF-8"));
                uiHandler.sendEmptyMessage(103);
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(requestCode == 4131) {
            try {
                subChannels = ChannelConfig.parse(new String(data, "UTF-8"));
                uiHandler.sendEmptyMessage(104);
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(requestCode == 4140) {
            try {
                // capability and ruleSet are stored without a message; pages read them when built.
                capability = CapabilityInfo.parse(new String(data, "UTF-8"));
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(requestCode == 4144) {
            try {
                ruleSet = RuleSet.parse(new String(data, "UTF-8"));
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a successful save, recordMode takes the mode drop's position, so later event and
     * normal queries follow the saved mode; before the model page exists nothing changes.
     */
    @Override
    public void onSaveResult(boolean success) {
        super.onSaveResult(success);
        // Only a successful save with a built model page updates recordMode.
        if(success && modeDrop != null)
            recordMode = modeDrop.getSelectedId();
    }

    /**
     * Builds encode XML from the confirmation dialog: one item per editable channel with the ae
     * settings, plus an settings for dual types. It is stored in saveXml for saveNormalPage.
     */
    private void buildSaveXml() {
        selectedCheck.getId();
        String typeId = (String)selectedCheck.getTag();
        // Same dual rule as buildNormalPage, so the normal-stream arrays exist whenever they are
        // read.
        boolean dualStream = typeId.contains("INTENSIVE");
        int channelCount = channels.size();
        // total is the full channel count, including rows skipped below.
        String xml = ScreenMetrics.format("<content type=\"list\" total=\"%d\">", new Object[]{Integer.valueOf(channelCount)});
        String streamXml = "";

        for(int i = 0; i < channelCount; i++) {
            // Rows with no resolutions or on recorder channels are left out.
            if(mainStreamDrops[i].isClickEnabled()) {
                ChannelConfig chConfig = channels.get(i);

                // Resolution by text, frame rate and bitrate by id, and audio "ON" for id 0.
                String aeXml = ScreenMetrics.format("<ae res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></ae>",
                        mainStreamDrops[i].getSelectedText(),
                        mainQualityDrops[i].getSelectedId(),
                        mainBitrateDrops[i].getSelectedId(),
                        mainAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF");

                streamXml = "";
                if(dualStream) {
                    streamXml = ScreenMetrics.format("<an res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></an>",
                            subStreamDrops[i].getSelectedText(),
                            subQualityDrops2[i].getSelectedId(),
                            subBitrateDrops2[i].getSelectedId(),
                            subAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF");
                }

                String encT = channels.get(i).encodeType;
                String encTXml = "";
                // The encode type is written only when it has text; blank values or ones
                // containing "null" leave the main element out.
                if(encT != null && !encT.trim().equals("") && !encT.contains("null")) {
                    encTXml = ScreenMetrics.format("<main enct=\"%s\"></main>", new Object[]{encT});
                }

                // The channel id goes inside braces in the id attribute.
                String itemXml = "<item id=\"{" + chConfig.id + "}\">" + encTXml + aeXml + streamXml + "</item>";
                xml = xml + itemXml;
            }
        }

        saveXml = xml + "</content>";
        // With a session, saveAllowed closes, so the first model-page save result after this is
        // dropped.
        if(session != null)
            saveAllowed = false;
    }

    /**
     * Saves whichever page was last opened from the menu.
     */
    @Override
    public void onSaveClick() {
        super.onSaveClick();
        switch(currentPage) {
            case PAGE_MODEL:
                saveNormalPage();
            break;

            case PAGE_PARAMETER:
                saveLoopPage();
            break;

            case PAGE_EVENT:
                saveEventPage();
            break;

            case PAGE_NORMAL:
                saveMotionPage();
            break;

            case PAGE_SUBSTREAM:
                saveSubPage();
            break;

            default:
            break;
        }
    }

    /**
     * Saves the record mode, chosen trigger and manual duration with 4120; when encode XML is
     * staged and the mode drop is on item 1, it first sends that XML with 4122.
     */
    private void saveNormalPage() {
        int modeId = modeDrop.getSelectedId();
        // Mode drop ids are positions in modeValues.
        String recordModeValue = modeValues[modeId];
        int duration = durationDrop.getSelectedId();
        String xml = "";

        if(containsEvent(config.autoModes)) {
            // Event layout: the trigger's registry type supplies detectionTypes for the eventType
            // attribute and eventType for the element text; an unknown tag leaves xml empty.
            RecordType rt = RecordTypeRegistry.INSTANCE.findById((String)selectedCheck.getTag());
            if(rt != null) {
                xml = ScreenMetrics.format(
                        "<content><recMode><mode>%s</mode><autoMode eventType=\"%s\">%s</autoMode></recMode><urgencyRecDuration>%d</urgencyRecDuration></content>",
                        recordModeValue, rt.detectionTypes, rt.eventType, duration);
            }
        } else {
            // Simple layout: the switch id gives the index into autoModes.
            xml = ScreenMetrics.format(
                    "<content><recMode><mode>%s</mode><autoMode>%s</autoMode></recMode><urgencyRecDuration>%d</urgencyRecDuration></content>",
                    recordModeValue, autoModes[selectedCheck.getId() - 10001], duration);
        }

        if(session != null) {
            // Sending both commands yields two save results; saveRequested lets MSG_SAVE_RESULT
            // handle the one it reports.
            if(saveXml != null && modeDrop.getSelectedId() == 1) {
                saveRequested = true;
                session.sendCommandExt(4122, "editNodeEncodeInfo", saveXml);
            } else {
                // Only the 4120 result comes back, so it is reported.
                saveAllowed = true;
            }
            // Sent in both cases, even when xml stayed empty.
            session.sendCommandExt(4120, "editRecordDistributeInfo", xml);
        }
    }

    /**
     * Saves the parameter page with two commands, per-channel pre and post times (4126) and then
     * the loop switch and expiration (4124); with no channels nothing is sent.
     */
    private void saveLoopPage() {
        int channelCount = loopChannels.size();
        if(channelCount == 0)
            return;

        String xml = ScreenMetrics.format("<content type=\"list\" total=\"%d\">", new Object[]{Integer.valueOf(channelCount)});

        for(int i = 0; i < channelCount; i++) {
            String channelId = loopChannels.get(i).id;
            int preSec = preRecordDrops[i].getSelectedId();
            int postSec = postRecordDrops[i].getSelectedId();
            // Every row is written, recorder rows included.
            String itemXml = ScreenMetrics.format("<item id=\"{%s}\"><rec per=\"%d\" post=\"%d\"/></item>", channelId, preSec, postSec);
            xml = xml + itemXml;
        }

        xml = xml + "</content>";
        if(session != null) {
            session.sendCommandExt(4126, "editNodeEncodeInfo", xml);
        }

        // Expiration comes from row 0 alone, which itemListener keeps equal to the others.
        xml = ScreenMetrics.format("<content><loopRecSwitch>%s</loopRecSwitch><expiration unit=\"d\">%d</expiration></content>",
                loopSwitch.isChecked() ? "true" : "false", delayDrops[0].getSelectedId());
        if(session != null) {
            session.sendCommandExt(4124, "editRecordDistributeInfo", xml);
        }
    }

    /**
     * Saves the event page with 4128, one item per editable row; the element is ae when recordMode
     * is 1 and me otherwise.
     */
    private void saveEventPage() {
        int channelCount = eventChannels.size();
        String xml = ScreenMetrics.format("<content type=\"list\" total=\"%d\">", new Object[]{Integer.valueOf(channelCount)});

        for(int i = 0; i < channelCount; i++) {
            // Rows that are not click-enabled are left out, while total still counts every
            // channel.
            if(eventStreamDrops[i].isClickEnabled()) {
                ChannelConfig chConfig = eventChannels.get(i);
                String itemXml = ScreenMetrics.format("<me res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></me>",
                        eventStreamDrops[i].getSelectedText(),
                        eventQualityDrops[i].getSelectedId(),
                        eventBitrateDrops[i].getSelectedId(),
                        eventAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF");
                if(recordMode == 1) {
                    itemXml = ScreenMetrics.format("<ae res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></ae>",
                            eventStreamDrops[i].getSelectedText(),
                            eventQualityDrops[i].getSelectedId(),
                            eventBitrateDrops[i].getSelectedId(),
                            eventAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF");
                }

                String encT = eventChannels.get(i).encodeType;
                String encTXml = "";
                if(encT != null && !encT.trim().equals("") && !encT.contains("null")) {
                    encTXml = ScreenMetrics.format("<main enct=\"%s\"></main>", new Object[]{encT});
                }

                // The finished item is logged before being appended.
                itemXml = "<item id=\"{" + chConfig.id + "}\">" + encTXml + itemXml + "</item>";
                Log.i(getClass().getSimpleName(), "SaveRecordEven:" + itemXml);
                xml = xml + itemXml;
            }
        }

        xml = xml + "</content>";
        if(session != null) {
            session.sendCommandExt(4128, "editNodeEncodeInfo", xml);
        }
    }

    /**
     * Saves the normal-record page with 4130; the element is an when recordMode is 1 and mn
     * otherwise.
     */
    private void saveMotionPage() {
        int channelCount = mnChannels.size();
        String xml = ScreenMetrics.format("<content type=\"list\" total=\"%d\">", new Object[]{Integer.valueOf(channelCount)});

        for(int i = 0; i < channelCount; i++) {
            if(mnStreamDrops[i].isClickEnabled()) {
                ChannelConfig chConfig = mnChannels.get(i);
                String itemXml = ScreenMetrics.format("<mn res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></mn>",
                        mnStreamDrops[i].getSelectedText(),
                        mnQualityDrops[i].getSelectedId(),
                        mnBitrateDrops[i].getSelectedId(),
                        mnAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF");
                // Same values, only the element name changes with the mode.
                if(recordMode == 1) {
                    itemXml = ScreenMetrics.format("<an res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></an>",
                            mnStreamDrops[i].getSelectedText(),
                            mnQualityDrops[i].getSelectedId(),
                            mnBitrateDrops[i].getSelectedId(),
                            mnAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF");
                }

                String encT = mnChannels.get(i).encodeType;
                String encTXml = "";
                if(encT != null && !encT.trim().equals("") && !encT.contains("null")) {
                    encTXml = ScreenMetrics.format("<main enct=\"%s\"></main>", new Object[]{encT});
                }

                itemXml = "<item id=\"{" + chConfig.id + "}\">" + encTXml + itemXml + "</item>";
                xml = xml + itemXml;
            }
        }

        xml = xml + "</content>";
        if(session != null) {
            session.sendCommandExt(4130, "editNodeEncodeInfo", xml);
        }
    }

    /**
     * Saves the sub-stream page; sub elements carry no audio attribute and go out under request
     * code 4130, the same code as the normal-record save.
     */
    private void saveSubPage() {
        int channelCount = subChannels.size();
        String xml = ScreenMetrics.format("<content type=\"list\" total=\"%d\">", new Object[]{Integer.valueOf(channelCount)});

        for(int i = 0; i < channelCount; i++) {
            if(subStreamChannelDrops[i].isClickEnabled()) {
                ChannelConfig chConfig = subChannels.get(i);
                // Resolution by text, frame rate and bitrate by id.
                String itemXml = ScreenMetrics.format("<sub res=\"%s\" fps=\"%d\" QoI=\"%d\"></sub>",
                        subStreamChannelDrops[i].getSelectedText(),
                        subQualityDrops[i].getSelectedId(),
                        subBitrateDrops[i].getSelectedId());

                String encT = subChannels.get(i).encodeType;
                String encTXml = "";
                if(encT != null && !encT.trim().equals("") && !encT.contains("null")) {
                    encTXml = ScreenMetrics.format("<main enct=\"%s\"></main>", new Object[]{encT});
                }

                itemXml = "<item id=\"{" + chConfig.id + "}\">" + encTXml + itemXml + "</item>";
                xml = xml + itemXml;
            }
        }

        xml = xml + "</content>";
        if(session != null) {
            session.sendCommandExt(4130, "editNodeEncodeInfo", xml);
        }
    }

    /**
     * Called with each save result; posts it so handleMessage3 updates views on the handler's
     * thread.
     */
    @Override
    public void notifySaveResult(boolean success) {
        Message msg = uiHandler.obtainMessage();
        msg.obj = success;
        msg.what = MSG_SAVE_RESULT;
        uiHandler.sendMessage(msg);
    }

    /**
     * Back: closes an open page and returns to the menu; with no page open, the base class handles
     * it.
     */
    @Override
    public void onReturnClicked() {
        // resetTitle restores the title that showSaveWithTitle replaced.
        if(canvasLayout != null) {
            resetTitle();
            canvasLayout.removeAllViews();
            removeView(canvasLayout);
            canvasLayout = null;
        } else
            super.onReturnClicked();
    }

    /**
     * Returns the index of the first rule whose channel matches; no ruleSet or no match gives 0,
     * and null entries are skipped.
     */
    public int getRuleLevel(CaptureFrame capture) {
        if(ruleSet == null)
            return 0;

        int ruleCount = ruleSet.entries.size();
        for(int i = 0; i < ruleCount; i++) {
            RuleEntry rule = ruleSet.entries.get(i);
            if(rule == null)
                continue;

            if(rule.channelId.equals(capture)) {
                return rule.index;
            }
        }

        return 0;
    }

    /**
     * True only when the first matching rule's type is "recorder"; a missing ruleSet or rule gives
     * false.
     */
    public boolean isRecorderDevice(CaptureFrame capture) {
        if(ruleSet == null)
            return false;

        int ruleCount = ruleSet.entries.size();
        for(int i = 0; i < ruleCount; i++) {
            RuleEntry rule = ruleSet.entries.get(i);
            if(rule == null)
                continue;

            if(rule.channelId.equals(capture)) {
                return rule.type.equals("recorder");
            }
        }

        return false;
    }

    /**
     * Reads the first errorCode element's text as an int; no list, no node or no text gives 0,
     * which onData treats as success.
     */
    private int parseErrorCode(String xml) {
        NodeList nodeList = FaceModels.getNodes(xml, "errorCode");
        if(nodeList == null)
            return 0;

        Node node = nodeList.item(0);
        if(node == null)
            return 0;

        if(!node.hasChildNodes())
            return 0;

        return Integer.parseInt(node.getFirstChild().getNodeValue());
    }

    /**
     * Returns the bitrate choices for a resolution. A non-empty m is returned as is; otherwise the
     * first entry matching both resolution and encode type wins, then an entry with resolution
     * "0x0" and the same encode type, else null. Every caller here passes the channel's encodeType
     * as streamType.
     */
    private ArrayList<Integer> pickBitrates(String resolution, String streamType,
                                            ArrayList<Integer> m, ArrayList<BitrateEntry> bitrateList) {
        if(m == null || bitrateList == null) return null;
        // A null or empty resolution or encode type gives null.
        if(resolution != null && !resolution.equals("")) {
            if(streamType != null && !streamType.equals("")) {
                // A non-empty fixed list takes priority over the per-resolution table.
                if(m.size() > 0) return m;

                // Try exact resolution match
                for(BitrateEntry entry : bitrateList) {
                    // e.g. resolution "1280x720" with entries only for "1920x1080" and "0x0" under
                    // the same encode type returns the "0x0" entry's list.
                    if(entry == null) continue;
                    if(entry.resolution.equals(resolution) && entry.encodeType.equals(streamType))
                        return entry.bitrates;
                }

                // Try wildcard resolution "0x0"
                for(BitrateEntry entry : bitrateList) {
                    // "0x0" entries act as the fallback for any resolution.
                    if(entry == null) continue;
                    if(entry.resolution.equals("0x0") && entry.encodeType.equals(streamType))
                        return entry.bitrates;
                }

                return null;
            }
        }
        return null;
    }

    /**
     * Closes every open drop popup and dialog on resume. Dismissing the dialogs this way does not
     * run their OK or Cancel handling.
     */
    @Override
    public void onResume() {
        if(modeDrop != null) modeDrop.dismissPopup();
        if(durationDrop != null) durationDrop.dismissPopup();

        if(mainStreamDrops != null) {
            for(DropView d : mainStreamDrops)
                if(d != null) d.dismissPopup();
        }
        if(mainQualityDrops != null) {
            for(DropView d : mainQualityDrops)
                if(d != null) d.dismissPopup();
        }
        if(mainBitrateDrops != null) {
            for(DropView d : mainBitrateDrops)
                if(d != null) d.dismissPopup();
        }
        if(mainAudioDrops != null) {
            for(DropView d : mainAudioDrops)
                if(d != null) d.dismissPopup();
        }
        if(subStreamDrops != null) {
            for(DropView d : subStreamDrops)
                if(d != null) d.dismissPopup();
        }
        if(subQualityDrops2 != null) {
            for(DropView d : subQualityDrops2)
                if(d != null) d.dismissPopup();
        }
        if(subBitrateDrops2 != null) {
            for(DropView d : subBitrateDrops2)
                if(d != null) d.dismissPopup();
        }
        if(subAudioDrops != null) {
            for(DropView d : subAudioDrops)
                if(d != null) d.dismissPopup();
        }
        if(preRecordDrops != null) {
            for(DropView d : preRecordDrops)
                if(d != null) d.dismissPopup();
        }
        if(postRecordDrops != null) {
            for(DropView d : postRecordDrops)
                if(d != null) d.dismissPopup();
        }
        if(delayDrops != null) {
            for(DropView d : delayDrops)
                if(d != null) d.dismissPopup();
        }
        if(eventStreamDrops != null) {
            for(DropView d : eventStreamDrops)
                if(d != null) d.dismissPopup();
        }
        if(eventQualityDrops != null) {
            for(DropView d : eventQualityDrops)
                if(d != null) d.dismissPopup();
        }
        if(eventBitrateDrops != null) {
            for(DropView d : eventBitrateDrops)
                if(d != null) d.dismissPopup();
        }
        if(eventAudioDrops != null) {
            for(DropView d : eventAudioDrops)
                if(d != null) d.dismissPopup();
        }
        if(mnStreamDrops != null) {
            for(DropView d : mnStreamDrops)
                if(d != null) d.dismissPopup();
        }
        if(mnQualityDrops != null) {
            for(DropView d : mnQualityDrops)
                if(d != null) d.dismissPopup();
        }
        if(mnBitrateDrops != null) {
            for(DropView d : mnBitrateDrops)
                if(d != null) d.dismissPopup();
        }
        if(mnAudioDrops != null) {
            for(DropView d : mnAudioDrops)
                if(d != null) d.dismissPopup();
        }
        if(subStreamChannelDrops != null) {
            for(DropView d : subStreamChannelDrops)
                if(d != null) d.dismissPopup();
        }
        if(subQualityDrops != null) {
            for(DropView d : subQualityDrops)
                if(d != null) d.dismissPopup();
        }
        if(subBitrateDrops != null) {
            for(DropView d : subBitrateDrops)
                if(d != null) d.dismissPopup();
        }
        // Dialogs are dismissed only when showing.
        if(confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();
        if(advDialog != null && advDialog.isShowing())
            advDialog.dismiss();
    }

    /**
     * Null-safe check for an exact "INTELLIGENT" entry.
     */
    private boolean containsIntelligent(List<String> list) {
        if(list == null) return false;
        for(String s : list) {
            if(s != null && s.equals("INTELLIGENT"))
                return true;
        }
        return false;
    }

    /**
     * Substring match, so "INTENSIVE_EVENT" also counts; the list must not be null.
     */
    private boolean containsEvent(List<String> list) {
        for(String s : list) {
            if(s != null && s.contains("EVENT"))
                return true;
        }
        return false;
    }

    /**
     * True when any trigger row's type matches rt, whether or not that row is checked; the
     * advanced dialog uses it to pre-check types already listed.
     */
    private boolean isTriggerChecked(RecordType rt) {
        if(rt == null) return false;
        for(SwitchView check : triggerChecks) {
            if(check == null) continue;
            String tag = (String)check.getTag();
            RecordType checkRt = RecordTypeRegistry.INSTANCE.findById(tag);
            if(checkRt.matches(rt))
                return true;
        }
        return false;
    }

    /**
     * Builds the advanced dialog: one switch per intelligent type the device supports, pre-checked
     * when that type is already a trigger row. OK rebuilds the model page with the checked types,
     * and Cancel leaves the page as it is.
     */
    private void showAdvancedDialog() {
        List<RecordType> intelList = RecordTypeRegistry.INSTANCE.filterIntelligentTypes(config.autoModes, config.supportedEvents);
        int typeCount = intelList.size();
        int pageWidth = viewWidth;
        int rowH = rowHeight;
        int doubleMargin = margin * 4;

        BaseView contentPanel = new BaseView(getContext());
        contentPanel.setBackgroundColor(getResources().getColor(R.color.common_background_single));
        contentPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(pageWidth, -2, 0, 0));

        TextView header = addTextView(getContext(), contentPanel,
                getResources().getString(R.string.Configure_NVMS_Record_Model_Advanced),
                viewWidth, rowHeight, 0, 0, 1);
        header.setTextColor(getResources().getColor(R.color.common_text));
        header.setTextSize(ScreenMetrics.textSizeMedium);
        header.setGravity(17);

        // Rows start below the header and its separator line.
        int curY = rowHeight + 0;
        TextView sep = addTextView(getContext(), contentPanel, "", pageWidth - margin * 2, 1, margin, curY, 1);
        sep.setBackgroundColor(getResources().getColor(R.color.common_text));

        // One slot per type; a null type leaves its slot null, which later loops skip.
        advChecks = new SwitchView[typeCount];
        for(int i = 0; i < typeCount; i++) {
            RecordType rt = intelList.get(i);
            if(rt == null) continue;

            // Pre-checked when the type already appears among the trigger rows.
            boolean checked = isTriggerChecked(rt);
            advChecks[i] = addSwitch(getContext(), contentPanel, rt.displayName, checked, 0,
                    pageWidth - doubleMargin, checkSize, margin * 2,
                    curY + (rowHeight - checkSize) / 2, 1);
            advChecks[i].setGravity(19);
            advChecks[i].setTag(rt.id);
            advChecks[i].setSwitchListener(checkListener);
            // All switches share one id; checkListener tells them apart by tag.
            advChecks[i].setId(ID_ADV_ITEM_BASE);
            advChecks[i].setTextSize(ScreenMetrics.textSizeSmall);
            curY += rowHeight;
        }

        sep = addTextView(getContext(), contentPanel, "", 0, 0, 0, pageWidth - margin * 2, lineHeight,
                margin, curY - lineHeight, 1);
        sep.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        int btnWidth = (int)((double)pageWidth * 0.3);
        int btnSpacing = (pageWidth - btnWidth * 2) / 3;

        Button okBtn = addButton(getContext(), contentPanel,
                getContext().getString(R.string.Configure_Alarm_Trigger_OK),
                btnWidth, controlHeight, btnSpacing, curY + controlOffset, 1);
        okBtn.setGravity(17);
        okBtn.setTextColor(getContext().getResources().getColor(R.color.common_text));
        okBtn.setTextSize(ScreenMetrics.textSizeMedium);
        okBtn.setId(ID_ADV_OK);
        okBtn.setOnClickListener(buttonListener);

        Button cancelBtn = addButton(getContext(), contentPanel,
                getContext().getString(R.string.Free_Version_Alert_Cancel),
                btnWidth, controlHeight, pageWidth - btnWidth - btnSpacing, curY + controlOffset, 1);
        cancelBtn.setGravity(17);
        cancelBtn.setTextColor(getContext().getResources().getColor(R.color.common_text));
        cancelBtn.setTextSize(ScreenMetrics.textSizeMedium);
        cancelBtn.setId(ID_ADV_CANCEL);
        cancelBtn.setOnClickListener(buttonListener);

        if(advDialog != null) {
            advDialog.dismiss();
            advDialog = null;
        }
        // Not cancelable, so only its buttons, a rebuild or onResume close it.
        advDialog = new Dialog(getContext(), R.style.MyDialog);
        advDialog.setContentView((View)contentPanel);
        advDialog.setCancelable(false);
        advDialog.setCanceledOnTouchOutside(false);
        advDialog.show();
    }

    /**
     * Validates an advanced toggle. It returns 2 when the type is the chosen trigger's type, which
     * may not be toggled either way, and 0 for any other uncheck. Otherwise it returns 1 when more
     * than three switches report checked, e.g. four checked gives 1 and three gives 0.
     */
    private int checkAdvancedLimit(RecordType advType, boolean checked) {
        RecordType currentType = RecordTypeRegistry.INSTANCE.findById((String)selectedCheck.getTag());
        if(currentType != null && currentType.matches(advType))
            return 2;
        if(!checked)
            return 0;

        SwitchView[] checks = advChecks;
        int checkedCount = 0;
        // Counts checked switches whose tag resolves in the registry.
        for(int i = 0; i < checks.length; i++) {
            SwitchView check = checks[i];
            if(check == null || !check.isChecked())
                continue;

            String tag = (String)check.getTag();
            RecordType rt = RecordTypeRegistry.INSTANCE.findById(tag);
            if(rt != null)
                checkedCount++;
        }

        // Three checked types are still allowed; a fourth is refused.
        return checkedCount > 3 ? 1 : 0;
    }

    /**
     * Collects the checked advanced types and rebuilds the model page with them; an empty
     * selection passes an empty list, which adds no intelligent rows.
     */
    private void confirmAdvanced() {
        List<RecordType> selected = new ArrayList<RecordType>();
        for(SwitchView check : advChecks) {
            if(check == null || !check.isChecked())
                continue;

            String tag = (String)check.getTag();
            RecordType rt = RecordTypeRegistry.INSTANCE.findById(tag);
            if(rt != null)
                selected.add(rt);
        }
        // The rebuild marks the device's saved trigger again, as buildModelPage decides checked
        // rows from config.
        buildModelPage(selected);
    }
}
