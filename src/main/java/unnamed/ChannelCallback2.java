package unnamed;

/**
 * What a PlaybackListAdapter list reports to its holder (PtzPanel's preset and cruise lists,
 * ServerListViewLayout, LiveViewPanel): a row tapped or long-pressed (its view id and uuid tag),
 * a row's action button, and paging.
 */
public interface ChannelCallback2 {
    void onItemClick(int id, String uuid);
    void onItemLongClick(int id, String uuid);
    void onItemAction(int position, int id, String tag, int resId, int status);
    void onPageUp();
    void onPageDown();
}
