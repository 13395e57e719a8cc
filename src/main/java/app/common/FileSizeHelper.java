package app.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;

public abstract class FileSizeHelper {

    /**
     * Size in bytes of the content behind the uri: a file uri is measured on disk, a content uri
     * through the provider's size column or, when that is missing, through its file descriptor.
     */
    public static long getFileSize(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                throw new IOException("File not found: " + uri);
            }
            return file.length();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        if (descriptor == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return descriptor.getStatSize();
        } finally {
            descriptor.close();
        }
    }
}
