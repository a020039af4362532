package com.beldevo.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.AbstractMap;
import java.util.Map;

import unnamed.EditorListener;
import unnamed.EditorViewport;

/**
 * The picture editor's canvas (ImageEditView): shows the picture being edited fitted in its viewport, or hands
 * drawing and touches to the open tool (CropTool, TextWatermarkEditor). A tool's result, a turn or a flip becomes
 * the picture; reset goes back to the original, the picture last opened or saved.
 */
public class ImageEditorView extends View {
	/** Told when the watermark's text is tapped, to edit it. */
	public interface TextClickListener {
		void onTextClick(String text);
	}

	public TextClickListener textClickListener;
	private Bitmap originalBitmap;
	private Bitmap bitmap;
	private EditorListener tool;
	private EditorViewport viewport;

	public ImageEditorView(Context context) {
		super(context);
	}

	/** A new picture to edit, which is also the original reset goes back to. */
	public void setBitmap(Bitmap bitmap) {
		originalBitmap = bitmap;
		this.bitmap = bitmap;
		invalidate();
	}

	public void setOriginaBitmap(Bitmap bitmap) {
		originalBitmap = bitmap;
	}

	/** The picture as edited so far (key: whether it differs from the original). */
	public Map.Entry<Boolean, Bitmap> getBitmapCopy() {
		return new AbstractMap.SimpleImmutableEntry<Boolean, Bitmap>(bitmap != originalBitmap, bitmap.copy(Bitmap.Config.ARGB_8888, true));
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Makes edited the picture. */
	public void commit(Bitmap edited) {
		bitmap = edited;
		refresh();
	}

	/** Turns or flips the picture by matrix. */
	public void transform(Matrix matrix) {
		commit(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}

	public void refresh() {
		if (tool != null) {
			tool.setBitmap(bitmap);
		}
		invalidate();
	}

	/** Closes the tool, dropping what it did not hand on. */
	public void reset() {
		tool = null;
		invalidate();
	}

	/** Opens tool on the picture. */
	public void setTool(EditorListener tool) {
		this.tool = tool;
		invalidate();
	}

	public void setViewport(EditorViewport viewport) {
		this.viewport = viewport;
		invalidate();
	}

	/** Sets the canvas to w x h at (x, y); the open tool fits itself to the new size. */
	public void setLayout(int w, int h, int x, int y, boolean portrait) {
		setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		if (tool != null) {
			tool.setViewSize(w, h, portrait);
		}
		viewport = new EditorViewport(this, w, h);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (tool != null) {
			tool.draw(this, canvas);
		} else if (bitmap != null && viewport != null) {
			canvas.drawBitmap(bitmap, viewport.fit(bitmap), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tool == null || !isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				tool.onTouchDown(this, event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				tool.onPointerChange(this, event);
				tool.onTouchPointerDown(this, event);
				break;
			case MotionEvent.ACTION_MOVE:
				tool.onTouchMove(this, event);
				tool.onGestureEvent(this, event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				tool.onPointerChange(this, event);
				tool.onTouchPointerUp(this, event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tool.onTouchUp(this, event);
				break;
			default:
				break;
		}
		return true;
	}
}
