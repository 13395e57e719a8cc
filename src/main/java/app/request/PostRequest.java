package app.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valreren.app.next.response.StatusResponse;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Form request to the app's API with the access token as Bearer header; the answer
 * {"status": {"code", "message"}} goes to the listener as a StatusResponse. Subclasses give the
 * form fields through getParams().
 */
public class PostRequest extends Request<StatusResponse> {

    private final String accessToken;

    private final Response.Listener<StatusResponse> listener;

    public PostRequest(int method, String url, String accessToken, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.accessToken = accessToken;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    @Override
    protected Response<StatusResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            StatusResponse statusResponse = new Gson().fromJson(json, StatusResponse.class);
            if (statusResponse == null || statusResponse.getStatus() == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(statusResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(StatusResponse response) {
        listener.onResponse(response);
    }
}
