/*
 * Base activity that, when created, applies the stored or system screen brightness, registers for
 * push messages and brightness changes, and builds a push tip view. The two listeners are removed
 * again in onDestroy. Incoming push messages are shown in the tip. Tapping the tip shows the
 * message in place when this is the main view, and otherwise opens it through MainViewActivity.
 * Back and volume keys go to hooks that subclasses can override to consume them, and the tip is
 * re-laid out when the configuration changes.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;

public class BaseMessageActivity extends BaseActivity {
    private PushTipView tipView = null;
    protected BaseMessageActivity self;
    /**
     * When enableSound is true or the body is empty, only a DeviceUpgrade message can show
     * anything, as a system tip when its extra object is a String. If DeviceInfoPanel.uploading is
     * set, that message is dropped and the flag is cleared. Every other message is shown as a tip
     * with flags[0] passed along.
     */
    private PushMessageListener pushListener = new PushMessageListener() {
        @Override
        public void onMessage(boolean[] flags, FaceMessage m, boolean enableSound) {
            if(enableSound || m.body.equals("")) {
                if("DeviceUpgrade".equals(m.type)) {
                    if(!DeviceInfoPanel.uploading) {
                        Logger.info("====message.extraObject " + m.extraObject);
                        if(m.extraObject != null && m.extraObject instanceof String)
                            tipView.showSystemMessage(BaseMessageActivity.this.getResources().getString(R.string.Push_System_Msg),
                                    m.name, (String)m.extraObject);
                    } else {
                        DeviceInfoPanel.uploading = false;
                    }
                }
                return;
            }

            Logger.info("====show Push msg====");
            boolean isFaceMatch = m.type.equals("FaceMatch");
            // Expired alarm messages use their stored content and pass true to the tip; all others
            // get content built by PlayerConstants.buildContent.
            if(!m.type.equals("expiredAlarmMsg")) {
                tipView.show(PlayerConstants.buildTitle(self, m.type, m.name, m.deviceId),
                        TimeFormatter.format(self, Formatter.parse(m.timestamp)),
                        PlayerConstants.buildContent(self, m), m.id, m.body, false, isFaceMatch, flags[0], null);
            } else {
                tipView.show(PlayerConstants.buildTitle(self, m.type, m.name, m.deviceId),
                        TimeFormatter.format(self, Formatter.parse(m.timestamp)), m.content, m.id,
                        m.body, true, isFaceMatch, flags[0], null);
            }
        }
    };

    /**
     * Applies the new brightness to this activity and stores it in the static activityBrightness,
     * which initBrightness reads in activities created later.
     */
    BrightnessListener brightnessListener = new BrightnessListener() {
        @Override
        public void onBrightnessChanged(int value) {
            BrightnessTools.setBrightness(self, value);
            BrightnessTools.activityBrightness = value;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // self must be set before initBrightness and setupMessageTip, which both use it.
        self = this;

        initBrightness();

        PushMessageManager.addListener(pushListener);

        // Creates tipView, which the push listener shows messages in.
        setupMessageTip();
    }

    private void initBrightness(){
        if(CommonUtils.isProvisionApp()) return;

        Logger.info("=====BrightnessTools.activityBrightness " + BrightnessTools.activityBrightness);

        // -1 means no brightness has been recorded yet. The activity then follows the system
        // brightness, or auto mode when the system uses it.
        if(-1 != BrightnessTools.activityBrightness){
            BrightnessTools.setBrightness(self, BrightnessTools.activityBrightness);
        }else{
            BrightnessTools brightnessTools = new BrightnessTools(this);
            if (!brightnessTools.isAutoBrightness())
                BrightnessTools.setBrightness(self, brightnessTools.getSystemBrightness());
            else
                brightnessTools.applyAutoBrightness();
        }
        BrightnessManager.getInstance().addListener(brightnessListener);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each field is cleared only when its manager reports a successful removal.
        if(PushMessageManager.removeListener(pushListener)){
            Logger.info("----removePushMsgListener succ----");
            pushListener = null;
        }

        if( BrightnessManager.getInstance().removeListener(brightnessListener)){
            brightnessListener = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // When the hook for a key returns true, the key is consumed; otherwise default handling
        // runs. In the provision app, volume keys skip the hooks.
        boolean consumeKey = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) { // back键
            consumeKey = isBackIntercepted();
        } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            if(CommonUtils.isProvisionApp())
                return super.onKeyDown(keyCode, event);

            consumeKey = handleVolumeKey(false);

        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            if(CommonUtils.isProvisionApp())
                return super.onKeyDown(keyCode, event);

            consumeKey = handleVolumeKey(true);
        }

        if(consumeKey) return true;

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The default hooks consume nothing, and subclasses override them to take keys.
     */
    public boolean handleVolumeKey(boolean isUp){
        return false;
    }

    public boolean isBackIntercepted(){
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTip();
    }

    public void setupMessageTip() {
        Logger.info(this.getClass().getSimpleName() + "------->SetupMessageTipUI");

        int tipWidth, tipHeight;
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        // in landscape, measure with portrait width and height
        if(!isPortrait) {
        	ScreenMetrics.refreshScreenSize(this);
            // The static ScreenMetrics sizes are swapped only for this measurement and restored
            // below, so the tip gets portrait sizes. For example, a 1920 x 1080 landscape screen
            // is measured as width 1080 and height 1920.
            if(ScreenMetrics.screenWidth > ScreenMetrics.screenHeight) {
                int temp = ScreenMetrics.screenHeight;
                ScreenMetrics.screenHeight = ScreenMetrics.screenWidth;
                ScreenMetrics.screenWidth = temp;
            }
        }

        // The tip is one scaled padding narrower than the portrait width, and its height scales
        // panelHeight against the 1136 design height.
        tipWidth = ScreenMetrics.screenWidth - Dimens.padding * ScreenMetrics.screenHeight /
                1136;
        tipHeight = Dimens.panelHeight * ScreenMetrics.screenHeight / 1136;

        tipView = new PushTipView(this, new PushTipView.ShowCallback() {
            @Override
            public void onShow(String title, String time, String content) {
                // The class-name check keeps the message in the current screen when this activity
                // is the main view; any other activity hands it to
                // MainViewActivity.openPushMessage.
                if("MainViewActivity".equals(self.getClass().getSimpleName())) {
                    showPushMessage(title, time, content);
                }
                else {
                    MainViewActivity.openPushMessage(self, title, time, content);
                }
            }
        });
        tipView.setSize(tipWidth, tipHeight);

        if(!isPortrait) {
        	// After the real sizes are restored, update lets the tip re-lay itself out for
        	// landscape.
        	ScreenMetrics.restoreScreenSize(this);
            updateTip();
        }
    }

    private void updateTip() {
        // Does nothing until setupMessageTip has created the tip.
        if(null == tipView) return;
        tipView.update();
    }

    protected void hideToBackground() {
        if(null != tipView) {
            tipView.hide();
            Logger.debug("----1111-------HideToBackgroud()-----------");
        }
    }

    /**
     * Empty here; it is called only when the class name is MainViewActivity.
     */
    public void showPushMessage(String title, String time, String content) {

    }
}
