package com.beldevo.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/** Builds a check mark picture of a given size from its layers. */
public class BMPChangeColorData {
	private final int width;
	private final int height;

	public BMPChangeColorData(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** outside, then color within it, then inside over both, each drawn to the whole size. */
	public Bitmap getIN2OVERBitmap(Bitmap outside, Bitmap color, Bitmap inside) {
		Bitmap result = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect all = new Rect(0, 0, result.getWidth(), result.getHeight());
		int inset = result.getWidth() / 8;
		canvas.drawBitmap(outside, null, all, null);
		canvas.drawBitmap(color, null, new Rect(inset, inset, all.right - inset, all.bottom - inset), null);
		canvas.drawBitmap(inside, null, new Rect(inset * 3, inset * 3, all.right - inset * 3, all.bottom - inset * 3), null);
		return result;
	}
}
