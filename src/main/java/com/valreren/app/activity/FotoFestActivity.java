/*
 * FotoFest section: asks the backend for a personal login URL (GET api/fotofest/login-url) and
 * opens it in a WebView. When the page asks for a photo, fotofest.SelectPhotoActivity lets the user
 * take or pick one and its content URI is handed to the page.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.activity.fotofest.SelectPhotoActivity;
import com.valreren.app.next.activity.LoadingDrawerActivity;
import com.valreren.app.next.fotofest.LoginUrlResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The WebView is set up once in onCreate and loaded by loadLoginUrl, while the file-chooser
 * callback the page hands over waits in uploadMessage until onActivityResult answers it with the
 * photo SelectPhotoActivity returned.
 */
public class FotoFestActivity extends LoadingDrawerActivity {

    /**
     * onActivityResult acts only on this request code, so results for other requests only reach
     * the superclass.
     */
    private static final int SELECT_PHOTO = 100;

    WebView webView;

    /**
     * Pending file-chooser callback of the page; answered exactly once, with a result or null.
     */
    private ValueCallback<Uri[]> uploadMessage;

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.activity_foto_fest_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSection() != null) {
            setTitle(getSection().name);
        }

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser still waiting is answered with null first, so the page's earlier
                // request does not hang and only one callback is ever pending.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessage = filePathCallback;
                startActivityForResult(new Intent(FotoFestActivity.this, SelectPhotoActivity.class), SELECT_PHOTO);
                // Returning true tells the WebView the app shows its own chooser and will answer
                // filePathCallback later.
                return true;
            }
        });

        // Without a connection the user is alerted and the spinner is stopped; nothing else calls
        // loadLoginUrl, so the page stays empty.
        if (existsConnectionOrAlertUser()) {
            loadLoginUrl();
        } else {
            setLoading(false);
        }
    }

    private void loadLoginUrl() {
        setLoading(true);
        getApiController().getFotofestLoginUrl().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                setLoading(false);
                // Retrofit gives a null body for non-2xx replies; the check below covers that as
                // well as a missing URL.
                LoginUrlResponse loginUrl = (LoginUrlResponse) response.body();
                // HTTP errors, an empty body and a null URL all end in the same connection alert.
                if (response.isSuccessful() && loginUrl != null && loginUrl.getUrl() != null) {
                    webView.loadUrl(loginUrl.getUrl());
                } else {
                    alert(getString(R.string.error_connecting));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                setLoading(false);
                alert(getString(R.string.error_connecting));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PHOTO && uploadMessage != null) {
            // A cancelled pick or a result without a URI is answered with null, which the page
            // sees as no file chosen.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                uploadMessage.onReceiveValue(new Uri[]{data.getData()});
            } else {
                uploadMessage.onReceiveValue(null);
            }
            // Cleared so a later result cannot answer a callback that was already used.
            uploadMessage = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves the screen only from the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
