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
}
