package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The saved devices, kept in the app's preferences as JSON, and the connectors that keep them
 * logged in, by address.
 */
public class DeviceManager {
    private static final String KEY_DEVICES = "devices";

    private ArrayList<DeviceInfo> devices;
    private final HashMap<String, DeviceConnector> connectors = new HashMap<String, DeviceConnector>();

    /**
     * The device whose address (byAddress) or name equals key, or null.
     */
    public synchronized DeviceInfo findDevice(String key, boolean byAddress) {
        for (DeviceInfo device : getDevices()) {
            if (key.equals(byAddress ? device.address : device.deviceSn)) {
                return device;
            }
        }
        return null;
    }

    /** The saved device that client is the connection of (or has its address), or null. */
    public synchronized DeviceInfo findDeviceByClient(ServerClient client) {
        for (DeviceInfo device : getDevices()) {
            if (device.client == client || device.address.equals(client.getAddress())) {
                return device;
            }
        }
        return null;
    }

    /** The device of the live page's selected window (ScreenMetrics.currentServerAddress), or null. */
    public synchronized DeviceInfo getCurrentDevice() {
        return findDevice(ScreenMetrics.currentServerAddress, true);
    }

    public synchronized DeviceConnector findConnector(String address) {
        return connectors.get(address);
    }

    /** Forgets the connector kept for address. */
    public synchronized void remove(String address) {
        connectors.remove(address);
    }

    /** Saves a new device, or replaces the entry with the same address. */
    public synchronized void addDevice(DeviceInfo device) {
        if (!replace(device)) {
            // A new entry keeps its id unless it has none or another entry has it, and then gets the
            // next free one; a replacing one keeps the id of the entry it replaces.
            int id = 0;
            boolean taken = device.id == 0;
            for (DeviceInfo saved : getDevices()) {
                id = Math.max(id, saved.id);
                taken |= saved.id == device.id;
            }
            if (taken) {
                device.id = id + 1;
            }
            device.needsAdd = true;
            getDevices().add(device);
        }
    }

    /** Replaces the entry with the same address; a device not saved yet is not added. */
    public synchronized void updateDevice(DeviceInfo device) {
        replace(device);
    }

    private boolean replace(DeviceInfo device) {
        ArrayList<DeviceInfo> list = getDevices();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).address.equals(device.address)) {
                if (device.id == 0) {
                    device.id = list.get(i).id;
                }
                // A device asked to play in this run (DeviceManagerView) stays so.
                device.playing |= list.get(i).playing;
                list.set(i, device);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the device list to the preferences; the argument is the callers' flag and does not
     * change what is written.
     */
    public synchronized void save(boolean flag) {
        AppPreferences.saveString(KEY_DEVICES, new Gson().toJson(getDevices()));
    }

    public synchronized ArrayList<DeviceInfo> getDevices() {
        if (devices == null) {
            devices = loadList(KEY_DEVICES, new TypeToken<ArrayList<DeviceInfo>>() {});
        }
        return devices;
    }

    /** The saved devices (the same list as getDevices). */
    public synchronized ArrayList<DeviceInfo> getDeviceList() {
        return getDevices();
    }

    /** How many devices are saved. */
    public synchronized int getDeviceCount() {
        return getDevices().size();
    }

    /** Reads the saved devices again from the preferences. */
    public synchronized void loadDevices() {
        devices = null;
        getDevices();
    }

    /**
     * Adds the devices of a backup file (a device list as JSON, the form the preferences keep) to
     * the saved ones, replacing those with the same address, and saves them. Returns how many
     * devices the file held, 0 for an empty list, -1 for a file that is missing or unreadable.
     */
    public synchronized int importBackup(String path) {
        ArrayList<DeviceInfo> list;
        try (java.io.Reader in = new java.io.InputStreamReader(new java.io.FileInputStream(path), "UTF-8")) {
            list = new Gson().fromJson(in, new TypeToken<ArrayList<DeviceInfo>>() {}.getType());
        } catch (java.io.IOException | com.google.gson.JsonParseException e) {
            Logger.error("backup " + path + ": " + e);
            return -1;
        }
        if (list == null) {
            return -1;
        }
        int count = 0;
        for (DeviceInfo device : list) {
            if (device != null && !CommonUtils.isEmptyString(device.address)) {
                addDevice(device);
                count++;
            }
        }
        save(false);
        return count;
    }

    /** Preference key of the app version that last wrote the device list in its own form. */
    private static final String KEY_DEVICES_VERSION = "devicesVersion";

    /**
     * The version of the app whose device list is saved, when it is an older one: its version
     * name, or "old" for a list saved before versions were recorded. "" when the list is this
     * version's or there is none (a list first saved by this version is marked as its own).
     */
    public synchronized String getOldVersionInfo() {
        String current = currentVersion();
        String saved = AppPreferences.loadString(KEY_DEVICES_VERSION);
        if (AppPreferences.loadString(KEY_DEVICES) == null) {
            AppPreferences.saveString(KEY_DEVICES_VERSION, current);
            return "";
        }
        if (saved == null) {
            return "old";
        }
        return saved.equals(current) ? "" : saved;
    }

    /**
     * Rewrites the device list saved by an older version in this version's form (fields it lacks
     * take their defaults) and marks it as this version's.
     */
    public synchronized void migrateOldVersion() {
        loadDevices();
        save(false);
        AppPreferences.saveString(KEY_DEVICES_VERSION, currentVersion());
    }

    private static String currentVersion() {
        android.content.Context context = com.beldevo.network.LaunchApplication.getInstance();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Closes the app: stops every connection (ScreenMetrics.exiting keeps new ones from starting),
     * saves the device list and ends the process.
     */
    public void exitApp() {
        ScreenMetrics.exiting = true;
        resetConnections();
        save(false);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Members the add-device page (LoginLayout) uses.

    private static final String KEY_GROUPS = "groups";
    private ArrayList<ChannelGroup> groups;

    /**
     * Registers connector as the one that keeps its device (its address) logged in, in place of
     * any earlier one.
     */
    public synchronized void setActiveConnector(DeviceConnector connector) {
        if (connector != null) {
            connectors.put(connector.getAddress(), connector);
        }
    }

    /**
     * Makes way for a device about to be saved under address: a connector still kept for that
     * address (of a device saved there before) is stopped and forgotten, so the new record's name
     * and credentials are the ones used from now on.
     */
    public void prepareDevice(String address, String name, String userName, String password) {
        DeviceConnector old;
        synchronized (this) {
            old = connectors.remove(address);
        }
        if (old != null) {
            old.disconnect(false);
        }
    }

    /**
     * Writes the edited values of the device saved under oldAddress straight to the preferences;
     * the list in memory is left to the caller, which changes its record and saves it.
     */
    public synchronized void modifyDevice(String oldAddress, String address, String name, String userName,
            String password) {
        ArrayList<DeviceInfo> saved = loadList(KEY_DEVICES, new TypeToken<ArrayList<DeviceInfo>>() {});
        for (DeviceInfo device : saved) {
            if (device.address.equals(oldAddress)) {
                device.address = address;
                device.deviceSn = name;
                device.userName = userName;
                device.password = password;
            }
        }
        AppPreferences.saveString(KEY_DEVICES, new Gson().toJson(saved));
    }

    /** Takes the device saved under device's address off the list (saved by the next save). */
    public synchronized void removeDevice(DeviceInfo device) {
        ArrayList<DeviceInfo> list = getDevices();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).address.equals(device.address)) {
                list.remove(i);
            }
        }
    }

    /**
     * Saves the list; with ScreenMetrics.persistDevices it is the list kept for the account, whose
     * copy on the account's server is outside this app, so it is saved here the same way.
     */
    public void sync() {
        save(false);
    }

    /** How many favourite groups there are: fixed slots, which the pages fill, empty and rename. */
    private static final int GROUP_COUNT = 4;

    /**
     * The favourite groups, kept in the preferences as JSON; none saved yet gives GROUP_COUNT empty
     * ones named "Group 1", "Group 2", ... (string Favorite_Group_Default_Name).
     */
    public synchronized ArrayList<ChannelGroup> getGroups() {
        if (groups == null) {
            groups = loadList(KEY_GROUPS, new TypeToken<ArrayList<ChannelGroup>>() {});
            android.content.Context context = com.beldevo.network.LaunchApplication.getInstance();
            while (groups.size() < GROUP_COUNT) {
                ChannelGroup group = new ChannelGroup();
                group.name = context.getString(com.seldefen.network.R.string.Favorite_Group_Default_Name, groups.size() + 1);
                groups.add(group);
            }
        }
        return groups;
    }

    public synchronized void saveGroups() {
        AppPreferences.saveString(KEY_GROUPS, new Gson().toJson(getGroups()));
    }

    /** Takes the device's channels (by its address) out of every favourite group and saves the groups. */
    public synchronized void removeFromGroups(DeviceInfo device) {
        for (ChannelGroup group : getGroups()) {
            for (int i = group.channels.size() - 1; i >= 0; i--) {
                if (group.channels.get(i).address.equals(device.address)) {
                    group.channels.remove(i);
                }
            }
            group.channelCount = group.channels.size();
        }
        saveGroups();
    }

    /**
     * Keeps the service settings in properties; "address" is the NAT traversal server chosen,
     * used from now on.
     */
    public void saveProperties(java.util.Properties properties) {
        for (String name : properties.stringPropertyNames()) {
            AppPreferences.saveString("property." + name, properties.getProperty(name));
        }
        if (properties.getProperty("address") != null) {
            ScreenMetrics.serverAddress = properties.getProperty("address");
        }
    }

    /** Keeps the serial of the saved device a login (gesture password recovery) is pending for; "" for none. */
    public void setPendingSn(String sn) {
        AppPreferences.saveString("pendingSn", sn);
    }

    /**
     * The text between the first tagStart and the next tagEnd after it, or "" when either is
     * missing: "&lt;sn&gt;AB12&lt;/sn&gt;" gives "AB12".
     */
    public String extractTagValue(String text, String tagStart, String tagEnd) {
        int start = text.indexOf(tagStart);
        if (start != -1) {
            int end = text.indexOf(tagEnd, start + tagStart.length());
            if (end != -1) {
                return text.substring(start + tagStart.length(), end);
            }
        }
        return "";
    }

    /**
     * address ("host:port", maybe with "http://" or a trailing "/") as the app saves it:
     * "host:port", or "" when it has no host.
     */
    public String normalizeAddress(String address) {
        String a = address == null ? "" : address.trim();
        if (a.toLowerCase(java.util.Locale.US).startsWith("http://")) {
            a = a.substring("http://".length());
        }
        while (a.endsWith("/")) {
            a = a.substring(0, a.length() - 1);
        }
        int colon = a.lastIndexOf(':');
        String host = colon == -1 ? a : a.substring(0, colon);
        return host.isEmpty() ? "" : a;
    }

    /** A name no saved device has: "Device1", "Device2"... */
    public synchronized String getDefaultName() {
        for (int n = 1; ; n++) {
            String name = "Device" + n;
            boolean used = false;
            for (DeviceInfo device : getDevices()) {
                used |= name.equals(device.deviceSn);
            }
            if (!used) {
                return name;
            }
        }
    }

    /** Stops and forgets the connector kept for address, if any (DeviceManagerView). */
    public void removeServer(String address) {
        DeviceConnector connector;
        synchronized (this) {
            connector = connectors.get(address);
        }
        if (connector != null) {
            connector.disconnect(true);
        }
    }

    /** Lets go of what is kept for the device: the connection its client holds and its QR code file. */
    public void releaseDevice(DeviceInfo device) {
        if (device.client != null) {
            device.client.release();
        }
        device.online = false;
        if (device.qrPath != null && !device.qrPath.isEmpty()) {
            new java.io.File(device.qrPath).delete();
        }
    }

    /**
     * Stops every device connection and forgets the connectors (the client limit's reset); the
     * devices are offline until connected again.
     */
    public void resetConnections() {
        ArrayList<DeviceConnector> open;
        synchronized (this) {
            open = new ArrayList<DeviceConnector>(connectors.values());
            connectors.clear();
        }
        for (DeviceConnector connector : open) {
            connector.disconnect(false);
        }
        for (DeviceInfo device : getDeviceList()) {
            device.online = false;
        }
    }

    /** Forgets the login refusals the saved devices recorded, since every connection starts anew after a reset. */
    public synchronized void clearClientLimit() {
        for (DeviceInfo device : getDevices()) {
            device.errorCode = 0;
        }
    }

    /** The shared-file overlay (FilePreviewView) is closed. */
    public void dismissOverlay() {
        ScreenMetrics.fileOpened = false;
    }

    /**
     * Takes the device list from the cloud account (ScreenMetrics.useLocalList); the app reaches no
     * cloud account service, so nothing is taken and the answer is false.
     */
    public boolean syncFromServer() {
        return false;
    }

    /** Deletes path, a file or a folder with all it holds. */
    public void deletePath(String path) {
        ScreenMetrics.deleteFiles(path);
        new java.io.File(path).delete();
    }

    /**
     * Keeps the device's QR code image (qrBitmap) as a PNG under the cache folder and puts its path
     * in qrPath, so that it can be shared; nothing is written without an image.
     */
    public void cacheQrBitmap(DeviceInfo device) {
        if (device.qrBitmap == null) {
            return;
        }
        java.io.File dir = new java.io.File(ScreenMetrics.cacheRoot, "qrcode");
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, device.address.replace(':', '_').replace('/', '_') + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            device.qrBitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            device.qrPath = file.getPath();
        } catch (java.io.IOException e) {
            Logger.error("cannot keep the QR code of " + device.address + ": " + e);
        }
    }

    /** Preference key of the saved push subscriptions. */
    private static final String KEY_RECORDS = "pushRecords";
    private ArrayList<DeviceRecord> records;

    /** The saved push subscriptions; reload reads them again from the preferences. */
    public synchronized ArrayList<DeviceRecord> getRecords(boolean reload) {
        if (records == null || reload) {
            records = loadList(KEY_RECORDS, new TypeToken<ArrayList<DeviceRecord>>() {});
        }
        return records;
    }

    public synchronized void saveRecords(ArrayList<DeviceRecord> list) {
        records = list;
        AppPreferences.saveString(KEY_RECORDS, new Gson().toJson(list));
    }

    /** The list kept as JSON in the preferences under key; empty when there is none. */
    private static <T> ArrayList<T> loadList(String key, TypeToken<ArrayList<T>> type) {
        String json = AppPreferences.loadString(key);
        ArrayList<T> list = json == null ? null : new Gson().fromJson(json, type.getType());
        return list == null ? new ArrayList<T>() : list;
    }

    /** Preference key of the gesture password's code (PasswordCodec). */
    private static final String KEY_GESTURE_CODE = "gestureCode";

    /** The saved gesture password's code; "" when none is set (gesture lock, LocalConfigureView). */
    public String getGestureCode() {
        String code = AppPreferences.loadString(KEY_GESTURE_CODE);
        return code == null ? "" : code;
    }

    /** Keeps the gesture password's code in the preferences ("" clears it), and whether the lock is on (ScreenMetrics.gestureLockEnabled). */
    public void setGestureCode(String code) {
        AppPreferences.saveString(KEY_GESTURE_CODE, code == null ? "" : code);
        ScreenMetrics.gestureLockEnabled = code != null && !code.isEmpty();
    }

    // Local settings (LocalConfigureView), kept in the preferences as one JSON object.

    /** Preference key of the local settings. */
    private static final String KEY_CONFIG = "localConfig";
    /** The ScreenMetrics fields that hold the local settings, by name. */
    private static final String[] CONFIG_FIELDS = {"startMode", "favGroupIndex", "singleServerAddress",
            "switchValue", "autoConnect", "isLandscape", "showChannelName", "ptzDirection", "ptzGestureShow",
            "orientationCorrection", "prePlaybackTime", "minStorageSize", "storageCheckEnabled", "screenShotNum",
            "segModeScreenShot"};
    private boolean configLoaded;

    /** Writes the local settings (CONFIG_FIELDS of ScreenMetrics) to the preferences. */
    public synchronized void saveConfig() {
        Gson gson = new Gson();
        com.google.gson.JsonObject config = new com.google.gson.JsonObject();
        try {
            for (String name : CONFIG_FIELDS) {
                config.add(name, gson.toJsonTree(ScreenMetrics.class.getField(name).get(null)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppPreferences.saveString(KEY_CONFIG, config.toString());
    }

    /** Reads the local settings saveConfig kept into ScreenMetrics; those never saved keep their defaults. */
    public synchronized void loadConfig() {
        String json = AppPreferences.loadString(KEY_CONFIG);
        com.google.gson.JsonObject config = json == null ? null : new Gson().fromJson(json, com.google.gson.JsonObject.class);
        try {
            for (String name : CONFIG_FIELDS) {
                if (config != null && config.has(name)) {
                    java.lang.reflect.Field field = ScreenMetrics.class.getField(name);
                    field.set(null, new Gson().fromJson(config.get(name), field.getType()));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        configLoaded = true;
    }

    /** Preference key of the live page's split and channels as the app left them. */
    private static final String KEY_PLAY_STATE = "playState";

    /** Keeps the split and the channels playing (device, channel, window: LiveViewPanel.getDevicesByServer). */
    public synchronized void savePlayState(ArrayList<DeviceInfo> channels) {
        AppPreferences.saveString(KEY_PLAY_STATE, ScreenMetrics.splitCount + " " + new Gson().toJson(channels));
    }

    /** The split and channels savePlayState kept become ScreenMetrics.splitCount and previewChannels. */
    public synchronized void restorePlayState() {
        String state = AppPreferences.loadString(KEY_PLAY_STATE);
        if (state != null) {
            int at = state.indexOf(' ');
            ScreenMetrics.splitCount = Integer.parseInt(state.substring(0, at));
            ScreenMetrics.previewChannels = new Gson().fromJson(state.substring(at + 1),
                    new TypeToken<ArrayList<DeviceInfo>>() { }.getType());
        }
    }

    /** Whether loadConfig has run, so that ScreenMetrics holds the local settings. */
    public synchronized boolean isConfigLoaded() {
        return configLoaded;
    }

    /** Whether the device list is kept with an account and so can be synced (ScreenMetrics.persistDevices). */
    public boolean canSync() {
        return ScreenMetrics.persistDevices;
    }

    /** Syncs the device list with the account (sync); the context and activity are the callers' and are not needed. */
    public void syncDevices(android.content.Context context, com.beldevo.network.MainViewActivity activity) {
        sync();
    }

    /** Whether the app is a single-device one, with only its first favourite group; this app keeps any number of devices. */
    public boolean isSingleDeviceMode() {
        return false;
    }
}
