/*
 * Single-pane host of NotificationDetailFragment, opened from the event and global notification
 * lists. The notification id (and the section id when there is one) come from the intent.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.NotificationDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class NotificationDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        NotificationDetailFragment fragment = new NotificationDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        arguments.putString("section_id", getIntent().getStringExtra("section_id"));
        fragment.setArguments(arguments);
        return fragment;
    }
}
