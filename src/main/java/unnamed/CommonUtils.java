/*
 * Static helpers used across screens: a click debounce, emptiness checks, a resource color lookup
 * with a white fallback, media checks by file extension, thumbnail display and media deletion, and
 * soft-keyboard control. Each recorded .avi or .mp4 file is paired with a hidden .bmp thumbnail in
 * the same folder whose name starts with a dot, and displayThumbnail and deleteMediaFile build
 * that path the same way. The global image loader is set up on the first thumbnail request.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.seldefen.network.R;
import com.beldevo.network.LaunchApplication;

import java.io.File;
import java.util.List;

public class CommonUtils {

    /**
     * Time of the last click that was let through; rejected clicks do not move it.
     */
    private static long lastClickTime;

    /**
     * Returns true for a click within 800 ms of the last accepted one. For example, if a click is
     * accepted at 1000, a click at 1500 is rejected and a click at 1900 (gap 900) is accepted and
     * becomes the new reference.
     */
    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isListEmpty(List<?> list) {
        return (null == list || list.isEmpty()) ? true : false;
    }

    public static boolean isEmptyString(String str) {
        // Null, whitespace-only text and the exact text "null" all count as empty; the "null" test
        // is made on the untrimmed string.
        return (null == str || "".equals(str.trim()) || "null".equals(str)) ? true : false;
    }

    public static int getColorSafe(Context ctx, int res) {
        if (ctx != null) {
            return ctx.getResources().getColor(res);
        } else {
            return Color.WHITE;
        }
    }

    /**
     * 拍照或截图文件名
     */
    public static boolean isImageFile(String path) {
        if (!isEmptyString(path)) {
            // lastIndexOf != -1 only tests that the extension text occurs somewhere in the path,
            // with case counted.
            if (path.lastIndexOf(".bmp") != -1 || path.lastIndexOf(".png") != -1 || path.lastIndexOf(".jpg") != -1
                    || path.lastIndexOf(".jpeg") != -1) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * 录像文件名
     */
    public static boolean isVideoFile(String path) {
        if (!isEmptyString(path)) {
            if (path.lastIndexOf(".avi") != -1 || path.lastIndexOf(".mp4") != -1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 填充缩列图
     *
     * @param path
     * @param imageView
     */
    public static void displayThumbnail(String path, ImageView imageView) {

        // For an existing video, the hidden thumbnail is shown instead, e.g. /sd/rec/clip.mp4
        // becomes /sd/rec/.clip.bmp; if the file is absent, the video path itself goes to the
        // loader.
        if (!isEmptyString(path) && (path.lastIndexOf(".avi") != -1)) {

            File file = new File(path);

            if (file != null && file.exists())
                path = file.getParent() + "/" + "." + file.getName().replace(".avi", ".bmp");
        } else if (!isEmptyString(path) && (path.lastIndexOf(".mp4") != -1)) {
            File file = new File(path);
            if (file != null && file.exists())
                path = file.getParent() + "/" + "." + file.getName().replace(".mp4", ".bmp");
        }

        // The loader is configured once per process with a memory-only cache, RGB_565 bitmaps,
        // exact scaling and FIFO task order.
        if (!ImageLoader.getInstance().isInited()) {
            Logger.debug("====file===ImageLoader.getInstance().isInited===",new Object[0]);
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.flashlight) // resource or drawable
                    .showImageOnFail(R.drawable.playback_error)
                    .cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(LaunchApplication.getInstance())
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .defaultDisplayImageOptions(defaultOptions)
                    .memoryCacheExtraOptions(240,240)
                    .build();
            ImageLoader.getInstance().init(config);
        }

        // These per-call options show the error drawable while loading, for an empty URI and on
        // failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.playback_error) // resource or drawable
                .showImageForEmptyUri(R.drawable.playback_error) // resource or drawable
                .showImageOnFail(R.drawable.playback_error) // resource or drawable
                .build();
        ImageLoader.getInstance().displayImage("file:///" + path,imageView,options );
    }

    public static void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View v) {
        if (v != null) {
            InputMethodManager inputMgr = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput switches the keyboard's current state, so a call while it is already
            // showing can hide it.
            inputMgr.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean deleteMediaFile(String path) {
        if (isEmptyString(path))
            return false;

        File file = new File(path);
        if (file != null && file.exists()) {
            // The thumbnail is removed first, and its delete result is ignored; only the main
            // file's delete result is returned.
            if (path.indexOf(".avi") != -1) {
                String thumb_pathname = file.getParent() + "/" + "."
                        + file.getName().replace(".avi", ".bmp");
                File thumb_file = new File(thumb_pathname);
                if (thumb_file != null && thumb_file.exists()) {
                    thumb_file.delete();
                }
            } else if (path.indexOf(".mp4") != -1) {
                String thumb_pathname = file.getParent() + "/" + "."
                        + file.getName().replace(".mp4", ".bmp");
                File thumb_file = new File(thumb_pathname);
                if (thumb_file != null && thumb_file.exists()) {
                    thumb_file.delete();
                }
            }

            return file.delete();
        }
        return false;
    }
    public static boolean isProvisionApp(){
        // True only when the running package name matches this exact identifier.
        return "com.provisiontwo.isr".equals(LaunchApplication.getInstance().getPackageName());
    }
}
