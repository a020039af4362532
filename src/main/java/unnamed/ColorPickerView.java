package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/** The picture editor's colour strip (ImageEditView's colour panels): a tap or drag along it picks a hue. */
public class ColorPickerView extends View {
	public interface ColorListener {
		void onColorPicked(int color);
	}

	private final ColorListener listener;
	private final Paint paint = new Paint();
	private boolean horizontal = true;

	public ColorPickerView(Context context, ColorListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * The strip is w x h at (x, y) of its panel, that is at (screenX, screenY) of the editor it is shown in;
	 * it runs along the panel (across in portrait).
	 */
	public void layout(int w, int h, int x, int y, boolean portrait, int screenX, int screenY) {
		horizontal = portrait;
		setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, screenX, screenY));
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		}
		paint.setShader(new LinearGradient(0, 0, portrait ? w : 0, portrait ? 0 : h, hues, null, Shader.TileMode.CLAMP));
		invalidate();
	}

	/** Takes the strip off the editor. */
	public void detach(ViewGroup editor) {
		editor.removeView(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float along = horizontal ? event.getX() / Math.max(1, getWidth()) : event.getY() / Math.max(1, getHeight());
		listener.onColorPicked(Color.HSVToColor(new float[] { Math.max(0f, Math.min(1f, along)) * 360f, 1f, 1f }));
		return true;
	}
}
