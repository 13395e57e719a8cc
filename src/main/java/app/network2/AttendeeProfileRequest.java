/*
 * Builds a Volley POST request for the attendee profile endpoint under the given base URL. The
 * access token is sent as a form parameter.
 */
package app.network2;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class AttendeeProfileRequest extends StringRequest {

	private Map params;

	public AttendeeProfileRequest(String baseUrl, String accessToken, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {

		super(Method.POST, baseUrl.concat("/api/attendee/profile"), listener, errorListener);

		params = new HashMap();
		params.put("access_token", accessToken);
	}

	/**
	 * Volley reads this map to form the POST body, so the body holds only access_token.
	 */
	@Override
	protected Map getParams() {
		return this.params;
	}

}
