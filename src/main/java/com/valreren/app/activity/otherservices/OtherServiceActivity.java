/*
 * Runs a browser-based OAuth sign-in inside a WebView for the service named by ARG_TYPE, and
 * finishes with RESULT_OK once a login event arrives. onCreate clears cookies, builds the
 * OtherService, loads its login URL and watches each navigation. When a page is on the service's
 * redirect host, the code is taken from it and the service is passed to
 * apiTaskFragment.loginOtherService. A LoginOtherServiceEvent then reaches LoginListener, which is
 * registered in onResume. LinkedinService keeps its state token and code between parseRequestToken
 * and login, so login depends on parseRequestToken having stored a code.
 */
package com.valreren.app.activity.otherservices;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.LoginOtherServiceEvent;
import com.valreren.app.utils.UITools;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OtherServiceActivity extends ValrerenActionBarActivity {

    /**
     * Names the service type read in onCreate; getObjectService builds a service only for
     * TYPE_LINKEDIN.
     */
    public static final String ARG_TYPE = "com.valreren.app.activity.otherservices.OtherServiceActivity.ARG_TYPE";

    public static final String TYPE_LINKEDIN = "linkedin";
    public static final String TYPE_CONNECTOR = "connector";

    private WebView webView;
    private String type;
    private OtherService otherService;
    private LoginListener listener = new LoginListener();

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_service);

        // FLAG_SECURE keeps the sign-in pages out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        type = getIntent().getExtras().getString(ARG_TYPE);

        // Clearing every cookie makes each sign-in start without an earlier web session; flush
        // persists the cleared store.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        webView = (WebView) findViewById(R.id.webView);

        otherService = getObjectService(type);
        // For a type with no service, no page is loaded.
        if (otherService != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Only navigations to the redirect host are intercepted; returning true stops
                    // the WebView from loading them, while false lets other pages load normally. A
                    // null token, from a state mismatch or a missing code, closes the activity.
                    if (getOtherService().isValidRedirectUrl(url)) {
                            String token = getOtherService().parseRequestToken(url);
                            if (token == null) {
                                finish();
                            } else {
                                apiTaskFragment.loginOtherService(getOtherService());
                            }

                            return true;
                    }
                    return false;
                }
            });
            webView.loadUrl(otherService.getLoginUrl());
        }

    }

    private OtherService getOtherService() {
        return otherService;
    }

    /**
     * Returns null for any type other than TYPE_LINKEDIN, TYPE_CONNECTOR included.
     */
    private OtherService getObjectService(String type) {
        OtherService otherService = null;
        if (type.equals(TYPE_LINKEDIN)) {
            otherService = new LinkedinService();
        }
        return otherService;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers LoginListener with the event bus so it can receive LoginOtherServiceEvent
        // while the activity is resumed.
        this.register(listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void processTaskFinishError(Integer apiCallTag, Object passBack, ApiException e) {
        // Only errors flagged by mustAlertUser produce a dialog; the activity stays open either
        // way.
        if (e.mustAlertUser()) {
            UITools.alertUser(this, e.getMessage(), true, null, null);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers write throw rethrow(e) so the compiler treats the branch as ending; at run time
        // the original exception travels on unchanged.
        throw (T) thrown;
    }

    /**
     * Raw reply bodies of a login: LinkedinService stores profile JSON in response1 and email JSON
     * in response2, while ConnectorService stores profile JSON with the user id in response1.
     */
    public static class ResponseLogin {
        public String response1;
        public String response2;
    }

    /**
     * The activity loads getLoginUrl, tests each navigation with isValidRedirectUrl, pulls the
     * code with parseRequestToken and later passes the service on, where login makes blocking
     * network calls.
     */
    public interface OtherService {
        public abstract String getType();

        public abstract String getUserInfoUrl(String accessToken);

        public abstract String getAccessTokenUrl();

        public abstract String getLoginUrl();

        public abstract String parseRequestToken(String url);

        public abstract ResponseLogin login();

        public abstract String getLoginError();

        public abstract boolean isValidRedirectUrl(String url);
    }

    private class LinkedinService implements OtherService {

        private String redirectUri;
        private String clientId;
        private String clientSecret;
        private String code;
        private String finalResponse;
        private final String state;

        public LinkedinService() {
            // A 130-bit random number written in base 32 is the state sent in the login URL;
            // parseRequestToken accepts only a redirect that returns it.
            state = new BigInteger(130, new SecureRandom()).toString(32);
            redirectUri = OtherServiceActivity.this.valrerenContext.getConfigString("com.valreren.app.LINKEDIN_URL_REDIRECT");
            clientId = OtherServiceActivity.this.valrerenContext.getPrivateAppConfig().getLinkedinClientId();
            clientSecret = OtherServiceActivity.this.valrerenContext.getPrivateAppConfig().getLinkedinClientSecret();
        }

        @Override
        public String getType() {
            return TYPE_LINKEDIN;
        }

        @Override
        public String getUserInfoUrl(String accessToken) {
            List<NameValuePair> params = new LinkedList<>();

            params.add(new BasicNameValuePair("oauth2_access_token", accessToken));

            String paramString = URLEncodedUtils.format(params, "utf-8");

            String urlEmail = "https://api.linkedin.com/v2/me?projection=(id,firstName,lastName,profilePicture(displayImage~:playableStreams))&" + paramString;

            return urlEmail;
        }

        @Override
        public String getAccessTokenUrl() {

            // Reads the code stored by parseRequestToken, so it must run after that method;
            // URLEncodedUtils form-encodes each value.
            List<NameValuePair> params = new LinkedList<>();

            params.add(new BasicNameValuePair("grant_type", "authorization_code"));
            params.add(new BasicNameValuePair("code", code));
            params.add(new BasicNameValuePair("redirect_uri", redirectUri));
            params.add(new BasicNameValuePair("client_id", clientId));
            params.add(new BasicNameValuePair("client_secret", clientSecret));

            String paramString = URLEncodedUtils.format(params, "utf-8");

            String urlAccessToken = "https://www.linkedin.com/oauth/v2/accessToken?" + paramString;
            return urlAccessToken;
        }

        @Override
        public String getLoginError() {
            return getString(R.string.linkedin_login_error);
        }

        public String getLoginUrl() {
            // The scope value is already percent-encoded, with %20 between the two scopes.
            String loginUrl = "https://www.linkedin.com/oauth/v2/authorization?" +
                                    "response_type=code&client_id=" + clientId +
                                    "&redirect_uri=" + redirectUri +
                                    "&state=" + state + "&scope=r_liteprofile%20r_emailaddress";
            return loginUrl;
        }

        public String parseRequestToken(String url) {
            String parameterName = "code";

            Uri uri = Uri.parse(url);
            // A missing or different state clears any stored code and returns null.
            if (!state.equals(uri.getQueryParameter("state"))) {
                code = null;
                return null;
            }
            String foundValue = uri.getQueryParameter(parameterName);

            code = foundValue;
            if (code == null) return null;

            return code;
        }

        public String getDomainName(String url) throws URISyntaxException {
            URI uri = new URI(url);
            String domain = uri.getHost();
            if (domain == null) throw new URISyntaxException(url, "Missing host");
            return domain.startsWith("www.") ? domain.substring(4) : domain;
        }

        @Override
        public boolean isValidRedirectUrl(String url) {
            try {
                return getDomainName(url).equals(getDomainName(redirectUri));
            } catch (URISyntaxException ex) {
                return false;
            }
        }

        /**
         * Trades the stored code for an access token through a POST whose parameters are in the
         * URL, then makes two GETs with that token, for the profile and the email addresses.
         * Returns null when the token reply has no access_token; an I/O failure is rethrown
         * unchecked.
         */
        public ResponseLogin login() {
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                Gson gson = new Gson();

                String urlAccessToken = getAccessTokenUrl();
                HttpPost method = new HttpPost(urlAccessToken);
                method.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                Map map;
                HttpResponse result = client.execute(method);
                String content = EntityUtils.toString(result.getEntity(), "UTF-8");
                map = gson.fromJson(content, Map.class);
                String accessToken = (String) map.get("access_token");
                ResponseLogin responseObject = null;
                if (accessToken != null) {
                    String urlMe = getUserInfoUrl(accessToken);
                    HttpGet methodMe = new HttpGet(urlMe);
                    HttpResponse resultMe = client.execute(methodMe);
                    String contentMe = EntityUtils.toString(resultMe.getEntity(), "UTF-8");
                    responseObject = new ResponseLogin();
                    responseObject.response1 = contentMe;

                    String urlEmail;
                    List<NameValuePair> params = new LinkedList<>();

                    params.add(new BasicNameValuePair("oauth2_access_token", accessToken));

                    String paramString = URLEncodedUtils.format(params, "utf-8");

                    urlEmail = "https://api.linkedin.com/v2/emailAddress?q=members&projection=(elements*(handle~))&" + paramString;
                    HttpGet methodEmail = new HttpGet(urlEmail);
                    HttpResponse resultEmail = client.execute(methodEmail);
                    String contentEmail = EntityUtils.toString(resultEmail.getEntity(), "UTF-8");
                    responseObject.response2 = contentEmail;
                }
                return responseObject;
            } catch (IOException e) {
                throw rethrow(e);
            } finally {
                // Shuts down the client after all three requests, whether they succeeded or
                // failed.
                client.getConnectionManager().shutdown();
            }
        }
    }

    private class LoginListener {
        @Subscribe()
        public void onAttendeeSynEvent(LoginOtherServiceEvent event) {
            OtherServiceBase otherServiceData = event.getOtherService();
            setResult(RESULT_OK);
            finish();
        }
    }
}
