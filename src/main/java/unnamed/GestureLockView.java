package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.GesturePassWordView;
import com.beldevo.superliveplus.wxapi.WXEntryActivity;
import com.seldefen.network.R;

/**
 * The gesture-password lock page, put over a screen at start and on return to the app while a
 * gesture password is set. It asks for the pattern and compares it with the saved code
 * (PasswordCodec); wrong tries are counted by GestureErrorTracker, which locks the pad for a while
 * after every third one, and the page counts the lock down. "Forgot" opens the device login
 * (LoginLayout enterType 3): a login to a saved device clears the gesture password. A right
 * pattern or such a login tells the listener (hideGestureView), which takes the page off.
 */
public class GestureLockView extends BaseView {
    /** Lock states (setGesturePswLockState): unlocked, the device login shown, the pattern asked for. */
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_LOGIN = 1;
    public static final int STATE_LOCKED = 2;

    /** Told when the lock is opened. */
    public interface LockListener {
        /**
         * The lock was opened: by the right pattern, or (cleared) by a login to a saved device,
         * which cleared the gesture password.
         */
        void hideGestureView(boolean cleared);
    }

    private final Activity activity;
    private final MainViewActivity mainHost;
    private final WXEntryActivity wxHost;
    private final LockListener listener;
    private int state = STATE_UNLOCKED;
    private BaseView lockLayout;
    private TextView hintView;
    private GesturePassWordView padView;
    private LoginLayout loginLayout;
    private int pageWidth;
    private int pageHeight;

    /** Counts the lockout down once a second, until a try is allowed again. */
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /** The lock of the main screen; its device login reports to activity, the ActionListener of its connection. */
    public GestureLockView(Context context, MainViewActivity activity, LockListener listener) {
        super(context, activity);
        this.activity = activity;
        this.mainHost = activity;
        this.wxHost = null;
        this.listener = listener;
    }

    /** The lock of the share screen; its device login reports to activity. */
    public GestureLockView(Context context, WXEntryActivity activity, LockListener listener) {
        super(context);
        this.activity = activity;
        this.mainHost = null;
        this.wxHost = activity;
        this.listener = listener;
    }

    /**
     * Builds the page in its layout params' size (the screen's until it has them): the title, the
     * hint, the pad and the "forgot" link under it. The page takes every touch, so that the
     * screen beneath cannot be used.
     */
    public void initialize() {
        removeAllViews();
        pageWidth = getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : ScreenMetrics.screenWidth;
        pageHeight = getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : ScreenMetrics.screenHeight;
        setClickable(true);
        setOnTouchListener(blockTouchListener);
        setBackgroundColor(getResources().getColor(R.color.common_background_single));

        lockLayout = addLayout(getContext(), this, pageWidth, pageHeight, 0, 0);
        int longSide = Math.max(pageWidth, pageHeight);
        int titleHeight = Dimens.titleHeight * longSide / 1136;
        int padding = Dimens.padding * longSide / 1136;
        int hintHeight = 200 * longSide / 1136;
        int linkHeight = Dimens.rowHeight * longSide / 1136;
        addTextView(getContext(), lockLayout, getResources().getString(R.string.Local_GesturePsw_Lock),
                getResources().getColor(R.color.common_title_text), ScreenMetrics.titleTextSize, Gravity.CENTER,
                pageWidth, titleHeight, 0, 0, 1)
                .setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
        hintView = addTextView(getContext(), lockLayout, "", getResources().getColor(R.color.common_text),
                ScreenMetrics.largeTextSize, Gravity.CENTER, pageWidth - padding * 2, hintHeight, padding, titleHeight, 1);

        // The pad is square: the design size, or less where the page is narrow or low (landscape).
        int padTop = titleHeight + hintHeight;
        int padSize = Math.min(Dimens.gestureViewSize * longSide / 1136,
                Math.min(pageWidth - padding * 2, pageHeight - padTop - linkHeight - padding));
        padView = new GesturePassWordView(getContext(), this);
        padView.setLayoutParams(new AbsoluteLayout.LayoutParams(padSize, padSize, (pageWidth - padSize) / 2, padTop));
        padView.initView();
        lockLayout.addView(padView);
        padView.setOnCompleteListener(new GesturePassWordView.OnCompleteListener() {
            @Override
            public void onGestureComplete(String password) {
                padView.clearTouchedPoints();
                checkPattern(password);
            }

            @Override
            public void onGestureStart() {
                showHint(getResources().getString(R.string.GesturePsw_Draw_Unlock), false);
            }

            @Override
            public void onGestureCancel() {
            }
        });

        TextView forgot = addTextView(getContext(), lockLayout, getResources().getString(R.string.GesturePsw_Forget),
                getResources().getColor(R.color.common_button_click), ScreenMetrics.textSize, Gravity.CENTER,
                pageWidth - padding * 2, linkHeight, padding, Math.max(padTop + padSize, pageHeight - linkHeight - padding), 1);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGesturePswLockState(STATE_LOGIN);
            }
        });
        refresh();
    }

    /** Back to the pattern: the pad cleared, the device login closed. */
    public void reset() {
        closeLogin();
        if (padView != null) {
            padView.clearTouchedPoints();
        }
        if (lockLayout != null) {
            lockLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows what the pad allows now: the pattern asked for, or, while wrong tries lock it, the
     * time left (counted down, and the pad given back at its end).
     */
    public void refresh() {
        removeCallbacks(countdown);
        if (padView == null) {
            return;
        }
        GestureErrorTracker tracker = GestureErrorTracker.getInstance();
        if (tracker.canTry()) {
            padView.setTouchEnabled(true);
            showHint(getResources().getString(R.string.GesturePsw_Draw_Unlock), false);
        } else {
            padView.setTouchEnabled(false);
            long seconds = (tracker.getLockRemaining() + 999) / 1000;
            showHint(getResources().getString(R.string.GesturePsw_Locked,
                    ScreenMetrics.format("%d:%02d", seconds / 60, seconds % 60)), true);
            if (state != STATE_UNLOCKED) {
                postDelayed(countdown, 1000);
            }
        }
    }

    /**
     * Sets the lock's state: STATE_LOCKED asks for the pattern, STATE_LOGIN shows the device login
     * ("forgot"), STATE_UNLOCKED stops asking. While the page asks, ScreenMetrics.gestureLockSkipped
     * is set, so that no second lock is put up.
     */
    public void setGesturePswLockState(int state) {
        this.state = state;
        ScreenMetrics.gestureLockSkipped = state != STATE_UNLOCKED;
        if (state == STATE_LOGIN) {
            showLogin();
        } else if (state == STATE_LOCKED) {
            reset();
            refresh();
        } else {
            removeCallbacks(countdown);
            closeLogin();
        }
    }

    /** The state set last (STATE_...). */
    public int getGesturePswLockState() {
        return state;
    }

    /** The app came back to the foreground while the page is up: the pattern is asked anew, with the lockout as it is now. */
    public void onAppReturn() {
        if (state == STATE_LOCKED) {
            if (padView != null) {
                padView.clearTouchedPoints();
            }
            refresh();
        }
    }

    /** A device connection event: the device login, while shown, takes it. */
    public void onServerEvent(ServerClient client, DeviceInfo device, int eventType) {
        if (loginLayout != null && loginLayout.getVisibility() == VISIBLE) {
            loginLayout.onDeviceStateChanged(client, device, eventType);
        }
    }

    @Override
    public void onDeviceStateChanged(ServerClient client, DeviceInfo device, int state) {
        onServerEvent(client, device, state);
    }

    /** A pattern too short for a password. */
    @Override
    public void showGestureError(String msg) {
        showHint(msg, true);
    }

    /** Back leaves the device login for the pattern; on the pattern it sends the app to the background, locked. */
    @Override
    public void onBackPressed() {
        if (state == STATE_LOGIN) {
            setGesturePswLockState(STATE_LOCKED);
        } else if (activity != null) {
            activity.moveTaskToBack(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(countdown);
        if (state != STATE_UNLOCKED) {
            ScreenMetrics.gestureLockSkipped = false;
        }
        super.onDetachedFromWindow();
    }

    /** Compares a pattern with the saved code; a wrong one is counted, and may lock the pad. */
    private void checkPattern(String password) {
        GestureErrorTracker tracker = GestureErrorTracker.getInstance();
        if (!tracker.canTry()) {
            refresh();
            return;
        }
        if (new PasswordCodec().matches(password, ScreenMetrics.deviceManager.getGestureCode())) {
            tracker.reset();
            unlock(false);
            return;
        }
        tracker.recordError();
        padView.showErrorState();
        if (tracker.canTry()) {
            showHint(getResources().getString(R.string.GesturePsw_Wrong_Tries_Left, tracker.getTriesLeft()), true);
        } else {
            refresh();
        }
    }

    private void unlock(boolean cleared) {
        setGesturePswLockState(STATE_UNLOCKED);
        if (listener != null) {
            listener.hideGestureView(cleared);
        }
    }

    private void showHint(String text, boolean error) {
        if (hintView != null) {
            hintView.setText(text);
            hintView.setTextColor(getResources().getColor(error ? R.color.gesture_circle_error : R.color.common_text));
        }
    }

    /**
     * Shows the device login over the pattern: a login to a saved device (its address, user and
     * password) clears the gesture password and opens the lock; its back returns to the pattern.
     */
    private void showLogin() {
        closeLogin();
        loginLayout = mainHost != null ? new LoginLayout(getContext(), mainHost, false, 3)
                : new LoginLayout(getContext(), wxHost, false, 3);
        addView(loginLayout, new AbsoluteLayout.LayoutParams(pageWidth, pageHeight, 0, 0));
        loginLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
        loginLayout.initLayout(false);
        loginLayout.setLoginLayoutInterface(new LoginLayoutListener() {
            @Override
            public void onDevicesChanged() {
                onDeviceLogin();
            }
        });
        loginLayout.setOnClickReturnListener(new ReturnClickListener() {
            @Override
            public void onReturnClick(View v) {
                setGesturePswLockState(STATE_LOCKED);
            }
        });
        if (lockLayout != null) {
            lockLayout.setVisibility(INVISIBLE);
        }
    }

    private void closeLogin() {
        if (loginLayout != null) {
            LoginLayout login = loginLayout;
            loginLayout = null;
            login.stopConnectTimer();
            CommonUtils.hideKeyboard(login);
            removeView(login);
        }
    }

    /** Logged into a saved device: the gesture password and its wrong tries are cleared, and the lock opens. */
    private void onDeviceLogin() {
        ScreenMetrics.deviceManager.setGestureCode("");
        GestureErrorTracker.getInstance().reset();
        showToast(getContext(), getResources().getString(R.string.Local_Clear_Getsture_Succ));
        unlock(true);
    }
}
