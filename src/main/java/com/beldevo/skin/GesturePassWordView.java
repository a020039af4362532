package com.beldevo.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.seldefen.network.R;

import java.util.ArrayList;

import unnamed.BaseView;

/**
 * The 3x3 pad a gesture password is drawn on: the finger links dots, and on lifting it the dots
 * linked, in order, are the password ("0".."8" per dot, row by row from the top left). A pattern
 * of fewer than MIN_POINTS dots is refused with a message to the owner page (showGestureError).
 */
public class GesturePassWordView extends View {
    /** The fewest dots a password links. */
    public static final int MIN_POINTS = 4;
    /** How long a refused pattern stays drawn in the error colour, in ms. */
    private static final int ERROR_SHOW_MS = 1000;

    /** Told of a gesture drawn on the pad. */
    public interface OnCompleteListener {
        /** A pattern of at least MIN_POINTS dots was drawn; password lists its dots in order. */
        void onGestureComplete(String password);

        /** A finger went down on the pad. */
        void onGestureStart();

        /** The touch was taken away from the pad before the finger lifted. */
        void onGestureCancel();
    }

    private final BaseView owner;
    private OnCompleteListener listener;
    /** Centres of the nine dots, x and y, and the radius of their rings. */
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float radius;
    /** The dots linked by the finger on the pad now, in order. */
    private final ArrayList<Integer> touched = new ArrayList<Integer>();
    /** The dots of the last pattern drawn, shown again in the error colour by showErrorState. */
    private final ArrayList<Integer> lastPattern = new ArrayList<Integer>();
    private boolean drawing = false;
    private boolean errorShown = false;
    private boolean touchEnabled = true;
    private float fingerX;
    private float fingerY;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable clearError = new Runnable() {
        @Override
        public void run() {
            errorShown = false;
            lastPattern.clear();
            invalidate();
        }
    };

    /** owner is the page the pad is on; it is told of a pattern too short (showGestureError). */
    public GesturePassWordView(Context context, BaseView owner) {
        super(context);
        this.owner = owner;
        ringPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Places the dots in the pad's size (its layout params' size until it is laid out). */
    public void initView() {
        int w = getWidth();
        int h = getHeight();
        if ((w == 0 || h == 0) && getLayoutParams() != null) {
            w = getLayoutParams().width;
            h = getLayoutParams().height;
        }
        placeDots(w, h);
    }

    private void placeDots(int w, int h) {
        float side = Math.min(w, h);
        float cell = side / 3f;
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        radius = cell * 0.3f;
        for (int i = 0; i < 9; i++) {
            centerX[i] = left + cell * (i % 3) + cell / 2f;
            centerY[i] = top + cell * (i / 3) + cell / 2f;
        }
        ringPaint.setStrokeWidth(Math.max(2f, radius / 12f));
        linePaint.setStrokeWidth(Math.max(3f, radius / 5f));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeDots(w, h);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /** Clears the dots linked, so that the pad shows no pattern (a pattern shown as refused stays until its time is up). */
    public void clearTouchedPoints() {
        touched.clear();
        drawing = false;
        invalidate();
    }

    /** Shows the last pattern drawn in the error colour for a moment, then clears the pad. */
    public void showErrorState() {
        removeCallbacks(clearError);
        errorShown = !lastPattern.isEmpty();
        invalidate();
        postDelayed(clearError, ERROR_SHOW_MS);
    }

    /** Whether the pad takes touches (off while the lock is locked out). */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (!enabled) {
            clearTouchedPoints();
        }
    }

    /** The dot under (x, y), or -1. */
    private int dotAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    /** Links dot i; a dot lying straight between the last one linked and i is linked first. */
    private void link(int i) {
        if (touched.contains(i)) {
            return;
        }
        if (!touched.isEmpty()) {
            int last = touched.get(touched.size() - 1);
            int row = i / 3 + last / 3;
            int col = i % 3 + last % 3;
            if (row % 2 == 0 && col % 2 == 0) {
                int middle = row / 2 * 3 + col / 2;
                if (!touched.contains(middle)) {
                    touched.add(middle);
                }
            }
        }
        touched.add(i);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return true;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearError);
                errorShown = false;
                lastPattern.clear();
                touched.clear();
                drawing = true;
                if (listener != null) {
                    listener.onGestureStart();
                }
                int first = dotAt(fingerX, fingerY);
                if (first != -1) {
                    link(first);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    int dot = dotAt(fingerX, fingerY);
                    if (dot != -1) {
                        link(dot);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    finishGesture();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    clearTouchedPoints();
                    if (listener != null) {
                        listener.onGestureCancel();
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** The finger lifted: a long enough pattern goes to the listener, a short one is refused. */
    private void finishGesture() {
        drawing = false;
        lastPattern.clear();
        lastPattern.addAll(touched);
        if (touched.isEmpty()) {
            return;
        }
        if (touched.size() < MIN_POINTS) {
            touched.clear();
            if (owner != null) {
                owner.showGestureError(getResources().getString(R.string.GesturePsw_Too_Short, MIN_POINTS));
            }
            showErrorState();
            return;
        }
        StringBuilder password = new StringBuilder();
        for (int dot : touched) {
            password.append(dot);
        }
        if (listener != null) {
            listener.onGestureComplete(password.toString());
        } else {
            clearTouchedPoints();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearError);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayList<Integer> shown = errorShown ? lastPattern : touched;
        int color = getResources().getColor(errorShown ? R.color.gesture_circle_error : R.color.gesture_circle_selected);
        linePaint.setColor(color);
        for (int i = 1; i < shown.size(); i++) {
            int a = shown.get(i - 1);
            int b = shown.get(i);
            canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], linePaint);
        }
        if (drawing && !shown.isEmpty()) {
            int last = shown.get(shown.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], fingerX, fingerY, linePaint);
        }
        int normal = getResources().getColor(R.color.gesture_circle_normal);
        for (int i = 0; i < 9; i++) {
            boolean on = shown.contains(i);
            ringPaint.setColor(on ? color : normal);
            canvas.drawCircle(centerX[i], centerY[i], radius, ringPaint);
            dotPaint.setColor(on ? color : normal);
            canvas.drawCircle(centerX[i], centerY[i], on ? radius / 3f : radius / 6f, dotPaint);
        }
    }
}
