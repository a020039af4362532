package unnamed;

import android.widget.TextView;

/**
 * What the live page's lists report, in three sets; an implementer takes the set it listens to,
 * the others do nothing:
 * <ul>
 * <li>the channel grid (ChannelGridView) to ServerListViewLayout: a channel tapped, a channel
 * lifted, dropped at a screen point, or let go;</li>
 * <li>a list row's label (DragTextView) to its adapter (PlaybackListAdapter, DeviceListAdapter):
 * tapped, lifted, dropped, let go; and the adapter's own row reports, which PlaybackListAdapter
 * hands to its ChannelCallback2 holder;</li>
 * <li>the device list (DeviceListAdapter) to ServerListViewLayout: a device row tapped (as the
 * list's mode says: select or play), dragged onto the video area, an empty row tapped; and a
 * device's connection event.</li>
 * </ul>
 */
public interface ChannelActionListener extends ChannelCallback2 {
    /** The channel channelNo (from 1) of the device at address was tapped. */
    default void onChannelClick(String address, int channelNo) {
    }

    /** A channel was long-pressed: its copy now follows the finger. */
    default void onChannelDragStart() {
    }

    /** The channel's copy was dropped with its corner at screen point (x, y). */
    default void onChannelDragged(int x, int y, String address, int channelNo) {
    }

    /** The drag of a channel was cancelled. */
    default void onChannelDragEnd() {
    }

    /** A row's label was tapped (its id is the row's position). */
    default void onItemTap(TextView view) {
    }

    /** A row's label was long-pressed: its copy now follows the finger. */
    default void onDragStarted() {
    }

    /** The label's copy (width x height, showing text) was dropped with its corner at screen point (x, y). */
    default void onItemDropped(int x, int y, String text, int width, int height) {
    }

    /** The drag of a label was cancelled. */
    default void onDragCancelled() {
    }

    default void onTagChanged(String deviceId, int resId) {
    }

    default void onItemUpdated(int id, int resId, String deviceId, int status) {
    }

    @Override
    default void onItemClick(int id, String uuid) {
    }

    @Override
    default void onItemLongClick(int id, String uuid) {
    }

    @Override
    default void onItemAction(int position, int id, String tag, int resId, int status) {
    }

    @Override
    default void onPageUp() {
    }

    @Override
    default void onPageDown() {
    }

    /** The device row at position, showing name, was tapped; the list's getMode says what for. */
    default void onDeviceItemClick(int position, String name) {
    }

    /** A device row was lifted for dragging. */
    default void onDeviceDragStart() {
    }

    /**
     * The device name's copy (width x height) was dropped with its corner at screen point (x, y):
     * its first channels open as a split, the tab stays.
     */
    default void onDeviceDragged(int x, int y, String name, int width, int height) {
    }

    /** The same, to play the device: its channels open and it becomes the tab's device. */
    default void onDevicePlayDragged(int x, int y, String name, int width, int height) {
    }

    /** The drag of a device row was cancelled. */
    default void onDeviceDragEnd() {
    }

    /** An empty row of the device list was tapped. */
    default void onTitleClick(TextView view) {
    }

    default void onItemAction(int what, String host) {
    }

    /** A connection event of a device (ActionListener.onEvent's codes: 0 logged in, 1 refused, 3 broken, ...). */
    default void onConnectEvent(ServerClient client, DeviceInfo deviceInfo, int state) {
    }
}
