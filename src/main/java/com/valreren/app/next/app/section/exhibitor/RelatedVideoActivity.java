/*
 * Screen without a navigation drawer that shows a related video. It renders HTML passed in the
 * launching intent inside a WebView and takes its title from the same intent.
 */
package com.valreren.app.next.app.section.exhibitor;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.next.activity.LoadingDrawerActivity;

import java.util.Objects;

public class RelatedVideoActivity extends LoadingDrawerActivity {

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.next_app_section_exhibitor_iframe_webview;
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing here loads asynchronously, so the loading state is cleared at once.
        setLoading(false);

        String title = getIntent().getStringExtra("com.valreren.app.next.app.section.exhibitor.RelatedVideoActivity.TITLE");
        // Both the TITLE and HTML extras are required. A missing one makes Objects.requireNonNull
        // throw NullPointerException during onCreate.
        setTitle(Objects.requireNonNull(title));

        WebView webView = findViewById(R.id.webView);

        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView, and JavaScript is
        // enabled so that scripts in the supplied HTML can run.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        String html = getIntent().getStringExtra("com.valreren.app.next.app.section.exhibitor.RelatedVideoActivity.HTML");
        webView.loadDataWithBaseURL(null, Objects.requireNonNull(html), "text/html", "utf-8", null);
    }
}
