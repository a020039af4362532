package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * The motion area editor over a channel's picture (the alarm page): a grid of rows by columns
 * whose watched cells are shaded; dragging across cells sets them to the opposite of the first
 * cell touched. The cells are read and given as AreaSetting's row masks (an int per row, bit c
 * for column c).
 */
public class MotionAreaView extends View {
    private int rows = 1;
    private int columns = 1;
    private boolean[][] cells = new boolean[1][1];
    private final Paint paint = new Paint();
    /** What a drag sets the cells it crosses to. */
    private boolean dragValue;

    public MotionAreaView(Context context) {
        super(context);
    }

    public void setGrid(int rows, int columns) {
        this.rows = Math.max(1, Math.min(32, rows));
        this.columns = Math.max(1, Math.min(32, columns));
        cells = new boolean[this.rows][this.columns];
        invalidate();
    }

    /** Reads the row masks from stream. */
    public void setValues(InputStream stream) {
        try {
            for (int r = 0; r < rows; r++) {
                int mask = stream.read() | stream.read() << 8 | stream.read() << 16 | stream.read() << 24;
                for (int c = 0; c < columns; c++) {
                    cells[r][c] = (mask >> c & 1) == 1;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        invalidate();
    }

    /** The row masks, 32 rows of 4 bytes. */
    public byte[] getValues() {
        byte[] data = new byte[32 * 4];
        for (int r = 0; r < rows; r++) {
            int mask = 0;
            for (int c = 0; c < columns; c++) {
                if (cells[r][c]) {
                    mask |= 1 << c;
                }
            }
            ByteUtil.writeInt(mask, data, r * 4);
        }
        return data;
    }

    public boolean isCellSet(int row, int column) {
        return cells[row][column];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = (float) getWidth() / columns;
        float h = (float) getHeight() / rows;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                if (cells[r][c]) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0x55FF0000);
                    canvas.drawRect(c * w, r * h, (c + 1) * w, (r + 1) * h, paint);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(c * w, r * h, (c + 1) * w, (r + 1) * h, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        int c = (int) (event.getX() * columns / getWidth());
        int r = (int) (event.getY() * rows / getHeight());
        if (r < 0 || r >= rows || c < 0 || c >= columns) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragValue = !cells[r][c];
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            cells[r][c] = dragValue;
            invalidate();
        }
        return true;
    }
}
