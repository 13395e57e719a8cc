/*
 * Shows the apps stored in the local repository in four sections: the user's apps, current, coming
 * and finished, with a separate single-list layout when the container is private. onCreate picks
 * the layout, attaches one ApiTaskFragment under a tag and wires the click handlers. onResume
 * resets the shared ValrerenContext into global mode, rebuilds every section through updateAppList
 * and, when online, may start an apps fetch whose result comes back through onTaskFinished.
 * Opening an app runs the reverse reset, loads that app's local configs and starts MainActivity
 * with a "load_app" extra. Notification intents reach processNotifications from the end of
 * updateAppList and from onNewIntent, and the isNotificationProccessed flag links that path to
 * onPause and onResume.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.BitmapBorderTransformation;
import com.valreren.app.PermissionCallback;
import com.valreren.app.PermissionManager;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the fragment's listener: the ApiTaskFragment reaches this activity through
 * getApiTaskFragment and reports finished tasks to onTaskFinished.
 */
public class AppListActivity extends FragmentActivity implements ApiTaskFragmentListener, PermissionCallback {

    /**
     * Tag under which the task fragment is looked up before one is created, so a fragment the
     * manager already holds is reused instead of a second one being added.
     */
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";

    /**
     * Process-wide singleton taken from ValrerenContext.getInstance(); every reset, open and
     * notification path in this class changes its state, so its order of calls matters beyond this
     * screen.
     */
    private ValrerenContext valrerenContext;
    private ApiTaskFragment apiTaskFragment;
    private FragmentManager fm;

    private TextView myAppsTitle;
    private HListView myAppsListView;
    private ListView myAppsPrivateListView;
    private View myAppsContainer;

    private TextView currentTitle;
    private HListView currentAppsView;
    private View currentAppsContainer;

    private TextView comingAppsTitle;
    private HListView comingAppsView;
    private View commingAppsContainer;

    private TextView finishedAppsTitle;
    private LinearLayout finishedAppsView;
    private View finishedAppsContainer;

    /**
     * The finished section is built by inflating rows into a LinearLayout, not through an adapter,
     * so no adapter owns this cursor; updateAppList closes the previous one after replacing it,
     * and onResume reads its count when checking for an empty screen offline.
     */
    private Cursor finishedAppsCursor;

    private View searchButton;
    private String searchText;
    private final static int INTERVAL = 30000;
    /**
     * Set by processNotifications once it has started MainActivity, and cleared in onPause; while
     * true, onResume returns before resetting the context.
     */
    private Boolean isNotificationProccessed = false;

    /**
     * Set only in onCreate, for a private container that already has at least one app; onResume
     * returns early for a private container while this is still false.
     */
    private boolean hasAppDownloaded = false;

    /**
     * Acts only when the intent holds a non-empty notification of a valid type whose app row
     * exists and is downloaded. It then runs the same context reset as openApp, without saving
     * last_opened and without finishing. The extras are removed in every case because
     * updateAppList calls this with getIntent() on each rebuild, and a notification left in place
     * would open its app again.
     */
    private void processNotifications(Intent notificationIntent) {
        Notification notification = Notification.getNotificationFromIntent(notificationIntent);

        if (!notification.isEmpty() && notification.hasValidType()) {
            // findOneById returns null when no row has that id, and the null check below then
            // skips the whole block.
            App app = (App) valrerenContext.getDatabaseManager().getAppRepository().findOneById(notification.appId);
            if (app != null && valrerenContext.isAppDownloaded(app.name)) {
                // The preferences object is fetched before the reset, reset in place and set back
                // after doResetContext, so the context keeps this same instance across the reset.
                AppPreferences appPref = this.valrerenContext.getAppPref();

                appPref.reset();
                this.valrerenContext.doResetContext();
                this.valrerenContext.getApiManager().deleteToken();
                this.valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
                this.valrerenContext.resetCheckForUpdates();
                this.valrerenContext.setAppPref(appPref);
                this.valrerenContext.setCurrentAppEvent(null);
                this.valrerenContext.setApp(null);

                // Global mode is switched off before the app's private and public configs are
                // loaded by name, in the same order openApp uses.
                this.valrerenContext.setGlobalMode(false);

                this.valrerenContext.loadLocalPrivateAppConfig(app.name);
                this.valrerenContext.loadLocalPublicAppConfig(app.name);

                Intent intent = new Intent(this, MainActivity.class);

                // The notification copies its own data into the intent before "load_app" is added,
                // so MainActivity receives both the notification fields and the app name.
                notification.populateIntent(intent);

                intent.putExtra("load_app", app.name);

                this.startActivity(intent);
                // Stays true until this activity is paused, so an onResume before then returns
                // early and does not reset the context that was set up for the notification's app.
                this.isNotificationProccessed = true;
            }
        }

        // Remove notification extra information
        Notification.removeExtras(notificationIntent);
    }

    /**
     * Runs four repository queries, binds each result to its section and closes the cursors of the
     * replaced adapters only after the new adapters are set. Every call ends in
     * processNotifications, so a rebuild also handles any notification still on the launch intent.
     */
    private void updateAppList(final String searchText) {
        // Captured before any setAdapter call; closing these cursors first would leave the lists
        // briefly bound to closed cursors. In private mode myAppsListView never gets an adapter,
        // and the null entry is skipped by closeAdapterCursor's instanceof test.
        Object[] oldAdapters = { this.myAppsPrivateListView.getAdapter(), this.myAppsListView.getAdapter(), this.currentAppsView.getAdapter(), this.comingAppsView.getAdapter() };
        Cursor oldFinishedAppsCursor = this.finishedAppsCursor;
        Cursor myApps = this.valrerenContext.getDatabaseManager().getAppRepository().findMyApps();
        Cursor currentApps = this.valrerenContext.getDatabaseManager().getAppRepository().findCurrentApps();
        Cursor commingApps = this.valrerenContext.getDatabaseManager().getAppRepository().findCommingApps();
        this.finishedAppsCursor = this.valrerenContext.getDatabaseManager().getAppRepository().findFinishedApps();
        final ArrayList<App> myAppsArray = new ArrayList<App>();

        // Visibility follows the query's row count, but the private branch just below forces the
        // container to GONE whatever the count.
        if (myApps.getCount() == 0) {
            myAppsContainer.setVisibility(View.GONE);
        } else {
            myAppsContainer.setVisibility(View.VISIBLE);
        }

        // Private containers use the vertical ListView with open and delete buttons; the others
        // use the horizontal list with AppListHorizontalAdapter.
        if (valrerenContext.isContainerPrivate()) {
            MyAppsPrivateAdapter myAppsAdapter = new MyAppsPrivateAdapter(this, myApps, 0);
            myAppsPrivateListView.setAdapter(myAppsAdapter);

            myAppsContainer.setVisibility(View.GONE);
        } else {
            AppListHorizontalAdapter myAppsAdapter = new AppListHorizontalAdapter(this, myApps, 0);
            this.myAppsListView.setAdapter(myAppsAdapter);
        }

        // Hide Current Apps if container is private
        if (!valrerenContext.isContainerPrivate() && currentApps.getCount() != 0) {
            currentAppsContainer.setVisibility(View.VISIBLE);
        } else {
            currentAppsContainer.setVisibility(View.GONE);
        }

        // The adapter is set even when the container is hidden, so after any rebuild
        // currentAppsView has a non-null adapter; onResume depends on that when it calls getCount
        // without a null check.
        AppListHorizontalAdapter2 currentAppsAdapter = new AppListHorizontalAdapter2(this, currentApps, 0);

        this.currentAppsView.setAdapter(currentAppsAdapter);

        // Hide Coming Apps if container is private
        if (!valrerenContext.isContainerPrivate() && commingApps.getCount() != 0) {
            commingAppsContainer.setVisibility(View.VISIBLE);
        } else {
            commingAppsContainer.setVisibility(View.GONE);
        }

        // Coming apps reuse the same adapter class as the user's apps, so a downloaded coming app
        // also shows the delete control.
        AppListHorizontalAdapter comingAppsAdapter = new AppListHorizontalAdapter(this, commingApps, 0);

        this.comingAppsView.setAdapter(comingAppsAdapter);

        // The old cursors are closed only now, after all new adapters are in place.
        for (Object oldAdapter : oldAdapters) {
            closeAdapterCursor(oldAdapter);
        }
        // Null on the first rebuild, when no finished cursor has been kept yet.
        if (oldFinishedAppsCursor != null) {
            oldFinishedAppsCursor.close();
        }

        // Hide Finished Apps if container is private
        if (!valrerenContext.isContainerPrivate() && this.finishedAppsCursor.getCount() != 0) {
            finishedAppsContainer.setVisibility(View.VISIBLE);
        } else {
            finishedAppsContainer.setVisibility(View.GONE);
        }

        // Clears the previous rows so that each rebuild does not append a second copy of the
        // finished list.
        this.finishedAppsView.removeAllViews();

        // The do/while reads the current row before calling moveToNext, so when getCount is above
        // zero it needs the cursor to sit on its first row already. An empty result skips the
        // loop.
        if (this.finishedAppsCursor.getCount() > 0) {
            do {
                final App app = App.getAppFromCursor(this.finishedAppsCursor);

                LayoutInflater inflater = getLayoutInflater();

                // Each finished row is inflated without a parent and without recycling. One view
                // is created per finished app on every rebuild.
                View convertView = inflater.inflate(R.layout.part_detail_list_item_type_7, null);
                TextView name = (TextView)convertView.findViewById(R.id.name);
                TextView dates = (TextView)convertView.findViewById(R.id.dates);
                ImageView icon = (ImageView)convertView.findViewById(R.id.icon);

                name.setText(app.title);

                // One event lookup per row. When no event exists, the dates view keeps whatever
                // text the layout gives it.
                AppEvent appEvent = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);

                if (appEvent != null) {
                    // Both ends are formatted as day/month/year in the event's own timezone and
                    // joined with " - ".
                    dates.setText(DateHelper.formatDate2(getApplicationContext(), appEvent.dateFrom, "dd/MM/yyyy", appEvent.timezone) + " - " + DateHelper.formatDate2(getBaseContext(), appEvent.dateTo, "dd/MM/yyyy", appEvent.timezone));
                }

                // Finished rows show the app's horizontal photo instead of its icon; Picasso loads
                // it asynchronously and fits it to the ImageView.
                Picasso.get().load(app.horizontal_photo_url)
                    .transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit()
                    .into(icon);

                // Each row captures its own final App, so a click opens the details of that row's
                // app by id instead of opening the app.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent i = new Intent(AppListActivity.this, AppDetailActivity.class);
                        i.putExtra("id", app.id);

                        startActivity(i);
                    }
                });

                finishedAppsView.addView(convertView);

            } while (this.finishedAppsCursor.moveToNext());
        }

        // Runs after every rebuild, so a notification on the launch intent is handled once the
        // lists are filled; after the first pass its extras are gone and later calls find an empty
        // notification.
        processNotifications(getIntent());
    }

    /**
     * Only CursorAdapter instances have a cursor to close; a null adapter, a null cursor or an
     * already closed cursor is skipped, so calling this twice on one adapter does no harm.
     */
    private void closeAdapterCursor(Object adapter) {
        if (adapter instanceof CursorAdapter) {
            Cursor cursor = ((CursorAdapter) adapter).getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Saves the open time, resets the shared context to a clean per-app state, loads the app's
     * local configs and hands over to MainActivity. finish removes this list from the back stack.
     */
    private void openApp(App app) {
        // Written to the repository before the reset, so the update does not depend on any context
        // state that the reset clears.
        app.last_opened = new Date();
        this.valrerenContext.getDatabaseManager().getAppRepository().update(app);
        AppPreferences appPref = this.valrerenContext.getAppPref();

        appPref.reset();
        this.valrerenContext.doResetContext();
        this.valrerenContext.getApiManager().deleteToken();
        this.valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
        this.valrerenContext.resetCheckForUpdates();
        this.valrerenContext.setAppPref(appPref);
        this.valrerenContext.setCurrentAppEvent(null);
        this.valrerenContext.setApp(null);

        // Must come before the two config loads, matching the order in processNotifications;
        // onResume switches the mode back to true when this screen shows again.
        this.valrerenContext.setGlobalMode(false);

        this.valrerenContext.loadLocalPrivateAppConfig(app.name);

        this.valrerenContext.loadLocalPublicAppConfig(app.name);

        Intent intent = new Intent(this, MainActivity.class);

        intent.putExtra("load_app", app.name);

        this.startActivity(intent);
        // Finishing here also means onResume does not run again for this instance and undo the app
        // context that was just set up.
        this.finish();
    }

    /**
     * Asks for confirmation with the app's title formatted into the message. Only the positive
     * button starts the uninstall, and its result arrives in onTaskFinished as task 43; the
     * negative button just closes the dialog.
     */
    private void deleteApp(final App app) {
        UITools.alertUser(this, String.format(getString(R.string.apps_uninstall_confirm), app.title), true, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The progress dialog is switched on only for the uninstall; onResume sets
                        // it back to false before the deviceApps call.
                        apiTaskFragment.setShowDialog(true);
                        apiTaskFragment.uninstallApp(app.name);
                    }

                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }

                }
        );
    }

    /**
     * Starts MainActivity with no "load_app" extra and without finishing, so this list stays
     * beneath it and onResume resets the context when the user returns.
     */
    public void codeActivity(View view) {
        Intent intent = new Intent(AppListActivity.this, MainActivity.class);
        AppListActivity.this.startActivity(intent);
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return this.apiTaskFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The checks below run before any layout is set, so an early finish or redirect never
        // inflates this screen.
        super.onCreate(savedInstanceState);

        this.valrerenContext = ValrerenContext.getInstance();

        if (this.valrerenContext.isSingleApp()){
            // The return stops the rest of onCreate after finish; onResume checks isSingleApp
            // again and finishes there too.
            finish();
            return;
        }

        this.valrerenContext.codeOfTheDeathGlobalModeTrue();

        // If container is private and has no apps, go to main activity
        if (this.valrerenContext.isContainerPrivate()) {

            this.valrerenContext.codeOfTheDeathGlobalModeTrue();

            // Only the count is needed, so the cursor is closed at once. With zero apps a private
            // container goes straight to MainActivity and this screen ends.
            Cursor appsCursor = this.valrerenContext.getDatabaseManager().getAppRepository().findMyApps();
            int appsCount = appsCursor.getCount();
            appsCursor.close();

            if (appsCount == 0) {
                Intent intent = new Intent(this, MainActivity.class);
                this.startActivity(intent);
                this.finish();
                return;
            } else {
                hasAppDownloaded = true;
            }
        }

        getResources();

        ValrerenContext.default_locale = this.valrerenContext.getOriginalAndGenuineAwesomeLocale();

        // If container is private, set a specific layout for app list
        if (valrerenContext.isContainerPrivate()) {
            // Views that are dereferenced below without a null check (the three horizontal lists,
            // the finished layout, the search button and the list containers) must exist in both
            // layouts; the code button and the section icons are checked and may be missing.
            setContentView(R.layout.activity_app_list_private);
        } else {
            setContentView(R.layout.activity_app_list);
        }

        // FragmentManager
        fm = getSupportFragmentManager();

        // Api Task fragment
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // A new fragment starts with its progress dialog off. commit schedules the add rather than
        // running it at once, while the field holds the instance straight away.
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        myAppsContainer = this.findViewById(R.id.myAppsContainer);
        myAppsTitle = (TextView)this.findViewById(R.id.my_apps_title);
        myAppsListView = (HListView)this.findViewById(R.id.my_apps);
        myAppsPrivateListView = (ListView)this.findViewById(R.id.my_apps_private);

        // Tapping one of the user's apps opens it rather than showing details.
        myAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // CursorAdapter.getItem moves the shared cursor to the position and returns it, so
                // the row must be read before anything else moves that cursor.
                Cursor appCursor = (Cursor)((CursorAdapter) arg0.getAdapter()).getItem(position);

                App tmpApp = App.getAppFromCursor(appCursor);
                // The app is reloaded by id so that openApp updates a full repository object
                // rather than the one built from the list cursor.
                App app = (App) valrerenContext.getDatabaseManager().getAppRepository().findOneById(tmpApp.id);

                openApp(app);
            }
        });

        this.currentAppsContainer = this.findViewById(R.id.currentAppsContainer);
        this.currentTitle = (TextView)this.findViewById(R.id.current_apps_title);
        this.currentAppsView = (HListView)this.findViewById(R.id.current_apps);

        // Current and coming apps open their detail screen by id instead of loading the app.
        this.currentAppsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Cursor appCursor = (Cursor)((CursorAdapter) arg0.getAdapter()).getItem(position);
                final App app = App.getAppFromCursor(appCursor);

                final Intent i = new Intent(AppListActivity.this, AppDetailActivity.class);
                i.putExtra("id", app.id);
                AppListActivity.this.startActivity(i);
            }
        });

        this.commingAppsContainer = this.findViewById(R.id.commingAppsContainer);
        this.comingAppsTitle = (TextView)this.findViewById(R.id.coming_apps_title);
        this.comingAppsView = (HListView)this.findViewById(R.id.coming_apps);
        this.comingAppsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Cursor appCursor = (Cursor)((CursorAdapter) arg0.getAdapter()).getItem(position);
                final App app = App.getAppFromCursor(appCursor);

                final Intent i = new Intent(AppListActivity.this, AppDetailActivity.class);
                i.putExtra("id", app.id);
                AppListActivity.this.startActivity(i);
            }
        });

        this.finishedAppsContainer = this.findViewById(R.id.finishedAppsContainer);
        this.finishedAppsTitle = (TextView)this.findViewById(R.id.finished_apps_title);
        this.finishedAppsView = (LinearLayout)this.findViewById(R.id.finished_apps);

        Button bCode = (Button) this.findViewById(R.id.codeButton);

        // Private containers relabel the code button with the private app code text; the button is
        // styled and given 15dp side padding only when the layout has one.
        if(bCode != null){
            if (valrerenContext.isContainerPrivate()) {
                bCode.setText(R.string.private_app_code);
            }

            UITools.storeButton(bCode, this, 5, 15);
            bCode.setPadding(Tools.dpToPx(this, 15), Tools.dpToPx(this, 0), Tools.dpToPx(this, 15), Tools.dpToPx(this, 0));
        }

        this.searchButton = this.findViewById(R.id.searchButton);
        // The click listener is set before the private check, so the button stays wired even when
        // it is hidden below.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppListActivity.this, AppSearchActivity.class);
                AppListActivity.this.startActivity(intent);
            }
        });

        // The search button is hidden for a private container; in the other branch it is styled
        // only after a null check.
        if (valrerenContext.isContainerPrivate()) {
            this.searchButton.setVisibility(View.GONE);
        } else {
            if (this.searchButton != null) {
                // Outlined in the button color, so it stands apart from the filled code button beside it.
                UITools.storeButtonInverse(this.searchButton, this, 5, 15);
                this.searchButton.setPadding(Tools.dpToPx(this, 15), 0, Tools.dpToPx(this, 15), 0);
            }
        }

        // The four section icons are tinted with the app button colour, and any of them may be
        // missing from the layout. Color.parseColor throws on a colour string it cannot parse.
        ImageView eventMyAppsIcon = (ImageView)this.findViewById(R.id.event_my_apps_icon);
        if (eventMyAppsIcon != null) {
            Tools.applyColor(eventMyAppsIcon, Color.parseColor(valrerenContext.getAppButtonColor()));
        }
        ImageView eventAppsInProgressIcon = (ImageView)this.findViewById(R.id.event_apps_in_progress_icon);
        if (eventAppsInProgressIcon != null) {
            Tools.applyColor(eventAppsInProgressIcon, Color.parseColor(valrerenContext.getAppButtonColor()));
        }
        ImageView eventAppsComingIcon = (ImageView)this.findViewById(R.id.event_apps_coming_icon);
        if (eventAppsComingIcon != null) {
            Tools.applyColor(eventAppsComingIcon, Color.parseColor(valrerenContext.getAppButtonColor()));
        }
        ImageView eventAppsFinishedIcon = (ImageView)this.findViewById(R.id.event_apps_finished_icon);
        if (eventAppsFinishedIcon != null) {
            Tools.applyColor(eventAppsFinishedIcon, Color.parseColor(valrerenContext.getAppButtonColor()));
        }

        // The request code 113 comes back through onPermissionGranted, which takes no action for
        // it.
        PermissionManager.requestPostPermission(this, 113);
    }

    /**
     * Horizontal row adapter for the user's apps outside a private container and for coming apps.
     * newView builds a type_6 row and its holder once, and bindView fills the recycled row for
     * each cursor position.
     */
    private class AppListHorizontalAdapter extends CursorAdapter {

        private ArrayList<App> apps;

        /**
         * Stored in the row's tag by newView, so bindView reaches the child views without calling
         * findViewById on every bind.
         */
        private class ViewHolder {
            public TextView name;
            public TextView dates;

            public ImageView icon;

            public Button open;
            public Button download;
            public View delete;
        }

        public AppListHorizontalAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        /**
         * Views are recycled, so every field set here must be set on each bind. The dates text is
         * cleared when no event exists, so a recycled row does not keep the dates of an earlier
         * app.
         */
        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder)convertView.getTag();

            final App app = App.getAppFromCursor(cursor);

            holder.name.setText(app.title);

            AppEvent appEvent = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);

            if (appEvent != null) {
                holder.dates.setText(DateHelper.formatDate2(getApplicationContext(), appEvent.dateFrom, "dd/MM/yyyy", appEvent.timezone) + " - " + DateHelper.formatDate2(getBaseContext(), appEvent.dateTo, "dd/MM/yyyy", appEvent.timezone));
            } else {
                holder.dates.setText("");
            }

            // Check if app exists in database and is downloaded
            if (valrerenContext.isAppDownloaded(app.name)) {
                holder.delete.setVisibility(View.VISIBLE);

                // The listener is replaced on every bind so it captures this row's app rather than
                // the app of an earlier row that used this view.
                holder.delete.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            deleteApp(app);
                        }

                        // Returning true consumes every event of the gesture, including
                        // ACTION_DOWN, so the later ACTION_UP reaches this listener and starts the
                        // delete confirmation.
                        return true;
                    }
                });
            } else {
                // A row recycled from a downloaded app keeps its old touch listener, but hiding
                // the view stops it from getting touches.
                holder.delete.setVisibility(View.GONE);
            }

            Picasso.get().load(app.icon)
                    .transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit()
                    .into(holder.icon);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.part_detail_list_item_type_6, null);

            ViewHolder holder = new ViewHolder();

            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.dates = (TextView)convertView.findViewById(R.id.dates);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.delete = convertView.findViewById(R.id.deleteButton);

            convertView.setTag(holder);

            return convertView;
        }

    }

    /**
     * Row adapter for the current section with the type_8 layout, adding the organiser and a top
     * photo. Its dates text is cleared when no event exists, so a recycled row does not keep
     * another app's dates.
     */
    private class AppListHorizontalAdapter2 extends CursorAdapter {

        private ArrayList<App> apps;

        private class ViewHolder {
            public TextView name;
            public TextView organizator;
            public TextView dates;

            public ImageView icon;
            public ImageView image_app_top;

            public Button open;
            public Button download;
        }

        public AppListHorizontalAdapter2(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder)convertView.getTag();

            final App app = App.getAppFromCursor(cursor);

            holder.name.setText(app.title);
            holder.organizator.setText(app.organizer);

            AppEvent appEvent = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);

            if (appEvent != null) {
                holder.dates.setText(DateHelper.formatDate2(getApplicationContext(), appEvent.dateFrom, "dd/MM/yyyy", appEvent.timezone) + " - " + DateHelper.formatDate2(getBaseContext(), appEvent.dateTo, "dd/MM/yyyy", appEvent.timezone));
            } else {
                holder.dates.setText("");
            }

            Picasso.get().load(app.icon)
                    .transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit()
                    .into(holder.icon);

            // A second Picasso load into its own ImageView, so the icon and the top photo load
            // independently of each other.
            Picasso.get().load(app.horizontal_photo_url)
                .transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit()
                .into(holder.image_app_top);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.part_detail_list_item_type_8, null);

            ViewHolder holder = new ViewHolder();

            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.organizator = (TextView)convertView.findViewById(R.id.organizator);
            holder.dates = (TextView)convertView.findViewById(R.id.dates);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.image_app_top = (ImageView)convertView.findViewById(R.id.image_app_top);

            convertView.setTag(holder);

            return convertView;
        }

    }

    /**
     * Minimal row adapter with only the title and icon, built from the type_9 layout.
     */
    private class AppListHorizontalAdapter3 extends CursorAdapter {
        private ArrayList<App> apps;

        private class ViewHolder {
            public TextView name;

            public ImageView icon;
        }

        public AppListHorizontalAdapter3(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder)convertView.getTag();

            final App app = App.getAppFromCursor(cursor);

            holder.name.setText(app.title);

            Picasso.get().load(app.icon)
                    .transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit()
                    .into(holder.icon);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.part_detail_list_item_type_9, null);

            ViewHolder holder = new ViewHolder();

            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);

            convertView.setTag(holder);

            return convertView;
        }

    }

    /**
     * Vertical row adapter used for the user's apps in a private container. Each row has its own
     * open and delete buttons instead of relying on list item clicks.
     */
    private class MyAppsPrivateAdapter extends CursorAdapter {

        private ArrayList<App> apps;

        private class ViewHolder {
            public TextView name;
            public TextView dates;
            public TextView organizator;

            public ImageView icon;
            public ImageView image_app_top;

            public Button open;
            public Button delete;
        }

        public MyAppsPrivateAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder)convertView.getTag();

            final App app = App.getAppFromCursor(cursor);

            holder.name.setText(app.title);
            holder.organizator.setText(app.organizer);

            AppEvent appEvent = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);

            if (appEvent != null) {
                // Uses a two-digit year, unlike the horizontal rows, and colours the dates with
                // the app button colour.
                holder.dates.setText(DateHelper.formatDate2(getApplicationContext(), appEvent.dateFrom, "dd/MM/yy", appEvent.timezone) + " - " + DateHelper.formatDate2(getBaseContext(), appEvent.dateTo, "dd/MM/yy", appEvent.timezone));
                holder.dates.setTextColor(Color.parseColor(valrerenContext.getAppButtonColor()));
            } else {
                holder.dates.setText("");
            }

            Picasso.get().load(app.icon)
                    .transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit()
                    .into(holder.icon);

            Picasso.get().load(app.horizontal_photo_url)
                    .transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit()
                    .into(holder.image_app_top);

            // The buttons are styled and their listeners replaced on every bind, so each recycled
            // row acts on the app it currently shows.
            UITools.storeButton(holder.open, context, 6, 5);
            holder.open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reloads the app by id before opening it, matching the list click handler in
                    // onCreate.
                    openApp((App) valrerenContext.getDatabaseManager().getAppRepository().findOneById(app.id));
                }
            });
            UITools.storeButtonInverse(holder.delete, context, 6, 5);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    deleteApp(app);
                }
            });

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.part_detail_list_item_my_apps_private, null);

            ViewHolder holder = new ViewHolder();

            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.organizator = (TextView)convertView.findViewById(R.id.organizator);
            holder.dates = (TextView)convertView.findViewById(R.id.dates);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.image_app_top = (ImageView)convertView.findViewById(R.id.image_app_top);
            holder.open = (Button)convertView.findViewById(R.id.open);
            holder.delete = (Button)convertView.findViewById(R.id.delete);

            convertView.setTag(holder);

            return convertView;
        }
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException exception) {
        // Only task ids 40 and 43 are handled; results of any other task, including deviceApps
        // from onResume, are ignored here.
        switch (taskId) {
            // Apps list task
            case 40:

                // The lists are rebuilt only for a successful, non-null result; on an error or a
                // null result they keep their current content.
                if (exception == null && result != null) {
                    this.updateAppList(this.searchText);
                }

                break;

            // Uninstall app task
            case 43:

                // After a successful uninstall a private container counts its apps again: if none
                // are left it moves to MainActivity and finishes, and otherwise, like any other
                // container, it rebuilds the lists.
                if (exception == null) {
                    this.valrerenContext.codeOfTheDeathGlobalModeTrue();

                    if (this.valrerenContext.isContainerPrivate()) {
                        Cursor appsCursor = this.valrerenContext.getDatabaseManager().getAppRepository().findMyApps();
                        int appsCount = appsCursor.getCount();
                        appsCursor.close();

                        if (appsCount == 0) {
                            Intent intent = new Intent(this, MainActivity.class);
                            this.startActivity(intent);
                            this.finish();
                            return;
                        } else {
                            this.updateAppList(this.searchText);
                        }
                    } else {
                        this.updateAppList(this.searchText);
                    }
                }

                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotifications(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // Clearing the flag here lets the next onResume, after returning from MainActivity, run
        // its full reset and rebuild.
        super.onPause();
        // A notification handled before this pause has already opened its app.
        this.isNotificationProccessed = false;
    }

    @Override
    protected void onResume() {
        // The update dialog is offered before the single-app check, so it can appear even when
        // this screen is about to finish.
        super.onResume();

        if (this.valrerenContext.canShowUpdateAvailable()) {
            this.valrerenContext.showUpdateDialog(this);
        }

        if (this.valrerenContext.isSingleApp()) {
            finish();
            return;
        }
        // A private container that did not record a downloaded app in onCreate skips the reset,
        // the rebuild and the deviceApps call.
        if (this.valrerenContext.isContainerPrivate() && !hasAppDownloaded) {
            return;
        }

        if (this.isNotificationProccessed) {
            // Don't trigger anything else. Return.
            return;
        }

        // While a fragment task is running, the reset and rebuild are skipped; only the deviceApps
        // call at the end still runs when online.
        if (this.apiTaskFragment.isTaskRunning()) {
        } else {
            // Outside global mode an app context is active, so the current user is saved before
            // the user manager is reset ahead of the context reset.
            if (!this.valrerenContext.isGlobalMode()) {
                User userData = this.valrerenContext.getUserManager().getUser();

                // Save the user before resetting everything
                this.valrerenContext.getUserManager().saveUser(userData);

                // Reset UserManager
                this.valrerenContext.resetUserManager();
            }

            // The same reset sequence as openApp, except that it ends in global mode, the state
            // this list screen works in.
            AppPreferences appPref = this.valrerenContext.getAppPref();

            appPref.reset();
            this.valrerenContext.doResetContext();
            this.valrerenContext.getApiManager().deleteToken();
            this.valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
            this.valrerenContext.resetCheckForUpdates();
            this.valrerenContext.setAppPref(appPref);
            this.valrerenContext.setCurrentAppEvent(null);
            this.valrerenContext.setApp(null);

            this.valrerenContext.setGlobalMode(true);

            // Read after the reset, so the URL comes from the context state after doResetContext.
            String appsUrl = this.valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");

            // The lists are built from local data first, so they show before any network fetch has
            // finished; a successful fetch rebuilds them again through task 40.
            this.updateAppList(this.searchText);

            if (Tools.existConnection(this)) {
                // isTimeToUpdateApps limits how often the fetch starts. The next update time is
                // recorded as soon as the task starts, not when it ends, and the dialog flag is
                // turned back off right after.
                if (this.valrerenContext.isTimeToUpdateApps()) {
                    this.apiTaskFragment.setShowDialog(true);
                    this.apiTaskFragment.apps(appsUrl);
                    this.valrerenContext.updateTimeToUpdateApps();
                    this.apiTaskFragment.setShowDialog(false);
                }
            } else {
                // Both lists of the user's apps need a null check because only one of them gets an
                // adapter, depending on the container. The current and coming adapters were just
                // set by updateAppList. The alert appears only when every section is empty and
                // there is no connection.
                if ((this.myAppsPrivateListView.getAdapter() == null || this.myAppsPrivateListView.getAdapter().getCount() == 0) &&
                        (this.myAppsListView.getAdapter() == null || this.myAppsListView.getAdapter().getCount() == 0) &&
                        this.currentAppsView.getAdapter().getCount() == 0 &&
                        (this.finishedAppsCursor == null || this.finishedAppsCursor.getCount() == 0) &&
                        this.comingAppsView.getAdapter().getCount() == 0) {
                    UITools.alertUser(this,getString(R.string.error_no_connection), true,new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The retry button runs onResume again, which rebuilds the lists and
                            // checks the connection once more.
                            onResume();
                        }

                    }, null, "retry");
                }
            }
        }

        // Runs after both branches whenever the device is online, even when a task was already
        // running, with the progress dialog off.
        if (Tools.existConnection(this)) {
            this.apiTaskFragment.setShowDialog(false);
            this.apiTaskFragment.deviceApps();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

}
