package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Globals shared by the views: the screen size in the current orientation (screenWidth and
 * screenHeight, with width and height kept equal to them), its short and long side, the text
 * sizes in sp, and the branding values that AppConfigLoader fills for the package.
 */
public class ScreenMetrics {
    public static int screenWidth;
    public static int screenHeight;
    public static int width;
    public static int height;
    public static int shortSide;
    public static int longSide;
    public static boolean fullScreen = false;

    public static int textSize = 16;
    public static int labelTextSize = 15;
    public static int buttonTextSize = 16;
    public static int tooltipTextSize = 12;
    public static int cellTextSize = 12;
    public static int axisTextSize = 10;

    public static String softwarePath = "";
    public static String backupPath = "";
    public static String appraisePath = "";
    public static String defaultchsPath = "";
    public static String sharePath = "";
    public static boolean extendFile = false;
    public static boolean appraise = false;
    public static boolean tencent = false;
    public static boolean update = true;
    public static boolean feedback = false;
    public static boolean downloadQRCODE = true;
    public static boolean onlylandscapeversion = false;
    public static String backupPathNew = "";

    /** Shared by all RecorderInterface instances, so video frame writes never interleave. */
    public static final Object recordLock = new Object();

    /** The saved devices. */
    public static DeviceManager deviceManager = new DeviceManager();
    /** The NAT traversal server, "host[:port]", from the package's branding (custom.xml). */
    public static String serverAddress = "";
    /** How devices are reached: 1 LAN only, 2 WAN first, 0 either. */
    public static int connectMode = 0;
    /** 1 while the phone is on a mobile network (getNetworkType 3 or more), else 0. */
    public static int networkType = 0;
    /** Set while the app is closing, so no new connection starts. */
    public static boolean exiting = false;
    /** Whether NAT traversal errors are reported to the listener. */
    public static boolean reportErrors = false;
    /** Values the NAT traversal service is told about the client. */
    public static int deviceType = 0;
    public static String sessionFlag = "";
    public static String appId = "";
    public static String productCode = "";

    /**
     * Reads the display size of the activity's window into the size fields.
     */
    public static void refreshScreenSize(Context activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = width = dm.widthPixels;
        screenHeight = height = dm.heightPixels;
        shortSide = Math.min(screenWidth, screenHeight);
        longSide = Math.max(screenWidth, screenHeight);
    }

    /**
     * Puts the size fields back to the display after a caller swapped them for measuring.
     */
    public static void restoreScreenSize(Context activity) {
        refreshScreenSize(activity);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float textSizeToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isLanMode() {
        return connectMode == 1;
    }

    public static boolean isWanMode() {
        return connectMode == 2;
    }

    /**
     * The phone's network: 0 none, 1 Wi-Fi, 2 Ethernet, 3 mobile.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_ETHERNET:
                return 2;
            default:
                return 3;
        }
    }

    /** text URL-encoded as UTF-8; the flag is the callers' and does not change the result. */
    public static String encode(String text, int flag) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Whether the user accepted the user-experience agreement; saved as "privacyAgreement" in the prefs named appFolder, loaded at start. */
    public static boolean privacyAgreement = false;
    /** The app's folder under storagePath, and the name of its own prefs. */
    public static String appFolder = "DVRClient";
    /** The root of the shared storage the app's folder is in. */
    public static String storagePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
    /** The folder of the app's own settings files (ending in "/"), and the file of the chosen share targets in it (WXEntryActivity, ShareDialogView). */
    public static String dataPath = storagePath + "/" + appFolder + "/config/";
    public static String shareConfigFile = "share.cfg";

    /** Makes dataPath and the file name in it when they are missing; false when they cannot be made. */
    public static boolean ensureFile(String name) {
        java.io.File file = new java.io.File(dataPath + name);
        try {
            return (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())
                    && (file.exists() || file.createNewFile());
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The text of the file at path, or null when it cannot be read. */
    public static String readFile(String path) {
        try {
            return readStream(new java.io.FileInputStream(path));
        } catch (java.io.IOException e) {
            return null;
        }
    }
    /** Log level of the NAT traversal library: 1 normal, 5 analysis mode. */
    public static int natLogLevel = 1;
    /** More text sizes (sp): titles, large and small text. */
    public static int titleTextSize = 18;
    public static int largeTextSize = 18;
    public static int textSizeSmall = 13;
    /** Colour resource of the title bars. */
    public static int titleBarColor = com.seldefen.network.R.color.common_title_bg;
    /** Makes QR code bitmaps. */
    public static QrCodeEncoder qrCodeEncoder = new QrCodeEncoder();
    /** The app's version name (set at start), the phone's system version, the SIM's operator code (MCC+MNC), the start time. */
    public static String appVersion = "";
    public static String systemVersion = android.os.Build.VERSION.RELEASE;
    public static String simOperator = "";
    public static long loginTime = System.currentTimeMillis();
    /** Language code of the app's language ("en", "zh", ...), set when the agreement is shown. */
    public static String languageCode = "en";

    /** An id of this installation: made once and kept in the prefs named appFolder. */
    public static synchronized String getUuid(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(appFolder, 0);
        String uuid = prefs.getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /** The app's id for the log server: the branding's appId, else the app's name; kind is the callers' and does not change it. */
    public static String getAppId(String appName, int kind) {
        return appId.isEmpty() ? appName : appId;
    }

    /** The phone's memory in MB (MemTotal of /proc/meminfo), 0 when unknown. */
    public static int getMemorySize() {
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader("/proc/meminfo"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    return (int) (Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024);
                }
            }
        } catch (java.io.IOException | NumberFormatException e) {
            Logger.error("meminfo: " + e);
        }
        return 0;
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Whether the app has its agreement page in more than one language. */
    public static boolean supportsMultiLanguage() {
        return LocaleHelper.getInstance().getPageLanguages().size() > 1;
    }

    /** The agreement page language for lang: lang itself when the app has that page, else its base language, else "en". */
    public static String toAgreementLanguage(String lang) {
        java.util.List<String> pages = LocaleHelper.getInstance().getPageLanguages();
        if (pages.contains(lang)) {
            return lang;
        }
        String base = LocaleHelper.getInstance().getLanguageCode(lang);
        return pages.contains(base) ? base : "en";
    }

    /** String.format with ASCII digits. */
    public static String format(String format, Object... args) {
        return String.format(java.util.Locale.US, format, args);
    }

    /** Reads in to its end as UTF-8 text and closes it. */
    public static String readStream(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /** Deletes what folder holds (files and subfolders), keeping the folder itself. */
    public static void deleteFiles(String folder) {
        java.io.File[] files = new java.io.File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (java.io.File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file.getPath());
            }
            if (!file.delete()) {
                Logger.error("cannot delete " + file);
            }
        }
    }

    /** First-run guide (GuideView): the app's name from the branding (custom.xml), and its own device backup, storagePath/appName + backupSuffix. */
    public static String appName = "";
    public static String backupSuffix = "/backup.txt";
    /** Whether the guide offers other apps' backups (and their legacy files) instead of only the app's own backup. */
    public static boolean sharedBackupEnabled = false;
    public static boolean legacyBackupEnabled = false;
    /** Set to start without the guide pages even on a version's first run. */
    public static boolean skipGuide = false;
    /** Set when the device list was saved by an older version of the app and has been migrated. */
    public static boolean oldVersionFound = false;
    /** The text of the last QR code scanned. */
    public static String qrCodeResult = "";
    /** Appended to the app name to name its settings preferences. */
    public static String prefsSuffix = "";
    /** Medium text size (sp). */
    public static int textSizeMedium = 16;

    /** Add-device page (LoginLayout): text size (sp) of its input fields. */
    public static int editTextSize = 16;
    /** Whether the device list is kept with an account (DeviceManager.sync) rather than only saved here. */
    public static boolean persistDevices = false;
    /**
     * The reserved user name / password pairs that open the service settings on the add-device
     * page instead of adding a device: NAT server, push server, network serial.
     */
    public static String specialUser1 = "#nat";
    public static String specialPass1 = "#service";
    public static String specialUser2 = "#push";
    public static String specialPass2 = "#service";
    public static String specialUser3 = "#net";
    public static String specialPass3 = "#service";
    /** The NAT server address last chosen in the service settings, and the serial set there. */
    public static String lastAddress = "";
    public static String lastSn = "";
    /** Flipped each time the NAT server list is closed. */
    public static boolean dismissFlag = false;
    /** Set while a login to a saved device (gesture password recovery) is still to be completed. */
    public static boolean loginCompleted = false;
    /** How many devices the client keeps connected by itself; 0: no limit (ClientLimitManager). */
    public static int maxClientCount = 0;
    /** The UDP port the LAN device search (RadarSearcher) probes. */
    public static int radarPort = 9015;
    /** The channels to open on the live page (page 1), at most 9, as the last page set them. */
    public static java.util.ArrayList<DeviceInfo> previewChannels = new java.util.ArrayList<DeviceInfo>();

    public static void setDeviceList(java.util.ArrayList<DeviceInfo> channels) {
        previewChannels = channels;
    }

    /** The custom server URL set in the push service settings ("" for none). */
    public static String getServerUrl() {
        String url = AppPreferences.loadString("customServerUrl");
        return url == null ? "" : url;
    }

    public static void setCustomValue(String url) {
        AppPreferences.saveString("customServerUrl", url);
    }

    /** Keeps the serial sn set in the network service settings, in the prefs named appFolder. */
    public static void saveServerSetting(Context context, String sn) {
        context.getSharedPreferences(appFolder, 0).edit().putString("lastSn", sn).commit();
    }

    /** Set once the client limit was met (ClientLimitManager), until the user resets the connections. */
    public static boolean clientLimitReached = false;
    /**
     * The live page's channel selector (ServerListViewLayout): a split over 9 windows was
     * confirmed once; the device search text; the channel-name list is switched off; it starts
     * closed.
     */
    public static boolean splitWarningConfirmed = false;
    public static String searchKeyword = "";
    public static boolean channelListDisabled = false;
    public static boolean collapseChannelList = false;
    /** Locks the device manager's landscape relayout and QR code long presses (DeviceManagerView); off unless set. */
    public static boolean interactionLocked = false;
    /** Whether the device list is a cloud account's, resynced from there instead of saved on the phone. */
    public static boolean useLocalList = false;
    /** The help page opened in a browser (DeviceManagerView dialog 0); "" for none. */
    public static String helpUrl = "";
    /** The app's cache folder (set at start) and the cloud account whose files it holds ("" for none); a device's cached files are under cacheRoot/userId/serial#@#id. */
    public static String cacheRoot = "";
    public static String userId = "";
    /** The storage roots (phone, removable card). */
    public static StorageDirs storage = new StorageDirs();
    /** Makes pictures shareable (FilePreviewView). */
    public static ImageHelper imageHelper = new ImageHelper();
    /** Set when a file was opened for sharing (FilePreviewView), cleared when its overlay closes. */
    public static boolean fileOpened = false;
    /** Hides the file viewer's first bottom button (PlaybackView); a branding setting, off. */
    public static boolean hideFirstButton = false;
    /** Whether the device info page shows the device ID and hardware / MCU / kernel versions (DeviceInfoPanel). */
    public static boolean supportsDeviceId = true;

    /** An IPv4 address held as its 4 wire bytes, first octet in the low byte: 0x0100007F is "127.0.0.1" (DeviceInfoPanel). */
    public static String formatAddress(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    /** Seconds since 1970 as local date and time, "" for 0 (never) (DeviceInfoPanel). */
    public static String formatTime(long seconds) {
        if (seconds == 0) {
            return "";
        }
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date(seconds * 1000L));
    }

    /**
     * Gesture lock (GestureLockView): gestureLockEnabled is set while a gesture password is set
     * (DeviceManager.setGestureCode keeps it so; LocalConfigureView's GlobalUnit.m_GestureSet);
     * gestureLockSkipped while a lock page is up and asking, so that no second one is put up;
     * returnedFromBackground from the app going to the background until the lock was asked on return.
     */
    public static boolean gestureLockEnabled = false;
    public static boolean gestureLockSkipped = false;
    public static boolean returnedFromBackground = false;

    /**
     * Local settings (LocalConfigureView; GlobalUnit's m_ members), kept in the app's preferences
     * by DeviceManager.saveConfig and read at start by DeviceManager.loadConfig. The launch
     * preview (startMode): 0 none, 1 the favourite group favGroupIndex, 2 the device saved under
     * singleServerAddress, 3 the channels last previewed.
     */
    public static int startMode = 3;
    public static int favGroupIndex = -1;
    public static String singleServerAddress = "";
    /** Push notification method: "" do not disturb, switchOnValue (the push sound) with sound. */
    public static String switchValue = "";
    public static String switchOnValue = "default";
    /** Connect every saved device at start (on until the user turns it off); the switch is locked with more than maxChannels devices. */
    public static boolean autoConnect = true;
    public static int maxChannels = 100;
    /** Landscape mode: the app's screens are shown in landscape, from the next start of an activity. */
    public static boolean isLandscape = false;
    /** Live view: channel name on the video (OSD), reversed PTZ direction, PTZ gesture hint always shown, orientation correction. */
    public static boolean showChannelName = false;
    public static boolean ptzDirection = false;
    public static boolean ptzGestureShow = false;
    public static boolean orientationCorrection = false;
    /** Seconds played before a push message's time (playback from a message). */
    public static int prePlaybackTime = 10;
    /** Storage kept free on the phone (MB), and whether the oldest files are deleted to keep it (recycle record). */
    public static int minStorageSize = 50;
    public static boolean storageCheckEnabled = true;
    /** Snapshots per tap of the selected window, or (segModeScreenShot) one of every window shown. */
    public static int screenShotNum = 1;
    public static boolean segModeScreenShot = false;
    /** Options LocalConfigureView reads but shows no row for; nothing sets them. */
    public static boolean retainedOption = true;
    public static boolean retainedExtraOption = true;
    /** The display's metrics, taken by the first page that needs them. */
    public static DisplayMetrics displayMetrics;
    /** Text sizes (sp) of a settings row's label and its value (DialogSpinner). */
    public static int normalTextSize = 16;
    public static int valueTextSize = 14;

    /** Turns landscape mode on or off and keeps it; activities show it from their next start. */
    public static void setLocalLandscape(Context context, boolean landscape) {
        isLandscape = landscape;
        deviceManager.saveConfig();
    }

    /**
     * The live page (LiveViewPanel): whether the PTZ
     * direction keys are sent inverted (for a camera mounted upside down), whether the main menu
     * drops at the page's corner instead of below the title, the simple mode (no hardware-decoding
     * button).
     */
    public static boolean invertPtzKeys = false;
    public static boolean showMenuInRoot = false;
    public static boolean simpleMode = false;

    /**
     * Live view grid (PlayerManager, VideoView): the size of one window shown alone (the grid's
     * window area, set by PlayerManager.relayout), the split last chosen, whether the windows
     * play in step (synced playback), the main ("record") stream in a single window when the
     * device has several streams (multiStreamSupported 1), while a finger drags a zoomed window,
     * how a touch down is reported (touchMode 2: as a selection only), the status bar's height,
     * and the largest picture side decoded in software.
     */
    public static int fullViewWidth;
    public static int fullViewHeight;
    public static int splitCount = 4;
    public static boolean syncPlayback = false;
    public static boolean useRecordStream = false;
    public static int multiStreamSupported = 0;
    /** The address of the device the live page's selected window plays ("" none; LiveViewPanel.refreshDeviceSelection). */
    public static String currentServerAddress = "";
    public static boolean isTouching = false;
    public static int touchMode = 0;
    public static int statusBarHeight = 0;
    public static int maxSoftDecodeSize = 4096;
    /** Playback (PlaybackPanel): whether it was opened from a push message (playFromTime); then a seek moves the selected window only. */
    public static boolean playbackMode = false;

    /** The stream a playback asks for and its frames carry (0 main, 1 sub): recordings are of the main stream. */
    public static int getEventMode() {
        return 0;
    }
    public static int sdkVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * The "saved" tip after snapshots (ShareTipView2): shown once per round of the windows
     * playing (countPlayingChannels) or of defaultPlayChs, not at all when tipSuppressed; the
     * tip that recording several windows at once must be confirmed, until recordTipDismissed;
     * the title bar's height above the grid.
     */
    public static boolean countPlayingChannels = true;
    public static int defaultPlayChs = 1;
    public static boolean tipSuppressed = false;
    public static boolean recordTipDismissed = false;
    public static int titleBarHeight = 0;
    /** Local recording (VideoView): the size (MB) at which a recording goes on in a new file, and the recordings found when space runs out. */
    public static int recordFileSize = 100;
    public static java.util.ArrayList<String> recordFiles = new java.util.ArrayList<String>();

    /** Adds the recordings (.mp4) under folder, and in its subfolders, to recordFiles. */
    public static void collectFiles(String folder) {
        java.io.File[] files = new java.io.File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (java.io.File file : files) {
            if (file.isDirectory()) {
                collectFiles(file.getPath());
            } else if (file.getName().endsWith(".mp4")) {
                recordFiles.add(file.getPath());
            }
        }
    }

    /** Sorts recordFiles oldest first. */
    public static void sortRecordFiles() {
        java.util.Collections.sort(recordFiles, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new java.io.File(a).lastModified(), new java.io.File(b).lastModified());
            }
        });
    }

    /** A date format of pattern with ASCII digits. */
    public static java.text.SimpleDateFormat createDateFormat(String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US);
    }

    /** Today's date, year, month and day joined by separator ("2024-01-31"). */
    public static String getDateString(String separator) {
        return createDateFormat("yyyy" + separator + "MM" + separator + "dd").format(new java.util.Date());
    }

    /** The time now, hours, minutes and seconds joined by separator ("13-05-09"). */
    public static String getTimeString(String separator) {
        return createDateFormat("HH" + separator + "mm" + separator + "ss").format(new java.util.Date());
    }

    /**
     * The parameter the app was launched with to open a kind-10 device's colour preset page
     * straight away (ConfigView); "" for none.
     */
    public static String launchParam = "";

    /**
     * Compares two versions split by separator (a regular expression) part by part as numbers
     * (a part that is no number counts 0, a missing part 0): 1 when a is newer, -1 when older,
     * 0 when the same. Example: "1.0.0" against "0.9.9" gives 1.
     */
    public static int compareVersion(String a, String b, String separator) {
        String[] left = a.split(separator);
        String[] right = b.split(separator);
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? versionPart(left[i]) : 0;
            int r = i < right.length ? versionPart(right[i]) : 0;
            if (l != r) {
                return l > r ? 1 : -1;
            }
        }
        return 0;
    }

    private static int versionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The file path of a picked picture's uri (a file uri, or a media row with its file), null when it has none. */
    public static String getPathFromUri(Context context, android.net.Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[] {android.provider.MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** A one-pixel picture in the app's highlight colour (ImageListView's check mark fill). */
    public static android.graphics.Bitmap getYellow2ColorBmp(Context context) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(context.getResources().getColor(com.seldefen.network.R.color.common_light_color));
        return bitmap;
    }
}
