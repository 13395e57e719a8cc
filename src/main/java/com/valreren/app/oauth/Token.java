package com.valreren.app.oauth;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth2 token as returned by the token endpoint, plus helpers that send requests with it.
 */
public class Token {
	private final Long expiresIn;
	private final String tokenType;
	private final String refreshToken;
	private final String accessToken;
	private final Long expiresAt;

	public String postResource(OAuth2Client client, Token token,
			String apiUrl, List<NameValuePair> parameters){
        return postResource(client,token,apiUrl,parameters,null,null,null);
    }

    public Map postResource2(OAuth2Client client, Token token,
                                     String apiUrl, List<NameValuePair> parameters){
        return postResource2(client,token,apiUrl,parameters,null,null);
    }

    /**
     * Este método usa OAuthUtils, para realizar una llamada POST de un
     * recurso protegido por OAuth2.
     *
     * @param client CLiente Web con el que la app está registrada.
     * @param token  Token que la app ha obtenido previamente.
     * @param apiUrl Dirección de la URL del recurso que se quiere consultar
     * @return Respuesta del recurso
     */
    public String postResource(OAuth2Client client, Token token,
                                     String apiUrl, List<NameValuePair> parameters,
                                     ApiTaskListener listener,String requestCode,String what){
        // The response must be JSON with a "status" object holding an integer "code"; any code
        // other than 200 becomes an ApiException.
        String jsonResult = OAuthUtils.getProtectedPostResource(client, token, apiUrl,parameters, listener, requestCode, what);
        JSONObject jsonObject = null;
        try {
            // A missing "status" or "code" key, or a non-JSON body, raises JSONException and is
            // turned into a generic ApiException.
            jsonObject = (JSONObject) new JSONObject(jsonResult).get("status");
            Integer code = (Integer) jsonObject.get("code");
            if ((Integer) jsonObject.get("code") != 200) {
                String message =  jsonObject.opt("message") instanceof String ? (String) jsonObject.opt("message") : null;
                Boolean hasMessage=true;
                // hasMessage tells the exception whether the text came from the server or is the
                // "error" placeholder.
                if (message==null){
                    message="error";
                    hasMessage=false;
                }
                throwErrorByCode(code,message,hasMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException("error al procesar la respuesta" );
        }
        return jsonResult;
    }
    /**
     * Este método usa OAuthUtils, para realizar una llamada POST de un
     * recurso protegido por OAuth2.
     *
     * @param client CLiente Web con el que la app está registrada.
     * @param token  Token que la app ha obtenido previamente.
     * @param apiUrl Dirección de la URL del recurso que se quiere consultar
     * @return Respuesta del recurso
     */
    public Map postResource2(OAuth2Client client, Token token,
                             String apiUrl, List<NameValuePair> parameters,
                             ApiTaskListener listener,String what){
        // Unlike postResource, no status check happens here; the caller gets the map unchanged.
        Map map = OAuthUtils.getProtectedPostResource2(client, token, apiUrl,parameters, listener,what);
        return map;
    }

	public Token(Long expiresIn, String tokenType, String refreshToken,
			String accessToken) {
		this.expiresIn = expiresIn;
		this.tokenType = tokenType;
		this.refreshToken = refreshToken;
		this.accessToken = accessToken;

		// compute the expiry time for the token, ie. the current time + the
		// expires in value returned in the JSON response. Note: this is
		// specified in seconds, so we must convert to milliseconds

		this.expiresAt = expiresIn * 1000 + System.currentTimeMillis();
	}

	public Token(Integer expiresIn, String tokenType, String refreshToken,
			String accessToken) {
		this(Long.valueOf(expiresIn), tokenType, refreshToken, accessToken);
	}

	/**
	 * Gson fills fields by reflection without calling the constructor, so expiresAt is set only if
	 * the JSON contains it, for example JSON produced by serialize().
	 */
	public static Token create(String json) {
		return new Gson().fromJson(json, Token.class);
	}

	public static String getAuthorizationHeaderForAccessToken(String accessToken) {
		return "Bearer " + accessToken;
	}

    /**
     * Always throws whatever the code; code is not used to pick the exception.
     */
    private void throwErrorByCode(Integer code,String message,Boolean hasMessage) throws ApiException {
            throw new ApiException(message,hasMessage);
    }
	public String getAccessToken() {
		return accessToken;
	}

	public Long getExpiresAt() {
		return expiresAt;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getResource(OAuth2Client client, Token token, String aResourceUrl){

		return OAuthUtils.getProtectedResource(client, token, aResourceUrl);

	}

	public String getTokenType() {
		return tokenType;
	}

	public boolean isExpired() {
		long now = System.currentTimeMillis();
		// Counts the token as expired 60,000 ms early so it is not used just before the server
		// rejects it. A null expiresAt throws NullPointerException here.
		long expires = getExpiresAt() - 60000L; // 1 minute grace period
		return now >= expires;
	}

	/**
	 * Includes expiresAt, so create() on this output keeps the original expiry time.
	 */
	public String serialize() {
		// write this token out to a JSON string
		return new Gson().toJson(this);
	}

}
