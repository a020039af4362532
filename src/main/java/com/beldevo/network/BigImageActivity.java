/*
 * Builds its layout in code: a title bar with a close button, the file's name and a delete button,
 * above an image that fills the rest, loaded from the "path" extra. start supplies the three
 * extras that onCreate reads. A tap on either button finishes the activity. For the delete button,
 * the broadcast goes out only when CommonUtils.deleteMediaFile reports success.
 */
package com.beldevo.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldefen.network.R;

import unnamed.BaseActivity;
import unnamed.CommonUtils;

/**
 * A local picture (a recording: its cover) shown over the screen with its name; when it may be
 * deleted, the delete button deletes the file and broadcasts "delete.img.video" with its path
 * (imgPath), so that the lists showing it drop it.
 */
public class BigImageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeButton;
    private ImageView deleteButton;
    private String path;

    /**
     * A missing canDelete extra reads as false in onCreate, which hides the delete button.
     */
    public static void start(Context context, String path, String name, boolean canDelete) {
        context.startActivity(new Intent(context, BigImageActivity.class).putExtra("path", path)
                .putExtra("name", name).putExtra("canDelete", canDelete));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        refreshSystemUi();
        path = getIntent().getStringExtra("path");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
        // 44 dp in pixels, used as the bar's height and both buttons' width. At density 3.0 this
        // is 132 px.
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        closeButton = new ImageView(this);
        closeButton.setImageResource(R.drawable.returnbtn_white);
        bar.addView(closeButton, size, size);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("name"));
        title.setTextColor(getResources().getColor(R.color.common_title_text));
        title.setGravity(android.view.Gravity.CENTER);
        // Width 0 with weight 1 gives the title all the width left between the two square buttons,
        // so its text centres there.
        bar.addView(title, new LinearLayout.LayoutParams(0, size, 1));
        deleteButton = new ImageView(this);
        deleteButton.setImageResource(R.drawable.devicemanager_delete);
        // INVISIBLE rather than GONE keeps the button's space, so the title stays centred whether
        // or not deletion is allowed.
        deleteButton.setVisibility(getIntent().getBooleanExtra("canDelete", false) ? View.VISIBLE : View.INVISIBLE);
        bar.addView(deleteButton, size, size);
        root.addView(bar);
        ImageView image = new ImageView(this);
        // -1 is MATCH_PARENT. A height of 0 with weight 1 makes the image fill the height left
        // below the bar.
        root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
        CommonUtils.displayThumbnail(path, image);
        setContentView(root);
        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Because of the && order, deleteMediaFile runs only for the delete button. setPackage
        // keeps the broadcast inside this app.
        if (v == deleteButton && CommonUtils.deleteMediaFile(path)) {
            sendBroadcast(new Intent("delete.img.video").putExtra("imgPath", path).setPackage(getPackageName()));
        }
        // Reached for both buttons, so the screen also closes when the deletion fails.
        finish();
    }
}
