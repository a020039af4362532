/*
 * Builds the shared title bar for device configuration pages, with a return button on the left and
 * save and default image buttons on the right, and offers empty hook methods for subclasses to
 * override. bindDevice creates those views from a 640x1136 reference layout and then calls
 * layoutViews so a subclass can add its content. Results of save and test operations go through
 * notifySaveResult or notifyTestResult into resultHandler, which closes the dialog or resets save
 * state and shows a toast. startPlayer and stopPlayer drive the VideoView through the session's
 * server client, and they share the autoPlay flag.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldefen.network.R;

public class ConfigureView extends BaseView {
    public int headerHeight;
    public int iconPadding;
    public Handler idleHandler = null;
    public VideoView player = null;
    private ImageView saveButton;
    private ImageView defaultButton;
    private ImageView returnButton;
    private TextView titleView = null;
    public ConfigView session = null;
    private DeviceInfo currentDevice;
    private String title = "";
    private Context context;
    int titleHeight;
    public ReturnClickListener returnListener;
    int layoutMode;
    boolean autoPlay = true;
    public ProgressDialog progressDialog = null;
    /**
     * Built when the field is initialised, so it runs on the looper of the thread that constructs
     * the view. The two notify methods always put a Boolean in obj, and the handler unboxes it.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean result = (Boolean) msg.obj;

            String message = "";
            switch (msg.what) {
                // save result, posted by notifySaveResult
                case 1000:
                    // The two hooks run in this order before the toast text is chosen. Both are
                    // empty here, so subclasses decide what resetting and reacting mean.
                    resetSaveState();
                    onSaveResult(result);

                    message = result ? getContext().getString(R.string.Configure_Save_Succeed) : getContext()
                            .getString(R.string.Configure_Save_Failed);
                    break;
                // account test result, posted by notifyTestResult
                case 1001:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    message = result ? getContext().getString(R.string.IPC_Test_Success) : getContext().getString(R.string.IPC_Test_Fail);
                    break;
            }

            showMessage(message);
        }
    };

    public ConfigureView(Context context, String title) {
        super(context);
        this.context = context;
        this.title = title;

        // Handles no message at all and does nothing for any message it receives.
        idleHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };
    }

    public DeviceInfo getCurrentDevice() {
        return currentDevice;
    }

    public VideoView getPlayer() {
        return player;
    }

    public void onRaw(int requestCode, byte[] data, int length) {

    }

    public void onData(int requestCode, byte[] data, int length) {

    }

    public void onStatusChanged(int status) {
    }

    public void onInfo(String obj, String username, String password) {
    }

    public void onResume() {
    }

    public void onSaveResult(boolean res) {
    }

    public void onDefaultClick() {

    }

    public void onSaveClick() {

    }

    public void onResponse(int respCode, String result, byte[] values, int lenght) {

    }

    public void layoutViews() {
    }

    public void onHidden() {

    }

    /**
     * Layout params must already be set, because width and height are read from them. This must be
     * called before any show, hide or align method, since those use the buttons and title created
     * here.
     */
    public void bindDevice(final DeviceInfo device) {
        currentDevice = device;
        setBackgroundColor(getContext().getResources().getColor(
                R.color.common_background));

        int width = getLayoutParams().width;
        int height = getLayoutParams().height;

        // Multiplying before dividing keeps precision. For example, padding 10 on a 1080-wide
        // screen gives 10*1080/640 = 16, with integer division dropping .875.
        iconPadding = Dimens.padding * ScreenMetrics.screenWidth / 640;

        layoutMode = android.content.res.Configuration.ORIENTATION_PORTRAIT;
        int buttonHeight = Dimens.buttonSize
                * ScreenMetrics.screenHeight / 1136;

        titleHeight = Dimens.titleHeight
                * ScreenMetrics.screenHeight / 1136;
        headerHeight = titleHeight;
        titleView = addTextView(getContext(), this, this.title, width,
                titleHeight, 0, 0, 1);
        titleView
                .setBackgroundColor(getContext().getResources().getColor(
                        R.color.common_title_bg));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(ScreenMetrics.titleTextSize);
        titleView.setTextColor(getResources().getColor(R.color.common_title_text));

        // Centres the square buttons vertically in the title bar. For example, a title of 88 and
        // buttons of 60 give a top of 14.
        final int buttonTop = (titleHeight - buttonHeight) / 2;

        // The return button covers the full title height at x = 0. Its width is the icon plus
        // padding on both sides, and the padding set next centres the icon inside it.
        returnButton = addImageButton(getContext(), this, R.drawable.returnbtn_white,
                R.drawable.returnbtn_clicked, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onReturnClicked();
                    }
                }, buttonHeight + iconPadding * 2, titleHeight, 0, 0,
                1);

        returnButton.setPadding(iconPadding, (titleHeight - buttonHeight) / 2, iconPadding, (titleHeight - buttonHeight) / 2);

        // Sits rightmost, at x = screenWidth - iconPadding - buttonHeight. With 1080, 16 and 60
        // that is 1004.
        defaultButton = addImageButton(getContext(), this,
                R.drawable.configure_default, R.drawable.configure_default_on,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDefaultClick();
                    }
                }, buttonHeight, buttonHeight, ScreenMetrics.screenWidth - iconPadding
                        - buttonHeight, buttonTop, 1);

        // Sits left of the default button, at x = screenWidth - 2*buttonHeight - 3*iconPadding.
        // With 1080, 60 and 16 that is 912, which leaves a gap of 2*iconPadding (32) before the
        // default button at 1004.
        saveButton = addImageButton(getContext(), this,
                R.drawable.configure_save, R.drawable.configure_save_click,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSaveClick();
                    }
                }, buttonHeight, buttonHeight,
                ScreenMetrics.screenWidth - iconPadding - buttonHeight * 2 - iconPadding * 2,
                buttonTop, 1);

        // Runs last, so a subclass can rely on headerHeight and the title bar already existing.
        layoutViews();
    }

    public void setDefaultEnabled(boolean enabled) {
        defaultButton.setEnabled(enabled);
    }

    public void hideSaveButtons() {
        saveButton.setVisibility(View.INVISIBLE);
        defaultButton.setVisibility(View.INVISIBLE);
    }

    public void hideAll() {
        saveButton.setVisibility(View.GONE);
        defaultButton.setVisibility(View.GONE);
        returnButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }
    /**
     * Makes the buttons visible but leaves the title view's visibility as it is, so a title hidden
     * by hideAll stays gone.
     */
    public void showWithTitle(String buf)
    {
        saveButton.setVisibility(View.VISIBLE);
        defaultButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.VISIBLE);
        titleView.setText(buf);
    }
    /**
     * Hides the default button and gives its layout params to the save button, so save takes the
     * rightmost slot.
     */
    public void showSaveButton() {
        defaultButton.setVisibility(View.INVISIBLE);

        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) defaultButton
                .getLayoutParams();
        saveButton.setLayoutParams(lParams);
        saveButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.VISIBLE);
    }
    public void showSaveWithTitle(String buf)
    {
        defaultButton.setVisibility(View.INVISIBLE);

        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) defaultButton
                .getLayoutParams();
        saveButton.setLayoutParams(lParams);
        saveButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.VISIBLE);
        titleView.setText(buf);
    }
    public void showReturnOnly(String buf)
    {
        titleView.setText(buf);
        saveButton.setVisibility(View.INVISIBLE);
        defaultButton.setVisibility(View.INVISIBLE);

        returnButton.setVisibility(View.VISIBLE);
    }
    /**
     * Restores the title passed to the constructor and leaves only the return button visible.
     */
    public void resetTitle()
    {
        titleView.setText(title);
        saveButton.setVisibility(View.INVISIBLE);
        defaultButton.setVisibility(View.INVISIBLE);

        returnButton.setVisibility(View.VISIBLE);
    }

    public void showAll() {
        saveButton.setVisibility(View.VISIBLE);
        defaultButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.VISIBLE);
    }

    public void showMessage(String msg) {
        showToast(context, msg);
    }

    public void resetSaveState() {
    }

    /**
     * Can be called from any thread. The message is handled on resultHandler's thread under the
     * save case.
     */
    public void notifySaveResult(boolean result) {
        Message message = resultHandler.obtainMessage();
        message.obj = result;
        message.what = 1000;
        resultHandler.sendMessage(message);
    }

    /**
     * Passes notify as true, so the next startPlayer asks the server to auto-play again.
     */
    public void stopPlayback() {
        if (player != null) {
            stopPlayer(player.getPlayerIndex(), true);
        }
    }

    public void notifyTestResult(boolean result) {
        Message message = resultHandler.obtainMessage();
        message.obj = result;
        message.what = 1001;
        resultHandler.sendMessage(message);
    }

    /**
     * Makes the same move as showSaveButton but leaves the visibility of the save and return
     * buttons unchanged.
     */
    public void alignSaveButton() {
        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) defaultButton
                .getLayoutParams();
        defaultButton.setVisibility(View.INVISIBLE);

        saveButton.setLayoutParams(lParams);
    }

    /**
     * Taps are ignored while the page is loading. returnListener must first be set through
     * setOnClickReturnListener, because it is called without a null check.
     */
    public void onReturnClicked() {
        if(isLoading())
            return;
        returnListener.onReturnClick(this);
    }
    public void setPlaying(boolean b)
    {
    }

    /**
     * A negative index is ignored. Otherwise player, session and currentDevice must already be
     * set, because they are used directly.
     */
    public void startPlayer(int index) {
        if (index < 0) {
            return;
        }

        player.setPlayerIndex(index);

        player.setServerClient(session.getServerClient());
        player.setServerName(currentDevice.deviceSn);
        player.setServerAddress(currentDevice.address);

        player.stopHardware();

        // channel rights are a bit mask, bit (index - 1) per channel
        if (session.authorized && (session.channelRights & 1L << index - 1) != 0L) {
            player.setPlayVideoState(true);
            player.setLoading(true);

            if (session != null) {
                session.getServerClient().requestStream(index, autoPlay, false, false);
                // Only the first stream request after a notified stop passes autoPlay as true.
                // Later requests pass false until stopPlayer runs again with notify set.
                autoPlay = false;
            }
        } else {
            player.showNoAuthority(true);
        }
    }

    /**
     * Does nothing when there is no player. Otherwise it clears the player index to -1, records
     * the stopped index as the previous one, and tells the server to stop that channel when a
     * session exists.
     */
    public void stopPlayer(int index, boolean notify) {
        if (player != null) {
            player.setPlayVideoState(false);

            player.releaseDecode();

            player.setPlayerIndex(-1);
            player.setPrePlayIndex(index);

            player.postStateMessage();

            if (session != null) {
                session.getServerClient().stopChannel(index);
            }

            if (notify) {
                autoPlay = true;
            }
        }
    }

    public void onIndexChanged(int index) {
    }

    /** The OK of a prompt the page showed (toastUtil): the page hears its dialog id in onIndexChanged. */
    @Override
    public void onStart(int id) {
        onIndexChanged(id);
    }

    
    public void setOnClickReturnListener(ReturnClickListener listener)
    {
        returnListener = listener;
    }
}
