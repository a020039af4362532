package unnamed;

import java.util.ArrayList;

/**
 * Player and device events that the main screen passes to the page it shows.
 */
public interface PlaybackListener {

    /**
     * A page that hears the player and device events: channel and play state, device login,
     * logout, list and serial changes, and devices found on the network. The queries answer for
     * the page's own channels: -1 for no selected channel, null for no device.
     */
    interface PlayerEventListener {
        void onChannelChanged(int id);

        int getSelectChannelPosition();

        void onDeviceLogin(String sn);

        ArrayList<DeviceInfo> getDevicesBySn(String sn);

        void onPlayStarted();

        void onRecordChanged();

        int getChannelCount();

        void onPlayStopped();

        DeviceInfo getCurrentDevice();

        void onLayoutChanged();

        void setChannelSelected(int channel, boolean selected);

        void setRefreshEnabled(boolean enabled);

        void onDeviceLogout(String sn);

        void onDeviceListChanged();

        int getChannelState(int deviceIndex, int channelIndex);

        void onDeviceChannelsChanged(String sn, int uid, int channelCount);

        boolean isChannelPlaying(int deviceIndex, int channelIndex);

        void onSerialNumberChanged(String newSn, String oldSn);

        void onDeviceDeleted(String sn);

        void onDevicesFound(ArrayList<DeviceInfo> list, int port);
    }
}
