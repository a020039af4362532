/*
 * Runs a full-screen camera screen for capturing one face photo, either from the live preview or
 * from an image picked in the gallery, and hands the result to a Callback. start builds the view
 * tree once: the CameraPreview sits under a top bar (title, back, album) with a bottom bar (flash,
 * capture, switch) on top of it. Face counts reported by the preview are turned into handler
 * messages that update the icon, the tip text and the capture button. A repeating timer and an
 * ambient light sensor add toast hints. Gallery picks leave through openGallery, which releases
 * the camera, and come back through handleCaptureResult, which reopens it when no face is
 * accepted.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * View that owns the camera preview, its overlay controls and the face-detection feedback; it
 * receives photo results through PhotoListener and face counts through PreviewListener.
 */
@SuppressLint("ResourceAsColor")
public class FaceCaptureView extends BaseView implements PhotoCapture.PhotoListener, CameraPreview.PreviewListener {
	/**
	 * Set from the current configuration in start; when false, the screen size is swapped so the
	 * layout is still computed for a tall screen.
	 */
	private boolean portrait = true;
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Bar heights and button metrics in pixels, derived from ScreenMetrics when the view is first
	 * built.
	 */
	private int topBarHeight = 0;
	private int bottomBarHeight = 0;
	private int buttonSize = 0;
	private int edgeMargin = 0;
	private int rowGap = 0;
	private TextView titleView = null;
	private AbsoluteLayout backLayout = null;
	private AbsoluteLayout previewLayout = null;
	private BaseView topLayout = null;
	private CameraPreview cameraView;
	private Context context = null;

	/**
	 * View ids set with setId and matched by the click listeners; flashId, faceId and okId share
	 * the value 1.
	 */
	public final int flashId = 1;
	public final int faceId = 1;
	public final int okId = 1;
	public final int backId = 2;
	public final int captureId = 3;
	public final int switchId = 4;
	public final int albumId = 5;

	private Handler handler = null;
	private ImageView countIcon = null;
	private TextView tipText = null;
	private ImageView flashButton = null;
	private ImageToggleButton captureButton = null;
	private Callback callback = null;
	private ImageToggleButton albumButton;
	private AlertDialog tipDialog;
	private Timer checkTimer;
	private TimerTask checkTask;
	private LightSensor lightSensor;
	private boolean flashOn = false;
	/**
	 * Last face count sent to the handler, so a message goes out only when the count changes; -1
	 * makes the first report always send one.
	 */
	private int lastState = -1;
	/**
	 * Set by face reports and cleared by each timer tick, so it records whether exactly one face
	 * was seen since the last tick.
	 */
	private boolean faceSeen = false;
	private boolean searchByPic;

	public FaceCaptureView(Context context, MainViewActivity activity) {
		super(context, activity);
		this.context = context;
	}

	public void setCallback(Callback cb) {
		this.callback = cb;
	}

	public boolean isSearchByPic() {
		return searchByPic;
	}

	/**
	 * Builds the views only on the first call, while previewLayout is still null; every call then
	 * restarts the preview and the check timer and shows either the reminder dialog or the light
	 * sensor.
	 */
	public void start(boolean searchByPic, boolean showTip) {
		this.searchByPic = searchByPic;

		if (previewLayout == null) {
			portrait = true;
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				portrait = true;
			} else {
				portrait = false;
			}

			// In landscape the refreshed size is swapped so screenWidth is the smaller side; for
			// example 1280x720 becomes 720x1280.
			if (portrait == false) {
				ScreenMetrics.refreshScreenSize(getContext());
				if (ScreenMetrics.screenWidth > ScreenMetrics.screenHeight) {
					int temp = ScreenMetrics.screenHeight;
					ScreenMetrics.screenHeight = ScreenMetrics.screenWidth;
					ScreenMetrics.screenWidth = temp;
				}
			}

			// layout
			viewWidth = ScreenMetrics.screenWidth;
			viewHeight = ScreenMetrics.screenHeight;
			// Heights scale by screenHeight/1136; on a 1280-pixel-tall screen bottomBarHeight is
			// 125*1280/1136 = 140.
			topBarHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
			int hTipDistance = Dimens.tipDistance * ScreenMetrics.screenHeight / 1136;
			bottomBarHeight = 125 * ScreenMetrics.screenHeight / 1136;
			int vTipDiatance = 65 * ScreenMetrics.screenHeight / 1136;

			previewLayout = new AbsoluteLayout(context);
			previewLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
			previewLayout.setOnTouchListener(blockTouchListener);
			addView(previewLayout, new AbsoluteLayout.LayoutParams(
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));

			topLayout = addLayout(getContext(), previewLayout,viewWidth, viewHeight, 0, 0);

			// Returning true consumes every touch and long press on the overlay, so they do not
			// pass to views beneath it.
			topLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
			topLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					return true;
				}
			});

			cameraView = new CameraPreview(context, mainActivity);
			cameraView.setVisibility(View.VISIBLE);
			cameraView.setCallback(this);
			// The preview is placed below the top bar and fills the rest of the height.
			cameraView.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth,viewHeight - topBarHeight, 0, topBarHeight));
			cameraView.init();

			topLayout.addView(cameraView);

			// init handler
			handler = new SafeHandler(new SafeHandler.MessageCallback() {
				@Override
				public void handleMessage(Message msg) {
					dispatchMessage(msg);
				}
			});
			// The face-count icon fills the area between the top bar and the raised bottom bar; it
			// starts with the failure drawable until the first count arrives.
			countIcon = addImageView(context, previewLayout, 0, viewWidth, viewHeight - topBarHeight - bottomBarHeight - vTipDiatance, 0, topBarHeight, 1);
			countIcon.setBackgroundResource(R.drawable.face_detect_count_failure);

			tipText = addTextView(context, previewLayout,
					getResources().getString(R.string.FaceFeature_Camera_Tip1),viewWidth, topBarHeight, 0, viewHeight - bottomBarHeight - vTipDiatance - topBarHeight, 1);
			tipText.setTextSize(ScreenMetrics.normalTextSize);
			tipText.setTextColor(getResources().getColor(R.color.common_text));
			tipText.setGravity(Gravity.CENTER);

			// The top bar must be laid out first because it refreshes viewWidth and viewHeight,
			// which layoutBottomBar uses for its positions.
			layoutTopBar();
			layoutBottomBar();
		}

		// cameraView is null after release, so a later call skips the preview and the timer.
		if (cameraView != null) {
			cameraView.startPreview();
			startCheckTimer();
		}

		// The light sensor starts right away only when no reminder is shown; otherwise the
		// reminder's button starts it.
		if(showTip && shouldShowTip())
			showReminder(getResources().getString(R.string.FaceFeature_Camera_Kindly_Reminder),
					getResources().getString(R.string.DeviceMana_Not_Prompt),
					getResources().getString(R.string.Instant_Konw),
					getResources().getString(R.string.FaceFeature_Camera_Light_Tip),
					getResources().getString(R.string.FaceFeature_Camera_Facial_Features_Tip),
					getResources().getString(R.string.FaceFeature_Camera_Face_Tip));
		else startLightSensor();
	}

	/**
	 * Receives activity results; request code 20483 is the one openGallery uses, and code 1 only
	 * logs whether the result carries a "data" extra.
	 */
	public void handleCaptureResult(int requestCode, int resultCode, final Intent intent){
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					if(intent.hasExtra("data")){
						Logger.debug("data is not null");
						Bitmap cutBitmap = (Bitmap) intent.getParcelableExtra("data");
					}
				} else {
					Logger.debug("Data is null");
				}
			}
			break;
		// On success the picked image is checked for a face; on cancel the camera released by
		// openGallery is reopened.
		case 20483:
			if (resultCode == Activity.RESULT_OK) {
				showLoading(context, this, viewWidth,
						viewHeight, 0, 0);

				// The import runs inside the callback given to DeviceManager2; every UI change
				// from it goes through handler.post.
				DeviceManager2.getInstance().post(0, 0L, new ResultCallback() {
					@Override
					public void onResult(int result) {
						Uri selectedImgUri = intent.getData();
						String path;

						// From API 19 the path comes from ScreenMetrics.getPathFromUri; older
						// versions read the MediaStore DATA column. The path is used only to read
						// the image rotation.
						if (Build.VERSION.SDK_INT >= 19) {
							path = ScreenMetrics.getPathFromUri(getContext(), selectedImgUri);
						} else {
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor cursor = mainActivity.managedQuery(selectedImgUri, proj, null, null, null);
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							path = cursor.getString(column_index);
							cursor.close();
						}
						try {
							// use 320 to get bitmap for checking
							Bitmap tempBitmap = BitmapUtils.decodeUri(getContext(), selectedImgUri, 320);
							int degree = BitmapUtils.readRotation(path);

							// Each pass rotates the previous pass's result, so the angles add up
							// to 0, 90, 270 and 540 (that is 180), still trying all four
							// orientations; the loop stops at the first pass that finds at least
							// one face.
							int checkResult = 0;
							float[] rotation = new float[]{0, 90, 180, 270};
							for (int i = 0; i < rotation.length; i++) {
								tempBitmap = BitmapUtils.rotate(tempBitmap, rotation[i]);
								checkResult = cameraView.detectFaces(tempBitmap);
								if (checkResult >= 1)
									break;
							}
							tempBitmap.recycle();

							// decode again for display
							Bitmap importedBitmap = BitmapUtils.decodeUri(getContext(), selectedImgUri, 320);
							if(degree != 0)
								importedBitmap = BitmapUtils.rotate(importedBitmap, degree);

							// A face count of 1 or more accepts the image: it is stored in
							// FaceImageSource and delivered through the callback, and the early
							// return skips the failure path.
							if (checkResult >= 1){
								FaceImageSource.setBitmap(importedBitmap);
								final Bitmap readyBitmap = importedBitmap;
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (callback != null)
											callback.onPhotoReady(readyBitmap);
										hideLoading(FaceCaptureView.this);
									}
								});
								return;
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Reached when no orientation had a face or decoding threw; the user sees
						// a toast and the preview and the check timer are started again.
						handler.post(new Runnable() {
							@Override
							public void run() {

								hideLoading(FaceCaptureView.this);
								showToast(getContext(),
										getResources().getString(R.string.FaceFeature_Face_Invalid));

								cameraView.setVisibility(View.VISIBLE);
								cameraView.reopenCamera();
								cameraView.startPreview();
								startCheckTimer();
							}
						});
					}
				});
			}else{
				// Cancelled or failed pick: the camera is reopened without the loading overlay.
				cameraView.setVisibility(View.VISIBLE);
				cameraView.reopenCamera();
				cameraView.startPreview();
				startCheckTimer();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the title, the back area on the left and the album button on the right of the top
	 * bar.
	 */
	public void layoutTopBar() {
		// Needs the view's layout params to be set before start runs, since getLayoutParams is
		// read directly.
		viewWidth = getLayoutParams().width;
		viewHeight = getLayoutParams().height;

		// Icon and gap sizes scale by height/1136 and margins by width/640; a Dimens.margin of 20
		// on a 720-wide screen gives 20*720/640 = 22.
		buttonSize = Dimens.iconSize * ScreenMetrics.screenHeight / 1136;
		edgeMargin = Dimens.margin * ScreenMetrics.screenWidth / 640;
		rowGap = Dimens.rowGap * ScreenMetrics.screenHeight / 1136;

		// title
		titleView = addTextView(context, topLayout,
				getResources().getString(R.string.Live_Add_Face), ScreenMetrics.screenWidth,
				topBarHeight, 0, 0, 1);
		titleView.setTextSize(ScreenMetrics.titleTextSize);
		titleView.setTextColor(getResources().getColor(R.color.common_title_text));
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));

		if(searchByPic)
			titleView.setText(getResources().getString(R.string.FaceFeature_Search_By_Pic));

		// back
		backLayout = addLayout(getContext(), topLayout, buttonSize + edgeMargin * 2, topBarHeight, 0, 0);
		// The icon is centred vertically in the bar by offsetting it half the height left over.
		final TextView backIcon = addTextView(context, backLayout, "",buttonSize, buttonSize, edgeMargin, (topBarHeight - buttonSize) / 2, 1);
		backIcon.setGravity(Gravity.CENTER);
		backIcon.setBackgroundResource(R.drawable.returnbtn_white);
		// Only ACTION_UP leaves the screen; ACTION_CANCEL just restores the icon, so a drag off
		// the button does not exit.
		backLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backIcon.setBackgroundResource(R.drawable.returnbtn_clicked);
					break;
				case MotionEvent.ACTION_UP:
					backIcon.setBackgroundResource(R.drawable.returnbtn_white);
					hidePreview();
					break;
				case MotionEvent.ACTION_CANCEL:
					backIcon.setBackgroundResource(R.drawable.returnbtn_white);
					break;
				}
				return true;
			}
		});

		// Placed flush with the right edge: its x is viewWidth minus its width, buttonSize plus
		// two margins.
		albumButton = addImageButton(getContext(), topLayout, R.drawable.album_normal,
				R.drawable.album_selected, -1,
				false, captureListener, buttonSize + edgeMargin * 2, buttonSize, topBarHeight,
				buttonSize, viewWidth - buttonSize - edgeMargin * 2, 0);
		albumButton.setId(albumId);
	}

	/**
	 * Stops and releases the camera, hides the whole screen, then tells the callback the user
	 * left.
	 */
	public void hidePreview() {

		if (cameraView != null) {
			cameraView.stopPreview();
			cameraView.setVisibility(View.GONE);
			cameraView.releaseCamera();
		}
		if (previewLayout != null)
			previewLayout.setVisibility(View.INVISIBLE);

		if(callback != null)
			callback.onExit();
	}


	/**
	 * Spaces three buttons (flash, capture, switch) with four equal gaps across the width.
	 */
	public void layoutBottomBar() {
		int vTipDiatance = ScreenMetrics.screenHeight * 65 / 1136;
		int hTipDistance = ScreenMetrics.screenHeight * 70 / 1136;
		// Example for 720x1280: bottomBarHeight 140 and hTipDistance 78 give vGap = (720 - 296) /
		// 4 = 106, so flash sits at x 106, capture at 290, switch at 536, and 106 pixels remain on
		// the right.
		int vGap = (viewWidth - (bottomBarHeight + hTipDistance * 2)) / 4;

		// The bar is raised by vTipDiatance above the bottom edge, matching the tip text placed
		// above it in start.
		BaseView bottomLayout = addLayout(getContext(), topLayout, viewWidth, bottomBarHeight, 0, viewHeight - bottomBarHeight - vTipDiatance);

		flashButton = addImageView(getContext(), bottomLayout, 0,
				hTipDistance, hTipDistance, vGap, (bottomBarHeight - hTipDistance) / 2, 1);
		flashButton.setId(flashId);
		flashButton.setBackgroundResource(R.drawable.face_detect_flash_selector);
		flashButton.setOnClickListener(flashClickListener);

		// Enabled but unchecked at first; the face-count messages toggle both states later.
		captureButton = addImageButton(getContext(), bottomLayout, R.drawable.face_detect_capture_disable,
				R.drawable.face_detect_capture_enable,
				R.drawable.face_detect_capture_disable,
				false, captureListener, bottomBarHeight, bottomBarHeight, bottomBarHeight, bottomBarHeight,
				vGap * 2 + hTipDistance, 0);
		captureButton.setId(captureId);
		captureButton.setEnabled(true);
		captureButton.setChecked(false);

		// Vertically centred in the bar like the flash button.
		ImageToggleButton switchCameraButton = addImageButton(getContext(), bottomLayout, R.drawable.camera_switch,
				R.drawable.camera_switch_on,
				R.drawable.camera_switch_disable,
				false, captureListener, hTipDistance, hTipDistance, hTipDistance, hTipDistance,
				vGap * 3 + bottomBarHeight + hTipDistance, (bottomBarHeight - hTipDistance) / 2);
		switchCameraButton.setId(switchId);
	}

	/**
	 * Builds a .jpg path under storagePath/appFolder/face named from the date and time joined by
	 * "-", creating each missing folder.
	 */
	private String getFileName() {
		String dir = ScreenMetrics.storagePath + "/" + ScreenMetrics.appFolder;
		File path = new File(dir);
		if (!path.exists()) {
			// When a folder cannot be created, the folder path is returned instead of a file path.
			if (!path.mkdir())
				return dir;
		}
		dir = dir + "/face";
		path = new File(dir);
		if (!path.exists()) {
			if (!path.mkdir())
				return dir;
		}

		return dir + "/" + ScreenMetrics.getDateString("-") + '-'
				+ ScreenMetrics.getTimeString("-") + ".jpg";
	}

	/**
	 * Toggles the flash; the button's selected state mirrors flashOn.
	 */
	View.OnClickListener flashClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == flashId) {
				flashOn = !flashOn;
				if (cameraView != null)
					cameraView.setFlashOn(flashOn);
				flashButton.setSelected(flashOn);
			}
		}
	};


	/**
	 * Routes capture, switch and album taps by view id; the album button in the top bar also uses
	 * this listener.
	 */
	ButtonCallback captureListener = new ButtonCallback() {

		@Override
		public void onButtonClick(View v, boolean pushed) {
			switch (v.getId()) {
			case captureId:
				takePicture();
				break;
			case switchId:
				switchCamera();
				break;
			case albumId:
				openGallery();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Opens an image picker and frees the camera while it is shown; handleCaptureResult brings the
	 * camera back.
	 */
	@SuppressLint("NewApi")
	private void openGallery() {

		// Repeated taps are dropped so only one picker is launched.
		if (CommonUtils.isDoubleClick())
			return;
		Intent intent = new Intent();
		// ACTION_OPEN_DOCUMENT exists from API 19; older versions use ACTION_GET_CONTENT.
		if (Build.VERSION.SDK_INT < 19)
			intent.setAction(Intent.ACTION_GET_CONTENT);
		else
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent = Intent.createChooser(intent, getResources().
					getString(R.string.Help_Man_Sel_File));
		if(mainActivity != null){
			mainActivity.setPickingFile(true);
			mainActivity.startActivityForResult(intent, 20483);
		}

		// The timer is stopped first so no hint toast appears while the camera is released; flash
		// is reset because the reopened camera starts without it.
		cancelCheckTimer();
		cameraView.stopPreview();
		cameraView.setVisibility(View.GONE);
		cameraView.releaseCamera();
		flashOn = false;
		flashButton.setSelected(flashOn);
	}

	/**
	 * Runs on the handler, so messages sent from the timer, the preview callback and the light
	 * sensor all update the UI here.
	 */
	private void dispatchMessage(Message msg) {
		switch (msg.what) {
		case SAVE_TIMEOUT: {
			hideLoading(FaceCaptureView.this);
			showToast(context, getResources().getString(R.string.PushConfigure_Save_Timeout));
		}
			break;

		case GET_GROUP_LIST_TIMEOUT: {
			hideLoading(FaceCaptureView.this);
			showToast(context, getResources().getString(R.string.FaceFeature_GetGroupList_TimeOut));
		}
			break;

		// Exactly one face: success icon, second tip, and the capture button enabled and checked.
		case FACE_DETECT_COUNT_OK: {

			if (countIcon != null)
				countIcon.setBackgroundResource(R.drawable.face_detect_count_success);
			if (tipText != null)
				tipText.setText(getResources().getString(R.string.FaceFeature_Camera_Tip2));
			if (captureButton != null){
				captureButton.setEnabled(true);
				captureButton.setChecked(true);
			}
			hideToast();
		}
			break;

		// Any other face count disables the capture button and restores the first tip.
		case FACE_DETECT_COUNT_ERROR: {

			Logger.debug("--------FACE_DETECT_COUNT_ERROR----------");

			if (countIcon != null)
				countIcon.setBackgroundResource(R.drawable.face_detect_count_failure);
			if (tipText != null)
				tipText.setText(getResources().getString(R.string.FaceFeature_Camera_Tip1));
			if (captureButton != null){
				captureButton.setEnabled(false);
				captureButton.setChecked(false);
			}
		}
		break;

		// Sent by the check timer when no single face was seen during the last four seconds.
		case FACE_SEEN_RESULT_IGONRED:
			showToast(context, getResources().getString(R.string.FaceFeature_Donot_Check_Face), 2000);
			break;

		case AVOID_FACE_DETECT_COVER_LIGHT:
			showToast(context, getResources().getString(R.string.FaceFeature_Open_FlashLight));
			break;
		}
	}


	private void takePicture(){
		cameraView.takePicture();
	}

	/**
	 * After switching, the flash button is enabled or disabled depending on the new camera index.
	 */
	private void switchCamera(){
		cameraView.switchCamera();

		if (flashButton != null) {
			// the flash is turned off for camera index 98
			if (cameraView.getCameraIndex() == 98) {
				flashButton.setEnabled(false);
				flashButton.setSelected(false);
				cameraView.setFlashOn(false);
				// Keeping flashOn false means the next tap on the flash button turns the flash on.
				flashOn = false;
			} else {
				flashButton.setEnabled(true);
			}
		}

	}


	/**
	 * Decodes the saved file, delivers it to the callback through the handler and also returns it
	 * to the caller.
	 */
	@Override
	public Bitmap onPhotoTaken(String path) {
		Logger.debug("---------takeCaptureSucc------------filepath = " + path);

		// BitmapFactory.decodeFile returns null when the file cannot be decoded, and that null is
		// passed to the callback unchanged.
		final Bitmap bitmap = BitmapFactory.decodeFile(path, null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(callback != null)
					callback.onPhotoReady(bitmap);
			}
		});

		return bitmap;
	}

	/**
	 * Sends a message only when the count differs from the last one; counts 1, 1, 2 send OK once,
	 * then ERROR once.
	 */
	@Override
	public void onFaceCountChanged(int count) {

		if(count == 1)
			faceSeen = true;

		if(lastState != count) {
			lastState = count;
			if (count == 1)
				handler.sendEmptyMessage(FACE_DETECT_COUNT_OK);
			else
				handler.sendEmptyMessage(FACE_DETECT_COUNT_ERROR);
		}
	}

	/**
	 * Ignored while the loading overlay is showing, so a gallery import cannot be interrupted.
	 */
	@Override
	public void onBackPressed(){

		if(isLoading())
			return;
		hidePreview();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	/**
	 * Cancels both the task and the timer and clears the fields, so calling it twice is harmless.
	 */
	private void cancelCheckTimer(){
		if(checkTask != null){
			checkTask.cancel();
			checkTask = null;
		}
		if(checkTimer != null){
			checkTimer.cancel();
			checkTimer = null;
		}
	}

	/**
	 * Replaces any running timer, so repeated starts keep a single task.
	 */
	private void startCheckTimer(){

		cancelCheckTimer();

		checkTimer = new Timer();
		checkTask = new TimerTask() {

			@Override
			public void run() {
				// faceSeen is reset after every tick, so each four-second window is judged on its
				// own reports.
				if(!faceSeen)
					handler.sendEmptyMessage(FACE_SEEN_RESULT_IGONRED);
				faceSeen = false;
			}
		};

		// First check after 4000 ms, then every 4000 ms on the timer's own thread.
		checkTimer.schedule(checkTask, 4000, 4000);
	}


	/**
	 * Defaults to true, so the reminder shows until the user ticks the box.
	 */
	private boolean shouldShowTip(){
		SharedPreferences config = getContext().getSharedPreferences("face_show_tip", Context.MODE_PRIVATE);
		return  config.getBoolean("state", true);
	}

	/**
	 * apply updates the in-memory preference at once and writes it to disk in the background.
	 */
	private void setShowTipState(boolean state){
		SharedPreferences config = getContext().getSharedPreferences("face_show_tip", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putBoolean("state", state);
		editor.apply();
	}

	/**
	 * Message codes handled by dispatchMessage.
	 */
	private static final int SAVE_TIMEOUT = 0x3;
	private static final int GET_GROUP_LIST_TIMEOUT = 0x4;
	private static final int FACE_DETECT_COUNT_OK = 0x5;
	private static final int FACE_DETECT_COUNT_ERROR = 0x6;
	private static final int FACE_SEEN_RESULT_IGONRED = 0x7;
	private static final int AVOID_FACE_DETECT_COVER_LIGHT = 0x8;

	/**
	 * Tears down the camera, timer, toast, child views and light sensor; cameraView is nulled so
	 * later calls skip it.
	 */
	public void release(){
		if (cameraView != null) {
			cameraView.stopPreview();
			cameraView.releaseCamera();
			cameraView = null;
		}
		// With lastState at 0, a later report of 0 faces sends no message, while any other count
		// does.
		lastState = 0;

		cancelCheckTimer();
		hideToast();
		removeAllViews();
		if(lightSensor != null)
			lightSensor.stop();
	}

	/**
	 * Receives the accepted bitmap, from the camera or the gallery, and the exit signal sent by
	 * hidePreview.
	 */
	public interface Callback{
		public void onPhotoReady(Bitmap bitmap);
		public void onExit();
	}

	/**
	 * Stops any previous sensor before creating a new one, because a LightSensor fires at most
	 * once.
	 */
	private void startLightSensor(){
		if(lightSensor != null)
			lightSensor.stop();
		lightSensor = new LightSensor();
		lightSensor.start(context);
		lightSensor.setListener(new LightSensor.TriggerListener() {
			@Override
			public void onLightCovered() {
				handler.sendEmptyMessage(AVOID_FACE_DETECT_COVER_LIGHT);
			}
		});
	}

	/**
	 * Shows a modal reminder with a title, one numbered row per tip, a "do not show again"
	 * checkbox and a single button.
	 */
	public void showReminder(String title,String checkboxTxt,String btnTxt,String... tips){
		int dialogWidth = ScreenMetrics.screenWidth * 4 / 5;
		// The width is trimmed to a multiple of 6; on a 700-wide screen 560 becomes 558.
		dialogWidth = dialogWidth - dialogWidth%6;
		int dialogHeight = 192*ScreenMetrics.screenHeight/1136;
		// 0.3*720/1136 is about 0.19, which truncates to 0, so the stroke is raised to at least 1
		// pixel.
		int dialogStroke = (int) (0.3 * ScreenMetrics.screenWidth / 1136);
		if(dialogStroke < 1)dialogStroke = 1;

		int buttonHeight = 80 * ScreenMetrics.screenHeight / 1136;
		int pad = Dimens.margin * ScreenMetrics.screenWidth / 640;
		int topHeight = dialogHeight - buttonHeight - dialogStroke;
		int tipPad = Dimens.marginLarge * ScreenMetrics.screenWidth / 640;
		int tipImageSize = Dimens.markerSize * ScreenMetrics.screenWidth / 640;
		int tipPad2 = Dimens.marginSmall * ScreenMetrics.screenWidth / 640;
		int buttonWidth = 344 * ScreenMetrics.screenWidth / 640;

		// A dialog left over is cancelled and shown again; a new one is made non-cancelable and
		// sized only once.
		if (tipDialog != null) {
			tipDialog.cancel();
		} else {
			tipDialog = new AlertDialog.Builder(context).create();
			tipDialog.setCancelable(false);
			tipDialog.getWindow().setLayout(dialogWidth, dialogHeight);
		}
		tipDialog.show();

		LinearLayout dialogContent=new LinearLayout(context);
		dialogContent.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth,-2));
		dialogContent.setBackgroundResource(R.drawable.background_promp_box);
		dialogContent.setOrientation(LinearLayout.VERTICAL);
		tipDialog.setContentView(dialogContent);
		tipDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		TextView warnText=new TextView(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(dialogWidth,-2);
		layoutParams.topMargin= Dimens.dialogTopMargin* ScreenMetrics.screenHeight/1136;
		warnText.setPadding(-1, -1, -1, -1);
		warnText.setLayoutParams(layoutParams);
		warnText.setMinHeight(topHeight-buttonHeight);
		warnText.setGravity(Gravity.CENTER);
		warnText.setTextSize(ScreenMetrics.largeTextSize);
		warnText.setText(title);
		warnText.setTextColor(context.getResources().getColor(R.color.login_button_text_1));
		dialogContent.addView(warnText);

		//add tip text
		for (int i = 0; i < tips.length; i++) {
			LinearLayout horLayout=new LinearLayout(context);
			LinearLayout.LayoutParams horLayoutParams=new LinearLayout
				.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,-2);
			// The first tip row gets a larger top margin than the following rows.
			if (i==0) {
				horLayoutParams.topMargin= Dimens.firstItemMargin*ScreenMetrics.screenHeight/1136;
			}else {
				horLayoutParams.topMargin= Dimens.margin*ScreenMetrics.screenHeight/1136;
			}
			horLayoutParams.leftMargin=tipPad;
			horLayoutParams.rightMargin=tipPad;
			horLayout.setLayoutParams(horLayoutParams);
			horLayout.setGravity(Gravity.CENTER_VERTICAL);
			horLayout.setOrientation(LinearLayout.HORIZONTAL);
			dialogContent.addView(horLayout);
			//add tips number
			ImageView tipImage=new ImageView(context);
			tipImage.setLayoutParams(new LinearLayout.LayoutParams(tipImageSize, tipImageSize));
			tipImage.setBackgroundResource(R.drawable.face_reminder_text_number);
			horLayout.addView(tipImage);
			//add tips
			TextView dropTipContent=new TextView(context);
			// Tip text width is the dialog width minus both side paddings, the number image and
			// the gap after it.
			LinearLayout.LayoutParams tipContentParams=new LinearLayout
				.LayoutParams(dialogWidth-tipPad*2-tipImageSize-tipPad2,-2);
			tipContentParams.leftMargin=tipPad2;
			dropTipContent.setPadding(-1, -1, -1, -1);
			dropTipContent.setLayoutParams(tipContentParams);
			dropTipContent.setMinHeight(topHeight-buttonHeight);
			dropTipContent.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			dropTipContent.setTextSize(ScreenMetrics.textSizeSmall);
			dropTipContent.setText(tips[i]);
			dropTipContent.setTextColor(context.getResources().getColor(R.color.showmessage_text));
			horLayout.addView(dropTipContent);
		}

		LinearLayout dropCheckboxLayout=new LinearLayout(context);
		LinearLayout.LayoutParams dropCheckParams=new LinearLayout
			.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,-2);
		dropCheckParams.topMargin= Dimens.sectionMargin*ScreenMetrics.screenHeight/1136;
		dropCheckboxLayout.setLayoutParams(dropCheckParams);
		dropCheckboxLayout.setGravity(Gravity.CENTER);
		dropCheckboxLayout.setOrientation(LinearLayout.HORIZONTAL);
		dialogContent.addView(dropCheckboxLayout);

		// The default check mark is replaced by a transparent drawable, so only the selector
		// background shows the state.
		final CheckBox dropCheckBox=new CheckBox(context);
		dropCheckBox.setLayoutParams(new LinearLayout.LayoutParams(tipImageSize*2, tipImageSize*2));
		dropCheckBox.setBackgroundResource(R.drawable.face_tip_check_box_selector);
		dropCheckBox.setButtonDrawable(new ColorDrawable(0));
		dropCheckboxLayout.addView(dropCheckBox);

		final TextView dropCheckboxText=new TextView(context);
		LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(-2,-2);
		dropCheckboxText.setPadding(pad/2, -1, pad/2, -1);
		dropCheckboxText.setLayoutParams(textParams);
		dropCheckboxText.setGravity(Gravity.CENTER_VERTICAL);
		dropCheckboxText.setTextSize(ScreenMetrics.tooltipTextSize);
		dropCheckboxText.setText(checkboxTxt);
		dropCheckboxText.setTextColor(context.getResources().getColor(R.color.common_text_right));
		dropCheckboxLayout.addView(dropCheckboxText);


		// Tapping the label flips the checkbox too.
		dropCheckboxText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dropCheckBox.setChecked(!dropCheckBox.isChecked());
			}
		});

		RoundTextButton btn=new RoundTextButton(getContext());
		btn.setCombinedStyle(getResources().getColor(R.color.login_button_stroke),
				getResources().getColor(R.color.login_button),btnTxt,
				context.getResources().getColor(R.color.login_button_text), ScreenMetrics.normalTextSize,buttonHeight/2,
				255);
		btn.setTouch(true);
		LinearLayout.LayoutParams btnLayoutParams=new LinearLayout.LayoutParams(buttonWidth,buttonHeight);
		btnLayoutParams.leftMargin=(dialogWidth-buttonWidth)/2;
		btnLayoutParams.topMargin= Dimens.marginSmall*ScreenMetrics.screenHeight/1136;
		btnLayoutParams.bottomMargin=30*ScreenMetrics.screenHeight/1136;
		dialogContent.addView(btn, btnLayoutParams);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tipDialog!=null){
					tipDialog.dismiss();
					tipDialog=null;
				}
				// The preference is written only when the box is ticked, so closing without it
				// keeps the reminder for next time.
				if (dropCheckBox.isChecked()) {
					setShowTipState(false);
				}

				startLightSensor();
			}
		});
	}


	/**
	 * Registers for the ambient light sensor and notifies its listener once when the reading drops
	 * below 10.
	 */
	static class LightSensor{
		private SensorManager sensorManager;
		private TriggerListener listener;
		private boolean started = false;
		private LightEventListener sensorListener;
		private boolean triggered = false;

		public LightSensor() {
			triggered = false;
		}

		public void setListener(TriggerListener mListener) {
			listener = mListener;
		}

		/**
		 * A second start does nothing; on a device without a light sensor nothing is registered
		 * but started stays true.
		 */
		public void start(Context mContext) {
			if (started) {
				return;
			}
			started = true;
			sensorManager = (SensorManager) mContext.getApplicationContext()
					.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (sensor != null) {
				sensorListener = new LightEventListener();
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}

		/**
		 * Unregisters only if started; a stopped sensor can be started again, but after it fires,
		 * triggered blocks further notices from this instance.
		 */
		public void stop() {
			if (started && sensorManager != null) {
				started = false;
				sensorManager.unregisterListener(sensorListener);
			} else {
				return;
			}
		}

		class LightEventListener implements SensorEventListener {
			private LightEventListener() {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				// values[0] of a light sensor event is the ambient light level in lux.
				if (event.sensor.getType() != Sensor.TYPE_LIGHT)
					return;

				if(event.values[0] < 10){
					if (triggered)
						return;
					// The sensor is unregistered before the listener runs, so the notice fires
					// once per LightSensor.
					stop();
					if (listener != null)
						listener.onLightCovered();
					triggered = true;
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		}

		/**
		 * Called on the sensor callback; FaceCaptureView forwards it to its handler.
		 */
		public interface TriggerListener {
			public void onLightCovered();
		}
	}
}
