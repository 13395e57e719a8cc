/*
 * Builds the form body for the server check of whether a video can be processed. The caller's
 * NameValuePair list is flattened into a map. File size, duration, height, width, the video MIME
 * type and each audio codec are then added as strings. POST handling, the URL and the access token
 * are passed to the PostRequest superclass.
 */
package app.videoupload;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import app.request.PostRequest;

public class CanProcessVideoRequest extends PostRequest {

    private final long fileSize;

    private final int duration;

    private final String videoCodec;

    private final List audioCodecs;

    private final int height;

    private final int width;

    public CanProcessVideoRequest(String url, String accessToken, List params, long fileSize, int duration, String videoMimeType, List audioCodecs, int height, int width, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, accessToken, listener, errorListener);
        this.params = params;
        this.fileSize = fileSize;
        this.duration = duration;
        this.videoCodec = videoMimeType;
        this.audioCodecs = audioCodecs;
        this.height = height;
        this.width = width;
    }

    /**
     * This is a raw list; getParams casts each element to NameValuePair, so any other element type
     * throws ClassCastException there.
     */
    private final List params;

    @Override
    protected Map getParams() {
        HashMap<String, String> params = new HashMap<>();

        for (Object param : this.params) {
            NameValuePair nameValuePair = (NameValuePair) param;
            params.put(nameValuePair.getName(), nameValuePair.getValue());
        }

        // The fixed keys are written after the caller's pairs, so a caller pair with the same name
        // is overwritten.
        params.put("size", String.valueOf(this.fileSize));

        params.put("duration", String.valueOf(this.duration));

        params.put("height", String.valueOf(this.height));
        params.put("width", String.valueOf(this.width));

        // The value under video_codec is whatever was passed as videoMimeType.
        params.put("video_codec", this.videoCodec);

        // Each audio codec gets an indexed key; for example, two codecs give audio_codecs[0] and
        // audio_codecs[1], and an empty list adds none.
        for (int idx = 0; idx < this.audioCodecs.size(); idx++) {
            params.put("audio_codecs[" + idx + "]", (String) this.audioCodecs.get(idx));
        }

        return params;
    }

}
