/*
 * Draws a view from up to three layers, sized by its layout params: a rounded border, a rounded
 * fill and a line of text. One of setFillStyle, setCombinedStyle or setTextStyle decides which
 * layers are on and passes the colours to applyStyle, which builds a Paint for each enabled layer.
 * onDraw draws whichever paints exist, border first and text last. setTouch can add press feedback
 * by swapping the fill between clickColor and normalColor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.seldefen.network.R;

public class RoundTextButton extends View {
	Paint borderPaint, fillPaint, textPaint;
	private int radius;
	private int strokeWidth;
	private String text;
	private Rect textBounds;
	private int textBaseline;
	private int textX;
	/**
	 * Flags read by applyStyle; each style method sets them just before calling it.
	 */
	private boolean hasBorder = false, hasFill = false, hasText = false;
	/**
	 * Fill colour restored when a press ends.
	 */
	private int normalColor = Color.WHITE;
	/**
	 * Set once the finger moves outside during a press, so the normal colour is put back only once
	 * until release.
	 */
	boolean pressed = false;
	private boolean touchEnabled = false;
	/**
	 * Field initialisers run after the superclass constructor, so getContext() is already
	 * available here.
	 */
	private int clickColor = getContext().getResources().getColor(R.color.promp_box_button_click);
	
	public RoundTextButton(Context context) {
		super(context);
	}
	
	/**
	 * Border and fill, no text; fillAlpha replaces the alpha of the fill colour.
	 */
	public void setFillStyle(int borderColor, int fillColor, int fillAlpha, int radianCircle)
	{		
		hasBorder = true;
		hasFill = true;
		hasText = false;
		normalColor = fillColor;
		applyStyle(borderColor, Color.WHITE, fillColor, null, -1, -1, fillAlpha, radianCircle);
	}
	
	public void setCombinedStyle(int borderColor, int fillColor, String text, int textColor, int textSize, int radianCircle, int fillAlpha)
	{
		Logger.debug("--------borderColor = " + borderColor);
		// A colour of -10 switches a layer off, and a border equal to the fill colour is skipped
		// too.
		hasBorder = borderColor != -10 && borderColor != fillColor;
		hasFill = fillColor != -10;
		if (hasFill) {
			normalColor = fillColor;
		}
		hasText = true;
		applyStyle(borderColor, textColor, fillColor, text, textSize, -1, fillAlpha, radianCircle);
	}
	
	/**
	 * Fill and text, no border. collopseMiddle becomes the text's x position, where a negative
	 * value centres the text, and drawableMargin is applied as the fill alpha.
	 */
	public void setTextStyle(int fillColor, String text, int textColor, int textSize, int collopseMiddle,int drawableMargin, int radianCircle)
	{		
		hasBorder = false;
		hasFill = true;
		hasText = true;
		normalColor = fillColor;
		applyStyle(-1, textColor, fillColor, text, textSize, collopseMiddle, drawableMargin, radianCircle);
	}
		
	@Override
	protected void onDraw(Canvas canvas)
	{ 
		super.onDraw(canvas);
		
		// Rectangles take the layout-param width and height as pixel sizes. The border is inset by
		// strokeWidth. With a border, the fill is inset by 3 * strokeWidth / 2 in integer maths,
		// so strokeWidth 3 on a 200 px width puts the border from 3 to 197 and the fill from 4 to
		// 196.
		if (borderPaint != null) {
			RectF borderRect = new RectF();
			borderRect.left = strokeWidth;
			borderRect.top = strokeWidth;
			borderRect.right = getLayoutParams().width - strokeWidth;
			borderRect.bottom = getLayoutParams().height - strokeWidth;	
			canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
			
		}

		if (fillPaint != null) {
			if(borderPaint != null)
			{
				RectF fillRect = new RectF();
				fillRect.left = 3 * strokeWidth / 2;
				fillRect.top = 3 * strokeWidth / 2;
				fillRect.right = getLayoutParams().width - 3 * strokeWidth / 2;
				fillRect.bottom = getLayoutParams().height - 3 * strokeWidth / 2;	
				canvas.drawRoundRect(fillRect, radius, radius, fillPaint);
			}
			else
			{
				RectF fillRect = new RectF();
				fillRect.left = 0;
				fillRect.top = 0;
				fillRect.right = getLayoutParams().width;
				fillRect.bottom = getLayoutParams().height;	
				canvas.drawRoundRect(fillRect, radius, radius, fillPaint);
			}		
		}
		
		// Horizontally the text is centred when textX is negative and starts at textX otherwise;
		// vertically it is centred with the baseline offset from applyStyle.
		if (textPaint != null) {
			if(textX < 0)
				canvas.drawText(text, (getLayoutParams().width - textBounds.width()) / 2,
						(getLayoutParams().height - textBounds.height()) / 2 + textBaseline, textPaint);
			else
				canvas.drawText(text, textX,
						(getLayoutParams().height - textBounds.height()) / 2 + textBaseline, textPaint);
		}
		
	}
	
	/**
	 * Builds a fresh Paint only for each layer whose flag is set. A layer switched off keeps any
	 * Paint left from an earlier call, and onDraw goes by whether the Paint exists. Turning the
	 * border on resets strokeWidth to 1 dp.
	 */
	private void applyStyle(int borderColor, int textColor, int fillColor, String _text, int textSize, int _textX, int fillAlpha, int radianCircle)
	{
		if (hasBorder) {
			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Style.STROKE);
			borderPaint.setColor(borderColor);
			strokeWidth = ScreenMetrics.dpToPx(getContext(), 1.0F);
			borderPaint.setStrokeWidth(strokeWidth);
		}
		if (hasText) {
			textX = _textX;
			text = _text;
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(ScreenMetrics.textSizeToPx(getContext(), textSize));
			textPaint.setColor(textColor);
			textBounds = new Rect();
			textPaint.getTextBounds(_text, 0, _text.length(), textBounds);
			FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
			// Offset from the top of the text bounds to the baseline, which onDraw uses for
			// vertical centring.
			textBaseline = (textBounds.height() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		}
		if (hasFill) {
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Style.FILL);
			fillPaint.setColor(fillColor);
			fillPaint.setAlpha(fillAlpha);
		}
		
		radius = radianCircle;
	}
	
	/**
	 * Acts only after a style with text has created textPaint: it re-measures the string and
	 * repaints.
	 */
	public void setText(String text)
	{
		if (textPaint != null) {
			this.text = text;						
			textBounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
			textBaseline = (textBounds.height() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
			invalidate();
		}
	}
		
	public Object getText(){
		return null;
	}
	
	public void setHint(String txt)
	{
		
	}
	
	public void setTextColor(int color)
	{
		
	}
	
	/**
	 * setColor also overwrites alpha, so the configured fill alpha is saved first and then
	 * restored.
	 */
	private void setFillColor(int fillColor) {
		if (fillPaint != null) {
			int alpha = fillPaint.getAlpha();
			fillPaint.setColor(fillColor);
			fillPaint.setAlpha(alpha);
			invalidate();
		}
	}

	public void setRadian(int radianCircle) {
		radius = radianCircle;
	}
	
	/**
	 * Stored in pixels after dp conversion; a later style call with a border sets it back to 1 dp.
	 */
	public void setStrokeWidth(int strokeWidth)
	{
		this.strokeWidth = ScreenMetrics.dpToPx(getContext(), strokeWidth);
	}
	
	public int getStrokeWidth()
	{
		return strokeWidth;
	}

	/**
	 * Each call installs a new listener, which ignores events while touchEnabled is false. It
	 * always returns false, so the view's own touch handling still runs.
	 */
	public void setTouch(boolean enable)
	{
		touchEnabled = enable;
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (! touchEnabled) {
					return false;
				}
				RoundTextButton button = (RoundTextButton) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setFillColor(clickColor);
					break;
				case MotionEvent.ACTION_MOVE:
					if (! pressed) {
						float x = event.getX();
						float y = event.getY();
						// The finger has left the view bounds, so the press colour is dropped once
						// and the move is remembered.
						if ((x < 0) || (x > button.getWidth()) || (y < 0) || (y > button.getHeight())) {
							pressed = true;
							((RoundTextButton)v).setFillColor(normalColor);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				// Release or cancel always restores the normal colour and clears the moved-outside
				// flag for the next press.
				case MotionEvent.ACTION_UP:
					((RoundTextButton)v).setFillColor(normalColor);
					if (! pressed) {
						break;
					}
					pressed = false;
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	
	public void setClickColor(int color)
	{
		clickColor = color;
	}
}
