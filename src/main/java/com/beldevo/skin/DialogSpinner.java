/*
 * Shows a settings row with a label, a value text and an arrow, and opens an AlertDialog list of
 * OptionItem entries when the row is tapped. The dialog content is an absolute layout with a title
 * row, a select-all toggle and OK button inside that row, a ListView fed by DropAdapter, and a
 * thin bottom bar. In single choice a row tap stores selectedIndex, writes the item text into the
 * value view, notifies ItemCallback and closes the dialog. In either multiple choice mode, row
 * taps flip each item's checked flag, and updateDisplayText sums up the checked items in the value
 * view. Sizes come from updateSizes, which reads this view's LayoutParams, so the order is: set
 * LayoutParams, setDisplayConfig, createViews, set the mode flags, then setValues.
 */
package com.beldevo.skin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;

import java.util.ArrayList;

import unnamed.BaseView;
import unnamed.Dimens;
import unnamed.ImageToggleButton;
import unnamed.OptionItem;
import unnamed.ScreenMetrics;
import unnamed.ButtonCallback;

/**
 * Drop-down menu, including a multiple choice drop-down menu
 */
public class DialogSpinner extends BaseView {

    /**
     * Declares no methods; setOnShowPopupWindowListener stores an instance of it.
     */
    public interface OnShowPopupWindowListener {
    }

    private Context context;
    /**
     * Used only in single choice mode, after a row tap.
     */
    private ItemCallback itemCallback;
    /**
     * Called after a tap on the header has opened the dropdown.
     */
    private BaseClickCallback baseClickCallback;
    private OnShowPopupWindowListener showPopupListener;
    // drop-down menu
    private AlertDialog dropDialog;
    /**
     * Rebuilt by each createDropdown call; showDropdown sets it as the dialog's content every time
     * the dialog opens.
     */
    private AbsoluteLayout dropLayout;
    private ListView listView;
    /**
     * The list given to setValues, kept by reference. Without the OK button, the adapter shares
     * these OptionItem objects, so ticks land here at once. With the OK button, the adapter works
     * on copies, and okClickListener writes the ticks back here.
     */
    private ArrayList<OptionItem> valueList;
    private DropAdapter adapter;
    private EditText hintEdit;
    /**
     * Set to -1 when nothing is selected. Row taps in any mode and selectByValue set it.
     */
    private int selectedIndex = -1;
    /**
     * padding, checkInset and textLeft are recomputed from the screen size on each updateSizes
     * call.
     */
    private int padding;
    private int checkInset;
    private int textLeft;
    // Size and location
    private int dropViewWidth;
    private int dropViewHeight;
    private int defaultWidth = 100;
    private int defaultHeight = 40;
    /**
     * Sets how many list rows fit in the dialog. The list height and the dialog height scale with
     * it, so set it before updateSizes runs.
     */
    int itemCount = 4;
    int visibleRows = 1;
    private int iconSize = 0;
    private AbsoluteLayout containerView = null;
    /**
     * The height of one row. The title row, each list row and the select-all toggle share it.
     */
    private int rowHeight = 0;
    private int dropWidth = 0;
    private int dropHeight = 0;
    /**
     * Either flag shows row checkboxes. Only the OK-button flag makes the adapter copy items and
     * shows the OK button.
     */
    private boolean multipleChoice = false;
    private boolean multipleChoiceWithOkBtn = false;
    private int checkSize;
    /**
     * Select-all toggle in the title row. Its tag holds a Boolean that is true when every item is
     * checked, and the handlers keep the tag and the image in step.
     */
    private ImageToggleButton checkBox = null;
    private TextView okButton = null;
    private TextView popupTitle = null;
    /**
     * When true, a single choice tap also highlights the label through highlightLabel.
     */
    private boolean showNameSelect = true;
    boolean selectionVisible = false;

    /**
     * Opens the dropdown only when the row is enabled and the dialog exists and is not already
     * showing, so a fast second tap cannot show it twice.
     */
    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickable) {
                if (dropDialog != null && !dropDialog.isShowing()) {
                    showDropdown();
                    if (baseClickCallback != null) baseClickCallback.onBaseClick();

                }
            }
        }
    };

    /**
     * Drop-down list item interface
     *
     */
    public static interface ItemCallback {
        /**
         * The id argument receives requestCode, so one callback can tell several spinners apart.
         */
        void onItemSelected(DialogSpinner spinner, BaseAdapter adapter, int position, int id);

        /**
         * Called after the dialog has been dismissed.
         */
        void onItemTapped(int position);// Called after an item has been selected
    }

    public static interface BaseClickCallback {
        void onBaseClick();
    }

    /**
     * Handles the OK button of the multiple choice drop-down
     */
    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check ties this listener to the OK button created in createDropdown, which
            // gets dropButtonId.
            if (v.getId() == dropButtonId) {
                // First checks whether any copy in the adapter is ticked. Confirming with nothing
                // ticked is treated as choosing everything.
                ArrayList<OptionItem> temList = adapter.getItems();
                boolean isCheck = false;
                for (int i = 0; i < temList.size(); i++) {
                    if (temList.get(i).checked) {
                        isCheck = true;
                        break;
                    }
                }
                if (isCheck) {
                    // The copy is by index, so it runs only when both lists have the same length.
                    // If the lengths differ, valueList stays unchanged.
                    if (valueList.size() == temList.size()) {
                        for (int i = 0; i < temList.size(); i++) {
                            valueList.get(i).checked = temList.get(i).checked;
                        }
                    }
                } else {
                    // For example, with three entries all unticked, pressing OK sets all three to
                    // checked, and the value view then shows the open-all text.
                    for (int i = 0; i < valueList.size(); i++) {
                        valueList.get(i).checked = true;
                    }
                }


                // Refreshes the value view before the dismiss, because in OK-button mode the
                // dismiss listener does nothing.
                updateDisplayText();
                dropDialog.dismiss();
            }
        }
    };

    /**
     * Only stores the context. No views exist until createViews runs.
     */
    public DialogSpinner(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Builds no views either; createViews does that.
     */
    public DialogSpinner(Context context, AttributeSet attrs) {
        super(context);

        this.context = context;
    }

    /**
     * Display item count
     *
     * @param count
     */
    public void setItemCount(int count) {
        // Takes effect at the next updateSizes, which runs from setDisplayConfig or layoutViews.
        itemCount = count;
    }

    /**
     * Walks valueList once. It joins the texts of checked items with commas in list order and
     * tracks whether every item is checked and whether none is. Example: A checked, B not, C
     * checked gives "A,C" and sets the toggle tag to false. All checked gives the open-all string
     * and tag true. None checked gives the close-all string. Needs checkBox, so createDropdown
     * must have run.
     */
    public void updateDisplayText() {
        if (valueList != null && valueList.size() > 0) {
            boolean isSelect = true;
            boolean isClose = true;
            String strText = "";
            for (int i = 0; i < valueList.size(); i++) {
                OptionItem e = valueList.get(i);
                if (!e.checked) {
                    isSelect = false;
                } else {
                    if (strText.equals(""))
                        strText = strText + e.text;
                    else
                        strText = strText + "," + e.text;
                    isClose = false;
                }
            }
            if (isSelect) {
                setValueText(getResources().getString(R.string.UIPushConfigureView_Open_All));
                checkBox.setTag(true);
                checkBox.setImageResource(R.drawable.tick_on);
            } else if (isClose) {
                setValueText(getResources().getString(R.string.UIPushConfigureView_Close_All));
                checkBox.setTag(false);
                checkBox.setImageResource(R.drawable.image_edit_ok);
            } else {
                setValueText(strText);
                checkBox.setTag(false);
                checkBox.setImageResource(R.drawable.image_edit_ok);
            }
        } else {
            // A null or empty list shows the no-channel text and leaves the toggle tag as it was.
            this.setValueText(getResources().getString(R.string.Push_Configure_No_Channel));
            checkBox.setImageResource(R.drawable.image_edit_ok);
        }
    }

    /**
     * Set whether to display multi-select box
     */
    public void setMultipleChoice(boolean isMultipleChoice) {
        // Needs createDropdown to have run, because it touches popupTitle and checkBox. It
        // left-aligns the title to make room for the toggle. The dismiss listener refreshes the
        // value text whenever the dialog closes, including by a touch outside. layoutViews calls
        // this again because a rebuilt dialog has no listener.
        multipleChoice = isMultipleChoice;
        if (multipleChoice) {

            popupTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            popupTitle.setPadding(padding, 0, 0, 0);
            checkBox.setVisibility(View.VISIBLE);
            if (null != dropDialog) {
                dropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateDisplayText();
                    }
                });
            }
        } else {
            checkBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set whether to display with multi-select box OK button
     */
    public void setMultipleChoiceWithOKBtn(boolean isMultipleChoice) {
        // Shows the OK button over the right half of the title row. Dialog.setOnDismissListener
        // keeps a single listener, so this no-op one replaces the listener from setMultipleChoice.
        // Closing without OK therefore leaves valueList and the value text unchanged. The next
        // showDropdown discards the unconfirmed ticks.
        multipleChoiceWithOkBtn = isMultipleChoice;
        if (multipleChoiceWithOkBtn) {

            popupTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            popupTitle.setPadding(padding, 0, 0, 0);

            okButton.setVisibility(View.VISIBLE);
            if (null != dropDialog) {
                dropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        } else {

            okButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gates only the header's open listener, not the row handlers inside an open dialog.
     */
    private boolean clickable = true;

    /**
     * Needs createHeader to have run, since it restyles the container, the label, the value and
     * the arrow.
     */
    public void setViewClickable(boolean e) {
        clickable = e;
        if (clickable) {
            containerView.setBackgroundResource(R.drawable.cfg_btn_click);
            labelView.setTextColor(getResources().getColor(R.color.common_text));
            valueView.setTextColor(getResources().getColor(R.color.common_text_right));
            arrowView.setBackgroundResource(R.drawable.arrow_right);
        } else {
            containerView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
            labelView.setTextColor(getResources().getColor(R.color.common_text_right));
            valueView.setTextColor(getResources().getColor(R.color.common_text_right));
            arrowView.setBackgroundResource(R.drawable.arrow_right_disable);
        }
    }

    int arrowPadding = 0;
    /**
     * Both are read from LayoutParams in updateSizes, so the view must have LayoutParams before
     * setDisplayConfig or layoutViews.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Computes the sizes from the screen size and orientation
     *
     */
    private void updateSizes() {
        // getLayoutParams must be non-null here.
        viewWidth = getLayoutParams().width;
        viewHeight = getLayoutParams().height;

        // Sizes are scaled from a 640 by 1136 layout. Values on the 640 scale use one screen
        // dimension and values on the 1136 scale use the other, and the landscape branch swaps
        // which dimension feeds each. Integer division truncates: if Dimens.paddingPortrait were
        // 20 on a 1080 wide portrait screen, padding would be 1080*20/640 = 33.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            arrowPadding = ScreenMetrics.screenWidth * 20 / 1136;

            padding = ScreenMetrics.screenHeight * Dimens.paddingLandscape / 640;
            textLeft = ScreenMetrics.screenHeight * Dimens.textLeft / 640;
            iconSize = ScreenMetrics.screenHeight * Dimens.iconSize / 640;
            rowHeight = ScreenMetrics.screenWidth * Dimens.rowHeight / 1136;

            // The dropdown takes four fifths of the chosen dimension, for example 1080*4/5 = 864.
            dropWidth = ScreenMetrics.screenHeight * 4 / 5;
            // One title row, itemCount list rows and a bottom bar one padding high.
            dropHeight = (itemCount + 1) * rowHeight + 1 * padding;
            textLeft = ScreenMetrics.screenHeight * Dimens.textLeft / 640;
            checkInset = ScreenMetrics.screenWidth * Dimens.checkInset / 1136;

            checkSize = ScreenMetrics.screenWidth * Dimens.checkSize / 1136;
        } else {
            arrowPadding = ScreenMetrics.screenHeight * 20 / 1136;

            padding = ScreenMetrics.screenWidth * Dimens.paddingPortrait / 640;
            iconSize = ScreenMetrics.screenWidth * Dimens.iconSize / 640;
            rowHeight = ScreenMetrics.screenHeight * Dimens.rowHeight / 1136;

            dropWidth = ScreenMetrics.screenWidth * 4 / 5;
            // Example: with itemCount 4, rowHeight 100 and padding 30, the height is 5*100 + 30 =
            // 530.
            dropHeight = (itemCount + 1) * rowHeight + 1 * padding;
            textLeft = ScreenMetrics.screenWidth * Dimens.textLeft / 640;
            checkInset = ScreenMetrics.screenHeight * Dimens.checkInset / 1136;

            checkSize = ScreenMetrics.screenHeight * Dimens.checkSize / 1136;
        }
    }

    private String labelText = "";
    private int valueWidth;
    private boolean colorizeLabel = false;
    private int requestCode = 0;

    /**
     * Drop-down box title and the color of the value area
     *
     */
    public void setDisplayConfig(String text, int valueWidth, boolean colorize, int requestCode) {
        // Recomputes sizes first, so LayoutParams and itemCount must already be set. The stored
        // text and widths are read later by createHeader and createDropdown, so call this before
        // createViews. requestCode becomes the container's id and the id passed to onItemSelected.
        updateSizes();
        this.labelText = text;
        this.valueWidth = valueWidth;
        this.colorizeLabel = colorize;
        this.requestCode = requestCode;
    }

    public int getDropViewHeight() {
        return dropViewHeight;
    }

    public int getDropViewWidth() {
        return dropViewWidth;
    }

    /**
     * Layout controls
     */
    public void createViews() {
        // The header comes first, then the dialog content. Both rely on the sizes from
        // setDisplayConfig.
        createHeader();

        createDropdown();
    }

    /**
     * Given to the OK button, and okClickListener tests for it.
     */
    final int dropButtonId = 4097;

    /**
     * Moves the header children to the current sizes, then discards the dialog and rebuilds it. It
     * reapplies both mode flags to the new views and attaches the existing adapter to the new
     * ListView.
     */
    public void layoutViews(boolean visible) {
        int valueTextWidth = (viewWidth - padding * 4) - iconSize - valueWidth;

        updateSizes();
        int width = viewWidth;
        int height = viewHeight;
        // Example: viewWidth 600, padding 30, iconSize 40 and valueWidth 200 put the value at x =
        // 600-60-40-200 = 300 and the arrow at x = 600-30-40 = 530.
        layoutView(containerView, width, height, 0, 0);
        layoutView(labelView, valueTextWidth, height, padding, 0);
        layoutView(valueView, valueWidth, height, (width - padding * 2) - iconSize - valueWidth, 0);
        layoutView(arrowView, iconSize, iconSize, (width - padding) - iconSize, (height - iconSize) / 2);

        // Closes the old dialog before createDropdown replaces dropDialog, so no orphaned dialog
        // stays on screen.
        dismissDropdown();
        createDropdown();
        setMultipleChoice(multipleChoice);
        setMultipleChoiceWithOKBtn(multipleChoiceWithOkBtn);
        // The adapter is kept across the rebuild, so its items, including unconfirmed copies,
        // survive. It is null until setValues has run.
        if (adapter != null && listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Has effect only when setDisplayConfig enabled colorizing.
     */
    public void highlightLabel(boolean b) {
        if (labelView != null && colorizeLabel) {
            if (b) {
                labelView.setTextColor(getResources().getColor(R.color.common_button_click));
            } else {
                labelView.setTextColor(getResources().getColor(R.color.common_text));
            }
        }
    }

    private TextView labelView = null;
    private TextView valueView = null;
    private TextView arrowView = null;
    private View triangleView = null;

    /**
     * main view
     */
    private void createHeader() {
        // The label gets the width left after the value area, the icon and four paddings.
        // layoutViews uses the same formula.
        int valueTextWidth = (viewWidth - padding * 4) - iconSize - valueWidth;
        containerView = addLayout(getContext(), this, viewWidth, viewHeight, 0, 0);
        // Background image
        containerView.setBackgroundResource(R.drawable.cfg_btn_click);
        // Clicks reach openClickListener through this container, which spans the whole row.
        containerView.setId(requestCode);
        containerView.setOnClickListener(openClickListener);
        // View displays the title of
        labelView = addTextView(getContext(), containerView, labelText, valueTextWidth, viewHeight, padding, 0, 1);
        labelView.setTextColor(getResources().getColor(R.color.common_text));

        labelView.setTextSize(ScreenMetrics.normalTextSize);

        // Value view
        valueView = addTextView(getContext(), containerView, "", valueWidth, viewHeight, (viewWidth - padding * 2) - iconSize - valueWidth, 0, 1);
        // The value is right aligned against the arrow and cut with an ellipsis if it overflows
        // one line.
        valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueView.setTextColor(getResources().getColor(R.color.common_text_right));
        valueView.setTextSize(ScreenMetrics.valueTextSize);
        valueView.setSingleLine();
        valueView.setEllipsize(TextUtils.TruncateAt.END);

        // Right arrow
        arrowView = addTextView(getContext(), containerView, "", iconSize, iconSize, (viewWidth - padding) - iconSize, (viewHeight - iconSize) / 2, 1);

        arrowView.setBackgroundResource(R.drawable.arrow_right);
        // The arrow is the triangle that setTriangleVisible shows and hides.
        triangleView = arrowView;
    }

    /**
     * Has effect only while hintEdit is set; otherwise it does nothing.
     */
    public void setHint(String hint) {
        if (hintEdit != null) {
            hintEdit.setHint(hint);

            hintEdit.setHintTextColor(getResources().getColor(R.color.common_text_hint));
        }
    }

    /**
     * Needs createHeader to have run.
     */
    public void setValueText(String s) {
        valueView.setText(s);
    }

    public String getValueText() {
        return valueView.getText().toString();
    }

    /**
     * Select item
     *
     * @param index
     */
    public void setSelection(int index) {
        // Only moves the list position. It changes neither selectedIndex nor the value text,
        // unlike selectByValue.
        listView.setSelection(index);
    }

    private int dropValueWidth = 0;

    /**
     * Needs setValues to have run, since that creates the adapter. Each opening first syncs the
     * adapter with valueList, so in OK-button mode ticks left unconfirmed from the last opening
     * are reset.
     */
    public void showDropdown() {
        adapter.updateItems(valueList);
        dropDialog.show();
        dropDialog.setCanceledOnTouchOutside(true);
        dropDialog.setContentView(dropLayout);
    }

    private void createDropdown() {
        // main view
        dropLayout = new AbsoluteLayout(context);
        // Sized to dropWidth by dropHeight, the same size as the dialog window set below.
        dropLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(dropWidth, dropHeight, 0, 0));
        dropLayout.setBackgroundResource(R.drawable.background_graybox_fillet);

        // Drop-down list top banner visual
        popupTitle = addTextView(getContext(), dropLayout, labelText, dropWidth, rowHeight, 0, 0, 1);
        popupTitle.setTextColor(getResources().getColor(R.color.common_text));
        popupTitle.setTextSize(ScreenMetrics.titleTextSize);
        popupTitle.setGravity(Gravity.CENTER);
        popupTitle.setBackgroundResource(R.drawable.background_bluebox_fillet);

        // Select-all toggle
        checkBox = new ImageToggleButton(getContext());
        // The toggle's right edge meets dropWidth: its x is dropWidth - checkSize - 2*padding and
        // its width is checkSize + 2*padding.
        checkBox.setLayoutParams(new AbsoluteLayout.LayoutParams(checkSize + padding * 2, rowHeight,
                dropWidth - checkSize - padding * 2, 0));
        dropLayout.addView(checkBox);
        checkBox.configure(R.drawable.image_edit_ok, R.drawable.tick_on, -1, true, checkSize + padding * 2,
                checkSize, rowHeight, checkSize);
        // Starts as false. The click handler casts this tag to boolean, so it must always hold a
        // Boolean.
        checkBox.setTag(false);
        checkBox.setVisibility(View.INVISIBLE);
        // The select All bar button is selected
        checkBox.setCustomClickListener(new ButtonCallback() {
            @Override
            public void onButtonClick(View v, boolean toggle) {
                ImageView btnCb = (ImageView) v;
                // The tag flips first, and then every adapter item is set to the new value.
                boolean isChecked = (boolean) btnCb.getTag();
                if (isChecked) {
                    btnCb.setTag(false);
                    btnCb.setImageResource(R.drawable.image_edit_ok);
                } else {
                    btnCb.setTag(true);
                    btnCb.setImageResource(R.drawable.tick_on);
                }
                // Select-all writes to the adapter's item list, which holds copies in OK-button mode.
                if (valueList != null) {
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        adapter.getItems().get(i).checked = (Boolean) btnCb.getTag();
                    }
                }
                // Redraws the rows so their checkboxes match the new flags.
                adapter.notifyDataSetChanged();
            }
        });

        // OK button, shown only in multiple choice with OK button mode
        okButton = addTextView(getContext(), dropLayout, getResources().getString(R.string.Configure_Alarm_Trigger_OK), dropWidth / 2, rowHeight, dropWidth / 2, 0, 1);
        // Right padding keeps the OK text off the dialog's right edge.
        okButton.setPadding(0, 0, padding, 0);
        okButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        okButton.setTextColor(getResources().getColor(R.color.common_title_bg));
        okButton.setTextSize(ScreenMetrics.normalTextSize);
        okButton.setId(dropButtonId);
        okButton.setText(getResources().getString(R.string.Configure_Alarm_Trigger_OK));
        okButton.setVisibility(View.INVISIBLE);
        okButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The text darkens while pressed and its color returns on release. Returning false
                // lets the click still reach okClickListener.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        TextView tView = (TextView) v;
                        tView.setTextColor(Color.BLACK);
                        break;
                    case MotionEvent.ACTION_UP:
                        TextView tViewUp = (TextView) v;
                        tViewUp.setTextColor(getResources().getColor(R.color.common_title_bg));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        okButton.setOnClickListener(okClickListener);

        // Drop-down menu items list
        listView = new ListView(context);
        listView.setBackgroundColor(Color.TRANSPARENT);
        // A cache color hint of 0 is transparent, which keeps the dialog's rounded background
        // visible behind the scrolling list.
        listView.setCacheColorHint(0);
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        listView.setDivider(null);
        listView.setSelector(R.drawable.info_listview_shape);
        listView.setVerticalScrollBarEnabled(true);

        // The list sits under the title row. Example: rowHeight 100 and itemCount 4 fill y 100 to
        // 500, and with padding 30 the bottom bar fills y 500 to 530.
        int listHeight = itemCount * rowHeight;

        dropLayout.addView(listView, new AbsoluteLayout.LayoutParams(dropWidth, listHeight, 0, rowHeight));

        // Add the bottom color bar
        addTextView(getContext(), dropLayout, "", dropWidth - (padding * 2 + padding * 2), padding, padding * 2, dropHeight - padding, 1);

        // Each call creates a new dialog. Earlier dismiss listeners do not carry over.
        dropDialog = new AlertDialog.Builder(getContext()).create();
        dropDialog.getWindow().setLayout(dropWidth, dropHeight);
    }

    public void setItemInterface(ItemCallback e) {
        itemCallback = e;
    }

    public void setBaseClickCallback(DialogSpinner.BaseClickCallback e) {
        this.baseClickCallback = e;
    }

    /**
     * Returns -1 when nothing is selected. It returns 0 when valueList is null or shorter than the
     * stored index, for example after setValues with a shorter list. Otherwise it returns the
     * item's value.
     */
    public int getSelectedValue() {
        if (selectedIndex < 0) {
            return -1;
        }
        if (valueList != null && valueList.size() > selectedIndex) {
            return valueList.get(selectedIndex).value;
        }
        return 0;
    }

    /**
     * Returns 0 both when nothing is selected and when the first item is selected.
     * getSelectedValue can tell these apart.
     */
    public int getSelectedIndex() {
        if (selectedIndex < 0) {
            return 0;
        }
        return selectedIndex;
    }

    /**
     * Select item according to the value
     *
     * @param value value
     */
    public void selectByValue(int value) {
        // The value -1 shows a fixed text and leaves selectedIndex unchanged. With duplicate
        // values the first match wins. No match clears the selection to -1 and blanks the value
        // text.
        if (valueList == null) {
            return;
        }

        if (value == -1) {
            valueView.setText(getResources().getString(R.string.Local_GesturePsw_Null));
            return;
        }

        for (int i = 0; i < valueList.size(); i++) {
            OptionItem item = valueList.get(i);
            if (item.value == value) {
                // Set drop-down box selected item
                listView.setSelection(i);
                selectedIndex = i;
                // value area view to modify show data
                if (valueView != null) {
                    valueView.setText(item.text);
                }
                return;
            }
        }
        selectedIndex = -1;
        if (valueView != null) {
            valueView.setText("");
        }
    }

    /**
     * Hide drop-down layout
     *
     */
    public void dismissDropdown() {
        // Safe to call before createDropdown or while the dialog is closed.
        if (dropDialog != null && dropDialog.isShowing()) {
            dropDialog.dismiss();
        }
    }

    public BaseAdapter getAdapter() {
        if (adapter != null) {
            return adapter;
        }
        return null;
    }

    /**
     * Creates a new adapter, which decides at construction whether to copy or share items. So set
     * the OK-button mode before this call, and call it after createViews, since it needs listView.
     */
    public void setValues(ArrayList<OptionItem> vList) {
        valueList = vList;
        // ListView items list data collection
        adapter = new DropAdapter(valueList);
        listView.setAdapter(adapter);
        logValueList(valueList, "m_iDropValueList 1");


    }

    /**
     * Ignores its argument and only redraws from the adapter's current items.
     */
    public void notifyValuesChanged(ArrayList<OptionItem> vList) {
        adapter.notifyDataSetChanged();
    }

    public ArrayList<OptionItem> getValues() {
        return valueList;
    }

    public void logValueList(ArrayList<OptionItem> list, String prefix) {
        for (int i = 0; i < list.size(); i++) {
            @SuppressWarnings("unused")
            OptionItem e = list.get(i);
        }
    }

    /**
     * Supplies the dialog's rows. In OK-button mode it holds its own copies of the items, so ticks
     * stay here until OK copies them back.
     */
    class DropAdapter extends BaseAdapter {

        private ArrayList<OptionItem> items = null;
        private int itemHeight = Dimens.itemHeight * ScreenMetrics.screenHeight / 1136;

        public DropAdapter(ArrayList<OptionItem> aItems) {

            if (null == aItems) {
                return;
            }
            items = new ArrayList<OptionItem>();
            // Copies text, value and checked into new objects, so the ticks in valueList change
            // only through okClickListener.
            if (multipleChoiceWithOkBtn) {
                for (int i = 0; i < aItems.size(); i++) {
                    OptionItem temData = new OptionItem();
                    temData.text = aItems.get(i).text;
                    temData.value = aItems.get(i).value;
                    temData.checked = aItems.get(i).checked;
                    items.add(temData);
                }
            } else {
                // Shares the same objects with valueList, so each tick writes through at once.
                items.addAll(aItems);
            }

        }

        /**
         * In OK-button mode it restores the confirmed ticks by copying checked flags from the
         * field valueList, when the lengths match. In other modes it replaces its contents with
         * the given list.
         */
        public void updateItems(ArrayList<OptionItem> aItems) {
            if (null == aItems) {
                return;
            }
            if (multipleChoiceWithOkBtn) {
                if (valueList.size() == items.size()) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).checked = valueList.get(i).checked;
                    }
                }
            } else {
                items.clear();
                items.addAll(aItems);
            }

            notifyDataSetChanged();
        }

        public ArrayList<OptionItem> getItems() {
            return this.items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds a row's child views in the row's tag, so recycled rows skip the view lookups and
         * setup.
         */
        class ViewHolder {
            TextView label;
            ImageToggleButton checkBox;
            ImageView divider;// The bottom line
        }

        // Initial the listView item view
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view;

            // A row is built only when there is no view to recycle. After that it is reused with
            // only its content and ids updated.
            if (convertView == null) {
                view = new AbsoluteLayout(getContext());

                holder = new ViewHolder();

                // item Name
                holder.label = new TextView(getContext());
                holder.label.setTextSize(ScreenMetrics.normalTextSize);

                holder.label.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
                holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        dropWidth - checkInset - textLeft * 2,
                        rowHeight, textLeft, 0));
                // Centered
                holder.label.setGravity(Gravity.CENTER);

                holder.label.setLines(1);
                holder.label.setEllipsize(TextUtils.TruncateAt.END);
                //item add to layout
                ((AbsoluteLayout) view).addView(holder.label);

                holder.checkBox = new ImageToggleButton(getContext());
                // The checkbox sits at the right of the row, after the label's width plus its left
                // inset.
                holder.checkBox.setLayoutParams(new AbsoluteLayout.LayoutParams(checkInset + padding * 2, rowHeight,
                        dropWidth - checkInset - textLeft - padding, 0));
                //item add to layout
                ((AbsoluteLayout) view).addView(holder.checkBox);
                holder.checkBox.configure(R.drawable.tick_off, R.drawable.checked_on, -1, true, padding * 2 + checkInset,
                        checkInset, rowHeight, checkInset);
                holder.checkBox.setTag(false);
                // The position comes from the view id set in getView, so a recycled row still
                // flips the item it now shows. Unticking always clears select-all. Ticking sets
                // select-all only if every item is then checked.
                holder.checkBox.setCustomClickListener(new ButtonCallback() {
                    @Override
                    public void onButtonClick(View v, boolean toggle) {
                        int iPos = v.getId();
                        if (null != items) {
                            if (iPos >= 0 && iPos < items.size()) {
                                items.get(iPos).checked = !items.get(iPos).checked;
                                if (!items.get(iPos).checked) {
                                    checkBox.setTag(false);
                                    checkBox.setImageResource(R.drawable.image_edit_ok);
                                } else {
                                    if (null != items) {
                                        boolean isSelect = true;
                                        for (int i = 0; i < items.size(); i++) {
                                            OptionItem e = items.get(i);
                                            if (!e.checked) {
                                                isSelect = false;
                                            }
                                        }
                                        if (isSelect) {
                                            checkBox.setTag(true);
                                            checkBox.setImageResource(R.drawable.tick_on);
                                        }
                                    }
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                });

                // Bottom line
                holder.divider = new ImageView(getContext());
                holder.divider.setLayoutParams(new AbsoluteLayout.LayoutParams(dropWidth - padding * 2, 1, padding, rowHeight - 1));
                holder.divider.setBackgroundColor(getResources().getColor(R.color.common_line));
                ((AbsoluteLayout) view).addView(holder.divider);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // A position outside the items returns the row without binding it.
            if (position > items.size() - 1 || position < 0)
                return view;

            // The checkbox shows in either multiple choice mode, and the label narrows to leave
            // room for it.
            if (multipleChoice || multipleChoiceWithOkBtn) {
                holder.label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        dropWidth - checkInset - textLeft * 2,
                        rowHeight, textLeft, 0));
            } else {
                holder.label.setGravity(Gravity.CENTER);
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        dropWidth - textLeft * 2,
                        rowHeight, textLeft, 0));
            }

            // Assignment
            OptionItem item = (OptionItem) items.get(position);
            holder.label.setText(item.text);
            // Determine whether check
            if (item.checked) {
                holder.checkBox.setImageResource(R.drawable.checked_on);
                holder.label.setTextColor(getResources().getColor(R.color.common_button_click));
            } else {
                holder.checkBox.setImageResource(R.drawable.tick_off);
                holder.label.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
            }

            // Both ids carry the position, and the click handlers read the item index back from
            // them.
            view.setId(position);
            holder.checkBox.setId(position);

            // Highlight the selected item in single choice mode
            if (!(multipleChoice || multipleChoiceWithOkBtn)) {
                // In single choice the highlight follows selectedIndex, not the checked flag.
                if (selectedIndex == position) {
                    holder.label.setTextColor(getResources().getColor(R.color.common_button_click));
                } else {
                    holder.label.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
                }
            }

            // Set the divider is visible
            holder.divider.setVisibility(View.VISIBLE);

            // Records selectedIndex in every mode. In multiple choice it flips the item and sets
            // the select-all toggle to match. In single choice it shows the text, calls
            // onItemSelected, dismisses the dialog, calls onItemTapped, and may highlight the
            // label.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedIndex = v.getId();
                    if (multipleChoice || multipleChoiceWithOkBtn) {
                        if (null != adapter) {
                            // The adapter check only confirms setValues has run. The item comes
                            // from this adapter's own list.
                            OptionItem item = items.get(v.getId());
                            item.checked = !item.checked;
                        }
                        if (null != items) {
                            boolean isSelect = true;
                            for (int i = 0; i < items.size(); i++) {
                                OptionItem e = items.get(i);
                                if (!e.checked) {
                                    isSelect = false;
                                }
                            }
                            if (isSelect) {
                                checkBox.setTag(true);
                                checkBox.setImageResource(R.drawable.tick_on);
                            } else {
                                checkBox.setTag(false);
                                checkBox.setImageResource(R.drawable.image_edit_ok);
                            }
                        }
                    } else {
                        if (adapter != null) {
                            OptionItem item = (OptionItem) items.get(v.getId());
                            if (item != null) {
                                valueView.setText(item.text);
                            }

                            if (itemCallback != null) {
                                // requestCode goes out as the id argument.
                                itemCallback.onItemSelected(DialogSpinner.this, adapter, v.getId(), requestCode);
                            }

                            // Hide the pop-up list and notify the handle list option has been clicked.
                            if (dropDialog != null) {
                                dropDialog.dismiss();
                            }
                            if (itemCallback != null) {
                                itemCallback.onItemTapped(v.getId());
                            }

                            if (showNameSelect) {
                                highlightLabel(true);
                            }
                        }
                    }
                    // Redraws the rows so the new check or highlight shows.
                    notifyDataSetChanged();
                }
            });

            return view;
        }
    }

    /**
     * triangleView is the arrow, so this needs createHeader. A visible arrow is left as it is, and
     * hiding uses INVISIBLE, so the header layout does not shift.
     */
    public void setTriangleVisible(boolean visible) {
        if (visible) {
            if (triangleView.getVisibility() == View.GONE || triangleView.getVisibility() == View.INVISIBLE) {
                triangleView.setVisibility(View.VISIBLE);
                triangleVisible = true;
            }
        } else {
            triangleView.setVisibility(View.INVISIBLE);
            triangleVisible = false;
        }
    }

    /**
     * Only stores the listener.
     */
    public void setOnShowPopupWindowListener(OnShowPopupWindowListener onShowPopupListener) {
        this.showPopupListener = onShowPopupListener;
    }

    private boolean triangleVisible = true;

    /**
     * Controls whether a single choice tap highlights the label.
     */
    public void setIsShowNameSelect(boolean isShow) {
        this.showNameSelect = isShow;
    }

}
