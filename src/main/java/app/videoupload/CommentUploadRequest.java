/*
 * Sends a comment as a multipart POST. Form fields carry the thread, an optional parent, an
 * optional body, and an optional image encoded inline as Base64. Each entry of the files map
 * becomes a binary part read fully into memory from its URI. Each part's file name and MIME type
 * come from the content resolver for content URIs, or from the path otherwise. getHeaders adds a
 * bearer token on top of the superclass headers.
 */
package app.videoupload;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

import app.request.MultipartRequest;

public class CommentUploadRequest extends MultipartRequest {
    private final String threadId;

    private final String parentId;

    private final String body;

    private final ContentResolver contentResolver;

    /**
     * Maps multipart field names to Uri values; getByteData casts each value to Uri.
     */
    private final HashMap files;

    private final String accessToken;

    private final File imageFile;

    public CommentUploadRequest(
            List params,
            String url,
            String body,
            String threadId,
            String parentId,
            String accessToken,
            ContentResolver cr,
            HashMap files,
            File imageFile,
            Response.Listener listener,
            Response.ErrorListener errorListener)
    {
        super(url, new HashMap<String, String>(), listener, errorListener);
        this.params = params;
        this.body = body;
        this.threadId = threadId;
        this.parentId = parentId;
        this.accessToken = accessToken;
        this.contentResolver = cr;
        this.files = files;
        this.imageFile = imageFile;
    }

    /**
     * For content URIs the provider's DISPLAY_NAME column is used. If that yields nothing, the
     * last path segment is taken, so /storage/clips/clip.mp4 gives clip.mp4; the result is null
     * when neither source exists.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        String scheme = uri.getScheme();
        if(scheme != null && uri.getScheme().equals("content")) {
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if the column lookup
                    // throws.
                    cursor.close();
                }
            }
        }

        if(name == null && uri.getPath() != null) {
            name = uri.getPath();
            int cut = name.lastIndexOf('/');
            if (cut != -1) {
                name = name.substring(cut + 1);
            }
        }

        return name;
    }

    private String getMimeType(Uri uri) {
        String mimeType = null;

        // Content URIs ask their provider for the type. Other URIs fall back to the file
        // extension: clip.mp4 gives "mp4", which MimeTypeMap maps to its registered type, or to
        // null if the extension is unknown.
        if(uri.getScheme() != null && uri.getScheme().equals("content")) {
            mimeType = contentResolver.getType(uri);
        } else if(uri.getPath() != null) {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }

        return mimeType;
    }

    @Override
    protected Map getByteData() throws AuthFailureError {
        Map byteData = new HashMap<>();

        Set<Map.Entry> files = this.files.entrySet();
        for(Map.Entry file : files) {
            InputStream inputStream = null;
            try {
                // Each file is copied into a byte array, so the whole file sits in memory before
                // the request is sent.
                inputStream = contentResolver.openInputStream((Uri) file.getValue());
                ByteArrayOutputStream byteBufferOutStream = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];

                int len;
                // read returns -1 at the end of the stream, and the loop stops on any count that
                // is not positive.
                while ((len = inputStream.read(buffer, 0, buffer.length)) > 0) {
                    byteBufferOutStream.write(buffer, 0, len);
                }

                byte[] byteArray = byteBufferOutStream.toByteArray();

                DataPart part = new DataPart(getDisplayName((Uri) file.getValue()), byteArray, getMimeType((Uri) file.getValue()));

                //noinspection unchecked
                byteData.put(file.getKey(), part);
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure is rethrown as AuthFailureError, the checked exception
                // getByteData is declared to throw, so the method fails rather than returning a
                // partial map.
                throw new AuthFailureError();
            } finally {
                // The stream is closed on every path; a failure while closing is ignored because
                // the copy has already finished or already failed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return byteData;
    }

    @Override
    public Map getHeaders() throws AuthFailureError {
        Map headers = super.getHeaders();
        // The bearer token is added to whatever headers the superclass builds.
        headers.put("Authorization", "Bearer " + this.accessToken);
        return headers;
    }

    private final List params;

    @Override
    protected Map getParams() {
        HashMap<String, String> params = new HashMap<>();

        for (Object param : this.params) {
            NameValuePair nameValuePair = (NameValuePair) param;
            params.put(nameValuePair.getName(), nameValuePair.getValue());
        }

        // thread_id is always present, while parent_id and comment[body] are added only when they
        // are non-null.
        params.put("thread_id", this.threadId);
        if(this.parentId != null) {
            params.put("parent_id", this.parentId);
        }

        if(this.body != null) {
            params.put("comment[body]", this.body);
        }

        try {
            // The image is sent as Base64 text in form fields, not as a multipart file part. If
            // fileToBase64 throws IOException, neither image field is added and the comment is
            // sent without the image.
            if(this.imageFile != null) {
                params.put("comment[image][data]", FileUtils.fileToBase64(this.imageFile));
                params.put("comment[image][mime_type]", Tools.getMimeType(this.imageFile.getAbsolutePath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return params;
    }
}
