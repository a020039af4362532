package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldefen.network.R;

import com.beldevo.network.MainViewActivity;

/**
 * Base of the app's panels and composite views: an AbsoluteLayout whose children are placed in
 * pixels, holding the main activity that hosts the panel under each name its subclasses use.
 */
public class BaseView extends AbsoluteLayout implements ProgressListener {
    public MainViewActivity mainController;
    public MainViewActivity mainActivity;
    public MainViewActivity mainView;
    public MainViewActivity viewListener;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, MainViewActivity activity) {
        super(context);
        mainController = mainActivity = mainView = viewListener = activity;
    }

    /**
     * Places view in parent at (x, y) with size w x h, in pixels. The last argument of the add
     * helpers is the callers' layout flag; every placement here is absolute. Without a parent the
     * view only gets its size and place, for a parent added later.
     */
    private static <T extends View> T place(ViewGroup parent, T view, int w, int h, int x, int y) {
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w, h, x, y);
        if (parent == null) {
            view.setLayoutParams(params);
        } else {
            parent.addView(view, params);
        }
        return view;
    }

    public static TextView addTextView(Context context, ViewGroup parent, String text, int w, int h,
            int x, int y, int flag) {
        TextView view = new TextView(context);
        view.setText(text);
        return place(parent, view, w, h, x, y);
    }

    /** A text in the given colour, size (sp) and gravity. */
    public static TextView addTextView(Context context, ViewGroup parent, String text, int color, int textSize,
            int gravity, int w, int h, int x, int y, int flag) {
        TextView view = addTextView(context, parent, text, w, h, x, y, flag);
        view.setTextColor(color);
        view.setTextSize(textSize);
        view.setGravity(gravity);
        return view;
    }

    /** A child layout, placed like the other views. */
    public static BaseView addLayout(Context context, ViewGroup parent, int w, int h, int x, int y) {
        return place(parent, new BaseView(context), w, h, x, y);
    }

    public static Button addButton(Context context, ViewGroup parent, String text, int w, int h,
            int x, int y, int flag) {
        Button view = new Button(context);
        view.setText(text);
        view.setPadding(0, 0, 0, 0);
        return place(parent, view, w, h, x, y);
    }

    /**
     * An image button of w x h whose image, imageW x imageH, is centred in it; textRes (-1 for
     * none) is unused by image buttons.
     */
    public static ImageToggleButton addImageButton(Context context, ViewGroup parent, int normalRes, int pressedRes,
            int textRes, boolean toggle, ButtonCallback callback, int w, int imageW, int h, int imageH, int x, int y) {
        ImageToggleButton view = new ImageToggleButton(context);
        view.configure(normalRes, pressedRes, toggle, callback);
        view.setPadding((w - imageW) / 2, (h - imageH) / 2, (w - imageW) / 2, (h - imageH) / 2);
        return place(parent, view, w, h, x, y);
    }

    /**
     * An image button of w x h showing normalRes, pressedRes while pressed; a tap goes to listener
     * (ConfigureView's title bar buttons).
     */
    public static ImageToggleButton addImageButton(Context context, ViewGroup parent, int normalRes, int pressedRes,
            View.OnClickListener listener, int w, int h, int x, int y, int flag) {
        ImageToggleButton view = addImageButton(context, parent, normalRes, pressedRes, -1, false, null, w, w, h, h, x, y);
        view.setOnClickListener(listener);
        return view;
    }

    /**
     * A slider (SeekBarView) of w x h at (x, y): its thumbRes thumb is thumbLength long on a track
     * barThickness thick, sliding across (horizontal) or up and down; squareEnds gives the track
     * square ends.
     */
    public static SeekBarView addSeekBar(Context context, ViewGroup parent, int thumbRes, int barThickness,
            int thumbLength, boolean squareEnds, boolean horizontal, int w, int h, int x, int y, int flag) {
        SeekBarView view = place(parent, new SeekBarView(context), w, h, x, y);
        view.setThumbResource(thumbRes, barThickness, thumbLength, squareEnds, horizontal);
        view.initViews();
        return view;
    }

    /** Sets view's size and place in its AbsoluteLayout parent; -1 keeps that value as it is. */
    public static void layoutView(View view, int w, int h, int x, int y) {
        if ((w == -1 || h == -1 || x == -1 || y == -1) && view.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams old = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
            w = w == -1 ? old.width : w;
            h = h == -1 ? old.height : h;
            x = x == -1 ? old.x : x;
            y = y == -1 ? old.y : y;
        }
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
    }

    /** A horizontal LinearLayout of w x h added next in a LinearLayout parent (x and y unused there). */
    public static LinearLayout addLinearLayout(Context context, LinearLayout parent, int w, int h, int x, int y,
            int flag) {
        LinearLayout view = new LinearLayout(context);
        parent.addView(view, new LinearLayout.LayoutParams(w, h));
        return view;
    }

    /** Sets view's width and height, keeping the rest of its layout params. */
    public static void setViewSize(View view, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Covers w x h at (x, y) of parent with a layer that takes every touch and shows a spinning
     * icon, until hideLoading(parent); the layer is returned.
     */
    public static BaseView showLoading(Context context, ViewGroup parent, int w, int h, int x, int y) {
        hideLoading(parent);
        BaseView layer = addLayout(context, parent, w, h, x, y);
        layer.setTag(R.id.loading_layer, Boolean.TRUE);
        layer.setClickable(true);
        int size = Math.min(w, h) / 6;
        ImageView icon = addImageView(context, layer, R.drawable.progressbar1, size, size, (w - size) / 2, (h - size) / 2, 1);
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setInterpolator(new LinearInterpolator());
        spin.setDuration(1500);
        spin.setRepeatCount(Animation.INFINITE);
        icon.startAnimation(spin);
        return layer;
    }

    /** Whether a loading layer (showLoading) covers part of this view. */
    public boolean isLoading() {
        return findLoadingLayer(this) != null;
    }

    /** Moves the loading layer shown in this view, if any, to w x h at (x, y) (after a turn of the screen). */
    public void updateLoadingLayout(Context context, int w, int h, int x, int y) {
        View layer = findLoadingLayer(this);
        if (layer != null) {
            layoutView(layer, w, h, x, y);
        }
    }

    private static View findLoadingLayer(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getTag(R.id.loading_layer) != null) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findLoadingLayer((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void hideLoading(ViewGroup parent) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getTag(R.id.loading_layer) != null) {
                child.clearAnimation();
                parent.removeViewAt(i);
            }
        }
    }

    /** Dialog and prompt results; panels override the ones they use. */
    @Override
    public void onStart(int id) {
    }

    @Override
    public void onProgress(int id) {
    }

    @Override
    public void onFinish(int id) {
    }

    /** An input field; inputType is an InputType value (1 text, 2 number, 129 password). */
    public static EditText addEditText(Context context, ViewGroup parent, String text, int w, int h,
            int x, int y, int flag, int inputType) {
        EditText view = new EditText(context);
        view.setText(text);
        view.setInputType(inputType);
        // The pages' heights leave no room for the platform's top and bottom padding.
        view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
        return place(parent, view, w, h, x, y);
    }

    public static ImageView addImageView(Context context, ViewGroup parent, int resId, int w, int h,
            int x, int y, int flag) {
        ImageView view = new ImageView(context);
        view.setImageResource(resId);
        return place(parent, view, w, h, x, y);
    }

    /** Page hooks: the page is shown again, the back key, the page is closed for good. */
    public void onResume() {
    }

    public void onBackPressed() {
    }

    public void onDestroy() {
    }

    /** A view showing the drawable resId, placed like the text views. */
    public static TextView addTextView(Context context, ViewGroup parent, int resId, int w, int h,
            int x, int y, int flag) {
        TextView view = addTextView(context, parent, "", w, h, x, y, flag);
        view.setBackgroundResource(resId);
        return view;
    }

    /** A toast; a duration over 2000 ms shows it long. hideToast takes it off. */
    public static void showToast(Context context, String text, int duration) {
        lastToast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        lastToast.show();
    }

    private static Toast lastToast;

    /** Takes off the toast showToast(context, text, duration) showed last (FaceCaptureView). */
    public static void hideToast() {
        if (lastToast != null) {
            lastToast.cancel();
            lastToast = null;
        }
    }

    /** A message with an OK button (toastUtil's), and whether one of toastUtil's dialogs is up (FaceFeatureView). */
    public void showMessage(Context context, String text) {
        toastUtil.showMessage(text);
    }

    public boolean isDialogShowing() {
        return toastUtil.isShowing();
    }

    /** Lays view out again and redraws it (FaceAlarmView). */
    public static void refreshView(View view) {
        view.requestLayout();
        view.invalidate();
    }

    /**
     * A rounded button of w x h: a strokeColor outline round a fillColor fill with corner radius,
     * and text in textColor at textSize (sp).
     */
    public static RoundTextButton addButton(Context context, ViewGroup parent, int strokeColor, int fillColor,
            int radius, String text, int textColor, int textSize, int w, int h, int x, int y) {
        RoundTextButton view = new RoundTextButton(context);
        view.setCombinedStyle(strokeColor, fillColor, text, textColor, textSize, radius, 255);
        view.setTouch(true);
        return place(parent, view, w, h, x, y);
    }

    public static android.widget.ListView addListView(Context context, ViewGroup parent, int w, int h,
            int x, int y, int flag) {
        return place(parent, new android.widget.ListView(context), w, h, x, y);
    }

    /** A list whose rows slide open to show their delete button (PushMessageLayout). */
    public static com.beldevo.push.PushSliderList createPushSliderList(Context context, ViewGroup parent, int w, int h,
            int x, int y, int flag) {
        return place(parent, new com.beldevo.push.PushSliderList(context), w, h, x, y);
    }

    /**
     * A drop list (DropView) of w x h at (x, y) whose list opens below it, dropWidth wide and
     * itemCount rows high, by a tap on the arrowRes trigger (when clickEnabled); anchorMode 0 lines
     * the list up with the view's right edge, 1 with its left edge. borderColor outlines the white
     * field; isTextMode shows a label instead of an input field; iconRes (0 for none) is drawn at
     * the left, iconWidth square after iconMargin. radar titles the list as the LAN search's
     * results.
     */
    public static com.beldevo.skin.DropView addDropView(Context context, ViewGroup parent, int w, int h,
            int dropWidth, int arrowRes, boolean clickEnabled, int x, int y, int anchorMode, int itemCount,
            int borderColor, boolean centerText, boolean isTextMode, int iconWidth, int iconMargin, int iconRes,
            boolean radar) {
        com.beldevo.skin.DropView view = place(parent, new com.beldevo.skin.DropView(context), w, h, x, y);
        view.setItemCount(itemCount);
        view.setRadar(radar);
        view.configure(dropWidth, 3, arrowRes, clickEnabled, anchorMode, borderColor, centerText, isTextMode);
        if (iconRes != 0) {
            view.setIconStyle(iconWidth, iconMargin, iconRes);
        }
        view.rebuildListLayout(radar);
        return view;
    }

    /**
     * A drop list for choosing one of itemCount entries: a plain field with the down arrow and no
     * icon, its list dropWidth wide.
     */
    public static com.beldevo.skin.DropView addDropView(Context context, ViewGroup parent, int w, int h,
            int dropWidth, boolean clickEnabled, int x, int y, int anchorMode, int itemCount) {
        return addDropView(context, parent, w, h, dropWidth, R.drawable.editfavgroup_arrow_down, clickEnabled, x, y,
                anchorMode, itemCount, context.getResources().getColor(R.color.common_text), false, true, 0, 0, 0,
                false);
    }

    /** A one-line UITextView in the given colour, size (sp) and gravity. */
    public static com.beldevo.skin.UITextView addUITextView(Context context, ViewGroup parent, String text, int color,
            int textSize, int gravity, int w, int h, int x, int y, int flag) {
        com.beldevo.skin.UITextView view = place(parent, new com.beldevo.skin.UITextView(context), w, h, x, y);
        view.setContent(text);
        view.setTextColor(color);
        view.setTextSize(textSize);
        view.setGravity(gravity);
        return view;
    }

    /**
     * A tab button (AudioControl) of w x h showing iconRes, activeIconRes while active, iconSize
     * square; a tap tells callback's selectTab its id.
     */
    public static AudioControl addTabButton(Context context, ViewGroup parent, ModeMenuView.Callback callback,
            int iconRes, int activeIconRes, int w, int h, int x, int y, int iconSize, boolean active) {
        AudioControl view = place(parent, new AudioControl(context), w, h, x, y);
        view.configure(iconRes, activeIconRes, callback);
        view.setIconSize(iconSize);
        view.setActive(active);
        return view;
    }

    /**
     * The animation of the last view that animateViews moved out; the caller listens to it for
     * the end of the move.
     */
    public Animation animatedView;

    /** Slides to in from the right over from, and hides from once it is in. */
    public void showViewAnimated(final View from, View to) {
        Animation in = new android.view.animation.TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f, 0, 0f, 0, 0f);
        in.setDuration(300);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                from.setVisibility(INVISIBLE);
            }
        });
        startAnimation(to, in);
    }

    /**
     * Shows shown again and slides hidden out to the right; animatedView is that move. Its end is
     * told to the listener even when the view is not drawn meanwhile (off screen).
     */
    public void animateViews(View shown, View hidden) {
        shown.setVisibility(VISIBLE);
        animatedView = new android.view.animation.TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, 0, 0f, 0, 0f);
        animatedView.setDuration(300);
        startAnimation(hidden, animatedView);
    }

    /**
     * Starts animation on view, and drives it to its end once its time is up if no drawing of the
     * view has done so, so that its listener always hears the start and the end.
     */
    private static void startAnimation(View view, final Animation animation) {
        view.startAnimation(animation);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!animation.hasEnded()) {
                    android.view.animation.Transformation t = new android.view.animation.Transformation();
                    long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
                    if (!animation.hasStarted()) {
                        animation.getTransformation(now, t);
                    }
                    animation.getTransformation(now + animation.getDuration() + 1, t);
                }
            }
        }, animation.getDuration() + 100);
    }

    /**
     * Shows text (such as a scanned link) with an okText and a cancelText button; okText reports
     * id to onStart.
     */
    public void showUrlDialog(String text, String okText, String cancelText, final int id) {
        new android.app.AlertDialog.Builder(getContext())
                .setMessage(text)
                .setPositiveButton(okText, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        onStart(id);
                    }
                })
                .setNegativeButton(cancelText, null)
                .show();
    }

    /** A QR code scan (QrCodeView) ended: 0 no valid code, 1 read (ScreenMetrics.qrCodeResult), 2 closed. */
    public void onScanFinished(int resultCode) {
    }

    /** A device connection event, handed on by the main activity (see ActionListener.onEvent). */
    public void onDeviceStateChanged(ServerClient client, DeviceInfo device, int state) {
    }

    /** The page was shown or hidden (isFirstShow: for the first time). */
    public void onVisibilityChanged(int visibility, boolean isFirstShow) {
    }

    /** The result of an activity the page started, handed on by the main activity. */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    /** The page's prompt and message dialogs; their buttons report the dialog id to this page's onStart/onProgress/onFinish. */
    public PromptDialog toastUtil = new PromptDialog(getContext(), this);

    /** Page hooks: hide the page's main content (while a scanner covers it), the page is taken off screen, free what the page holds at exit. */
    public void hideMainContainer() {
    }

    public void onDestroyView() {
    }

    public void releaseResources() {
    }

    /** Page hooks (DeviceManagerView, FilePreviewView): the screen's configuration changed, the page is paused, the hub switched to page, whether a menu of the page is open. */
    public void onConfigChanged(android.content.res.Configuration newConfig) {
    }

    public void onPause() {
    }

    public void onPageChanged(int page) {
    }

    public boolean isMenuShowing() {
        return false;
    }

    /** Takes every touch, so that a panel set over a page keeps touches from the page beneath. */
    public final View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            return true;
        }
    };

    /**
     * A panel's moves, 300 ms (DeviceManagerView): it slides in from the right and out to the right,
     * while the page beneath dims (fadeIn) and brightens again (fadeOut).
     */
    public final Animation slideInAnim = slide(1f, 0f);
    public final Animation slideOutAnim = slide(0f, 1f);
    public final Animation fadeInAnim = fade(1f, 0.5f);
    public final Animation fadeOutAnim = fade(0.5f, 1f);

    private static Animation slide(float fromX, float toX) {
        Animation animation = new android.view.animation.TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, 0, 0f, 0, 0f);
        animation.setDuration(300);
        return animation;
    }

    private static Animation fade(float from, float to) {
        Animation animation = new android.view.animation.AlphaAnimation(from, to);
        animation.setDuration(300);
        return animation;
    }

    /** A day's time strip (TimeRangeView) of w x h at (x, y) (the schedule page). */
    public static TimeRangeView createTimeRangeView(Context context, ViewGroup parent, int w, int h, int x, int y,
            int flag) {
        return place(parent, new TimeRangeView(context, 0, w, 0, h), w, h, x, y);
    }

    /**
     * A channel grid (GridSelectView) of items cells in columns columns, w wide at (x, y); h -2
     * makes it as high as its rows (the user page's channel rights).
     */
    public static GridSelectView addChannelGrid(Context context, ViewGroup parent, int columns, int items, int w, int h,
            int x, int y, int flag) {
        GridSelectView view = new GridSelectView(context);
        view.init(w, columns, items);
        return place(parent, view, w, h == -2 ? (int) view.getChannelViewHeight() : h, x, y);
    }

    /** A MAC address field (MacEditView) of w x h at (x, y) (the user page). */
    public static MacEditView addMacEditView(Context context, ViewGroup parent, int w, int h, int x, int y, int flag) {
        return place(parent, new MacEditView(context), w, h, x, y);
    }

    /** A scroll view, placed like the other views (DeviceInfoPanel). */
    public static android.widget.ScrollView addScrollView(Context context, ViewGroup parent, int w, int h,
            int x, int y, int flag) {
        return place(parent, new android.widget.ScrollView(context), w, h, x, y);
    }

    /**
     * An on/off switch showing text, checked or not (DeviceInfoPanel). style is the callers' look
     * (0 a check box, 1 a switch); both are the plain SwitchView here.
     */
    public static SwitchView addSwitch(Context context, ViewGroup parent, String text, boolean checked, int style,
            int w, int h, int x, int y, int flag) {
        SwitchView view = new SwitchView(context);
        view.setText(text);
        view.setChecked(checked);
        return place(parent, view, w, h, x, y);
    }

    /**
     * Shows to and slides it in from the right over from, which stays as it is beneath (the way
     * back is animateViews(from, to)) (DeviceInfoPanel).
     */
    public void switchPanel(View from, View to) {
        to.setVisibility(VISIBLE);
        startAnimation(to, slide(1f, 0f));
    }

    /**
     * A device action the main activity hands to the page (DeviceInfoPanel): 17 a newer firmware
     * was found (onActionStart), 17 the firmware upgrade is done (onActionDone).
     */
    public void onActionStart(int action) {
    }

    public void onActionDone(int action) {
    }

    /** The gesture pad on the page (GesturePassWordView) refused a pattern, msg saying why; pages with a pad show it. */
    public void showGestureError(String msg) {
    }

    /** Page hook (HelpGuideView, PushMessageLayout...): the page was hidden. */
    public void onHide() {
    }

    /**
     * A settings row (DialogSpinner) of w x h at (x, y) showing label, whose value (valueWidth
     * wide) opens a list of itemCount rows; colorize lets the label take the selection colour, and
     * requestCode is the row's id, told to its ItemCallback (LocalConfigureView, PushConfigureView).
     */
    public static com.beldevo.skin.DialogSpinner createSpinner(Context context, ViewGroup parent, int w, int h,
            int x, int y, int itemCount, String label, int valueWidth, boolean colorize, int requestCode) {
        com.beldevo.skin.DialogSpinner view = place(parent, new com.beldevo.skin.DialogSpinner(context), w, h, x, y);
        view.setItemCount(itemCount);
        view.setDisplayConfig(label, valueWidth, colorize, requestCode);
        view.createViews();
        return view;
    }

    /**
     * A page's moves between its sub-pages, 300 ms (LocalConfigureView): Show and Hide keep them
     * here, and the caller sets their listener for the start and end; m_ExitAnimation is the page's
     * own way out, which the page loads.
     */
    public Animation m_ShowAnimation;
    public Animation m_HideAnimation;
    public Animation m_ExitAnimation;

    /** Brings to to the front and slides it in from the right over from, which is hidden once to is in. */
    public void Show(final View from, final View to) {
        to.setVisibility(VISIBLE);
        to.bringToFront();
        m_ShowAnimation = slide(1f, 0f);
        startAnimation(to, m_ShowAnimation);
        to.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Not when to was taken away meanwhile (Hide), which showed from again.
                if (to.getVisibility() == VISIBLE) {
                    from.setVisibility(INVISIBLE);
                }
            }
        }, m_ShowAnimation.getDuration());
    }

    /** Shows shown again beneath hidden, and slides hidden out to the right, out of sight at the end. */
    public void Hide(View shown, View hidden) {
        shown.setVisibility(VISIBLE);
        m_HideAnimation = slide(0f, 1f);
        startAnimation(hidden, m_HideAnimation);
        // A hidden view is still drawn while an animation runs on it.
        hidden.setVisibility(INVISIBLE);
    }

    /** Whether the page's one-time tip layer is up (LocalConfigureView, PushMessageLayout). */
    public boolean isInstantTipShowing() {
        return false;
    }

    /**
     * The screen's orientation now (Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE), which the
     * live page's click events are reported under (BurialPointUtil).
     */
    public int getConfigurationState() {
        return getResources().getConfiguration().orientation;
    }
}
