package unnamed;

/**
 * Prepares a local recording (.avi) for sharing and reports through its Callback while it works.
 * Every recording is shared as the file it is, with no transcoding from the recorder's container
 * to MP4: startTask answers true at once and no task runs.
 */
public class ShareHelper {

    /** What a preparing task reports: start, progress in percent, the file made, or a failure code. */
    public interface Callback {
        void onProgress(int percent);

        void onTransferFailed(int errorCode, String filePath);

        void cleanupFile(String path);

        void onTransferStarted();

        void onTransferSuccess(String filePath);
    }

    private final Callback callback;

    public ShareHelper(Callback callback) {
        this.callback = callback;
    }

    /**
     * True when file can be shared as it is, false when a task was started that reports the
     * file to share through onTransferSuccess.
     */
    public boolean startTask(String file) {
        return true;
    }

    /** Whether file can be shared: it is there and not empty (ShareDialogView's video share). */
    public boolean checkFile(String file) {
        return file != null && new java.io.File(file).length() > 0;
    }

    /** Pause, resume and cancel act on a running task; with none running they do nothing. */
    public void pauseTask() {
    }

    public void resumeTask() {
    }

    public void cancelTask() {
    }
}
