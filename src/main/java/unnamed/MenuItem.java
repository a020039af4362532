package unnamed;

/**
 * One row of a settings page's section list (MenuListView): the text shown and the code the page
 * opens for it.
 */
public class MenuItem {
    public String title;
    public int id;

    public MenuItem(String title, int id) {
        this.title = title;
        this.id = id;
    }
}
