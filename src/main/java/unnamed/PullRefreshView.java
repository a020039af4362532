package unnamed;

/**
 * Where a pull-to-load list (RefreshListView) loads more: at its end (the next page).
 */
public class PullRefreshView {
    public enum Mode {
        PULL_FROM_END
    }
}
