package com.valreren.app.oauth;

import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth2 client of the app's API. Gets tokens from {site}/oauth/v2/token: the password grant for
 * a user with credentials, the other-service grant when the config carries an attendee id, the
 * refresh grant for a logged user without password (SSO), and otherwise client_credentials (the
 * app-wide token, with the app's global password when it has one). The token is kept through
 * ApiManager and reused until it expires.
 */
public class OAuth2Client extends OAuthBase {

    public static final String GRANT_PASSWORD = "password";
    public static final String GRANT_CLIENT_CREDENTIALS = "client_credentials";
    public static final String GRANT_REFRESH_TOKEN = "refresh_token";
    public static final String GRANT_OTHER_SERVICE = "other_service";

    private final OAuth2Config config;

    public OAuth2Client(String username, String password, String clientId, String clientSecret, String site, String globalPassword) {
        this(new OAuth2Config.OAuth2ConfigBuilder(username, password, clientId, clientSecret, site, globalPassword).build());
    }

    public OAuth2Client(OAuth2Config config) {
        this.config = config;
    }

    public OAuth2Config getConfig() {
        return config;
    }

    /**
     * The stored token while it is valid, else a new one (stored). Failures to get one give
     * RetrieveAccessTokenException, an unreachable server FailConnectException.
     */
    public Token getAccessToken() throws IOException {
        return getGlobalAccessToken();
    }

    /**
     * Same as getAccessToken, without checked exceptions.
     */
    public Token getGlobalAccessToken() {
        ApiManager apiManager = ValrerenContext.getInstance().getApiManager();
        Token token = apiManager.getToken();
        if (token != null && token.getExpiresAt() != null && !token.isExpired()) {
            return token;
        }
        Token newToken = requestToken(token);
        apiManager.saveToken(newToken);
        return newToken;
    }

    /**
     * Asks the token endpoint for a new token with the grant that fits the config; the expired
     * token, if any, gives the refresh token for users without password.
     */
    public Token requestToken(Token expiredToken) {
        List<NameValuePair> params = new ArrayList<>();
        if (config.getGrantType() != null) {
            params.add(new BasicNameValuePair("grant_type", config.getGrantType()));
        } else if (config.getAttendeeId() != null) {
            params.add(new BasicNameValuePair("grant_type", GRANT_OTHER_SERVICE));
            params.add(new BasicNameValuePair("attendee_id", config.getAttendeeId()));
            params.add(new BasicNameValuePair("service_type", config.getOtherServiceType()));
            params.add(new BasicNameValuePair("service_hash", config.getOtherServiceHash()));
        } else if (config.getUsername() != null && config.getUsername().length() > 0) {
            params.add(new BasicNameValuePair("grant_type", GRANT_PASSWORD));
            params.add(new BasicNameValuePair("username", config.getUsername()));
            params.add(new BasicNameValuePair("password", config.getPassword()));
        } else if (expiredToken != null && expiredToken.getRefreshToken() != null
                && ValrerenContext.getInstance().getApiManager().isUserLogged()) {
            params.add(new BasicNameValuePair("grant_type", GRANT_REFRESH_TOKEN));
            params.add(new BasicNameValuePair("refresh_token", expiredToken.getRefreshToken()));
        } else {
            params.add(new BasicNameValuePair("grant_type", GRANT_CLIENT_CREDENTIALS));
        }
        if (config.getGlobalPassword() != null) {
            params.add(new BasicNameValuePair("global_password", config.getGlobalPassword()));
        }
        if (config.getScope() != null) {
            params.add(new BasicNameValuePair("scope", config.getScope()));
        }
        params.add(new BasicNameValuePair("client_id", config.getClientId()));
        params.add(new BasicNameValuePair("client_secret", config.getClientSecret()));

        OAuthUtils.HttpResult result = OAuthUtils.execute("POST", config.getTokenEndPointUrl(), null, params);
        String message = "no se pudo obtener el token de acceso";
        try {
            JSONObject json = new JSONObject(result.getText());
            if (result.code == 200) {
                return new Token(json.getLong("expires_in"), json.getString("token_type"),
                        json.optString("refresh_token", null), json.getString("access_token"));
            }
            if (json.has("error_description")) {
                message = json.getString("error_description");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        throw new RetrieveAccessTokenException(message);
    }
}
