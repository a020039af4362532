package unnamed;

/**
 * Interim stand-in, until ShareDialogView.java (src/main/java/unnamed) comes into the build: it
 * holds what FilePreviewView and PrivacyLayout use of the share panel (the dismiss listener, the
 * share callback, dismiss and the configure-panel state). Nothing creates the panel yet. Delete
 * this file when the real one comes in.
 */
public class ShareDialogView extends BaseView {
    private DismissListener dismissListener;

    protected ShareDialogView() {
        super(null);
    }

    /** Told when the panel is dismissed. */
    public interface DismissListener {
        void onDismissed();
    }

    /** Told which share target the user chose. */
    public static class ShareCallback {
        public void onShareType(int type) {
        }
    }

    public void setCallBack(ShareCallback callback) {
    }

    /** True when the panel's configure list is closed; the stand-in has none. */
    public boolean getConfigureViewState() {
        return true;
    }

    /** Hides the panel and tells the listener. */
    public void dismiss() {
        setVisibility(INVISIBLE);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }
}
