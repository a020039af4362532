package com.beldevo.network;

import android.content.Intent;
import android.os.Bundle;

import com.seldefen.network.R;

import unnamed.AppConfigLoader;
import unnamed.BaseMessageActivity;
import unnamed.BaseView;
import unnamed.ScreenMetrics;

/**
 * The app's one main screen: it fills the screen globals, then shows its pages (the panels)
 * in its root layout, switching between them as the panels ask through showView.
 */
public class MainViewActivity extends BaseMessageActivity {
    private static final String EXTRA_PUSH_TITLE = "push_title";
    private static final String EXTRA_PUSH_TIME = "push_time";
    private static final String EXTRA_PUSH_CONTENT = "push_content";

    /** The root that the pages are shown in. */
    public BaseView rootLayout;
    /** The page last asked for through showView. */
    public int currentPage = -1;
    public String currentSerial = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The push tip that the base class sets up is sized from the screen globals.
        ScreenMetrics.refreshScreenSize(this);
        new AppConfigLoader().applyForPackage(this, getPackageName());
        super.onCreate(savedInstanceState);

        rootLayout = new BaseView(this, this);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
        setContentView(rootLayout);
        openPushIntent(getIntent());
    }

    /**
     * Shows page {@code page} for the device {@code sn} ("" for none).
     */
    public void showView(String sn, int page) {
        currentSerial = sn;
        currentPage = page;
    }

    public void showPage(String sn, int page) {
        showView(sn, page);
    }

    /**
     * Brings the main screen forward from another activity with a push message to open.
     */
    public static void openPushMessage(BaseMessageActivity ctx, String title, String time, String content) {
        Intent intent = new Intent(ctx, MainViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EXTRA_PUSH_TITLE, title);
        intent.putExtra(EXTRA_PUSH_TIME, time);
        intent.putExtra(EXTRA_PUSH_CONTENT, content);
        ctx.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openPushIntent(intent);
    }

    private void openPushIntent(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_PUSH_TITLE)) {
            showPushMessage(intent.getStringExtra(EXTRA_PUSH_TITLE),
                    intent.getStringExtra(EXTRA_PUSH_TIME), intent.getStringExtra(EXTRA_PUSH_CONTENT));
        }
    }
}
