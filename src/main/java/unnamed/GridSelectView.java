/*
 * Draws a grid of numbered cells, a fixed number of columns wide, and lets the user tap cells to
 * toggle their selection, or, when numbered is set, to pick one highlighted cell. init must run
 * first: it sizes the cells, creates the GridStyle, registers the view as its own touch listener
 * and fills selectedMap with false for every item. onLayout then builds the paints and grid path,
 * and onDraw strokes that path and draws marks and labels over it. Each completed tap changes
 * state and calls invalidate to repaint.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.seldefen.network.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GridSelectView extends View implements View.OnTouchListener{
	
	
	private int 	columns = 7;
	private int 	rows = 0;
	private int 	itemCount = 0;
	private GridStyle style;
	private int 	padding;
	private float	downX;
	private float  	downY;
	/**
	 * Cell under the finger at ACTION_DOWN, or -1 once a gesture is handled or began outside any
	 * cell; ACTION_UP acts only while it holds a cell index.
	 */
	private int  	downIndex;
	private boolean numbered = false;
	/**
	 * Highlighted cell in numbered mode; it starts at cell 0 and is drawn whenever it is not
	 * negative.
	 */
	private int		pressedIndex = 0;
	/**
	 * Cells in a partly filled last row, or 0 when every row is full; initPaints uses it to stop
	 * some vertical lines one row early.
	 */
	private int 	remainderColumns = 0;
	private Context context;
	/**
	 * Selection state keyed by cell index; in non-numbered mode its keys also decide which cells
	 * get labels, and getSelectedList hands out this same map.
	 */
	HashMap<Integer, Boolean> selectedMap  = new HashMap<Integer, Boolean>();
	
	public int		width;
	public float	density;
	public float	cellWidth;
	public float	cellHeight;
	public float	lineWidth;
	
	private float gridStroke;
	
	/**
	 * Returns true for every event so the view keeps receiving the gesture through ACTION_UP. A
	 * tap counts only when down and up fall in the same cell: it then flips that cell's entry, or
	 * in numbered mode moves pressedIndex there. Releasing in another cell changes nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downIndex = indexAt(downX, downY);
			break;
		case MotionEvent.ACTION_UP:
			if (downIndex == -1) {
				break;
			}
			
			int upIndex = indexAt(event.getX(), event.getY());
			if (numbered) {
				if (downIndex == upIndex) {
					pressedIndex = downIndex;
					invalidate();
				}
			} else if (downIndex == upIndex) { 
				selectedMap.put(downIndex, !selectedMap.get(downIndex));				
				invalidate();
			}
			// Cleared so an ACTION_UP without a fresh ACTION_DOWN is ignored.
			downIndex = -1;
			break;
		}
		return true;
	}
	
	
	/**
	 * get cell index by ( x, y )
	 */
	private int indexAt(float x, float y)
	{
		int index;
		// Rows and columns are counted from 1 here, then turned into a 0-based index. With 7
		// columns, cellWidth 100, cellHeight 70 and 10 items, (250, 80) gives row 2, column 3 and
		// index 9, while (350, 80) gives index 10, past the last item, so -1.
		int fy = (int)(Math.floor(y/ Float.valueOf(cellHeight))+1);
		// Points with y not above 0 give -1, as do points right of the last column.
		if( y > 0 )
		{
			int fx = (int)(Math.floor(x/cellWidth) + 1);
			if( fx > columns)
				return -1;
			index = (fy-1) * columns + fx -1 ;
			if( index > itemCount - 1)
				return -1;
			else
				return index;
		}
		return -1;
		
	}
	
	/**
	 * Marks are drawn before labels so the text sits over the circle. Non-numbered mode walks
	 * selectedMap, so only cells with an entry get a label and only true entries get a mark;
	 * HashMap order does not matter because each cell is placed by its index.
	 */
	private void drawCells(Canvas canvas)
	{
		if (numbered) {
			if (pressedIndex >= 0) {
				drawMark(canvas, pressedIndex, style.markColor);
			}
			for (int i = 0; i < itemCount; i++) {
				drawLabel(canvas, i, i + 1 + "", style.textColor);
			}
		} else 	{
			for(Iterator iter = selectedMap.entrySet().iterator();iter.hasNext();)
			{
				Map.Entry entry = (Map.Entry)iter.next(); 
				Integer index = (Integer)entry.getKey();
				if(((Boolean)entry.getValue()).booleanValue())
				{
					drawMark(canvas, index, style.markColor);
				}
				drawLabel(canvas, index, index + 1 + "", style.textColor); 
				
			}
		}
	}
	
	
	/** set Map data*/
	public void setSelectedList( HashMap<Integer, Boolean> list)
	{
		// A different map empties the current one and is then adopted itself, so later changes
		// through either reference are shared. Neither this nor setSelected requests a redraw.
		if (list != selectedMap) {
			selectedMap.clear();
		}
		selectedMap = list;
	}
	
	/** set one cell select*/
	public void setSelected( int index, boolean select)
	{
		selectedMap.put(index, select);
	}
	
	
	public boolean isSelected(int index)
	{
		return selectedMap.get(index);
	}
	
	
	public HashMap<Integer, Boolean> getSelectedList()
	{
		return selectedMap;
	}
	
		
	public GridSelectView(Context c) {
		super(c);
		context = c;
	}
	
	/**
	 * Cell sizes use integer division: w 705 with 7 columns gives cellWidth 100 and cellHeight
	 * (int)(100 * 0.7) = 70, and 10 items give rows 2 with 3 cells in the last row.
	 */
	public void init(int w, int columnsCount, int items) {
		padding = (int)(1.5 * ScreenMetrics.screenWidth) / 640;
		columns = columnsCount;
		itemCount = items;
		width = w;
		density = this.getResources().getDisplayMetrics().density;
		lineWidth = ScreenMetrics.dpToPx(this.getContext(), 1.0F);
		// The line width is kept at least 1 px even if the dp conversion yields less.
		if (lineWidth < 1) {
			lineWidth = 1;
		}
		rows = (itemCount % columns == 0) ? (itemCount / columns) : (itemCount/ columns + 1);
		remainderColumns = itemCount % columns;
		cellWidth = w / columns;
		gridStroke = ScreenMetrics.dpToPx(this.getContext(), 1.0F);
		cellHeight = (int)(cellWidth * 0.7);		
		// GridStyle reads colours through context in its field initialisers, so it can only be
		// built after the constructor has stored context.
		style = new GridStyle();
		this.setBackgroundColor(style.backgroundColor);
		setOnTouchListener(this);
		// Every item starts unselected, which gives drawCells a key, and so a label, for each
		// cell.
		for (int i = 0; i < items; i++) {
			selectedMap.put(i, false);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// style is created in init, so init must have run before the first layout; paints and path
		// are rebuilt only when the bounds change.
		if (changed) {
			style.initPaints();
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawPath(style.gridPath, style.linePaint);
		drawCells(canvas);
		super.onDraw(canvas);
		
	}
	
	/**
	 * 1-based column and row for drawLabel: index 9 with 7 columns is column 3, row 2.
	 */
	private int columnOf(int index)
	{		
		return index % columns + 1;
	}
	
	private int rowOf(int index)
	{
		return index / columns + 1;
	}
	
	private void drawLabel(Canvas canvas, int index, String text, int color)
	{
		int c  = 0;
		int r  = 0;
		c = columnOf(index);
		r = rowOf(index);
		style.textPaint.setColor(color);
		Rect rect = new Rect();
		style.textPaint.getTextBounds(text, 0, text.length(), rect);
		FontMetrics fm = style.textPaint.getFontMetrics();
		// baseline is the offset from the top of the text bounds to the drawing baseline. For
		// example, bounds height 20 with font top -30 and bottom 8 gives (20 - 8 - 30) / 2 + 30 =
		// 21, which is added to the top of the vertically centred box.
		float baseline = (rect.height() - fm.bottom + fm.top)/2.0f - fm.top;
		canvas.drawText(text, (cellWidth*(c-1) + (cellWidth - rect.width()) / 2.0f), 
				(cellHeight*(r-1) + (cellHeight - rect.height()) / 2.0f + baseline),
				style.textPaint);
	}
	
	/**
	 * Holds the colours, paints and grid path shared by the drawing methods; paints and path stay
	 * null until initPaints runs from onLayout.
	 */
	class GridStyle
	{
		public int 	backgroundColor = Color.WHITE;
		public Paint linePaint;
		public Paint markPaint;
		public Paint textPaint;
		public Path	 gridPath;
		
		public int	  textColor = context.getResources().getColor(R.color.common_text);
		public int    lineColor = context.getResources().getColor(R.color.common_line);
		public int	  markColor = context.getResources().getColor(R.color.common_button_click);
		public int 	  checkedColor = Color.WHITE;
		
		
		/**
		 * Builds the grid once so onDraw only strokes a stored path. Lines are drawn at inner row
		 * and column boundaries only, with no outer border.
		 */
		public void initPaints()
		{
			linePaint = new Paint();
			linePaint.setColor(lineColor);
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Style.STROKE);
			linePaint.setStrokeWidth(lineWidth);
			
			markPaint = new Paint();
			markPaint.setAntiAlias(true);
			markPaint.setStyle(Style.STROKE);
			markPaint.setStrokeWidth(gridStroke);			
			markPaint.setColor(markColor);	
			
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(ScreenMetrics.textSizeToPx(getContext(), ScreenMetrics.cellTextSize));
			
			gridPath = new Path();
			/** draw row */
			for (int i = 1; i < rows; i++) {
				gridPath.moveTo(0, cellHeight * i);
				gridPath.rLineTo(cellWidth * columns, 0);			
			}
			
			// With a partial last row, the boundaries up to the last filled cell run through every
			// row and the rest stop one row short. For 10 items in 7 columns of 100 px with 70 px
			// rows, lines at x 100, 200 and 300 are 140 px long, and those at 400, 500 and 600 are
			// 70 px.
			if( remainderColumns > 0)
			{
				
				for(int i= 1; i <= remainderColumns; i++)
				{
					gridPath.moveTo(cellWidth*i, 0);
					gridPath.rLineTo(0, cellHeight * rows);
				}
				
				for(int i= remainderColumns+1; i< columns; i++)
				{
					gridPath.moveTo(cellWidth*i, 0);
					gridPath.rLineTo(0, cellHeight*(rows-1));
				}
			}
			else
			{
				for (int i = 1; i < columns; i++) {															
					gridPath.moveTo(cellWidth * i, 0);
					gridPath.rLineTo(0, cellHeight * rows);
				}
			}
			
		}
		
		private GridStyle() {
		}
	};
	
	/**
	 * c holds index / columns and sets the vertical offset, and r holds index % columns and sets
	 * the horizontal one. Index 9 with 7 columns, cellWidth 100 and cellHeight 70 gives a centre
	 * of (250, 105). The radius scales with screen width, for example 15 px at 1136 px wide.
	 */
	private void drawMark(Canvas canvas, int index, int color)
	{
		float cx = 0;
		float cy = 0;
		
		int c  = 0;
		int r  = 0;
		if(index == 0 || (index % columns != 0))
		{
			c = index / columns;
			r = index % columns;
		}
		else if( index % columns == 0)
		{
			c = index / columns;
			r = 0;
		}

		cx = r * cellWidth + cellWidth / 2.0f;
		cy = c * cellHeight + cellHeight / 2.0f;
		canvas.drawCircle(cx, cy, 15 * ScreenMetrics.screenWidth / 1136, style.markPaint);
	}
	
	/**
	 * get cell total height
	 */
	public float getChannelViewHeight()
	{
		// For example, 2 rows of 70 px give 140.
		return rows * cellHeight;
	}
	
}
