package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.beldevo.image.edit.ImageEditorView;

/**
 * A tool of the picture editor (CropTool, TextWatermarkEditor): ImageEditorView hands it the picture, its size,
 * its drawing and the touches on it. A tool that does not follow the second finger leaves those hooks empty.
 */
public interface EditorListener {
	void setBitmap(Bitmap bitmap);

	void draw(ImageEditorView view, Canvas canvas);

	void setViewSize(int width, int height, boolean small);

	void onTouchDown(ImageEditorView view, MotionEvent event);

	void onTouchMove(ImageEditorView view, MotionEvent event);

	void onTouchUp(ImageEditorView view, MotionEvent event);

	/** A finger more or fewer on the picture. */
	default void onPointerChange(ImageEditorView view, MotionEvent event) {
	}

	/** A move, after onTouchMove, for a tool that follows the drag or pinch there. */
	default void onGestureEvent(ImageEditorView view, MotionEvent event) {
	}

	default void onTouchPointerDown(ImageEditorView view, MotionEvent event) {
	}

	default void onTouchPointerUp(ImageEditorView view, MotionEvent event) {
	}
}
