/*
 * In-app browser for third-party pages (social media, links of pages and generic items, the
 * exhibitor admin page). Unlike WebActivity it loads the URL exactly as given: no hide_header
 * parameter and no access token are added (ExhibitorDetailFragment adds the token itself to its
 * admin URL). The title is the EXTRA_TITLE extra, else the section name. A control bar (back,
 * forward, reload) is shown unless EXTRA_ACTIVE_CONTROLS is false, and the back key walks the
 * WebView history before leaving.
 */
package com.valreren.app.activity.embedbrowser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;

public class EmbedBrowserActivity extends ValrerenDrawerActivity {

    /**
     * The keys keep the prefix the starters use ("activity.EmbedBrowserActivity"), not this
     * package.
     */
    public static final String EXTRA_URL = "com.valreren.app.activity";
    public static final String EXTRA_TITLE = "com.valreren.app.activity.EmbedBrowserActivity.EXTRA_TITLE";
    public static final String EXTRA_ACTIVE_CONTROLS = "com.valreren.app.activity.EmbedBrowserActivity.EXTRA_ACTIVE_CONTROLS";

    private static final String BUNDLE_CURRENT_URL = "BUNDLE_CURRENT_URL";

    WebView webView;
    View progressBar;
    String currentUrl;

    @Override
    protected int getContentViewLayout() {
        return R.layout.embed_broser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        } else if (getSection() != null) {
            setTitle(getSection().name);
        }

        progressBar = findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Links stay inside this browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentUrl = url;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }
        });

        View controls = findViewById(R.id.controls);
        if (getIntent().getBooleanExtra(EXTRA_ACTIVE_CONTROLS, true)) {
            controls.setVisibility(View.VISIBLE);
            findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
            findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            });
            findViewById(R.id.actionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
        } else {
            controls.setVisibility(View.GONE);
        }

        if (savedInstanceState != null && savedInstanceState.getString(BUNDLE_CURRENT_URL) != null) {
            webView.loadUrl(savedInstanceState.getString(BUNDLE_CURRENT_URL));
        } else if (existsConnectionOrAlertUser()) {
            webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_CURRENT_URL, currentUrl);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
