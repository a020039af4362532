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
}
