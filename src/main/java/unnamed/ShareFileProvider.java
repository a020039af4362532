/*
 * Serves files read-only by mapping a content URI's path straight back to a file path. getUri
 * builds the URI from the package name plus ".sharefiles" and the file's absolute path, and
 * openFile, getType and query each turn it back into that File through toFile. Insert, delete and
 * update always throw.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the files the app shares, read-only, as content://PACKAGE.sharefiles/PATH; it is not
 * exported, so another app reads only the URIs a share intent granted it.
 */
public class ShareFileProvider extends ContentProvider {

    /** The content URI of file. */
    public static Uri getUri(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".sharefiles")
                .path(file.getAbsolutePath()).build();
    }

    private static File toFile(Uri uri) {
        return new File(uri.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored and the file is always opened read-only; a missing file
        // throws FileNotFoundException.
        return ParcelFileDescriptor.open(toFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String name = toFile(uri).getName();
        // Takes the text after the last dot and lowercases it, so "clip.AVI" looks up "avi"; a
        // name with no dot uses the whole name.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        // Types the extension table does not know are served as generic binary.
        return type != null ? type : "application/octet-stream";
    }

    /** The file's display name and size, which receiving apps ask for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = toFile(uri);
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The projection is ignored, so both columns always come back; a missing file reports size
        // 0.
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
