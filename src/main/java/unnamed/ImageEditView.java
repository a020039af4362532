/*
 * Edits one picture loaded from a file and saves the result as a PNG, either over the source file
 * or as a new dated file beside it. The picture can go through five tool modes: crop with quarter
 * and free turns, flip, brightness/contrast/saturation/sharpness, colour filters, and a text
 * watermark. Each button carries an integer tag that onClick dispatches on. openMode and startTool
 * begin a mode, applyMode commits its result and keeps one undo picture, and resetEditor slides
 * the mode's panel away. The colour modes preview through a GPU view, while colourFiltered
 * recomputes the same effect on the CPU for the bitmap that is kept. The layout methods read sizes
 * that updateLayoutMetrics derives from screen size and orientation, and the text input panel
 * tracks the soft keyboard's height through a global layout listener and a delayed timer.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.image.edit.ImageEditorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * 图片编辑界面
 */
@TargetApi(12)
public class ImageEditView extends BaseView implements View.OnClickListener{
	/**
	 * Buttons and views of the top bar, the main bar and the mode panels. The action of each
	 * button comes from the tag that addTool gives it. Several of them are created only when their
	 * mode opens, so they are null until then.
	 */
	private TextView titleView;
	private ImageToggleButton returnButton;
	private ImageToggleButton saveButton;
	private ImageToggleButton leftTool;
	private ImageToggleButton rightTool;
	private ImageToggleButton gridTool;
	private ImageToggleButton cropSecondTool;
	private ImageToggleButton cropThirdTool;
	private ImageToggleButton cropFourthTool;
	private ImageToggleButton cropFifthTool;
	private ImageToggleButton firstMenuTool;
	private ImageToggleButton secondMenuTool;
	private ImageToggleButton thirdMenuTool;
	private ImageToggleButton fourthMenuTool;
	private ImageToggleButton fifthMenuTool;
	private ImageToggleButton brightnessTool;
	private ImageToggleButton sharpnessTool;
	private ImageToggleButton contrastTool;
	private ImageToggleButton saturationTool;
	private ImageToggleButton filterTool;
	private ImageToggleButton textureTool;
	private ImageToggleButton rotateTool;

	private ImageToggleButton blurTool;
	private ImageToggleButton frameTool;
	private ImageToggleButton ringTool;
	private ImageToggleButton borderTool;
	private ImageToggleButton shadowTool;
	private ImageToggleButton lastTool;
	private ImageToggleButton flipRightTool;
	private ImageToggleButton flipLeftTool;
	private AbsoluteLayout toolContainer;

	private ImageView divider1;
	private ImageView divider2;
	private ImageView divider3;
	private ImageView divider4;
	private TextView hintLabel1;
	private TextView hintLabel2;
	private TextView leftLabel;

	/**
	 * Shows the picture and hosts the crop and watermark tools. It is hidden while a colour mode
	 * previews through gpuView.
	 */
	private ImageEditorView editorView;
	/**
	 * GPU filter preview of the picture. It starts hidden at 1x1 and is sized by fitBitmapToView
	 * when a colour mode opens.
	 */
	private GPUImageView gpuView;
	private AbsoluteLayout filterLayout;
	private AbsoluteLayout effectLayout;
	protected InputMethodManager inputMethodManager;
	private AbsoluteLayout bottomLayout;

	/**
	 * The colour picker of the filter mode (7). It is added to this view rather than to the panel.
	 */
	private ColorPickerView editController;
	/**
	 * The crop mode's angle track, with a range of 0 to 360.
	 */
	private SeekBarView cropOverlayView;
	/**
	 * The mode's slider. It is rebuilt by each openMode and is visible only in the adjust mode,
	 * where it sits on this view above the panel.
	 */
	private SeekBarView sliderTool;
	/**
	 * The text input panel's views, created by showTextInput and dropped with toolContainer by
	 * removeToolViews.
	 */
	private EditText inputEdit;
	private ImageToggleButton topLeftButton;
	private ImageToggleButton topRightButton;

	/**
	 * Receives the new path after a save that replaces the source file.
	 */
	GalleryUpdater galleryUpdater;

	/**
	 * The bar is split into five equal slots of toolSpacing. toolOffset centres a button of width
	 * padding + gap*2 inside one slot; for example, spacing 216 with a button of 96 gives offset
	 * 60.
	 */
	private int toolOffset;
	private int toolSpacing;

	/**
	 * Pixel sizes that updateLayoutMetrics sets for the current orientation. They are stale after
	 * a rotation until it runs again.
	 */
	private int topBarHeight;
	private int margin;
	private int gap;
	private int lineWidth;
	private int itemSize;
	private int padding;
	private int lineSize;
	private int toolHeight;
	private int innerSize;
	private int innerSize2;
	private int iconSize;

	/**
	 * Stored slider values; 50 is neutral for each adjustment, and 180 for the crop angle means no
	 * turn.
	 */
	private int hueProgress;
	private int angleProgress;
	private int brightnessProgress;
	private int contrastProgress;
	private int saturationProgress;
	/**
	 * Only sharpness is set here; the constructor gives the other adjustments their 50.
	 */
	private int sharpnessProgress = 50;
	/** The adjust panel's value the slider sets (27 brightness ... 30 sharpness); the filter chosen (31 sepia, 32 grey, 33 blur, 0 the tint colour). */
	private int adjustCode;
	private int filterCode;
	/**
	 * The colour picked in the filter panel. colourFiltered uses it only when filterCode is 0.
	 */
	private int tintColor;
	private CropTool cropTool;
	private TextWatermarkEditor watermarkTool;
	/** The picture as it was when the open mode started, and the one before the last edit (undo) or after it (redo). */
	private Bitmap modeStartBitmap;
	private Bitmap undoBitmap;
	private Bitmap redoBitmap;

	/**
	 * 0 while no mode is open, otherwise the mode code openMode received. relayoutAll, onPressBack
	 * and the slider and apply paths branch on it.
	 */
	private int currentMode;
	/**
	 * Chooses between the two layouts in every layout method. The constructor and onConfigChanged
	 * set it.
	 */
	private boolean portraitFlag;

	/**
	 * Path of the source picture. saveBitmap reassigns it to the file it writes.
	 */
	private String imagePath;
	/**
	 * Becomes true after a successful save and is reported to the listener when the editor closes.
	 */
	private boolean editSavedFlag;
	/**
	 * When true, layoutSliderRow places five buttons one slot apart instead of three buttons two
	 * slots apart.
	 */
	private boolean expandedFlag;


	/**
	 * In portrait the panel spans the screen width, with bottomHeight for one row and
	 * bottomHeight2 with an upper row added. In landscape it is a column contentWidth wide at the
	 * right. The edit sizes give the picture area above a one-row panel, and the fit sizes give it
	 * above the taller panel.
	 */
	private int contentWidth;
	private int bottomHeight;
	private int bottomHeight2;
	private int editWidth;
	private int editHeight;
	private int fitWidth;
	private int fitHeight;
	/**
	 * Size of the last bitmap passed to fitBitmapToView.
	 */
	private int imageWidth;
	private int imageHeight;

	public ImageEditListener editListener;
	public interface ImageEditListener {//界面编辑结束回调接口
		void onEditFinished(boolean editSaved);
	}
	/**
	 * The pending one-shot check for the keyboard height. Scheduling a new check or closing the
	 * text panel cancels it.
	 */
	private Timer hideTimer;
	private TimerTask hideTimerTask;

	/**
	 * Keyboard heights measured per orientation, 0 until measured. They are kept across rotations
	 * so onConfigChanged can lay the text panel out at once when the new orientation's height is
	 * already known.
	 */
	private int portraitKeyboardHeight;
	private int landscapeKeyboardHeight;

	/**
	 * Created without a looper argument, so it runs messages on the thread that builds this view.
	 * Message 1111 brings the keyboard relayout there from the timer thread and the layout
	 * callback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1111:
					// removeToolViews sets toolContainer to null when the text panel closes, and
					// layoutEditorViews starts by laying out toolContainer, so a late message is
					// ignored.
					if (toolContainer != null) {
						layoutEditorViews();
					}
					break;
				default:
					break;
			}
		}
	};

	ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	/**
	 * Measures the keyboard on each global layout pass: the root view's height, less the visible
	 * frame's height, less the status bar. The null check keeps the listener to one registration
	 * however often the text panel opens.
	 */
	private void addKeyboardListener() {//注册Layout监听器(用于获取键盘高度)
		// 1、动态注册Layout监听器
		if (layoutListener == null) {
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// 2、获取当前视图的可见区域
					Rect r = new Rect();
					((android.app.Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
					// 3、获取当前视图的完全区域
					int viewTop = ((android.app.Activity) getContext()).getWindow().getDecorView().getRootView().getHeight();
					// 4、根据两者的状态，计算出键盘的高度：键盘高度=完全区域-可见区域
					int h = viewTop - (r.bottom - r.top);
					// Worked example: root 2340, visible frame from 80 to 2340 gives h = 80, and
					// taking off an 80 status bar leaves 0, so no keyboard. With the frame ending
					// at 1440, h = 980 - 80 = 900.
					int statusBarHeight = ScreenMetrics.statusBarHeight;
					h -= statusBarHeight;
					// 5、若键盘高度大于0，认为键盘弹出，需要对相关区域进行高度调整
					if ( h > 0) {
						if (portraitFlag) {
							portraitKeyboardHeight = h;
						} else {
							landscapeKeyboardHeight = h;
						}
						// The relayout is posted through the handler rather than done inside this
						// layout callback.
						handler.sendEmptyMessage(1111);
					}
				}
			};
			getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	/**
	 * Lays the text panel over the whole screen. The edit box fills the space between the top bar
	 * and the keyboard, and the bar on top holds cancel, title and OK. Example: screen 2340, bar
	 * 132, keyboard 900 gives a box 1308 high at y 132. With the height still 0, the box reaches
	 * the screen bottom.
	 */
	private void layoutEditorViews() {//编辑模式下重新调整布局
		int keyboardHeight = portraitFlag ? portraitKeyboardHeight : landscapeKeyboardHeight;
		toolContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
		inputEdit.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - topBarHeight
				- keyboardHeight, 0, topBarHeight));
		bottomLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, topBarHeight, 0, 0));
		topLeftButton.setLayout(padding + gap * 2, padding, topBarHeight, padding, gap, 0);
		leftLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth - (padding + gap * 3) * 2, topBarHeight,
				(padding + gap * 3), 0));
		topLeftButton.setLayout(padding + gap * 2, padding, topBarHeight, padding, gap, 0);
		// The right button gets the same arguments as the left one except the fifth, which is the
		// screen width less the label's left inset, padding + gap*3.
		topRightButton.setLayout(padding + gap * 2, padding, topBarHeight, padding, ScreenMetrics.screenWidth - (padding + gap * 3), 0);

	}

	/**
	 * Memory held by a bitmap, using the most exact call the running API level offers: the
	 * allocation size from 19, the byte count from 12, and otherwise row bytes times height.
	 */
	@SuppressLint("NewApi")
	public int getBitmapByteSize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= 19) {
			return bitmap.getAllocationByteCount();
		} else if (Build.VERSION.SDK_INT >= 12) {
			return bitmap.getByteCount();
		} else {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	/**
	 * Decodes the file, shrinks it if needed, and hands the result both to the editor view and to
	 * the GPU preview through fitBitmapToView. A missing file is only logged, and the view is
	 * refreshed either way.
	 */
	public void setBitmap(String path) {//设置当前图片,并处理过大的bitmap
		this.imagePath = path;
		try {
			FileInputStream input = new FileInputStream(path);
			Bitmap originalBitmap;
			try {
				originalBitmap = BitmapFactory.decodeStream(input);
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Shrinks by the smaller of the two side factors, so both sides end at most 1620 and
			// the aspect ratio holds. Example: 3240x1620 gives factors 0.5 and 1.0; 0.5 wins,
			// giving 1620x810.
			if (originalBitmap.getWidth() > 1620 || originalBitmap.getHeight() > 1620) {
				float scaleWidth = (float) 1620 / originalBitmap.getWidth();
				float scaleHeight = (float) 1620 / originalBitmap.getHeight();
				float scaleFactor = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
				Matrix scale = new Matrix();
				scale.setScale(scaleFactor, scaleFactor);
				int bw = (int) (originalBitmap.getWidth() * scaleFactor);
				int bh = (int) (originalBitmap.getHeight() * scaleFactor);
				Logger.log(bw + ";" + bh + "scale:" + scaleFactor);
				Bitmap bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(),
						scale, true);
				editorView.setBitmap(bitmap);
				fitBitmapToView(bitmap);
				Logger.log("bitmap1 size:" + getBitmapByteSize(bitmap) + ";bitmap size:" + getBitmapByteSize(originalBitmap));
				// The full-size decode is freed here; only the scaled copy is kept in the views.
				originalBitmap.recycle();
			} else {
				Bitmap optionBitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				optionBitmap = BitmapFactory.decodeFile(path, options);
				editorView.setBitmap(originalBitmap);
				fitBitmapToView(originalBitmap);
				Logger.log("bitmap size:" + getBitmapByteSize(originalBitmap)  + ";option bitmap size:" + getBitmapByteSize(optionBitmap));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		refreshView(this);
	}

	/**
	 * Fits the GPU view to the largest box of the bitmap's aspect ratio inside the picture area,
	 * centred there. In portrait the area is the screen less four bar heights, starting one bar
	 * down. In landscape it is the screen less three bar heights of width and one of height. The
	 * local fitWidth and fitHeight shadow the fields, which keep updateLayoutMetrics' values.
	 */
	private void fitBitmapToView(Bitmap bitmap) {//调整FrameLayout,使之刚好适应Bitmap
		gpuView.getGPUImage().deleteImage();
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		if (portraitFlag) {
			float scaleWidth = (float) ScreenMetrics.screenWidth / imageWidth;
			float scaleHeight = (float) (ScreenMetrics.screenHeight - topBarHeight * 4) / imageHeight;
			float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
			// Example in portrait: screen 1080x2340, bar 132, image 1620x810. The factors are
			// 0.667 and 1812/810 = 2.24, so the box is 1080x540 at x 0 and y (1812 - 540)/2 + 132
			// = 768.
			int fitWidth = (int) (imageWidth * scale);
			int fitHeight = (int) (imageHeight * scale);
			gpuView.setLayoutParams(new AbsoluteLayout.LayoutParams(fitWidth, fitHeight, (ScreenMetrics.screenWidth - fitWidth) / 2,
					(ScreenMetrics.screenHeight - topBarHeight * 4 - fitHeight) / 2 + topBarHeight));
		} else {
			float scaleWidth = (float) (ScreenMetrics.screenWidth - topBarHeight * 3) / imageWidth;
			float scaleHeight = (float) (ScreenMetrics.screenHeight - topBarHeight) / imageHeight;
			float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
			int fitWidth = (int) (imageWidth * scale);
			int fitHeight = (int) (imageHeight * scale);
			gpuView.setLayoutParams(new AbsoluteLayout.LayoutParams(fitWidth, fitHeight,
					(ScreenMetrics.screenWidth - topBarHeight * 3 - fitWidth) / 2, (ScreenMetrics.screenHeight - topBarHeight - fitHeight) / 2
					+ topBarHeight));
		}
		gpuView.setImage(bitmap);
	}

	/**
	 * Scales each Dimens base value by a screen side over 1136: the width in landscape and the
	 * height in portrait, with gap using the other side over 640. Multiplying before dividing
	 * keeps integer rounding under a pixel; for example, a base of 88 on a 2272 side gives 176.
	 */
	public void updateLayoutMetrics() {//更新屏幕宽高度量
		if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			topBarHeight = Dimens.titleHeightLandscape * ScreenMetrics.screenWidth / 1136;
			itemSize = Dimens.itemHeight * ScreenMetrics.screenWidth / 1136;
			lineSize = Dimens.titleHeight * ScreenMetrics.screenWidth / 1136;
			margin = Dimens.buttonSize * ScreenMetrics.screenWidth / 1136;
			padding = Dimens.buttonSize * ScreenMetrics.screenWidth / 1136;
			gap = Dimens.gapSize * ScreenMetrics.screenHeight / 640;
			lineWidth = 1;

			// In landscape the panel is a right column: item height plus two line sizes wide, and
			// the full height under the bar long, split into the five slots.
			contentWidth = itemSize + lineSize * 2;
			bottomHeight = ScreenMetrics.screenHeight - topBarHeight;
			toolSpacing = bottomHeight / 5;
			toolOffset = (toolSpacing - (padding + gap * 2)) / 2;

			editWidth = ScreenMetrics.screenWidth - contentWidth;
			fitWidth = editWidth;
			editHeight = ScreenMetrics.screenHeight;
			fitHeight = ScreenMetrics.screenHeight;
			// The crop angle track is six sevenths of the panel's length in either orientation.
			toolHeight = (ScreenMetrics.screenHeight - topBarHeight) * 6 / 7;
			innerSize = Dimens.trackLength * ScreenMetrics.screenWidth / 1136;
			innerSize2 = Dimens.trackThickness * ScreenMetrics.screenWidth / 1136;
			iconSize = Dimens.shadowWidth * ScreenMetrics.screenWidth / 1136;
		} else {
			topBarHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
			itemSize = Dimens.itemHeight * ScreenMetrics.screenHeight / 1136;
			lineSize = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
			margin = Dimens.marginSize * ScreenMetrics.screenHeight / 1136;
			padding = Dimens.buttonSize * ScreenMetrics.screenHeight / 1136;
			gap = Dimens.gapSize * ScreenMetrics.screenWidth / 640;
			lineWidth = 1;

			// In portrait the five slots divide the screen width.
			toolSpacing = ScreenMetrics.screenWidth / 5;
			toolOffset = (toolSpacing - (padding + gap * 2)) / 2;

			contentWidth = ScreenMetrics.screenWidth;
			// bottomHeight fits the main bar. bottomHeight2 adds a lineSize row for the flip, crop
			// and filter panels, and the picture areas above them shrink to match.
			bottomHeight = itemSize + lineSize;
			bottomHeight2 = itemSize + lineSize * 2;
			editHeight = ScreenMetrics.screenHeight - bottomHeight - topBarHeight;
			fitHeight = ScreenMetrics.screenHeight - bottomHeight2  - topBarHeight;
			editWidth = ScreenMetrics.screenWidth;
			fitWidth = ScreenMetrics.screenWidth;
			toolHeight = ScreenMetrics.screenWidth * 6 / 7;
			innerSize = Dimens.trackLength * ScreenMetrics.screenHeight / 1136;
			innerSize2 = Dimens.trackThickness * ScreenMetrics.screenHeight / 1136;
			iconSize = Dimens.shadowWidth * ScreenMetrics.screenHeight / 1136;
		}
	}



	/**
	 * In portrait the title bar spans the screen. In landscape it sits above the right column,
	 * contentWidth wide, and its text is cleared only when no mode is open.
	 */
	private void layoutTopBar() {//更新顶部栏
		if (portraitFlag) {
			titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, topBarHeight, 0, 0));
			titleView.setBackgroundColor(getContext().getResources().getColor(R.color.common_title_bg));
			titleView.setTextColor(this.getResources().getColor(R.color.common_title_text));
			titleView.setText(this.getContext().getResources().getString(R.string.Picture_Editing));
			returnButton.setLayout(R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, 0, margin + gap * 2, margin,
					topBarHeight, margin, 0, 0);
			saveButton.setLayout(R.drawable.configure_save, R.drawable.configure_save_click, 0, margin + gap * 2, margin,
					topBarHeight, margin, ScreenMetrics.screenWidth - (margin + gap * 2), 0);
		} else {
			Logger.log("updateTopParams:bPortrait:" + portraitFlag);
			titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, topBarHeight, ScreenMetrics.screenWidth
					- contentWidth, 0));
			titleView.setBackgroundColor(getContext().getResources().getColor(R.color.dialogSpinner_title_bg));
			titleView.setTextColor(this.getResources().getColor(R.color.common_text));
			if (currentMode == 0) {
				titleView.setText("");
			}
			returnButton.setLayout(R.drawable.videocut_return_black, R.drawable.returnbtn_clicked, 0, margin + gap * 2, margin,
					topBarHeight, margin, ScreenMetrics.screenWidth - contentWidth, 0);
			saveButton.setLayout(R.drawable.videocut_save_black, R.drawable.configure_save_click, 0, margin + gap * 2, margin,
					topBarHeight, margin, ScreenMetrics.screenWidth - (margin + gap * 2), 0);
		}
	}

	/**
	 * Runs at construction, on rotation and when a mode opens, always refreshing the metrics
	 * first. In portrait the editor gets the fit area while any mode other than 0 or 8 is open,
	 * and the edit area otherwise; in landscape it gets the fit area at the top left.
	 */
	private void relayoutAll() {//横竖屏切换重新调整所有视图位置
		updateLayoutMetrics();
		if (portraitFlag) {
			if (currentMode != 0 && currentMode != 8) {
				editorView.setLayout(fitWidth, fitHeight, 0, topBarHeight, portraitFlag);
			} else {
				editorView.setLayout(editWidth, editHeight, 0, topBarHeight, portraitFlag);
			}
		} else {
			editorView.setLayout(fitWidth, fitHeight, 0, 0, portraitFlag);
		}
		layoutTopBar();
		layoutFilterRow();
		// Only the open mode's panel is laid out, since openMode created just that mode's views.
		switch (currentMode) {
			case 5:
				layoutColorPanel();
				break;
			case 6:
				layoutFlipPanel();
				break;
			case 7:
				layoutColorPickerPanel();
				break;
			case 8:
				layoutAdjustPanel();
				break;
			case 9:
				layoutCropPanel();
				break;
			case 4:
				layoutTextPanel();
				break;
			default:
				break;
		}
	}


	/**
	 * The main bar has undo and redo centred in the halves of its first row and the five mode
	 * buttons in the slots beneath. In landscape the two hint views are created on first use and
	 * shown again later; in portrait they are only hidden. Example width 1080, button 96: offsets
	 * (540 - 96)/2 = 222 and 540 + 222 = 762.
	 */
	private void layoutFilterRow() {//调整底栏
		if (portraitFlag) {
			if (hintLabel1 != null) {
				hintLabel1.setVisibility(View.INVISIBLE);
			}
			if (hintLabel2 != null) {
				hintLabel2.setVisibility(View.INVISIBLE);
			}
			filterLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight, 0, ScreenMetrics.screenHeight
					- bottomHeight));
			leftTool.setLayout(padding + gap * 2, padding, topBarHeight, padding, (ScreenMetrics.screenWidth / 2 - padding - gap * 2)
					/ 2, 0);
			rightTool.setLayout(padding + gap * 2, padding, topBarHeight, padding, ScreenMetrics.screenWidth / 2
					+ (ScreenMetrics.screenWidth / 2 - padding - gap * 2) / 2, 0);
			divider1.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, lineWidth, 0, topBarHeight - lineWidth));
			// The offset steps one slot per button; with offset 60 and spacing 216 the five get
			// 60, 276, 492, 708 and 924.
			int y = toolOffset;
			firstMenuTool.setLayout(padding + gap * 2, padding, itemSize, padding, y, topBarHeight);
			y += toolSpacing;
			secondMenuTool.setLayout(padding + gap * 2, padding, itemSize, padding, y, topBarHeight);
			y += toolSpacing;
			thirdMenuTool.setLayout(padding + gap * 2, padding, itemSize, padding, y, topBarHeight);
			y += toolSpacing;
			fourthMenuTool.setLayout(padding + gap * 2, padding, itemSize, padding, y, topBarHeight);
			y += toolSpacing;
			fifthMenuTool.setLayout(padding + gap * 2, padding, itemSize, padding, y, topBarHeight);
		} else {
			// The landscape shadow strip is added to this view at the column's left edge, not to
			// filterLayout.
			if (hintLabel2 == null) {
				hintLabel2 = addTextView(this.getContext(), this, "", iconSize, ScreenMetrics.screenHeight,
						ScreenMetrics.screenWidth - iconSize - contentWidth, 0, 1);
				hintLabel2.setBackgroundResource(R.drawable.shadow_line_left);
			} else {
				hintLabel2.setVisibility(View.VISIBLE);
			}
			filterLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight, ScreenMetrics.screenWidth
					- contentWidth, topBarHeight));
			if (hintLabel1 == null) {
				hintLabel1 = addTextView(getContext(), filterLayout, "", 1, bottomHeight - gap * 2,
						lineSize - 1, gap, 1);
				hintLabel1.setBackgroundColor(getResources().getColor(R.color.common_line));
			} else {
				hintLabel1.setVisibility(View.VISIBLE);
			}
			leftTool.setLayout(topBarHeight, padding, padding + gap * 2, padding, lineSize, (bottomHeight / 2 - padding - gap * 2) / 2);
			rightTool.setLayout(topBarHeight, padding, padding + gap * 2, padding, lineSize, bottomHeight / 2 + (bottomHeight / 2 - padding - gap * 2) / 2);
			divider1.setLayoutParams(new AbsoluteLayout.LayoutParams(1, bottomHeight - gap * 2, lineSize * 2, gap));
			int y = toolOffset;
			firstMenuTool.setLayout(itemSize, padding, padding + gap * 2, padding, lineSize * 2, y);
			y += toolSpacing;
			secondMenuTool.setLayout(itemSize, padding, padding + gap * 2, padding, lineSize * 2, y);
			y += toolSpacing;
			thirdMenuTool.setLayout(itemSize, padding, padding + gap * 2, padding, lineSize * 2, y);
			y += toolSpacing;
			fourthMenuTool.setLayout(itemSize, padding, padding + gap * 2, padding, lineSize * 2, y);
			y += toolSpacing;
			fifthMenuTool.setLayout(itemSize, padding, padding + gap * 2, padding, lineSize * 2, y);
		}
	}

	/**
	 * The four adjustment buttons sit in quarters of the panel's first row. The slider is sized
	 * here on this view, two thirds of the panel's length and centred. It sits just above the
	 * panel in portrait and just left of the column in landscape. divider3 is shown in landscape
	 * only.
	 */
	private void layoutAdjustPanel() {//滤镜调节界面布局
		if (portraitFlag) {
			int view_width = contentWidth / 4;
			int offset = (view_width - (padding + gap * 2)) / 2;
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight, 0, ScreenMetrics.screenHeight
					- bottomHeight));
			divider3.setVisibility(View.INVISIBLE);
			brightnessTool.setLayout(padding + gap * 2, padding, lineSize, padding, offset, 0);
			offset += view_width;
			contrastTool.setLayout(padding + gap * 2, padding, lineSize, padding, offset, 0);
			offset += view_width;
			saturationTool.setLayout(padding + gap * 2, padding, lineSize, padding, offset, 0);
			offset += view_width;
			sharpnessTool.setLayout(padding + gap * 2, padding, lineSize, padding, offset, 0);
			// Example with width 1080: the slider is 720 wide at x 180, which is 1080/6 and so the
			// same margin on both sides.
			sliderTool.setLayout(contentWidth * 2 / 3, lineSize, contentWidth / 6, ScreenMetrics.screenHeight - bottomHeight - lineSize, true);
			layoutSliderRow(lineSize);
		} else {
			int view_width = bottomHeight / 4;
			int offset = (view_width - (padding + gap * 2)) / 2;
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight, ScreenMetrics.screenWidth
					- contentWidth, topBarHeight));
			divider3.setVisibility(View.VISIBLE);
			divider3.setLayoutParams(new AbsoluteLayout.LayoutParams(1, bottomHeight - gap * 2, lineSize - 1, gap));
			brightnessTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, offset);
			offset += view_width;
			contrastTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, offset);
			offset += view_width;
			saturationTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, offset);
			offset += view_width;
			sharpnessTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, offset);
			sliderTool.setLayout(lineSize, bottomHeight * 2 / 3, ScreenMetrics.screenWidth - contentWidth - lineSize, topBarHeight + bottomHeight / 6, false);
			layoutSliderRow(lineSize * 2);
		}
	}

	/**
	 * Colour panel: the picker strip on the upper row, rotateTool and the slider on the next, and
	 * the cancel, reset and OK row after them.
	 */
	private void layoutColorPanel() {//染色界面布局
		if (portraitFlag) {
			// Example with width 1080 and padding 48: the slider is 1032*2/3 = 688 wide. The 344
			// pixels left are split in thirds, so the slider starts at 1080 - 114 - 688 = 278.
			int sliderWidth = (contentWidth - padding) * 2 / 3;
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight2, 0, ScreenMetrics.screenHeight
					- bottomHeight2));
			editController.layout(contentWidth - toolOffset * 2, lineSize - gap * 2, toolOffset, gap, portraitFlag, toolOffset, ScreenMetrics.screenHeight - bottomHeight2 + gap);
			rotateTool.setLayout(padding + gap * 2, padding, lineSize, padding,
					(contentWidth - sliderWidth - padding) / 3 - gap, lineSize);
			sliderTool.setLayout(sliderWidth, lineSize, contentWidth - (contentWidth - sliderWidth - padding) / 3 - sliderWidth,
					lineSize, portraitFlag);
			divider4.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, lineWidth, 0, lineSize));
		} else {
			int sliderWidth = (bottomHeight - padding) * 2 / 3;
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight, ScreenMetrics.screenWidth
					- contentWidth, topBarHeight));
			editController.layout(lineSize - gap * 2, bottomHeight - toolOffset * 2, gap, toolOffset, portraitFlag, ScreenMetrics.screenWidth - contentWidth + gap, toolOffset + topBarHeight);
			rotateTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize,
					(bottomHeight - sliderWidth - padding) / 3 - gap);
			sliderTool.setLayout(lineSize, sliderWidth, lineSize, bottomHeight - (bottomHeight - sliderWidth - padding) / 3
					- sliderWidth, portraitFlag);
			divider4.setLayoutParams(new AbsoluteLayout.LayoutParams(lineWidth, bottomHeight - gap * 2, lineSize, gap));
		}
		layoutSliderRow(lineSize * 2);
	}

	/**
	 * Horizontal and vertical flip buttons are centred in the halves of the upper row, with
	 * divider4 under it. The slider is still sized here, two thirds of the screen and centred,
	 * although openMode hides it in this mode.
	 */
	private void layoutFlipPanel() {//翻转进度调节界面布局
		if (portraitFlag) {
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight2, 0,
					ScreenMetrics.screenHeight - bottomHeight2));
			flipLeftTool.setLayout(padding + gap * 2, padding, lineSize, padding, (contentWidth / 2 - padding - gap * 2) / 2,
					lineSize);
			flipRightTool.setLayout(padding + gap * 2, padding, lineSize, padding, contentWidth / 2
					+ (contentWidth / 2 - padding - gap * 2) / 2, lineSize);
			divider4.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, lineWidth, 0, lineSize));
			// The slider's x is (width - 2/3 width)/2, which centres it; 1080 gives 720 wide at
			// 180.
			sliderTool.setLayout(ScreenMetrics.screenWidth * 2 / 3, lineSize, (contentWidth - ScreenMetrics.screenWidth * 2 / 3) / 2, 0, portraitFlag);
		} else {
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight, ScreenMetrics.screenWidth
					- contentWidth, topBarHeight));
			flipLeftTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, (bottomHeight / 2 - padding - gap
					* 2) / 2);
			flipRightTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, bottomHeight / 2
					+ (bottomHeight / 2 - padding - gap * 2) / 2);
			divider4.setLayoutParams(new AbsoluteLayout.LayoutParams(lineWidth, bottomHeight - gap * 2, lineSize - 1, gap));
			sliderTool.setLayout(lineSize, (ScreenMetrics.screenHeight - topBarHeight) * 2 / 3, 0, (bottomHeight - (ScreenMetrics.screenHeight - topBarHeight) * 2 / 3) / 2, portraitFlag);
		}
		layoutSliderRow(lineSize * 2);
	}




	/**
	 * The angle track is toolHeight long, centred in the top strip of the panel. The crop buttons
	 * follow from toolOffset one toolSpacing apart, and the GPU view is refitted to the editor's
	 * current bitmap.
	 */
	private void layoutCropPanel() {//裁剪界面布局
		// Here sliderWidth carries the running button position along the row, not a width.
		int sliderWidth = toolOffset;
		int imageWidth = ((Bitmap) editorView.getBitmapCopy().getValue()).getWidth();
		int imageHeight = ((Bitmap) editorView.getBitmapCopy().getValue()).getHeight();
		if (portraitFlag) {
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight2, 0,
					ScreenMetrics.screenHeight - bottomHeight2));
			cropOverlayView.setLayoutParams(new AbsoluteLayout.LayoutParams(toolHeight, innerSize2,
					(contentWidth - toolHeight) / 2, (topBarHeight - innerSize2) / 2));
			cropOverlayView.setTrackSize(portraitFlag, innerSize, innerSize2);
			divider4.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, lineWidth, 0, topBarHeight));
			gridTool.setLayout(padding + gap * 2, padding, topBarHeight, padding, sliderWidth, lineSize);
			sliderWidth += toolSpacing;
			cropSecondTool.setLayout(padding + gap * 2, padding, topBarHeight, padding, sliderWidth, lineSize);
			sliderWidth += toolSpacing;
			cropThirdTool.setLayout(padding + gap * 2, padding, topBarHeight, padding, sliderWidth, lineSize);
			sliderWidth += toolSpacing;
			cropFourthTool.setLayout(padding + gap * 2, padding, topBarHeight, padding, sliderWidth, lineSize);
			sliderWidth += toolSpacing;
			cropFifthTool.setLayout(padding + gap * 2, padding, topBarHeight, padding, sliderWidth, lineSize);
			// The scale uses the same area as fitBitmapToView's portrait case, but the box is
			// centred between the top bar and the taller panel.
			float scaleWidth = (float) (ScreenMetrics.screenWidth) / imageWidth;
			float scaleHeight = (float) (ScreenMetrics.screenHeight - topBarHeight * 4) / imageHeight;
			float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
			int fitWidth = (int) (imageWidth * scale);
			int fitHeight = (int) (imageHeight * scale);
			gpuView.setLayoutParams(new AbsoluteLayout.LayoutParams(fitWidth, fitHeight, (ScreenMetrics.screenWidth - fitWidth) / 2,
					(ScreenMetrics.screenHeight - topBarHeight - bottomHeight2 - fitHeight) / 2 + topBarHeight ));
		} else {
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight, ScreenMetrics.screenWidth
					- contentWidth, topBarHeight));
			cropOverlayView.setLayoutParams(new AbsoluteLayout.LayoutParams(innerSize2, toolHeight,
					(lineSize - innerSize2) / 2, (bottomHeight - toolHeight) / 2));
			cropOverlayView.setTrackSize(portraitFlag, innerSize, padding);
			divider4.setLayoutParams(new AbsoluteLayout.LayoutParams(1, bottomHeight - gap * 2, lineSize - 1, gap));
			gridTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, sliderWidth);
			sliderWidth += toolSpacing;
			cropSecondTool.setLayout(lineSize, padding,  padding + gap * 2, padding, lineSize, sliderWidth);
			sliderWidth += toolSpacing;
			cropThirdTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, sliderWidth);
			sliderWidth += toolSpacing;
			cropFourthTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, sliderWidth);
			sliderWidth += toolSpacing;
			cropFifthTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, sliderWidth);
			// In landscape the fit fields from updateLayoutMetrics bound the box, which is centred
			// in the screen left of the column.
			float scaleWidth = (float) (fitWidth) / imageWidth;
			float scaleHeight = (float) (fitHeight) / imageHeight;
			float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
			int newWidth = (int) (imageWidth * scale);
			int newHeight = (int) (imageHeight * scale);
			gpuView.setLayoutParams(new AbsoluteLayout.LayoutParams(newWidth, newHeight,
					(ScreenMetrics.screenWidth - contentWidth - newWidth) / 2,
					(ScreenMetrics.screenHeight  - newHeight) / 2));
		}
		layoutSliderRow(lineSize * 2);
	}

	private void layoutTextPanel() {//文字界面布局: the cancel, reset and OK row alone, where the adjust panel's stands
		if (portraitFlag) {
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight, 0, ScreenMetrics.screenHeight
					- bottomHeight));
			layoutSliderRow(lineSize);
		} else {
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight, ScreenMetrics.screenWidth
					- contentWidth, topBarHeight));
			layoutSliderRow(lineSize * 2);
		}
	}

	/**
	 * Filter panel (mode 7): the picker strip on the upper row, then sepia, grey and blur two
	 * slots apart. That lines them up with layoutSliderRow's cancel, reset and OK below when
	 * expandedFlag is false: 60, 492 and 924 for offset 60 and spacing 216.
	 */
	private void layoutColorPickerPanel() {//取色界面布局
		if (portraitFlag) {
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight2, 0, ScreenMetrics.screenHeight
					- bottomHeight2));
			editController.layout(contentWidth - toolOffset * 2, lineSize - gap * 2, toolOffset, gap, portraitFlag, toolOffset, ScreenMetrics.screenHeight - bottomHeight2 + gap);
			divider4.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, lineWidth, 0, lineSize));
			int offset = toolOffset;
			textureTool.setLayout(padding + gap * 2, padding, lineSize, padding, offset, lineSize);
			offset += toolSpacing * 2;
			filterTool.setLayout(padding + gap * 2, padding, lineSize, padding, offset, lineSize);
			offset += toolSpacing * 2;
			blurTool.setLayout(padding + gap * 2, padding, lineSize, padding, offset, lineSize);
		} else {
			effectLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, bottomHeight, ScreenMetrics.screenWidth
					- contentWidth, topBarHeight));
			editController.layout(lineSize - gap * 2, bottomHeight - toolOffset * 2, gap, toolOffset, portraitFlag, ScreenMetrics.screenWidth - contentWidth + gap, toolOffset + topBarHeight);
			divider4.setLayoutParams(new AbsoluteLayout.LayoutParams(lineWidth, bottomHeight - gap * 2, lineSize, gap));
			int offset = toolOffset;
			textureTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, offset);
			offset += toolSpacing * 2;
			filterTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, offset);
			offset += toolSpacing * 2;
			blurTool.setLayout(lineSize, padding, padding + gap * 2, padding, lineSize, offset);
		}
		layoutSliderRow(lineSize * 2);
	}

	/**
	 * Closes the text input panel. It cancels the pending keyboard check, hides the keyboard and
	 * removes the panel's views. Setting toolContainer to null is how onPressBack, onConfigChanged
	 * and the handler know the panel is closed.
	 */
	private void removeToolViews() {
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimerTask.cancel();
			hideTimer = null;
			hideTimerTask = null;
		}
		// The input method service is fetched on the first close and reused after that.
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		}
		if (toolContainer != null) {
			toolContainer.removeAllViews();
			removeView(toolContainer);
			toolContainer = null;
		}
	}

	/**
	 * left is where the row begins across the panel; divider2 is drawn there, at y = left in
	 * portrait and x = left in landscape. The slot position starts at toolOffset and steps along
	 * the panel's length.
	 */
	private void layoutSliderRow(int left) {//底部选项
		int top = toolOffset;
		if (portraitFlag) {
			frameTool.setLayout(padding + gap * 2, padding, itemSize, padding, top, left);
			if (expandedFlag) {
				top += toolSpacing;
				borderTool.setLayout(padding + gap * 2, padding, itemSize, padding, top, left);
				top += toolSpacing;
				ringTool.setLayout(padding + gap * 2, padding, itemSize, padding, top, left);
				top += toolSpacing;
				shadowTool.setLayout(padding + gap * 2, padding, itemSize, padding, top, left);
				top += toolSpacing;
				lastTool.setLayout(padding + gap * 2, padding, itemSize, padding, top, left);
			} else {
				// Without expandedFlag the three buttons take slots 1, 3 and 5 of the five.
				top += toolSpacing * 2;
				ringTool.setLayout(padding + gap * 2, padding, itemSize, padding, top, left);
				top += toolSpacing * 2;
				lastTool.setLayout(padding + gap * 2, padding, itemSize, padding, top, left);
			}
			divider2.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, lineWidth, 0, left));
		} else {
			frameTool.setLayout(itemSize, padding, padding + gap * 2, padding, left, top);
			if (expandedFlag) {
				top += toolSpacing;
				borderTool.setLayout(itemSize, padding, padding + gap * 2, padding, left, top);
				top += toolSpacing;
				ringTool.setLayout(itemSize, padding, padding + gap * 2, padding, left, top);
				top += toolSpacing;
				shadowTool.setLayout(itemSize, padding, padding + gap * 2, padding, left, top);
				top += toolSpacing;
				lastTool.setLayout(itemSize, padding, padding + gap * 2, padding, left, top);
			} else {
				top += toolSpacing * 2;
				ringTool.setLayout(itemSize, padding, padding + gap * 2, padding, left, top);
				top += toolSpacing * 2;
				lastTool.setLayout(itemSize, padding, padding + gap * 2, padding, left, top);
			}
			divider2.setLayoutParams(new AbsoluteLayout.LayoutParams(1, bottomHeight - gap * 2, left, gap));
		}
	}

	public void setImageEditLayoutListener(ImageEditListener listener) {
		editListener = listener;
	}


	/**
	 * Every view wired to this listener must carry an Integer tag. The codes are 1 back, 2 save
	 * prompt, 3 and 4 undo and redo, 5 to 9 open a mode, 20 cancel, 21 OK, 22 reset, 23 and 24
	 * quarter turns, 25 and 26 flips, 27 to 30 adjustments, 31 to 33 filters, and 34 and 35 cancel
	 * and OK of the text panel.
	 */
	@Override
	public void onClick(View v) {
		int code = (Integer) v.getTag();
		if (code == 10) {//清除编辑框文字
			inputEdit.setText("");
		} else if (code == 1) {
			onPressBack();
		} else if (code == 2) {
			// Prompt id 16 comes back through onProgress, which writes over the source, or through
			// onStart, which saves as a new file.
			toastUtil.showPromptWithButtons(getResources().getString(R.string.ImageEdit_Save_Prompt),
					getResources().getString(R.string.ImageEdit_Save_As_New), getResources().getString(R.string.Configure_Alarm_AreaSet_Save), 16);
		} else if (code == 3 || code == 4) {
			// Undo and redo swap the picture with the one before (after) the last edit.
			Bitmap shown = editorView.getBitmap();
			editorView.commit(code == 3 ? undoBitmap : redoBitmap);
			// One step only: after an apply, undo holds the old picture and redo is null. Undo
			// then shows the old picture, clears undo and keeps the edited one as redo; redo
			// reverses that.
			undoBitmap = code == 3 ? null : shown;
			redoBitmap = code == 3 ? shown : null;
			leftTool.setEnabled(undoBitmap != null);
			rightTool.setEnabled(redoBitmap != null);
		} else if (code >= 5 && code <= 9) {
			// The table maps button codes to modes: 5 crop (9), 6 flip (6), 7 adjust (8), 8
			// filters (7), 9 text (4).
			openMode(new int[] { 9, 6, 8, 7, 4 }[code - 5]);
		} else if (code == 20) {
			// Cancel puts back the picture the mode started with, dropping any preview changes.
			editorView.commit(modeStartBitmap);
			resetEditor();
		} else if (code == 21) {
			applyMode();
		} else if (code == 22) {
			// Reset rebuilds the mode's tool on the starting picture.
			startTool();
		} else if (code == 23 || code == 24) {
			// true is passed for code 24, the button with the rotate-right image.
			cropTool.rotateQuarter(code == 24);
		} else if (code == 25 || code == 26) {
			Matrix flip = new Matrix();
			// Code 25 mirrors across x with scale (-1, 1), and code 26 mirrors across y with (1,
			// -1).
			flip.setScale(code == 25 ? -1 : 1, code == 25 ? 1 : -1);
			editorView.transform(flip);
		} else if (code >= 27 && code <= 30) {
			adjustCode = code;
			// The slider shows the stored value of the chosen adjustment; the array order follows
			// codes 27 to 30.
			sliderTool.setProgress(new int[] { brightnessProgress, contrastProgress, saturationProgress, sharpnessProgress }[code - 27]);
		} else if (code >= 31 && code <= 33) {
			filterCode = code;
			// This is the preview only; applyMode recomputes the choice from filterCode in
			// colourFiltered.
			gpuView.setFilter(code == 31 ? new GPUImageSepiaToneFilter() : code == 32 ? new GPUImageGrayscaleFilter() : new GPUImageGaussianBlurFilter());
		} else if (code == 35) {
			// OK copies the typed text into the watermark before closing, while cancel (34) closes
			// without changing it.
			watermarkTool.setText(inputEdit.getText().toString());
			removeToolViews();
		} else if (code == 34) {
			removeToolViews();
		}
	}

	@Override
	public void onConfigChanged(Configuration newConfig) {
		portraitFlag = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;//更新当前屏幕方向
		relayoutAll();
		Logger.print((Object) ("onBaseConfigurationChanged ;time:" + System.currentTimeMillis()));
		if (toolContainer != null) {
			if (portraitFlag && portraitKeyboardHeight > 0 || !portraitFlag && landscapeKeyboardHeight > 0) {
				layoutEditorViews();
			} else {
				addKeyboardListener();
				scheduleKeyboardCheck();
			}
		}
	}

	/**
	 * Replaces any pending check with one that fires once after 500 ms on the Timer's own thread.
	 * It only posts message 1111, so the layout runs on the handler's thread.
	 */
	private void scheduleKeyboardCheck() {
		// 延时500毫秒查询键盘高度
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimerTask.cancel();
		}
		final Timer timer = new Timer();
		hideTimer = timer;
		hideTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The relayout is posted only while either stored keyboard height is still 0.
				if (portraitKeyboardHeight == 0 || landscapeKeyboardHeight == 0) {
					handler.sendEmptyMessage(1111);
					timer.cancel();
					cancel();
				}
			}
		};
		hideTimer.schedule(hideTimerTask, 500);
	}

	/**
	 * Public entry for the system back key; it behaves like the on-screen back button.
	 */
	public void onBack() {
		onPressBack();
	}


	/**
	 * The panel slides off by two bar heights when it holds the adjust buttons and by three
	 * otherwise. It moves down in portrait and right in landscape, over 300 ms.
	 */
	private void slideOutView(final ViewGroup viewControls) { //滑出视图组动画，结束后移除选项栏
		int step = 0;
		if (brightnessTool != null && brightnessTool.getParent() == viewControls) {
			step = topBarHeight * 2;
		} else {
			step = topBarHeight * 3;
		}
		// Clearing first lets a repeated call start the new slide at once.
		viewControls.clearAnimation();
		TranslateAnimation hideAnimation;
		if (portraitFlag) {
			hideAnimation = new TranslateAnimation(0, 0, 0, step);
		} else {
			hideAnimation = new TranslateAnimation(0, step, 0, 0);
		}
		hideAnimation.setDuration(300);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The removal is posted, so it runs in a later message rather than inside the
				// animation callback. It removes the group that was animated, not a panel opened
				// since.
				handler.post(new Runnable() {
					@Override
					public void run() {
						viewControls.removeAllViews();
						removeView(viewControls);
						if (effectLayout == viewControls) {
							effectLayout = null;
						}
					}
				});
			}
		});
		viewControls.startAnimation(hideAnimation);
	}

	/** The prompts' left button (OK, Save). */
	@Override
	public void onProgress(int code) {
		super.onProgress(code);
		// 15 is the unsaved-changes warning from onPressBack, whose OK leaves the editor. 16 is
		// the save prompt, whose Save writes over the source.
		switch (code) {
			case 15:
				notifyEditFinished();
				break;
			case 16:
				saveBitmap(true);
				break;
			default:
				break;
		}
	}

	/** The prompts' right button (Cancel, Save as new). */
	@Override
	public void onStart(int id){
		super.onStart(id);
		if (id == 16) {
			//保存ImageEditorView
			saveBitmap(false);
		}
	}

	/**
	 * Builds a PNG name from the current date and time in the directory of imagePath. An empty
	 * imagePath gives an empty string, and a path without a slash gives the bare name.
	 */
	private String getNewFileUrl() {
		String filePath = "";
		if (!imagePath.equals("")) {
			String fileName = ScreenMetrics.getDateString("-") + "-" + ScreenMetrics.getTimeString("-") + ".png";
			filePath = imagePath.substring(0, imagePath.lastIndexOf("/") + 1) + fileName;
		}
		return filePath;
	}

	/**
	 * Writes the editor's bitmap as PNG and asks the media scanner to index the file. With
	 * updateGallerySource the path keeps its name with .bmp changed to .png; if that changed the
	 * path, the old file is rescanned and deleted, and galleryUpdater gets the new path. Otherwise
	 * a new dated file goes beside it.
	 */
	private void saveBitmap(boolean updateGallerySource) {
		editorView.setEnabled(true);
		// imagePath is reassigned before the write. It is set back if the file cannot be
		// opened.
		String oldFilePath = imagePath;
		if (updateGallerySource) {
			imagePath = imagePath.replace(".bmp", ".png");
		} else {
			imagePath = getNewFileUrl();
		}
		File destinationFile = new File(imagePath);
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(destinationFile);
			Bitmap mask = (Bitmap) editorView.getBitmapCopy().getValue();
			Logger.log("save:" + getBitmapByteSize(mask));
			try {
				mask.compress(Bitmap.CompressFormat.PNG, 100, fout);
				fout.flush();
			} finally {
				fout.close();
			}
			// 通知图库更新
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri scanUri = Uri.fromFile(destinationFile);
			scanIntent.setData(scanUri);
			getContext().sendBroadcast(scanIntent);
			if (destinationFile.exists()) {
				if (updateGallerySource) {
					if (!oldFilePath.equals(imagePath) && !TextUtils.isEmpty(oldFilePath)) {//删除之前bmp文件
						Intent scanIntent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						File oldFile = new File(oldFilePath);
						Uri scanUri2 = Uri.fromFile(oldFile);
						scanIntent2.setData(scanUri2);
						getContext().sendBroadcast(scanIntent2);
						oldFile.delete();
					}
					galleryUpdater.setItemPath(imagePath);
				}
				showToast(getContext(), getContext().getResources().getString(R.string.Configure_Save_Succeed));
				editSavedFlag = true;
				// Disabling undo also lets onPressBack leave without the save warning, since that
				// check reads leftTool.isEnabled().
				leftTool.setEnabled(false);
			} else {
				showToast(getContext(), getContext().getResources().getString(R.string.Configure_Save_Failed));
			}
			editorView.setOriginaBitmap(mask);
			editorView.refresh();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			imagePath = oldFilePath;
			showToast(getContext(), getContext().getResources().getString(R.string.Configure_Save_Failed));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the listener whether any save succeeded while the editor was open.
	 */
	private void notifyEditFinished() {
		// 通知界面编辑已完成
		if (editListener != null) {
			editListener.onEditFinished(editSavedFlag);
		}
	}

	/**
	 * Closes the open mode without committing anything itself. It detaches the picker, restores
	 * the title and top buttons, and resets the stored adjustments if the GPU preview was showing.
	 * It also removes the adjust slider, which lives on this view and would not go with the panel.
	 */
	private void resetEditor() {
		if (editController != null) {
			editController.detach(this);
		}
		currentMode = 0;
		if (portraitFlag) {
			titleView.setText(this.getContext().getResources().getString(R.string.Picture_Editing));
		} else {
			titleView.setText("");
		}
		saveButton.setVisibility(View.VISIBLE);
		returnButton.setVisibility(View.VISIBLE);
		// gpuView is visible only after a colour mode started, so this branch switches the picture
		// back to the editor.
		if (gpuView.getVisibility() == View.VISIBLE) {
			hueProgress = 50;
			angleProgress = 180;
			brightnessProgress = 50;
			contrastProgress = 50;
			saturationProgress = 50;
			sharpnessProgress = 50;
			editorView.setVisibility(View.VISIBLE);
			gpuView.setVisibility(View.INVISIBLE);
		}
		editorView.reset();
		if (portraitFlag) {
			// Only portrait resizes the editor to the edit area here; landscape keeps the size
			// relayoutAll last gave it.
			editorView.setLayoutParams(new AbsoluteLayout.LayoutParams(editWidth, editHeight, 0, topBarHeight));
		}
		editorView.setViewport(new EditorViewport(editorView, editWidth, editHeight));
		if (sliderTool != null && sliderTool.getParent() == this) {
			removeView(sliderTool);
		}
		slideOutView(effectLayout);
	}

	/**
	 * With no mode open, unsaved edits (undo enabled) bring up a warning with id 15, and no
	 * pending edits close the editor at once. If toastUtil is null while undo is enabled, nothing
	 * happens. With a mode open, back closes the text input panel first, then the mode.
	 */
	public void onPressBack() {
		if (currentMode == 0) {
			if (toastUtil != null && leftTool.isEnabled()) {
				toastUtil.showPromptWithOk(getContext().getResources().getString(R.string.ImageEdit_Save_Warning), getContext().getString(R.string.Free_Version_Alert_Cancel), 15);
			} else if (!leftTool.isEnabled()) {
				notifyEditFinished();
			}
		} else {
			if (toolContainer != null) {
				removeToolViews();
			} else {
				resetEditor();
			}
		}
	}

	/**
	 * The editor over the whole screen of activity (PlaybackView opens it for its picture: setBitmap); a picture
	 * saved over its file is handed to galleryUpdater.
	 */
	public ImageEditView(Context activity, GalleryUpdater galleryUpdater) {
		super(activity);
		this.galleryUpdater = galleryUpdater;
		setBackgroundColor(Color.BLACK);
		setOnTouchListener(blockTouchListener);
		// Anything but landscape counts as portrait here, unlike onConfigChanged, which needs
		// portrait exactly.
		portraitFlag = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		hueProgress = 50;
		angleProgress = 180;
		brightnessProgress = 50;
		contrastProgress = 50;
		saturationProgress = 50;
		editorView = new ImageEditorView(activity);
		addView(editorView);
		gpuView = new GPUImageView(activity);
		gpuView.setVisibility(View.INVISIBLE);
		// The GPU view starts hidden and tiny; fitBitmapToView sizes it.
		addView(gpuView, new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
		titleView = addTextView(activity, this, "", 0, 0, 0, 0, 0);
		titleView.setGravity(android.view.Gravity.CENTER);
		returnButton = addTool(this, R.drawable.returnbtn_white, 1);
		saveButton = addTool(this, R.drawable.configure_save, 2);
		filterLayout = addLayout(activity, this, 0, 0, 0, 0);
		filterLayout.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
		leftTool = addTool(filterLayout, R.drawable.image_edit_undo, 3);
		rightTool = addTool(filterLayout, R.drawable.image_edit_redo, 4);
		// Undo and redo start disabled; applyMode enables undo after the first change.
		leftTool.setEnabled(false);
		rightTool.setEnabled(false);
		divider1 = addImageView(activity, filterLayout, R.drawable.shadow_line, 0, 0, 0, 0, 0);
		firstMenuTool = addTool(filterLayout, R.drawable.image_edit_crop, 5);
		secondMenuTool = addTool(filterLayout, R.drawable.ipc_camera_flip, 6);
		thirdMenuTool = addTool(filterLayout, R.drawable.ipc_camera_brightness, 7);
		fourthMenuTool = addTool(filterLayout, R.drawable.image_edit_filter, 8);
		fifthMenuTool = addTool(filterLayout, R.drawable.image_edit_text, 9);
		// relayoutAll must come after the views above exist, since it lays out the top bar and the
		// main bar.
		relayoutAll();
		titleView.setText(portraitFlag ? getResources().getString(R.string.Picture_Editing) : "");
	}

	/** A button of parent that reports code to onClick. */
	private ImageToggleButton addTool(ViewGroup parent, int normalRes, int code) {
		ImageToggleButton button = addImageButton(getContext(), parent, normalRes, R.drawable.image_edit_tool_click, this, 0, 0, 0, 0, 0);
		button.setTag(code);
		return button;
	}

	/** Opens a tool mode (9 crop, 6 flip, 8 adjust, 7 filters, 4 text) with its panel on the picture as it is. */
	private void openMode(int mode) {
		currentMode = mode;
		// The snapshot that cancel, reset and applyMode's undo go back to.
		modeStartBitmap = editorView.getBitmap();
		saveButton.setVisibility(View.INVISIBLE);
		returnButton.setVisibility(View.INVISIBLE);
		// Each mode gets a fresh panel; resetEditor slides it out and removes it.
		effectLayout = addLayout(getContext(), this, 0, 0, 0, 0);
		effectLayout.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
		divider2 = addImageView(getContext(), effectLayout, R.drawable.shadow_line, 0, 0, 0, 0, 0);
		divider3 = addImageView(getContext(), effectLayout, R.drawable.shadow_line, 0, 0, 0, 0, 0);
		divider4 = addImageView(getContext(), effectLayout, R.drawable.shadow_line, 0, 0, 0, 0, 0);
		frameTool = addTool(effectLayout, R.drawable.image_edit_text_cancel, 20);
		ringTool = addTool(effectLayout, R.drawable.image_edit_reset, 22);
		lastTool = addTool(effectLayout, R.drawable.image_edit_ok, 21);
		// The adjust panel has no row for its slider: it stands over the picture, just above the panel.
		sliderTool = addSeekBar(getContext(), mode == 8 ? this : effectLayout, R.drawable.camera_thumb, lineSize / 3, lineSize / 2, false, portraitFlag, lineSize, lineSize, 0, 0, 0);
		sliderTool.setRange(0, 100);
		// Both callbacks, during a drag and on release, reach onSliderMoved, so the preview
		// follows the finger.
		SeekBarView.ProgressListener sliderListener = new SeekBarView.ProgressListener() {
			@Override
			public void onProgressCommitted(int progress) {
				onProgressChanged(progress);
			}

			@Override
			public void onProgressChanged(int progress) {
				onSliderMoved(progress);
			}
		};
		sliderTool.setRemoteRecTouched(sliderListener);
		if (mode == 9) {
			// The crop panel's track sets the free angle, 180 for none.
			sliderTool.setVisibility(View.INVISIBLE);
			cropOverlayView = addSeekBar(getContext(), effectLayout, R.drawable.camera_thumb, lineSize / 3, lineSize / 2, false, portraitFlag, lineSize, lineSize, 0, 0, 0);
			// With 180 as the neutral point, this range turns the picture between -180 and +180
			// degrees.
			cropOverlayView.setRange(0, 360);
			cropOverlayView.setRemoteRecTouched(sliderListener);
			gridTool = addTool(effectLayout, R.drawable.image_edit_rotate_left, 23);
			cropSecondTool = addTool(effectLayout, R.drawable.image_edit_rotate_right, 24);
			// The crop tool has a quarter turn each way and the free angle (the track above), nothing more.
			cropThirdTool = addTool(effectLayout, R.drawable.image_edit_reset, 22);
			cropFourthTool = addTool(effectLayout, R.drawable.image_edit_reset, 22);
			cropFifthTool = addTool(effectLayout, R.drawable.image_edit_reset, 22);
			cropThirdTool.setVisibility(View.INVISIBLE);
			cropFourthTool.setVisibility(View.INVISIBLE);
			cropFifthTool.setVisibility(View.INVISIBLE);
		} else if (mode == 6) {
			flipLeftTool = addTool(effectLayout, R.drawable.ipc_camera_flip, 25);
			flipRightTool = addTool(effectLayout, R.drawable.image_edit_flip_vertical, 26);
			sliderTool.setVisibility(View.INVISIBLE);
		} else if (mode == 8) {
			brightnessTool = addTool(effectLayout, R.drawable.ipc_camera_brightness, 27);
			contrastTool = addTool(effectLayout, R.drawable.ipc_camera_contrast, 28);
			saturationTool = addTool(effectLayout, R.drawable.ipc_camera_saturation, 29);
			sharpnessTool = addTool(effectLayout, R.drawable.ipc_camera_sharpen, 30);
		} else if (mode == 7) {
			editController = new ColorPickerView(getContext(), new ColorPickerView.ColorListener() {
				@Override
				public void onColorPicked(int color) {
					// filterCode 0 marks the picked colour as the chosen filter, so applyMode
					// tints with tintColor.
					filterCode = 0;
					tintColor = color;
					// The channels go to the GPU as 0 to 1 floats: red 255 becomes 1.0 and 128
					// about 0.5.
					gpuView.setFilter(new GPUImageMonochromeFilter(1.0f, new float[] { Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1.0f }));
				}
			});
			// Because it is a child of this view and not of the panel, sliding the panel out
			// leaves it; resetEditor detaches it.
			addView(editController);
			textureTool = addTool(effectLayout, R.drawable.image_edit_sepia, 31);
			filterTool = addTool(effectLayout, R.drawable.image_edit_gray, 32);
			blurTool = addTool(effectLayout, R.drawable.image_edit_blur, 33);
		} else {
			sliderTool.setVisibility(View.INVISIBLE);
		}
		// Lays out only after all the mode's views exist, then sets up the tool.
		relayoutAll();
		startTool();
	}

	/** Puts the open mode's tool on the picture as the mode started. */
	private void startTool() {
		editorView.commit(modeStartBitmap);
		// The editor's current layout size becomes the working area of the crop and text tools.
		AbsoluteLayout.LayoutParams size = (AbsoluteLayout.LayoutParams) editorView.getLayoutParams();
		if (currentMode == 9) {
			// The free angle restarts at 180, meaning no turn.
			angleProgress = 180;
			cropOverlayView.setProgress(angleProgress);
			cropTool = new CropTool(editorView, size.width, size.height, portraitFlag);
			editorView.setTool(cropTool);
			cropTool.setBitmap(modeStartBitmap);
		} else if (currentMode == 4) {
			watermarkTool = new TextWatermarkEditor(editorView, modeStartBitmap, size.width, size.height);
			// Tapping watermark text opens the text input panel filled with that text.
			editorView.textClickListener = new ImageEditorView.TextClickListener() {
				@Override
				public void onTextClick(String text) {
					showTextInput(text);
				}
			};
			editorView.setTool(watermarkTool);
		} else if (currentMode == 7 || currentMode == 8) {
			// The colour modes show the picture through the GPU, with the filter the panel sets.
			gpuView.setFilter(new GPUImageFilter());
			fitBitmapToView(modeStartBitmap);
			gpuView.setVisibility(View.VISIBLE);
			editorView.setVisibility(View.INVISIBLE);
			// Each colour mode starts from neutral values, with brightness selected and no filter
			// (-1).
			brightnessProgress = contrastProgress = saturationProgress = sharpnessProgress = 50;
			adjustCode = 27;
			filterCode = -1;
			sliderTool.setProgress(brightnessProgress);
		}
	}

	/** The crop panel's track turns the picture; the adjust panel's slider sets the chosen value, and the picture shows all four. */
	private void onSliderMoved(int progress) {
		if (currentMode == 9) {
			angleProgress = progress;
			// The progress of 0 to 360 becomes -180 to +180 degrees; for example, 225 turns by 45.
			cropTool.rotateTo(progress - 180);
			return;
		} else if (currentMode != 8) {
			// Sliders in other modes change nothing.
			return;
		}
		if (adjustCode == 27) {
			brightnessProgress = progress;
		} else if (adjustCode == 28) {
			contrastProgress = progress;
		} else if (adjustCode == 29) {
			saturationProgress = progress;
		} else {
			sharpnessProgress = progress;
		}
		// The whole group is rebuilt on each move, so the preview combines all four current
		// values. Brightness (p-50)/100 spans -0.5 to 0.5. Contrast and saturation p/50 span 0 to
		// 2 with 1 at 50. Sharpness (p-50)/25 spans -2 to 2.
		GPUImageFilterGroup group = new GPUImageFilterGroup();
		group.addFilter(new GPUImageBrightnessFilter((brightnessProgress - 50) / 100f));
		group.addFilter(new GPUImageContrastFilter(contrastProgress / 50f));
		group.addFilter(new GPUImageSaturationFilter(saturationProgress / 50f));
		group.addFilter(new GPUImageSharpenFilter((sharpnessProgress - 50) / 25f));
		gpuView.setFilter(group);
	}

	/** The open mode's result becomes the picture (undo goes back to the one before), and the mode closes. */
	private void applyMode() {
		// Modes without a branch below, such as flip, take the editor's current bitmap as the
		// result.
		Bitmap edited = editorView.getBitmap();
		if (currentMode == 9) {
			edited = cropTool.getCroppedBitmap();
		} else if (currentMode == 4) {
			edited = watermarkTool.getWatermarkedBitmap();
		} else if (currentMode == 7 || currentMode == 8) {
			edited = colourFiltered(modeStartBitmap);
		}
		// Undo is recorded only when the result is a different bitmap object from the snapshot; a
		// new undo clears redo.
		if (edited != modeStartBitmap) {
			undoBitmap = modeStartBitmap;
			redoBitmap = null;
			leftTool.setEnabled(true);
			rightTool.setEnabled(false);
		}
		editorView.commit(edited);
		resetEditor();
	}

	/**
	 * The colour modes' result, worked out on the picture itself as the GPU preview shows it: the adjust
	 * panel's brightness, contrast, saturation and sharpness, or the filter chosen.
	 */
	private Bitmap colourFiltered(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		// Blur shrinks the picture to a quarter and scales it back with filtering. Math.max keeps
		// each side at least 1, so a side of 3 shrinks to 1 rather than 0.
		if (currentMode == 7 && filterCode == 33) {
			Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / 4), Math.max(1, height / 4), true);
			return Bitmap.createScaledBitmap(small, width, height, true);
		}
		// A new ColorMatrix is the identity, so with no filter chosen (-1) the result is a plain
		// copy.
		ColorMatrix matrix = new ColorMatrix();
		if (currentMode == 8) {
			float contrast = contrastProgress / 50f;
			// Brightness and contrast form one affine step, c·x + shift, where (1-c)·128 holds
			// mid-grey at zero brightness. Example: contrast 75 gives c = 1.5, and brightness 60
			// gives 25.5·1.5 - 64 = -25.75. A channel of 128 then becomes 192 - 25.75 = 166.25.
			float shift = (brightnessProgress - 50) * 255 / 100f * contrast + (1 - contrast) * 128;
			matrix.set(new float[] { contrast, 0, 0, 0, shift, 0, contrast, 0, 0, shift, 0, 0, contrast, 0, shift, 0, 0, 0, 1, 0 });
			ColorMatrix saturation = new ColorMatrix();
			saturation.setSaturation(saturationProgress / 50f);
			// postConcat applies the saturation after brightness and contrast.
			matrix.postConcat(saturation);
		} else if (filterCode == 31) {
			matrix.set(new float[] { 0.3588f, 0.7044f, 0.1368f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.2392f, 0.4696f, 0.0912f, 0, 0, 0, 0, 0, 1, 0 });
		} else if (filterCode == 32 || filterCode == 0) {
			// Grey removes all colour. For a picked colour (0) the grey is then scaled per channel
			// by it; tint (255, 128, 0) keeps red, about halves green and drops blue.
			matrix.setSaturation(0);
			if (filterCode == 0) {
				matrix.postConcat(new ColorMatrix(new float[] { Color.red(tintColor) / 255f, 0, 0, 0, 0, 0, Color.green(tintColor) / 255f, 0, 0, 0,
						0, 0, Color.blue(tintColor) / 255f, 0, 0, 0, 0, 0, 1, 0 }));
			}
		}
		// The matrix is drawn into a new ARGB_8888 bitmap, so the source itself stays unchanged.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		android.graphics.Paint paint = new android.graphics.Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new android.graphics.Canvas(result).drawBitmap(source, 0, 0, paint);
		// At 50 the amount would be 0, so the pixel pass is skipped.
		if (currentMode == 8 && sharpnessProgress != 50) {
			// Sharpness moves each pixel away from (or toward) the mean of its neighbours.
			float amount = (sharpnessProgress - 50) / 25f;
			int[] in = new int[width * height];
			int[] out = new int[width * height];
			// Reads come from the filtered pixels and writes go to a separate array, so each mean
			// uses unsharpened neighbours.
			result.getPixels(in, 0, width, 0, 0, width, height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int i = y * width + x;
					// Clamping the index makes an edge pixel stand in for its missing neighbour.
					int[] near = { in[y * width + Math.max(0, x - 1)], in[y * width + Math.min(width - 1, x + 1)],
							in[Math.max(0, y - 1) * width + x], in[Math.min(height - 1, y + 1) * width + x] };
					int[] channel = new int[3];
					for (int c = 0; c < 3; c++) {
						int shiftBits = 16 - c * 8;
						int own = (in[i] >> shiftBits) & 0xFF;
						int mean = (((near[0] >> shiftBits) & 0xFF) + ((near[1] >> shiftBits) & 0xFF) + ((near[2] >> shiftBits) & 0xFF) + ((near[3] >> shiftBits) & 0xFF)) / 4;
						// Example with amount 1 (progress 75): own 100 and mean 80 become 100 + 20
						// = 120, clamped to 0 to 255.
						channel[c] = Math.max(0, Math.min(255, Math.round(own + amount * (own - mean))));
					}
					// Alpha is copied unchanged; only red, green and blue are sharpened.
					out[i] = (in[i] & 0xFF000000) | (channel[0] << 16) | (channel[1] << 8) | channel[2];
				}
			}
			result.setPixels(out, 0, width, 0, 0, width, height);
		}
		return result;
	}

	/** The text panel over the editor: the watermark's text to change, cancel and OK. */
	private void showTextInput(String text) {
		toolContainer = addLayout(getContext(), this, 0, 0, 0, 0);
		toolContainer.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
		inputEdit = addEditText(getContext(), toolContainer, text, 0, 0, 0, 0, 0, android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		inputEdit.setGravity(android.view.Gravity.TOP);
		bottomLayout = addLayout(getContext(), toolContainer, 0, 0, 0, 0);
		topLeftButton = addTool(bottomLayout, R.drawable.image_edit_text_cancel, 34);
		leftLabel = addTextView(getContext(), bottomLayout, getResources().getString(R.string.Picture_Editing_Write), 0, 0, 0, 0, 0);
		leftLabel.setGravity(android.view.Gravity.CENTER);
		topRightButton = addTool(bottomLayout, R.drawable.image_edit_ok, 35);
		// Laid out at once with the stored keyboard height, 0 at first. The listener corrects it
		// when the keyboard appears after the focus request below.
		layoutEditorViews();
		addKeyboardListener();
		inputEdit.requestFocus();
	}
}
