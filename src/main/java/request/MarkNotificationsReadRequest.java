/*
 * Builds the form body once in the constructor from the id list, and Volley reads it through
 * getBody, with headers and content type supplied on each send. The JSON answer is parsed as a
 * status response. Only a status code of 200 counts as success; anything else, including an empty
 * or malformed body, reaches the error listener as a ParseError.
 */
package request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valreren.app.next.response.ResponseInterface;
import com.valreren.app.next.response.StatusResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the server that the user read the given notifications: POST {api}/api/notification/read
 * with the ids as repeated notification_ids[] form fields and the token as Bearer header.
 */
public class MarkNotificationsReadRequest extends Request<ResponseInterface> {

    private final String accessToken;

    private final byte[] body;

    private final Response.Listener<ResponseInterface> listener;

    public MarkNotificationsReadRequest(String apiUrl, String accessToken, List<?> notificationIds, Response.Listener<ResponseInterface> listener, Response.ErrorListener errorListener) throws IOException {
        super(Method.POST, apiUrl + "/api/notification/read", errorListener);
        this.accessToken = accessToken;
        this.listener = listener;
        StringBuilder form = new StringBuilder();
        // Each id becomes its own field, joined with &. For example, ids 5 and 9 give
        // notification_ids%5B%5D=5&notification_ids%5B%5D=9, and an empty list gives an empty
        // body.
        for (Object id : notificationIds) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Encoding with a charset given by name is why the constructor declares IOException:
            // URLEncoder.encode in this form can throw UnsupportedEncodingException.
            form.append(URLEncoder.encode("notification_ids[]", "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(id), "UTF-8"));
        }
        this.body = form.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    protected Response<ResponseInterface> parseNetworkResponse(NetworkResponse response) {
        try {
            StatusResponse statusResponse = new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), StatusResponse.class);
            // A JSON code other than 200 counts as a failure even when the HTTP status was a
            // success.
            if (statusResponse == null || statusResponse.getStatus() == null || statusResponse.getStatus().getCode() != 200) {
                return Response.error(new ParseError(response));
            }
            return Response.success((ResponseInterface) statusResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ResponseInterface response) {
        listener.onResponse(response);
    }
}
