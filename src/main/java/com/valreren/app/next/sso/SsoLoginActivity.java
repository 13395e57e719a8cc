/*
 * Runs a single sign-on login in a WebView and reports the outcome through the activity result.
 * onCreate clears cookies and loads the configured login URL; when a page finishes at the redirect
 * URL, the auth_token cookie for the API URL is exchanged for a token by a TokenRequest. The
 * parsed token is then used to fetch the attendee profile, and handleLoginResult stores the token,
 * marks the saved user as logged in and finishes with RESULT_OK. Each failure along the way
 * finishes with RESULT_CANCELED instead.
 */
package com.valreren.app.next.sso;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.common.Logger;
import app.common.RequestManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.ApiCommentsCheckUnreadTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.next.sso.response.SsoConfig;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;

import java.io.UnsupportedEncodingException;

import app.network2.AttendeeProfileRequest;
import app.network2.TokenRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoLoginActivity extends ValrerenDrawerActivity {

    private String getLoginUrl() {
        return getSsoConfig().getLoginUrl();
    }

    private ValrerenContext valrerenContext() {
        return ValrerenContext.getInstance();
    }

    /**
     * Uses the first SSO entry of the active app's locally stored public config, so that list must
     * hold at least one element or get(0) throws.
     */
    private SsoConfig getSsoConfig() {
        return valrerenContext().getLocalPublicAppConfig(valrerenContext().appActive()).sso_configs.get(0);
    }

    /**
     * A missing key makes get throw JSONException, which is printed and turned into null;
     * expires_in must parse as an int and the other three fields as strings for the casts to hold.
     */
    private Token parseToken(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            return new Token(
                    (Integer) jsonObject.get("expires_in"),
                    (String) jsonObject.get("token_type"),
                    (String) jsonObject.get("refresh_token"),
                    (String) jsonObject.get("access_token")
            );
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    private String getRedirectUrl() {
        return getSsoConfig().getRedirectUrl();
    }

    /**
     * Runs when the profile request succeeds, with the token and the raw profile JSON. An
     * ApiException from the reads below or from the save steps ends the activity with
     * RESULT_CANCELED; on success the user is saved before RESULT_OK is set.
     */
    private void handleLoginResult(Token token, String response) {

        ValrerenContext context = ValrerenContext.getInstance();
        ApiManager apiManager = context.getApiManager();
        UserManager userManager = context.getUserManager();

        Token previousToken;
        User user;

        // The previous token is read before the new token is saved for the active app, so
        // previousToken still holds the earlier session.
        try {
            previousToken = apiManager.getToken();
            user = userManager.getUser();
        } catch (ApiException e) {
            Logger.logDebug("SSOTAG", "error");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        apiManager._saveToken(context.appActive(), token);

        // Any exception in the inner block first triggers the restore of previousToken; the
        // rethrow then reaches the outer handler only when it is an ApiException, and other
        // exceptions leave this method.
        try {
            try {
                apiManager.deleteToken();
                apiManager.saveToken(token);
                SynProfileParser profile = new SynProfileParser(response);
                profile.parser();
                user.setLogged(true);
                user.setUsername("");
                user.setPassword("");
                user.clearFirstOpenEvent();
                user.setAttendee(profile.getAttendee());
                if (context.getCurrentAppEvent() != null) {
                    context.getManagerTask().addTask(new ApiCommentsCheckUnreadTask(context.getCurrentAppEvent(), context.getLastCheckComments(), null));
                    context.getManagerTask().launch();
                }
                userManager.saveUser(user);

                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                // restore the previous token before passing the failure on
                apiManager.saveToken(previousToken);
                throw e;
            }
        } catch (ApiException e1) {
            Logger.logDebug("SSOTAG", "error");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private static void logVolleyError(VolleyError it) {
        Logger.logDebug("SSOTAG", "ERROR");
    }

    /**
     * Fetches the attendee profile with the new access token; success hands the raw response to
     * handleLoginResult, while a Volley error only logs and cancels the activity.
     */
    private void requestProfile(String apiUrl, Token token) {

        AttendeeProfileRequest profileRequest = new AttendeeProfileRequest(
                apiUrl,
                token.getAccessToken(),
                (result) -> {
                    handleLoginResult(token, result);
                },
                error -> {
                    logVolleyError(error);
                    setResult(RESULT_CANCELED);
                    finish();
                });

        RequestManager.getInstance(this)
                .addToRequestQueue(profileRequest);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.next_sso_sso_login_activity;
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    /**
     * Reads the cookie header for url and returns the text after the first '=' of the first
     * ';'-separated part that contains key anywhere. For "a=1; auth_token=xyz" and key auth_token,
     * the parts are "a=1" and " auth_token=xyz", so "xyz" is returned. Returns null when no
     * cookies exist for url or no part matches.
     */
    public String getCookieValue(String url, String key) {

        String cookieString = CookieManager.getInstance().getCookie(url);

        if (cookieString == null) {
            return null;
        }

        for (String child : cookieString.split(";")) {

            if (child.contains(key)) {
                return child.split("=")[1];
            }
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(8192, 8192);

        setTitle(R.string.login);

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        // Clearing and flushing stored cookies before the login page loads keeps an earlier
        // session's cookies out of this login.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        String apiUrl = ValrerenContext.getInstance().getAppPref().getApiUrl();

        ProgressBar progressBar = findViewById(R.id.progress_bar);

        webView.setWebViewClient(new WebViewClient() {

            // parseToken may return null. The login then ends without a result.
            private void handleTokenResponse(String apiUrl, String response) {

                Token token = parseToken(response);
                // A null token cancels the activity here with RESULT_CANCELED instead of sending a
                // profile request.
                if (token == null) {
                    Logger.logDebug("SSOTAG", "ERROR");
                    SsoLoginActivity.this.setResult(RESULT_CANCELED);
                    SsoLoginActivity.this.finish();
                    return;
                }

                requestProfile(
                        apiUrl,
                        token
                );
            }

            // An unsupported charset in the error's response headers is caught and printed, so
            // this method does not throw in that case; the message logged is fixed.
            private static void logNetworkError(VolleyError error) {


                if (error.networkResponse != null) {
                    try {
                        String response = new String(
                                error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers)
                        );
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }


                Logger.logDebug("SSOTAG", "ERROR");
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Every finished page hides the spinner; it is shown again only while the redirect
                // page starts the token exchange.
                progressBar.setVisibility(View.INVISIBLE);

                // This is a prefix match, so redirect URLs carrying query parameters or extra path
                // segments also start the exchange.
                if (url.startsWith(getRedirectUrl())) {
                    progressBar.setVisibility(View.VISIBLE);

                    // The cookie is looked up for the API URL, not the page URL; it is null when
                    // no auth_token cookie is set, and that null is passed to the request as is.
                    String authToken = getCookieValue(apiUrl, "auth_token");

                    TokenRequest tokenRequest = new TokenRequest(
                            apiUrl,
                            authToken,
                            (response) -> {
                                handleTokenResponse(apiUrl, response);
                            },
                            error -> {
                                logNetworkError(error);
                                setResult(RESULT_CANCELED);
                                finish();
                            });

                    RequestManager.getInstance(SsoLoginActivity.this)
                            .addToRequestQueue(tokenRequest);
                }
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl(getLoginUrl());
    }
}
