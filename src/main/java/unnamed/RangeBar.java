package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The clip editor's range bar: frames 0..max along a track, a start and an end handle that a drag
 * moves (the clip is the frames between them) and the frame being played. The handles hang half
 * their width outside the track (getInvisibleWidth).
 */
public class RangeBar extends View {
    public interface RangeListener {
        /** A handle was dragged; done once the finger is lifted. */
        void onRangeChanged(int startIndex, int endIndex, boolean done);
    }

    private final Paint paint = new Paint();
    private final RangeListener listener;
    private int maxProgress, startIndex, endIndex, position;
    private boolean draggingStart;

    public RangeBar(Context context, RangeListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setMaxProgress(int max) {
        maxProgress = Math.max(max, 0);
        startIndex = 0;
        invalidate();
    }

    public void setEndIndex(int index) {
        endIndex = Math.min(Math.max(index, startIndex), maxProgress);
        invalidate();
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /** Shows index as the frame played; a jump (seek) keeps it inside the range. */
    public void seekTo(int index, boolean seek) {
        position = seek ? Math.min(Math.max(index, startIndex), endIndex) : index;
        postInvalidate();
    }

    public void reset() {
        startIndex = 0;
        endIndex = maxProgress;
        position = 0;
        postInvalidate();
    }

    public void relayout() {
        requestLayout();
        invalidate();
    }

    /** Half a handle's width: how far each handle reaches past the track's ends. */
    public int getInvisibleWidth() {
        return getHeight() / 4;
    }

    private float toX(int index) {
        int edge = getInvisibleWidth();
        return edge + (getWidth() - 2f * edge) * index / Math.max(maxProgress, 1);
    }

    private int toIndex(float x) {
        int edge = getInvisibleWidth();
        int index = Math.round((x - edge) * maxProgress / Math.max(getWidth() - 2f * edge, 1));
        return Math.min(Math.max(index, 0), maxProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        int edge = getInvisibleWidth();
        paint.setColor(Color.GRAY);
        canvas.drawRect(edge, h / 3f, getWidth() - edge, h * 2 / 3f, paint);
        paint.setColor(Color.rgb(0xE0, 0xB0, 0x00));
        canvas.drawRect(toX(startIndex), h / 3f, toX(endIndex), h * 2 / 3f, paint);
        canvas.drawRect(toX(startIndex) - edge, 0, toX(startIndex) + edge, h, paint);
        canvas.drawRect(toX(endIndex) - edge, 0, toX(endIndex) + edge, h, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(toX(position) - 1, 0, toX(position) + 1, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = toIndex(event.getX());
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            draggingStart = Math.abs(event.getX() - toX(startIndex)) <= Math.abs(event.getX() - toX(endIndex));
            return true;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            if (draggingStart) {
                startIndex = Math.min(index, endIndex);
            } else {
                endIndex = Math.max(index, startIndex);
            }
            invalidate();
            if (listener != null) {
                listener.onRangeChanged(startIndex, endIndex, event.getAction() == MotionEvent.ACTION_UP);
            }
            return true;
        }
        return false;
    }
}
