package com.beldevo.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/** Recolours a mark (ImageListView's check mark): pictures drawn over each other at width x height. */
public class BMPChangeColorData {
	private final int width;
	private final int height;

	public BMPChangeColorData(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** color where shape is opaque (Porter-Duff IN), then over that (OVER). */
	public Bitmap getIN2OVERBitmap(Bitmap shape, Bitmap color, Bitmap over) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect area = new Rect(0, 0, width, height);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(shape, null, area, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(color, null, area, paint);
		paint.setXfermode(null);
		canvas.drawBitmap(over, null, area, paint);
		return result;
	}
}
