package com.beldevo.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.BaseActivity;
import unnamed.LocalImageManagePanel;
import unnamed.PlaybackView;

/**
 * The local files (LocalImageManagePanel): the snapshots and recordings the live and playback
 * pages saved, by day; opened from the main menu's file manager and the playback page.
 */
public class FileManagerActivity extends BaseActivity {
    /** Where the local files were entered from: 1 the live page, 2 the playback page. */
    static int entryMode = 1;

    public LocalImageManagePanel panel;

    public static void setEntryMode(Context context, int mode) {
        entryMode = mode;
    }

    /** Opens the local files, entered from mode's page (setEntryMode). */
    public static void open(Context context, int mode) {
        setEntryMode(context, mode);
        context.startActivity(new Intent(context, FileManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        refreshSystemUi();
        panel = new LocalImageManagePanel(this);
        panel.getImageListView().setImageClickListener(new ImageListView.onImageClickListener() {
            @Override
            public void onImageClick(int group, int position) {
                PlaybackView.open(panel, panel.getImageListView().imageDayItems.get(group).mList, position);
            }
        });
        setContentView(panel);
    }

    /** Back goes to the viewer while it is open over the list, else to the list. */
    @Override
    public void onBackPressed() {
        android.view.View top = panel.getChildAt(panel.getChildCount() - 1);
        if (top instanceof PlaybackView) {
            ((PlaybackView) top).onPressBack();
        } else {
            panel.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        panel.onDestroy();
        super.onDestroy();
    }
}
