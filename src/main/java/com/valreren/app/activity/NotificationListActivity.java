/*
 * Lists the notifications of the current event's "notifications" section, with search but no tag
 * or day filters. A tap opens NotificationDetailActivity (or the detail pane on two-pane layouts).
 * When the screen was opened from a push (the notification extras are on the intent), that
 * notification's detail opens at once.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.valreren.app.fragment.NotificationDetailFragment;
import com.valreren.app.fragment.NotificationListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class NotificationListActivity extends SearchOnlyListActivity {

    @Override
    protected Fragment getListFragment() {
        return new NotificationListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new NotificationDetailFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        openNotification(getItemId(parent, position));
    }

    protected void openNotification(String notificationId) {
        Intent intent = getDetailIntent(this, NotificationDetailActivity.class);
        intent.putExtra("id", notificationId);
        startActivity(intent);
    }

    /**
     * Opens the notification a push carried, when it is stored, then removes the push extras so a
     * recreation does not open it again.
     */
    private void processNotification(Intent intent) {
        com.valreren.app.service.Notification notification = com.valreren.app.service.Notification.getNotificationFromIntent(intent);
        if (!notification.isEmpty() && notification.notificationId != null
                && valrerenContext.getDatabaseManager().getNotificationRepository().findOneById(notification.notificationId) != null) {
            openNotification(notification.notificationId);
        }
        com.valreren.app.service.Notification.removeExtras(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotification(intent);
    }
}
