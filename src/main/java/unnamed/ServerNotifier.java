package unnamed;

/**
 * Told the title of the panel a view shows now (ColorConfigView's image and lens settings), so
 * that the page holding it can show it in its title bar.
 */
public interface ServerNotifier {
    void setTitle(String title);
}
