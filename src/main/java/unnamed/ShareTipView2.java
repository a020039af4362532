/*
 * Shows a thumbnail tip after a capture or recording in a PopupWindow whose content is the
 * container view, and reports a tap on it as a share request. attachView inflates the tip into the
 * container once, and setSaveInfo records the save type and file. showThumbnail sizes the popup
 * through updateLayout, loads the bitmap and shows it. Each show schedules message 1 four seconds
 * later to hide the popup, and a dismissal cancels any pending message. A tap on the container
 * hides the popup and passes filePath and fileName to the callback.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldefen.network.R;

// 抓图、录像 响应view
public class ShareTipView2 {
    private BaseView container = null, parentView;
    private PopupWindow popupWindow;
    private TextView titleView;
    private View shareView;
    private Context context;
    private int saveType = -1;
    private ImageView imageView;
    // 四边空隙
    private int margin = Dimens.padding / 2 * ScreenMetrics.screenWidth / 640;
    // 窗口尺寸
    private int popupWidth = 0, popupHeight = 0, y;
    private String filePath = "", fileName = "";
    private ControlCallback callback = null;
    /**
     * Overriding dispatchMessage means only what == 1 is acted on; posted Runnables are not run.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                hidePopup();
            }
        }
    };
    private int lastPosition = 0;

    /**
     * The popup takes the root view's layout size until updateLayout resizes it, and y starts
     * below the playback area and the title bar.
     */
    public ShareTipView2(BaseView rootView, BaseView parent, int playY, int height) {
        container = rootView;
        parentView = parent;
        Logger.debug((Object) ("shareH = " + container.getHeight()));
        context = rootView.getContext();
        popupWindow = new PopupWindow(rootView);
        popupWindow.setWidth(rootView.getLayoutParams().width);
        popupWindow.setHeight(rootView.getLayoutParams().height);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(0);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.removeMessages(1);
            }
        });

        y = playY + height + ScreenMetrics.titleBarHeight;

        // 窗口高度
        heightPort = height;
    }

    public void setCallback(ControlCallback callback) {
        this.callback = callback;
    }

    /**
     * Declared after the constructor, but its initializer runs before the constructor body, so the
     * value set there is kept.
     */
    int heightPort = 0;

    /**
     * Only the first call inflates the tip; later calls do nothing. Storing height in lastPosition
     * makes updateLayout skip resizing until a different height arrives. Example: screen width
     * 1080 and margin 10 give popupWidth 237 - 20 = 217 and popupHeight 325, which bound the
     * loaded bitmap.
     */
    public void attachView(int height, int x, int y) {
        if (shareView == null) {
            lastPosition = height;

            // 等比例缩放
            popupWidth = (int) (ScreenMetrics.screenWidth * 0.22) - margin * 2;
            popupHeight = popupWidth * 3 / 2;

            // 添加分享对应的view
            shareView = View.inflate(context, R.layout.add_share_on_video_layout, null);
            imageView = (ImageView) shareView.findViewById(R.id.iv_share_src);
            titleView = (TextView) shareView.findViewById(R.id.tv_share_title);

            // 适配
            int shareH = container.getLayoutParams().height;
            int shareW = container.getLayoutParams().width;
            shareView.setLayoutParams(new AbsoluteLayout.LayoutParams(shareW, shareH, x, y));

            // 添加到容器
            container.addView(shareView);

            // Returning true consumes every event, so ACTION_UP reaches this listener after the
            // matching ACTION_DOWN.
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        case MotionEvent.ACTION_UP:
                            hidePopup();
                            // 回调处理分享
                            if (null != callback) {
                                callback.onShare(filePath, fileName);
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The visibility and isShowing checks make a repeated call do nothing.
     */
    public void hidePopup() {
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.INVISIBLE);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The four-second hide timer restarts on each show, so a newer tip gets its full time.
     */
    private void showPopup() {
        updateTitle();
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        // 显示窗口
        if (null != popupWindow) {
            popupWindow.showAtLocation(parentView, Gravity.TOP, 0, y);
        }

        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 4000);
    }

    /**
     * saveType 2 picks the recording text and 1 the capture text; any other value leaves the title
     * as it was.
     */
    private void updateTitle() {
        if (2 == saveType) {// 录像
            titleView.setText(context.getResources().getText(R.string.LiveView_Record_Save_Tips));
        } else if (1 == saveType) {// 抓图
            titleView.setText(context.getResources().getText(R.string.LiveView_Capture_Save_Tips));
        }
    }

    /**
     * Requires attachView first, since it uses imageView. An empty path or a bitmap that fails to
     * load hides the tip instead of showing an old one.
     */
    public void showThumbnail(String destFile, int width, int height) {
        if (CommonUtils.isEmptyString(destFile)) {
            hidePopup();
        } else {
            // 适配尺寸
            updateLayout(width, height);
            // 加载缩略图
            Bitmap bMap = ScreenMetrics.imageHelper.getBitmap(destFile, popupWidth, popupHeight, false, context);
            if (null != bMap) {
                imageView.setImageBitmap(bMap);
                showPopup();
            } else {
                hidePopup();
            }
        }
    }

    public void setSaveInfo(int mode, String file, String name) {
        saveType = mode;
        filePath = file;
        if (2 == mode && CommonUtils.isEmptyString(name) && !CommonUtils.isEmptyString(file)) {// 根据filePath获取filename
            // This runs only for mode 2 with no name. The name is the path with its trailing
            // ".bmp" removed. For
            // example, "/v/rec1.bmp" becomes "/v/rec1". Other paths keep the whole path as the
            // name.
            if (filePath.endsWith(".bmp")) {
                fileName = filePath.substring(0, filePath.length() - ".bmp".length());
            } else {
                fileName = filePath;
            }
        } else {
            fileName = name;
        }
    }

    /**
     * Always hides first, and resizes only when height differs from the last height seen.
     * Landscape places the tip above the bottom bar within the given height. Portrait measures
     * from the tip's own height and then adds titleBarHeight and heightPort. Example in portrait:
     * height 400 and dstHeight 100 give y = 300 + titleBarHeight + heightPort.
     */
    public void updateLayout(int width, int height) {

        // 先隐藏
        hidePopup();

        if (height != lastPosition) {
            lastPosition = height;
            int dstHeight = 0;
            int dstY;

            // 横屏
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dstHeight = (int) (Dimens.shareTipHeight * ScreenMetrics.screenWidth * 1f / 1136.0F);
                dstY = height - dstHeight - Dimens.landBottomBarHeight * ScreenMetrics.screenWidth / 1136;
            } else {// 竖屏
                dstHeight = (int) (Dimens.shareTipHeight * ScreenMetrics.screenHeight * 1f / 1136.0F);
                dstY = height - dstHeight;
            }

            container.setLayoutParams(new AbsoluteLayout.LayoutParams(width, dstHeight, 0, 0));
            shareView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, dstHeight, 0, 0));

            if (null != popupWindow) {
                popupWindow.setWidth(width);
                popupWindow.setHeight(dstHeight);
            }

            // 改变对应的y坐标
            this.y = dstY;
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                this.y += ScreenMetrics.titleBarHeight + heightPort;
            }
        }
    }

}
