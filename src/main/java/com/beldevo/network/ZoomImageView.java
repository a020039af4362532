package com.beldevo.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seldefen.network.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.Dimens;
import unnamed.Logger;
import unnamed.ScreenMetrics;

public class ZoomImageView extends View {
	// Maximum enlargement multiple
	private int maxZoom = 8;
	// Current zoom ratio
	private float scale;
	private Matrix matrix = new Matrix();
	// Current operation mode
	private int mode = 1;
	private static final int NONE = 0;
	private static final int FIT_IMG = 1;
	// multi-finger zoom in or out
	private static final int ZOOM_IN = 2;
	private static final int ZOOM_OUT = 3;
	private static final int DRAG = 8;

	// Set to ZOOM_OUT when the image was zoomed below the fit ratio;
	// the image returns to the fit ratio when the finger is lifted.
	private int pendingAction = 0;
	// Zoom rate of the current pinch step
	private float pinchScale;
	// Distance of the image's left and top edges from the view's left and top
	private float offsetX;
	private float offsetY;
	// Last touch point while dragging
	private float lastTouchX = -1, lastTouchY = -1;
	// Point recorded on the screen every time a single finger presses
	private float downTouchX = 0, downTouchY = 0;
	// Spacing between the two fingers at the last zoom step
	private double lastSpacing;
	// The maximum width the image can be fitted to
	private int maxBitmapWidth;
	// The maximum height the image can be fitted to
	private int maxBitmapHeight;
	// Scaling ratio suitable for full display
	private float fitScale;
	private int viewWidth;
	private int viewHeight;
	// Scaled width
	private float scaledWidth;
	// Scaled height
	private float scaledHeight;
	// Midpoint of the two-finger touch points
	private float midX;
	private float midY;
	// Drag distance since the last move event
	private float deltaX;
	private float deltaY;
	// Click event listener
	private CustomClickListener clickListener;
	private Bitmap bitmap;
	// Whether the bitmap comes from a resource and must not be recycled
	private boolean isResDrawable = false;
	// Set once the image has been fitted to the view
	private boolean ready = false;
	private Timer timer;
	private TimerTask timerTask;
	Handler eventHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				invalidate();
				break;
			case 1:
				clickListener.onSingleTap();
				break;
			case 2:
				if(clickListener != null && !isPreview)
					clickListener.onEdgeTap();
				break;
			}
		}
	};
	// In preview mode the image can be zoomed and dragged; otherwise a play icon is drawn
	boolean isPreview = true;
	private Context context = null;
	// Number of taps counted before the tap timer fires
	private int tapCount = 0;
	// Point X where the first tap was lifted
	private float downX;
	// Point Y where the first tap was lifted
	private float downY;
	// Point X where the second tap was lifted
	private float secondTouchX = -1; 
	// Point Y where the second tap was lifted
	private float secondTouchY = -1;
	/**
	 * {@link #longPressing} Set while the tap timer task is running
	 */
	private boolean longPressing = false;
	int rotation = 0;

	public ZoomImageView(Context context,int id, boolean isPreview) {
		super(context);
		this.context = context;
		mode = FIT_IMG;
		this.isPreview = isPreview;
		
		if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Sizes the icon against a 1136-pixel reference on the long side: width in landscape,
			// height in portrait.
			iconWidth = iconHeight = Dimens.playIconSize * ScreenMetrics.width / 1136;
		} else {
			iconWidth = iconHeight = Dimens.playIconSize * ScreenMetrics.height / 1136;
		}

		if(!isPreview){
			playIcon = getContext().getResources().getDrawable(
					R.drawable.file_play);
		}
		
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mode = FIT_IMG;

	}

	/**
	 * Distinguishes taps, double taps, dragging and two-finger zooming.
	 */
	@Override
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// If not ready, that is, the image has not been scaled
			// on the screen, return true
			if (!ready)
				return true;

			// The parent may intercept touches only at the fit ratio, so it can take swipes then;
			// once zoomed, this view keeps every event for dragging and pinching.
			if (fitScale == scale) {
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			switch (event.getActionMasked()) {
			// Press the finger (first press)
			case MotionEvent.ACTION_DOWN:
				// wait while the tap timer task is running
					while (longPressing) {
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				
				if (isPreview)
					mode = DRAG;// dragging
				if (event.getPointerCount() == 1) {
					// Record the press point and count the tap
					downTouchX = event.getX();
					downTouchY = event.getY();
					tapCount++;
				}
				break;
			// Finger lifted from the screen
			case MotionEvent.ACTION_UP:
				lastTouchX = -1;
				lastTouchY = -1;
				if (tapCount == 1) {
					downX = event.getX();
					downY = event.getY();

					if(null == timer){
						initTimer();
					}else{
						while (longPressing) {
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						initTimer();
					}

					// The first tap decides 200 ms after it is lifted. A second press within that
					// window raises tapCount to 2, and the task then treats the gesture as a
					// double tap.
					timer.schedule(timerTask, 200);
				} else if (tapCount == 2) {
					secondTouchX = event.getX();
					secondTouchY = event.getY();
				}
				mode = NONE;
				if (pendingAction == ZOOM_OUT) {
					invalidate();
				}
				break;
			// slide
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
					tapCount = 0;
				if (!isPreview)
					return true;

				if (mode == DRAG && tapCount == 1) {// drag
					float touchX = event.getX();
					float touchY = event.getY();
					// The first move after a reset only seeds the last point, so its delta is zero
					// and the image does not jump.
					if (lastTouchX == -1 && lastTouchY == -1) {
						lastTouchX = touchX;
						lastTouchY = touchY;
					}
					deltaX = touchX - lastTouchX;
					deltaY = touchY - lastTouchY;
					// if image left edge coincides with viewport left edge or
					// right edge coincides with viewport right edge, do not allow to move left or right
					if (offsetX + deltaX > 0.0f) {
						deltaX = 0;
					} else if ((viewWidth - (offsetX + deltaX)) > scaledWidth) {
						deltaX = 0;
					}
					if (offsetY + deltaY > 0.0f) {
						deltaY = 0;
					} else if ((viewHeight - (offsetY + deltaY)) > scaledHeight) {
						deltaY = 0;
					}
					invalidate();
					lastTouchX = touchX;
					lastTouchY = touchY;
					pendingAction = NONE;
				} else if (mode != DRAG) {

					calculateMidPoint(event);
					double spacing = getFingerSpacing(event);

					if (spacing > lastSpacing) {
						mode = ZOOM_IN;
					} else {
						mode = ZOOM_OUT;
					}

					Logger.debug("operation--->Double finger zoom in Or out");

					// Zoom stays between half and maxZoom times the fit ratio. For example, a fit
					// ratio of 0.5 gives a range of 0.25 to 4.
					if ((mode == ZOOM_IN && scale < fitScale * maxZoom)
							|| (mode == ZOOM_OUT && (scale > fitScale / 2))) { // Zoom in or out
						pendingAction = NONE;
						pinchScale = (float) (spacing / lastSpacing);
						scale *= pinchScale;
						if (scale > fitScale * maxZoom) {
							scale = fitScale * maxZoom;
						} else if (scale < fitScale) {
							mode = ZOOM_OUT;
							pendingAction = ZOOM_OUT;
							if(scale < fitScale/2f)
								scale = fitScale / 2f;
						}

						invalidate();
						// Only an applied step updates the spacing, so a refused step is measured
						// again against the old spacing.
						lastSpacing = spacing;
					}
					if(null != clickListener){
						clickListener.onZoomChanged();
					}
					
				}
				break;
			// Multi-finger
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger cancels tap counting and sets mode NONE, so ACTION_MOVE takes
				// the zoom branch with a fresh start spacing.
				if (isPreview) {
					tapCount = 0;
					mode = NONE;
					lastSpacing = getFingerSpacing(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When two fingers drop to one, the drag start is cleared so the remaining finger
				// does not make the image jump.
				if (isPreview && event.getPointerCount() == 2) {
					lastTouchX = -1;
					lastTouchY = -1;
				}
				break;
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Initialize the timer that decides between a single and a double tap
	 */
	private void initTimer() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				longPressing = true;
				if (tapCount == 2) {
					// Perform a double-click operation. A second finger or a cancel ends the
					// second tap without a lift, and the wait ends with it.
					while (true) {
						if (secondTouchX != -1 || secondTouchY != -1 || tapCount != 2)
							break;
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// A double tap counts only if the second lift is within 10 dp of the last
					// press, and it resets the zoom to the fit ratio. The redraw goes through the
					// handler because this runs off the UI thread.
					if (tapCount == 2 && Math.abs(secondTouchX - downTouchX) < ScreenMetrics.dpToPx(getContext(), 10f)
							&& Math.abs(secondTouchY - downTouchY) < ScreenMetrics.dpToPx(getContext(), 10f)) {
						secondTouchX = -1;
						secondTouchY = -1;
						if(scale != fitScale){
							mode = FIT_IMG;
							scale = fitScale;
							eventHandler.sendEmptyMessage(0);
						}
					}
					tapCount = 0;
				} else if (tapCount > 2) {
					tapCount = 0;
				} else if (tapCount == 1) {
					// Perform a single click operation
					if (Math.abs(downX - downTouchX) < ScreenMetrics.dpToPx(getContext(), 10f)
							&& Math.abs(downY - downTouchY) < ScreenMetrics.dpToPx(getContext(), 10f)) {
						// Taps inside the top and bottom bands of edgeMargin are ignored. The
						// margin is scaled against a 1136-pixel reference height, so a 2272-pixel
						// screen doubles it.
						if (downY > Dimens.edgeMargin * ScreenMetrics.height / 1136
								&& downY < (ScreenMetrics.height - Dimens.edgeMargin
										* ScreenMetrics.height / 1136)) {
							if (null != clickListener && isPreview) {
								// Handler message 1 is a single tap and 2 is an edge tap; 0 only
								// redraws. Listener calls go through the handler so they run on
								// the handler's thread.
								eventHandler.sendEmptyMessage(1);
								Logger.debug("@@@@@@@@@@@@~~~~~~~~~~~~~~~~~~~~~");
							}else{
								// Tap inside the image area
								if (downY > ((ScreenMetrics.height - scaledHeight) / 2)
										&& downY < ((ScreenMetrics.height + scaledHeight) / 2)
										&& downX > ((ScreenMetrics.width - scaledWidth) / 2)
										&& downX < ((ScreenMetrics.width + scaledWidth) / 2)) {
									eventHandler.sendEmptyMessage(2);
								}
							}
						}
					}

					tapCount = 0;
				}
				// Each timer serves one tap decision; a new Timer is built for the next first tap.
				timer.cancel();
				this.cancel();
				longPressing = false;
			}
		};
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// When the layout changes, recalculate the width and height of the view.
			viewWidth = getWidth();
			viewHeight = getHeight();
			// Reserves a vertical margin at the top and the bottom, scaled by the screen width
			// against a 1136-pixel reference.
			maxBitmapHeight = viewHeight - Dimens.verticalMargin * 2 * ScreenMetrics.width / 1136;
			maxBitmapWidth = viewWidth;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (mode) {
		case NONE:
			if (pendingAction == ZOOM_OUT) {
				scale = fitScale;
				drawZoomed(canvas);
				pendingAction = NONE;
				break;
			} else {
				if (null != bitmap)
					canvas.drawBitmap(bitmap, matrix, null);
				break;
			}
		// Set the image fit screen
		case FIT_IMG:
			// Touches are ignored until the first fitting draw has set fitScale and scale.
			ready = true;
			drawFitted(canvas);
			if (null != bitmap)
				canvas.drawBitmap(bitmap, matrix, null);
			break;
		// zoom in or out
		case ZOOM_IN:
		case ZOOM_OUT:
			drawZoomed(canvas);
			break;
		// drag
		case DRAG:
			drawTranslated(canvas);
			break;
		}

		// Only the three-argument constructor with isPreview false loads playIcon.
		if (!isPreview) {
			playIcon.setBounds((viewWidth - iconWidth) / 2,
					(viewHeight - iconHeight) / 2,
					(viewWidth - iconWidth) / 2 + iconWidth,
					(viewHeight - iconHeight) / 2 + iconHeight);
			playIcon.draw(canvas);

		}
	}

	/**
	 * Draws the image at the current zoom ratio, keeping it centered or
	 * within the view's edges.
	 * 
	 * @param canvas
	 */
	private void drawZoomed(Canvas canvas) {
		matrix.reset();
		matrix.postScale(scale, scale);
		// Get the width and height of the image after zooming.
		float currentScaledWidth = bitmap.getWidth() * scale;
		float currentScaledHeight = bitmap.getHeight() * scale;
		// The margins of the four sides of an image that are scaled
		float xMargin;
		float yMargin;
		// If the width and height of the scaled image are less than the maximum width
		// and height that the control can display,
		// there is no need to limit the left and top margins,
		// as the image is centered.
		// Otherwise, it is still limited according to the margins
		// of the four sides of the picture and the margins of the viewport on the four sides.
		if (scaledWidth < viewWidth) {
			xMargin = (viewWidth - currentScaledWidth) / 2;
		} else {
			// Keeps the pinch midpoint fixed on screen: new offset = mid - (mid - offset) *
			// pinchScale. With offset -100, mid 200 and pinch 1.5, the result is -250.
			xMargin = offsetX * pinchScale + midX * (1 - pinchScale);
			if (xMargin > 0) {
				xMargin = 0;
			} else if ((viewWidth - xMargin) > currentScaledWidth) {
				xMargin = viewWidth - currentScaledWidth;
			}
		}
		if (scaledHeight < viewHeight) {
			yMargin = (viewHeight - currentScaledHeight) / 2;
		} else {
			yMargin = offsetY * pinchScale + midY * (1 - pinchScale);
			if (yMargin > 0) {
				yMargin = 0;
			} else if ((viewHeight - yMargin) > currentScaledHeight) {
				yMargin = viewHeight - currentScaledHeight;
			}
		}

		// Set the image zoom multiple and margin
		matrix.postTranslate(xMargin, yMargin);
		
		// Dragging and the next zoom step both start from these stored values.
		offsetX = xMargin;
		offsetY = yMargin;
		scaledWidth = currentScaledWidth;
		scaledHeight = currentScaledHeight;
	

		// Set the image display
		canvas.drawBitmap(bitmap, matrix, null);
	}

	private void drawTranslated(Canvas canvas) {
		matrix.reset();
		// The deltaX, deltaY are relative to the last move event.
		// To get the actual value, you need to add the distance that was originally moved.
		float xMargin = offsetX + deltaX;
		float yMargin = offsetY + deltaY;
		// Set the image zoom multiple and margin
		matrix.postScale(scale, scale);
		matrix.postTranslate(xMargin, yMargin);
		offsetX = xMargin;
		offsetY = yMargin;
		// Set the image display
		canvas.drawBitmap(bitmap, matrix, null);
	}

	/**
	 * Set the image to fit the screen
	 * 
	 * @param canvas
	 */
	private void drawFitted(Canvas canvas) {
		// Setting the initial position of pictures and scaling
		// Temporary scaling
		float temScale = 1;
		if (bitmap != null) {
			matrix.reset();
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			// A bitmap that fits inside the box is enlarged by the smaller ratio. For example,
			// 400x300 in 1080x1600 gives min(2.7, 5.33) = 2.7.
			if (bmpWidth <= maxBitmapWidth && bmpHeight <= maxBitmapHeight) {
				temScale = Math.min(maxBitmapWidth / (bmpWidth * 1f), maxBitmapHeight / (bmpHeight * 1f));// Scale
				// Scaling the Picture to Center It
				matrix.postScale(temScale, temScale);
				float yOffset = (viewHeight - bmpHeight * temScale) / 2.0f;
				float xOffset = (viewWidth - bmpWidth * temScale) / 2.0f;
				matrix.postTranslate(xOffset, yOffset);
				offsetY = yOffset;
				offsetX = xOffset;

				fitScale = temScale;
				scale = temScale;
			} else if (bmpWidth / (maxBitmapWidth * 1f) > bmpHeight / (maxBitmapHeight * 1f)) {// Center images based on wide images
				temScale = maxBitmapWidth / (bmpWidth * 1f);// Zooming
				matrix.postScale(temScale, temScale);
				float yOffset = (viewHeight - bmpHeight * temScale) / 2.0f;
				float xOffset = (viewWidth - bmpWidth * temScale) / 2.0f;
				matrix.postTranslate(xOffset, yOffset);
				offsetY = yOffset;
				offsetX = xOffset;
				// Scaling Ratio Suitable for Full Display
				fitScale = temScale;
				scale = temScale;
				
			} else {// Center images based on tall images
				temScale = maxBitmapHeight / (bmpHeight * 1f);// Zooming
				matrix.postScale(temScale, temScale);
				float yOffset = (this.viewHeight - bmpHeight * temScale) / 2.0f;
				float xOffset = (this.maxBitmapWidth - bmpWidth * temScale) / 2.0f;
				matrix.postTranslate(xOffset, yOffset);
				offsetX = xOffset;
				offsetY = yOffset;
				// Scaling Ratio Suitable for Full Display
				fitScale = temScale;
				scale = temScale;
			}
			
			scaledWidth = bmpWidth * fitScale;
			scaledHeight = bmpHeight * fitScale;
			// Set the image display
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	/**
	 * Calculate the spacing between two fingers
	 * 
	 * @param event
	 * @return
	 */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	private double getFingerSpacing(MotionEvent event) {
		float x = Math.abs(event.getX(0) - event.getX(1));
		float y = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the midpoint of two-finger touch points
	 * 
	 * @param event
	 */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	private void calculateMidPoint(MotionEvent event) {
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		midX = (x0 + x1) / 2;
		midY = (y0 + y1) / 2;
	}

	public void setImageBitmap(Bitmap bitmap) {
		mode = FIT_IMG;
		this.bitmap = bitmap;
		invalidate();
	}

	public void recycleBitmap() {
		// Bitmaps marked as resource drawables are never recycled here.
		if (null != bitmap && !bitmap.isRecycled() && !isResDrawable) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}

	void rotate(int degree) {
		// Rotation accumulates, so resetRotation can undo every turn in one rotation by the
		// negative sum.
		rotation += degree;
		mode = FIT_IMG;
		setImageBitmap(rotateBitmap(bitmap, degree));
	}

	void resetRotation() {
		tapCount = 0;
		if (rotation != 0) {
			mode = FIT_IMG;
			setImageBitmap(rotateBitmap(bitmap, -rotation));
			rotation = 0;
		}
	}

	void resetTapCount() {
		tapCount = 0;
	}

	Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		Matrix matrix = new Matrix();
		matrix.setRotate(rotation);
		try {

			Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// createBitmap can return the source itself, for example for a zero rotation, and then
			// the source must not be recycled.
			if (bitmap.equals(dst)) {
				return dst;
			}
			if(!bitmap.isRecycled() && !isResDrawable){
				bitmap.recycle();				
			}
			return dst;
		} catch (OutOfMemoryError ex) {

		}
		// When memory runs out the picture stays as it was, unturned.
		return bitmap;
	}
	
	public void setIsResDrawable(boolean isDrawable){
		this.isResDrawable = isDrawable;
	}

	public void setCustomOnClickListener(CustomClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface CustomClickListener {
		public void onSingleTap();

		public void onEdgeTap();
		
		public void onZoomChanged();
	}

	Drawable playIcon;
	// Play icon width
	private int iconWidth;
	// Play icon height
	private int iconHeight;
}
