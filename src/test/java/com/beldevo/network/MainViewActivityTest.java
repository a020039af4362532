/*
 * Builds MainViewActivity through create, start and resume, then checks two things: its root
 * layout is the content view's first child, and startup filled the ScreenMetrics globals from the
 * display and the app's config.
 */
package com.beldevo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ScreenMetrics;

@RunWith(RobolectricTestRunner.class)
public class MainViewActivityTest {

    @Test
    public void startsWithScreenGlobalsAndShowsItsRootPage() {
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.rootLayout, content.getChildAt(0));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ScreenMetrics.screenWidth);
        // shortSide is only required to be set, not to be a fixed size.
        assertTrue(ScreenMetrics.shortSide > 0);
        // AppConfigLoader found this package in res/xml/custom.xml.
        assertEquals("DVRClient/share", ScreenMetrics.sharePath);
    }
}
