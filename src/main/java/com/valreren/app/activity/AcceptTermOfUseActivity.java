/*
 * Shows the terms of use in a WebView and returns RESULT_OK to the caller when the accept button
 * is pressed; leaving any other way sets no result here. onCreate builds the screen in a fixed
 * order: it picks the button label from the FROM_REGISTER extra, then lets
 * customizeTermOfUseButton override it, then wraps the app's stored terms HTML in a page whose
 * link color comes from ColorFaker.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.helper.ColorFaker;

import app.common.AppConfig;

public class AcceptTermOfUseActivity extends ValrerenActionBarActivity {

    /**
     * Intent extra key; when true the button offers to accept and create an account, and when
     * absent it defaults to false.
     */
    public static final String FROM_REGISTER = "com.valreren.app.activity.AcceptTermOfUseActivity.FROM_REGISTER";

    View acceptButton;
    WebView contentWebView;

    private void customizeTermOfUseButton(final TextView acceptButtonText) {
        // Only when the running package matches AppConfig.applicationId are the label and title
        // replaced with fixed text, overriding what onCreate set just before the call.
        if (this.getPackageName().equals(AppConfig.applicationId)) {
            acceptButtonText.setText("Aceptar Términos");
            setTitle("Aceptar Términos");
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled()
    {
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accept_terms_of_use);

        acceptButton = findViewById(R.id.accept_terms_button);
        final TextView acceptButtonText = (TextView) findViewById(R.id.accept_terms_button_text);

        setTitle(R.string.accept_terms_of_use);

        acceptButtonText.setText(getIntent().getBooleanExtra(FROM_REGISTER, false) ? R.string.accept_terms_of_use_and_create_account : R.string.accept_terms_of_use);

        customizeTermOfUseButton(acceptButtonText);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        contentWebView = (WebView) findViewById(R.id.content);

        // Masking drops the alpha byte so the CSS gets exactly six hex digits, e.g. a parsed color
        // 0xFF3366CC becomes "#3366CC".
        String page = String.format("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><style type=\"text/css\"> a { color: %s }</style></head><body>%s</body></html>",
                String.format("#%06X", (0xFFFFFF & Color.parseColor(ColorFaker.link_color()))),
                valrerenContext.getApp().termOfUse);

        // The asset base URL lets the relative href css/style.css resolve from the app's assets
        // folder.
        contentWebView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "utf-8", null);
    }
}
