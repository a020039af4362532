/*
 * Builds a full-screen picker with an image above four mutually exclusive options, a confirm
 * footer and a back control, and reports the user's choice through a Callback. setupViews drives
 * construction: initLayout derives scaled sizes and builds the title bar and back control, then
 * the image, the four option rows and the OK footer are added, and the first option is
 * preselected. Each row's Boolean tag and the selectedId field together hold the selection, and
 * selectOption keeps them in step. The rows stay invisible and OK stays disabled until
 * enableOkButton runs. setImageData and recycleImage manage the displayed bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;

public class FaceAlarmView extends BaseView {
    private Context context = null;
    private AbsoluteLayout rootLayout = null;
    private ImageView imageView = null;

    /**
     * Holds the scaled title bar height; it also serves as the height of each option row and as
     * the vertical offset of the content below the title.
     */
    private int gap = 0;
    /**
     * Stays 0 until initOkButton assigns the scaled footer height.
     */
    int buttonHeight = 0;
    private int iconSize = 0;
    private int padding = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int spacing = 0;

    private TextView titleView = null;

    private AbsoluteLayout openDoorItem = null;
    private AbsoluteLayout closeDoorItem = null;
    private AbsoluteLayout localAlarmItem = null;
    private AbsoluteLayout sensorItem = null;

    private AbsoluteLayout backLayout = null;
    private AbsoluteLayout contentLayout = null;

    private TextView openDoorCheck = null;
    private TextView closeDoorCheck = null;
    private TextView localAlarmCheck = null;
    private TextView sensorCheck = null;

    /**
     * The four ids are set as view ids on the option rows, are the values passed to selectOption,
     * and are what onConfirm reports.
     */
    private final int closeDoorId = 4096;
    private final int openDoorId = 4097;
    private final int localAlarmId = 4098;
    private final int sensorId = 4099;
    /**
     * Starts as closeDoorId, but setupViews overwrites it with openDoorId through selectOption, so
     * that is the selection callers see after setup.
     */
    private int selectedId = closeDoorId;

    private TextView okButton = null;
    private Callback callback;

    public FaceAlarmView(Context context, MainViewActivity activity) {
        super(context, activity);
        this.context = context;
    }

    /**
     * Both methods are invoked only when a callback has been registered through setCallback;
     * onConfirm receives the value of selectedId at the moment OK is clicked.
     */
    public interface Callback {
        void onBack();
        void onConfirm(int id);
    }

    /**
     * Must run once, after this view has layout params, because initLayout reads their width and
     * height; it ends by selecting the open-door row and laying the whole tree out at viewWidth by
     * viewHeight.
     */
    public void setupViews() {
        initLayout();

        contentLayout = addLayout(getContext(), rootLayout, viewWidth, viewHeight - gap - buttonHeight,
                0, gap);

        imageView = addImageView(context, contentLayout, 0,
                viewWidth, viewHeight - gap * 2, 0,
                0, 1);
        // FIT_XY stretches the decoded image to the view's full bounds, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(getResources().getColor(R.color.common_background));

        // Sizes are scaled from a 640x1136 reference screen with integer division; on a 1080x1920
        // screen itemHeight is 110*1920/1136 = 185, checkSize is 50*1080/640 = 84 and itemGap is
        // 10*1920/1136 = 16.
        int itemHeight = 110 * ScreenMetrics.screenHeight / 1136;
        int checkSize = 50 * ScreenMetrics.screenWidth / 640;
        int itemGap = 10 * ScreenMetrics.screenHeight / 1136;

        // 开门
        openDoorItem = addLayout(getContext(), contentLayout, iconSize + padding * 2 + viewWidth / 2, gap,
                checkSize, itemHeight);
        // The Boolean tag records whether this row is selected; selectOption unboxes it, so every
        // row must be tagged before selectOption is first called.
        openDoorItem.setTag(false);
        openDoorItem.setId(openDoorId);
        // Rows start invisible and are revealed only by enableOkButton.
        openDoorItem.setVisibility(View.INVISIBLE);

        // The checkbox is iconSize square and is centred vertically in a gap-tall row by the (gap
        // - iconSize) / 2 offset; for example, gap 88 and iconSize 48 give an offset of 20.
        openDoorCheck = addTextView(context, openDoorItem, "", iconSize, iconSize, padding,
                (gap - iconSize) / 2, 1);
        openDoorCheck.setGravity(Gravity.CENTER);
        openDoorCheck.setBackgroundResource(R.drawable.checked_off);
        // Alpha 127 of 255 draws the unchecked box at about half opacity.
        openDoorCheck.getBackground().setAlpha(127);

        // Returning true consumes ACTION_DOWN, which is what lets this listener receive the later
        // ACTION_UP that makes the selection; cancel and other events change nothing.
        openDoorItem.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        openDoorCheck.setBackgroundResource(R.drawable.checked_on);
                        selectOption(openDoorId);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // The label is offset by padding * 2 + iconSize so it starts past the checkbox and its
        // padding, and it is drawn in half-transparent white.
        TextView openDoorText = addTextView(context, openDoorItem, getResources().getString(R.string.FaceFeature_Alarm_Open_Door),
                viewWidth / 2, gap, padding * 2 + iconSize, 0, 1);
        openDoorText.setTextSize(ScreenMetrics.textSize);
        openDoorText.setTextColor(Color.argb(127, 255, 255, 255));
        openDoorText.setGravity(Gravity.CENTER_VERTICAL);

        // 关门
        closeDoorItem = addLayout(getContext(), contentLayout, iconSize + padding * 2 + viewWidth / 2,
                gap, checkSize, itemHeight + gap + itemGap);
        closeDoorItem.setTag(false);
        closeDoorItem.setId(closeDoorId);
        closeDoorItem.setVisibility(View.INVISIBLE);

        closeDoorCheck = addTextView(context, closeDoorItem, "", iconSize, iconSize, padding,
                (gap - iconSize) / 2, 1);
        closeDoorCheck.setGravity(Gravity.CENTER);
        closeDoorCheck.setBackgroundResource(R.drawable.checked_off);
        closeDoorCheck.getBackground().setAlpha(127);

        closeDoorItem.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        closeDoorCheck.setBackgroundResource(R.drawable.checked_on);
                        selectOption(closeDoorId);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        TextView closeDoorText = addTextView(context, closeDoorItem, getResources().getString(R.string.FaceFeature_Alarm_Close_Door),
                viewWidth / 2, gap, padding * 2 + iconSize, 0, 1);
        closeDoorText.setTextSize(ScreenMetrics.textSize);
        closeDoorText.setTextColor(Color.argb(127, 255, 255, 255));
        closeDoorText.setGravity(Gravity.CENTER_VERTICAL);

        // 本地报警
        localAlarmItem = addLayout(getContext(), contentLayout, iconSize + padding * 2 + viewWidth / 2,
                gap, checkSize, itemHeight + (gap + itemGap) * 2);
        localAlarmItem.setTag(false);
        localAlarmItem.setId(localAlarmId);
        localAlarmItem.setVisibility(View.INVISIBLE);

        localAlarmCheck = addTextView(context, localAlarmItem, "", iconSize, iconSize, padding,
                (gap - iconSize) / 2, 1);
        localAlarmCheck.setGravity(Gravity.CENTER);
        localAlarmCheck.setBackgroundResource(R.drawable.checked_off);
        localAlarmCheck.getBackground().setAlpha(127);

        localAlarmItem.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        localAlarmCheck.setBackgroundResource(R.drawable.checked_on);
                        selectOption(localAlarmId);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        TextView localAlarmText = addTextView(context, localAlarmItem, getResources().getString(R.string.Configure_Local_Alarm),
                viewWidth / 2, gap, padding * 2 + iconSize, 0,
                1);
        localAlarmText.setTextSize(ScreenMetrics.textSize);
        localAlarmText.setTextColor(Color.argb(127, 255, 255, 255));
        localAlarmText.setGravity(Gravity.CENTER_VERTICAL);

        // 传感器
        sensorItem = addLayout(getContext(), contentLayout, iconSize + padding * 2 + viewWidth / 2, gap,
                checkSize, itemHeight + (gap + itemGap) * 3);
        sensorItem.setTag(false);
        sensorItem.setId(sensorId);
        sensorItem.setVisibility(View.INVISIBLE);

        sensorCheck = addTextView(context, sensorItem, "", iconSize, iconSize, padding,
                (gap - iconSize) / 2, 1);
        sensorCheck.setGravity(Gravity.CENTER);
        sensorCheck.setBackgroundResource(R.drawable.checked_off);
        sensorCheck.getBackground().setAlpha(127);

        sensorItem.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        sensorCheck.setBackgroundResource(R.drawable.checked_on);
                        selectOption(sensorId);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        TextView sensorText = addTextView(context, sensorItem, getResources().getString(R.string.Information_Sensor),
                viewWidth / 2, gap, padding * 2 + iconSize, 0,
                1);
        sensorText.setTextSize(ScreenMetrics.textSize);
        sensorText.setTextColor(Color.argb(127, 255, 255, 255));
        sensorText.setGravity(Gravity.CENTER_VERTICAL);

        // 确定按钮
        initOkButton();

        // Preselects the open-door row, setting its tag, its checkbox and selectedId before the
        // first layout pass.
        selectOption(openDoorId);
        refreshView(this);
        layoutView(this, viewWidth, viewHeight,
                0, 0);
    }

    /**
     * Reports the root layout's width, which initLayout fixes at ScreenMetrics.screenWidth;
     * calling this before initLayout throws, because rootLayout is still null.
     */
    public int getWindowWidth() {
        return rootLayout.getLayoutParams().width;
    }

    public int getWindowHeight() {
        return rootLayout.getLayoutParams().height;
    }

    public void refreshLayout() {
        refreshView(this);
    }


    /**
     * Reads this view's assigned width and height first, so those layout params must already
     * exist; the other sizes are Dimens values scaled by the current screen's ratio to 640 wide or
     * 1136 tall.
     */
    public void initLayout() {
        viewWidth = getLayoutParams().width;
        viewHeight = getLayoutParams().height;
        iconSize = Dimens.iconSize * ScreenMetrics.screenHeight / 1136;
        gap = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
        padding = Dimens.padding * ScreenMetrics.screenWidth / 640;
        spacing = Dimens.spacingUnit * ScreenMetrics.screenHeight / 1136;

        rootLayout = new AbsoluteLayout(context);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
        rootLayout.setOnTouchListener(blockTouchListener);
        // The root spans the full screen from the origin, independent of viewWidth and viewHeight.
        addView(rootLayout, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));

        titleView = addTextView(context, rootLayout,
                getResources().getString(R.string.FaceFeature_Alarm_Face_Comparison),
                ScreenMetrics.screenWidth, gap, 0,
                0, 1);
        titleView.setTextSize(ScreenMetrics.titleTextSize);
        titleView.setTextColor(getResources().getColor(R.color.common_title_text));
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));

        backLayout = addLayout(getContext(), rootLayout,
                iconSize + padding * 2, gap, 0, 0);

        final TextView backButton = addTextView(context, backLayout, "",
                iconSize, iconSize, padding,
                (gap - iconSize) / 2, 1);
        backButton.setGravity(Gravity.CENTER);
        backButton.setBackgroundResource(R.drawable.returnbtn_white);
        // Swaps to the pressed image on ACTION_DOWN and restores it on ACTION_CANCEL, so an
        // aborted press leaves no pressed look; on ACTION_UP it restores the image and invokes
        // goBack.
        backLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        backButton.setBackgroundResource(R.drawable.returnbtn_white);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        backButton.setBackgroundResource(R.drawable.returnbtn_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        backButton.setBackgroundResource(R.drawable.returnbtn_white);
                        goBack();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Assigns buttonHeight and places the footer with its top at viewHeight - buttonHeight; the
     * button starts disabled and in the common_text_right colour, so it ignores clicks until
     * enableOkButton runs.
     */
    public void initOkButton() {
        buttonHeight = Dimens.footerHeight * ScreenMetrics.screenHeight / 1136;
        AbsoluteLayout okButtonLayout = addLayout(getContext(), rootLayout, viewWidth,
                buttonHeight, 0, viewHeight - buttonHeight);
        okButtonLayout.setBackgroundColor(Color.WHITE);

        okButton = addTextView(context, okButtonLayout, "", viewWidth,
                buttonHeight, 0, 0, 1);
        okButton.setGravity(Gravity.CENTER);
        okButton.setBackgroundResource(R.drawable.cfg_btn_click);
        okButton.setTextColor(getResources().getColor(R.color.common_text_right));
        okButton.setTextSize(ScreenMetrics.textSize);
        okButton.setText(getResources().getString(R.string.Configure_Alarm_Trigger_OK));
        okButton.setEnabled(false);
        // With no callback set, a click does nothing.
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm(selectedId);
                }
            }
        });
    }

    /**
     * Makes the screen interactive by enabling OK in the normal text colour and revealing the four
     * rows; it needs setupViews to have run, because it dereferences the rows and the button.
     */
    public void enableOkButton() {
        okButton.setEnabled(true);
        okButton.setTextColor(getResources().getColor(R.color.common_text));
        openDoorItem.setVisibility(View.VISIBLE);
        closeDoorItem.setVisibility(View.VISIBLE);
        localAlarmItem.setVisibility(View.VISIBLE);
        sensorItem.setVisibility(View.VISIBLE);
    }

    /**
     * Makes id the only selected option: the matching row's tag becomes true and its checkbox
     * shows checked_on, while the other three rows are cleared to false and checked_off. The
     * chosen row is rewritten only when its tag was false, so selecting the same id again leaves
     * it as it is. For an id outside the four constants, no tag or checkbox changes, yet
     * selectedId still takes that id.
     */
    public void selectOption(int id) {
        switch (id) {
            case closeDoorId:
                // The unboxing cast relies on setupViews having tagged this row with a Boolean; a
                // row without a tag would make it throw.
                boolean isCloseDoorSelected = (Boolean)closeDoorItem.getTag();
                if (!isCloseDoorSelected) {
                    closeDoorItem.setTag(true);
                    closeDoorCheck.setBackgroundResource(R.drawable.checked_on);
                }
                openDoorItem.setTag(false);
                openDoorCheck.setBackgroundResource(R.drawable.checked_off);
                localAlarmItem.setTag(false);
                localAlarmCheck.setBackgroundResource(R.drawable.checked_off);
                sensorItem.setTag(false);
                sensorCheck.setBackgroundResource(R.drawable.checked_off);
                break;
            case openDoorId:
                boolean isOpenDoorSelected = (Boolean)openDoorItem.getTag();
                if (!isOpenDoorSelected) {
                    openDoorItem.setTag(true);
                    openDoorCheck.setBackgroundResource(R.drawable.checked_on);
                }
                closeDoorItem.setTag(false);
                closeDoorCheck.setBackgroundResource(R.drawable.checked_off);
                localAlarmItem.setTag(false);
                localAlarmCheck.setBackgroundResource(R.drawable.checked_off);
                sensorItem.setTag(false);
                sensorCheck.setBackgroundResource(R.drawable.checked_off);
                break;
            case localAlarmId:
                boolean isLocalAlarmSelected = (Boolean)localAlarmItem.getTag();
                if (!isLocalAlarmSelected) {
                    localAlarmItem.setTag(true);
                    localAlarmCheck.setBackgroundResource(R.drawable.checked_on);
                }
                openDoorItem.setTag(false);
                openDoorCheck.setBackgroundResource(R.drawable.checked_off);
                closeDoorItem.setTag(false);
                closeDoorCheck.setBackgroundResource(R.drawable.checked_off);
                sensorItem.setTag(false);
                sensorCheck.setBackgroundResource(R.drawable.checked_off);
                break;
            case sensorId:
                boolean isSensorSelected = (Boolean)sensorItem.getTag();
                if (!isSensorSelected) {
                    sensorItem.setTag(true);
                    sensorCheck.setBackgroundResource(R.drawable.checked_on);
                }
                openDoorItem.setTag(false);
                openDoorCheck.setBackgroundResource(R.drawable.checked_off);
                closeDoorItem.setTag(false);
                closeDoorCheck.setBackgroundResource(R.drawable.checked_off);
                localAlarmItem.setTag(false);
                localAlarmCheck.setBackgroundResource(R.drawable.checked_off);
                break;
            default:
                break;
        }
        selectedId = id;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }



    /**
     * A null array is ignored and the current image is kept; data that BitmapFactory cannot decode
     * yields a null bitmap, which clears the image.
     */
    public void setImageData(byte[] data) {
        if (data == null) {
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The system back action follows the same path as the on-screen back control.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Only forwards to the callback; this view does not hide or remove itself.
     */
    private void goBack() {
        if (callback != null) {
            callback.onBack();
        }
    }

    /**
     * Frees the displayed bitmap's pixels. The ImageView still refers to the recycled bitmap, and
     * drawing a recycled bitmap throws, so a new image must be set before the view is drawn again.
     */
    public void recycleImage() {
        recycleBitmap(imageView);
    }

    /**
     * Recycles only a BitmapDrawable's bitmap, and only when it exists and has not already been
     * recycled; other drawable types and a null view are left alone.
     */
    private void recycleBitmap(ImageView iv) {
        if (iv == null) {
            return;
        }

        Drawable d = iv.getDrawable();
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();
            if ((bmp != null) && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }
}
