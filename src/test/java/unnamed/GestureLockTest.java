/*
 * Robolectric tests of the pattern lock that MainViewActivity shows at start. setUp resets the
 * process through DevicePagesTest.freshProcess and stores the encoded pattern "0125" as the device
 * manager's gesture code. start builds the activity and runs the main looper so the lock is on
 * screen. draw finds the first GesturePassWordView under a view and sends one continuous stroke
 * through the given dots. The tests then check activity.gestureView: null once the lock opens,
 * still set while GestureErrorTracker refuses tries.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static unnamed.DevicePagesTest.all;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.GesturePassWordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The gesture lock asked at start, with its lockout after wrong patterns. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    @Before
    public void setUp() {
        DevicePagesTest.freshProcess();
        // What the local settings page stores when a pattern is set.
        ScreenMetrics.deviceManager.setGestureCode(new PasswordCodec().encode("0125", ""));
    }

    private static MainViewActivity start() {
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        // Runs the tasks posted during setup, so gestureView is already in place when a test reads
        // it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Draws pattern (dot numbers 0-8, row by row) on the pattern pad shown in root. */
    static void draw(android.view.View root, String pattern) {
        GesturePassWordView pad = all(root, GesturePassWordView.class, new ArrayList<GesturePassWordView>()).get(0);
        // The dots sit in a centred square of the pad's shorter side, split into three cells each
        // way: a 300 by 400 pad gives side 300 and cells of 100.
        float side = Math.min(pad.getWidth(), pad.getHeight());
        float cell = side / 3f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int dot = pattern.charAt(i) - '0';
            // Dot 5 in that pad is column 2, row 1: x = 0 + 200 + 50 = 250, y = 50 + 100 + 50 =
            // 200, the centre of its cell.
            float x = (pad.getWidth() - side) / 2f + cell * (dot % 3) + cell / 2f;
            float y = (pad.getHeight() - side) / 2f + cell * (dot / 3) + cell / 2f;
            // Only the first dot is a press; the others are moves, so all dots form one stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            // The release comes at the last dot's point and ends the stroke.
            if (i == pattern.length() - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRightPatternOpensTheLockAtStart() {
        MainViewActivity activity = start();
        assertNotNull(activity.gestureView);

        draw(activity.gestureView, "0125");
        // A null gestureView means the lock was taken off the screen.
        assertNull(activity.gestureView);
    }

    @Test
    public void threeWrongPatternsLockOutEvenTheRightOne() {
        MainViewActivity activity = start();
        draw(activity.gestureView, "3456");
        draw(activity.gestureView, "3456");
        draw(activity.gestureView, "3456");
        // Three wrong strokes use up every try the tracker allows.
        assertFalse(GestureErrorTracker.getInstance().canTry());

        draw(activity.gestureView, "0125");
        // During the lockout even the stored pattern leaves the lock shown.
        assertNotNull(activity.gestureView);
    }
}
