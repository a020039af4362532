/*
 * Shows a list of alarm outputs with a bottom clear button, and turns taps into listener calls.
 * init builds the list, adapter, clear button and divider once, and later calls only re-place
 * them. The view keeps its own copy of the entries and the adapter keeps another, so toggle, clear
 * and refresh update both. Row controls carry their row index as their view id, and the callbacks
 * read it from the tapped view. Renaming uses state shared across calls: the edit icon's touch
 * sets selectedIndex, startRename sets namePrefix, onStart with type 7 reads presetName, and
 * saveEdit writes namePrefix plus presetName into the selected entry.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldefen.network.R;

import java.util.ArrayList;

public class AlarmOutView extends BaseView {
	/**
	 * Width of the list, its rows and the bottom button, set by init.
	 */
	private int listWidth;
    private int itemHeight;
    /**
     * Total height passed to init; while the bottom bar shows, the list gets this minus
     * bottomBarHeight.
     */
    private int viewHeight;
    ImageView divider;
    private int lineHeight;
    private int padding;
    private int buttonWidth;
    private int buttonHeight;
    private int bottomBarHeight;
    private int iconSize;

    private ListView listView;
    private AlarmOutAdapter adapter;
    /**
     * The view's own list of entries. The adapter holds a separate list, so changes reach the rows
     * only through adapter.setItems or the mirroring done in the toggle click.
     */
    private ArrayList<CaptureEntry> items;
    private AlarmOutListener listener;
    private Button clearButton;
    /**
     * Text entered in the rename dialog, read in onStart.
     */
    private String presetName = "";
    /**
     * Part of the stored entry name that is kept in front of the edited text, set by startRename.
     */
    private String namePrefix = "";
    /**
     * Rows show the edit icon only while this is 10. setMode does not redraw, so rows already on
     * screen change on their next getView.
     */
    private int mode = 0;
    /**
     * True shows each row's toggle and the bottom clear button; false shows the per-row trigger
     * and clear buttons instead.
     */
    private boolean buttonsVisible = true;
    /**
     * Row index of the entry being renamed, set when its edit icon is pressed.
     */
    private int selectedIndex = 0;

    public AlarmOutView(Context context) {
        super(context);
    }

    // sizes are scaled from a 640 x 1136 design
    private void computeLayoutSizes() {
        // In portrait, vertical sizes scale screenHeight against 1136 and the button width scales
        // screenWidth against 640; landscape swaps the two sides. Integer division truncates:
        // screenHeight 1920 gives buttonHeight 70*1920/1136 = 118, and screenWidth 1080 gives
        // buttonWidth 120*1080/640 = 202.
        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	  itemHeight = Dimens.itemHeight * ScreenMetrics.screenHeight / 1136;
              lineHeight = 1;
              padding = Dimens.padding * ScreenMetrics.screenHeight / 1136;
              buttonWidth = 120 * ScreenMetrics.screenWidth / 640;
              buttonHeight = 70 * ScreenMetrics.screenHeight / 1136;
              bottomBarHeight = Dimens.bottomBarHeight * ScreenMetrics.screenHeight / 1136;
              iconSize = 48 * ScreenMetrics.screenHeight / 1136;
        } else {
        	 itemHeight = Dimens.itemHeight * ScreenMetrics.screenWidth / 1136;
             lineHeight = 1;
             padding = Dimens.padding * ScreenMetrics.screenWidth / 1136;
             buttonWidth = 120 * ScreenMetrics.screenHeight / 640;
             buttonHeight = 70 * ScreenMetrics.screenWidth / 1136;
             bottomBarHeight = Dimens.bottomBarHeight * ScreenMetrics.screenWidth / 1136;
             iconSize = 48 * ScreenMetrics.screenWidth / 1136;
        }
    }

    /**
     * init must run before any other method that touches listView, adapter, clearButton or
     * divider, because those are created only here. Sizes are recomputed on each call, so a second
     * call after a rotation re-places the existing views.
     */
    public void init(int listWidth, int totalHeight, ArrayList<CaptureEntry> items) {
        this.listWidth = listWidth;
        this.viewHeight = totalHeight;

        computeLayoutSizes();

        // this.items is always a fresh copy, and it is empty when items is null. The adapter below
        // makes its own separate copy of the argument.
        this.items = new ArrayList<CaptureEntry>();
        if(null != items) {
        	this.items.addAll(items);
        }
        if(null == listView) {
            listView = new ListView(getContext());
            // The list fills the area above the bottom bar. For example, totalHeight 1500 with
            // bottomBarHeight 120 gives a 1380-pixel list, and the button starts at y 1380.
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(this.listWidth, this.viewHeight - bottomBarHeight, 0, 0);
            addView(listView, params);
            adapter = new AlarmOutAdapter(items);
            listView.setAdapter(adapter);
            listView.setCacheColorHint(0);
            listView.setDivider(null);
            listView.setSelector(R.drawable.info_listview_shape);
            listView.setVerticalScrollBarEnabled(true);
            listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            clearButton = addButton(getContext(), this, getResources().getString(R.string.NO_Use_Clear), listWidth, bottomBarHeight, 0, this.viewHeight - bottomBarHeight, 1);
            clearButton.setGravity(Gravity.CENTER);
            clearButton.setTextColor(getResources().getColor(R.color.common_text));
            clearButton.setTextSize(ScreenMetrics.buttonTextSize);
            clearButton.setBackgroundResource(R.drawable.alarmout_btn_click);

            // The divider is added after the button at the same top edge, so it is drawn as a
            // one-pixel line over the top of the button.
            divider = addImageView(getContext(), this, 0, this.listWidth, lineHeight, 0, this.viewHeight - bottomBarHeight, 1);
            divider.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is sent when no entry is checked, and that includes an empty list.
                    if(AlarmOutView.this.items == null) return;
                    if(hasNoneChecked()) return;

                    String message = "";
                    // Each checked entry is unchecked and reported in its own message with switch
                    // false. The entries are shared with the adapter, so setItems below mainly
                    // redraws. A copy is walked: the first report closes the popup, which empties the list.
                    for (CaptureEntry item : new ArrayList<CaptureEntry>(AlarmOutView.this.items)) {
                        if (item.checked) {
                            item.checked = false;
                            // The two format calls together build one content element that lists a
                            // single item, with its id and name, under switch false.
                            message += ScreenMetrics.format("<content><switch>%s</switch><alarmOutIds type=\"list\">",
                                    new Object[]{false});
                            message += ScreenMetrics.format("<item id=\"%s\">%s</item></alarmOutIds></content>",
                                    new Object[]{item.id, item.name});
                            if (listener != null) {
                                listener.onSwitchChanged(message);
                                message = "";
                            }
                        }
                    }

                    // Copies the view's list into the adapter so the rows redraw unchecked.
                    adapter.setItems(AlarmOutView.this.items);
                }
            });
        } else {
            // Later calls keep the existing views and only move them to the recomputed sizes. The
            // adapter is refilled only when items is non-null.
            listView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.listWidth, this.viewHeight - bottomBarHeight, 0, 0));
            clearButton.setLayoutParams(new AbsoluteLayout.LayoutParams(listWidth, bottomBarHeight, 0, this.viewHeight - bottomBarHeight));
            divider.setLayoutParams(new AbsoluteLayout.LayoutParams(this.listWidth, lineHeight, 0, this.viewHeight - bottomBarHeight));
            if(null != items) {
                adapter.setItems(items);
            }
        }
    }

    /**
     * Stops at the first checked entry. It returns true when none is checked, and also for an
     * empty list.
     */
    private boolean hasNoneChecked() {
        for(int i = 0; i < AlarmOutView.this.items.size(); i++) {
            if(AlarmOutView.this.items.get(i).checked) {
                return false;
            }
        }
        return true;
    }

    public void setPanelVisible(boolean show) {
        if(show) {
            // Covers the whole view area with the loading overlay from the base view; false
            // removes it.
            showLoading(getContext(), this, this.listWidth, this.viewHeight, 0, 0);
        } else {
            hideLoading(this);
        }
    }

    public void setNvrState(boolean buttonsVisible) {
        // Needs init to have run. With the bar hidden, the list grows to the full viewHeight, for
        // example 1500 instead of 1380. Rows read buttonsVisible in getView, so rows already on
        // screen switch between the toggle and the trigger/clear pair only when they are next
        // bound.
        this.buttonsVisible = buttonsVisible;
        clearButton.setVisibility(buttonsVisible ? View.VISIBLE : View.INVISIBLE);
        divider.setVisibility(buttonsVisible ? View.VISIBLE : View.INVISIBLE);

        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) listView.getLayoutParams();
        params.height = buttonsVisible ? this.viewHeight - bottomBarHeight : this.viewHeight;
        listView.setLayoutParams(params);
    }

    public void refresh(ArrayList<CaptureEntry> items) {
        // With null, the view's list is kept and adapter.setItems(null) only redraws. Otherwise
        // both lists are replaced with copies of items.
        if(null != items) {
            this.items.clear();
            this.items.addAll(items);
        }
        adapter.setItems(items);
    }

    public void setListener(AlarmOutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(int type) {
        super.onStart(type);
        // 7 is the rename dialog opened by startRename
        if(type == 7) {
            presetName = toastUtil.getInputText();
            // An empty name shows a hint and returns without closing the dialog, so the user can
            // type again.
            if(presetName.equals("")) {
                Toast.makeText(getContext(), getResources().getString(R.string.Edit_Name_Tip), Toast.LENGTH_SHORT).show();
                return;
            } else {
                toastUtil.hideKeyboard();
                toastUtil.dismissButtonDialog();
            }

            // Only the listener is told here; saveEdit changes the stored name. Nothing is sent
            // when the composed name equals the current one. The new name is HTML-encoded so that
            // characters such as < or & don't break the markup.
            CaptureEntry entry = AlarmOutView.this.items.get(selectedIndex);
            if(!entry.name.equals(namePrefix + presetName)) {
                String message = ScreenMetrics.format("<content><id>%s</id><name>%s</name></content>",
                        new Object[]{entry.id, TextUtils.htmlEncode(presetName)});
                if(null != listener)  {
                    listener.onNameChanged(message);
                }
            }
        }
    }

    public void saveEdit() {
        // Writes namePrefix plus presetName into the selected entry of the view's list and copies
        // the list to the adapter. An unchanged name causes no redraw.
        CaptureEntry entry = AlarmOutView.this.items.get(selectedIndex);
        if(!entry.name.equals(namePrefix + presetName)) {
            entry.name = namePrefix + presetName;
            adapter.setItems(AlarmOutView.this.items);
        }
    }

    public void startRename(String name) {
        // Opens the input dialog with type 7, the number onStart checks. namePrefix keeps the part
        // of the stored name before the first match of name. For example, stored "Out 1 Door" with
        // name "Door" gives "Out 1 ", so a new name "Gate" is compared and saved as "Out 1 Gate".
        toastUtil.showButtonDialog(name, 7,
                getResources().getString(R.string.Configure_PTZ_Advanced_Cruise_Table_Modify) +
                        getResources().getString(R.string.Configure_PTZ_Advanced_Preset_Name),
                getResources().getString(R.string.Configure_PTZ_Advanced_Cruise_Table_Modify) +
                        getResources().getString(R.string.Configure_PTZ_Advanced_Preset_Name));
        CaptureEntry entry = AlarmOutView.this.items.get(selectedIndex);
        namePrefix = entry.name.substring(0, entry.name.indexOf(name));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Keeps its own copy of the entries, filled in the constructor and replaced by setItems.
     * Positions in this list are the row indexes passed to the listener.
     */
    class AlarmOutAdapter extends BaseAdapter {
        private ArrayList<CaptureEntry> items = new ArrayList<CaptureEntry>();
        private String suffix = "";

        public AlarmOutAdapter(ArrayList<CaptureEntry> items) {
            if(null != items) {
                this.items.addAll(items);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are the positions themselves.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row is built once and reused through the ViewHolder tag. A reused row only gets
            // fresh layout params, which is how sizes recomputed by init after a rotation reach
            // it.
            if(null == view) {
                holder = new ViewHolder();

                AbsoluteLayout container = new AbsoluteLayout(getContext());
                container.setLayoutParams(new AbsListView.LayoutParams(listWidth, itemHeight));

                // The name gets what is left of the row after both side paddings, one button, the
                // icon and half a padding. For example, listWidth 1080, padding 30, buttonWidth
                // 202 and iconSize 81 leave 1080-60-202-81-15 = 722 pixels.
                holder.nameView = addTextView(getContext(), container, "", getResources().getColor(R.color.common_text),
                        ScreenMetrics.labelTextSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, listWidth - padding * 2 - buttonWidth - iconSize - padding / 2, itemHeight, padding, 0, 1);
                holder.nameView.setSingleLine();
                holder.nameView.setEllipsize(TextUtils.TruncateAt.END);

                // toggleView and clearView share the right-hand slot at x = listWidth - padding -
                // buttonWidth, which is 848 in the example; buttonsVisible decides which of them
                // shows.
                holder.toggleView = addTextView(getContext(), container, "", getResources().getColor(R.color.common_text), ScreenMetrics.labelTextSize, Gravity.CENTER,
                        buttonWidth, buttonHeight, listWidth - padding - buttonWidth, (itemHeight - buttonHeight) / 2, 1);
                holder.toggleView.setBackgroundResource(R.drawable.camera_radio_unselected);

                holder.editView = addTextView(getContext(), container, "", getResources().getColor(R.color.common_text), ScreenMetrics.labelTextSize, Gravity.CENTER,
                        iconSize, iconSize, listWidth - padding - buttonWidth * 3 / 2, (itemHeight - iconSize) / 2, 1);
                holder.editView.setBackgroundResource(R.drawable.devicemanager_edit);
                // The handler returns true for every event, so it takes the whole gesture. On
                // press it records the row, taken from the view id, as selectedIndex and reports
                // that entry's id. Any later event restores the normal icon.
                holder.editView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch(motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.setBackgroundResource(R.drawable.devicemanager_edit_on);
                                selectedIndex = view.getId();
                                if(listener != null) {
                                    listener.onEditStarted(items.get(view.getId()).id);
                                }
                                break;

                            case MotionEvent.ACTION_UP:
                                view.setBackgroundResource(R.drawable.devicemanager_edit);
                                break;

                            default:
                                view.setBackgroundResource(R.drawable.devicemanager_edit);
                                break;
                        }

                        return true;
                    }
                });

                // The trigger button sits one button width and one padding to the left of the
                // right-hand slot, at x = 1080-60-404 = 616 in the example.
                holder.triggerView = addTextView(getContext(), container, getResources().getString(R.string.LIVEVIEW_ALARMOUT_TRIGGER), getResources().getColor(R.color.camera_radio_text_click),
                        ScreenMetrics.labelTextSize, Gravity.CENTER, buttonWidth, buttonHeight, listWidth - padding * 2 - buttonWidth * 2, (itemHeight - buttonHeight) / 2, 1);
                holder.triggerView.setBackgroundResource(R.drawable.camera_radio_click);
                holder.triggerView.setTextColor(getResources().getColorStateList(R.color.camera_radio_text_click));

                holder.clearView = addTextView(getContext(), container, getResources().getString(R.string.NO_Use_Clear), getResources().getColor(R.color.camera_radio_text_click),
                        ScreenMetrics.labelTextSize, Gravity.CENTER, buttonWidth, buttonHeight, listWidth - padding - buttonWidth, (itemHeight - buttonHeight) / 2, 1);
                holder.clearView.setBackgroundResource(R.drawable.camera_radio_click);
                holder.clearView.setTextColor(getResources().getColorStateList(R.color.camera_radio_text_click));

                // The row divider lies along the bottom pixel row of the item.
                holder.dividerView = addImageView(getContext(), container, 0, listWidth, lineHeight, 0, itemHeight - lineHeight, 1);
                holder.dividerView.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

                view = container;
                view.setTag(holder);
            } else {
                view.setLayoutParams(new AbsListView.LayoutParams(listWidth, itemHeight));

                holder = (ViewHolder)view.getTag();
                holder.nameView.setLayoutParams(new AbsoluteLayout.LayoutParams(listWidth - padding * 2 - buttonWidth - iconSize - padding / 2, itemHeight, padding, 0));
                holder.toggleView.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight, listWidth - padding - buttonWidth, (itemHeight - buttonHeight) / 2));
                holder.triggerView.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight, listWidth - padding * 2 - buttonWidth * 2, (itemHeight - buttonHeight) / 2));
                holder.clearView.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight, listWidth - padding - buttonWidth, (itemHeight - buttonHeight) / 2));
                holder.dividerView.setLayoutParams(new AbsoluteLayout.LayoutParams(listWidth, lineHeight, 0, itemHeight - lineHeight));
            }

            // A checked entry shows the clear label, highlighted text and the selected background;
            // an unchecked one shows the trigger label.
            holder.nameView.setText(items.get(position).name);
            holder.toggleView.setText(items.get(position).checked ? getResources().getString(R.string.NO_Use_Clear) :
                    getResources().getString(R.string.LIVEVIEW_ALARMOUT_TRIGGER));
            holder.nameView.setTextColor(items.get(position).checked ? getContext().getResources().getColor(R.color.common_button_click) :
                    getResources().getColor(R.color.common_text));
            holder.toggleView.setTextColor(items.get(position).checked ? getContext().getResources().getColor(R.color.common_button_click) :
                    getResources().getColor(R.color.common_text));
            holder.toggleView.setBackgroundResource(items.get(position).checked ? R.drawable.camera_radio_selected :
                    R.drawable.camera_radio_unselected);
            // A new listener is set on each bind, so it uses this row's position. A click flips
            // checked in the adapter's entry, copies the new state into the view's entry at the
            // same position, sends a one-item message with the new state, and redraws.
            holder.toggleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    items.get(position).checked = !items.get(position).checked;
                    AlarmOutView.this.items.get(position).checked = items.get(position).checked;

                    String message = ScreenMetrics.format("<content><switch>%s</switch><alarmOutIds type=\"list\">" +
                                    "<item id=\"%s\">%s</item></alarmOutIds></content>",
                            items.get(position).checked,
                            items.get(position).id,
                            items.get(position).name);
                    if(listener != null) {
                        listener.onSwitchChanged(message);
                    }

                    notifyDataSetChanged();
                }
            });

            // the edit icon sits right after the drawn name text
            float pixels = Math.min(holder.nameView.getPaint().measureText(holder.nameView.getText().toString()),
                    listWidth - padding * 2 - buttonWidth - iconSize - padding / 2);
            // For example, a name measured at 300 pixels puts the icon at x = 30 + 300 + 15 = 345.
            // A longer name is capped at the 722-pixel name width, so the icon never goes past
            // that limit.
            holder.editView.setLayoutParams(new AbsoluteLayout.LayoutParams(iconSize, iconSize, (int) (padding + pixels) + padding / 2, (itemHeight - iconSize) / 2));
            // The row index is stored as the view id so the touch handler can find the entry.
            holder.editView.setId(position);
            holder.editView.setVisibility(mode == 10 ? View.VISIBLE : View.INVISIBLE);

            // The trigger and clear buttons also carry the row index as their id, and it is passed
            // straight to the listener.
            holder.triggerView.setId(position);
            holder.triggerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onTriggerClicked(view.getId());
                    }
                }
            });

            holder.clearView.setId(position);
            holder.clearView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onClearClicked(view.getId());
                    }
                }
            });

            // Exactly one of two things is visible: the toggle, or the trigger/clear pair, chosen
            // by buttonsVisible.
            holder.toggleView.setVisibility(buttonsVisible ? View.VISIBLE : View.INVISIBLE);
            holder.triggerView.setVisibility(buttonsVisible ? View.INVISIBLE : View.VISIBLE);
            holder.clearView.setVisibility(buttonsVisible ? View.INVISIBLE : View.VISIBLE);

            return view;
        }

        /**
         * With null, the current entries are kept and the list only redraws.
         */
        public void setItems(ArrayList<CaptureEntry> items) {
            if(null != items) {
                this.items.clear();
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView nameView;
            TextView toggleView;
            TextView editView;
            TextView triggerView;
            TextView clearView;
            ImageView dividerView;
        }
    }

    /**
     * The index callbacks get row positions, onEditStarted gets the entry's id, and the two
     * message callbacks get the markup strings built above.
     */
    interface AlarmOutListener {
        void onTriggerClicked(int index);
        void onClearClicked(int index);
        void onSwitchChanged(String message);
        void onNameChanged(String message);
        void onEditStarted(String id);
    }
}
