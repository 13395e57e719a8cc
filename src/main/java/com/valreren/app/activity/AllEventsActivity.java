/*
 * Lists all events with tag filtering enabled and day filtering disabled, building on the shared
 * list activity. On creation and on each new intent, notifications without an event id are routed
 * to the global notification list. Each resume clears the current event and, when online, starts
 * an event sync whose completion refreshes the list and the tag menu. Tapping an event opens its
 * detail screen by id if a connection exists. A finished redeem-code task opens the detail screen
 * with the code instead.
 */
package com.valreren.app.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.dialog.InsertCodeDialog;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.fragment.AllEventsListFragment;
import com.valreren.app.fragment.AppEventDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class AllEventsActivity extends ValrerenListActivity {

    /**
     * Fragment tag used to find and remove an existing code dialog before a new one is shown.
     */
    private static final String INSERT_CODE_DIALOG = "com.valreren.app.activity.INSERT_CODE_DIALOG";

    InsertCodeDialog insertCodeDialog;

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new AppEventDetailFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processNotifications(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotifications(intent);

        // A new intent resets the search text and filters, so the list is shown unfiltered again.
        getObjectListFragment().textSearch = "";
        getObjectListFragment().filters.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current event is cleared on every resume, because this screen is not tied to a
        // single event.
        valrerenContext.setCurrentAppEvent(null);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    private void processNotifications(Intent intent) {
        Notification notification = Notification.getNotificationFromIntent(intent);
        // Only notifications that carry no event id are redirected. FLAG_ACTIVITY_CLEAR_TOP brings
        // an existing notification list to the top instead of stacking another copy.
        if (!notification.isEmpty() && notification.eventId == null) {
            Intent i = new Intent(this, GlobalNotificationListActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notification.populateIntent(i);
            startActivity(i);
        }
        // Notification extras are stripped from the activity's intent after routing, so the same
        // notification is not routed again from it.
        Notification.removeExtras(getIntent());
    }

    private void showInsertCodeDialog() {
        // Any previous dialog is removed in the same transaction. Adding it to the back stack lets
        // Back dismiss the dialog.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment previous = getFragmentManager().findFragmentByTag(INSERT_CODE_DIALOG);
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        insertCodeDialog = new InsertCodeDialog();
        insertCodeDialog.setApiTaskFragment(apiTaskFragment, false);
        insertCodeDialog.show(transaction, INSERT_CODE_DIALOG);
    }

    @Override
    protected void initIntent(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Only AppEvent items react. Without a connection an alert is shown and nothing opens;
        // otherwise the event id is passed under "id".
        Object obj = arg0.getItemAtPosition(arg2);
        if (obj instanceof AppEvent) {
            if (!Tools.existConnection(this)) {
                UITools.alertUser(this, getString(R.string.error_no_connection), Boolean.TRUE, null, null);
            } else {
                AppEvent event = (AppEvent) obj;
                Intent intent = new Intent(this, AppEventDetailActivity.class);
                intent.putExtra("id", event.id);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onTaskFinished(Integer operation, Object result, ApiException exception) {
        if (exception == null) {
            // On success, task 3 (the sync started in onPostResume) refreshes the list and tag
            // menu, and task 23 opens the detail screen carrying the redeem code from the
            // EventInfoEvent result. Errors are alerted only when the exception asks for it.
            switch (operation) {
                case 3:
                    getObjectListFragment().updateList();
                    initTagMenu();
                    break;
                case 23:
                    Intent i = new Intent(AllEventsActivity.this, AppEventDetailActivity.class);
                    EventInfoEvent event = ((EventInfoEvent) result);
                    i.putExtra("com.valreren.app.fragment.REDEEM_CODE", event.getRedeemCode());
                    startActivity(i);
                    break;
            }
        } else if (exception.mustAlertUser()) {
            UITools.alertUser(this, exception.getMessage(), Boolean.FALSE, null, null);
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after every resume, so returning to the screen re-syncs events when online and
        // warns otherwise.
        if (!Tools.existConnection(this)) {
            UITools.alertUser(this, getString(R.string.error_no_connection), Boolean.TRUE, null, null);
        } else {
            apiTaskFragment.syncEvents();
        }
    }

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getAllEventsSection();
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Passes the event id under the same "id" key used by initIntent.
        AppEvent appEvent = (AppEvent) arg0.getAdapter().getItem(arg2);
        args.putString("id", appEvent.id);
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter adapter = new TagMenuAdapter(this);
        // Tags come from the event repository, with the localized all-tags label passed in.
        adapter.setItems(valrerenContext.getDatabaseManager().getAppEventRepository()
                .getAllTagsForFilter(getString(R.string.all_tags)));
        adapter.notifyDataSetChanged();
        return adapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // No day menu is built, consistent with isDaysEnabled returning false.
        return null;
    }

    @Override
    protected androidx.fragment.app.Fragment getListFragment() {
        return new AllEventsListFragment();
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }
}
