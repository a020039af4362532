package unnamed;

/**
 * Design constants in pixels of the 640 x 1136 design grid; callers scale them to the screen
 * (value * screen size / 640 or / 1136).
 */
public class Dimens {
    public static int padding = 20;
    public static int panelHeight = 120;
    public static int progressMargin = 30;
    public static int progressIconSize = 60;
    public static int iconTopMargin = 40;
    public static int playIconSize = 100;
    public static int edgeMargin = 100;
    public static int verticalMargin = 20;
    /** Page margin. */
    public static int margin = 20;
    /** Title bar and list row height. */
    public static int titleHeight = 88;
    /** Title bar icon. */
    public static int iconSize = 44;
    /** List row arrow (scaled by width). */
    public static int arrowSize = 24;
    /** On/off switch width. */
    public static int switchWidth = 100;
    /** On/off switch height. */
    public static int switchHeight = 60;
    /** Web page area below the title. */
    public static int webHeight = 960;
    /** Save/share buttons in a bottom bar. */
    public static int actionButtonSize = 60;

    /** Add-device page (LoginLayout): side padding, input row and its line height, a side margin of the buttons, the back button. */
    public static int horizontalPadding = 20;
    public static int rowHeight = 80;
    public static int itemHeight = 96;
    public static int sideMargin = 40;
    public static int backButtonSize = 44;
    /** Drop list (DropView): shadow strip under the list, trigger width (by width), row height, text inset, radar list inset. */
    public static int dropShadowHeight = 10;
    public static int dropClickWidth = 60;
    public static int dropItemHeight = 70;
    public static int dropPadding = 12;
    public static int radarPadding = 12;
    /** Guide pages (GuideView): page dot radius (by width), caption line height, button/skip height, caption top (doubled), dialog side padding. */
    public static int dotRadius = 8;
    public static int labelHeight = 40;
    public static int topOffset = 70;
    public static int bottomOffset = 60;
    public static int sidePadding = 20;
    /** Device manager (DeviceManagerView): a device row's text block (also its QR code thumbnail), the bottom toolbar. */
    public static int listItemHeightDp = 100;
    public static int toolbarHeightDp = 98;
    /** Device info (DeviceInfoPanel): height of a section title above a list. */
    public static int sectionHeight = 60;
    /** Gesture password pad (GestureLockView, LocalConfigureView): its side (by height). */
    public static int gestureViewSize = 540;
    /**
     * Local settings (LocalConfigureView): landscape title bar (by the long side), margins (small
     * by width, landscape by height), a row's icon, the gesture pages' side margin, their button's
     * height and side margin, a line of the one-time tip.
     */
    public static int landscapeTitleHeight = 88;
    public static int marginSmall = 20;
    public static int marginLand = 20;
    public static int itemIconSize = 44;
    public static int gestureMargin = 40;
    public static int createButtonHeight = 88;
    public static int buttonMargin = 40;
    public static int instantTipLineHeight = 40;
    /** Settings row list (DialogSpinner): side padding (portrait, landscape), text inset, check mark inset and size. */
    public static int paddingPortrait = 20;
    public static int paddingLandscape = 20;
    public static int textLeft = 20;
    public static int checkInset = 40;
    public static int checkSize = 40;
    /** Talk panel (TalkControlView): close button, side margin, title row, push button, volume line, hint label. */
    public static int talkCloseSize = 44;
    public static int talkMargin = 16;
    public static int talkTitleHeight = 80;
    public static int talkButtonSize = 200;
    public static int talkVolumeHeight = 60;
    public static int talkLabelHeight = 50;
    /**
     * Live colour panels (LiveColorView, ColorConfigView) and alarm outputs (AlarmOutView): bottom
     * bar (portrait, landscape), title (portrait, landscape, colour header), mode button panel,
     * slider thumb, buttons, divider inset, footer, help line, drop list width, the landscape
     * panel's share of the screen width, switch spacing, tab column.
     */
    public static int bottomBarHeight = 88;
    public static int landBottomBarHeight = 88;
    public static int liveTitleHeight = 72;
    public static int landTitleHeight = 72;
    public static int colorTitleHeight = 72;
    public static int buttonPanelHeight = 100;
    public static int thumbWidth = 40;
    public static int thumbHeight = 40;
    public static int buttonSize = 60;
    public static int dividerInset = 20;
    public static int footerHeight = 88;
    public static int helpHeight = 60;
    public static int itemWidth = 160;
    public static float panelWidthRatio = 0.4f;
    public static int switchSpacing = 10;
    public static int tabWidth = 100;
    /**
     * PTZ panel (PtzPanel): side padding of its menu row, menu row height, menu icon, cruise bar
     * divider length, spacing under the picture, and the landscape panel's share of the screen
     * height.
     */
    public static int ptzPadding = 20;
    public static int ptzMenuHeight = 88;
    public static int ptzButtonSize = 60;
    public static int dividerLength = 50;
    public static int ptzSpacing = 20;
    public static float ptzPanelRatio = 0.75f;
    /**
     * Video grid (PlayerManager, VideoView, ShareTipView2): the delete bar over the grid and its
     * button, the spacing and thumbnail units, the "saved" tip's height, a window's status icon
     * and its logo (by height). The delete bar is as high as the title: the live page lays the grid
     * out as the title and two rows high, and records the two rows as the full view.
     */
    public static int bottomBarUnit = 88;
    public static int deleteUnit = 60;
    public static int spacingUnit = 10;
    public static int thumbUnit = 101;
    public static int shareTipHeight = 150;
    public static int statusIconSize = 24;
    public static int logoSize = 120;
    /** Channel grid (ChannelGridView): gap above each row of channel circles (by width), a circle, page-dot size. */
    public static int cellSizeDp = 20;
    public static int channelSizeDp = 80;
    public static int paddingDp = 12;
    /** The live page's main menu: its width, an item's width, an item's icon and its red dots (about, messages). */
    public static int menuWidth = 440;
    public static int menuItemWidth = 220;
    public static int menuIconSize = 60;
    public static int aboutPointSize = 16;
    public static int messagePointSize = 28;
    /** The capture and record buttons under the live video: left edge and its padding; in landscape their margin and height above the bottom. */
    public static int floatViewLeft = 400;
    public static int floatViewPadding = 20;
    public static int floatViewMargin = 10;
    public static int floatViewBottom = 100;
    /** The buttons over the live page's selected window: the margin around each (by width). */
    public static int liveButtonMargin = 10;
    /** The live page's colour sliders (width). */
    public static int sliderWidth = 360;
    /** Settings pages (TimeSettingsView, RecordSettingsView): a drop field in a row. */
    public static int dropHeight = 60;
    /** Alarm page (AlarmConfigView): a check box (by height), the buzzer check, a channel cell of its grids (by width). */
    public static int checkBoxWidth = 60;
    public static int checkBoxHeight = 60;
    public static int buzzerCheckWidth = 60;
    public static int channelCellWidth = 70;
    /**
     * Face pages (FaceSearchPanel, FaceFeatureView, FaceCaptureView): search field's cancel button
     * (half, by width) and icon, back-to-top button, an input field's height, a time value's unit
     * (three make its width) and drop list row, half a result column (by width); a form's small
     * rows, their padding, divider and the unit of its values' widths (FaceFeatureView: three for a
     * date and time, two for a choice, so that "yyyy-MM-dd HH:mm:ss" shows in full on a phone);
     * the camera page's row gap, tip distance, the tip dialog's top margin, first item and section
     * margins, large margin and bullet (by width).
     */
    public static int cancelHalfWidth = 50;
    public static int searchIconSize = 40;
    public static int topButtonSize = 80;
    public static int editHeight = 60;
    public static int unitHeight = 80;
    public static int halfColumnWidth = 80;
    public static int rowHeightSmall = 70;
    public static int rowPadding = 20;
    public static int dividerHeight = 2;
    public static int smallGap = 110;
    public static int rowGap = 20;
    public static int tipDistance = 70;
    public static int dialogTopMargin = 40;
    public static int firstItemMargin = 30;
    public static int sectionMargin = 30;
    public static int marginLarge = 30;
    public static int markerSize = 12;
    /**
     * Picture editor (ImageEditView, CropTool): landscape title bar, title button
     * margin, the angle track's thickness and thumb, the landscape panel's shadow, the crop frame's margin.
     */
    public static int titleHeightLandscape = 88;
    public static int marginSize = 30;
    public static int trackLength = 8;
    public static int trackThickness = 60;
    public static int shadowWidth = 10;
    public static int baseMargin = 10;
    /**
     * Local files (LocalImageManagePanel): its top bars, side margin, a device row's tick, the
     * help icons' offset; ImageListView (by a 240 reference): the gap round a day's group, a check box.
     */
    public static int barHeight = 88;
    public static int itemMargin = 20;
    /** Also the picture editor's gap round a tool's icon (ImageEditView). */
    public static int gapSize = 20;
    public static int iconOffset = 40;
    public static int hDistanceWidthLong = 8;
    public static int checkButtonHeight = 20;
}
