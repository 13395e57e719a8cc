/*
 * Displays the web page whose URL arrives in the fragment arguments inside a WebView with
 * JavaScript and DOM storage enabled. Links are handled in that view: mailto links go to a mail
 * app, and other URLs load in the same WebView. Downloads are handed to an external app. A
 * connection error shows an alert. File uploads from the page follow a two-step handshake through
 * uploadMessage: onShowFileChooser stores the page's callback and starts a picker with
 * SELECT_FILE, then onActivityResult answers that callback and clears it.
 */
package com.valreren.app.fragment.usercustom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.utils.UITools;

public class UserCustomPropertyLinkFragment extends Fragment {

    /**
     * Argument key for the URL string; it must be present in the arguments before onCreateView
     * runs, since the arguments are read there.
     */
    public static final String ARG_LINK = "com.valreren.app.fragment.usercustom.UserCustomPropertyLinkFragment.ARG_LINK";

    /**
     * Request code that links the picker started in onShowFileChooser to its result in
     * onActivityResult.
     */
    private static final int SELECT_FILE = 100;

    /**
     * The page's pending file-input callback; non-null only while a picker started from
     * onShowFileChooser awaits its result.
     */
    private ValueCallback<Uri[]> uploadMessage;

    WebView webView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Results with other request codes leave any pending callback untouched.
        if (requestCode == SELECT_FILE) {

            if (resultCode == Activity.RESULT_OK) {

                if (null == uploadMessage)
                    return;
                // Extracts the selected file URIs from the returned intent so the page receives
                // them.
                Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                uploadMessage.onReceiveValue(result);

            } else if (uploadMessage != null) {

                // A cancelled pick is still answered with null, so the page's file input is
                // released and can open a chooser again.
                uploadMessage.onReceiveValue(null);

            }

            // Cleared after each SELECT_FILE result so the same callback can't be answered twice.
            uploadMessage = null;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_custom_link, container, false);

        webView = (WebView) view.findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {

                webView.getSettings().setLoadWithOverviewMode(false);
                webView.getSettings().setUseWideViewPort(false);

                // Wraps the argument link, not the download URL, in Google's embedded document
                // viewer.
                webView.loadUrl("https://docs.google.com/gview?embedded=true&url="
                        + getArguments().getString(ARG_LINK));

            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Shows the app's connection-error alert before the default error handling runs.
                UITools.alertUser(UserCustomPropertyLinkFragment.this.getActivity(), getString(R.string.error_connecting),
                        Boolean.TRUE, null, null);

                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("mailto:")) {

                    // ACTION_SENDTO with the full mailto URI carries the recipient and any query
                    // fields over to the mail app.
                    Intent mailTo = new Intent(Intent.ACTION_SENDTO);

                    mailTo.setData(Uri.parse(url));
                    // With no app able to handle ACTION_SENDTO this throws
                    // ActivityNotFoundException, which is caught here.
                    try {
                        startActivity(mailTo);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "Cannot Open Mail App", Toast.LENGTH_LONG).show();
                    }

                } else {

                    // Returning true after loading here keeps every other link inside this WebView
                    // instead of an external browser.
                    view.loadUrl(url);

                }

                return (true);
            }

        });

        webView.loadUrl(getArguments().getString(ARG_LINK));

        // Compatibility mode lets a secure page load some plain-HTTP content, such as images,
        // while other kinds are blocked.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Overview mode plus a wide viewport zooms out so pages laid out for desktop width fit the
        // screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Replaces the listener set above: downloads are handed to an external viewer
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {

                // Hands the download URL to any app that can view it, so the file opens or saves
                // outside this WebView.
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(url));
                // As with the chooser below, a missing viewer app is caught here.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Cannot Open File", Toast.LENGTH_LONG).show();
                }

            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                // Double check that we don't have any existing callbacks

                if (uploadMessage != null) {

                    // A request still pending from an earlier chooser is answered with null before
                    // being replaced, so it isn't left hanging.
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;

                }

                uploadMessage = filePathCallback;

                // Builds the picker intent from the page's accept types and options.
                Intent intent = fileChooserParams.createIntent();

                try {

                    startActivityForResult(intent, SELECT_FILE);

                } catch (ActivityNotFoundException e) {

                    // Clearing the field keeps onActivityResult from answering a request that
                    // never started; the callback itself is answered null on this path.
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                    Toast.makeText(getActivity(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();

                }

                // Returning true tells WebView that filePathCallback will be answered, here from
                // onActivityResult or from the catch block above.
                return true;

            }

        });

        return (view);

    }

}
