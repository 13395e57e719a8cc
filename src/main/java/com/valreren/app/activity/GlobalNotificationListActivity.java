/*
 * Lists the app's global notifications (those of no event). It runs with no current event and no
 * section of its own: getSection() stays null, so NotificationListFragment shows the global
 * "no items" text, and the list fragment is given the fake global-notifications section of
 * SectionManager for its own lookups.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valreren.app.fragment.NotificationListFragment;
import com.valreren.app.fragment.ValrerenListFragment;
import com.valreren.app.fragment.base.ValrerenBaseFragment;

public class GlobalNotificationListActivity extends NotificationListActivity {

    @Override
    public ValrerenListFragment getObjectListFragment() {
        if (this.listFragment == null) {
            this.listFragment = new NotificationListFragment();
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("SECTION_ID", valrerenContext.getSectionManager().getGlobalNotificationsSection().id);
            fragmentArgs.putString(ValrerenBaseFragment.ARG_CATEGORY_ID, null);
            this.listFragment.setArguments(fragmentArgs);
        }
        return this.listFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(valrerenContext.getSectionManager().getGlobalNotificationsSection().name);
    }

    @Override
    protected void initDetail(AdapterView<?> parent, View view, int position, long id) {
        // The base pane code needs a section; global notifications always open their own screen.
        initIntent(parent, view, position, id);
    }

    @Override
    protected void openNotification(String notificationId) {
        Intent intent = new Intent(this, NotificationDetailActivity.class);
        intent.putExtra("id", notificationId);
        startActivity(intent);
    }
}
