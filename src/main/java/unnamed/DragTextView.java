/*
 * Turns a text cell inside a ListView into a drag source. A press held for 150 ms, with no single
 * move step above 10 pixels, fires the long-press task; a later larger step then carries a
 * floating copy of the text across an AbsoluteLayout overlay. The copy is built on the first down
 * over non-empty text and placed at the raw touch point minus the touch offsets. On ACTION_UP the
 * ChannelActionListener gets either a tap or a drop with the copy's screen position and size;
 * ACTION_CANCEL reports a cancelled drag. Both clear the shared gesture state.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;

@SuppressLint("NewApi")
public class DragTextView extends TextView
{
    private boolean longPressed = false;	// 是否进入拖拽模式
    private boolean dragging = false;		// 是否正在拖拽
    private boolean moved = false;			// 是否移动过

    private AbsoluteLayout dragContainer;
    private ListView listView;
    private int itemWidth;					// TextView所在的LayoutCell的宽度

    private TextView dragLabel;			// 被拖动的view
    private ChannelActionListener dragListener;

    /**
     * Previous raw screen coordinates; both zero means no earlier point since the last reset.
     */
    private float lastX, lastY;
    private float rawX, rawY;
    /**
     * Subtracted from raw screen coordinates to place the label in the container; both stay 0
     * until setTouchOffsets or resetOffsets runs.
     */
    private int touchOffsetX, touchOffsetY;

    private float downY, moveY;	// used to test whether we should intercept touch event or not.

    /**
     * Reused buffer filled by getLocationOnScreen when a drag is dropped.
     */
    private int[] screenLocation = new int[2];

    /**
     * One LayoutParams object reused across gestures, so each down only updates its fields.
     */
    private AbsoluteLayout.LayoutParams dragParams = null;

    public DragTextView(Context context, AbsoluteLayout container, ChannelActionListener listener,
                        ListView parent, int width, int height) {
        super(context);

        this.dragContainer = container;
        this.listView = parent;
        this.dragListener = listener;
        itemWidth = width;
    }

    /**
     * Needs layout params already set on this view. Example with itemWidth 200 and height 50:
     * magnify gives offsets 220 and 40, otherwise 100 and 100.
     */
    public void setTouchOffsets(boolean magnify) {
        if (magnify) {
            touchOffsetX = (int) (itemWidth * 1.1);
            touchOffsetY = (int) (getLayoutParams().height * 0.8);
        } else {
            touchOffsetX = itemWidth / 2;
            touchOffsetY = getLayoutParams().height * 2;
        }
    }

    /**
     * Gives the same values as setTouchOffsets(false).
     */
    public void resetOffsets() {
        touchOffsetX = itemWidth / 2;
        touchOffsetY = getLayoutParams().height * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The task runs after 150 ms unless a large move step, UP or CANCEL removes it
                // first.
                postDelayed(longPressTask, 150);
                lastX = event.getRawX();
                lastY = event.getRawY();
                downY = event.getY(0);
                // Empty or whitespace-only text never builds or shows a label, so such cells can
                // be tapped but never dragged.
                if(!isTextEmpty()) {
                    if(dragLabel == null) {
                        dragLabel = new TextView(getContext());
                        dragLabel.setBackgroundResource(R.drawable.background_graybox_for_servername_drag);
                        dragLabel.setTextColor(getResources().getColor(R.color.live_middle_servername_text));
                        dragLabel.setTextSize(ScreenMetrics.textSize);
                        dragLabel.setSingleLine();
                        dragLabel.setEllipsize(TextUtils.TruncateAt.END);
                        dragLabel.setGravity(Gravity.CENTER);
                        // Hidden until the long-press task or a drag move makes it visible.
                        dragLabel.setVisibility(View.INVISIBLE);
                    }

                    if (dragParams == null) {
                        // The label is 1.2 times the cell height, for example 50 becomes 60.
                        dragParams = new AbsoluteLayout.LayoutParams(itemWidth, (int)(getLayoutParams().height * 1.2),
                                (int) lastX - touchOffsetX, (int) lastY - touchOffsetY);
                    } else {
                        dragParams.width = itemWidth;
                        dragParams.height = (int)(getLayoutParams().height * 1.2);
                        dragParams.x = (int) lastX - touchOffsetX;
                        dragParams.y = (int) lastY - touchOffsetY;
                    }
                    dragLabel.setLayoutParams(dragParams);
                    dragLabel.setText(getText().toString().trim());

                    if(dragContainer != null) {
                        // Removing first keeps a single copy in the container, and re-adding puts
                        // it last in child order, so it draws on top.
                        dragContainer.removeView(dragLabel);
                        dragContainer.addView(dragLabel);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                rawX = event.getRawX();
                rawY = event.getRawY();
                moveY = event.getY(0);
                if (lastX != 0 || lastY != 0) {
                    int deltaX = (int)(rawX - lastX);
                    int deltaY = (int)(rawY - lastY);
                    // The delta is measured from the previous event, not from the down point; for
                    // example, a step from 100 to 115 sets moved and cancels a pending long press.
                    if (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10) {
                        moved = true;
                        removeCallbacks(longPressTask);
                    }
                }

                lastX = rawX;
                lastY = rawY;

                // A drag needs the long press to have fired first, then a later step above 10
                // pixels.
                if (moved && longPressed && dragLabel != null && !isTextEmpty()) {
                    if(listView != null) {
                        listView.requestDisallowInterceptTouchEvent(true);
                    }
                    dragLabel.setVisibility(View.VISIBLE);
                    dragParams.x = (int) rawX - touchOffsetX;
                    dragParams.y = (int) rawY - touchOffsetY;
                    dragLabel.setLayoutParams(dragParams);
                    dragging = true;
                }

                // A vertical drift above 100 pixels from the down point, in view coordinates, also
                // stops the ListView from intercepting, even with no drag.
                if (Math.abs(moveY - downY) > 100) {
                    if(listView != null) {
                        listView.requestDisallowInterceptTouchEvent(true);
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                removeCallbacks(longPressTask);
                rawX = event.getRawX();
                rawY = event.getRawY();
                // A press held past 150 ms fires the long-press task, so it is no longer reported
                // as a tap.
                if (!longPressed && !moved && dragListener != null) {
                    dragListener.onItemTap(this);
                }

                if(dragLabel != null && !isTextEmpty()) {
                    dragLabel.setVisibility(View.INVISIBLE);
                    if (dragging && dragListener != null) {
                        // The drop point is the label's top-left corner on screen; hiding the
                        // label does not change its location.
                        dragLabel.getLocationOnScreen(screenLocation);
                        dragListener.onItemDropped(screenLocation[0], screenLocation[1], getText().toString().trim(), itemWidth,
                                (int) (getLayoutParams().height * 1.2));
                    }
                }

                lastX = lastY = rawX = rawY = 0;
                longPressed = false;
                dragging = false;
                moved = false;
                downY = moveY = 0;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                removeCallbacks(longPressTask);
                if (dragLabel != null) dragLabel.setVisibility(View.INVISIBLE);

                if (dragListener != null) {
                    // Called on every cancel, even when no drag had started.
                    dragListener.onDragCancelled();
                }

                lastX = lastY = rawX = rawY = 0;
                longPressed = false;
                dragging = false;
                moved = false;
                downY = moveY = 0;
                break;
            }
        }

        // Consuming every event keeps MOVE and UP coming to this view.
        return true;
    }

    /**
     * True for empty or whitespace-only text.
     */
    private boolean isTextEmpty(){
        if(getText().toString().trim().equals("")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Runs on this view's message queue 150 ms after a down; it only shows the label and reports
     * onDragStarted when there is text and a label.
     */
    public class LongPressTask implements Runnable {
        @Override
        public void run() {
            if (listView != null) {
                listView.requestDisallowInterceptTouchEvent(true);
            }
            longPressed = true;

            if (dragLabel != null && !isTextEmpty()) {
                dragLabel.setVisibility(View.VISIBLE);

                if (dragListener != null) {
                    dragListener.onDragStarted();
                }
            }
        }
    }

    /**
     * A single instance, so removeCallbacks cancels the same runnable that ACTION_DOWN posted.
     */
    private LongPressTask longPressTask = new LongPressTask();
}
