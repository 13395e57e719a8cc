/*
 * Builds a Volley POST request to the OAuth token endpoint under the given base URL. It exchanges
 * an auth token for an access token using a fixed custom grant type. The client credentials are
 * read from the app configuration when the request is constructed.
 */
package app.network2;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.valreren.app.application.ValrerenContext;

import java.util.HashMap;
import java.util.Map;

public class TokenRequest extends StringRequest {

	private Map params;

	public TokenRequest(String baseUrl, String authToken, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {

		super(Method.POST, baseUrl.concat("/oauth/v2/token"), listener, errorListener);

		params = new HashMap();
		params.put("grant_type", "http://sso.example/grants/sso");
		// The id and secret are read from ValrerenContext's private app config here, in the
		// constructor, so later config changes do not affect a request already built.
		params.put("client_id", TokenRequest.this.clientId());
		params.put("client_secret", TokenRequest.this.clientSecret());
		params.put("auth_token", authToken);
	}

	private String clientId() {
		return ValrerenContext.getInstance().getPrivateAppConfig().getClientId();
	}

	private String clientSecret() {
		return ValrerenContext.getInstance().getPrivateAppConfig().getClientSecret();
	}

	/**
	 * Volley encodes these four entries as the form body of the POST.
	 */
	@Override
	protected Map getParams() {
		return this.params;
	}

}
