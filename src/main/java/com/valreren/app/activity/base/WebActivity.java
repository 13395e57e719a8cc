/*
 * Base screen that shows a web page in a WebView and chooses the page each time it resumes.
 * onCreate sets up the WebView with JavaScript only when a connection exists, and its client
 * records each page start in rememberUrl, which is saved and restored with instance state. On each
 * resume an ApiTask works out the page: the remembered URL if there is one, otherwise the
 * section's URL or the URL intent extra, with hide_header and, for a logged-in user, the access
 * token appended. The load itself is posted to the UI thread.
 */
package com.valreren.app.activity.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.api.ApiTask;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.utils.FlurryTools;

public abstract class WebActivity extends ValrerenDrawerActivity {

    /**
     * Intent extra key holding the page to open when the screen has no section.
     */
    public static final String URL = "com.valreren.app.activity.base.WebActivity.URL";
    WebView webView;

    /**
     * Last URL a page started loading. It is null until the first load and is restored on
     * recreation, so the user returns to that page rather than the start page.
     */
    String rememberUrl = null;

    private static final String BUNDLE_REMEMBER_URL = "BUNDLE_REMEMBER_URL";

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_web_view;
    }
    protected abstract String getUrl();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.existsConnectionOrAlertUser()) {
            webView = (WebView) findViewById(R.id.web_view);

            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Flushes cookies set by the page to persistent storage after each load.
                    CookieSyncManager.getInstance().sync();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    rememberUrl = url;
                    super.onPageStarted(view, url, favicon);
                }
            });
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState != null ) {
            rememberUrl = savedInstanceState.getString(BUNDLE_REMEMBER_URL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs a page view with the section's id, type and name and the current event id, but only
        // when a section exists.
        if (this.section != null) {
            AppEvent appEvent = valrerenContext.getCurrentAppEvent();
            this.flurryFragment
                    .pageLogEvent(section.type, FlurryTools.getParams(
                            section.id, section.type, section.name, appEvent != null ? appEvent.id : null));
        }
        new ApiTask(this.apiTaskFragment) {
            @Override
            protected Object doAction() {

                OAuth2Client client = valrerenContext.getApiManager().getClient();

                final String urlToLoad;
                // A remembered URL is loaded as it is, without adding the query parameters again.
                if (rememberUrl != null) {
                    urlToLoad = rememberUrl;
                } else {
                    String baseUrl = null;
                    if (section != null) {
                        baseUrl = getUrl();
                    } else {
                        baseUrl = WebActivity.this.getIntent().getStringExtra(WebActivity.URL);
                    }

                    // For example, the base "/page" becomes "/page?hide_header=1", and for a
                    // logged-in user "/page?hide_header=1&access_token=" followed by the token.
                    baseUrl += "?hide_header=1";
                    if (valrerenContext.getApiManager().isUserLogged()) {
                        baseUrl += "&access_token=" + client.getGlobalAccessToken().getAccessToken();
                    }
                    urlToLoad = baseUrl;
                }

                // doAction runs off the UI thread, so the WebView call is posted back to it. The
                // null check covers the case where onCreate found no connection and never set the
                // WebView.
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (WebActivity.this.webView != null) {
                            WebActivity.this.webView.loadUrl(urlToLoad);
                        }
                    }
                });


                return null;
            }

            @Override
            protected Integer getAction() {
                return null;
            }
        }.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_REMEMBER_URL, rememberUrl);
    }
}
