package com.beldevo.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The talk panel's volume line: a row of bars whose heights follow the last volumes given to
 * setVolume (in dB, 0 to 100), newest at the right.
 */
public class VoiceLineView extends View {
    private static final int BARS = 24;
    private final double[] levels = new double[BARS];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VoiceLineView(Context context) {
        super(context);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Adds a volume in dB (clamped to 0..100) as the newest bar. */
    public void setVolume(double db) {
        System.arraycopy(levels, 1, levels, 0, BARS - 1);
        levels[BARS - 1] = Math.max(0, Math.min(100, db));
        postInvalidate();
    }

    /** Clears the line back to silence. */
    public void reset() {
        java.util.Arrays.fill(levels, 0);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float step = (float) w / BARS;
        for (int i = 0; i < BARS; i++) {
            // Silence still shows a thin line across the middle.
            float bar = Math.max(2, (float) (h * levels[i] / 100));
            float x = i * step + step / 4;
            canvas.drawRect(x, (h - bar) / 2, x + step / 2, (h + bar) / 2, paint);
        }
    }
}
