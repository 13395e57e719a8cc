/*
 * Passes the answer bytes through unparsed, so any HTTP answer that Volley treats as a success
 * reaches the listener whatever its content. The caller chooses the method and URL. The token is
 * fixed at construction and is added by getHeaders on each send.
 */
package requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Request of a protected file: sends the access token as Bearer header and hands the raw answer
 * bytes to the listener.
 */
public class AuthenticatedRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    private final String accessToken;

    public AuthenticatedRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, String accessToken) {
        super(method, url, errorListener);
        this.listener = listener;
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // No status or content check happens here; the cache metadata is taken from the answer's
        // headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
