package standin;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The phone's clock, a stand-in for Robolectric's (a host setting, given with
 * {@code @Config(shadows = PhoneClock.class)}): SystemClock.sleep sleeps the thread that calls it,
 * as on a phone. Robolectric's own sleep returns at once and moves the main looper's time on
 * instead, so the device's socket threads, which sleep 1 ms a turn, run its clock on by minutes a
 * second and the app's timers (the saved tip's 4 s) run out as soon as they are set.
 */
@Implements(SystemClock.class)
public class PhoneClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Resetter
    public static void reset() {
        ShadowPausedSystemClock.reset();
    }
}
