/*
 * Shows a background picture in an ImageEditorView with a text overlay the user can drag, rotate
 * and zoom, and can bake that text into the picture. renderText draws the text lines into
 * textBitmap, and updateLayout places it through textMatrix around position with scale and
 * rotation, computing the rotated frame corners and handle point. A touch down picks drag or, near
 * the handle, rotate-zoom; a second finger starts pinch zoom; onTouchMove changes position, scale
 * or rotation, then relayouts and invalidates. setViewSize fits the picture to the view through
 * matrix and carries the text along.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;

import com.beldevo.image.edit.ImageEditorView;

/**
 * 添加字体
 */
@SuppressLint("NewApi")
public class TextWatermarkEditor implements EditorListener
{

	/** 边框的Padding */
	private int padding;

	/**
	 * Split on newlines by renderText; setText replaces null or empty input with the placeholder
	 * string.
	 */
	private String text;

	private String[] lines;

	/**
	 * When true each line is first stroked in black with outlinePaint, then filled white; set true
	 * in the constructor.
	 */
	private boolean outlined;

	/** 生成的文字图 */
	private Bitmap textBitmap;

	private Canvas textCanvas;

	/** 画文字的笔 */
	private Paint textPaint;

	/** 绘制边框矩形的画笔 */
	private Paint linePaint;

	/** 边框的，绘制文字的画笔 */
	private Paint outlinePaint;

	/** 文字的宽、高 */
	private int textWidth, textHeight;

	/** 最大缩放比例 */
	public static float maxZoom;

	/**
	 * Starts at 1 and is multiplied by each setViewSize fit factor; 0.3 times it is the smallest
	 * scale gestures allow.
	 */
	private float initialScale;

	/** 缩放比例 */
	private float scale;

	/** 显示图片的变换 */
	protected Matrix matrix;

	/** 生成的文字图的变换 */
	private Matrix textMatrix;

	/** 边框的矩形 */
	private int boundLeft, boundTop, boundRight, boundBottom;

	/** 视图中心 */
	private PointF center;

	/** 文字旋转角度 */
	private float rotation;

	/**
	 * Drawn through matrix; its mapped rectangle is bounds, the area position may move in.
	 */
	protected Bitmap backgroundBitmap;

	/**
	 * One of the STATUS_ constants: set on touch down and pointer down, reset on any touch up, and
	 * read by onTouchMove.
	 */
	protected int status;

	/**
	 * Centre of the text; starts in picture pixels and is moved into view coordinates by
	 * setViewSize.
	 */
	private Point position;

	/**
	 * Background rectangle mapped through matrix into view coordinates; moves that would put
	 * position outside it are dropped.
	 */
	protected RectF bounds;

	/**
	 * Scratch array reused by judgeStatus to map a touch into text-bitmap coordinates.
	 */
	private float[] touchPoints;

	private Matrix inverseMatrix;

	/**
	 * Set when touch down lands on the text; cleared by travel over 10 px or by rotate and zoom
	 * gestures, and if still set at touch up the text is reported as tapped.
	 */
	private boolean moved;

	// update view size
	protected int viewWidth, viewHeight;

	private int width, height;

	private ImageEditorView editorView;

	/** 拖动点 */
	private PointF downPoint;

	/**
	 * Where the gesture began; unlike downPoint it is never advanced, so it measures total travel
	 * for tap detection.
	 */
	private PointF tapPoint;

	/** 移动点 */
	private PointF movePoint;

	/**
	 * Finger spacing at the previous event; the pinch factor is the new spacing divided by this.
	 */
	private double lastFingerDistance;

	private float midX, midY;

	/**
	 * Both -1 until first set; onTouchMove treats -1,-1 as unset and seeds them with the current
	 * midpoint, so the first pan is zero.
	 */
	private float lastMidX, lastMidY;

	/**
	 * Writes text on background, shown in view (width x height): the placeholder text starts at the picture's
	 * centre.
	 */
	public TextWatermarkEditor(ImageEditorView view, Bitmap background, int width, int height)
	{
		editorView = view;
		// Sizes scale with ScreenMetrics.screenWidth against a 360 base in integer maths: on a
		// 1080-wide screen padding is 30 and text size 72.
		padding = 10 * ScreenMetrics.screenWidth / 360;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24 * ScreenMetrics.screenWidth / 360);
		// Copies textPaint so the outline has the same font and size, then turns it into a 3-px
		// black stroke.
		outlinePaint = new Paint(textPaint);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(3);
		outlined = true;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		matrix = new Matrix();
		textMatrix = new Matrix();
		inverseMatrix = new Matrix();
		touchPoints = new float[2];
		downPoint = new PointF();
		tapPoint = new PointF();
		movePoint = new PointF();
		center = new PointF();
		handleDrawable = view.getResources().getDrawable(com.seldefen.network.R.drawable.image_edit_text_handle);
		// Same 360 base: the handle is 96 px square on a 1080-wide screen.
		handleWidth = handleHeight = 32 * ScreenMetrics.screenWidth / 360;
		backgroundBitmap = background;
		bounds = new RectF(0, 0, background.getWidth(), background.getHeight());
		position = new Point(background.getWidth() / 2, background.getHeight() / 2);
		scale = initialScale = 1;
		lastMidX = lastMidY = -1;
		text = view.getContext().getResources().getString(com.seldefen.network.R.string.Picture_Edit_Font_String);
		// renderText must come before setViewSize, which reads textWidth for maxZoom.
		renderText();
		setViewSize(width, height, false);
	}

	/** The picture with the text written into it where it is shown, at the picture's own size. */
	public Bitmap getWatermarkedBitmap()
	{
		Bitmap result = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Matrix toPicture = new Matrix();
		// textMatrix places the text in view coordinates; prepending the inverse of matrix takes
		// it back into picture pixels, so it lands where it was shown.
		matrix.invert(toPicture);
		canvas.concat(toPicture);
		canvas.drawBitmap(textBitmap, textMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	@Override
	public void setBitmap(Bitmap bitmap)
	{
		// Only swaps the picture and ends any gesture; matrix, bounds and position are not
		// recomputed here.
		backgroundBitmap = bitmap;
		status = STATUS_RESET;
		editorView.invalidate();
	}

	public void setText(String text)
	{
		this.text = text;
		if (this.text == null || this.text.equals(""))
		{
			this.text = editorView.getContext().getResources().getString(com.seldefen.network.R.string.Picture_Edit_Font_String);
		}
		renderText();
		editorView.invalidate();
	}

	/** 生成文字图 */
	private void renderText()
	{
		// String.split drops trailing empty strings, so newlines at the end add no blank rows.
		lines = text.split("\n");
		Rect bounds = new Rect();

		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < lines.length; i++)
		{
			textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
			// The row height is taken from the tallest line, and every row uses it. For example,
			// lines of 80x20 and 120x25 with padding 10 give a 130x60 image, from 120+10 wide and
			// 25*2+10 high.
			if (maxWidth < bounds.width())
			{
				maxWidth = bounds.width();
			}
			if (maxHeight < bounds.height())
			{
				maxHeight = bounds.height();
			}
		}
		textWidth = maxWidth + padding;
		textHeight = maxHeight * lines.length + padding;

		textBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
		textCanvas = new Canvas(textBitmap);

		Paint.FontMetricsInt fmInfo = textPaint.getFontMetricsInt();
		// Every row is maxHeight high, the baseline placed in the first one.
		int baseLineOffset = (maxHeight + padding - fmInfo.bottom + fmInfo.top) / 2 - fmInfo.top;

		for (int i = 0; i < lines.length; i++)
		{
			textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds);

			// The stroke goes down first so the white fill is painted over it.
			if (outlined)
			{
				// The x value centres each line in textWidth; the rows are maxHeight apart.
				textCanvas.drawText(lines[i], (maxWidth - bounds.width() + padding) / 2, maxHeight * i
						+ baseLineOffset, outlinePaint);
			}
			textCanvas.drawText(lines[i], (maxWidth - bounds.width() + padding) / 2, maxHeight * i
					+ baseLineOffset, textPaint);
		}

		// The bitmap size may have changed, so frame and textMatrix are rebuilt around the current
		// position.
		updateLayout();
	}

	@Override
	public void draw(ImageEditorView editorView, Canvas canvas)
	{
		// The text, frame and handle are drawn even when no background is set.
		if (backgroundBitmap != null)
			canvas.drawBitmap(backgroundBitmap, matrix, null);
		canvas.drawBitmap(textBitmap, textMatrix, null);

		// Closed outline through the four rotated corners from computeCorners.
		Path path = new Path();
		path.moveTo(topLeft.x, topLeft.y);
		path.lineTo(topRight.x, topRight.y);
		path.lineTo(bottomRight.x, bottomRight.y);
		path.lineTo(bottomLeft.x, bottomLeft.y);
		path.lineTo(topLeft.x, topLeft.y);
		canvas.drawPath(path, linePaint);

		// Handle square centred on handlePoint.
		handleDrawable.setBounds(handlePoint.x - handleWidth / 2, handlePoint.y - handleHeight / 2, handlePoint.x
				+ handleWidth / 2, handlePoint.y + handleHeight / 2);

		handleDrawable.draw(canvas);
	}

	// 判断触摸点是在文字上拖动还是在变换点上旋转缩放
	private int judgeStatus(float x, float y)
	{
		touchPoints[0] = x;
		touchPoints[1] = y;

		// Mapping through the inverse of textMatrix puts the touch in unrotated, unscaled
		// text-bitmap pixels for the hit test below.
		inverseMatrix.reset();
		textMatrix.invert(inverseMatrix);
		inverseMatrix.mapPoints(touchPoints);
		float bitmapX = touchPoints[0];
		float bitmapY = touchPoints[1];

		// The text area counts as hit except the last handleWidth/2 pixels of its top
		// handleHeight/2 strip; a hit only sets moved and does not decide the returned status.
		if ((bitmapX > 0 && bitmapX < textWidth - handleWidth / 2 && bitmapY > 0 && bitmapY < handleHeight / 2)
				|| (bitmapX > 0 && bitmapX < textWidth && bitmapY >= handleHeight / 2 && bitmapY < textHeight))
		{
			moved = true;
			Log.i("imageedit", "judgestatus:bswithPut" + moved);
		}

		// Within half the handle's smaller side of handlePoint means rotate-zoom, e.g. 48 px for a
		// 96-px handle; any other touch, on the text or not, drags.
		if (distance(new PointF(x, y), new PointF(handlePoint)) < Math.min(handleWidth / 2, handleHeight / 2))
		{
			return STATUS_ROTATE_ZOOM;
		}

		return STATUS_DRAG;
	}

	@Override
	public void onTouchDown(ImageEditorView editorView, MotionEvent event)
	{
		// Only single-finger downs start a gesture here; a second finger goes through
		// onTouchPointerDown.
		if (event.getPointerCount() != 1)
			return;

		downPoint.set(event.getX(), event.getY());
		tapPoint.set(event.getX(), event.getY());

		status = judgeStatus(event.getX(), event.getY());
		Log.i("imageedit", "touchDown:currentstatus:" + status);
	}

	@Override
	public void onTouchPointerDown(ImageEditorView editorView, MotionEvent event)
	{
		lastFingerDistance = getFingerDistance(event);
		// Below 10 px the status set at touch down stays, though the spacing is still stored.
		if (lastFingerDistance > 10f)
		{
			Log.i("imageedit", "touchPointerDown:lastFingerDis > 10f");
			lastMidX = getMidX(event);
			lastMidY = getMidY(event);
			status = STATUS_ZOOM;
		}
	}

	@Override
	public void onTouchUp(ImageEditorView editorView, MotionEvent event)
	{
		Log.i("imageedit", "touchUp");
		status = STATUS_RESET;
		// The tap is cancelled when the finger moved more than 10 px on either axis.
		if (Math.abs(tapPoint.x - event.getX()) > 10 || Math.abs(tapPoint.y - event.getY()) > 10)
		{
			moved = false;
		}

		if (moved)
		{
			int watermarkWidth = textWidth + padding;
			int watermarkHeight = textHeight + padding;
			int nWatermarkWidthRatio = (int) (watermarkWidth * scale);
			int nWatermarkTextHeightRatio = (int) (watermarkHeight * scale);

			// A tap still on the text reports the current string to textClickListener, when one is
			// set.
			if (this.editorView.textClickListener != null)
				this.editorView.textClickListener.onTextClick(text);
			moved = false;
		}
	}

	@Override
	public void onTouchPointerUp(ImageEditorView editorView, MotionEvent event)
	{
		Log.i("imageedit", "touchPointerUp");
		// Lifting either finger ends the gesture; moves of the remaining finger are ignored until
		// a new touch down.
		status = STATUS_RESET;
	}

	@Override
	public void onTouchMove(ImageEditorView editorView, MotionEvent event)
	{
		// Returns before updateLayout, so moves outside a gesture cause no redraw.
		if (status == STATUS_RESET)
			return;

		if (status == STATUS_ROTATE_ZOOM)
		{
			Log.i("imageedit", "touchMove:STATUS_ROTATE_ZOOM");
			moved = false;
			movePoint.set(event.getX(), event.getY());
			// Rotation and scaling pivot on the text position, not the view centre.
			PointF pivot = new PointF(position);

			// 计算缩放比例
			int dx = textBitmap.getWidth() / 2;
			// Scale is the finger's distance from the text position divided by half the image
			// diagonal. For a 200x100 image the half diagonal is about 111.8, so a finger 223.6 px
			// away gives a scale of 2.
			float dy = textBitmap.getHeight() / 2;
			float atanValue = (float) Math.sqrt(dx * dx + dy * dy);
			float newScale = distance(pivot, movePoint) / atanValue;

			// Clamped between 0.3 × initialScale and maxZoom.
			if (newScale <= initialScale * 0.3f)
				newScale = initialScale * 0.3f;
			else if (newScale >= maxZoom)
				newScale = maxZoom;

			// 计算角度
			double a = distance(pivot, downPoint);
			double b = distance(downPoint, movePoint);
			double c = distance(pivot, movePoint);
			double cosb = (a * a + c * c - b * b) / (2 * a * c);
			// Capping at 1 keeps acos from getting a value just above 1 through float rounding.
			cosb = cosb >= 1 ? 1 : cosb;
			float diff = (float) toDegrees(Math.acos(cosb));

			PointF o = new PointF(downPoint.x - pivot.x, downPoint.y - pivot.y);
			PointF n = new PointF(movePoint.x - pivot.x, movePoint.y - pivot.y);
			// The cross product's sign tells the direction around the pivot; a negative one turns
			// the angle negative.
			float flag = o.x * n.y - o.y * n.x;
			if (flag < 0)
			{
				diff = -diff;
			}

			scale = newScale;
			rotation += diff;
			// Advancing downPoint makes each event add only the angle since the previous one.
			downPoint.set(movePoint);
		}
		else if (status == STATUS_ZOOM)
		{
			Log.i("imageedit", "touchMove:STATUS_ZOOM");
			moved = false;
			// 双指缩放和平移
			midX = getMidX(event);
			midY = getMidY(event);
			double fingerDis = getFingerDistance(event);
			// Spacing going from 200 to 220 px multiplies scale by 1.1 before clamping.
			float scaleFactor = (float) (fingerDis / lastFingerDistance);// 缩放比例
			scale *= scaleFactor;
			if (scale > maxZoom)
			{
				scale = maxZoom;
			}
			else if (scale < initialScale * 0.3f)
			{
				scale = initialScale * 0.3f;
			}
			lastFingerDistance = fingerDis;
			if (lastMidX == -1 && lastMidY == -1)
			{
				lastMidX = midX;
				lastMidY = midY;
			}

			float disX = midX - lastMidX;// 平移距离
			float disY = midY - lastMidY;
			Log.i("imageedit", "movex:" + disX + ";movey:" + disY);
			float new_x = disX + position.x;
			float new_y = disY + position.y;
			// A pan that would move the centre outside the background's on-screen rectangle is
			// dropped whole, not clamped.
			if (new_x >= bounds.left && new_x <= bounds.right && new_y >= bounds.top && new_y <= bounds.bottom)
			{
				position.x = (int) new_x;
				position.y = (int) new_y;
			}
			lastMidX = midX;
			lastMidY = midY;
		}
		else if (status == STATUS_DRAG)
		{
			Log.i("imageedit", "touchMove:STATUS_DRAG");
			// 单指移动
			movePoint.set(event.getX(), event.getY());
			// As on touch up, the tap flag is cleared when the finger moved on either axis.
			if (Math.abs(tapPoint.x - movePoint.x) > 10 || Math.abs(tapPoint.y - movePoint.y) > 10)
			{
				moved = false;
			}
			// Offset since the previous event is added to position, which stores it truncated to
			// int.
			float new_x = position.x + movePoint.x - downPoint.x;
			float new_y = position.y + movePoint.y - downPoint.y;
			if (new_x >= bounds.left && new_x <= bounds.right && new_y >= bounds.top && new_y <= bounds.bottom)
			{
				position.x = (int) new_x;
				position.y = (int) new_y;
			}
			downPoint.set(movePoint);
		}
		// Every active gesture ends here, so the frame, handle and textMatrix follow the new
		// values.
		updateLayout();
		this.editorView.invalidate();
	}

	/**
	 * 更新边框的矩形
	 */
	private void updateLayout()
	{
		// Frame is the text bitmap scaled and centred on position: a 130x60 bitmap at scale 2
		// around (500,400) gives left 370, top 340, right 630, bottom 460.
		int scaledWidth = (int) (textBitmap.getWidth() * scale);
		int scaledHeight = (int) (textBitmap.getHeight() * scale);
		int left = position.x - scaledWidth / 2;
		int top = position.y - scaledHeight / 2;
		int right = left + scaledWidth;
		int bottom = top + scaledHeight;

		boundLeft = left;
		boundRight = right;
		boundTop = top;
		boundBottom = bottom;

		computeCorners(boundLeft, boundTop, boundRight, boundBottom, rotation);

		// Post-concatenation applies these in order: the bitmap centre is moved onto position,
		// then rotated and scaled about it, matching the frame.
		textMatrix.setTranslate(position.x - textWidth / 2, position.y - textHeight / 2);
		textMatrix.postRotate(rotation % 360, position.x, position.y);
		textMatrix.postScale(scale, scale, position.x, position.y);
		// activeCorner keeps its default 0 in this class, so the handle sits on topLeft.
		handlePoint = getCorner(activeCorner);

	}

	/**
	 * 计算四个旋转点
	 */
	private void computeCorners(int cLeft, int cTop, int cRight, int cBottom, float hAngle)
	{
		// Rotates each corner of the axis-aligned frame about its midpoint by hAngle degrees so
		// the drawn frame matches the rotated text.
		Point lt = new Point(cLeft, cTop);
		Point rt = new Point(cRight, cTop);
		Point rb = new Point(cRight, cBottom);
		Point lb = new Point(cLeft, cBottom);
		Point cMid = new Point((cLeft + cRight) / 2, (cTop + cBottom) / 2);
		topLeft = rotatePoint(cMid, lt, (float) hAngle);
		topRight = rotatePoint(cMid, rt, (float) hAngle);
		bottomRight = rotatePoint(cMid, rb, (float) hAngle);
		bottomLeft = rotatePoint(cMid, lb, (float) hAngle);
	}

	/**
	 * Finds p's angle around c by quadrant, adds r degrees and converts back, rounding to whole
	 * pixels: c (0,0), p (10,0), r 90 gives sita 90 and so (0,10).
	 */
	private static Point rotatePoint(Point c, Point p, float r)
	{
		// translate point to origin
		Point tp = new Point();

		tp.x = p.x - c.x;
		tp.y = p.y - c.y;

		// now apply rotation
		Point rp = new Point();
		double len_cptr = Math.sqrt(tp.x * tp.x + tp.y * tp.y);
		// A point on the centre returns c itself, before any division by the zero length below.
		if (tp.x == 0 && tp.y == 0)
		{
			return c;
		}
		// sita: angle in degrees between the line c-p and the horizontal line
		double sita;
		// Each branch measures from the start of its quadrant, so sita runs from 0 up to 360
		// degrees before r is added.
		if (tp.x >= 0 && tp.y >= 0)
		{
			sita = (toDegrees(Math.asin(tp.y / len_cptr)));
		}
		else if (tp.x < 0 && tp.y >= 0)
		{
			sita = toDegrees(Math.PI / 2 + Math.asin(Math.abs(tp.x) / len_cptr));
		}
		else if (tp.x < 0 && tp.y < 0)
		{
			sita = toDegrees(Math.PI + Math.asin(Math.abs(tp.y) / len_cptr));
		}
		else if (tp.x >= 0 && tp.y < 0)
		{
			sita = toDegrees(Math.PI * 3 / 2 + Math.asin(tp.x / len_cptr));
		}
		else
		{
			sita = 0.0;
		}
		sita += r;
		rp.x = (int) Math.round((len_cptr * Math.cos(toRadians(sita))));
		rp.y = (int) Math.round((len_cptr * Math.sin(toRadians(sita))));

		rp.x += c.x;
		rp.y += c.y;

		return rp;
	}

	private Point getCorner(int corner)
	{
		// 0 to 3 run clockwise on screen from top-left; other values fall back to topLeft.
		switch (corner)
		{
		case 0:
			return topLeft;
		case 1:
			return topRight;
		case 2:
			return bottomRight;
		case 3:
			return bottomLeft;
		default:
			return topLeft;
		}
	}

	// status
	private static final int STATUS_RESET = 0;

	private static final int STATUS_DRAG = 1;

	/**
	 * Chosen when touch down lands near the handle; one finger then both rotates and scales about
	 * position.
	 */
	private static final int STATUS_ROTATE_ZOOM = 2;

	/**
	 * Two-finger pinch that scales and pans by the fingers' midpoint.
	 */
	private static final int STATUS_ZOOM = 3;

	// corner path
	private Point topLeft, topRight, bottomRight, bottomLeft;

	private int activeCorner;

	/**
	 * Background's fitted size from setViewSize; its width sets maxZoom.
	 */
	private float scaledWidth, scaledHeight;

	/** 变换点 */
	private Point handlePoint;

	private Drawable handleDrawable;

	private int handleWidth;

	private int handleHeight;

	@Override
	public void setViewSize(int width, int height, boolean useAnimate)
	{
		viewWidth = width;
		viewHeight = height;

		this.width = width;
		this.height = height;

		// center is the view centre. Rotate and zoom measure from the text position instead.
		center.set(width / 2, height / 2);// 获得当前背景图片的中心点

		// Position and size of the previous bounds; on the constructor's call these are the
		// bitmap's own rectangle under an identity matrix.
		float oldLeft = bounds.left;
		float oldTop = bounds.top;

		float oldWidth = bounds.right - bounds.left;
		float oldHeight = bounds.bottom - bounds.top;

		bounds = new RectF(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		matrix.mapRect(bounds);
		// Translates matrix so the previous-size rectangle is centred on the view centre.
		matrix.postTranslate(width / 2 - (bounds.left + oldWidth / 2), height / 2 - (bounds.top + oldHeight / 2));

		// Fit to screen
		float scale;
		// oldWidth is the current displayed size, so the factor is relative to it; e.g. a
		// 2000x1000 picture in a 1000x1500 view: 2 exceeds 0.67, giving scale 0.5.
		if (oldWidth > this.width || oldHeight > this.height)
		{
			if (oldWidth / this.width > oldHeight / this.height)
			{
				scale = this.width / (1.0f * oldWidth);
			}
			else
				scale = this.height / (1.0f * oldHeight);
		}
		else
		{
			scale = Math.min(this.width / (1.0f * oldWidth), this.height / (1.0f * oldHeight));
		}

		matrix.postScale(scale, scale, width / 2, height / 2);
		// Both scales follow the picture, keeping the text's size relative to it.
		initialScale *= scale;
		this.scale *= scale;

		scaledWidth = oldWidth * scale;// 缩放的宽高
		scaledHeight = oldHeight * scale;

		// Text may grow until its bitmap is as wide as the fitted picture: 1000 px over a 130-px
		// text gives about 7.7.
		maxZoom = scaledWidth / textWidth;

		bounds = new RectF(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		matrix.mapRect(bounds);

		// Keeps the text at the same spot on the picture: its offset from the old top-left is
		// scaled and added to the new top-left.
		int focusX = (int) ((position.x - oldLeft) * scale + bounds.left);
		int focusY = (int) ((position.y - oldTop) * scale + bounds.top);
		textMatrix.postTranslate(focusX - position.x, focusY - position.y);
		position.x = focusX;
		position.y = focusY;

		textMatrix.postScale(scale, scale, focusX, focusY);

		// renderText ends in updateLayout, which rebuilds textMatrix and the frame from the new
		// position and scale.
		renderText();
	}

	private float distance(PointF p1, PointF p2)
	{
		float dx = p2.x - p1.x;
		float dy = p2.y - p1.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	private float getFingerDistance(MotionEvent event)
	{
		float disX = Math.abs(event.getX(0) - event.getX(1));
		float disY = Math.abs(event.getY(0) - event.getY(1));

		return (float) Math.sqrt(disX * disX + disY * disY);
	}

	private float getMidX(MotionEvent event)
	{
		float sumX = event.getX(0) + event.getX(1);
		return sumX / 2;
	}

	private float getMidY(MotionEvent event)
	{
		float sumY = event.getY(0) + event.getY(1);
		return sumY / 2;
	}

	private static double toDegrees(double radian)
	{
		return radian * 180 / Math.PI;
	}

	private static double toRadians(double degrees)
	{
		return degrees * Math.PI / 180;
	}
}
