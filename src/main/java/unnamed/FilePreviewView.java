/*
 * Opens, previews and shares files from a dimmed overlay on the parent container, and drives a
 * ShareHelper transfer through progress and confirm dialogs. openFile chooses by path: .avi paths
 * go to ShareHelper.startTask and are shared directly when it returns true, .mp4 paths go straight
 * to the system share sheet, and other paths are converted by ScreenMetrics.imageHelper and shown
 * in a ShareDialogView over the overlay. ShareHelper reports back through TransferListener, which
 * posts dialog updates to mainHandler and, on success, feeds the result path back into openFile.
 * playerView holds the open dialog; openFile sets it, onDismissed and hideOverlay clear it, and
 * onConfigChanged, setCallBack and handleBack consult it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.seldefen.network.R;

import java.io.File;

@SuppressLint("NewApi")
/**
 * 文件预览界面
 * @function: 文件点击界面
 */
public class FilePreviewView extends BaseView implements ShareDialogView.DismissListener{
    private Context context;

    /**
     * Full-size black view added to parentView once in the constructor and afterwards only shown,
     * hidden or faded; it dims the page behind the share dialog.
     */
    ImageView overlayView;
    /**
     * Built on the first fadeOut call and reused by every later one.
     */
    AlphaAnimation fadeAnimation;
    private ViewGroup parentView;
    /**
     * The ShareDialogView now shown, or null; non-null only between openFile's last branch and
     * onDismissed or hideOverlay.
     */
    private ShareDialogView playerView = null;
    private ShareHelper transferTask = null;
    /**
     * Created with the constructing thread's Looper, so posted Runnables run on that thread;
     * TransferListener uses it to move ShareHelper callbacks there before touching dialogs.
     */
    private Handler mainHandler = new Handler();
    public FilePreviewView(Context context,ViewGroup vWin) {
        super(context);
        this.parentView = vWin;
        overlayView = new ImageView(context);
        // The overlay, and later the dialog, are added to vWin with AbsoluteLayout.LayoutParams at
        // position 0,0.
        overlayView.setLayoutParams(new
                AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT,0,0));
        overlayView.setBackgroundColor(0xff000000);
        // setAlpha acts on the ColorDrawable made by setBackgroundColor, so the black fill is 100
        // of 255 opaque, about 39%.
        overlayView.getBackground().setAlpha(100);
        overlayView.setVisibility(View.INVISIBLE);
        parentView.addView(overlayView);
        this.context = context;
        // One ShareHelper serves every .avi request from this view, and its callbacks arrive on
        // TransferListener.
        transferTask = new ShareHelper(new TransferListener());
    }

    public void openFile(final String file) {
        // Set before any branch runs and never cleared in this class.
        ScreenMetrics.fileOpened=true;
        // lastIndexOf matches the extension anywhere in the path, so /a/clip.avi and
        // /a/clip.avi.tmp both take this branch; the .avi test runs before the .mp4 test.
        if (file.lastIndexOf(".avi") != -1) {
            // When startTask returns true the original file is shared here at once; when it
            // returns false nothing is shared now, and any later onTransferSuccess calls openFile
            // again with the resulting path.
            boolean needTrans = transferTask.startTask(file);
            if (needTrans) {
                SystemShare.Builder builder = new SystemShare.Builder(context);
                builder.setContentType("video/*").
                        setFileUri(ShareFileUtils.getFileUri(context, "video/*", new File(file))).setTitle(context.getResources().getString(R.string.Help_Live_Enter_Image_View)).build().show();
            }
        } else if (file.lastIndexOf(".mp4") != -1) {
            // .mp4 paths are shared with no conversion and without showing the overlay.
            SystemShare.Builder builder = new SystemShare.Builder(context);
            builder.setContentType("video/*").
                    setFileUri(ShareFileUtils.getFileUri(context, "video/*", new File(file))).setTitle(context.getResources().getString(R.string.Help_Live_Enter_Image_View)).build().show();
        } else {
            // Other files go through imageHelper first and the path it returns is what gets
            // shared, from the share panel over the dimmed page; onDismissed releases that helper.
            String yuv = ScreenMetrics.imageHelper.convertImage(getContext(), file, true);
            // The overlay is shown before the dialog is added, so the dialog lies above it in
            // parentView's child order.
            overlayView.setVisibility(View.VISIBLE);
            // The dialog gets this as its DismissListener, which is how onDismissed learns it has
            // closed.
            playerView = new ShareDialogView(context, 1, yuv, this);
            // Sized to the full screen from ScreenMetrics, not to parentView.
            parentView.addView(playerView, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
        }
    }

    @Override
    public void onDismissed() {
        // Clearing playerView first makes isPlaying false and lets a later openFile put a new
        // dialog in its place.
        playerView = null;
        overlayView.setVisibility(View.INVISIBLE);
        ScreenMetrics.imageHelper.release();
    }

    /**
     * True only while a dialog exists and is VISIBLE; a dialog that is hidden but not yet
     * dismissed counts as not playing.
     */
    public boolean isPlaying() {
        return playerView!=null && playerView.getVisibility()==View.VISIBLE;
    }

    @SuppressLint("NewApi")
    public void openImage(final String file) {
        // Shares the given path as it is, without the conversion that openFile uses; the URI is
        // ShareFileUtils' content URI, since other apps may not be handed a file URI.
        SystemShare.Builder builder = new SystemShare.Builder(context);
        builder.setContentType("image/*").
                setFileUri(ShareFileUtils.getFileUri(context, "image/*", new File(file))).setTitle(context.getResources().getString(R.string.Help_Live_Enter_Image_View)).build().show();
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        // The dialog is a child of parentView, not of this view, so configuration changes are
        // passed to it by hand.
        super.onConfigChanged(newConfig);
        if (playerView != null) {
            playerView.onConfigChanged(newConfig);
        }
    }

    /**
     * Dismisses from this side and clears playerView itself rather than waiting for onDismissed;
     * the overlay is hidden even when no dialog is open.
     */
    public void hideOverlay() {
        if (playerView != null) {
            playerView.dismiss();
            playerView = null;
        }
        if (overlayView!=null) overlayView.setVisibility(View.INVISIBLE);
    }
    /**
     * While a dialog is open and getConfigureViewState is false the back press goes to the dialog;
     * when that state is true, or no dialog is open, the whole overlay is closed instead.
     */
    public void handleBack() {
        if (playerView != null && !playerView
                .getConfigureViewState()) {
            playerView.onBackPressed();
        } else {
            hideOverlay();
        }
    }
    /**
     * Shares detail as plain text under the fixed resource title; title, content and toAddress do
     * not reach the share sheet.
     */
    public void shareText(String title, String content, String detail, String toAddress) {
        SystemShare.Builder builder = new SystemShare.Builder(context);
        builder.setContentType("text/plain").
                setText(detail).setTitle(context.getResources().getString(R.string.Help_Live_Enter_Image_View)).build().show();
    }
    /**
     * Fades the overlay from opaque to transparent over 200 ms; clearAnimation first lets a
     * repeated call restart the fade from the beginning.
     */
    public void fadeOut() {
        if(fadeAnimation==null) {
            fadeAnimation=new AlphaAnimation(1,0);
            fadeAnimation.setDuration(200);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding at the end keeps the overlay from snapping back to full alpha once
                    // the animation stops applying.
                    overlayView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        overlayView.clearAnimation();
        overlayView.startAnimation(fadeAnimation);
    }
    /**
     * Reaches only a dialog already opened by openFile; with no dialog open the callback is
     * dropped.
     */
    public void setCallBack(ShareDialogView.ShareCallback callback) {
        if (playerView != null) {
            playerView.setCallBack(callback);
        }
    }

    @Override
    public void onProgress(int phase) {
        super.onProgress(phase);
        // The progress dialog uses id 12288 and the confirm dialog 12289; the confirm dialog's
        // cancel button (onProgress) resumes the transfer and reopens the progress dialog.
        if (phase == 12289) {
            transferTask.resumeTask();
            toastUtil.showMessageDialog(getResources()
                    .getString(R.string.Share_File_Transing_File_Progress), 12288,
                    R.drawable.progressbar1);
        }
    }

    @Override
    public void onStart(int phase) {
        super.onStart(phase);
        // The progress dialog's cancel button (onStart) pauses the transfer and asks for
        // confirmation; the confirm dialog's OK resumes the task and then cancels it.
        if (phase == 12288) {
            transferTask.pauseTask();
            toastUtil.showPrompt(getResources()
                    .getString(R.string.FaceFeature_Save_Feature_Tip), 12289);
        } else if (phase == 12289 && transferTask != null) {
            transferTask.resumeTask();
            transferTask.cancelTask();
        }
    }

    /**
     * Receives ShareHelper's callbacks; dialog updates inside are posted to mainHandler, while
     * file deletion and openFile run on whatever thread ShareHelper calls from.
     */
    class TransferListener implements ShareHelper.Callback {
        private TransferListener() {}

        @Override
        public void onProgress(final int percent) {
            // A call with 42 sets the progress dialog text to the
            // Share_File_Transing_File_Progress string followed by 42%.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    toastUtil.setMessageText(getResources()
                            .getString(R.string.Share_File_Transing_File_Progress) + percent + "%");
                }
            });
        }

        @Override
        public void onTransferFailed(final int errorCode, String filePath) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String message = errorMessage(errorCode);
                    toastUtil.dismissMessageDialog();
                    showToast(getContext(), message);
                }
            });
            // The failed output is deleted at once on the callback thread, so the posted toast may
            // appear after the file is gone.
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }

        /**
         * 4101, 4096, 4097, 4098, 4099 and 4104 each map to a string resource, with 4096 and 4097
         * sharing one; any other code, such as 4100, yields an empty string, so showToast gets
         * empty text.
         */
        private String errorMessage(int errorCode) {
            Logger.debug("errorCode = " + errorCode ,new Object[0]);
            String message = "";
            if (errorCode == 4101) {
                message = getResources()
                        .getString(R.string.Share_File_Trans_File_Failed);
            } else if (errorCode == 4096
                    || errorCode == 4097) {
                message = getResources()
                        .getString(R.string.Share_File_Encode_Or_Decode_Init_Failed);
            } else if (errorCode == 4098) {
                message = getResources()
                        .getString(R.string.Playback_Open_File_Fail);
            } else if (errorCode == 4099) {
                message = getResources()
                        .getString(R.string.Share_File_Restore_File_Failed);
            } else if (errorCode == 4104) {
                message = getResources()
                        .getString(R.string.Share_File_Create_File_Failed);
            }
            return message;
        }
        @Override
        public void cleanupFile(String path) {
            // Deletes path on the calling thread if it exists; a missing file is ignored and
            // delete's result is not checked.
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        public void onTransferStarted() {
            // Opens dialog 12288, whose text onProgress(percent) later replaces through
            // setMessageText.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    toastUtil.showMessageDialog(getResources()
                                    .getString(R.string.Share_File_Transing_File_Progress),
                            12288, R.drawable.progressbar1);
                }
            });
        }

        @Override
        public void onTransferSuccess(final String filePath) {
            // openFile runs directly on the callback thread, before the progress dialog's
            // dismissal is posted, and the result path goes through the same extension checks as
            // any other file.
            openFile(filePath);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    toastUtil.dismissMessageDialog();
                }
            });
        }
    }
}
