/*
 * Builds a dropdown control from absolutely positioned children: an optional rounded background,
 * an optional leading icon, a single-line label or edit field, and a tap zone at the right edge
 * that toggles a PopupWindow holding a ListView of OptionItem rows. Sizes come from design
 * constants that computeSizes scales to the screen, and configure calls it. The layout params,
 * setRadar, setItemCount and setIconStyle have to be in place before configure and the rebuild
 * methods. rebuildRadarLayout or rebuildListLayout then creates the children and the popup, and
 * setValues attaches the list. showPopup places the popup by direction and anchor mode, and row
 * taps in the inner adapter report back through selectedIndex, the text field and the
 * ItemSelectListener.
 */
package com.beldevo.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldefen.network.R;

import java.util.ArrayList;

import unnamed.BaseView;
import unnamed.Dimens;
import unnamed.MaxLengthFilter;
import unnamed.RoundTextButton;
import unnamed.OptionItem;
import unnamed.ScreenMetrics;

public class DropView extends BaseView {
    private Context context;
    private AbsoluteLayout triangleView;
    private TextView labelView;
    private EditText editView;
    /**
     * Optional view whose bottom edge in window coordinates limits how far down a bottom-opening
     * popup may reach; null means no limit.
     */
    private ViewGroup referenceView;
    private ListView listView;
    private DropAdapter adapter;
    /**
     * Caller's list as passed to setValues or refreshItems; selection lookups index into it, while
     * the adapter keeps its own copy.
     */
    private ArrayList<OptionItem> items;
    private PopupWindow popupWindow;
    /**
     * Width and height of this control in pixels; computeSizes replaces both defaults with the
     * layout params.
     */
    private int viewWidth = 100;
    /**
     * Popup width; configure raises it to minWidth, while the relayout methods take it as given.
     */
    private int dropWidth;
    private int viewHeight = 40;
    /**
     * Popup height: itemCount rows of itemHeight plus headerHeight for the shadow strip.
     */
    private int dropHeight;
    private int direction = 3; // 0 left 1 top 2 right 3 bottom
    private int anchorMode = 0; // 0 align right edges, 1 align left edges
    /**
     * Index into items of the current choice; -1 means none, and getSelectedId and getSelectedText
     * then fall back to 0 and the empty string.
     */
    private int selectedIndex = -1;
    /**
     * Width of the tap zone at the right edge that holds the arrow and opens the popup.
     */
    private int clickWidth = 0;
    private int bgColor;
    private int strokeColor = 0xffffffff;
    /**
     * Alpha passed to the background button's fill style, so it only counts if set before
     * buildInputViews runs.
     */
    private int bgAlpha = 0xff;
    /**
     * Width of the optional leading icon; 0 means no icon, and the text then starts at textOffset.
     */
    private int iconWidth;
    private int iconMargin;
    private int iconResId;
    private int backgroundResId;
    private int minWidth;
    private int padding;
    /**
     * Left inset of the text: 0 for narrow controls and padding for wide ones, as decided in
     * computeSizes.
     */
    private int textOffset;
    private int iconSize;
    int itemHeight = 0;
    /**
     * Height of the shadow strip under the popup; in radar mode computeSizes also uses it as the
     * gap between control and popup.
     */
    private int headerHeight;
    /**
     * Number of rows the popup shows at once; it sets dropHeight and the number of divider rows.
     */
    int itemCount = 4;
    int lineHeight = 1;
    /**
     * Read by computeSizes for the anchor gap and by setValues and refreshItems for divider
     * visibility, so setRadar has to run before configure.
     */
    private boolean radarMode = false;
    private boolean centerText;
    /**
     * Title row created only by buildListPopup(true); when it exists, the divider child indexes
     * shift by one.
     */
    TextView radarTitle = null;
    private boolean showBackground = true;
    private boolean isTextMode;
    private RoundTextButton radarBackground;
    private RoundTextButton radarView;
    private AbsoluteLayout contentLayout;
    /**
     * Gates the tap zone and greys the text; setTriangleVisible and setTextEnabled change it after
     * the build.
     */
    private boolean clickEnabled = true;
    boolean disabledFlag = false;
    /**
     * Mirrors whether the popup is open; the tap handler toggles it and the dismiss listener
     * clears it.
     */
    public boolean popupShowing = false;
    private ItemSelectListener itemListener;
    private PopupListener popupListener;
    /**
     * Vertical gap between the control and a popup that opens above or below it.
     */
    private int anchorGap;

    /**
     * Called when the tap zone toggles the open state, and again whenever the popup window is
     * dismissed.
     */
    public interface PopupListener {
        public void onExpandedChanged(boolean isExpanded);
        public void onDismissed();
    }

    /**
     * Called from a row tap with the tapped position; the row handler passes 0 as selectedId.
     */
    public interface ItemSelectListener {
        void onItemSelected(DropView dropView, BaseAdapter adapter,
                int position, long selectedId);
    }

    /**
     * Both constructors keep only the context; the attribute set is not read, and no children
     * exist until a rebuild method runs.
     */
    public DropView(Context context, AttributeSet attrs) {
        super(context);
        this.context = context;
    }

    public DropView(Context context) {
        super(context);
        this.context = context;
    }

    public void setReferenceView(ViewGroup referenceView) {
        this.referenceView = referenceView;
    }

    /**
     * Must come before configure, because computeSizes derives dropHeight from it.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    // scales the design sizes to the current screen and orientation
    private void computeSizes() {
        // Orientation value 2 is landscape, where screenWidth is scaled against the 1136 design
        // width and screenHeight against 640; otherwise the two swap roles. For example, a value
        // of 2272 for the 1136-based side gives iconSize 2272*26/1136 = 52, minWidth 176 and a
        // non-radar anchorGap of 20. getLayoutParams must already be set, or reading its width
        // throws a NullPointerException.
        if (context.getResources().getConfiguration().orientation == 2) {
            headerHeight = Dimens.dropShadowHeight * ScreenMetrics.screenWidth / 1136;
            viewWidth = this.getLayoutParams().width;
            viewHeight = this.getLayoutParams().height;
            anchorGap = radarMode ? headerHeight : ScreenMetrics.screenWidth * 10 / 1136;
            lineHeight = 1;
            clickWidth = Dimens.dropClickWidth * ScreenMetrics.screenHeight / 640;
            itemHeight = Dimens.dropItemHeight * ScreenMetrics.screenWidth / 1136;
            iconSize = ScreenMetrics.screenWidth * 26 / 1136;
            minWidth = ScreenMetrics.screenWidth * 88 / 1136;
            padding = Dimens.dropPadding * ScreenMetrics.screenWidth / 1136;
            // Controls narrower than 150/640 of the 640-based dimension get no text inset; with
            // that dimension at 640, a 149-pixel control gets 0 and a 150-pixel one gets padding.
            if (viewWidth < ScreenMetrics.screenHeight * 150 / 640) {
                textOffset = 0;
            } else {
                textOffset = padding;
            }
        } else {
            headerHeight = Dimens.dropShadowHeight * ScreenMetrics.screenHeight / 1136;
            viewWidth = this.getLayoutParams().width;
            viewHeight = this.getLayoutParams().height;
            anchorGap = radarMode ?  headerHeight : ScreenMetrics.screenHeight * 10 / 1136;
            lineHeight = 1;
            clickWidth = Dimens.dropClickWidth * ScreenMetrics.screenWidth / 640;
            itemHeight = Dimens.dropItemHeight * ScreenMetrics.screenHeight / 1136;
            minWidth = ScreenMetrics.screenHeight * 88 / 1136;
            padding = Dimens.dropPadding * ScreenMetrics.screenHeight / 1136;
            iconSize = ScreenMetrics.screenHeight * 26 / 1136;
            if (viewWidth < ScreenMetrics.screenWidth * 150 / 640) {
                textOffset = 0;
            } else {
                textOffset = padding;
            }
        }
        // Example: itemCount 4, itemHeight 60 and headerHeight 8 give a dropHeight of 248.
        dropHeight = itemCount * this.itemHeight + headerHeight;
    }

    /**
     * Same as configure, but first records whether buildInputViews should add the rounded
     * background button.
     */
    public void configureWithBackground(int dropWidth, int direction,
            int backgroundResId, boolean clickEnabled, int anchorMode,
            int bgColor, boolean centerText, boolean isTextMode,
            boolean showBackground) {
        this.showBackground = showBackground;
        configure(dropWidth, direction, backgroundResId, clickEnabled,
                anchorMode, bgColor, centerText, isTextMode);
    }

    /**
     * Computes sizes first, then stores the style choices that the build methods read. A dropWidth
     * below minWidth is raised to it, so 100 becomes 176 when minWidth is 176. It creates no
     * views, so a rebuild method has to follow.
     */
    public void configure(int dropWidth, int direction, int backgroundResId,
            boolean clickEnabled, int anchorMode, int bgColor,
            boolean centerText, boolean isTextMode) {
        computeSizes();
        this.centerText = centerText;
        this.anchorMode = anchorMode;
        this.bgColor = bgColor;
        this.backgroundResId = backgroundResId;
        this.direction = direction;
        this.clickEnabled = clickEnabled;
        this.dropWidth = dropWidth;
        if (this.dropWidth < minWidth) {
            this.dropWidth = minWidth;
        }
        this.isTextMode = isTextMode;
    }

    /**
     * Must run before a rebuild, because buildInputViews reads these values to add the icon and
     * shift the text right by the width plus three margins.
     */
    public void setIconStyle(int width, int margin, int resId) {
        iconWidth = width;
        iconMargin = margin;
        iconResId = resId;
    }

    /**
     * Valid only after configure or a relayout has run computeSizes.
     */
    public int getDropViewHeight() {
        return this.dropHeight;
    }

    public int getDropViewWidth() {
        return dropWidth;
    }

    /**
     * Builds the input row and then the popup with the stroked background from buildRadarPopup.
     */
    public void rebuildRadarLayout() {
        buildInputViews();
        buildRadarPopup();
    }

    /**
     * Builds the input row and then the popup with dividers and a shadow from buildListPopup; the
     * flag adds a title row.
     */
    public void rebuildListLayout(boolean radarTitle) {
        buildInputViews();
        buildListPopup(radarTitle);
    }

    /**
     * Repositions the children of a popup built by buildListPopup(true). It lays out radarTitle
     * and indexes contentLayout by position, so it needs that build first.
     */
    public void relayoutRadar(int dropWidth) {
        computeSizes();
        // computeSizes has just set padding, so this override has to come after it. The tap zone
        // then fits the arrow with padding on both sides: padding 10 and iconSize 26 give 46.
        padding = Dimens.radarPadding * ScreenMetrics.screenWidth / 1136;
        this.clickWidth = padding * 2 + iconSize;
        this.dropWidth = dropWidth;
        if (radarBackground != null) {
            this.layoutView(radarBackground, this.viewWidth, this.viewHeight, 0, 0);
        }
        // The text is the label in text mode, else the edit field (the address drop's).
        View textView = isTextMode ? labelView : editView;
        // With an icon, the text starts after the icon and three margins, and its width shrinks by
        // the same amount plus the inset and the tap zone.
        if (this.iconWidth > 0) {
            layoutView(textView, this.viewWidth - textOffset - clickWidth - iconWidth - iconMargin * 3, this.viewHeight, iconWidth + iconMargin * 3, 0);
        } else {
            layoutView(textView, this.viewWidth - textOffset - clickWidth, this.viewHeight, textOffset, 0);
        }
        // The tap zone sits flush with the right edge, and its arrow, child 0, is centred inside
        // it.
        layoutView(triangleView, clickWidth, this.viewHeight, this.viewWidth - clickWidth, 0);
        if (triangleView.getChildCount() >= 1) {
            layoutView(triangleView.getChildAt(0), iconSize, iconSize, (clickWidth - this.iconSize) / 2,
                    (this.viewHeight - this.iconSize) / 2);
        }
        // Row text is centred from here on, because getView reads this flag for every row it
        // binds.
        this.centerText = true;
        int titleHeight = this.itemHeight;
        int listWidth = this.dropWidth - this.padding * 2;
        // The list fills the space between the title row and the shadow strip; dropHeight 248, a
        // 60-pixel title and an 8-pixel header leave 180.
        int listHeight = this.dropHeight - titleHeight - this.headerHeight;
        layoutView(radarTitle, this.dropWidth, titleHeight, 0, 0);
        // The child indexes assume the order buildListPopup produces with a title: background at
        // 0, title at 1, divider rows, shadow strip at childCount - 2, list last. Changing the build order
        // breaks this relayout.
        int childCount = contentLayout.getChildCount();
        if (childCount >= 1) {
            layoutView(contentLayout.getChildAt(0), this.dropWidth, this.dropHeight - this.headerHeight, 0, 0);
        }
        // Divider n sits at the bottom of row n, at y = itemHeight*n - lineHeight, which matches
        // the positions buildListPopup gave it; with itemHeight 60, n = 2 gives 119.
        for (int n = 2; n < childCount - 2; ++n) {
            layoutView(contentLayout.getChildAt(n), this.dropWidth - this.padding * 2, this.lineHeight, this.padding, this.itemHeight * n - this.lineHeight);
        }
        layoutView(contentLayout.getChildAt(childCount - 2), this.dropWidth, this.headerHeight, 0, this.dropHeight - this.headerHeight);
        layoutView(listView, listWidth, listHeight, padding, titleHeight);
        // The popup window is resized to match; the content layout is kept and not added again.
        popupWindow.setWidth(dropWidth);
        popupWindow.setHeight(this.dropHeight);
    }

    /**
     * Repositions the views made by buildRadarPopup. It sizes radarView, which only that build
     * creates, so rebuildRadarLayout has to run first. Unlike relayoutRadar, it keeps the padding
     * and clickWidth that computeSizes gives.
     */
    public void relayoutList(int dropWidth) {
        computeSizes();
        this.dropWidth = dropWidth;
        if (this.radarBackground != null) {
            this.layoutView(this.radarBackground, this.viewWidth, this.viewHeight, 0, 0);
        }
        if (this.iconWidth > 0) {
            this.layoutView(this.isTextMode ? this.labelView : this.editView, this.viewWidth - this.textOffset - this.clickWidth - this.iconWidth - this.iconMargin * 3, this.viewHeight,
                    this.iconWidth + this.iconMargin * 3, 0);
        } else {
            this.layoutView(this.isTextMode ? this.labelView : this.editView, this.viewWidth - this.textOffset - this.clickWidth, this.viewHeight, this.textOffset, 0);
        }
        this.layoutView(this.triangleView, this.clickWidth, this.viewHeight, this.viewWidth - this.clickWidth, 0);
        // The stroked background spans the control width and the full popup height. The list is
        // inset by the stroke width at top and bottom, and its width follows viewWidth here.
        this.layoutView(this.radarView, this.viewWidth, this.dropHeight, 0, 0);
        int strokeWidth = this.radarView.getStrokeWidth();
        int listWidth = this.viewWidth - this.padding * 2;
        // Example: itemCount 4, itemHeight 60 and a stroke of 2 give a 236-pixel list.
        int listHeight = this.itemCount * this.itemHeight - strokeWidth * 2;
        this.layoutView(this.listView, listWidth, listHeight, this.padding, strokeWidth);
        this.popupWindow.setWidth(dropWidth);
        this.popupWindow.setHeight(this.dropHeight);
    }

    /**
     * Only affects a background built after this call, because buildInputViews passes the value to
     * the fill style.
     */
    public void setTextBackgroudApha(int alpha) {
        this.bgAlpha = alpha;
    }

    /**
     * Applies the colour to whichever text view the mode uses, but gray replaces it while clicks
     * are disabled.
     */
    public void setShowTextColor(int color) {
        if (this.isTextMode) {
            if (!this.clickEnabled)
                color = Color.GRAY;
            this.labelView.setTextColor(color);
        } else {
            if (!this.clickEnabled)
                color = Color.GRAY;
            this.editView.setTextColor(color);
        }
    }

    /**
     * Adds the input row children in this order: optional background, optional icon, the label or
     * edit field, then the tap zone with its arrow. Each call adds new children, and nothing here
     * removes earlier ones. Every position comes from the sizes computeSizes set, so configure and
     * setIconStyle have to run first.
     */
    private void buildInputViews() {
        int textLength;
        if (this.showBackground) {
            this.radarBackground = new RoundTextButton(this.context);
            this.radarBackground
                    .setLayoutParams(new AbsoluteLayout.LayoutParams(
                            this.viewWidth, this.viewHeight, 0, 0));
            this.radarBackground.setFillStyle(this.bgColor, this.strokeColor,
                    this.bgAlpha, ScreenMetrics.dpToPx(getContext(), 5.0F));
            this.addView(this.radarBackground);
        }
        if (iconWidth > 0) {
            ImageView iconView = new ImageView(this.context);
            iconView.setImageResource(iconResId);
            // The icon is square, inset one margin from the left and centred vertically at
            // (viewHeight - iconWidth)/2.
            this.addView(iconView,
                    new AbsoluteLayout.LayoutParams(this.iconWidth,
                            this.iconWidth, iconMargin,
                            (this.viewHeight - iconWidth) / 2));
        }
        if (this.isTextMode) {
            this.labelView = new TextView(this.context);
            this.labelView.setTextSize(ScreenMetrics.textSize);
            // textLength holds a colour value here; gray replaces it when clicks are disabled.
            textLength = -16777216;
            if (!this.clickEnabled) {
                textLength = Color.GRAY;
            }
            this.labelView.setTextColor(textLength);
            this.labelView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            this.labelView.setSingleLine();
            this.labelView.setEllipsize(TruncateAt.END);
            this.labelView.setText("");

            // Example: viewWidth 300, textOffset 0, clickWidth 46, iconWidth 30 and iconMargin 5
            // give a 209-pixel label at x 45.
            if (this.iconWidth > 0) {
                this.addView(
                        this.labelView,
                        new AbsoluteLayout.LayoutParams(this.viewWidth - this.textOffset - this.clickWidth - this.iconWidth - this.iconMargin * 3, this.viewHeight, this.iconWidth + this.iconMargin * 3, 0));
            } else {
                this.addView(
                        this.labelView,
                        new AbsoluteLayout.LayoutParams(this.viewWidth - this.textOffset - this.clickWidth, this.viewHeight, this.textOffset, 0));
            }
        } else {
            // Edit mode limits input with MaxLengthFilter(100) and uses a transparent background,
            // so the rounded button behind it shows through.
            InputFilter[] filter = new InputFilter[1];
            filter[0] = new MaxLengthFilter(100);
            this.editView = new EditText(context);
            this.editView.setFilters(filter);
            editView.setBackgroundColor(Color.TRANSPARENT);
            editView.setTextSize(ScreenMetrics.textSize);
            textLength = -16777216;
            if (!clickEnabled) {
                textLength = Color.GRAY;
            }
            this.editView.setTextColor(textLength);
            this.editView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            this.editView.setSingleLine();
            this.editView.setEllipsize(TruncateAt.END);
            this.editView.setPadding(5, 0, 0, 0);
            if (this.iconWidth != 0) {
                this.addView(
                        this.editView,
                        new AbsoluteLayout.LayoutParams(this.viewWidth - this.textOffset - this.clickWidth - this.iconWidth - this.iconMargin * 3, this.viewHeight, this.iconWidth + this.iconMargin * 3, 0));
            } else {
                this.addView(
                        this.editView,
                        new AbsoluteLayout.LayoutParams(this.viewWidth - this.textOffset - this.clickWidth, this.viewHeight, this.textOffset, 0));
            }
        }
        // Only the tap zone is given clickListener here, so a tap on the text does not open the
        // popup.
        this.triangleView = new AbsoluteLayout(this.context);
        this.addView(this.triangleView, new AbsoluteLayout.LayoutParams(this.clickWidth, this.viewHeight, this.viewWidth - this.clickWidth, 0));
        this.triangleView.setOnClickListener(this.clickListener);
        TextView iconImg = new TextView(this.context);
        iconImg.setBackgroundResource(this.backgroundResId);
        // The arrow is drawn from backgroundResId and centred; clickWidth 46 and iconSize 26 place
        // it at x 10.
        this.triangleView.addView(iconImg, new AbsoluteLayout.LayoutParams(
                this.iconSize, this.iconSize, (this.clickWidth
                        - this.iconSize)
                        / 2, (this.viewHeight - this.iconSize) / 2));
    }

    /**
     * Only edit mode has a hint; in text mode the call does nothing.
     */
    public void setHint(String text) {
        if (this.editView != null) {
            this.editView.setHint(text);
            this.editView.setHintTextColor(this.getResources().getColor(R.color.common_text_hint));
        }
    }

    /**
     * Only the next build uses this value, because configure and the relayout methods run
     * computeSizes, which overwrites clickWidth.
     */
    public void setClickWidth(int width) {
        this.clickWidth = width;
    }

    public void focusInput() {
        if (editView != null) {
            this.editView.requestFocus();
        }
    }

    /**
     * This and the text accessors below go to the label in text mode and to the edit field
     * otherwise, so a rebuild method has to have run.
     */
    @Override
    public void setFocusable(boolean flag) {
        if (this.isTextMode) {
            this.labelView.setFocusable(flag);
        } else {
            this.editView.setFocusable(flag);
        }
    }

    public void setText(String text) {
        if (this.isTextMode) {
            this.labelView.setText(text);
        } else {
            this.editView.setText(text);
        }
    }

    /**
     * Returns what the field shows, and typing can change that independently of selectedIndex.
     */
    public String getText() {
        if (this.isTextMode) {
            return this.labelView.getText().toString();
        }
        return this.editView.getText().toString();
    }

    public void setTextColor(int color) {
        if (this.isTextMode) {
            this.labelView.setTextColor(color);
        } else {
            this.editView.setTextColor(color);
        }
    }

    public void setSingleLine(boolean flag) {
        if (this.isTextMode) {
            this.labelView.setSingleLine(flag);
        } else {
            this.editView.setSingleLine(flag);
        }
    }

    /**
     * Scrolls the list to a position; it changes neither selectedIndex nor the text.
     */
    public void setSelection(int position) {
        listView.setSelection(position);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Disabled clicks, or a popup that has not been built yet, leave both the state and
            // the listener untouched.
            if (!DropView.this.clickEnabled)
                return;
            if ((DropView.this.popupWindow != null)) {
                // When the popup is showing or flagged open, this branch only clears the flag and
                // calls no dismiss; otherwise it opens the popup and sets the flag, and the
                // listener then receives the new state.
                if ((DropView.this.popupWindow.isShowing())
                        || (DropView.this.popupShowing)) {
                    DropView.this.popupShowing = false;
                } else {
                    DropView.this.showPopup();
                    DropView.this.popupShowing = true;
                }
                if (DropView.this.popupListener != null)
                    DropView.this.popupListener
                            .onExpandedChanged(DropView.this.popupShowing);
            }
        }
    };

    /**
     * Places the popup in window coordinates from this view's top-left corner: direction 0 to the
     * left, 1 above, 2 to the right and 3 below, with anchorGap between control and popup above
     * and below.
     */
    private void showPopup() {
        int[] location = new int[2];
        this.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];

        int referenceBottom = 0;
        if (this.referenceView != null) {
            int[] referenceLocation = new int[2];
            this.referenceView.getLocationInWindow(referenceLocation);
            // Bottom edge of the reference view in the same coordinates; it stays 0 when there is
            // no reference view, and the checks below then skip the clamp.
            referenceBottom =
                    referenceLocation[1] + this.referenceView.getHeight();
        }

        switch (this.direction) {
            case 0:
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY,
                        x - this.dropWidth, y);
                break;
            case 1: {
                // Example: y 500, dropHeight 248 and a gap of 20 put the popup's top at 232.
                int topY = y - this.dropHeight - anchorGap;
                popupWindow.showAtLocation(
                        this.isTextMode ? this.labelView : this.editView,
                        Gravity.NO_GRAVITY, x, topY);
                break;
            }
            case 2:
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY,
                        x + this.viewWidth, y);
                break;
            case 3:
                // Left edges align. If the popup would pass referenceBottom, it is pulled up so
                // its bottom sits on that line: y 500, viewHeight 40, gap 20 and dropHeight 248
                // reach 808, so with referenceBottom 700 the top becomes 452.
                if (anchorMode == 1) {
                    if (referenceView != null
                            && y + this.viewHeight + anchorGap
                                    + this.dropHeight > referenceBottom) {
                        int topY = referenceBottom - this.dropHeight;
                        popupWindow.showAtLocation(
                                this.isTextMode ? this.labelView : this.editView,
                                Gravity.NO_GRAVITY, x, topY);
                    } else {
                        int topY = y + this.viewHeight + anchorGap;
                        popupWindow.showAtLocation(
                                this.isTextMode ? this.labelView : this.editView,
                                Gravity.NO_GRAVITY, x, topY);
                    }
                } else {
                    // Right edges align by shifting left by the width difference, so x 100,
                    // viewWidth 200 and dropWidth 300 give x 0; the same overflow clamp applies.
                    if (referenceView != null
                            && y + this.viewHeight + anchorGap
                                    + this.dropHeight > referenceBottom) {
                        int topY = referenceBottom - this.dropHeight;
                        popupWindow.showAtLocation(
                                this.isTextMode ? this.labelView : this.editView,
                                Gravity.NO_GRAVITY, x - (this.dropWidth
                                        - this.viewWidth), topY);

                    } else {
                        int topY = y + this.viewHeight + anchorGap;
                        popupWindow.showAtLocation(
                                this.isTextMode ? this.labelView : this.editView,
                                Gravity.NO_GRAVITY, x - (this.dropWidth
                                        - this.viewWidth), topY);
                    }
                }
        }
    }

    /**
     * Builds a popup with a stroked rounded background the full popup size, an optional title and
     * divider line in radar mode, and a list inset by the stroke width. Children are added in that
     * order: background, title, line, list.
     */
    @SuppressLint({"NewApi"})
    private void buildRadarPopup() {
        this.contentLayout = new AbsoluteLayout(this.context);
        AbsoluteLayout.LayoutParams backgroundParams = new AbsoluteLayout.LayoutParams(
                this.dropWidth, this.dropHeight, 0, 0);
        this.radarView = new RoundTextButton(this.context);
        this.radarView.setFillStyle(this.bgColor, 0xffffffff, 255,
                ScreenMetrics.dpToPx(getContext(), 5.0F));
        this.contentLayout.addView(this.radarView, backgroundParams);

        int titleHeight = 0;
        if (radarMode) {
            // The title takes one row plus 1 pixel plus the line height, and the list loses that
            // height.
            titleHeight = this.itemHeight + 1 + this.lineHeight;
            TextView title = new TextView(this.context);
            title.setText(getResources().getString(R.string.ServerList_Radar_Device));
            title.setBackgroundResource(R.drawable.rader_shader);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(ScreenMetrics.textSize);
            title.setTextColor(getResources().getColor(R.color.common_title_bg));
            // The title and line are inset 1 dp on the left, right and top, so they stay inside
            // the stroke.
            this.contentLayout.addView(title,
                    new AbsoluteLayout.LayoutParams(this.dropWidth - ScreenMetrics.dpToPx(getContext(), 2.0F),
                            titleHeight,
                            ScreenMetrics.dpToPx(getContext(), 1.0F),
                            ScreenMetrics.dpToPx(getContext(), 1.0F)));

            ImageView lineView = new ImageView(this.getContext());
            lineView
                    .setLayoutParams(new AbsoluteLayout.LayoutParams(
                            this.dropWidth - ScreenMetrics.dpToPx(getContext(), 2.0F),
                            this.lineHeight, ScreenMetrics.dpToPx(getContext(), 1.0F),
                            ScreenMetrics.dpToPx(getContext(), 1.0F) + titleHeight));
            lineView.setBackgroundColor(getResources().getColor(R.color.common_line));
            this.contentLayout.addView(lineView);
        }
        int strokeWidth = this.radarView.getStrokeWidth();
        this.listView = new ListView(this.context);
        this.listView.setBackgroundColor(Color.TRANSPARENT);
        this.listView.setCacheColorHint(0);
        this.listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.listView.setVerticalScrollBarEnabled(true);
        this.listView.setScrollBarSize(2);
        this.listView.setDivider(null);
        this.listView.setSelector(R.drawable.info_listview_shape);
        this.listView.setVerticalScrollBarEnabled(true);
        int listWidth = this.dropWidth - this.padding * 2;
        // Example: 4*60 rows, a stroke of 2 on both edges and a 62-pixel title leave 240 - 4 - 62
        // = 174.
        int listHeight = this.itemCount * this.itemHeight - strokeWidth * 2 - titleHeight;
        AbsoluteLayout.LayoutParams listParams = new AbsoluteLayout.LayoutParams(
                listWidth, listHeight, this.padding, strokeWidth + titleHeight);
        this.contentLayout.addView(this.listView, listParams);

        // The empty BitmapDrawable background together with setOutsideTouchable lets a touch
        // outside close the popup, and that fires the dismiss listener below.
        this.popupWindow = new PopupWindow(this.contentLayout);
        this.popupWindow.setWidth(this.dropWidth);
        this.popupWindow.setHeight(this.dropHeight);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        // Every dismissal, including dismissPopup and outside touches, clears popupShowing and
        // informs the PopupListener.
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                DropView.this.popupShowing = false;
                if (DropView.this.popupListener != null)
                    DropView.this.popupListener.onDismissed();
            }
        });
    }

    /**
     * Builds a popup of fixed rows. Child 0 is a background panel as tall as the rows, child 1 is
     * the title when radar is true, then come the divider lines, the shadow strip second to last
     * and the list last. relayoutRadar and setValues index children by this order.
     */
    public void buildListPopup(boolean radar) {
        int itemWidth = 0;
        contentLayout = new AbsoluteLayout(context);
        AbsoluteLayout layout = new AbsoluteLayout(this.getContext());
        this.contentLayout.addView(layout,
                new AbsoluteLayout.LayoutParams(dropWidth, dropHeight
                        - headerHeight, 0, 0));
        layout.setBackgroundColor(-1);
        int offset = 0;

        if (radar) {
            // itemWidth holds the title height, which is one itemHeight with a title and 0
            // without; it also offsets the top of the list.
            itemWidth = this.itemHeight;
            this.radarTitle = new TextView(this.context);
            this.radarTitle.setText(getResources().getString(R.string.ServerList_Radar_Device));
            this.radarTitle.setBackgroundColor(getResources().getColor(R.color.dialogSpinner_title_bg));
            this.radarTitle.setGravity(Gravity.CENTER);
            this.radarTitle.setTextSize(ScreenMetrics.textSize);
            this.radarTitle.setTextColor(getResources().getColor(R.color.common_text));
            this.contentLayout.addView(this.radarTitle,
                    new AbsoluteLayout.LayoutParams(dropWidth, itemWidth, 0, 0));
            offset = 1;
        }
        // divider lines between the rows
        for (int i1 = offset; i1 < this.itemCount - 1; i1++) {
            // Adds a divider under each visible row except the last; with a title the first is
            // skipped, because the title occupies row 0. Without a title, itemHeight 60,
            // lineHeight 1 and itemCount 4 put lines at 59, 119 and 179.
            TextView text = addTextView(
                    getContext(),
                    this.contentLayout,
                    "",
                    this.dropWidth - this.padding * 2,
                    this.lineHeight,
                    this.padding,
                    this.itemHeight * (i1 + 1) - this.lineHeight,
                    1);
            text.setBackgroundColor(getResources().getColor(R.color.common_line));
            // Every divider gets the same id, itemCount.
            text.setId(itemCount);
        }

        // The shadow strip fills the last headerHeight pixels, below the rows.
        TextView text = addTextView(getContext(), this.contentLayout, "", this.dropWidth,
                this.headerHeight, 0, this.dropHeight - this.headerHeight, 1);
        text.setBackgroundResource(R.drawable.shadow_line);

        this.listView = new ListView(this.context);
        this.listView.setBackgroundColor(Color.TRANSPARENT);
        this.listView.setCacheColorHint(0);
        this.listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.listView.setDivider(null);
        this.listView.setSelector(R.drawable.info_listview_shape);
        this.listView.setVerticalScrollBarEnabled(true);
        // offset is reused as the list width: the popup width less padding on both sides.
        offset = this.dropWidth - this.padding * 2;
        // Example: dropHeight 248, a 60-pixel title and an 8-pixel header give a 180-pixel list,
        // or 240 without a title.
        int listHeight = this.dropHeight - itemWidth - this.headerHeight;
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                offset, listHeight, this.padding, itemWidth);
        this.contentLayout.addView(this.listView, layoutParams);

        this.popupWindow = new PopupWindow(this.contentLayout);
        this.popupWindow.setWidth(this.dropWidth);
        this.popupWindow.setHeight(this.dropHeight);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                DropView.this.popupShowing = false;
                if (DropView.this.popupListener != null)
                    DropView.this.popupListener.onDismissed();
            }
        });
    }

    /**
     * Stores the flag that gates the tap zone and recolours the text. updateTextColor touches only
     * labelView, so this needs text mode with the views built.
     */
    public void setTextEnabled(boolean enabled) {
        this.clickEnabled = enabled;
        this.updateTextColor(enabled);
    }
    
    /**
     * Disabled text takes the line_bg colour rather than the gray used at build time.
     */
    void updateTextColor(boolean enabled) {
        int value = -16777216;
        if (!enabled) {
            value = getResources().getColor(R.color.line_bg);
        }
        this.labelView.setTextColor(value);
    }

    public void setInputEnabled(boolean enabled) {
        if (this.editView != null) {
            this.editView.setEnabled(enabled);
        }
    }

    /**
     * Does nothing before a popup exists or while it is hidden; a dismissal here runs the dismiss
     * listener, which clears popupShowing.
     */
    public void dismissPopup() {
        if ((this.popupWindow == null) || (!this.popupWindow.isShowing()))
            return;
        this.popupWindow.dismiss();
    }

    public void setItemInterface(ItemSelectListener listener) {
        this.itemListener = listener;
    }

    /**
     * Returns the id of items[selectedIndex], or 0 when nothing is selected or the index is past
     * the end; an item whose id is 0 gives the same result.
     */
    public int getSelectedId() {
        if (this.selectedIndex < 0)
            return 0;
        if ((this.items == null) || (this.items.size() <= this.selectedIndex)
                || (this.selectedIndex < 0))
            return 0;
        return this.items.get(this.selectedIndex).id;
    }

    /**
     * Linear search by id, where the first match wins. A miss clears the selection to -1 and
     * empties the text, unlike selectByText, which leaves everything as it was.
     */
    public void selectById(int id) {
        if (this.items == null)
            return;
        for (int i = 0;; i++) {
            if (i >= this.items.size()) {
                this.selectedIndex = -1;
                if (this.isTextMode) {
                    if (this.labelView != null)
                        this.labelView.setText("");
                } else if (this.editView != null) {
                    this.editView.setText("");
                }
                return;
            }
            OptionItem option = this.items.get(i);
            if (option.id == id) {
                // Needs the list to be built, because setSelection is called on listView.
                this.listView.setSelection(i);
                this.selectedIndex = i;
                this.setText(option.text);
                return;
            }
        }
    }

    /**
     * Null until setValues has created the adapter.
     */
    public BaseAdapter getAdapter() {
        if (this.adapter != null) {
            return this.adapter;
        }
        return null;
    }

    /**
     * Must follow a rebuild, because it sets the adapter on listView. The adapter copies the list,
     * while items keeps the caller's reference for selection lookups.
     */
    public void setValues(ArrayList<OptionItem> list) {
        this.items = list;
        this.adapter = new DropAdapter(this.items);
        this.listView.setAdapter(this.adapter);

        // In radar mode, the divider children from buildListPopup are hidden when the list has
        // more items than visible rows and shown when it has fewer; an equal count leaves them
        // unchanged. With a title, the dividers start at child 2 and itemCount - 1 rows are
        // visible, so itemCount 4 with 5 items hides children 2 and 3.
        if (this.radarMode) {
            if (list.size() > (this.radarTitle != null ? this.itemCount - 1 : this.itemCount)) {
                int offset = 2;
                if (this.radarTitle == null) {
                    offset = 1;
                }
                for (int i = offset; i < this.itemCount; i++) {
                    this.contentLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            } else if (list.size() < (this.radarTitle != null ? this.itemCount - 1 : this.itemCount)) {
                int offset = 2;
                if (this.radarTitle == null) {
                    offset = 1;
                }
                for (int i = offset; i < this.itemCount; i++) {
                    this.contentLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Updates the adapter's copy in place and notifies it, so setValues has to have run first; a
     * null list is ignored. Divider visibility follows the same rule as in setValues.
     */
    public void refreshItems(ArrayList<OptionItem> list) {
        if (list == null) {
            return;
        }

        this.items = list;
        this.adapter.refreshItems(this.items);
        
        if (this.radarMode) {
            if (list.size() > (this.radarTitle != null ? this.itemCount - 1 : this.itemCount)) {
                int offset = 2;
                if (this.radarTitle == null) {
                    offset = 1;
                }
                for (int i = offset; i < this.itemCount; i++) {
                    this.contentLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            } else if (list.size() < (this.radarTitle != null ? this.itemCount - 1 : this.itemCount)) {
                int offset = 2;
                if (this.radarTitle == null) {
                    offset = 1;
                }
                for (int i = offset; i < this.itemCount; i++) {
                    this.contentLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public ArrayList<OptionItem> getItems() {
        return this.items;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Ties the arrow's visibility to clickEnabled: hiding the arrow also disables taps, and
     * showing a hidden arrow re-enables them. An arrow that is already visible leaves the flag
     * untouched.
     */
    public void setTriangleVisible(boolean isVisible) {
        if (isVisible) {
            if ((this.triangleView.getVisibility() == View.GONE)
                    || (this.triangleView.getVisibility() == View.INVISIBLE)) {
                this.triangleView.setVisibility(View.VISIBLE);
                this.clickEnabled = true;
            }
        } else {
            this.triangleView.setVisibility(View.INVISIBLE);
            this.clickEnabled = false;
        }
    }

    /**
     * Matches with equals, so case matters; the first match wins and a miss changes nothing.
     */
    public void selectByText(String text) {
        if (this.items == null) {
            return;
        }
        for (int i = 0; i < this.items.size(); i++) {
            OptionItem option = this.items.get(i);
            if (option.text.equals(text)) {
                listView.setSelection(i);
                this.selectedIndex = i;
                setText(option.text);
                break;
            }
        }
    }

    public boolean isClickEnabled() {
        return this.clickEnabled;
    }

    /**
     * Returns the text of the selected item, or the empty string when there is none; after typing
     * it can differ from getText.
     */
    public String getSelectedText() {
        if ((this.items != null) && (this.items.size() > this.selectedIndex)
                && (this.selectedIndex >= 0)) {
            return this.items.get(this.selectedIndex).text;
        }
        return "";
    }

    public void setOnShowPopupWindowListener(PopupListener listener) {
        this.popupListener = listener;
    }

    /**
     * Call before configure, because computeSizes fixes anchorGap from this flag.
     */
    public void setRadar(boolean radarMode) {
        this.radarMode = radarMode;
    }

    /**
     * Adapter over its own copy of the items. Each row is an AbsoluteLayout with text and a line
     * along its bottom. The row's id holds its position, and the row's click handler uses that to
     * pick the item.
     */
    class DropAdapter extends BaseAdapter {

        private ArrayList<OptionItem> items = null;

        public DropAdapter(ArrayList<OptionItem> list) {
            this.items = new ArrayList<OptionItem>();
            this.items.addAll(list);
        }

        /**
         * Clears and refills the copy rather than replacing it, then notifies the list so it
         * redraws.
         */
        public void refreshItems(ArrayList<OptionItem> list) {
            if (list == null)
                return;
            this.items.clear();
            this.items.addAll(list);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int index) {
            return this.items.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The position doubles as the id.
            return index;
        }

        /**
         * Builds a row once and reuses it through the ViewHolder tag. The text is itemHeight -
         * lineHeight tall with the line view below it, so each row is itemHeight tall.
         */
        @Override
        @SuppressLint({"NewApi"})
        public View getView(int index, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                AbsoluteLayout v = new AbsoluteLayout(DropView.this.getContext());
                holder = new ViewHolder();
                holder.titleView = new TextView(DropView.this.getContext());
                holder.titleView.setTextSize(ScreenMetrics.textSize);
                holder.titleView.setTextColor(DropView.this.getResources().getColor(R.color.dropview_text));
                AbsoluteLayout.LayoutParams titleParams = new AbsoluteLayout.LayoutParams(
                        -1, DropView.this.itemHeight
                                - DropView.this.lineHeight, 0, 0);
                holder.titleView.setLayoutParams(titleParams);
                holder.titleView.setGravity(Gravity.CENTER);
                v.addView(holder.titleView); //title

                holder.iconView = new ImageView(DropView.this.getContext());
                holder.iconView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        -1, DropView.this.lineHeight, 0, DropView.this.itemHeight
                                - DropView.this.lineHeight)); //line
                holder.iconView.setBackgroundColor(DropView.this.getResources().getColor(R.color.common_line));
                v.addView(holder.iconView);
                convertView = v;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Bounds are checked against this adapter's copy; a position past its end returns the
            // row without filling it.
            if ((index > DropAdapter.this.items.size() - 1) || (index < 0)) {
                // The row is handed back as it was, keeping whatever text it showed last.
                return convertView;
            }

            OptionItem item = DropAdapter.this.items.get(index);
            holder.titleView.setText(item.text);
            if (DropView.this.centerText) {
                holder.titleView.setGravity(Gravity.CENTER);
            } else {
                holder.titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            }
            convertView.setId(index);
            // In edit mode, a row is highlighted when the typed text is non-empty and occurs in
            // the item text, so typing "ab" marks "cab"; in text mode only the selected index is
            // highlighted. tag_first records the highlight on the row.
            if (DropView.this.editView != null) { //input style
                if ((!DropView.this.editView.getText().toString().equals(""))
                        && (item.text.indexOf(DropView.this.editView.getText()
                                .toString()) != -1)) {
                    convertView.setTag(R.id.tag_first, true);
                    holder.titleView.setTextColor(DropView.this.getResources().getColor(R.color.common_button_click));
                } else {
                    convertView.setTag(R.id.tag_first, false);
                    holder.titleView.setTextColor(DropView.this.getResources().getColor(R.color.dropview_text));
                }
            } else {
                if (DropView.this.selectedIndex == index) {
                    convertView.setTag(R.id.tag_first, true);
                    holder.titleView.setTextColor(DropView.this.getResources().getColor(R.color.common_button_click));
                } else {
                    convertView.setTag(R.id.tag_first, false);
                    holder.titleView.setTextColor(DropView.this.getResources().getColor(R.color.dropview_text));
                }
            }

            // A new listener is set on every bind, and it reads the position from the row id set
            // just above.
            convertView.setOnClickListener(new OnClickListener() {
                // Records the tap as the selection. Without a listener it just copies the item
                // text. With one, it copies the text and notifies only when the field was empty or
                // the item text does not contain the current text, so field "ab" and item "abc"
                // leave both untouched.
                @Override
                public void onClick(View row) {
                    DropView.this.selectedIndex = row.getId();
                    if (DropView.this.adapter != null) {
                        OptionItem option = DropAdapter.this.items.get(row.getId());
                        if (option != null) {
                            String text = DropView.this.getText();
                            if (DropView.this.itemListener == null) {
                                DropView.this.setText(option.text);
                            }
                            if ((DropView.this.itemListener != null)
                                    && (text != null)
                                    && ((text.isEmpty()) || (!option.text
                                            .contains(text)))) {
                                DropView.this.setText(option.text);
                                DropView.this.itemListener
                                        .onItemSelected(
                                                DropView.this,
                                                DropView.this.adapter,
                                                row.getId(), 0L);
                            }
                        }
                    }
                    // Redraws the rows so the highlight moves to the new selection, then closes
                    // the popup.
                    DropAdapter.this.notifyDataSetChanged();
                    DropView.this.dismissPopup();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            /**
             * Holds the row's bottom line, not an icon.
             */
            ImageView iconView;
        }

    }

}
