/*
 * Connects the app to one device, given either an address or a serial number, and keeps retrying
 * on a timer until the timer is cancelled. The constructor calls startConnect, which schedules
 * connectOnce at once and then every 30 seconds. connectOnce sends a dotless address to
 * connectByNat and any other address to connectWithType with cached ports, or to connectByAddress,
 * which first logs in to learn the server type and ports. Each path keeps a ServerClient subclass
 * chosen by type in activeConnection and reports failures to listener as event 101 or 102, while
 * onConnectEvent stores the device details on events 0 and 13 and cancels the timer. The stopped
 * flag is guarded by stateLock, connectByAddress runs under connectLock and startConnect under
 * taskLock.
 */
package unnamed;

import android.content.Context;

import com.seldefen.network.R;
import com.beldevo.network.NatTraveral;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceConnector {
    private Context context = null;

    /**
     * Receives failure events 101 and 102 and traversal errors; disconnect clears it.
     */
    private ActionListener listener = null;

    /**
     * Handed to each connection through setCallback; disconnect clears it.
     */
    private ActionListener callback = null;

    /**
     * connectWithType reuses this object while it is non-null, whereas connectByNat releases it
     * and builds a new one on each attempt.
     */
    private ServerClient activeConnection = null;

    private String deviceSn = null;

    /**
     * A device address, or a serial number when it has no dot; connectByNat upper-cases it in
     * place.
     */
    public String address = null;

    private String userName = null;

    private String password = null;

    /**
     * Last ports passed to connectWithType; onConnectEvent copies them into the device record when
     * no stored entry exists.
     */
    private int dataPort = 0;

    private int cmdPort = 0;

    private Timer reconnectTimer = null;

    private TimerTask reconnectTask = null;

    /**
     * Set when each timer run starts; connectWithType logs the time elapsed since then.
     */
    private long lastConnectTime;

    private boolean useProxy = false;

    /**
     * When true, a failed attempt cancels the timer so no further attempts run; when false, the
     * timer keeps running and ready is set back to true. onConnectEvent clears it after a matching
     * success.
     */
    private boolean retryOnFail = false;

    private int serverType = 0;

    /**
     * Set by disconnect and markStopped; connectWithType then returns true without connecting.
     * startConnect clears it again.
     */
    private boolean stopped = false;

    private ReentrantLock stateLock = new ReentrantLock();

    private boolean isDirectAddress = false;

    /**
     * When non-empty it is used instead of address for login and connect; the constructor makes it
     * non-null.
     */
    private String alternateAddress = null;

    /**
     * Passed to each connection; when set, connectWithType does not update the registered
     * connector's type, and onConnectEvent saves nothing.
     */
    private boolean localMode = false;

    private boolean domainResolved = false;

    private String resolvedHost = "";

    /**
     * Cleared when a timer run starts and set back to true on failure, by cancelTimers and by
     * every onConnectEvent.
     */
    boolean ready = true;

    Object connectLock = new Object();

    Object taskLock = new Object();

    TraversalClient pendingResult = null;

    /**
     * Type chosen by connectByNat from the traversal result: 10, 7, 8 or 6, the same numbers
     * connectWithType uses for the same classes.
     */
    int natStep = 0;

    /**
     * Mode passed to the traversal lookup; setErrorCode(-2) sets it to 1, and connectByNat resets
     * it to 0 after reading it.
     */
    public int traversalMode = 0;

    /**
     * Last code given to setErrorCode, only logged; it stays -1 until then.
     */
    private int errorCode = -1;

    /**
     * Set by setErrorCode(-3) and passed to every later traversal lookup; nothing here clears it.
     */
    private boolean forceTraversal = false;

    /**
     * startConnect is called last because the first timer run, scheduled with no delay, reads
     * address, the credentials and alternateAddress.
     */
    public DeviceConnector(Context context, ActionListener callback, String deviceSn, String address, String alternateAddress, String userName, String password, boolean useProxy, boolean retryOnFail, int serverType) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.deviceSn = deviceSn;
        this.address = address;
        this.userName = userName;
        this.password = password;
        this.useProxy = useProxy;
        this.retryOnFail = retryOnFail;
        this.alternateAddress = alternateAddress;
        this.serverType = serverType;
        // Normalized to empty because later code calls alternateAddress.equals without a null
        // check.
        if (this.alternateAddress == null)
            this.alternateAddress = "";
        this.traversalMode = getTraversalMode();
        startConnect();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Replaces any running timer with a new one whose task runs at once and then every 30000 ms;
     * taskLock stops two startConnect calls from interleaving.
     */
    public void startConnect() {
        synchronized (this.taskLock) {
            cancelTimers();
            this.ready = true;
            this.stopped = false;
            this.reconnectTask = new TimerTask() {
                @Override
                public void run() {
                    // While the app is exiting the run is skipped but the timer is not cancelled,
                    // so the next tick checks again.
                    if (ScreenMetrics.exiting)
                        return;
                    if (DeviceConnector.this.ready)
                        DeviceConnector.this.ready = false;
                    DeviceConnector.this.lastConnectTime = System.currentTimeMillis();
                    DeviceConnector.this.connectOnce();
                }
            };
            // Each Timer owns a thread named after the address; cancelTimers cancels it.
            this.reconnectTimer = new Timer("Login.startConnect,addr = " + this.address);
            this.reconnectTimer.schedule(this.reconnectTask, 0L, 30000L);
            return;
        }
    }

    /**
     * stopped is set first so any later connectWithType check returns early. Then the timer stops,
     * the connection is released and both listeners are dropped; with removeFromList true, the
     * address is also removed from the device manager.
     */
    public void disconnect(boolean removeFromList) {
        this.stateLock.lock();
        this.stopped = true;
        this.stateLock.unlock();
        if (removeFromList)
            ScreenMetrics.deviceManager.remove(this.address);
        cancelTimers();
        if (this.activeConnection != null)
            this.activeConnection.release();
        this.listener = null;
        this.callback = null;
    }

    /**
     * Only stops later connectWithType calls; unlike disconnect, it leaves the timer and the
     * connection in place.
     */
    public void markStopped() {
        this.stateLock.lock();
        this.stopped = true;
        this.stateLock.unlock();
    }

    /**
     * Each step is null-checked, so repeated calls do nothing beyond setting ready to true.
     */
    public void cancelTimers() {
        if (this.reconnectTimer != null) {
            this.reconnectTimer.cancel();
            this.reconnectTimer = null;
        }
        if (this.reconnectTask != null) {
            this.reconnectTask.cancel();
            this.reconnectTask = null;
        }
        this.ready = true;
    }

    /**
     * Logs in through LoginAttempt to learn the server type and ports, then connects with them;
     * connectLock lets only one login run per connector at a time.
     */
    private void connectByAddress() {
        DeviceInfo deviceInfo;
        String loginAddress;
        boolean loggedIn;
        synchronized (this.connectLock) {
            if ((!this.address.equals("")) && (this.address.indexOf(".") == -1)) {
                this.isDirectAddress = true;
                connectByNat();
                return;
            }
            if (this.alternateAddress.equals("")) {
                loginAddress = this.address;
            } else {
                loginAddress = this.alternateAddress;
            }
            if (loginAddress.indexOf("http://") == -1)
                loginAddress = "http://" + loginAddress;
            LoginAttempt loginAttempt = new LoginAttempt();
            if (ScreenMetrics.isLanMode()) {
                String str = AddressResolver.resolve(loginAddress);
                if (!str.equals(loginAddress)) {
                    if (str.endsWith("/"))
                        str = str.substring(0, str.length() - 1);
                    if (str.contains("http://"))
                        str = str.replace("http://", "");
                    this.domainResolved = true;
                    this.resolvedHost = str;
                }
                loggedIn = loginAttempt.login(str, this.userName, this.password);
            } else if (ScreenMetrics.isWanMode()) {
                loggedIn = loginAttempt.loginFirst(loginAddress, this.userName, this.password);
                if (!loggedIn)
                    loggedIn = loginAttempt.login(loginAddress, this.userName, this.password);
            } else {
                loggedIn = loginAttempt.login(loginAddress, this.userName, this.password);
            }
            if (!loggedIn) {
                if (this.retryOnFail) {
                    cancelTimers();
                } else {
                    this.ready = true;
                }
                if (this.listener != null) {
                    deviceInfo = new DeviceInfo();
                    deviceInfo.address = loginAddress.substring(loginAddress.indexOf("http://") + "http://".length());
                    this.listener.onEvent(this.activeConnection, deviceInfo, 101);
                }
            } else {
                // fromCache is false, so a failed connect inside connectWithType is reported to
                // the listener rather than returned.
                this.isDirectAddress = false;
                connectWithType(loginAttempt.getServerType(),
                        loginAttempt.getCmdPort(), loginAttempt.getDataPort(), false);
            }
            return;
        }
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * One attempt, run by each timer tick.
     */
    public void connectOnce() {
        if (ScreenMetrics.getNetworkType(this.context) >= 3) {
            ScreenMetrics.networkType = 1;
        } else {
            ScreenMetrics.networkType = 0;
        }
        DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDevice(this.address, true);
        // An address without a dot is a device serial number: connect through NAT traversal.
        if ((!this.address.equals("")) && (this.address.indexOf(".") == -1)) {
            this.isDirectAddress = true;
            connectByNat();
            return;
        }
        // Cached ports are used only outside LAN mode and when the stored server type is positive.
        // If connectWithType returns false for them, login by address is tried instead.
        if ((deviceInfo == null) ||
                (deviceInfo.serverType <= 0) ||
                (ScreenMetrics.isLanMode())) {
            connectByAddress();
        } else {
            if (!connectWithType(deviceInfo.serverType, deviceInfo.cmdPort, deviceInfo.dataPort, true))
                connectByAddress();
        }
    }

    /**
     * Returns false only when the caller should try another route: type 0, a type with no matching
     * class while no connection exists, or a failed connect when fromCache is true. Every other
     * outcome returns true, including stopped, success and a failure already reported.
     */
    public boolean connectWithType(int type, int cmdPort, int dataPort, boolean fromCache) {
        if (type == 0)
            return false;
        this.stateLock.lock();
        if (this.stopped) {
            this.stateLock.unlock();
            return true;
        }
        // An existing connection is kept whatever type is requested; types 6 and 9 share one
        // class.
        if (this.activeConnection == null) {
            if (type == 4) {
                this.activeConnection = new DirectConnection(this, this.userName, this.password);
            } else if (type == 5) {
                this.activeConnection = new RelayConnection(this, this.userName, this.password);
            } else if ((type == 6) || (type == 9)) {
                this.activeConnection = new LegacyConnection(this, this.userName, this.password);
            } else if (type == 7) {
                this.activeConnection = new NatConnection(this, this.userName, this.password);
            } else if (type == 8) {
                this.activeConnection = new NatConnectionB(this, this.userName, this.password);
            } else if (type == 10) {
                this.activeConnection = new ProxyConnection(this, this.userName, this.password);
            } else {
                // The lock is released on this early return too, since a ReentrantLock is not
                // released automatically.
                this.stateLock.unlock();
                return false;
            }

        }
        this.stateLock.unlock();
        if (this.activeConnection != null) {
            // prepare, the callback and localMode are applied on every call, including to a reused
            // connection.
            this.activeConnection.prepare();
            if (this.callback != null)
                this.activeConnection.setCallback(this.callback);
            this.activeConnection.setLocalMode(this.localMode);
        }

        this.cmdPort = cmdPort;
        this.dataPort = dataPort;

        String str;
        if (this.alternateAddress.equals(""))
            str = this.address;
        else
            str = this.alternateAddress;
        // Outside local mode, the connector registered under the same address is given this type,
        // if it holds a connection, before connect runs.
        if (!this.localMode) {
            DeviceConnector deviceConnector = ScreenMetrics.deviceManager.findConnector(str);
            if ((deviceConnector != null) && (deviceConnector.activeConnection != null))
                deviceConnector.activeConnection.setType(type);
        }
        if (this.activeConnection != null) {
            boolean connected = this.activeConnection.connect(type, str, dataPort, cmdPort, domainResolved, resolvedHost);
            // elapsed is measured from the start of the timer run, so it includes any login time
            // spent in connectByAddress.
            long elapsed = System.currentTimeMillis() - this.lastConnectTime;
            Logger.info("informations-->strAddress = " + str + ",iServerType = " + type + ",iServerDataPort = " + dataPort + ",iServerCmdPort = " + cmdPort + ", connect state = " + connected);
            Logger.info("performance --->connect time-strAddress = " + str + ";time" + elapsed);
            if (connected)
                return true;
            // A cached attempt fails without reporting, so connectOnce can fall back to login.
            if (fromCache)
                return false;
            if (this.retryOnFail) {
                cancelTimers();
            } else {
                // The next tick reuses this connection object, so prepare is run on it again here.
                this.ready = true;
                if (this.activeConnection != null)
                    this.activeConnection.prepare();
            }
            if (this.listener != null) {
                DeviceInfo failedInfo = new DeviceInfo();
                failedInfo.address = str;
                this.listener.onEvent(this.activeConnection, failedInfo, 101);
            }
        } else {
            if (this.retryOnFail) {
                cancelTimers();
            } else {
                this.ready = true;
            }
            if (this.listener != null) {
                DeviceInfo failedInfo = new DeviceInfo();
                failedInfo.address = str;
                this.listener.onEvent(this.activeConnection, failedInfo, 102);
            }
        }
        return true;
    }

    /**
     * Connects by serial number. It asks the traversal library for the device type through the
     * configured server, builds the matching connection class and hands the traversal object to
     * connectNat.
     */
    public void connectByNat() {
        // Port 80 applies when serverAddress has no colon; host:7000 splits into host and port
        // 7000, and a non-numeric port makes parseInt throw NumberFormatException.
        int cmdPort = 80;
        NatTraveral ntTraveral = new NatTraveral();
        // Upper-cased in place, so the stored address and every later lookup use the upper-case
        // serial.
        this.address = this.address.toUpperCase();
        String serverHost = ScreenMetrics.serverAddress;
        int i = serverHost.indexOf(":");
        if (i != -1) {
            serverHost = ScreenMetrics.serverAddress.substring(0, i);
            cmdPort = Integer.parseInt(ScreenMetrics.serverAddress.substring(i + ":".length()));

        } else {
            serverHost = ScreenMetrics.serverAddress;
        }
        if ((this.address.startsWith("K")) && ("com.example.network".equals("com.example.partnerhd"))) {
            String str = "client.p2pserver.example:50002";//服务地址
            int j = str.indexOf(":");
            if (j != -1) {
                serverHost = str.substring(0, j);
                cmdPort = Integer.parseInt(str.substring(j + ":".length()));
            } else {
                serverHost = str;
                cmdPort = 80;
            }
        }

        // k keeps the mode for this attempt, and traversalMode is reset right after, so a mode of
        // 1 from setErrorCode(-2) applies to one attempt only.
        int k = this.traversalMode;
        this.traversalMode = getTraversalMode();
        Logger.info("APP Login start connect DeviceSN=" + this.address + ",mode=" + k + ",mErrorCode = " + this.errorCode + ", mTraversalMode = " + this.traversalMode);
        byte[] array = new byte[66];
        int iDeviceType = ntTraveral.GetVersionType(this.address, serverHost, cmdPort, array,
                ScreenMetrics.deviceType == 4, k, this.forceTraversal, ScreenMetrics.sessionFlag, "AND",
                ScreenMetrics.appId, ScreenMetrics.encode(this.context.getString(R.string.app_name), 0),
                ScreenMetrics.getDeviceId(this.context));

        Object[] logArgs = new Object[1];
        int iErrorCode = ntTraveral.GetErrorCode();
        logArgs[0] = "APP Login GetDeviceType DeviceSN=" + this.address + ",mode=" + k + ",iDeviceType=" + iDeviceType + ",iErrorCode=" + iErrorCode;
        Logger.info("Nat_Traversal", logArgs);
        // The earlier connection is released before the new one is chosen, so an unmatched device
        // type leaves activeConnection null.
        if (this.activeConnection != null) {
            this.activeConnection.release();
            this.activeConnection = null;
        }
        // The device type picks the class and natStep: 20001 gives ProxyConnection (10), 10001
        // NatConnection (7), 4 NatConnectionB (8) and 3 LegacyConnection (6); any other value
        // destroys the traversal object and fails.
        switch (iDeviceType) {
            case 20001:
                this.activeConnection = new ProxyConnection(this, this.userName, this.password);
                this.natStep = 10;
                break;
            case 10001:
                this.activeConnection = new NatConnection(this, this.userName, this.password);
                this.natStep = 7;
                break;
            case 4:
                this.activeConnection = new NatConnectionB(this, this.userName, this.password);
                this.natStep = 8;
                break;
            case 3:
                this.activeConnection = new LegacyConnection(this, this.userName, this.password);
                this.natStep = 6;
                break;
            default:
                Logger.error(this.address + ",iDeviceType = " + iDeviceType + ",iErrorCode = " + iErrorCode, new Object[0]);
                ntTraveral.Destroy();
                break;
        }
        if (this.activeConnection == null) {
            if (this.retryOnFail) {
                cancelTimers();
            } else {
                this.ready = true;
            }

            // This failure event carries a null connection and also sets deviceSn, unlike the
            // other failure events.
            if (this.listener != null) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.address = this.address;
                deviceInfo.deviceSn = this.deviceSn;
                this.listener.onEvent(this.activeConnection, deviceInfo, 101);
            }
            return;
        }
        if (this.callback != null)
            this.activeConnection.setCallback(this.callback);

        // connectNat gets the whole serverAddress, port included, rather than the split host,
        // along with this attempt's mode k.
        if (!this.activeConnection.connectNat(this.natStep, this.address, ScreenMetrics.serverAddress, k, ntTraveral)) {
            if (this.retryOnFail) {
                cancelTimers();
            } else {
                this.ready = true;
            }

            if (this.listener != null) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.address = this.address;
                Logger.info("Nat_Traversal", "APP Login createConnect error http_code_error DeviceSN=" + this.address + ",mode=" + k);
                this.listener.onEvent(this.activeConnection, deviceInfo, 101);
                // onError passes on the traversal error code only when a listener is set and error
                // reporting is on.
                if (ScreenMetrics.reportErrors)
                    this.listener.onError(this.address, iErrorCode);
            }
            // The traversal object is destroyed only on failure; on success it stays with the
            // connection that received it.
            ntTraveral.Destroy();
        }
    }

    /**
     * Every event sets ready to true. Events 0 and 13 record the device and stop retries, while
     * event 1 cancels the timer only when errorCode is 2.
     */
    public void onConnectEvent(ServerClient client, DeviceInfo deviceInfo, int event) {
        this.ready = true;
        switch (event) {
            default:
                return;
            case 0:
            case 13:
                String str = this.address;
                // Details are stored only when the reported serial equals address; otherwise only
                // retryOnFail is cleared and the timer cancelled.
                if (deviceInfo.device.getSn().equals(str)) {
                    DeviceInfo storedInfo = ScreenMetrics.deviceManager.findDevice(str, true);
                    // With no stored entry, this connector's details and last ports are copied in;
                    // with one, its identity and credentials win and the ports already in
                    // deviceInfo stay.
                    if (storedInfo == null) {
                        deviceInfo.deviceSn = this.deviceSn;
                        deviceInfo.address = this.address;
                        deviceInfo.userName = this.userName;
                        deviceInfo.password = this.password;
                        deviceInfo.cmdPort = this.cmdPort;
                        deviceInfo.dataPort = this.dataPort;
                        deviceInfo.alternateAddress = this.alternateAddress;
                    } else {
                        deviceInfo.deviceSn = storedInfo.deviceSn;
                        deviceInfo.address = storedInfo.address;
                        deviceInfo.userName = storedInfo.userName;
                        deviceInfo.password = storedInfo.password;
                        deviceInfo.alternateAddress = storedInfo.alternateAddress;
                        deviceInfo.extraInfo = storedInfo.extraInfo;
                    }
                    deviceInfo.cached = true;
                    // In local mode the timer stops but nothing is saved, and retryOnFail is left
                    // as it was.
                    if (this.localMode) {
                        cancelTimers();
                        return;
                    }
                    // useProxy selects update over add and is cleared after the first save, so
                    // later successes add instead.
                    if (this.useProxy) {
                        ScreenMetrics.deviceManager.updateDevice(deviceInfo);
                    } else {
                        ScreenMetrics.deviceManager.addDevice(deviceInfo);
                    }
                    ScreenMetrics.deviceManager.save(false);
                    this.useProxy = false;
                }
                retryOnFail = false;
                cancelTimers();
                return;
            case 1:
                if (deviceInfo != null && deviceInfo.errorCode == 2) {
                    cancelTimers();
                }
                return;
        }


    }


    /**
     * Other codes are only recorded; -2 and -3 change what the next connectByNat passes to the
     * traversal lookup.
     */
    public void setErrorCode(int code) {
        errorCode = code;
        if (code == -2) {
            traversalMode = 1;

        } else if (code == -3) {
            forceTraversal = true;
        }
    }

    /**
     * Always 0, so traversalMode returns to 0 on construction and on each connectByNat.
     */
    private int getTraversalMode() {
        return 0;
    }
}
