package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.feedback.interfaceJNI;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.NatTraveral;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PrivacyLayout extends BaseView
{
    /**
     * Created anew on each share tap; while its isPlaying reports true, onBackPressed hands the
     * back press to it instead of leaving the page.
     */
    private FilePreviewView shareHelper;
    /**
     * Set only by showLogPage; message 6 reloads it after a successful logger upload, so that
     * message relies on the log page having been shown.
     */
    private LogListAdapter logAdapter;

    private Context context;

    /**
     * Horizontal spacing step from initLayout, scaled as Dimens.margin times screen width over
     * 640; multiplying before dividing keeps integer precision, e.g. a margin of 20 on a 1080-wide
     * screen gives 21600 / 640 = 33.
     */
    private int unit;
    /**
     * Height of the header and of most rows and button bars; like iconSize it is scaled by screen
     * height over 1136, so a value of 88 on a 1920-high screen gives 168960 / 1136 = 148.
     */
    private int titleHeight;
    private int iconSize;

    /**
     * Id of the prompt last built; the prompt's button listeners read this field at click time and
     * pass it to onStart, onProgress or onFinish.
     */
    private int messageId;

    private RelativeLayout promptLayout;
    private ImageToggleButton backButton;
    private ImageToggleButton cancelButton;
    private ImageToggleButton moreButton;
    private TextView titleView;
    private WebView webView;

    /**
     * Snapshot of ScreenMetrics' size taken in initLayout; other code here reads ScreenMetrics
     * directly.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Starts true and is only set by onFinish, from ScreenMetrics.privacyAgreement; the upload
     * callback sends message 4 only while it is false.
     */
    private boolean privacyAccepted = true;
    /**
     * Set from showAgreement's hasBack; when it is false and agreementLayout is set, goBack
     * ignores the press, so an agreement shown without a back button cannot be left that way.
     */
    private boolean agreementVisible = true;

    /**
     * One listener slot shared by every agreement page; whichever caller set it last receives both
     * the accept and the reject result.
     */
    public PrivacyListener privacyListener;
    /**
     * Taken from DeviceManager2.getInstance() on each upload; the folder scan and the send start
     * inside the callback passed to its post call.
     */
    private DeviceManager2 logFetcher;
    private LogCallback callback;
    /**
     * Current upload timeout; startUploadTimer cancels the previous one before replacing it, and
     * the native callback cancels it once a result arrives.
     */
    private Timer timeoutTimer;
    private TimerTask timeoutTask;

    /**
     * Layers added over this view; goBack and the agreement listeners remove them through these
     * references.
     */
    private BaseView logPage;

    private BaseView settingsPage;
    private AbsoluteLayout agreementLayout;

    private AbsoluteLayout analysisLayout;

    /**
     * Receives the agreement page's choice: true from the accept button, false from the reject
     * button.
     */
    interface PrivacyListener {
        void onResult(boolean accept);
    }

    /**
     * Only sizes and input blocking are set up here; no page appears until one of the show or
     * setup methods is called.
     */
    public PrivacyLayout(Context context, MainViewActivity activity) {
        super(context, activity);
        this.context = context;

        initLayout();
    }

    /**
     * Derives the scaled sizes from Dimens and ScreenMetrics, so ScreenMetrics must already hold
     * the screen size when this view is built.
     */
    private void initLayout() {
        unit = Dimens.margin * ScreenMetrics.screenWidth / 640;
        titleHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
        iconSize = Dimens.iconSize * ScreenMetrics.screenHeight / 1136;

        screenWidth = ScreenMetrics.screenWidth;
        screenHeight = ScreenMetrics.screenHeight;

        arrowSize = Dimens.arrowSize * ScreenMetrics.screenWidth / 640;

        // Returning true from both listeners consumes every touch and long press, so views
        // underneath this full-screen page do not receive them.
        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        setOnTouchListener(onTouchListener);
        OnLongClickListener onLongClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        };
        setOnLongClickListener(onLongClickListener);

        setBackgroundColor(getResources().getColor(R.color.common_background));
    }

    /**
     * Shows a single row with the consent switch; turning it off saves false at once, while
     * turning it on only opens the agreement and lets its result decide.
     */
    public void showUserExperience() {
        // Both switch sizes are scaled by screen height, not width, so the switch keeps its
        // proportions on any aspect ratio.
        int toggleHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
        int toggleWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;

        // The header is built once and reused; later pages only change its text and button
        // visibility.
        if (titleView == null) {
            initHeader();
        }

        titleView.setText(getResources().getString(R.string.About_User_Experience));
        setBackgroundColor(getResources().getColor(R.color.common_background_single));

        // The row sits half a unit below the header, at y = titleHeight + unit / 2, and is one
        // titleHeight tall.
        settingsPage = addLayout(getContext(), this, screenWidth, titleHeight, 0, titleHeight + unit / 2);
        settingsPage.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

        // The label's width leaves three units and the switch width free: one unit on each side
        // and one between label and switch.
        TextView label = addTextView(getContext(), settingsPage, getResources().getString(R.string.About_User_Experience),
                screenWidth - unit * 3 - toggleWidth, titleHeight, unit, 0, 1);
        label.setGravity(Gravity.LEFT | Gravity.CENTER);
        label.setTextColor(getResources().getColor(R.color.common_text));
        label.setTextSize(ScreenMetrics.textSize);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);

        // Centered in the row: with titleHeight 148 and a switch 60 high, the top offset is (148 -
        // 60) / 2 = 44.
        final TextView toggle = addTextView(getContext(), settingsPage, "",
                toggleWidth, toggleHeight, screenWidth - unit - toggleWidth, (titleHeight - toggleHeight) / 2, 1);
        toggle.setBackgroundResource(ScreenMetrics.privacyAgreement ? R.drawable.switch_open : R.drawable.switch_close);
        // The tag carries the switch state as a Boolean, and the click handler flips it rather
        // than re-reading ScreenMetrics.
        toggle.setTag(ScreenMetrics.privacyAgreement);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) v.getTag()) {
                    v.setTag(false);
                    v.setBackgroundResource(R.drawable.switch_close);
                    ScreenMetrics.privacyAgreement = false;

                    // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so the flag is
                    // stored before the click handler returns.
                    SharedPreferences.Editor editor = context.getSharedPreferences(ScreenMetrics.appFolder, 0).edit();
                    editor.putBoolean("privacyAgreement", ScreenMetrics.privacyAgreement);
                    editor.commit();
                } else {
                    // The switch shows on immediately; the listener below sets it back to off if
                    // the user rejects.
                    v.setTag(true);
                    v.setBackgroundResource(R.drawable.switch_open);

                    // No back button, so agreementVisible becomes false and goBack ignores presses
                    // until the listener below clears agreementLayout.
                    showAgreement(false, false, false);
                    setOnPrivacyAgreementListener(new PrivacyListener() {
                        @Override
                        public void onResult(boolean accept) {
                            // v is the switch from the outer click, so the agreement result sets
                            // its tag and image.
                            v.setTag(accept);
                            v.setBackgroundResource(accept ? R.drawable.switch_open : R.drawable.switch_close);

                            backButton.setVisibility(View.VISIBLE);

                            // Removing the layer and clearing the field returns the page to the
                            // switch row, and the null field lets goBack act again.
                            agreementLayout.removeAllViews();
                            removeView(agreementLayout);
                            agreementLayout = null;

                            titleView.setText(getResources().getString(R.string.About_User_Experience));
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the agreement page over the current content: a WebView showing a bundled HTML page
     * above a reject and an accept button. hasBack controls the back button and agreementVisible,
     * isLogMode only changes the reject label, and returnLogMo keeps the reject button from
     * releasing the WebView so the listener can do it.
     */
    public void showAgreement(boolean hasBack, boolean isLogMode, final boolean returnLogMo) {
        agreementVisible = hasBack;

        if (titleView == null) {
            initHeader();
        }

        titleView.setText(getResources().getString(R.string.Log_Crash_UserAgrement));
        backButton.setVisibility(hasBack ? View.VISIBLE : View.INVISIBLE);

        int buttonWidth = screenWidth / 3;
        int webHeight = Dimens.webHeight * ScreenMetrics.screenHeight / 1136;
        int buttonMargin = (screenWidth - buttonWidth * 2) / 4;

        // Covers everything below the header; with titleHeight 148 on a 1920-high screen it spans
        // y 148 to 1920, 1772 pixels tall.
        agreementLayout = addLayout(context, this, screenWidth, screenHeight - titleHeight, 0, titleHeight);
        agreementLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        agreementLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        agreementLayout.setBackgroundColor(Color.WHITE);

        ScrollView scrollView = new ScrollView(context);
        // The scroll area stops titleHeight above the layer's bottom, which is exactly where the
        // button row starts at screenHeight - titleHeight * 2 inside the layer.
        agreementLayout.addView(scrollView, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleHeight * 2, 0, 0));

        AbsoluteLayout webLayout = addLayout(context, scrollView, ScreenMetrics.screenWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);

        webView = new WebView(context);
        webLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The loading overlay covers the whole page until the WebChromeClient below sees progress
        // 100 and sends message 7.
        showLoading(context, this, screenWidth, screenHeight, 0, 0);

        // Every link is loaded in this same WebView instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // JavaScript and storage are on for the agreement page, while file access, saved passwords
        // and form data are off; the two file-URL flags exist only from API 16, hence the version
        // check.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 设置WebView属性,支持JavaScript脚本
        webSettings.setAllowContentAccess(true); // 启用或禁止WebView访问内容数据
        webSettings.setDatabaseEnabled(true); // 启用或禁止WebView数据库
        webSettings.setDomStorageEnabled(true); // 启用或禁止WebView DOM存储API
        webSettings.setAppCacheEnabled(true); // 启用或禁止WebView应用缓存API
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true); // 是否支持宽视图(如屏幕宽度,超出部分的HTML内容的布局会变宽)
        webSettings.setLoadWithOverviewMode(true); // 是否以概览模式加载页面
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false); // 禁止通过file域处理其他域的脚本(同源策略)
            webSettings.setAllowUniversalAccessFromFileURLs(false); // 禁止通过file域处理其他域的脚本(同源策略)
        }

        if (this.getContext() instanceof Activity) {
            boolean orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            DensityUtil.applyOrientation((Activity) this.getContext(), orientation);
        }

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        Locale locale = getResources().getConfiguration().locale;
        locale.getLanguage();
        // LocaleHelper is initialized lazily with the application context the first time any
        // agreement is shown.
        if (!LocaleHelper.getInstance().isInitialized()) {
            LocaleHelper.getInstance().init(getContext().getApplicationContext());
        }
        String appLang = LocaleHelper.getInstance().getLanguage(getResources().getString(R.string.app_name),
                locale);
        // Stored in ScreenMetrics so other code can read the language code chosen here.
        ScreenMetrics.languageCode = LocaleHelper.getInstance().getLanguageCode(appLang);
        // Picks the bundled page: Chinese with a CN country and no multi-language support gets the
        // zh-Hans page, any language starting with pt gets the pt page, and the rest use a mapped
        // name or "en". For example, appLang "fr" without multi-language support loads
        // UEPlan_en.html.
        if(appLang.startsWith("zh") && locale.getCountry().endsWith("CN") && !ScreenMetrics.supportsMultiLanguage()) {
            webView.loadUrl("file:///android_asset/UEPlan_zh-Hans.html");
        } else if(appLang.startsWith("pt")) {
            webView.loadUrl("file:///android_asset/UEPlan_pt.html");
        } else {
            if(ScreenMetrics.supportsMultiLanguage()) {
                appLang = ScreenMetrics.toAgreementLanguage(appLang);
            } else {
                appLang = "en";
            }

            webView.loadUrl(ScreenMetrics.format("file:///android_asset/UEPlan_%s.html", new Object[]{appLang}));
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) { // 载入进度改变而触发
                super.onProgressChanged(view, newProgress);
                Logger.info("onProgressChanged:" + newProgress);
                // Progress can reach 100 more than once, for example after a followed link; each
                // time message 7 only hides the loading overlay.
                if(newProgress == 100) {
                    messageHandler.sendEmptyMessage(7);
                }
            }
        });

        // Placed in the layer's coordinates at y = screenHeight - titleHeight * 2, so its bottom
        // meets the layer's bottom.
        BaseView buttonLayout = addLayout(context, agreementLayout, screenWidth, titleHeight, 0, screenHeight - titleHeight * 2);

        // Each button takes half the width; isLogMode only swaps the reject label for the skip
        // text.
        Button rejectButton = addButton(getContext(), buttonLayout, getResources().getString(isLogMode ? R.string.Guide_Skip : R.string.Log_Crash_UserAgrement_NotAgrement),
                screenWidth / 2, titleHeight, 0, 0, 1);
        rejectButton.setTextSize(ScreenMetrics.textSize);
        rejectButton.setTextColor(getResources().getColor(R.color.common_text));
        rejectButton.setGravity(Gravity.CENTER);
        rejectButton.setBackgroundResource(R.drawable.cfg_btn_click);
        // Rejecting does not touch the saved consent flag; the listener decides what happens next.
        rejectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyListener != null) {
                    privacyListener.onResult(false);
                }

                // When returnLogMo is true the WebView stays alive here; onFinish's listener
                // releases it itself after clearing the crash logs.
                if (!returnLogMo) {
                    releaseWebView();
                }
            }
        });

        Button acceptButton = addButton(getContext(), buttonLayout, getResources().getString(R.string.Log_Crash_UserAgrement_Agrement),
                screenWidth / 2, titleHeight, screenWidth / 2, 0, 1);
        acceptButton.setTextSize(ScreenMetrics.textSize);
        acceptButton.setTextColor(getResources().getColor(R.color.common_text));
        acceptButton.setGravity(Gravity.CENTER);
        acceptButton.setBackgroundResource(R.drawable.cfg_btn_click);
        // The listener runs before the flag is saved, so a listener reading
        // ScreenMetrics.privacyAgreement still sees the old value.
        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyListener != null) {
                    privacyListener.onResult(true);
                }

                ScreenMetrics.privacyAgreement = true;

                SharedPreferences.Editor editor = context.getSharedPreferences(ScreenMetrics.appFolder, 0).edit();
                editor.putBoolean("privacyAgreement", ScreenMetrics.privacyAgreement);
                editor.commit();

                // The WebView is destroyed after the listener, which may already have removed the
                // agreement layer.
                releaseWebView();
            }
        });

        // A one-pixel line across the top of the button row.
        addTextView(context, buttonLayout, "", screenWidth, 1, 0, 0, 1).
                setBackgroundColor(getResources().getColor(R.color.common_line));
        // A 2-pixel vertical divider at the middle, inset titleHeight / 10 at top and bottom,
        // since 4/5 of the height remains.
        addTextView(context, buttonLayout, "", 2, titleHeight * 4 / 5, screenWidth / 2, titleHeight / 10, 1).
                setBackgroundColor(getResources().getColor(R.color.common_line));
    }

    /**
     * Opens a layer with a switch for the native traversal log level, 5 when on and 1 when off,
     * and a text block below it; goBack removes it and shows the more button again.
     */
    public void showAnalysisMode() {
        int toggleHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
        int toggleWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;

        // moreButton comes from initHeader; this method is reached through that button, so the
        // header already exists.
        moreButton.setVisibility(View.INVISIBLE);

        analysisLayout = addLayout(context, this, screenWidth, screenHeight - titleHeight, 0, titleHeight);
        analysisLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        analysisLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        analysisLayout.setBackgroundColor(getResources().getColor(R.color.common_background));

        // The row sits one unit below the layer's top, and the text block starts at titleHeight +
        // unit * 2, leaving one unit between them.
        AbsoluteLayout rowLayout = addLayout(context, analysisLayout, screenWidth, titleHeight, 0, unit);
        rowLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
        addTextView(context, rowLayout, getResources().getString(R.string.Log_Analysis_Mode),
                getResources().getColor(R.color.common_text), ScreenMetrics.textSize,
                Gravity.LEFT | Gravity.CENTER, screenWidth - unit * 2 - toggleHeight, titleHeight, unit, 0, 1);
        final TextView toggle = addTextView(getContext(), rowLayout, "",
                toggleWidth, toggleHeight, screenWidth - unit - toggleWidth, (titleHeight - toggleHeight) / 2, 1);
        toggle.setBackgroundResource(ScreenMetrics.privacyAgreement ? R.drawable.switch_open : R.drawable.switch_close);
        // The tag and the final image follow natLogLevel, with 5 counting as on; the image set
        // just before is replaced.
        toggle.setTag(ScreenMetrics.natLogLevel == 5);
        toggle.setBackgroundResource(ScreenMetrics.natLogLevel == 5 ? R.drawable.switch_open : R.drawable.switch_close);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new NatTraveral is made per click, given the new level and destroyed again, so
                // no instance is kept.
                NatTraveral natTraveral = new NatTraveral();

                if ((Boolean) v.getTag()) {
                    v.setTag(false);
                    v.setBackgroundResource(R.drawable.switch_close);
                    ScreenMetrics.natLogLevel = 1;
                } else {
                    v.setTag(true);
                    v.setBackgroundResource(R.drawable.switch_open);
                    ScreenMetrics.natLogLevel = 5;
                }

                natTraveral.SetNatLogLevel(ScreenMetrics.natLogLevel);
                natTraveral.Destroy();
            }
        });

        // WRAP_CONTENT height lets the step text grow with its content.
        TextView message = addTextView(context, analysisLayout, "", getResources().getColor(R.color.common_text), ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER,
                screenWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                0, titleHeight + unit * 2, 1);
        message.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
        message.setPadding(unit, unit, unit, unit);
        message.setText(getResources().getString(R.string.Log_Analysis_Mode_Step));
    }

    /**
     * Shows a two-button prompt and, when the agreement has been accepted, starts the crash upload
     * at the same time, so the upload may finish while the prompt is still up.
     */
    public void showPrompt(String title, String message, String rightText, String leftText, int msgId) {
        buildPrompt(title, message, rightText, leftText, msgId, 2, R.drawable.promp_box_promp);
        if (ScreenMetrics.privacyAgreement) {
            uploadLog(1);
        }
    }

    /**
     * A one-button prompt whose only button calls onFinish; unlike showPrompt, it starts no
     * upload.
     */
    public void showSimplePrompt(String title, String message, String rightText, int msgId) {
        buildPrompt(title, message, rightText, "", msgId, 1, R.drawable.promp_box_promp);
    }

    /**
     * Builds a dimmed full-screen overlay with a centered box holding an icon, title, message and
     * buttons. option 3 gives three buttons (onStart, onProgress, onFinish), 2 gives two (onStart,
     * onFinish), 1 gives a single onFinish button, and any other value gives none. Each button
     * removes the overlay after its handler runs.
     */
    private void buildPrompt(String title, String message, String rightText, String leftText, int msgId, int option, int iconRes) {
        int promptWidth;
        int promptHeight;
        int separatorWidth;
        int buttonHeight;
        int padding;
        int iconSize;

        messageId = msgId;

        Configuration config = context.getResources().getConfiguration();
        boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // In landscape the sizes are read crosswise: the box width comes from screenHeight and the
        // heights from screenWidth.
        if (isLandscape) {
            // Rounded down to a multiple of 6 so both the half and the third button widths divide
            // evenly; for 1000 this is 800 - 800 % 6 = 798, giving 399 and 266.
            promptWidth = ScreenMetrics.screenHeight * 4 / 5 - ScreenMetrics.screenHeight * 4 / 5 % 6;
            promptHeight = ScreenMetrics.screenWidth * 192 / 1136;
            // For any width up to 3786 this rounds down to 0, and the clamp makes it 1.
            separatorWidth = (int) ((ScreenMetrics.screenWidth * 0.3) / 1136);
            if (separatorWidth < 1)
               separatorWidth = 1;
            buttonHeight = ScreenMetrics.screenWidth * 80 / 1136;
            padding = Dimens.margin * ScreenMetrics.screenHeight / 640;
            iconSize = ScreenMetrics.screenWidth * 104 / 1136;
        } else {
            promptWidth = ScreenMetrics.screenWidth * 4 / 5 - ScreenMetrics.screenWidth * 4 / 5 % 6;
            promptHeight = ScreenMetrics.screenHeight * 192 / 1136;
            separatorWidth = (int) ((ScreenMetrics.screenWidth * 0.3) / 1136);
            if (separatorWidth < 1)
                separatorWidth = 1;
            buttonHeight = ScreenMetrics.screenHeight * 80 / 1136;
            padding = Dimens.margin * ScreenMetrics.screenWidth / 640;
            iconSize = ScreenMetrics.screenHeight * 104 / 1136;
        }

        // buttonWidth0 is used for three buttons, buttonWidth1 for two.
        int buttonWidth0 = promptWidth / 3;
        int buttonWidth1 = promptWidth / 2;

        // In portrait on a 1920-high screen: promptHeight 324, buttonHeight 135 and separator 1,
        // so textHeight is 188 and each text view's minimum height is 188 - 135 = 53.
        int textHeight = promptHeight - buttonHeight - separatorWidth;

        // Added last, the overlay draws over every existing layer.
        promptLayout = new RelativeLayout(context);
        promptLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
        promptLayout.setBackgroundColor(Color.BLACK);
        // Alpha 130 of 255 dims the page behind while keeping it visible.
        promptLayout.getBackground().setAlpha(130);

        addView(promptLayout);

        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

        LinearLayout mainLayout = new LinearLayout(context);

        // WRAP_CONTENT height with CENTER_IN_PARENT keeps the box centered whatever the text
        // length.
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(promptWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.setBackgroundResource(R.drawable.background_promp_box);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        promptLayout.addView(mainLayout, boxParams);

        ImageView iconView = new ImageView(context);
        iconView.setBackgroundResource(iconRes);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.topMargin = padding;
        // Centers the icon in the vertical LinearLayout, whose children start at the left edge.
        iconParams.leftMargin = (promptWidth - iconSize) / 2;
        iconView.setLayoutParams(iconParams);
        mainLayout.addView(iconView);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(promptWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView titleView = new TextView(context);
        titleView.setPadding(padding, padding / 2, padding, padding);
        titleView.setLayoutParams(titleParams);
        // Both text views share this floor, so short texts still give the box some height.
        titleView.setMinHeight(textHeight - buttonHeight);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(ScreenMetrics.largeTextSize);
        titleView.setText(title);
        titleView.setTextColor(context.getResources().getColor(R.color.showmessage_text));
        mainLayout.addView(titleView);

        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(promptWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView messageView = new TextView(context);
        messageView.setPadding(padding, 0, padding, padding);
        messageView.setLayoutParams(messageParams);
        messageView.setMinHeight(textHeight - buttonHeight);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        messageView.setTextSize(ScreenMetrics.textSize);
        messageView.setText(message);
        messageView.setTextColor(context.getResources().getColor(R.color.common_text_right));
        mainLayout.addView(messageView);

        // Three buttons, each a third wide, with separators drawn at the two boundaries.
        if (option == 3) {
            AbsoluteLayout buttonLayout = new AbsoluteLayout(context);
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(promptWidth, buttonHeight));
            mainLayout.addView(buttonLayout);

            TextView leftButton = new TextView(context);
            leftButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth0, buttonHeight, 0, 0));
            leftButton.setText(leftText);
            leftButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            leftButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            leftButton.setTextSize(ScreenMetrics.largeTextSize);
            leftButton.setBackgroundResource(R.drawable.promp_box_left_btn_click);
            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In each option the left button ends in onStart and the right one in
                    // onFinish.
                    onStart(messageId);

                    if (promptLayout != null) {
                        removeView(promptLayout);
                        promptLayout = null;
                    }
                }
            });
            buttonLayout.addView(leftButton);

            TextView centerButton = new TextView(context);
            centerButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth0, buttonHeight, buttonWidth0, 0));
            centerButton.setText(context.getString(R.string.ShowMessage_No));
            centerButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            centerButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            centerButton.setTextSize(ScreenMetrics.largeTextSize);
            centerButton.setBackgroundResource(R.drawable.promp_box_center_btn_click);
            centerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The middle button, labeled with the no string, calls onProgress with the
                    // same id.
                    onProgress(messageId);
                    if (promptLayout != null) {
                        removeView(promptLayout);
                        promptLayout = null;
                    }
                }
            });
            buttonLayout.addView(centerButton);

            TextView rightButton = new TextView(context);
            rightButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth0, buttonHeight, buttonWidth0 * 2, 0));
            rightButton.setText(rightText);
            rightButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            rightButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            rightButton.setTextSize(ScreenMetrics.largeTextSize);
            rightButton.setBackgroundResource(R.drawable.promp_box_right_btn_click);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish(messageId);
                    if (promptLayout != null) {
                        removeView(promptLayout);
                        promptLayout = null;
                    }
                }
            });
            buttonLayout.addView(rightButton);

            TextView separator0 = new TextView(context);
            separator0.setBackgroundColor(context.getResources().getColor(R.color.common_line));
            // Each separator's left edge sits on a button boundary, covering 4/5 of the button
            // height starting 1/10 down.
            buttonLayout.addView(separator0, new AbsoluteLayout.LayoutParams(separatorWidth, buttonHeight * 4 / 5, buttonWidth0, buttonHeight / 10));

            TextView separator1 = new TextView(context);
            separator1.setBackgroundColor(context.getResources().getColor(R.color.common_line));
            buttonLayout.addView(separator1, new AbsoluteLayout.LayoutParams(separatorWidth, buttonHeight * 4 / 5, buttonWidth0 * 2, buttonHeight / 10));
        } else if (option == 2) {
            AbsoluteLayout buttonLayout = new AbsoluteLayout(context);
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(promptWidth, buttonHeight));
            mainLayout.addView(buttonLayout);

            TextView leftButton = new TextView(context);
            leftButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth1, buttonHeight, 0, 0));
            leftButton.setText(leftText);
            leftButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            leftButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            leftButton.setTextSize(ScreenMetrics.largeTextSize);
            leftButton.setBackgroundResource(R.drawable.promp_box_left_btn_click);
            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStart(messageId);

                    if (promptLayout != null) {
                        removeView(promptLayout);
                        promptLayout = null;
                    }
                }
            });
            buttonLayout.addView(leftButton);

            TextView rightButton = new TextView(context);
            rightButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth1, buttonHeight, buttonWidth1, 0));
            rightButton.setText(rightText);
            rightButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            rightButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            rightButton.setTextSize(ScreenMetrics.largeTextSize);
            rightButton.setBackgroundResource(R.drawable.promp_box_right_btn_click);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish(messageId);
                    if (promptLayout != null) {
                        removeView(promptLayout);
                        promptLayout = null;
                    }
                }
            });
            buttonLayout.addView(rightButton);

            TextView separator = new TextView(context);
            separator.setBackgroundColor(context.getResources().getColor(R.color.common_line));
            // Shifted left by half its width so the line straddles the boundary between the two
            // halves.
            buttonLayout.addView(separator, new AbsoluteLayout.LayoutParams(separatorWidth, buttonHeight * 4 / 5, buttonWidth1 - separatorWidth / 2, buttonHeight / 10));
        } else if (option == 1) {
            TextView button = new TextView(context);
            button.setLayoutParams(new LinearLayout.LayoutParams(promptWidth, buttonHeight));
            button.setText(rightText);
            button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            button.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            // The single button uses buttonTextSize rather than largeTextSize.
            button.setTextSize(ScreenMetrics.buttonTextSize);
            button.setBackgroundResource(R.drawable.promp_box_whole_btn_click);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish(messageId);
                    if (promptLayout != null) {
                        removeView(promptLayout);
                        promptLayout = null;
                    }
                }
            });
            mainLayout.addView(button);
        }
    }

    /**
     * Entry point for the log list: with consent it shows the list at once; without it, the
     * agreement comes first, with a back button, and rejecting leaves through goBack.
     */
    public void setupLogging() {
        Log.i("info", "######SetupLoggingLayout:" + ScreenMetrics.privacyAgreement);

        if (!ScreenMetrics.privacyAgreement) {
            Log.i("info", "######SetupLoggingLayout1:" + ScreenMetrics.privacyAgreement);
            showAgreement(true, false, false);
            setOnPrivacyAgreementListener(new PrivacyListener() {
                @Override
                public void onResult(boolean accept) {
                    if (accept) {
                        // Only the view is removed and agreementLayout keeps its reference;
                        // because hasBack was true, agreementVisible is true and goBack's
                        // agreement check still lets presses through.
                        removeView(agreementLayout);
                        showLogPage();
                    } else {
                        // goBack then calls onDone unless an analysis or detail layer is showing.
                        goBack();
                    }
                }
            });
        } else {
            showLogPage();
            Log.i("info", "######SetupLoggingLayout2:" + ScreenMetrics.privacyAgreement);
        }
    }

    /**
     * Builds the log list page: a header with the more button, a list of past uploads from the
     * database, and a resend button at the bottom that uploads the logger folder.
     */
    @SuppressLint("ResourceAsColor")
    private void showLogPage() {
        initHeader();
        moreButton.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.Log_Title_Log));

        // Like the other layers, this one swallows touches so the content underneath cannot be
        // reached.
        logPage = addLayout(context, this, screenWidth, screenHeight - titleHeight, 0, titleHeight);
        logPage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        logPage.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        logPage.setBackgroundColor(getResources().getColor(R.color.common_background));

        ListView listView = new ListView(context);
        // Over-scroll, fading edges, dividers and the pressed selector are all off; rows draw
        // their own divider lines.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setCacheColorHint(android.R.color.transparent);
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        // Height is the layer minus a bottom button row and one unit; starting at unit / 2 leaves
        // half a unit above and below.
        logPage.addView(listView, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleHeight - unit - titleHeight, 0, unit / 2));

        logAdapter = new LogListAdapter();
        listView.setAdapter(logAdapter);

        // At y = screenHeight - titleHeight * 2 inside the layer, so it fills the layer's last
        // titleHeight.
        TextView retryButton = addTextView(context, logPage, getResources().getString(R.string.Log_Send_Repition),
                getResources().getColor(R.color.common_text), ScreenMetrics.textSize, Gravity.CENTER,
                screenWidth, titleHeight, 0, screenHeight - titleHeight - titleHeight, 1);
        retryButton.setBackgroundResource(R.drawable.cfg_btn_click);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option 2 sends from the logger folder; on success message 6 refreshes this list
                // and clearLogFiles runs.
                uploadLog(2);
            }
        });
    }

    /**
     * Sends one log file: for option 1 from the crash folder and for any other value from the
     * logger folder. A loading overlay goes up first; message 2, from the empty-folder check or
     * the native callback, or message 1, from the timeout, takes it down.
     */
    private void uploadLog(final int option) {
        showLoading(context, this, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);

        logFetcher = DeviceManager2.getInstance();
        logFetcher.post(0, 0L, new ResultCallback() {
            @Override
            public void onResult(int i) {
                String path;
                String loggerDir;
                File logFile;

                // The folder is under ScreenMetrics.storagePath when external storage is mounted
                // and otherwise under the app's files directory; option 2 with storage mounted
                // gives storagePath/appFolder/logsys/logger/.
                boolean externalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (externalStorage) {
                    path = ScreenMetrics.storagePath + "/" + ScreenMetrics.appFolder + "/logsys/" + (option == 1 ? "crash/" : "logger/");
                } else {
                    path = context.getFilesDir().getAbsolutePath() + "/" + ScreenMetrics.appFolder + "/logsys/" + (option == 1 ? "crash/" : "logger/");
                }

                File file = new File(path);
                File[] files = file.listFiles();
                // A missing or empty folder ends the upload here, before the timeout timer starts
                // and before anything is sent; message 2 removes the progress overlay.
                if (files == null || files.length <= 0) {
                    messageHandler.sendEmptyMessage(2);
                    return;
                }

                // Only the first entry of the listing is sent, and listFiles gives no guaranteed
                // order.
                logFile = files[0];
                loggerDir = logFile.getAbsolutePath();
                if (loggerDir == null) {
                    return;
                }

                // The timeout starts only once there is something to send.
                startUploadTimer(option);

                // send the log to the logging server
                final String uuid = ScreenMetrics.getUuid(context);

                // Opened here so the success branch can record the upload's id, time and option.
                final LogDatabase logDatabase = new LogDatabase(context, "log", null, 1);

                String loginTime = Formatter.convert(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ScreenMetrics.loginTime)));

                // initParameter runs before the setters on every upload, and all parameters are
                // set before the logging server is started.
                final interfaceJNI jni = interfaceJNI.getInstance();

                // Refreshes ScreenMetrics.simOperator, which setMobileDevMCC below reads.
                getSimOperator();
                jni.initParameter();
                jni.setAppVersion(ScreenMetrics.appVersion);
                jni.setAppID(ScreenMetrics.getAppId(getResources().getString(R.string.app_name), 0));
                jni.setUUID(uuid);
                jni.setPbVersion("1.0");
                jni.setIsRegister(false);
                jni.setHwModel(Build.MODEL);
                jni.setMobileDevFwVersion(ScreenMetrics.systemVersion);
                jni.setMemoryNum(ScreenMetrics.getMemorySize());
                jni.setCpuCoreNum(ScreenMetrics.getCpuCoreCount());
                jni.setAppLoginTime(loginTime);
                jni.setMobileDevMCC(ScreenMetrics.simOperator);
                jni.setMobileDevNetConnType(String.valueOf(ScreenMetrics.getNetworkType(context)));

                jni.startLoggingServer("1.0");

                // The callback is installed and registered before sendLoggingToServer, so the
                // result of this send reaches it.
                jni.setLoggingCallback(new interfaceJNI.LoggingCallback() {
                    @Override
                    public void onLoggingTransCallback(String messageInfo, String loggingID) {
                        // Kept in fields because message 4 and onFinish read the id and time
                        // after this callback returns.
                        loggingId = loggingID;

                        String message = uuid + "@@@@@@@@@@@@@@@@message:" + messageInfo + ";loggingID:" + loggingID + ";" + privacyAccepted;
                        Logger.info(message);

                        boolean logging = false;

                        // Only this message code takes the success branch; any other message is
                        // handled as a failure.
                        if (messageInfo.equals("0x0220")) {
                            uploadSucceeded = true;
                            messageHandler.sendEmptyMessage(3);

                            logging = true;

                            logTimestamp = System.currentTimeMillis();
                            // Only successful uploads are recorded, so the list never shows failed
                            // ones.
                            logDatabase.insertRecord(context, loggingID, logTimestamp, option);
                            // For a logger upload the list is refreshed and clearLogFiles runs on
                            // the logger folder.
                            if (option == 2) {
                                messageHandler.sendEmptyMessage(6);
                                clearLogFiles();
                            }
                        } else {
                            uploadSucceeded = false;
                            messageHandler.sendEmptyMessage(5);
                            // For a crash upload, failure ends the page through onDone right away.
                            if (option == 1) {
                                if (callback != null) {
                                    callback.onDone();
                                }
                            }
                        }

                        // Sent for both outcomes, hiding the loading overlay.
                        messageHandler.sendEmptyMessage(2);

                        if (option == 1) {
                            // privacyAccepted is false only after onFinish found the agreement
                            // declined. So only the crash upload started by accepting the
                            // agreement there reaches message 4, which opens the detail page on
                            // success.
                            if (!privacyAccepted) {
                                Message message1 = messageHandler.obtainMessage();
                                message1.what = 4;
                                message1.obj = logging;
                                messageHandler.sendMessage(message1);
                            }

                            // As the log files above, the crash logs go only once they are sent.
                            if (logging) {
                                clearCrashLogs();
                            }
                        }

                        // A result cancels the pending two-minute timeout.
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                    }
                });

                jni.registerCallBack();
                jni.setDefaultLogFormat(true, "zip", false, "");
                jni.sendLoggingToServer(loggerDir, new String[0], "");
            }
        });
    }

    /**
     * Runs ScreenMetrics.deleteFiles on the crash folder of whichever storage uploadLog would read
     * from, chosen by the same mounted check.
     */
    private void clearCrashLogs() {
        boolean externalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (externalStorage) {
            ScreenMetrics.deleteFiles(ScreenMetrics.storagePath + "/" + ScreenMetrics.appFolder + "/logsys/crash/");
        } else {
            ScreenMetrics.deleteFiles(context.getFilesDir().getAbsolutePath() + "/" + ScreenMetrics.appFolder + "/logsys/crash/");
        }
    }

    /**
     * Same as clearCrashLogs, for the logger folder.
     */
    private void clearLogFiles() {
        boolean externalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (externalStorage) {
            ScreenMetrics.deleteFiles(ScreenMetrics.storagePath + "/" + ScreenMetrics.appFolder + "/logsys/logger/");
        } else {
            ScreenMetrics.deleteFiles(context.getFilesDir().getAbsolutePath() + "/" + ScreenMetrics.appFolder + "/logsys/logger/");
        }
    }

    /**
     * Keeps the previous value when the telephony service reports null.
     */
    private void getSimOperator() {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telManager.getSimOperator();
        if (simOperator != null) {
            ScreenMetrics.simOperator = simOperator;
        }
    }

    /**
     * Arms a two-minute timeout for the current upload. When it fires, message 1 hides the loading
     * overlay, shows the failure toast and releases the WebView; for a crash upload onDone also
     * runs, called from the timer's own thread.
     */
    public void startUploadTimer(final int option) {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs once, so it cancels its own Timer, which lets the timer's thread
                // end.
                timer.cancel();
                // java.util.Timer runs tasks on its own thread, so the UI work is handed to
                // messageHandler instead of being done here.
                messageHandler.sendEmptyMessage(1);
                if (option == 1) {
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }
        };
        // 1000 * 120 ms is two minutes. Each call cancels the previous Timer and replaces the field.
        timeoutTimer.schedule(timeoutTask, 1000 * 120);
    }

    /**
     * Creates the title bar and its three buttons: back runs goBack, cancel runs onDone and starts
     * hidden, and more opens the analysis layer and starts hidden. Callers check titleView for
     * null first so the header is built once.
     */
    private void initHeader() {
        titleView = addTextView(context, this, getResources().getString(R.string.Log_Title_Log), ScreenMetrics.screenWidth, titleHeight, 0, 0, 1);
        titleView.setTextSize(ScreenMetrics.titleTextSize);
        titleView.setTextColor(getResources().getColor(R.color.common_title_text));
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
        // Padding of one titleHeight on each side reserves room for the corner buttons before a
        // long title is cut with an ellipsis.
        titleView.setPadding(titleHeight, 0, titleHeight, 0);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        backButton = addImageButton(context, this, R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1, false, new ButtonCallback() {
            @Override
            public void onButtonClick(View v, boolean inside) {
                goBack();
            }
        }, iconSize + unit * 2, iconSize, titleHeight, iconSize, 0, 0);

        // Shares the back button's left slot; showLogDetail shows one or the other.
        cancelButton = addImageButton(context, this, R.drawable.logsys_cancel, R.drawable.logsys_cancel_on, -1, false, new ButtonCallback() {
            @Override
            public void onButtonClick(View v, boolean inside) {
                if (callback != null) {
                    callback.onDone();
                }
            }
        }, iconSize + unit * 2, iconSize, titleHeight, iconSize, 0, 0);
        cancelButton.setVisibility(View.INVISIBLE);

        // At the right edge, x = screenWidth - (iconSize + unit * 2).
        moreButton = addImageButton(context, this, R.drawable.logsys_more, R.drawable.logsys_more_on, -1, false, new ButtonCallback() {
            @Override
            public void onButtonClick(View v, boolean inside) {
                showAnalysisMode();
            }
        }, iconSize + unit * 2, iconSize, titleHeight, iconSize, screenWidth - (iconSize + unit * 2), 0);
        moreButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles one back step: it first closes an analysis layer, then a detail layer, and
     * otherwise, unless an agreement without a back button is open, ends the page through onDone.
     * Each call does at most one of these.
     */
    private void goBack() {
        if (analysisLayout != null && analysisLayout.getVisibility() == VISIBLE) {
            moreButton.setVisibility(View.VISIBLE);

            removeView(analysisLayout);
            analysisLayout = null;

            return;
        }

        // Closing the detail page also restores the log title and the more button.
        if (detailLayout != null && detailLayout.getVisibility() == VISIBLE) {
            moreButton.setVisibility(View.VISIBLE);

            titleView.setText(getResources().getString(R.string.Log_Title_Log));

            removeView(detailLayout);
            detailLayout = null;

            return;
        }

        if (!agreementVisible && agreementLayout != null) {
            return;
        }

        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onBackPressed() {
        // A share preview that is playing takes the back press first.
        if (shareHelper != null && shareHelper.isPlaying()) {
            shareHelper.handleBack();
            return;
        }

        goBack();
    }

    @Override
    public void onDestroy() {
        // releaseWebView checks for null, so calling it after an earlier release does nothing.
        releaseWebView();
    }

    public void setCallback(LogCallback callback) {
        // Most end paths leave the page through this callback's onDone.
        this.callback = callback;
    }

    public void setOnPrivacyAgreementListener(PrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    /**
     * Default no-op handlers; callers override only what they need. onDone is the exit signal,
     * onRetry runs at the start of onFinish and onShareResult passes on the share type index.
     */
    public static class LogCallback {
        public void onDone() {
        }

        public void onShareResult(int result) {
        }

        public void onRetry () {}
    }

    /**
     * Numbered messages from the upload callback, the timeout and the WebView progress: 1 is the
     * timeout, 2 and 7 only hide the loading overlay, 3 and 5 toast success or failure, 4 follows
     * a crash upload while privacyAccepted is false, and 6 reloads the log list.
     */
    private Handler messageHandler = new SafeHandler(new SafeHandler.MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    hideLoading(PrivacyLayout.this);
                    showToast(context, getResources().getString(R.string.Log_Crash_Upload_Fail));
                    releaseWebView();
                    break;
                case 2:
                    hideLoading(PrivacyLayout.this);
                    break;
                case 3:
                    showToast(context, getResources().getString(R.string.Log_Crash_Upload_Success));
                    break;
                case 4:
                    // msg.obj carries a Boolean with the upload's success, unboxed here.
                    boolean logging = (boolean)msg.obj;
                    if (logging) {
                        // Success opens the detail page with cancel in place of back, using the id
                        // and time the callback stored.
                        showLogDetail(true, loggingId, logTimestamp);
                    } else {
                        // Without a callback nothing happens here, not even the WebView release.
                        if (callback != null) {
                            releaseWebView();
                            callback.onDone();
                        }
                    }
                    break;
                case 5:
                    showToast(context, getResources().getString(R.string.Log_Crash_Upload_Fail));
                    // The WebView is released after every failed upload, including one started
                    // from the prompt.
                    releaseWebView();
                    break;
                case 6:
                    logAdapter.reloadItems();
                    break;
                case 7:
                    hideLoading(PrivacyLayout.this);
                    break;

                default:
                    break;
            }
        }
    });

    /**
     * Backs the log list with the records from the log database, read once when built and again on
     * reloadItems.
     */
    class LogListAdapter extends BaseAdapter
    {
        ArrayList<LogRecord> items = new ArrayList<LogRecord>();

        public LogListAdapter() {
            LogDatabase logDatabase = new LogDatabase(context, "log", null, 1);
            items.clear();
            items.addAll(logDatabase.queryRecords(getContext()));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup vGroup) {
            ViewHolder holder;
            AbsoluteLayout abLayout;

            // Rows are built once and reused; the holder keeps the row's views, so rebinding only
            // changes text, icon and listener.
            if (v == null) {
                holder = new ViewHolder();

                abLayout = new AbsoluteLayout(context);
                // ListView requires AbsListView.LayoutParams on its children; each row is one
                // titleHeight tall.
                abLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, titleHeight));
                abLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

                holder.icon = addTextView(context, abLayout, "", iconSize, iconSize, unit, (titleHeight - iconSize) / 2, 1);
                holder.icon.setBackgroundResource(R.drawable.logsys_crash);

                // Width leaves the icon's slot, unit * 2 + iconSize, free on both sides, so the
                // text starts after the icon and ends before the arrow area.
                holder.timeText = addTextView(context, abLayout, "", getResources().getColor(R.color.common_text), ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER,
                        ScreenMetrics.screenWidth - (unit * 2 + iconSize) * 2, titleHeight, unit * 2 + iconSize, 0 , 1);

                // The arrow sits one unit from the right edge, centered vertically like the icon.
                holder.arrow = addTextView(context, abLayout, "", arrowSize, arrowSize, ScreenMetrics.screenWidth - unit - arrowSize, (titleHeight - arrowSize) / 2, 1);
                holder.arrow.setBackgroundResource(R.drawable.arrow_right);

                // A 2-pixel line along the row's bottom edge stands in for the list's own divider,
                // which showLogPage turns off.
                holder.divider = addTextView(context, abLayout, "", ScreenMetrics.screenWidth, 2, 0, titleHeight - 2, 1);
                holder.divider.setBackgroundColor(getResources().getColor(R.color.common_line));

                abLayout.setTag(holder);
            } else {
                abLayout = (AbsoluteLayout) v;
                holder = (ViewHolder) abLayout.getTag();
            }

            LogRecord record = items.get(i);
            final long time = record.timestamp;
            System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@time:" + time);
            String loggingTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
            holder.timeText.setText(loggingTime);
            // Type 1 gets the crash icon and every other type the repetition icon; the icon is set
            // on every bind because rows are reused.
            int id = record.type == 1 ? R.drawable.logsys_crash : R.drawable.logsys_repetition;
            holder.icon.setBackgroundResource(id);
            // A fresh listener per bind makes a reused row open the record it now shows, on a
            // detail page with the back button.
            abLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = record.loggingId;

                    showLogDetail(false, id, time);
                }
            });

            return abLayout;
        }

        /**
         * Rereads every record and redraws the list; message 6 calls it after a successful logger
         * upload.
         */
        public void reloadItems() {
            LogDatabase logDatabase = new LogDatabase(context, "log", null, 1);
            items.clear();
            items.addAll(logDatabase.queryRecords(getContext()));

            notifyDataSetChanged();
        }

        class ViewHolder
        {
            TextView icon;
            TextView timeText;
            TextView arrow;
            TextView divider;
        }
    }

    /**
     * Written by the upload callback and read by onFinish and message 4, so they describe the last
     * upload that reported a result.
     */
    private String loggingId;
    private long logTimestamp;
    private boolean uploadSucceeded = false;

    /**
     * The QR view of the detail page opened last.
     */
    private ImageView qrImage;

    private AbsoluteLayout detailLayout;
    /**
     * Scaled by screen width in initLayout and used for the list rows' arrow.
     */
    private int arrowSize;

    /**
     * Shows one upload as a dated QR code of its logging id, with a save and a share button.
     * forCrash swaps the back button for cancel and makes a save end the page through onDone; the
     * list opens it with forCrash false.
     */
    public void showLogDetail(final boolean forCrash, String loggingID, long time) {
        int buttonSize = Dimens.actionButtonSize * ScreenMetrics.screenHeight / 1136;

        // The QR code is square: the screen width less two units on each side.
        int qrSize = ScreenMetrics.screenWidth - unit * 4;
        final long logTime = time;
        String loggingTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(logTime));

        if (titleView == null) {
            initHeader();
        }

        titleView.setText(getResources().getString(R.string.Log_Title_Log));

        backButton.setVisibility(forCrash ? View.INVISIBLE : View.VISIBLE);
        cancelButton.setVisibility(forCrash ? View.VISIBLE : View.INVISIBLE);
        moreButton.setVisibility(View.INVISIBLE);

        // Same size and place as the other layers, below the header.
        detailLayout = addLayout(context, this, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleHeight, 0, titleHeight);
        detailLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
        detailLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        detailLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The area above the button row is H = screenHeight - titleHeight * 2 tall; the QR is
        // centered in it at y = (H - qrSize) / 2, and this time label sits one titleHeight above
        // that, its bottom meeting the QR's top.
        addTextView(context, detailLayout, "", getResources().getColor(R.color.common_text), ScreenMetrics.textSize, Gravity.CENTER,
                ScreenMetrics.screenWidth, titleHeight,
                0, (ScreenMetrics.screenHeight - titleHeight * 2 - qrSize) / 2 - titleHeight, 1).setText(loggingTime);

        // Starts with no image; the encoded bitmap is set only if encoding returned one.
        qrImage = addImageView(getContext(), detailLayout, 0, qrSize, qrSize, (ScreenMetrics.screenWidth - qrSize) / 2, (ScreenMetrics.screenHeight - titleHeight * 2 - qrSize) / 2, 1);
        // A null result stays null; the save button then reports failure and the share button does
        // nothing.
        final Bitmap bitmap = ScreenMetrics.qrCodeEncoder.encode(loggingID, qrSize, qrSize, false, null);
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
        }

        // The reminder fills the space under the QR down to the button row, (H - qrSize) / 2 tall.
        addTextView(context, detailLayout, getResources().getString(R.string.Log_Detail_Remind),
                getResources().getColor(R.color.common_text), ScreenMetrics.textSizeSmall,
                Gravity.CENTER_VERTICAL,
                ScreenMetrics.screenWidth - unit, (ScreenMetrics.screenHeight - titleHeight * 2 - qrSize) / 2,
                unit, (ScreenMetrics.screenHeight - titleHeight * 2 - qrSize) / 2 + qrSize, 1);

        // The button row takes the layer's last titleHeight, with a one-pixel line on top and two
        // half-width cells below it.
        BaseView buttonLayout = addLayout(context, detailLayout, screenWidth, titleHeight, 0, ScreenMetrics.screenHeight - titleHeight * 2);
        buttonLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

        addTextView(context, buttonLayout, "", screenWidth, 1, 0, 0, 1).
                setBackgroundColor(context.getResources().getColor(R.color.common_line));

        BaseView shareContainer = addLayout(context, buttonLayout, screenWidth / 2, titleHeight - 1, 0, 1);
        // Centered in its half: x = (screenWidth / 2 - buttonSize) / 2.
        Button saveButton = addButton(context, shareContainer, "", buttonSize, buttonSize, (screenWidth / 2 - buttonSize) / 2, (titleHeight - buttonSize) / 2, 1);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null) {
                    showToast(context, getResources().getString(R.string.Configure_Save_Failed));
                    return;
                }
                // The saved image is a copy of the QR with the time drawn near its top-left; the
                // QR bitmap itself stays unchanged for later taps.
                Bitmap saveBitmap = makeLabeledBitmap(getContext(), bitmap, loggingTime, ScreenMetrics.textSizeSmall, Color.BLACK, unit, unit / 2);
                String folder = ScreenMetrics.storagePath + "/" + ScreenMetrics.appFolder + "/logsys/qrcode/";

                File dir = new File(folder);
                if (!dir.exists())
                    dir.mkdirs();

                // The file is named after the log time, so saving the same upload twice writes to
                // the same file.
                String fWri = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date(logTime));
                String pw = folder + fWri + ".bmp";
                boolean isSave = saveBitmap(saveBitmap, pw);
                // The labeled copy is recycled right after writing; only the file remains.
                saveBitmap.recycle();

                showToast(context, isSave ? getResources().getString(R.string.Configure_Save_Succeed) :
                        getResources().getString(R.string.Configure_Save_Failed));

                // For a crash detail page, saving ends the page whether or not the file was
                // written.
                if (forCrash) {
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }
        });
        saveButton.setBackgroundResource(R.drawable.logger_save_selector);
        shareContainer = addLayout(context, buttonLayout, screenWidth / 2, titleHeight - 1, screenWidth / 2, 1);
        Button shareButton = addButton(context, shareContainer, "", buttonSize, buttonSize, (screenWidth / 2 - buttonSize) / 2, (titleHeight - buttonSize) / 2, 1);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null) {
                    return;
                }
                // A new preview helper per tap; onBackPressed uses the latest one.
                shareHelper = new FilePreviewView(getContext(), PrivacyLayout.this);

                String folder = ScreenMetrics.storagePath + "/" + ScreenMetrics.appFolder + "/logsys/qrcode/";
                File dir = new File(folder);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Every share writes the same share.bmp, replacing the previous one.
                String pw = folder + "share.bmp";
                Bitmap saveBitmap = makeLabeledBitmap(getContext(), bitmap, loggingTime, ScreenMetrics.textSizeSmall, Color.BLACK, unit, unit / 2);
                boolean isWri = saveBitmap(saveBitmap, pw);
                saveBitmap.recycle();

                // The preview opens only when the file was written; a failed write shows nothing.
                if (isWri) {
                    shareHelper.openImage(pw);

                    shareHelper.setCallBack(new ShareDialogView.ShareCallback() {
                        @Override
                        public void onShareType(int index) {
                            if (callback != null) {
                                callback.onShareResult(index);
                            }
                        }
                    });
                }
            }
        });
        shareButton.setBackgroundResource(R.drawable.logger_share_selector);
    }

    /**
     * Returns a copy of the bitmap with the text drawn near its top-left: textSize and
     * startPosition are in dp and converted to pixels, and the baseline y is the measured text
     * height, so the text's top lands near y 0.
     */
    public static Bitmap makeLabeledBitmap(Context context, Bitmap bitmap, String text, int textSize, int textColor, int startPosition, int endPosition) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);

        int mTextSize = dpToPx(context, textSize);
        paint.setTextSize(mTextSize);
        Rect bounds = new Rect();
        // getTextBounds measures the text's pixel box at this size, which sets the baseline.
        paint.getTextBounds(text, 0, text.length(), bounds);

        int startX = dpToPx(context, startPosition);
        int startY = bounds.height();

        return drawCenteredText(context, bitmap, text, paint, bounds, startX, startY);
    }

    /**
     * Creates the file if needed and writes it; any exception, such as a missing folder, is
     * printed and gives false.
     */
    public boolean saveBitmap(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            return writeBmpFile(bitmap, path);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the bitmap as an uncompressed 24-bit BMP (14-byte file header, 40-byte info header,
     * then bottom-up pixel rows) and registers the file with the media store. Returns false for a
     * null bitmap, an empty path or a failed write.
     */
    public boolean writeBmpFile(Bitmap bitmap, String filePath)
    {
        if (bitmap == null || filePath.equals(""))
        {
            return false;
        }

        final int width = bitmap.getWidth();

        final int height = bitmap.getHeight();

        // One packed ARGB int per pixel, filled row by row from the top.
        final int[] pixels = new int[width * height];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        final byte[] bmpData = pixelsToBmpBytes(pixels, width, height);

        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(filePath);
            fos.write(bmpFileHeader(bmpData.length));

            fos.write(bmpInfoHeader(width, height));

            fos.write(bmpData);
            fos.flush();

            // Registration runs only after a complete, flushed write.
            scanMediaFile(filePath);

        }
        catch (Exception e)
        {
            Logger.error(e.toString(), new Object[0]);
            return false;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    // A failed close is only logged, and true is still returned.
                    fos.close();
                }
                catch (IOException e)
                {
                    Logger.error(e.toString(), new Object[0]);
                }
            }
        }

        return true;
    }

    /**
     * Makes a written image visible to other apps three ways: a MediaStore row from
     * insertImageFile, a scan-file broadcast, and a MediaScannerConnection scan typed image/bmp.
     * If the file cannot be opened, the exception skips the broadcast and the scan.
     */
    public void scanMediaFile(String path) {
        try {
            insertImageFile(context.getContentResolver(), path,
                    new File(path).getName(), new File(path).getName());
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            Uri contentUri = Uri.fromFile(new File(path));
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);

            // The client's callbacks are empty, so the scan's result is not used.
            MediaScannerConnection.scanFile(context,
                    new String[] { path },
                    new String[] { "image/bmp" },
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }

                        @Override
                        public void onMediaScannerConnected() {
                        }
                    }
            );
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opening the stream first makes a missing file throw FileNotFoundException before any
     * decoding; the image itself is decoded from the path, inserted, and the decoded bitmap
     * recycled.
     */
    public String insertImageFile(ContentResolver cr, String imagePath,
                                  String name, String description) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(imagePath);
        String result = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            result = insertImage(cr, bitmap, name, description);
            bitmap.recycle();
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                Logger.info(e.toString());
            }
        }

        return result;
    }

    /**
     * Inserts a MediaStore row with title, description and the BMP mime type into the external
     * images table; returns the new row's URI as text, or null if the insert threw or returned
     * null.
     */
    public String insertImage(ContentResolver cr,
                              Bitmap source,
                              String title,
                              String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/bmp");

        Uri url = null;
        String stringUrl = null; // value to be returned

        try {
            url = cr.insert(Uri.parse("content://media/" + "external/images/media"), values);

        } catch (Exception e) {
            Log.e("heheh", "Failed to insert image", e);
            url = null;
        }

        if (url != null) {
            stringUrl = url.toString();
        }
        return stringUrl;
    }

    // 14-byte BMP file header; the size field holds the pixel data length
    private byte[] bmpFileHeader(int dataLength)
    {
        final int bmpFileHeaderLength = 14;

        final byte[] result = new byte[bmpFileHeaderLength];

        // Pixel data starts after both headers: 14 + 40 = 54.
        final int fileOffset = 54;

        int index = 0;
        // The BMP format's two signature bytes, then the size field as four little-endian bytes,
        // low byte first.
        result[index++] = 0x42;

        result[index++] = 0x4D;

        result[index++] = (byte) ((dataLength >> 0) & 0xFF);

        result[index++] = (byte) ((dataLength >> 8) & 0xFF);

        result[index++] = (byte) ((dataLength >> 16) & 0xFF);

        result[index++] = (byte) ((dataLength >> 24) & 0xFF);

        // Four reserved bytes, always zero.
        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        // The data offset, little-endian; 54 fits in the first byte, so the other three are zero.
        result[index++] = fileOffset;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        return result;
    }

    // 40-byte BITMAPINFOHEADER, 24 bits per pixel
    private byte[] bmpInfoHeader(int width, int height)
    {
        final int bmpInfoHeaderLength = 40;

        final byte[] result = new byte[bmpInfoHeaderLength];

        int index = 0;
        // The info header starts with its own length, 40.
        result[index++] = bmpInfoHeaderLength;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        // Width, then height, each as four little-endian bytes; a positive height marks bottom-up
        // rows.
        result[index++] = (byte) ((width >> 0) & 0xFF);

        result[index++] = (byte) ((width >> 8) & 0xFF);

        result[index++] = (byte) ((width >> 16) & 0xFF);

        result[index++] = (byte) ((width >> 24) & 0xFF);

        result[index++] = (byte) ((height >> 0) & 0xFF);

        result[index++] = (byte) ((height >> 8) & 0xFF);

        result[index++] = (byte) ((height >> 16) & 0xFF);

        result[index++] = (byte) ((height >> 24) & 0xFF);

        // One color plane, followed by the bit count.
        result[index++] = 0x01;

        result[index++] = 0x00;

        result[index++] = 0x18;

        result[index++] = 0x00;

        // Compression 0 means uncompressed; it is followed by an image size of zero, which the
        // format allows for uncompressed data.
        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = (byte) 0xE0;

        result[index++] = 0x01;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x02;

        result[index++] = 0x03;

        result[index++] = 0x00;

        result[index++] = 0x00;

        // Color counts of zero, as a 24-bit image has no palette.
        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        result[index++] = 0x00;

        return result;
    }

    // rows bottom-up, each pixel as B, G, R
    private byte[] pixelsToBmpBytes(int[] pixels, int width, int height)
    {
        // size is width * height, the array allocated in writeBmpFile.
        int size = pixels.length;

        // Three bytes per pixel, matching the 24-bit depth declared in bmpInfoHeader, with each
        // row padded to a multiple of 4 bytes.
        int rowPadding = (4 - width * 3 % 4) % 4;
        byte[] data = new byte[(width * 3 + rowPadding) * height];

        // row starts at the last pixel and steps back one row per pass; it always holds the index
        // of that row's last pixel.
        int sizeIndex = size - 1;

        // Walks the pixel array from its last row to its first, because the positive height in the
        // info header makes BMP read rows bottom-up. For width 3 and height 2, the first pass
        // copies pixels 3 to 5 and the second pixels 0 to 2, each row padded by 3 bytes to 12,
        // filling all 24 bytes.
        for (int row = sizeIndex, bmpIndex = 0; row >= 0; row -= width)
        {
            // First pixel index of the current row, so the inner loop copies the row left to
            // right.
            int start = row - width + 1;

            for (int column = start; column <= row; column++, bmpIndex += 3)
            {
                // Android color ints are packed as 0xAARRGGBB, so the low byte is blue, the next
                // green and the next red, written in the B, G, R order BMP expects; alpha is
                // dropped.
                data[bmpIndex] = (byte) (pixels[column]);
                data[bmpIndex + 1] = (byte) (pixels[column] >> 8);
                data[bmpIndex + 2] = (byte) (pixels[column] >> 16);
            }
            // Skips over the padding bytes, which are already zero in the new array.
            bmpIndex += rowPadding;
        }

        return data;
    }

    /**
     * Multiplies by the display density and adds 0.5 to round to the nearest pixel, e.g. 14 dp at
     * density 2.75 gives 38.5 + 0.5 = 39.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Draws the text at startX, startY on a copy of the bitmap; a bitmap with no config is copied
     * as ARGB_8888.
     */
    private static Bitmap drawCenteredText(Context context, Bitmap bitmap, String text, Paint paint, Rect r, int startX, int startY) {
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Copying with true gives a mutable bitmap, which a Canvas needs, and leaves the caller's
        // bitmap unchanged.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, startX, startY, paint);

        return bitmap;
    }

    /**
     * Runs for the prompt's end button. It re-reads the saved agreement. If accepted, it shows the
     * detail page for the last upload when that upload succeeded and otherwise ends the page; if
     * not accepted, it asks again and either re-uploads the crash log or discards it.
     */
    @Override
    public void onFinish(int msgId) {
        if (callback != null) {
            callback.onRetry();
        }

        // Refreshed on each call and kept until the next one, so every later crash result sends
        // message 4 while consent was missing here.
        privacyAccepted = ScreenMetrics.privacyAgreement;
        if (privacyAccepted) {
            if (uploadSucceeded) {
                showLogDetail(true, loggingId, logTimestamp);
            } else if (callback != null) {
                callback.onDone();
            }
        } else {
            // No back button: goBack ignores presses while agreementLayout stays set, and
            // returnLogMo true keeps the reject button from releasing the WebView itself.
            showAgreement(false, false, true);
            setOnPrivacyAgreementListener(new PrivacyListener() {
                @Override
                public void onResult(boolean accept) {
                    if (accept) {
                        uploadLog(1);
                    } else {
                        // Rejecting runs clearCrashLogs, ends the page and only then releases the
                        // WebView.
                        clearCrashLogs();

                        if (callback != null) {
                            callback.onDone();
                        }

                        releaseWebView();
                    }
                }
            });
        }
    }

    /**
     * The prompt's left button: runs clearCrashLogs without sending anything and ends the page.
     */
    @Override
    public void onStart(int msgId) {
        clearCrashLogs();

        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Destroys the WebView and clears the field, so later calls do nothing; the agreement buttons,
     * the failure and timeout messages and onDestroy all call it.
     */
    private void releaseWebView() {
        if (webView != null) {
            Logger.info("@@@@@@@@@@@@@@@ReleaseWebView");

            webView.destroy();
            webView = null;
        }
    }
};
