/*
 * Java side of a native library named "feedback", loaded once when the class is first initialized.
 * It declares native calls for setting app and device parameters, AES helpers, starting and
 * stopping the pingback and logging servers, sending log files, and reporting UI page and click
 * events. Native code reports logging progress through LoggingTransCallback, which passes it to
 * the one listener held in mLoggingCallback. test() shows the call order it uses: initParameter,
 * the setters, ToString, startLoggingServer, registerCallBack, setDefaultLogFormat, then
 * sendLoggingToServer.
 */
package com.beldevo.feedback;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.Logger;

/**
 * Each native method is bound to a function in the loaded library, so renaming this class, its
 * package or a native method changes the symbol the JVM looks up and breaks the binding.
 */
public class interfaceJNI {
    static { // 加载库 (解析静态函数块，在类被装入的时候执行)
        // Runs before any member of the class is used. If the library cannot be found, this throws
        // and the class cannot be used at all.
        System.loadLibrary("feedback");
    }

    /**
     * JSON text holding a version, a GUID and a list of device records. test() passes it unchanged
     * as the encryInformation argument of sendLoggingToServer. It is public and not final, so a
     * caller can replace it before calling test().
     */
    public String debug = "{\"VERSION:\":\"1.4.1\",\"GUID:\":\"d40763b16ca72790\",\"VALID_DEVICELIST:\":[{\"serverName\":\"128\",\"serverAddress\":\"N3721052DF3C\",\"userName\":\"DC76BFA9FBC6844944EC54EDD17F440B\",\"password\":\"PASSWORD_PLACEHOLDER\",\"localAddress\":\"\",\"serverType\":10,\"deviceVersion\":0,\"serverCmdPort\":0,\"mac\":\"00-18-AE-00-38-9A\",\"deviceSN\":\"N3721052DF3C\",\"pushDevice\":true,\"productModel\":\"N128E\",\"encryState\":1},{\"serverName\":\"212121\",\"serverAddress\":\"N021C1212121\",\"userName\":\"DC76BFA9FBC6844944EC54EDD17F440B\",\"password\":\"PASSWORD_PLACEHOLDER\",\"localAddress\":\"\",\"serverType\":10,\"deviceVersion\":0,\"serverCmdPort\":0,\"mac\":\"00-18-AE-64-02-1C\",\"deviceSN\":\"N021C1212121\",\"pushDevice\":true,\"productModel\":\"3564H8\",\"encryState\":1},{\"serverName\":\"7.53\",\"serverAddress\":\"10.10.7.53:80\",\"userName\":\"DC76BFA9FBC6844944EC54EDD17F440B\",\"password\":\"PASSWORD_PLACEHOLDER\",\"localAddress\":\"\",\"serverType\":7,\"deviceVersion\":0,\"serverCmdPort\":9008,\"mac\":\"00-18-AE-5B-41-6D\",\"deviceSN\":\"\",\"pushDevice\":false,\"productModel\":\"\",\"encryState\":1},{\"serverName\":\"8.90\",\"serverAddress\":\"10.10.8.90:80\",\"userName\":\"DC76BFA9FBC6844944EC54EDD17F440B\",\"password\":\"PASSWORD_PLACEHOLDER\",\"localAddress\":\"\",\"serverType\":10,\"deviceVersion\":0,\"serverCmdPort\":6036,\"mac\":\"00-18-AE-3C-47-86\",\"deviceSN\":\"N4786033Q1AA\",\"pushDevice\":true,\"productModel\":\"TD-3332H4-16P\",\"encryState\":1},{\"serverName\":\"ddd\",\"serverAddress\":\"DDD\",\"userName\":\"C944AB0A5175CBA5747522A89B4E9C06\",\"password\":\"PASSWORD_PLACEHOLDER\",\"localAddress\":\"\",\"serverType\":0,\"deviceVersion\":0,\"serverCmdPort\":0,\"mac\":\"\",\"deviceSN\":\"\",\"pushDevice\":false,\"productModel\":\"\",\"encryState\":1},{\"serverName\":\"DeviceName1\",\"serverAddress\":\"N47862018519\",\"userName\":\"DC76BFA9FBC6844944EC54EDD17F440B\",\"password\":\"PASSWORD_PLACEHOLDER\",\"localAddress\":\"\",\"serverType\":10,\"deviceVersion\":0,\"serverCmdPort\":0,\"mac\":\"00-18-AE-3C-47-86\",\"deviceSN\":\"N47862018519\",\"pushDevice\":true,\"productModel\":\"TD-3532H8\",\"encryState\":1},{\"serverName\":\"xxxxx\",\"serverAddress\":\"ND779026D96L\",\"userName\":\"DC76BFA9FBC6844944EC54EDD17F440B\",\"password\":\"PASSWORD_PLACEHOLDER\",\"localAddress\":\"\",\"serverType\":0,\"deviceVersion\":0,\"serverCmdPort\":0,\"mac\":\"\",\"deviceSN\":\"\",\"pushDevice\":false,\"productModel\":\"\",\"encryState\":1}]}";

    //Log server error code define
    public final String PARA_MGS_INIT_OK                    = "0x0100";
    /**
     * Result codes are hex-formatted strings grouped by prefix: 0x01xx for parameter setup. They
     * are instance fields rather than static ones, so reading them needs an object, and nothing in
     * this class reads them.
     */
    public final String PARA_MGS_INIT_FAIL                  = "0x0101";
    public final String PARA_MGS_SET_ERROR                  = "0x0102";
    /**
     * The 0x02xx group covers the logging server: 0x020x for start, 0x021x for file processing
     * (missing, encrypt and reduce failures) and 0x022x for sending.
     */
    public final String LOGGING_MGS_START_OK                = "0x0200";
    public final String LOGGING_MGS_START_FAIL              = "0x0201";
    public final String LOGGING_MGS_FILE_PROC_OK            = "0x0210";
    public final String LOGGING_MGS_FILE_PROC_FAIL          = "0x0211";
    public final String LOGGING_MGS_FILE_NO_EXIST           = "0x0212";
    public final String LOGGING_MGS_FILE_ENCRY_FAIL         = "0x0213";
    public final String LOGGING_MGS_FILE_REDUCE_FAIL        = "0x0214";
    public final String LOGGING_MGS_SEND_OK                 = "0x0220";
    public final String LOGGING_MGS_SEND_FAIL               = "0x0221";
    public final String LOGGING_MGS_URL_NO_EXIST            = "0x0222";
    /**
     * 0x3xxx is kept apart from the logging codes for the pingback side.
     */
    public final String PINGBACK_MGS_INIT_OK                = "0x3000";

    /**
     * Holds no Java-side state beyond the callback field, so construction does nothing.
     */
    public interfaceJNI (){
    }

    /**
     * Returns a new object on every call rather than a shared one. A listener set on one returned
     * instance is therefore not seen by another.
     */
    public static interfaceJNI getInstance() {
        return new interfaceJNI();
    }

    //Initiallize the parameter
    public native void initParameter();
    //set regiester situation
    public native void setIsRegister(boolean paraData);
    //set app version
    public native void setAppVersion(String paraData);
    //set app id
    public native void setAppID(String paraData);
    //set phone UUID
    public native void setUUID(String paraData);
    //set pingback version
    public native void setPbVersion(String paraData);
    //set phone Model
    public native void setHwModel(String paraData);
    //set firmware version
    public native void setMobileDevFwVersion(String paraData);
    //set memory number
    public native void setMemoryNum(int paraData);
    //set cpu core number
    public native void setCpuCoreNum(int paraData);
    //set mobile device mcc
    public native void setMobileDevMCC(String paraData);
    //set mobile device net connect type
    public native void setMobileDevNetConnType(String paraData);
    //set app login time
    public native void setAppLoginTime(String paraData);
    //show all the parameter
    public native String ToString();

    //-----------------------------Encryption-----------------------------
    public native byte[] aes128_decrypt_string_by_key(String key, byte[] data);
    /**
     * Both 128-bit calls take the key as a string and the payload as bytes, and return the
     * transformed bytes.
     */
    public native byte[] aes128_encrypt_string_by_key(String key, byte[] data);
    /**
     * The 256-bit decrypt takes an extra text argument. The encrypt takes only the data, so no key
     * is passed from Java for it.
     */
    public native byte[] aes256_decrypt_string(String text, byte[] data);
    /**
     * The encrypt counterpart to the 256-bit decrypt, returning the encrypted bytes of data.
     */
    public native byte[] aes256_encrypt_string(byte[] data);
    /**
     * Returns a version string from the library, one of the few natives here that hands back text.
     */
    public native String get_encry_profile_version();

    //-----------------------------Pingback send-----------------------------
    public native boolean startPingbackServer(String serverUrl);
    /**
     * Pairs with startPingbackServer. Each returns a boolean success flag.
     */
    public native boolean stopPingbackServer();

    /**
     * test() calls this after startLoggingServer and before sending files, so that progress can
     * reach LoggingTransCallback during the send.
     */
    public native boolean registerCallBack();

    //set default log format and encry
    public native boolean setDefaultLogFormat(boolean isEncry,String formatType, boolean isEncryCache,String secret);
    //start logging server
    public native boolean startLoggingServer(String serverUrl);
    //send logging information to server
    public native boolean sendLoggingToServer(String zfilePath, String[] filesPath, String encryInformation);
    //stop logging server
    public native boolean stopLoggingServer();

    //-----------------------------Logging send-----------------------------------
    public void LoggingTransCallback( String logType , String description){
        //接收回调函数反馈给界面消息
        if(mLoggingCallback!=null){
            // When no listener is set, the message is dropped without error.
            mLoggingCallback.onLoggingTransCallback(logType,description);
        }
    }
    /**
     * Public and written by setLoggingCallback or by direct assignment. It is read without
     * synchronization each time a message arrives.
     */
    public LoggingCallback mLoggingCallback;
    /**
     * Implement this to receive each logType and description pair forwarded from native code.
     */
    public interface LoggingCallback{
        void onLoggingTransCallback( String logType , String description);
    }
    /**
     * Replaces any earlier listener. Passing null stops forwarding.
     */
    public void setLoggingCallback(LoggingCallback loggingCallback){
        mLoggingCallback=loggingCallback;
    }

    //send test
    public void test(){
        // Produces a 19-character local-time stamp in year-month-day hour:minute:second form, used
        // for the log line and for setAppLoginTime.
        String loginTimeString;
        // SimpleDateFormat uses the default time zone, so the stamp reflects the device clock's
        // zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        loginTimeString = df.format(new Date());// new Date()为获取当前系统时间
        // Logs the stamp before any native call, so it appears even if initialization fails.
        Logger.log("interfaceJNI" + " " + "UTC time: " + loginTimeString);
        //initialize
        this.initParameter();
        // The following setters fill the parameters reset by initParameter with fixed sample
        // values. They run after it so those values are not cleared.
        this.setAppVersion("1.4.0");
        this.setAppID("AND_M_PH_SuperLivePlus");
        this.setUUID("1234567890");
        this.setPbVersion("1.0");
        this.setIsRegister(false);
        this.setHwModel("iphone8");
        // Memory and CPU counts are ints, and every other parameter set here is passed as a
        // string.
        this.setMobileDevFwVersion("11.3");
        this.setMemoryNum(2);
        this.setCpuCoreNum(2);
        // Reuses the stamp computed above, so the logged time and the login time match.
        this.setAppLoginTime(loginTimeString);    //app登录时间
        this.setMobileDevMCC("460");
        // Once all parameters are set, ToString returns the native summary, which is logged below.
        this.setMobileDevNetConnType("wired"); 
        
        // Dumps the native view of every parameter set above, useful for checking that each setter
        // reached the library.
        Logger.log("Parame init OK " + this.ToString());

        // Three names passed as the filesPath array of sendLoggingToServer.
        String[] zipfiles = {"1101","1102","1103"};
        
        //start logging server
        this.startLoggingServer("1.0");
        //set client callback function
        this.registerCallBack();
        //set default pack format
        this.setDefaultLogFormat(true ,"zip",false,"");
        // Sends the three names with a target path and the debug JSON as encryInformation. The
        // boolean result is ignored here, as are those of the preceding server calls, so failures
        // surface only through the callback.
        this.sendLoggingToServer("/sdcard/tmp/encry", zipfiles,debug);
    }

    //----------------------------------------------------------------------------------------------
    //                  1、Pingback 客戶端事件上報 ClientEvent - LivePage – Alive
    //----------------------------------------------------------------------------------------------
    // 從其他頁面跳轉 Alive 頁面
    public native void sendEventGotoAlivePage();
    // 從 Alive 頁面跳轉到其他頁面
    public native void sendEventExitAlivePage();
    // 信息事件上報
    public native void sendInfoEventDevNumber(int devnum);
    // 信息事件上報
    public native void sendInfoEventIPCNumber(int ipcnum);
    // 狀態事件上報
    public native void sendStateEventPushSettingSubscription(boolean subscrpevent);
    // 狀態事件上報
    public native void sendStateEventMenuLocalNotification(boolean menulocalnoti);
    // 狀態事件上報
    public native void sendStateEventPushSettingDev(boolean setpushdev);
    // 無數據事件上報
    public native void sendClickEventAliveDevListPlay();
    /**
     * Each of these click reporters takes no arguments and reports one fixed UI action. The Java
     * side adds nothing but the call itself.
     */
    public native void sendClickEventAliveDevListAdding();
    public native void sendClickEventAliveCollection();
    public native void sendClickEventAliveMoreAlarmSwitch();
    public native void sendClickEventAliveMoreAlarmManual();
    public native void sendClickEventAliveMorePage();
    public native void sendClickEventAliveNumberChlMode();
    public native void sendClickEventAliveNameChlMode();
    public native void sendClickEventAliveDivisionMode();
    public native void sendClickEventAliveIPCChlTalk();
    public native void sendClickEventAliveIPCFishEyeMode();
    public native void sendClickEventAliveIPCVideoDefinition();
    public native void sendClickEventAliveIPCPTZmode();
    public native void sendClickEventAliveIPCDeviceSetting();
    public native void sendClickEventAliveIPCSpeedUp();
    public native void sendClickEventAliveIPCFullScreen();
    public native void sendClickEventAliveDevList();
    public native void sendClickEventAliveDevListSelect();
    public native void sendClickEventAliveCameraView();
    public native void sendClickEventAliveVideo();
    public native void sendClickEventAliveTwoSideTalk();
    public native void sendClickEventAliveVideoView();
    public native void sendClickEventAliveAudio();
    public native void sendClickEventAliveCamera();
    public native void sendClickEventAlivePlaybackMode();
    /**
     * The Menu, Playback, Face, About and Notifications reporters follow the same no-argument form
     * as the Alive ones above.
     */
    public native void sendClickEventMenuDevList();
    public native void sendClickEventMenuRemoteSetting();
    public native void sendClickEventMenuLocalSetting();
    public native void sendClickEventMenuFile();
    public native void sendClickEventMenuLocalCollection();
    public native void sendClickEventMenuSettingPage();
    public native void sendClickEventMenuDevListInfo();
    public native void sendClickEventMenuDevListEdit();
    public native void sendClickEventMenuDevListDel();
    public native void sendClickEventMenuDevListPlay();
    public native void sendClickEventMenuDevListAdding();
    public native void sendClickEventMenuDevListQRcode();
    public native void sendClickEventMenuFileSearch();
    public native void sendClickEventMenuFileAdvSearch();
    public native void sendClickEventPushSetting();
    public native void sendClickEventAliveFaceSearchByName();
    public native void sendClickEventAliveFaceSearchByImg();
    public native void sendClickEventAliveFacePage();
    public native void sendClickEventAliveFaceAddMembers();
    public native void sendClickEventAliveChlClose();
    public native void sendClickEventAliveChlLeftChange();
    public native void sendClickEventAliveChlRightChange();
    public native void sendClickEventAliveNotification();
    public native void sendClickEventPlaybackVideo();
    public native void sendClickEventPlaybackAudio();
    public native void sendClickEventPlaybackClose();
    public native void sendClickEventPlaybackCamera();
    public native void sendClickEventPlaybackRecordingType();
    public native void sendClickEventPlaybackDateChange();
    public native void sendClickEventPlaybackDevSelect();
    public native void sendClickEventAboutPage();
    public native void sendClickEventPlaybackDivisionMode();
    public native void sendClickEventNotificationsPage();

    //----------------------------------------------------------------------------------------------
    //                  1、Pingback 客戶端事件上報 ClientEvent - LivePage – BLive
    //----------------------------------------------------------------------------------------------
    // 從其他頁面跳轉 Blive 頁面
    public native void sendEventGotoBlivePage();
    // 從 Blive 頁面跳轉到其他頁面
    public native void sendEventExitBlivePage();
    // 無數據事件上報
    public native void sendClickEventBliveIPCFishEyeMode();
    /**
     * Blive reporters mirror a subset of the Alive ones, again with no arguments, and are framed
     * by the goto and exit page events above.
     */
    public native void sendClickEventBliveIPCVideoDefinition();
    public native void sendClickEventBliveIPCPTZmode();
    public native void sendClickEventBliveIPCDeviceSetting();
    public native void sendClickEventBliveIPCSpeedUp();
    public native void sendClickEventBliveVideo();
    public native void sendClickEventBliveCamera();
    public native void sendClickEventBlivePlaybackMode();
    public native void sendClickEventBliveChlClose();
    public native void sendClickEventBliveChlLeftChange();
    public native void sendClickEventBliveChlRightChange();
}
