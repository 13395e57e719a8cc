/*
 * Plays one video of the current event: the video (id extra) is looked up in the video repository,
 * its name becomes the title and its URL is opened in a WebView, so both web players (YouTube,
 * Vimeo) and plain video files play in-app.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.model.Video;

public class VideoDetailActivity extends ValrerenDrawerActivity {

    WebView webView;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Video video = (Video) valrerenContext.getDatabaseManager().getVideoRepository().findOneById(getIntent().getStringExtra("id"));
        setTitle(video.name);

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        if (existsConnectionOrAlertUser()) {
            webView.loadUrl(video.url);
        }
    }

    @Override
    protected void onPause() {
        // Stops the playback when leaving the screen.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
