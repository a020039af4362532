package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a file or a text through the system share sheet (ACTION_SEND in a chooser), built with
 * SystemShare.Builder.
 */
public class SystemShare {
    private final Context context;
    private final Intent intent;
    private final String title;

    private SystemShare(Builder builder) {
        context = builder.context;
        title = builder.title;
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType(builder.contentType);
        if (builder.fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, builder.fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (builder.text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, builder.text);
        }
    }

    /** Opens the share sheet; nothing happens but a log line when no app takes the content. */
    public void show() {
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Logger.error("no app to share with: " + e);
        }
    }

    /** What to share: a MIME type, and a file (as a content URI) or a text, under a sheet title. */
    public static class Builder {
        private final Context context;
        private String contentType = "*/*";
        private Uri fileUri;
        private String text;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setFileUri(Uri fileUri) {
            this.fileUri = fileUri;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SystemShare build() {
            return new SystemShare(this);
        }
    }
}
