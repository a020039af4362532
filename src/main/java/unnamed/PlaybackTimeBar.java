/*
 * Draws a horizontal 24-hour playback ruler in which a fixed vertical line at centerX marks the
 * selected moment, while the ruler under it is panned with one finger and zoomed with two. The
 * ruler spans leftOffset to rightOffset, and its width contentWidth grows with curScale. progress
 * is the number of seconds (0-86400) at which centerX falls inside that span, and listener times
 * are startDate in seconds plus progress. layoutSizes must run before touches or drawing, and
 * setStartDate and setCurrentDate must run before segments are drawn or a release is reported.
 * During a drag the listener is told of each change; on release a Timer task posts the final time
 * back to the UI thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.seldefen.network.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class PlaybackTimeBar extends View {

	/**
	 * Start of the day shown. setStartDate derives endDate as 24 hours later, and a reported time
	 * equal to endDate is pulled back one second.
	 */
	private Date startDate;
	private Date endDate;
	private int thumbColor;
	/**
	 * Passed back unchanged in onProgressChanged so the listener can tell which window the seek is
	 * for.
	 */
	private int winIndex;
	private int fillColor;
	private int fillBgColor;//录像背景颜色
	private int backgroundColor;
	/**
	 * Half the view width. clampOffsets lets each ruler end reach the center line but go no
	 * further past it.
	 */
	private float halfWidth;//刻度线默认左右预留宽度的一半
	private float dateTextSize=spToPx(14);
	private int dateTextColor;
	private float scaleTextSize=spToPx(11);// 刻度text大小
	private int scaleTextColor;
	/**
	 * Parallel to eventFlags: segColors[i] paints the segments that carry eventFlags[i].
	 */
	private final int[] segColors={Color.rgb(68, 148, 238), Color.rgb(236,237,94), Color.rgb(76,218,218),Color.rgb(76,218,218),Color.rgb(76,218,218),Color.rgb(76,218,218),Color.rgb(76,218,218),Color.rgb(234, 62, 72), Color.rgb(81,237,87)};
	private ArrayList<PlaybackSegment> playbackEvents;
	/**
	 * Bit mask of segment types to draw. A flag is drawn only if all its bits are set here, so the
	 * default 255 passes 1, 2, 4 and 8 and filters out 256 to 4096 (for example, 255 & 256 = 0).
	 */
	private int eventType=255;

	private OnSeekBarChangeListener seekListener;
	private boolean canTouch=true,canZoom=true;
	
	private float
	progress=0f,//播放进度不要超过86400 
	dragStartRight = 0f, //刻度中心线距离右边整个原线距离距离
	curScale = 1f, //当前尺寸/原刻度尺寸
	lastScale = 1f,
	dragStartLeft = 0f, //刻度中心线距离左边整个时间条距离
	leftOffset = 0f, //触摸时的当前屏幕实际刻度左点X坐标
	rightOffset = 0f, //触摸时的当前屏幕实际刻度右点X坐标
	contentWidth = 0f, // 当前实体刻度宽度 
	rulerHeight=0f, //刻度尺高度
	viewHeight=0f, //总高
	maxScale = 240f,// 最大拉伸尺寸 
	focusX = 0f, //双指焦点X 
	focusY = 0f, //双指焦点y
	
	viewWidth = 0;// 控件总宽 
	
	/**
	 * One Timer is reused for the release report; a new single-finger touch cancels it so a
	 * pending report is dropped.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	private Date currentDate=null;// 当前选中的时间 
	/**
	 * baseWidth is contentWidth as it was at the start of the gesture; progress divides by it, and
	 * touch x is clamped to it.
	 */
	private float downX = 0f, downY = 0f, centerX = 0f, baseWidth = 0f;
	private float pinchDistance = 0f, scaleRatio=1f, initialPinchDistance = 0f;
	/**
	 * Minutes covered by the ruler; drawScale spreads this many minutes across contentWidth, so
	 * 1440 is 24*60.
	 */
	private int totalTime=1440;
	private final int eventFlags[]={2, 4, 256, 512, 1024, 2048, 4096, 8, 1};
	private LongPressRunnable longPressRunnable =new LongPressRunnable();
	private float lastRawX=0f;
	private float rawX = 0f;
	private boolean longPressPending=false;
	/**
	 * pointCount is refreshed on every event and exposed by getPointCount. pointerCount is fixed
	 * at the last down and decides whether a release ends a pan or a pinch.
	 */
	private int pointCount = 0;
	private int pointerCount = 0;
	/**
	 * drawTick picks its layout by comparing this value with 0.
	 */
	private int orientation=Configuration.ORIENTATION_PORTRAIT;

	public PlaybackTimeBar(Context context) {
		super(context);
		// Software layer, then defaults; initDefaults reads resources, so it runs after super.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initDefaults();
	}

	/**
	 * Rounds to the nearest pixel; for example, 4dp at density 2.75 is 11 + 0.5, which truncates
	 * to 11.
	 */
	private int dpToPx(float dipValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * onProgressChanging fires on each one-finger move, onProgressChanged after release through
	 * the timer, onZoomStart on each two-finger move, and onZoomEnd when a pinch is released.
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanging(PlaybackTimeBar sb, float positionX, float viewY, long time, int pointerCount);// 时间进度改变中事件
		void onProgressChanged(PlaybackTimeBar sb, long time, int winIndex);// 时间进度改变事件
		 void onZoomStart(PlaybackTimeBar sb);
		 void onZoomEnd(PlaybackTimeBar sb, float currentScale);
		 void onTouchDown(PlaybackTimeBar sb,float positionX, float viewY);
		 void onLongPress();
	}

	/**
	 * If the content is narrower than the view, it is reset to fill the view from x = 0. Then each
	 * end is clamped on its own: with viewWidth 1000 and halfWidth 500, leftOffset 620 becomes
	 * 500, and rightOffset 400 becomes 500. contentWidth is not recomputed here.
	 */
	private void clampOffsets() { 
		if (contentWidth <viewWidth) {
			contentWidth =viewWidth;
			leftOffset = 0;
			rightOffset = contentWidth - leftOffset;
		}
		if (leftOffset > halfWidth) {// 手机右滑 中心线超过原点
			leftOffset = halfWidth;
		}
		if (viewWidth - rightOffset > halfWidth) {// 手机左滑 总尺寸右端到手机左边小于一半宽度 
			rightOffset = viewWidth - halfWidth;
		}
	}

	private void drawBackground(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		// The background reaches halfWidth beyond both ruler ends, so the area an end can be
		// dragged into is also filled.
		canvas.drawRect(leftOffset-halfWidth, 0, rightOffset+halfWidth, viewHeight, paint);//刻度背景
	}
	
	/**
	 * Ticks outside 0..viewWidth are skipped. When orientation is not 0, the label baseline sits
	 * padding above the y that mirrors stopY from the bottom. When it is 0, the line starts at mid
	 * ruler height and the label sits one text height below it.
	 */
	private void drawTick(Canvas canvas, Paint paint, float startY, float stopY, float positionX,String text) { 
		if(positionX<0||positionX>viewWidth){
			return;
		}
		final int padding=dpToPx(4);
		paint.setStrokeWidth(2);
		float tWidth=paint.measureText(text);
		Paint.FontMetrics fm=paint.getFontMetrics();
		int tHeight=(int) Math.ceil(fm.descent-fm.ascent);
		if(orientation != 0){
			canvas.drawLine(positionX, startY,positionX, stopY, paint);
			canvas.drawText(text, positionX-tWidth/2, viewHeight-stopY-padding, paint);
		}else{
			canvas.drawLine(positionX, rulerHeight/2, positionX, stopY+rulerHeight/2, paint);
			canvas.drawText(text, positionX-tWidth/2, stopY+rulerHeight/2+tHeight, paint);
			
		}
	}

	private void drawEventSegments(Canvas canvas) {
		// The recording band covers the bottom 3/5 of rulerHeight, and its background and border
		// are drawn even when there are no segments.
		final int bgHeight=(int) (rulerHeight *3/5);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillBgColor);
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(getResources().getColor(R.color.common_line));
		canvas.drawLine(leftOffset, viewHeight-bgHeight+1, rightOffset, viewHeight-bgHeight+1,linePaint);
		canvas.drawRect(leftOffset, viewHeight-bgHeight+1, rightOffset, viewHeight-1, paint);
		canvas.drawLine(leftOffset-halfWidth, viewHeight-1, rightOffset, viewHeight-1,linePaint);	
		if (playbackEvents == null || (playbackEvents!=null && playbackEvents.size() <= 0)) { 
			return;
		} 	
		// Whole seconds between currentDate and startDate, added to every segment. For example,
		// currentDate 90 s after start moves a 0-60 s segment to 90-150 s. currentDate must be set
		// before drawing.
		float second=(currentDate.getTime()-startDate.getTime())/1000;
		Paint seg = new Paint();
		seg.setAntiAlias(true);
		seg.setStyle(Paint.Style.FILL);
		// The loop runs once per flag, so colours are layered in eventFlags order. A segment with
		// several flags is drawn once for each, and later flags paint over earlier ones.
		for(int i=0;i<eventFlags.length;i++){
			int flag=eventFlags[i];
			if((eventType&flag)!=flag){
				continue;
			}
			seg.setColor(segColors[i]);
			for (PlaybackSegment playbackSeg:playbackEvents) { 
				if((playbackSeg.type&flag)!=flag){
					continue;
				}
				// Seconds map linearly onto contentWidth from leftOffset; with contentWidth 2000,
				// second 43200 lands at leftOffset + 1000.
				float startX = leftOffset + contentWidth*(playbackSeg.startTime+second)/86400f;
				float stopX = contentWidth*(playbackSeg.endTime+second)/86400f+leftOffset;
				canvas.drawRect(startX, viewHeight-bgHeight+1, stopX, viewHeight-1, seg);
			} 
		}
	}  
	
	private void drawScale(Canvas canvas) { 
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(scaleTextColor);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStrokeWidth(2.0f);
		paint.setTextSize(scaleTextSize);
		
		// startY starts a long tick and stopY a short one; midY is used for five-minute ticks at
		// the deepest zoom. All ticks end at baseY.
		float startY = (viewHeight - rulerHeight)*8.0f/10 ,stopY = (viewHeight - rulerHeight)*9.0f/10; // 刻度线起点
		//两个刻度之间的长度 
		float midY = (startY+stopY)/2; 
		// Pixels per minute; contentWidth 1440 with totalTime 1440 gives 1 px per minute.
		float everyTimeWidth=contentWidth/totalTime;// 每分钟占用宽度
		float baseY=viewHeight - rulerHeight*9.0f/10;
		canvas.drawLine(leftOffset, baseY, leftOffset+contentWidth, baseY, paint);
		// The visible window in minutes is progress/60 plus or minus half the view width. At
		// progress 43200, viewWidth 1080 and 1 px per minute, this gives 180..1260. The start is
		// then cut down to a multiple of 120 (giving 120), the end gets its remainder added
		// (giving 1320), and both are clamped to 0..totalTime.
		int positionPart= (int) (getProgress()/60-viewWidth/2/everyTimeWidth);
		int positionPartEnd= (int) (getProgress()/60+viewWidth/2/everyTimeWidth);
		int mm = positionPart % 120;
		if(mm != 0){
			positionPart -= mm;
		}
		mm = positionPartEnd % 120;
		if(mm != 0){
			positionPartEnd += mm;
		}
		if(positionPart<0){
			positionPart=0;
		}
		if(positionPartEnd>totalTime){
			positionPartEnd=totalTime;
		}
		// Counts the totalTime spans already passed so that labels after a span restart their hour
		// count.
		int times=0;// 已跨过的天数
		int w = positionPart;
		// Each branch matches one zoom band and advances w by that band's step. Because the start
		// is a multiple of 120, w begins on a step of each band.
		while (w <= positionPartEnd) { // 刻度范围(w为分钟)
			float positionX = w * everyTimeWidth + leftOffset;// 刻度位置 
			// Scale 1 to 4: a tick each hour, with a long tick and an "HH" label every two hours.
			if(curScale>=1&&curScale<4&&w % 60 == 0){ // 每小时刻度
				Object objV[] = new Object[]{wrapHours((w-totalTime*times)/60),0};
				drawTick(canvas, paint, (w%120)==0?startY:stopY, baseY, positionX, (w%120)==0?ScreenMetrics.format("%02d",objV[0]):"");
				if(w!=0&&(w%totalTime)==0){
					times++;
				}
				w+=60;
			}
			// Scale 4 to 8: a tick each 30 minutes, with a long tick and a label each hour; the
			// minute part of the label is 0.
			if(curScale>=4&&curScale<8&&w % 30 == 0){ // 每30分钟刻度
				Object objV[] = new Object[]{wrapHours((w-totalTime*times)/60),0};
				drawTick(canvas, paint, (w%60)==0?startY:stopY, baseY, positionX, (w%60)==0?ScreenMetrics.format("%02d:%02d",objV):"");
				if(w!=0&&(w%totalTime)==0){
					times++;
				}
				w+=30;
			}
			// Scale 8 to 24: a tick each 10 minutes, with a long tick and a label each 30 minutes.
			// For example, w = 90 gives minute (90/30)%2*30 = 30 and the label 01:30.
			if(curScale>=8&&curScale<24&&w % 10 == 0){ // 每10分钟刻度
				Object objV[] = new Object[]{wrapHours((w-totalTime*times)/60),((w-totalTime*times)/30)%2*30};
				drawTick(canvas, paint, (w%30)==0?startY:stopY, baseY, positionX, (w%30)==0?ScreenMetrics.format("%02d:%02d",objV):"");
				if(w!=0&&(w%totalTime)==0){
					times++;
				}
				w+=10;
			}
			// Scale 24 to 120: a tick each minute, with a long tick and a label every 10 minutes.
			// For example, w = 605 gives 10:05, drawn short and without text.
			if(curScale>=24&&curScale<120){ // 每分钟刻度
				Object objV[] = new Object[]{wrapHours((w-totalTime*times)/60),(w-totalTime*times)%60};
				drawTick(canvas, paint, (w%10)==0?startY:stopY, baseY, positionX, (w%10)==0?ScreenMetrics.format("%02d:%02d",objV):"");
				if(w!=0&&(w%totalTime)==0){
					times++;
				}
				w+=1;
			}
			
			// Scale 120 and above: every minute is labelled, and the tick length depends on the
			// minute. Multiples of 10 get a long tick, multiples of 5 a medium one, and the rest a
			// short one.
			if(curScale>=120){ // 每分钟刻度, 每分钟都显示文字
				Object objV[] = new Object[]{wrapHours((w-totalTime*times)/60),(w-totalTime*times)%60};
				int t=(Integer) objV[1];
				if(t%10==0){
					drawTick(canvas, paint, startY, baseY, positionX, ScreenMetrics.format("%02d:%02d",objV));
				}else if(t%5==0){
					drawTick(canvas, paint, midY, baseY, positionX, ScreenMetrics.format("%02d:%02d",objV));
				}else{
					drawTick(canvas, paint, stopY, baseY, positionX, ScreenMetrics.format("%02d:%02d",objV));
				}
				if(w!=0&&(w%totalTime)==0){
					times++;
				}
				w+=1;
			}
		} 
	}

	public String formatTime(float sec) { // sec时间范围
		// startDate is cut to whole seconds before sec is added, so sec 3661 gives start plus 1 h
		// 1 min 1 s.
		Date curDateTime = new Date((startDate.getTime() / 1000 + (long) sec) * 1000);

		return ScreenMetrics.createDateFormat("yyyy-MM-dd HH:mm:ss").format(curDateTime);
	}

	private void drawPlayhead(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setColor(thumbColor);
		paint.setAntiAlias(true);
		float textHeight=dpToPx(11);
		float y1=dpToPx(8);
		paint.setStrokeWidth(0);
		// The playhead runs from 8dp below the top to the bottom at centerX, which never moves, so
		// seeking moves the ruler instead.
		canvas.drawLine(centerX, y1, centerX, viewHeight,paint);
	}

	private void initDefaults() {
		backgroundColor = Color.WHITE;// 背景色 
		fillBgColor = getResources().getColor(R.color.playback_backgound);// 填充背景色 
		fillColor = Color.RED;// 填充色 
		// Text sizes scale with screen height against 1136; a height of 2272 gives scaleTextSize
		// 40.
		scaleTextSize =(int)(20 * ScreenMetrics.screenHeight / 1136.0f);// 刻度text大小 
		scaleTextColor = getResources().getColor(R.color.common_text) ;// 刻度text颜色
		dateTextSize = (int) (28 * ScreenMetrics.screenHeight / 1136.0f);// 时间text大小 
		dateTextColor = getResources().getColor(R.color.common_text) ;// 时间text颜色
		
		thumbColor =getResources().getColor(R.color.common_button_click);// 凸点颜色 
		// 43200 seconds is the middle of the day, so the view opens at midday.
		progress = 43200;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);// 绘制背景色
		drawEventSegments(canvas);// 绘制录像段
		drawScale(canvas);// 绘制刻度 
		drawPlayhead(canvas);// 绘制中心线
	} 
	
	/**
	 * Runs on the Timer thread, so both the unpress and the listener call are posted to the UI
	 * thread.
	 */
	class ProgressTask extends TimerTask {
		private OnSeekBarChangeListener seekListener;
		private PlaybackTimeBar view;
		private long time;
		private int index;

		public ProgressTask(OnSeekBarChangeListener l, PlaybackTimeBar timeline, long t,int idx){
			this.seekListener = l;
			this.view = timeline;
			this.time = t;
			this.index = idx;
		}
		
		@Override
		public void run() {
			PlaybackTimeBar.this.post(new Runnable() {
				@Override
				public void run() {
					setPressed(false);
				}
			});
			if(this.seekListener != null){
				PlaybackTimeBar.this.post(new Runnable() {
					@Override
					public void run() {
						// A release at the very end of the day is reported as its last second; for
						// example, start + 86400 is reported as start + 86399.
						if(time==endDate.getTime()/1000){
							time-=1;
						}
						seekListener.onProgressChanged(PlaybackTimeBar.this, time, index);// 时间读秒完毕
					}
				});
			}
		}
	}

	private int wrapHours(int hour){
		while(hour>=24){
			hour-=24;
		}
		return hour;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		// With touch disabled the event is still consumed, so nothing underneath receives it.
		if(!canTouch){
			return true;
		}
		float x = event.getX();//当前触摸点在panel上的位置 
		float y = event.getY();
		// Downs and moves left of the view are dropped, but releases still pass so a gesture
		// always ends.
		if (x < 0 && (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP
				&& (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_CANCEL
				&& (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_POINTER_UP) {
			return true;
		}
		if (x > baseWidth) {
			x = baseWidth;
		}
		// Deltas are measured from the down point, and panBy adds them to the snapshot taken at
		// the last release, so each move gives the total drag rather than a step.
		float deltaX = x - downX;
		float deltaY = y - downY;
	
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        	setPressed(true);
   		 	pointerCount = event.getPointerCount();
   		 	this.pointCount=event.getPointerCount();
   		 if (pointerCount == 1) {// single点触屏点
   			// A new single-finger touch cancels any release report still pending.
   			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
   			if (timer != null) {
				timer.cancel();
				timer = null;
			}
   			
   			// Example: centerX 540, leftOffset -540 and baseWidth 2160 give 1080/2160*86400 =
   			// 43200.
   			this.progress = (float) ((centerX - leftOffset) / baseWidth * 86400);  
			downX = event.getX();
			downY = event.getY();
			if (seekListener != null) {
				seekListener.onTouchDown(PlaybackTimeBar.this, x,viewHeight);
				lastRawX = event.getRawX();
				if(event.getPointerCount() != 2){
		        	// The long-press callback is posted only when a listener exists and fires
		        	// after one second unless it is removed first.
		        	postDelayed(longPressRunnable, 1000);
		        	longPressPending=true;
		       }
		}
		return true;
   		 }else if(pointerCount==2) {// 多点触摸
             // The initial span and focus become the reference for every move in this pinch; a
             // second finger also cancels the long press.
             initialPinchDistance = fingerSpan(event); 
             saveFocus(event);//双指缩放焦点X Y
             removeCallbacks(longPressRunnable);
        }
        	break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_UP: {
        	this.pointCount=event.getPointerCount();
        	removeCallbacks(longPressRunnable);
        	this.lastRawX = 0;
    		// pointerCount 2 means the gesture was a pinch, so the current scale becomes the base
    		// for the next pinch.
    		if (this.pointerCount == 2) { 
    			lastScale = curScale;
    			if (leftOffset > halfWidth) {// 手机右滑 中心线超过原点
    				leftOffset = halfWidth;
    			}
    			if (viewWidth - rightOffset > halfWidth) {// 手机左滑 总尺寸右端到手机左边小于一半宽度 
    				rightOffset = viewWidth - halfWidth;
    			}
    		}
    		// The geometry reached by the gesture is committed as the snapshot that the next pan
    		// or zoom starts from.
    		baseWidth = contentWidth; 
    		dragStartLeft = leftOffset; 
    		dragStartRight = rightOffset; 
    		clampOffsets();
    		
    		this.progress = (float) ((centerX - leftOffset) / baseWidth * 86400);
    		invalidate();
    		long time=0;
    		// time is filled in only for a single-finger release with a listener. If a task
    		// already exists, break skips scheduling a second one.
    		if (pointerCount == 1 && seekListener != null) {
    			time=(long)progress+startDate.getTime()/1000;
    			if(timerTask !=null){
					break;
				}
    		}
    		timerTask = new ProgressTask(seekListener, PlaybackTimeBar.this,time, winIndex);// 超时任务
    		if(timer == null){
				timer = new Timer(); 
			}
			// The report goes through the timer with a 10 ms delay, and the timer is created the
			// first time it is needed.
			timer.schedule(timerTask, 10);
    		// 双指状态下时间轴发生缩放
    		if (pointerCount == 2 && seekListener != null) {
    			setPressed(false);
    			seekListener.onZoomEnd(PlaybackTimeBar.this, curScale);
    		}
	       	// Cleared so that later events are not read as part of this gesture.
	       	this.pointerCount = 0;
        	break;
        }
        case MotionEvent.ACTION_MOVE: {
        	this.pointCount=event.getPointerCount();
    		// 单指滑动时拖动
    		if (pointerCount == 1) {
				//用户滑动手指 重新计算进度
				panBy(deltaX,deltaY);//移动刻度
				// Progress is recomputed from the panned ruler on every move.
				progress=(float) ((centerX-leftOffset)/baseWidth*86400);//计算进度播放时间值 0-86400
				if (seekListener == null) {
					break;
				}
				long time=(long) progress+startDate.getTime()/1000;
				if(time==endDate.getTime()/1000){
					time-=1;
				}
				seekListener.onProgressChanging(PlaybackTimeBar.this, x, viewHeight,time,event.getPointerCount());
				rawX = event.getRawX();
        		// If the raw x has moved more than screenWidth*5/640 since the last mark (8 px at
        		// width 1080), the one-second long-press countdown restarts from here.
        		if(this.lastRawX !=0&& Math.abs((int)(rawX-this.lastRawX))>(int)(ScreenMetrics.screenWidth*5/640)){
        			removeCallbacks(longPressRunnable);
        			if(event.getPointerCount() != 2){
			        	postDelayed(longPressRunnable, 1000);
			        	longPressPending=true;
		        	}
        			lastRawX = rawX;
        		}
				return true;
			}else if(event.getPointerCount()==2 && canZoom) {// 双指滑动时缩放 覆盖之前的单点滑动
				// 双指缩放 
				if (seekListener != null) {
					seekListener.onZoomStart(PlaybackTimeBar.this);
				}
				 // 计算当前双指距离
                pinchDistance = fingerSpan(event);
                // Ratio to the starting span, applied to the scale at gesture start. For example,
                // lastScale 2 with a span growing from 300 to 450 gives 1.5, so curScale becomes
                // 3.
                float scale = pinchDistance / initialPinchDistance;
				
				if (curScale * scale < maxScale || scale < 1) {
					scaleRatio = scale;
					curScale = scaleRatio * lastScale;
					
					// At the floor of 1 the ratio is recomputed, so zoomAt uses the clamped scale.
					if (curScale <= 1) {
						curScale = 1;//缩小到最小原始比例时不能再缩小
						scaleRatio=curScale/lastScale;
					}
					if (curScale >= maxScale) {
						curScale = maxScale;
						return true;
					}
					zoomAt(scaleRatio, focusX, focusY);//双指焦点 中点
				}
				return true;
			} 
        	break;
        }
        case MotionEvent.ACTION_OUTSIDE:
        	break;
        default:
        }
        return true;
	}

	public int getPointCount() {
		return pointCount;
	}
	
	private void saveFocus(MotionEvent event) {
		 // The focus x is the center line, not the midpoint of the fingers, so the time under the
		 // playhead stays put while zooming.
		 focusX = centerX;
		 focusY = event.getY(0) + event.getY(1);
	     focusY /= 2;
	}

	/**
	 * y is ignored. Each end is the snapshot plus the drag. If the left end would pass halfWidth,
	 * the drag is cut to fit: dragStartLeft 300, halfWidth 540 and drag 400 give an offset of 240,
	 * so left lands at 540.
	 */
	private void panBy(float x, float y) { 
		float offsetX = x;
		float newLeft = dragStartLeft + offsetX;
		float newRight = dragStartRight + offsetX;
		if (newLeft > halfWidth) {
			leftOffset = halfWidth;// 向右滑动,超过原始位置
			offsetX = leftOffset - dragStartLeft;
		}
		if (newRight < viewWidth - halfWidth) {// 上限
			rightOffset = viewWidth - halfWidth;
			offsetX = rightOffset - dragStartRight; 
		}
		leftOffset=dragStartLeft + offsetX; 
		rightOffset = dragStartRight + offsetX;
		clampOffsets();
		invalidate();
	}
	
	/**
	 * Scales distances from x relative to the gesture-start snapshot: right = x + (dragStartRight
	 * - x)*scale, left = x - (x - dragStartLeft)*scale, and width = baseWidth*scale. invalidate
	 * only schedules a redraw, so the later assignments are what gets drawn.
	 */
	private void zoomAt(float scale, float x, float y) { 
		Logger.info("operation--->PlaybackTimeBar--Zoom："+scale);
		float basePosX;							// 相对中心刻度线的位置比
		// When the zoomed content would be narrower than the view, its width is set to the view
		// width instead.
		if ((baseWidth * scale) < viewWidth) {
			float newScale = viewWidth / baseWidth;
			contentWidth = viewWidth;
			basePosX = (x - dragStartLeft) * newScale + 0;
            leftOffset = x - basePosX;
		}
		rightOffset=(dragStartRight-x)*scale+x;
		clampOffsets();
		invalidate(); 
		contentWidth=baseWidth*scale;
		basePosX = (x - dragStartLeft) * scale + 0;
		leftOffset = x - basePosX;
	}
	/**
	 * Straight-line distance between the first two pointers; offsets of 3 and 4 give 5.
	 */
	private float fingerSpan(MotionEvent event) { 
		float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx*dx + dy*dy);
	} 
	
	/**
	 * Reads LayoutParams directly, so width and height must be pixel values, not the negative
	 * MATCH_PARENT or WRAP_CONTENT constants. The ruler is reset to start at x = 0, and the
	 * snapshots are synced. rulerHeight is height/2.4, so 120 gives 50.
	 */
	public void layoutSizes() { 
		viewHeight = getLayoutParams().height;
		viewWidth = getLayoutParams().width;
		contentWidth =(float) (viewWidth*1.0f*curScale);
		leftOffset = 0;
		rightOffset = contentWidth - leftOffset;//当前刻度值右端X坐标
		halfWidth=viewWidth/2;
		centerX =viewWidth/2;
		dragStartLeft = leftOffset;
		dragStartRight = rightOffset;
		baseWidth = contentWidth;
		rulerHeight = viewHeight / 2.4f;// 刻度高度 
	}
 
	public float getCurScale() {
		return curScale;
	} 
	public float getProgress() {
		return progress;
	} 
	
	/**
	 * Multiplies curScale and caps it at maxScale. It then moves the ends out to cover the whole
	 * view and snapshots the current contentWidth as the new base. The floor of 1 is applied only
	 * after clamping.
	 */
	public void applyScale(float sf) { 
		curScale *= sf;
		if (curScale > maxScale) {
			curScale = maxScale;
		}
		lastScale = curScale;
	
		if(leftOffset>0){//修改边界值0或view.getWidth()
			leftOffset=0;
		}
		if(rightOffset < viewWidth){
			rightOffset = viewWidth;
		}
		baseWidth = contentWidth; 
		dragStartLeft = leftOffset; 
		dragStartRight = rightOffset;
		clampOffsets();
		if(curScale<1){
			curScale=1;
		}
		lastScale=curScale;
	}
	
	public void setCanZoom(boolean canZoom){
		this.canZoom=canZoom;
	}
	
	public void setCanTouch(boolean canTouch){
		this.canTouch=canTouch;
	}
	
	/**
	 * Copies the given list into the view's own list; null leaves it empty.
	 */
	public void setPlaybackTime(ArrayList<PlaybackSegment> data) { 
		if (playbackEvents == null) {
			playbackEvents = new ArrayList<PlaybackSegment>();
		} 
		playbackEvents.clear();
		if(data!=null){
			playbackEvents.addAll(data);
		}
		clampOffsets();
		invalidate();
	} 

	public void setDateTextColor(int dateTextColor) {
		this.dateTextColor = dateTextColor;
	}

	public void setDateTextSize(int dateTextSize) {
		this.dateTextSize = dateTextSize;
	}

	public void setFillBgColor(int fillBgColor) {
		this.fillBgColor = fillBgColor;
	}
	
	public void setColors( int backgroundColor,  int fillBgColor, int dateTextColor) {
		this.fillBgColor = fillBgColor;// 时间填充色（底色）
		this.backgroundColor = backgroundColor;// 背景色
		this.dateTextColor = dateTextColor;
		this.scaleTextColor = dateTextColor;// 刻度文字颜色
		// The fill colour depends on the orientation at the time of this call.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			fillColor=Color.rgb(215, 215, 215);
		}else{
			fillColor=backgroundColor;
		}
	} 

	public void setFillColor( int fillColor) {
		this.fillColor = fillColor;// 填充色
	} 
	 
	/**
	 * Negative values become 0. The ruler is then shifted so that the given second sits under
	 * centerX: centerX 540, baseWidth 1080 and progress 43200 give leftOffset 0.
	 */
	public void setProgress(float value) { 
		if (value < 0) {
			value = 0f;
		}
		float oldProgress=progress;
		progress = value;
		// 改变中线位置 
		leftOffset = (float) (centerX - (this.progress / 86400) * baseWidth);
		rightOffset = leftOffset + contentWidth;
		dragStartLeft = leftOffset;// 刻度中心线距离左边整个时间条距离
		dragStartRight = rightOffset; // 刻度中心线距离右边整个原线距离距离
		clampOffsets();
		invalidate();
	} 
	
	public void setScale(float scale){ 
		if(scale<1){
			scale=1;
		}else if(scale>maxScale){
			scale=maxScale;
		} 
		// Converts the target scale into a ratio against the current one; for example, curScale 2
		// and target 8 give 4. The view zooms around the center line, then applyScale commits the
		// change.
		float s=scale/curScale;
		zoomAt(s, centerX, 0);
		applyScale(s);
		invalidate();
	}
	
	public void setScaleTextColor(int c) {
		this.scaleTextColor = c;
	}
 
	public void setScaleTextSize(int size) {
		this.scaleTextSize = size;
	} 

	public void setTotalTime(int totalTime) {
		this.totalTime=totalTime;
	} 
	
	public Date getStartDate() {
		return startDate;
	} 
	
	public void setCurrentDate(Date date) {
		this.currentDate = date;
	} 
	
	public Date getCurrentDate() { 
		return currentDate;
	} 
	
	public void setStartDate(Date startDate) {
		this.startDate = startDate; 
		Calendar now = Calendar.getInstance();
		now.setTime(startDate);
		now.add(Calendar.DATE,0);//开始时间
		// The end is 86400 seconds after the start, cut to whole seconds.
		this.endDate =new Date((startDate.getTime()/1000+3600*24)*1000);
	}

	public void setEndDate(Date endDate) {
		// Replaces the end that setStartDate derived.
		this.endDate = endDate;
	} 

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		seekListener = listener;
	} 

	public void setThumbColor( int color) {
		thumbColor = color;
	} 

	public void setWinIndex(int index) {
		this.winIndex = index;
	} 

	public int spToPx(float spValue) {
		// Uses scaledDensity, so the result follows the user's font-size setting as well as screen
		// density.
		final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	} 
	
	public void setEventType(int type) {
		eventType=type;
		// postInvalidate lets the mask be changed from any thread.
		postInvalidate();
	}
	
	/**
	 * Posted after a one-second delay and removed on release, on a second finger and when the
	 * finger moves far enough; it calls the listener directly.
	 */
	public class LongPressRunnable implements Runnable{
		@Override
		public void run() {
			seekListener.onLongPress();
			longPressPending=false;
		}
	}

	public void setOrientation(int orientation2) {
		// drawTick compares this value with 0.
		this.orientation=orientation2;
	} 
}
