/*
 * Turns accelerometer events into above-threshold or below-threshold samples kept in a sliding
 * time window, and reports a shake after two consecutive events in which the window looks shaken.
 * On a shake it unregisters the sensor, calls the listener, clears the window, sends message 1000
 * to the handler and starts a cooldown during which events are ignored. Samples come from a small
 * free-list pool so that steady sensor traffic creates few objects.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor accelerometer;

    private Handler handler;
    private ShakeListener listener;

    private int threshold;
    private int shakeCount;

    private boolean cooldown;
    private long lastShakeTime;

    /**
     * Holds the recent samples; timestamps are SensorEvent nanoseconds.
     */
    private SampleWindow window = new SampleWindow();

    private void unregisterSensor() {
        if (accelerometer != null) {
            // Clearing the field makes a second call do nothing.
            sensorManager.unregisterListener(this, accelerometer);
            accelerometer = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean active = isAboveThreshold(event);

        long time = event.timestamp;

        // While cooling down, events within 2000L timestamp units of the last shake are dropped;
        // the first later event clears the flag and is handled normally.
        if (cooldown) {
            if ((time - lastShakeTime) < 2000L)
                return;

            cooldown = false;
        }

        window.add(time, active);

        if (window.isShaking()) {
            shakeCount++;
            // Two shaken readings in a row are required; any calm reading in between resets the
            // count to zero.
            if (shakeCount == 2) {
                unregisterSensor();
                cooldown = true;
                lastShakeTime = time;
                listener.onShake();
                window.clear();
                shakeCount = 0;
                handler.sendEmptyMessage(1000);
            }
        }
        else {
            shakeCount = 0;
        }
    }

    private boolean isAboveThreshold(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Comparing squared lengths avoids a square root; e.g. with threshold 13 the limit is 169,
        // and a reading of (9, 9, 3) gives 171 and counts as active.
        double lengthSquared = x * x + y * y + z * z;
        return lengthSquared > threshold*threshold;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Simple sample pool used to reduce garbage
    static class SamplePool {
        private Sample head;

        /**
         * Pops a recycled sample from the free list, or allocates one when the list is empty.
         */
        Sample obtain() {
            Sample sample = head;
            if (sample == null) {
                sample = new Sample();
            } else {
                head = sample.next;
            }
            return sample;
        }

        void recycle(Sample sample) {
            // Pushes the sample onto the front of the free list; the caller must not use it
            // afterwards.
            sample.next = head;
            head = sample;
        }
    }

    // Threshold sensor sample
    static class Sample {
        long timestamp;
        boolean active;
        Sample next;
    }

    // Manages a sliding window of sensor samples
    static class SampleWindow {
        private Sample oldest;
        private Sample newest;
        private int size;
        private int activeCount;
        private SamplePool pool = new SamplePool(); // Sample pool used to reduce garbage

        void add(long time, boolean active) {
            // Samples older than 0.5 s (500,000,000 ns) are dropped before the new one is
            // appended.
            trimBefore(time - 500000000); // Clear samples older than 0.5 seconds
            Sample sample = pool.obtain(); // Reuse a recycled sample if one is available
            sample.timestamp = time;
            sample.active = active;
            sample.next = null;
            if (newest != null)
                newest.next = sample;
            newest = sample;
            if (oldest == null)
                oldest = sample;
            size++;
            if (active)
                activeCount++;
        }

        void clear() {
            while (oldest != null) {
                Sample sample = oldest;
                oldest = sample.next;
                pool.recycle(sample);
            }
            newest = null;
            size = 0;
            activeCount = 0;
        }

        void trimBefore(long time) {
            // Trimming runs only while 4 or more samples remain, so at least 3 are kept even when
            // all are old.
            while (size >= 4 && oldest != null && (time - oldest.timestamp) > 0) {
                Sample old = oldest;
                if (old.active)
                    activeCount--;
                size--;
                oldest = old.next;
                if (oldest == null)
                    newest = null;
                pool.recycle(old);
            }
        }

        boolean isShaking() {
            // Shaking needs the window to span at least 125 ms and about three quarters of the
            // samples to be active; e.g. 10 samples need 5 + 2 = 7 active.
            return newest != null
                    && oldest != null
                    && newest.timestamp - oldest.timestamp >= 125000000
                    && activeCount >= (size >> 1) + (size >> 2);
        }
    }
}
