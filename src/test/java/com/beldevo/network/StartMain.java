package com.beldevo.network;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.RecorderStandIn;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start, not a test: starts the device stand-in and MainViewActivity as Android
 * would, lets the main looper run, and saves what the screen shows to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        RecorderStandIn device = new RecorderStandIn();
        System.out.println("device stand-in at " + device.getAddress());
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        save(activity.getWindow().getDecorView(), "main");
    }

    static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name + ".png").getAbsolutePath());
    }
}
