/*
 * A click listener that opens a social network's url through an ACTION_VIEW intent started from
 * the given activity.
 */
package com.valreren.app.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valreren.app.model.SocialNet;

/**
 * Opens the social network's link in the browser.
 */
public class SocialListListener implements View.OnClickListener {

    private final SocialNet net;
    private final Activity activity;

    public SocialListListener(SocialNet net, Activity activity) {
        this.net = net;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String url = net.url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
