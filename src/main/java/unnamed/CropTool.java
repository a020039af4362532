/*
 * Lets the user pick a rectangular part of a bitmap shown in an editor view, and returns that part
 * as a new bitmap. A Matrix places the image on screen. The crop frame is held in screen pixels in
 * cropPoints. `scale` is the number of screen pixels per bitmap pixel, and it links the 70-pixel
 * minimum frame, the zoom limit, the size label and the cropped output. The touch callbacks either
 * resize the frame through a handle (resizeCrop) or pan and pinch the image (handleGesture). They
 * only change state and invalidate the view. draw then does the queued work: it fits a new bitmap,
 * snaps the image back to cover the frame, or recentres and enlarges the frame through moveAndFit.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.beldevo.image.edit.ImageEditorView;

/**
 * The touch callbacks leave some work queued for the next draw. getCroppedBitmap reads the matrix
 * and frame as they stand, so a pending snap-back or frame refit is not yet in its result.
 */
@SuppressLint("NewApi")
public class CropTool implements EditorListener {

    /**
     * Values for gestureState. GESTURE_LOCKED is stored in touchMode, not gestureState.
     * gestureState also takes MODE_ZOOM and the literal 1, so these value sets overlap.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_DRAG = 8;
    private static final int GESTURE_PINCH = 2;
    private static final int GESTURE_OVERZOOM = 4;
    private static final int GESTURE_FINALIZE = 11;
    private static final int GESTURE_LOCKED = 15;

    /**
     * Values for actionMode, which records whether the last image gesture was a pan or a pinch.
     * draw reads it to choose how to snap the image back.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ZOOM = 3;
    private static final int MODE_MOVE = 8;

    /**
     * Values for touchMode, naming the frame handle under the finger. DRAG_NONE (0) means the
     * touch moves the image instead. DRAG_EDGE_BOTTOM shares the value 8 with GESTURE_DRAG, but
     * the two are kept in different fields.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_CORNER_BL = 7;
    private static final int DRAG_EDGE_RIGHT = 6;
    private static final int DRAG_EDGE_LEFT = 5;
    private static final int DRAG_CORNER_BR = 9;
    private static final int DRAG_CORNER_TL = 2;
    private static final int DRAG_EDGE_TOP = 3;
    private static final int DRAG_EDGE_BOTTOM = 8;
    private static final int DRAG_CORNER_TR = 4;
    /**
     * Minimum frame side in bitmap pixels, not screen pixels. At scale 0.5 the frame can shrink to
     * 35 screen pixels. It also caps zooming through maxScale.
     */
    private static final int MIN_CROP_SIZE = 70;

    /**
     * Half-width of the touch band around each frame edge. isNearPoint uses the same 30 as a
     * literal for the corners.
     */
    private static final float HANDLE_MARGIN = 30.0f;

    protected Bitmap bitmap;
    protected Matrix matrix;
    /**
     * Screen pixels per bitmap pixel. fitBitmap sets it, and every postScale on the matrix
     * multiplies it by the same factor.
     */
    protected float scale;
    float translateX;
    float translateY;
    float rotation;
    protected int viewWidth;
    protected int viewHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Axis-aligned screen box of the whole transformed bitmap, rebuilt by updateImageBounds after
     * matrix changes. After a rotation it is the bounding box of the turned image.
     */
    protected RectF imageBounds;
    /**
     * Target area that fitBitmap, moveAndFit and rotateQuarter fit into: the view size minus a
     * margin.
     */
    private int cropWidth;
    private int cropHeight;
    /**
     * Accumulated (old minus new) edge movement during a handle drag. draw hands it to moveAndFit
     * after the finger lifts, then zeroes it.
     */
    private float offsetX;
    private float offsetY;
    private Paint paint;
    private float textSize;
    private ImageEditorView editorView;
    float handleOffset;
    private int strokeWidth;
    /**
     * Drives both the draw switch and handleGesture. 1 means a new bitmap must be fitted, 11 means
     * snap the image back, 8 means pan, and 2 or 3 mean pinch.
     */
    protected int gestureState;
    private int actionMode;
    private int touchMode;
    private int imageRight;
    private int imageBottom;
    /**
     * Screen rectangle of the freshly fitted image, set when the frame is initialised.
     */
    protected Rect imageRect;
    private int imageLeft;
    // Crop frame: [0] left, [1] top, [2] center x, [3] center y, [4] right, [5] bottom
    private float[] cropPoints;
    /**
     * Finger spacing at the last applied zoom step. Dividing the new spacing by it gives the zoom
     * factor.
     */
    private double lastDistance;
    float handleLength;
    float handleThickness;
    /**
     * Largest scale at which at least MIN_CROP_SIZE bitmap pixels still span the shorter frame
     * side. For a 700x500 frame it is 500/70, about 7.14.
     */
    private float maxScale;
    /**
     * Midpoint of the two fingers, used as the pivot for pinch zoom and for the snap-back
     * enlargement.
     */
    private float pivotX;
    private float pivotY;
    /**
     * The fit scale from fitBitmap. A pinch can shrink the image to half of this before draw
     * scales it back up.
     */
    private float minScale;
    /**
     * Zero means the frame has not been placed for the current bitmap. The next draw then sets it
     * to wrap the fitted image.
     */
    private float initialScale;
    private float currentScale;
    private int imageTop;
    /**
     * The -1 pair marks that no pan position has been seen yet, so the first move yields a zero
     * delta.
     */
    private float lastX;
    private float lastY;

    /** Crops the picture of view, which is width x height (small: a portrait screen). */
    public CropTool(ImageEditorView view, int width, int height, boolean small) {
        editorView = view;
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        cropPoints = new float[6];
        imageRect = new Rect();
        // Sizes follow a 360-pixel-wide reference. For a 1080-pixel screen: stroke 3, text 48,
        // handle bar thickness 9, corner bars 54 long, and mid-edge bars 36 long (twice
        // handleThickness).
        strokeWidth = Math.max(1, ScreenMetrics.screenWidth / 360);
        textSize = 16 * ScreenMetrics.screenWidth / 360;
        handleOffset = strokeWidth * 3;
        handleLength = handleOffset * 6;
        handleThickness = handleOffset * 2;
        lastX = -1.0f;
        lastY = -1.0f;
        viewWidth = width;
        viewHeight = height;
        // Same margin rule as setViewSize. cropWidth and cropHeight become the area the image and
        // frame are fitted into.
        int margin = small ? Dimens.baseMargin * 2 * ScreenMetrics.screenWidth / 640 : Dimens.baseMargin * 4 * ScreenMetrics.screenHeight / 640;
        cropWidth = width - margin;
        cropHeight = height - margin;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The next draw fits the new picture and puts the frame round it.
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        rotation = 0;
        // A zero initialScale makes draw rebuild the frame around the new image.
        initialScale = 0;
        // State 1 selects the fitBitmap branch of draw.
        gestureState = 1;
        touchMode = DRAG_NONE;
        actionMode = MODE_NONE;
        editorView.invalidate();
    }

    /** The part of the picture inside the frame, turned as shown, in the picture's own pixels. */
    public Bitmap getCroppedBitmap() {
        // Frame size divided by scale gives bitmap pixels. A 500x300 frame at scale 0.5 gives a
        // 1000x600 output.
        int width = Math.round((cropPoints[4] - cropPoints[0]) / scale);
        int height = Math.round((cropPoints[5] - cropPoints[1]) / scale);
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        // The canvas maps a screen point by subtracting the frame's top-left, then dividing by
        // scale. A point 100 screen pixels right of the frame's left edge, at scale 0.5, lands at
        // x 200.
        canvas.scale(1 / scale, 1 / scale);
        canvas.translate(-cropPoints[0], -cropPoints[1]);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }

    @Override
    public void draw(ImageEditorView view, Canvas canvas) {
        // Literal cases: 1 is set by setBitmap, and 11 is GESTURE_FINALIZE, set when an image
        // gesture ends.
        switch (this.gestureState) {
            default:
                if (bitmap != null) canvas.drawBitmap(bitmap, matrix, null);
                break;
            case 1:
                // Resets the matrix to the fitted placement and sets scale and minScale before the
                // bounds are taken.
                fitBitmap(canvas);
                updateImageBounds();
                if (bitmap != null) canvas.drawBitmap(bitmap, matrix, null);
                break;
            case 11:
                // After a pan (MODE_MOVE), the image is shifted back so that it covers the frame
                // again.
                if (actionMode == 8) {
                    computeClampOffset();
                    matrix.postTranslate(translateX, translateY);
                    canvas.drawBitmap(bitmap, matrix, null);
                    updateImageBounds();
                } else if (actionMode == 3) {
                    float width = imageBounds.right - imageBounds.left;
                    float height = imageBounds.bottom - imageBounds.top;
                    float cropWidth = cropPoints[4] - cropPoints[0];
                    float cropHeight = cropPoints[5] - cropPoints[1];
                    if (width < cropWidth || height < cropHeight) {
                        // The larger ratio is used so that both sides cover the frame. For an
                        // image of 400x300 and a frame of 500x250, the ratios are 1.25 and 0.83,
                        // so the image grows by 1.25.
                        float xRatio = cropWidth / width;
                        float yRatio = cropHeight / height;
                        float scale = xRatio > yRatio ? xRatio : yRatio;
                        this.scale = this.scale * scale;
                        matrix.postScale(scale, scale, pivotX, pivotY);
                        updateImageBounds();
                    }
                    computeClampOffset();
                    matrix.postTranslate(translateX, translateY);
                    updateImageBounds();
                    canvas.drawBitmap(bitmap, matrix, null);
                } else if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                // Clearing the state makes the snap-back run once. Later draws use the default
                // branch.
                gestureState = GESTURE_NONE;
                break;
        }

        // Runs once per bitmap, after fitting. The frame starts out as exactly the fitted image,
        // centred the same way fitBitmap centres it, with values truncated to whole pixels.
        if (initialScale == 0) {
            initialScale = this.scale;
            currentScale = this.scale;

            int bitmapWidth = 0;
            int bitmapHeight = 0;
            if (bitmap != null) {
                bitmapWidth = (int) (bitmap.getWidth() * this.scale);
                bitmapHeight = (int) (bitmap.getHeight() * this.scale);
                imageLeft = (int) ((viewWidth - bitmap.getWidth() * this.scale) / 2.0f);
                imageTop = (int) ((viewHeight - bitmap.getHeight() * this.scale) / 2.0f);
                imageRight = (int) (imageLeft + (bitmap.getWidth() * this.scale));
                imageBottom = (int) (imageTop + (bitmap.getHeight() * this.scale));
            }

            imageRect.set(imageLeft, imageTop, imageRight, imageBottom);
            cropPoints[0] = imageLeft;
            cropPoints[1] = imageTop;
            cropPoints[2] = cropPoints[0] + (float) bitmapWidth / 2.0f;
            cropPoints[3] = cropPoints[1] + (float) bitmapHeight / 2.0f;
            cropPoints[4] = cropPoints[0] + (float) bitmapWidth;
            cropPoints[5] = cropPoints[1] + (float) bitmapHeight;
            // Sets maxScale to the smaller of frame width/70 and frame height/70. See maxScale.
            maxScale = (cropPoints[4] - cropPoints[0]) / (float) MIN_CROP_SIZE < ((cropPoints[5] - cropPoints[1]) / (float) MIN_CROP_SIZE) ? (cropPoints[4] - cropPoints[0]) / (float) MIN_CROP_SIZE : (cropPoints[5] - cropPoints[1]) / (float) MIN_CROP_SIZE;
        }

        // Keeps the size label in step with the latest zoom.
        currentScale = this.scale;
        drawOverlay(canvas);

        // After a handle drag is released, onTouchUp set touchMode to GESTURE_LOCKED, and
        // onTouchDown had set actionMode to MODE_NONE. The frame is then recentred and enlarged,
        // and a further redraw is requested with the label hidden.
        if (touchMode == GESTURE_LOCKED && actionMode == MODE_NONE) {
            moveAndFit(offsetX, offsetY);
            touchMode = DRAG_NONE;
            editorView.invalidate();
            offsetX = 0.0f;
            offsetY = 0.0f;
        }
    }

    /**
     * Recentres the frame using accumulated edge offsets, then scales the image and frame together
     * around the frame centre, so the frame fills the target area as far as its aspect allows.
     */
    private void moveAndFit(float offsetX, float offsetY) {
        // Skipped when the frame already reaches the view size on either side and there is no
        // offset to apply.
        if ((cropPoints[4] - cropPoints[0] < viewWidth && cropPoints[5] - cropPoints[1] < viewHeight) || offsetX != 0.0f || offsetY != 0.0f) {
            // Moving one edge by d moves the frame centre by d/2. Shifting by half the accumulated
            // offset therefore brings the centre back. Dragging the left edge 100 pixels right
            // gives offsetX -100 and a shift of -50.
            cropPoints[0] = cropPoints[0] + offsetX / 2.0f;
            cropPoints[1] = cropPoints[1] + offsetY / 2.0f;
            cropPoints[4] = cropPoints[4] + offsetX / 2.0f;
            cropPoints[5] = cropPoints[5] + offsetY / 2.0f;
            matrix.postTranslate(offsetX / 2.0f, offsetY / 2.0f);

            float cropWidth = cropPoints[4] - cropPoints[0];
            float cropHeight = cropPoints[5] - cropPoints[1];
            float xRatio = this.cropWidth / cropWidth;
            float yRatio = this.cropHeight / cropHeight;
            // The smaller ratio keeps both sides within the target. A 500x200 frame in a 1000x800
            // area gives ratios 2 and 4, so the factor is 2.
            float scaleFactor = xRatio < yRatio ? xRatio : yRatio;

            matrix.postScale(scaleFactor, scaleFactor, cropPoints[0] + (cropPoints[4] - cropPoints[0]) / 2.0f, cropPoints[1] + (cropPoints[5] - cropPoints[1]) / 2.0f);
            this.scale = this.scale * scaleFactor;

            // Half the growth goes on each side, so a 500-wide frame scaled by 2 moves each edge
            // out by 250 and stays centred.
            float widthDiff = (cropWidth * scaleFactor - cropWidth) / 2.0f;
            float heightDiff = (cropHeight * scaleFactor - cropHeight) / 2.0f;
            cropPoints[0] = cropPoints[0] - widthDiff;
            cropPoints[1] = cropPoints[1] - heightDiff;
            cropPoints[4] = cropPoints[4] + widthDiff;
            cropPoints[5] = cropPoints[5] + heightDiff;
            cropPoints[3] = cropPoints[1] + (cropPoints[5] - cropPoints[1]) / 2.0f;
            cropPoints[2] = cropPoints[0] + (cropPoints[4] - cropPoints[0]) / 2.0f;

            updateImageBounds();
            // Clearing the states keeps a pending snap-back or label from running after the refit.
            gestureState = GESTURE_NONE;
            touchMode = DRAG_NONE;
        }
    }

    /**
     * Dims everything outside the frame, then draws the border, the handle bars, the
     * rule-of-thirds grid and, while a handle is in use, the frame size in bitmap pixels.
     */
    private void drawOverlay(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setAlpha(200);
        // Four dark bands: a full-width band above, a full-width band below, and left and right
        // bands between the frame's top and bottom, so no area is shaded twice.
        canvas.drawRect(0, 0, viewWidth, (int) cropPoints[1], paint);
        canvas.drawRect(0, (int) cropPoints[1], (int) cropPoints[0], (int) cropPoints[5], paint);
        canvas.drawRect((int) cropPoints[4], (int) cropPoints[1], viewWidth, (int) cropPoints[5], paint);
        canvas.drawRect(0, (int) cropPoints[5], viewWidth, viewHeight, paint);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(255);
        canvas.drawLine(cropPoints[0], cropPoints[1], cropPoints[4], cropPoints[1], paint);
        canvas.drawLine(cropPoints[4], cropPoints[1], cropPoints[4], cropPoints[5], paint);
        canvas.drawLine(cropPoints[4], cropPoints[5], cropPoints[0], cropPoints[5], paint);
        canvas.drawLine(cropPoints[0], cropPoints[5], cropPoints[0], cropPoints[1], paint);
        // Each corner gets two bars forming an L that sits just outside the frame line. Each edge
        // midpoint gets a bar 2*handleThickness long.
        canvas.drawRect(cropPoints[0] - handleOffset, cropPoints[1] - handleOffset, cropPoints[0] - handleOffset + handleLength, cropPoints[1], paint);
        canvas.drawRect(cropPoints[0] - handleOffset, cropPoints[1], cropPoints[0], cropPoints[1] - handleOffset + handleLength, paint);
        canvas.drawRect(cropPoints[2] - handleThickness, cropPoints[1] - handleOffset, cropPoints[2] + handleThickness, cropPoints[1], paint);
        canvas.drawRect(cropPoints[4] - handleLength + handleOffset, cropPoints[1] - handleOffset, cropPoints[4] + handleOffset, cropPoints[1], paint);
        canvas.drawRect(cropPoints[4], cropPoints[1], cropPoints[4] + handleOffset, cropPoints[1] - handleOffset + handleLength, paint);
        canvas.drawRect(cropPoints[0] - handleOffset, cropPoints[3] - handleThickness, cropPoints[0], cropPoints[3] + handleThickness, paint);
        canvas.drawRect(cropPoints[4], cropPoints[3] - handleThickness, cropPoints[4] + handleOffset, cropPoints[3] + handleThickness, paint);
        canvas.drawRect(cropPoints[0] - handleOffset, cropPoints[5] - handleLength + handleOffset, cropPoints[0], cropPoints[5], paint);
        canvas.drawRect(cropPoints[0] - handleOffset, cropPoints[5], cropPoints[0] - handleOffset + handleLength, cropPoints[5] + handleOffset, paint);
        canvas.drawRect(cropPoints[2] - handleThickness, cropPoints[5], cropPoints[2] + handleThickness, cropPoints[5] + handleOffset, paint);
        canvas.drawRect(cropPoints[4] - handleLength + handleOffset, cropPoints[5], cropPoints[4] + handleOffset, cropPoints[5] + handleOffset, paint);
        canvas.drawRect(cropPoints[4], cropPoints[5] - handleLength + handleOffset, cropPoints[4] + handleOffset, cropPoints[5] + handleOffset, paint);

        paint.setAlpha(255);
        // Two vertical and two horizontal lines split the frame into thirds.
        canvas.drawLine((int) (cropPoints[0] + (cropPoints[4] - cropPoints[0]) / 3.0f), (int) cropPoints[1], (int) (cropPoints[0] + (cropPoints[4] - cropPoints[0]) / 3.0f), (int) cropPoints[5], paint);
        canvas.drawLine((int) (cropPoints[0] + (cropPoints[4] - cropPoints[0]) * 2.0f / 3.0f), (int) cropPoints[1], (int) (cropPoints[0] + (cropPoints[4] - cropPoints[0]) * 2.0f / 3.0f), (int) cropPoints[5], paint);
        canvas.drawLine((int) cropPoints[0], (int) (cropPoints[1] + (cropPoints[5] - cropPoints[1]) / 3.0f), (int) cropPoints[4], (int) (cropPoints[1] + (cropPoints[5] - cropPoints[1]) / 3.0f), paint);
        canvas.drawLine((int) cropPoints[0], (int) (cropPoints[1] + (cropPoints[5] - cropPoints[1]) * 2.0f / 3.0f), (int) cropPoints[4], (int) (cropPoints[1] + (cropPoints[5] - cropPoints[1]) * 2.0f / 3.0f), paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        // touchMode is non-zero both during a handle drag and in the locked state before the
        // refit.
        if (touchMode != GESTURE_NONE) {
            Paint shadowPaint = new Paint();
            shadowPaint.setColor(0xff444444);
            shadowPaint.setTextAlign(Paint.Align.CENTER);
            shadowPaint.setMaskFilter(new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.SOLID));
            shadowPaint.setTextSize(textSize);
            // The blurred dark copy is drawn first and the white text over it, so the label stays
            // readable on light images.
            canvas.drawText(((int) ((cropPoints[4] - cropPoints[0]) / currentScale)) + "*" + ((int) ((cropPoints[5] - cropPoints[1]) / currentScale)), (int) ((cropPoints[4] - cropPoints[0]) / 2.0f + cropPoints[0]), (int) ((cropPoints[5] - cropPoints[1]) / 2.0f + cropPoints[1]), shadowPaint);
            canvas.drawText(((int) ((cropPoints[4] - cropPoints[0]) / currentScale)) + "*" + ((int) ((cropPoints[5] - cropPoints[1]) / currentScale)), (int) ((cropPoints[4] - cropPoints[0]) / 2.0f + cropPoints[0]), (int) ((cropPoints[5] - cropPoints[1]) / 2.0f + cropPoints[1]), paint);
        }
    }

    /**
     * Computes the translation that moves the image edges back to the frame edges where the image
     * no longer covers it. If the image left is 120 and the frame left is 100, translateX is -20.
     */
    private void computeClampOffset() {
        translateX = 0.0f;
        translateY = 0.0f;
        if (imageBounds.left > cropPoints[0]) {
            translateX = cropPoints[0] - imageBounds.left;
        }
        if (imageBounds.top > cropPoints[1]) {
            translateY = cropPoints[1] - imageBounds.top;
        }
        // The right and bottom checks run last, so they win if the image is short of the frame on
        // both opposite sides.
        if (imageBounds.right < cropPoints[4]) {
            translateX = cropPoints[4] - imageBounds.right;
        }
        if (imageBounds.bottom < cropPoints[5]) {
            translateY = cropPoints[5] - imageBounds.bottom;
        }
    }

    @Override
    public void onTouchDown(ImageEditorView view, MotionEvent event) {
        touchMode = hitTestHandle(view, event);
        if (touchMode == DRAG_NONE) {
            startDrag(event);
            return;
        }
        gestureState = GESTURE_OVERZOOM;
        actionMode = MODE_NONE;
    }

    /**
     * Checks corners and edge bands in a fixed order. The edge bands stop 30 pixels short of each
     * corner, so the corner squares take precedence there.
     */
    private int hitTestHandle(ImageEditorView view, MotionEvent event) {
        if (isNearPoint(cropPoints[0], cropPoints[1], event.getX(), event.getY())) {
            return DRAG_CORNER_TL;
        }
        if (event.getX() > cropPoints[0] + HANDLE_MARGIN && event.getX() < cropPoints[4] - HANDLE_MARGIN && event.getY() > cropPoints[1] - HANDLE_MARGIN && event.getY() < cropPoints[1] + HANDLE_MARGIN) {
            return DRAG_EDGE_TOP;
        }
        if (isNearPoint(cropPoints[4], cropPoints[1], event.getX(), event.getY())) {
            return DRAG_CORNER_TR;
        }
        if (event.getX() > cropPoints[0] - HANDLE_MARGIN && event.getX() < cropPoints[0] + HANDLE_MARGIN && event.getY() > cropPoints[1] + HANDLE_MARGIN && event.getY() < cropPoints[5] - HANDLE_MARGIN) {
            return DRAG_EDGE_LEFT;
        }
        if (event.getX() > cropPoints[4] - HANDLE_MARGIN && event.getX() < cropPoints[4] + HANDLE_MARGIN && event.getY() > cropPoints[1] + HANDLE_MARGIN && event.getY() < cropPoints[5] - HANDLE_MARGIN) {
            return DRAG_EDGE_RIGHT;
        }
        if (isNearPoint(cropPoints[0], cropPoints[5], event.getX(), event.getY())) {
            return DRAG_CORNER_BL;
        }
        if (event.getX() > cropPoints[0] + HANDLE_MARGIN && event.getX() < cropPoints[4] - HANDLE_MARGIN && event.getY() > cropPoints[5] - HANDLE_MARGIN && event.getY() < cropPoints[5] + HANDLE_MARGIN) {
            return DRAG_EDGE_BOTTOM;
        }
        if (isNearPoint(cropPoints[4], cropPoints[5], event.getX(), event.getY())) {
            return DRAG_CORNER_BR;
        }
        return DRAG_NONE;
    }

    @Override
    public void onTouchMove(ImageEditorView view, MotionEvent event) {
        if (touchMode == DRAG_NONE) {
            startPinch(event);
        }
    }

    @Override
    public void onTouchUp(ImageEditorView view, MotionEvent event) {
        if (touchMode == DRAG_NONE) {
            resetGesture();
        } else {
            touchMode = GESTURE_LOCKED;
        }
        view.invalidate();
    }

    /**
     * -1 marks that no previous pan position exists. State 11 makes the next draw snap the image
     * back.
     */
    private void resetGesture() {
        lastX = -1.0f;
        lastY = -1.0f;
        gestureState = GESTURE_FINALIZE;
    }

    @Override
    public void onPointerChange(ImageEditorView view, MotionEvent event) {
        if (touchMode == DRAG_NONE) {
            onPointerCountChange(event);
        }
    }

    /**
     * Stops any pan or pinch in progress. With two fingers down, the stored pan position is also
     * cleared, so a later pan does not jump.
     */
    private void onPointerCountChange(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            lastX = -1.0f;
            lastY = -1.0f;
        }
        gestureState = GESTURE_NONE;
    }

    @Override
    public void onGestureEvent(ImageEditorView view, MotionEvent event) {
        if (touchMode == DRAG_NONE) {
            handleGesture(view, event);
        } else {
            resizeCrop(view, event);
        }
    }

    /**
     * Moves the edges that belong to the grabbed handle to the finger, and keeps them within the
     * image bounds on the sides being moved. Each side stays at least MIN_CROP_SIZE bitmap pixels.
     * Edge movement is added to offsetX/offsetY for the refit that follows release.
     */
    private void resizeCrop(ImageEditorView view, MotionEvent event) {
        if (touchMode == DRAG_CORNER_TL) {
            // The top-left corner also requires non-negative coordinates. A finger outside the
            // image is ignored rather than clamped, so the edge stays where it last was.
            if (event.getX() >= imageBounds.left && event.getY() >= imageBounds.top && event.getX() >= 0 && event.getY() >= 0) {
                float oldLeft = cropPoints[0];
                float oldTop = cropPoints[1];
                cropPoints[0] = event.getX();
                cropPoints[1] = event.getY();
                // When the frame is too narrow, the dragged edge is pinned at 70 bitmap pixels
                // from the fixed edge. At scale 2, the left edge stops 140 screen pixels from the
                // right edge.
                if ((cropPoints[4] - cropPoints[0]) / scale < (float) MIN_CROP_SIZE) {
                    cropPoints[0] = cropPoints[4] - scale * (float) MIN_CROP_SIZE;
                }
                if ((cropPoints[5] - cropPoints[1]) / scale < (float) MIN_CROP_SIZE) {
                    cropPoints[1] = cropPoints[5] - scale * (float) MIN_CROP_SIZE;
                }
                cropPoints[2] = cropPoints[0] + (cropPoints[4] - cropPoints[0]) / 2.0f;
                cropPoints[3] = cropPoints[1] + (cropPoints[5] - cropPoints[1]) / 2.0f;
                // Records how far the edges moved, as old minus new, for moveAndFit.
                offsetX = offsetX + (oldLeft - cropPoints[0]);
                offsetY = offsetY + (oldTop - cropPoints[1]);
                view.invalidate();
            }
        } else if (touchMode == DRAG_EDGE_TOP) {
            if (event.getY() >= imageBounds.top) {
                float oldTop = cropPoints[1];
                cropPoints[1] = event.getY();
                if ((cropPoints[5] - cropPoints[1]) / scale < (float) MIN_CROP_SIZE) {
                    cropPoints[1] = cropPoints[5] - scale * (float) MIN_CROP_SIZE;
                }
                cropPoints[3] = cropPoints[1] + (cropPoints[5] - cropPoints[1]) / 2.0f;
                offsetY = offsetY + (oldTop - cropPoints[1]);
                view.invalidate();
            }
        } else if (touchMode == DRAG_CORNER_TR) {
            if (event.getX() <= imageBounds.right && event.getY() >= imageBounds.top) {
                float oldRight = cropPoints[4];
                float oldTop = cropPoints[1];
                cropPoints[4] = event.getX();
                cropPoints[1] = event.getY();
                if ((cropPoints[4] - cropPoints[0]) / scale < (float) MIN_CROP_SIZE) {
                    cropPoints[4] = cropPoints[0] + scale * (float) MIN_CROP_SIZE;
                }
                if ((cropPoints[5] - cropPoints[1]) / scale < (float) MIN_CROP_SIZE) {
                    cropPoints[1] = cropPoints[5] - scale * (float) MIN_CROP_SIZE;
                }
                cropPoints[2] = cropPoints[0] + (cropPoints[4] - cropPoints[0]) / 2.0f;
                cropPoints[3] = cropPoints[1] + (cropPoints[5] - cropPoints[1]) / 2.0f;
                offsetX = offsetX + (oldRight - cropPoints[4]);
                offsetY = offsetY + (oldTop - cropPoints[1]);
                view.invalidate();
            }
        } else if (touchMode == DRAG_EDGE_LEFT) {
            if (event.getX() >= imageBounds.left) {
                float oldLeft = cropPoints[0];
                cropPoints[0] = event.getX();
                if ((cropPoints[4] - cropPoints[0]) / scale < (float) MIN_CROP_SIZE) {
                    cropPoints[0] = cropPoints[4] - scale * (float) MIN_CROP_SIZE;
                }
                cropPoints[2] = cropPoints[0] + (cropPoints[4] - cropPoints[0]) / 2.0f;
                offsetX = offsetX + (oldLeft - cropPoints[0]);
                view.invalidate();
            }
        } else if (touchMode == DRAG_EDGE_RIGHT) {
            if (event.getX() <= imageBounds.right) {
                float oldRight = cropPoints[4];
                cropPoints[4] = event.getX();
                if ((cropPoints[4] - cropPoints[0]) / scale < (float) MIN_CROP_SIZE) {
                    cropPoints[4] = cropPoints[0] + scale * (float) MIN_CROP_SIZE;
                }
                cropPoints[2] = cropPoints[0] + (cropPoints[4] - cropPoints[0]) / 2.0f;
                offsetX = offsetX + (oldRight - cropPoints[4]);
                view.invalidate();
            }
        } else if (touchMode == DRAG_CORNER_BL) {
            if (event.getX() >= imageBounds.left && event.getY() <= imageBounds.bottom) {
                float oldLeft = cropPoints[0];
                float oldBottom = cropPoints[5];
                cropPoints[0] = event.getX();
                cropPoints[5] = event.getY();
                if ((cropPoints[4] - cropPoints[0]) / scale < (float) MIN_CROP_SIZE) {
                    cropPoints[0] = cropPoints[4] - scale * (float) MIN_CROP_SIZE;
                }
                if ((cropPoints[5] - cropPoints[1]) / scale < (float) MIN_CROP_SIZE) {
                    cropPoints[5] = cropPoints[1] + scale * (float) MIN_CROP_SIZE;
                }
                cropPoints[2] = cropPoints[0] + (cropPoints[4] - cropPoints[0]) / 2.0f;
                cropPoints[3] = cropPoints[1] + (cropPoints[5] - cropPoints[1]) / 2.0f;
                offsetX = offsetX + (oldLeft - cropPoints[0]);
                offsetY = offsetY + (oldBottom - cropPoints[5]);
                view.invalidate();
            }
        } else if (touchMode == DRAG_EDGE_BOTTOM) {
            if (event.getY() <= imageBounds.bottom) {
                float oldBottom = cropPoints[5];
                cropPoints[5] = event.getY();
                if ((cropPoints[5] - cropPoints[1]) / scale < (float) MIN_CROP_SIZE) {
                    cropPoints[5] = cropPoints[1] + scale * (float) MIN_CROP_SIZE;
                }
                cropPoints[3] = cropPoints[1] + (cropPoints[5] - cropPoints[1]) / 2.0f;
                offsetY = offsetY + (oldBottom - cropPoints[5]);
                view.invalidate();
            }
        } else if (touchMode == DRAG_CORNER_BR && event.getX() <= imageBounds.right && event.getY() <= imageBounds.bottom) {
            float oldRight = cropPoints[4];
            float oldBottom = cropPoints[5];
            cropPoints[4] = event.getX();
            cropPoints[5] = event.getY();
            if ((cropPoints[4] - cropPoints[0]) / scale < (float) MIN_CROP_SIZE) {
                cropPoints[4] = cropPoints[0] + scale * (float) MIN_CROP_SIZE;
            }
            if ((cropPoints[5] - cropPoints[1]) / scale < (float) MIN_CROP_SIZE) {
                cropPoints[5] = cropPoints[1] + scale * (float) MIN_CROP_SIZE;
            }
            cropPoints[2] = cropPoints[0] + (cropPoints[4] - cropPoints[0]) / 2.0f;
            cropPoints[3] = cropPoints[1] + (cropPoints[5] - cropPoints[1]) / 2.0f;
            offsetX = offsetX + (oldRight - cropPoints[4]);
            offsetY = offsetY + (oldBottom - cropPoints[5]);
            view.invalidate();
        }
        // Recomputed after every resize step, so the zoom limit follows the current frame size.
        maxScale = (cropPoints[4] - cropPoints[0]) / (float) MIN_CROP_SIZE < ((cropPoints[5] - cropPoints[1]) / (float) MIN_CROP_SIZE) ? (cropPoints[4] - cropPoints[0]) / (float) MIN_CROP_SIZE : (cropPoints[5] - cropPoints[1]) / (float) MIN_CROP_SIZE;
    }

    /**
     * One finger not on a handle starts a pan.
     */
    private void startDrag(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            gestureState = GESTURE_DRAG;
        }
    }

    /**
     * Fingers more than 10 pixels apart begin a zoom. Closer pointers are not treated as a pinch.
     */
    private void startPinch(MotionEvent event) {
        lastDistance = pointerDistance(event);
        if (lastDistance > 10.0) {
            gestureState = MODE_ZOOM;
        }
    }

    /**
     * A pan moves the matrix by the finger delta. A pinch scales it around the finger midpoint,
     * within [minScale/2, maxScale]. Both refresh imageBounds and redraw, and the snap-back waits
     * for the touch to end.
     */
    private void handleGesture(ImageEditorView view, MotionEvent event) {
        if (gestureState == GESTURE_DRAG) {
            actionMode = MODE_MOVE;
            float x = event.getX();
            float y = event.getY();
            // The first move after a reset uses its own position as the previous one, giving a
            // zero delta.
            if (lastX == -1.0f && lastY == -1.0f) {
                lastX = x;
                lastY = y;
            }
            float dx = x - lastX;
            float dy = y - lastY;
            matrix.postTranslate(dx, dy);
            updateImageBounds();
            view.invalidate();
            lastX = x;
            lastY = y;
        } else if (gestureState == MODE_ZOOM || gestureState == GESTURE_PINCH) {
            actionMode = MODE_ZOOM;
            pointerMidpoint(event);
            double distance = pointerDistance(event);
            // State 2 marks fingers spreading apart and state 3 fingers closing together, so the
            // limit check below tests only the bound in the direction of travel.
            if (distance > lastDistance) {
                gestureState = GESTURE_PINCH;
            } else {
                gestureState = MODE_ZOOM;
            }
            // && binds tighter than ||. Zoom in is allowed while below maxScale, and zoom out
            // while above half of minScale.
            if (gestureState == GESTURE_PINCH && scale < maxScale || gestureState == MODE_ZOOM && scale > minScale / 2.0f) {
                // With scale 2, maxScale 2.5 and fingers spreading by 1.5, scale becomes 3 and is
                // clamped to 2.5. The factor actually applied is then 2.5/2 = 1.25.
                float scaleChange = (float) (distance / lastDistance);
                float previousScale = scale;
                scale = scale * scaleChange;
                if (scale > maxScale) {
                    scale = maxScale;
                } else if (scale < minScale) {
                    gestureState = MODE_ZOOM;
                    if (scale < minScale / 2.0f) {
                        scale = minScale / 2.0f;
                    }
                }
                // The factor is recomputed after clamping, so the matrix and scale stay in step.
                scaleChange = scale / previousScale;
                matrix.postScale(scaleChange, scaleChange, pivotX, pivotY);
                updateImageBounds();
                view.invalidate();
                // Updated only when a step is applied. While a limit blocks zooming, later steps
                // are measured against the last applied spacing.
                lastDistance = distance;
            }
        }
    }

    /**
     * Maps the bitmap's full rectangle through the current matrix, giving the image's screen box.
     */
    private void updateImageBounds() {
        imageBounds = new RectF(0, 0, (float) bitmap.getWidth(), (float) bitmap.getHeight());
        matrix.mapRect(imageBounds);
    }

    /**
     * Resets the matrix so that the whole bitmap fits the target area at the smaller of the two
     * ratios, centred in the view. The result becomes both scale and minScale.
     */
    private void fitBitmap(Canvas canvas) {
        float xOffset;
        float scaleRatio;
        float yOffset;
        if (bitmap != null) {
            matrix.reset();
            // When the bitmap fields exceed the crop area, the side with the smaller area-to-bitmap
            // ratio sets the ratio. With bitmapWidth 2000, bitmapHeight 1000 and a 1000x800 area, the
            // width wins and the ratio is 0.5.
            if (bitmapWidth > cropWidth || bitmapHeight > cropHeight) {
                if (cropWidth / (float) bitmapWidth < cropHeight / (float) bitmapHeight) {
                    scaleRatio = cropWidth / ((float) bitmapWidth * 1.0f);
                    yOffset = (viewHeight - ((float) bitmapHeight * scaleRatio)) / 2.0f;
                    xOffset = (viewWidth - ((float) bitmapWidth * scaleRatio)) / 2.0f;
                } else {
                    scaleRatio = cropHeight / ((float) bitmapHeight * 1.0f);
                    yOffset = (viewHeight - ((float) bitmapHeight * scaleRatio)) / 2.0f;
                    xOffset = (viewWidth - ((float) bitmapWidth * scaleRatio)) / 2.0f;
                }
            } else {
                // A bitmap smaller than the area is enlarged. A 200x100 bitmap in a 1000x800 area
                // gives min(5, 8) = 5.
                float scale = Math.min(cropWidth / ((float) bitmapWidth * 1.0f), cropHeight / ((float) bitmapHeight * 1.0f));
                yOffset = (viewHeight - ((float) bitmapHeight * scale)) / 2.0f;
                xOffset = (viewWidth - ((float) bitmapWidth * scale)) / 2.0f;
                scaleRatio = scale;
            }

            matrix.postScale(scaleRatio, scaleRatio);
            matrix.postTranslate(xOffset, yOffset);
            // The fit scale is the lower reference for pinch zoom.
            minScale = scaleRatio;
            this.scale = scaleRatio;
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi"})
    private double pointerDistance(MotionEvent event) {
        float xDiff = Math.abs(event.getX(0) - event.getX(1));
        float yDiff = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
    }

    @SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi"})
    private void pointerMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        pivotX = (x1 + x2) / 2.0f;
        pivotY = (y1 + y2) / 2.0f;
    }

    /**
     * Turns the image to an absolute angle around the frame centre. Only the difference from the
     * stored angle is applied: going from 30 to 45 rotates by 15. The frame is not moved.
     */
    public void rotateTo(int angle) {
        gestureState = GESTURE_NONE;
        float width = cropPoints[4] - cropPoints[0];
        float height = cropPoints[5] - cropPoints[1];
        matrix.postRotate(angle - rotation, cropPoints[0] + width / 2.0f, cropPoints[1] + height / 2.0f);
        rotation = (float) angle;
        editorView.invalidate();
    }

    /**
     * Turns the image a quarter around the frame centre. The frame takes the swapped width and
     * height and is recentred in the view. The rotation field is not changed, so a later rotateTo
     * applies its difference on top of the quarter turns.
     */
    public void rotateQuarter(boolean clockwise) {
        gestureState = GESTURE_NONE;
        float angle = clockwise ? 90.0f : -90.0f;
        float width = cropPoints[4] - cropPoints[0];
        float height = cropPoints[5] - cropPoints[1];
        matrix.postRotate(angle, cropPoints[0] + width / 2.0f, cropPoints[1] + height / 2.0f);
        // After a quarter turn the frame height becomes its width and its width its height, so it
        // is shrunk to fit the crop area. A height of 1200 with cropWidth 1000 scales by 0.833.
        if (height > cropWidth || width > cropHeight) {
            float scale = Math.min(cropWidth / height, cropHeight / width);
            matrix.postScale(scale, scale, cropPoints[0] + width / 2.0f, cropPoints[1] + height / 2.0f);
            width = width * scale;
            height = height * scale;
            this.scale = this.scale * scale;
        }
        // Height and width are swapped here, because the frame's new width is its old height.
        cropPoints[0] = (viewWidth - height) / 2.0f;
        cropPoints[1] = (viewHeight - width) / 2.0f;
        cropPoints[2] = cropPoints[0] + height / 2.0f;
        cropPoints[3] = cropPoints[1] + width / 2.0f;
        cropPoints[4] = cropPoints[0] + height;
        cropPoints[5] = cropPoints[1] + width;
        updateImageBounds();
        editorView.invalidate();
    }

    @Override
    public void setViewSize(int width, int height, boolean small) {
        viewWidth = width;
        viewHeight = height;
        int margin;
        // Margin scaled against a 640 reference size
        if (small) {
            margin = Dimens.baseMargin * 2 * ScreenMetrics.screenWidth / 640;
        } else {
            margin = Dimens.baseMargin * 4 * ScreenMetrics.screenHeight / 640;
        }
        cropWidth = width - margin;
        cropHeight = height - margin;
        // Passes twice the distance from the frame centre to the view centre, because moveAndFit
        // shifts by half of its offsets. The frame centre therefore lands on the view centre.
        moveAndFit((width / 2.0f - (cropPoints[0] + (cropPoints[4] - cropPoints[0]) / 2.0f)) * 2.0f, (height / 2.0f - (cropPoints[1] + (cropPoints[5] - cropPoints[1]) / 2.0f)) * 2.0f);
    }

    /**
     * True when (x, y) lies in a 60x60 square centred on (px, py), borders included.
     */
    private boolean isNearPoint(float px, float py, float x, float y) {
        return x >= px - 30.0f && x <= px + 30.0f && y >= py - 30.0f && y <= py + 30.0f;
    }
}
