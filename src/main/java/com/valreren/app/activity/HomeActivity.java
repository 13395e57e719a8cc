/*
 * Builds the home dashboard for the current event and keeps it up to date while the screen is in
 * front. On every resume it rebuilds the grid of section tiles sorted by position, fills the
 * horizontal sponsor strip and loads the event logo. After the first layout pass it sizes the
 * tiles and applies the separator and pressed-state backgrounds. An Otto subscriber, registered in
 * onResume and unregistered in onPause, refreshes tile badges through per-section runnables kept
 * in sectionsRunnable. Notification-tray intents, handled in onCreate and onNewIntent, switch the
 * current event and open message or notification lists. For a logged user, onResume also reports
 * locally read notification ids to the server and, on success, marks them read in the local
 * database.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.AppUtils;
import app.common.DatabaseHelper2;
import app.common.Logger;
import app.common.RequestManager;

import request.MarkNotificationsReadRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valreren.app.PermissionCallback;
import com.valreren.app.PermissionManager;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.SponsorHomeListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.event.RenderMenuListEvent;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.next.meetings.AskForMeetingAvailabilityActivity;
import com.valreren.app.next.response.ResponseInterface;
import com.valreren.app.oauth.Token;
import com.valreren.app.ui.widget.CustomSwipeToRefresh;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;

import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends ValrerenDrawerActivity implements SwipeRefreshLayout.OnRefreshListener, PermissionCallback {
    /**
     * Intent extra key for the section id passed to the message and notification list screens
     * opened from notifications.
     */
    public static final String SECTION_ID="section_id";
    public static final String SECTION_TYPE = "section_type";

    public static final String EXTRA_CATEGORY_ID = "com.valreren.app.activity.HomeActivity.CATEGORY_ID";

    protected ImageView logoView;
    protected GridView gridView;

    /**
     * A single subscriber instance is kept so the same object can be registered with the bus in
     * onResume and unregistered in onPause.
     */
    HomeActivityListener homeActivityListener = new HomeActivityListener();
    /**
     * Badge refreshers keyed by section type, filled by renderDashBoardItems. A later tile with
     * the same type replaces the earlier entry, and each render overwrites entries by type without
     * clearing the map.
     */
    HashMap<String,Runnable> sectionsRunnable = new HashMap<>();
    CustomSwipeToRefresh swipeRefreshLayout;
    HListView sponsorsListView;
    ScrollView scrollView;
    LinearLayout tableLayout;

    /**
     * When set, meeting availability is checked on the next resume of a logged user.
     */
    public static boolean checkMeetings;

    /**
     * Set to false in onResume and to true after each global layout callback, so the tile styling
     * in renderDashBoardItems runs only on the first layout pass after a resume.
     */
    private boolean isRenderDashBoard = false;

    /**
     * Shows a yes/no dialog. Yes sends an attend request for the current event through
     * apiTaskFragment, and the outcome arrives in onTaskFinished. No leaves everything unchanged.
     */
    private void askForAttendee() {
        UITools.alertUser(this,
                getString(R.string.ask_attend_to_event),
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apiTaskFragment.eventAttend(valrerenContext.getCurrentAppEvent());
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });
    }

    /**
     * Returns early for single-event apps whose users become attendees on registration. For a
     * logged user opening the current event for the first time, it offers to attend only if the
     * event has an attendees section and the user is not yet an attendee. It then records the
     * event as opened, so the prompt appears at most once per event.
     */
    private void checkFirstOpenEvent() {
        User u = valrerenContext.getUserManager().getUser();

        if (!valrerenContext.isMultiEvent()
                && valrerenContext.getApp().usersAttendToEventWhenRegistering){
            return;
        }

        if (u.getLogged()){
            if (valrerenContext.getCurrentAppEvent() != null && u.isFirstOpenEvent(valrerenContext.getCurrentAppEvent())) {
                if (existsAttendeeSection() && !u.isAttendEvent(valrerenContext.getCurrentAppEvent())) {
                    askForAttendee();
                }
                u.setFirstOpenEvent(valrerenContext.getCurrentAppEvent());
            }
        }

    }

    /**
     * True only when there is a current event and the section repository finds an "attendees"
     * section for its id.
     */
    private boolean existsAttendeeSection() {
        AppEvent currentAppEvent = valrerenContext.getCurrentAppEvent();
        if (currentAppEvent != null){
            return valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("attendees", currentAppEvent.id) != null;
        }
        return false;
    }

    private int getNbItems(){
        // Tiles per dashboard row come from an integer resource, so the count can differ between
        // resource configurations. The layout pass later divides the row width by it.
        return getResources().getInteger(R.integer.nb_items_dashboard);
    }

    /**
     * Otto subscriber. Message, comment and notification events refresh every badge only when they
     * report unread or new items. A sync-check event just stops the pull-to-refresh spinner.
     */
    private class HomeActivityListener {

        @Subscribe
        public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent event) {
            if (event.hasNotReadMessages()) {
                updateBadges();
            }
        }

        @Subscribe
        public void onNewCommentsEvent(NewCommentsEvent event) {
            if (event.getNbComments() > 0) {
                updateBadges();
            }
        }

        @Subscribe
        public void onSynCheckEvent(SynCheckEvent event) {
            // Ends the spinner that onRefresh left running while the update check was in progress.
            swipeRefreshLayout.setRefreshing(false);
        }

        @Subscribe
        public void onSynCheckNotificationEvent(SynCheckNotificationEvent event) {
            if (event.getNbNotifications() > 0) {
                updateBadges();
            }
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar stays hidden; the logo tapped in the dashboard opens the drawer instead.
        getSupportActionBar().hide();

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));
        swipeRefreshLayout = (CustomSwipeToRefresh) findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(this);
        UITools.configureSwipeRefresh(this, swipeRefreshLayout);

        // Check if we are coming from notification tray
        this.processNotifications(getIntent());

        // Force a password change when it is required
        if (valrerenContext.isForceChangePassword()){
            // The password screen is started on top of home, which stays underneath in the back
            // stack.
            Intent changePasswordIntent = new Intent(this, ForceChangePassword.class);
            startActivity(changePasswordIntent);
        }

        PermissionManager.requestPostPermission(this, 113);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so the options menu is empty.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.processNotifications(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with register in onResume, so badge updates are handled only while the screen is
        // in the foreground.
        unregister(homeActivityListener);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume has rendered the dashboard, so the attend prompt is shown over the
        // finished screen.
        checkFirstOpenEvent();
    }

    @Override
    public void onRefresh() {
        // Without a current event the spinner is stopped and nothing is checked. Otherwise the
        // spinner stops when a SynCheckEvent arrives.
        if (valrerenContext.getCurrentAppEvent() == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // The reset is called with the current event id before checkForUpdate, so each pull starts
        // a new check for that event.
        valrerenContext.resetCheckForUpdates(valrerenContext.getCurrentAppEvent().id);
        valrerenContext.checkForUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag lets the layout listener added by renderDashBoardItems style the tiles
        // that are about to be rebuilt.
        this.isRenderDashBoard = false;
        register(homeActivityListener);
        this.renderDashBoardItems();
        // Each resume returns the dashboard to its top.
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        if (valrerenContext.getCurrentAppEvent() != null) {
            // The double-brace map is an anonymous HashMap subclass holding the app id and current
            // event id for the "home" page log.
            FlurryTools.pageLogEvent("home", new HashMap<String, String>() {{
                put("app_id", ValrerenContext.getInstance().getApp().id);
                put("app_event",  valrerenContext.getCurrentAppEvent().id);
            }});
        }

        if (valrerenContext.canShowUpdateAvailable()) {
            // Check if there is an update available
            valrerenContext.showUpdateDialog(this);
        }

        if (this.userIsLogged()){
            DatabaseHelper2 databaseHelper2 = DatabaseHelper2.getInstance(valrerenContext.getContext(), AppUtils.getDatabaseName());
            try {
                // Ids of notifications read on this device. When the list is empty no request is
                // sent.
                ArrayList<Integer> readNotificationsIds = databaseHelper2.getReadNotificationIds();
                if (readNotificationsIds.size() > 0) {
                    // Fetching the global token can throw ApiException or IOException. Both are
                    // caught below, and then no request is queued.
                    Token accessToken = valrerenContext.getApiManager().getClient().getGlobalAccessToken();

                    RequestManager.getInstance(valrerenContext.getContext().getApplicationContext()).addToRequestQueue(new MarkNotificationsReadRequest(
                            valrerenContext.getAppPref().getApiUrl(),
                            accessToken.getAccessToken(),
                            readNotificationsIds,
                            new Response.Listener<ResponseInterface>() {
                                @Override
                                public void onResponse(ResponseInterface response) {
                                    try {
                                        // On success, sets isRead to true for exactly the ids that
                                        // were sent, deletes every NotificationStatus row, and
                                        // posts RenderMenuListEvent so the menu redraws its
                                        // counts. A database error here is only printed.
                                        UpdateBuilder<Notification, ?> ub = databaseHelper2.getDao(Notification.class).updateBuilder();
                                        ub.updateColumnValue("isRead", true).where().in("_id", readNotificationsIds);
                                        ub.update();
                                        databaseHelper2.getDao(NotificationStatus.class).deleteBuilder().delete();
                                        ValrerenApplication.bus.post(new RenderMenuListEvent());
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On failure only a log line is written; neither local table
                                    // is changed.
                                    Logger.logError("error migration notifications as read");
                                }
                            }));
                }
            } catch (SQLException | ApiException | IOException e) {
                e.printStackTrace();
            }

            // The static flag is consumed once: it is cleared right after the availability check,
            // so later resumes skip it until it is set again.
            if (HomeActivity.checkMeetings) {
                // Check for meetings availability when it was requested
                AskForMeetingAvailabilityActivity.launchIfAvailable(this);
                HomeActivity.checkMeetings = false;
            }
        }
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException error) {
        // Errors are ignored. On success only task id 16 shows the registration alert, built with
        // the application context.
        if (error==null){
            switch (taskId){
                case 16:
                    UITools.alertUser(getApplicationContext(), getString(R.string.attendee_registered_event_success), false, null, null);
                    break;
            }
        }
    }

    /**
     * Reads a notification from the intent's extras. When it has content, it first makes the
     * notification's event current and then opens the screen for its item type. Types other than 1
     * and 2 only switch the event.
     */
    private void processNotifications(Intent intent) {
        // Check if we are coming from notification tray
        com.valreren.app.service.Notification notification = com.valreren.app.service.Notification.getNotificationFromIntent(intent);

        if (!notification.isEmpty()) {
            AppEvent appEvent = valrerenContext.getCurrentAppEvent();

            if(notification.eventId != null) {
                // The event looked up by id replaces the current one even if the lookup returns
                // null. Without an event id the current event is kept.
                appEvent = valrerenContext.getDatabaseManager().getAppEventRepository().findOneById(notification.eventId);
            }
            // Notifications are by event, so we should change current app event
            valrerenContext.setCurrentAppEvent(appEvent);

            Section section;
            Intent i;
            switch (notification.getItemType()) {
                // Type 1 opens message threads; the section id is passed only when the event has a
                // messages section.
                case 1:
                    i = new Intent(this, MessagesThreadListActivity.class);
                    if (appEvent != null) {
                        section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("messages", appEvent.id);
                        if (section != null) {
                            i.putExtra(SECTION_ID, section.id);
                        }
                    }
                    notification.populateIntent(i);
                    startActivity(i);
                    break;
                case 2:
                    // A missing or empty event id marks a global notification, which opens the
                    // global list with the global notifications section. Otherwise the event's
                    // list opens only when that event has a "notifications" section; without one,
                    // nothing is started.
                    if (notification.eventId == null || notification.eventId.equals("")) {
                        i = new Intent(this, GlobalNotificationListActivity.class);
                        Section globalNotification = valrerenContext.getSectionManager().getGlobalNotificationsSection();
                        i.putExtra(SECTION_ID, globalNotification.id);
                        notification.populateIntent(i);
                        startActivity(i);
                    } else {
                        i = new Intent(this, NotificationListActivity.class);
                        section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("notifications", notification.eventId);
                        if (section != null) {
                            i.putExtra(SECTION_ID, section.id);
                            notification.populateIntent(i);
                            startActivity(i);
                        }
                    }
                    break;
            }
        }

        // Remove the notification extras from the intent
        com.valreren.app.service.Notification.removeExtras(intent);
    }

    /**
     * Each runnable recounts the pending items for its section and shows or hides its badge.
     * Iteration order follows the hash map and does not matter, since each runnable touches only
     * its own tile.
     */
    private void updateBadges() {
        for (Map.Entry<String, Runnable> entry : sectionsRunnable.entrySet()) {
            entry.getValue().run();
        }
    }

    /**
     * Rebuilds the whole dashboard on each resume: click handling for the logo, the sponsor strip,
     * the logo image, and the tile rows. It then queues the layout pass that sizes and styles the
     * tiles.
     */
    private void renderDashBoardItems(){

        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        SectionManager sm = this.valrerenContext.getSectionManager();

        // Without a current event nothing is built, and views from an earlier render are left as
        // they were.
        if (appEvent == null) return;

        logoView = (ImageView) findViewById(R.id.logo);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigationDrawerFragment.toggleDrawer();
            }
        });

        tableLayout = (LinearLayout) findViewById(R.id.sections_list);
        tableLayout.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));
        sponsorsListView = (HListView) findViewById(R.id.sponsors_list);
        SponsorHomeListAdapter sponsorHomeListAdapter = new SponsorHomeListAdapter(this);
        // Sponsors for the event's home, ordered according to the event's setting. The strip is
        // hidden when the adapter has no items.
        sponsorHomeListAdapter.setItems(valrerenContext.getDatabaseManager().getSponsorRepository().getAllForHome(appEvent.id, appEvent.isShowSponsorsOrderedAtHome()));
        if (sponsorHomeListAdapter.getCount()==0){
            sponsorsListView.setVisibility(View.GONE);
        }
        sponsorsListView.setAdapter(sponsorHomeListAdapter);
        sponsorHomeListAdapter.notifyDataSetChanged();

        String logoUrl = appEvent.appLogo;
        BitmapCacheTask logoTask = new BitmapCacheTask(this, logoView, logoUrl, valrerenContext.getCurrentAppEvent().id);

        // The download task runs on the shared thread pool only when the logo is not already
        // cached.
        if (!logoTask.isCached()) {
            logoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Old tiles are removed first, because this method runs again on every resume.
        tableLayout.removeAllViews();
        List<Section> sections = this.valrerenContext.getSectionManager().getAllDashBoardSections();
        List<Section> visibleSections = new ArrayList<>();
        // In debug mode every dashboard section is kept; otherwise only sections that map to an
        // activity.
        for (Section section : sections) {
            if (this.valrerenContext.isDebugMode() || section.getActivityByType() != null) {
                visibleSections.add(section);
            }
        }

        // Sorts by ascending position. Collections.sort is stable, so sections with equal
        // positions keep the order the section manager returned.
        Collections.sort(visibleSections, new Comparator<Section>() {
            @Override
            public int compare(Section o1, Section o2) {
                if (o1.position < o2.position) return -1;
                else if (o1.position > o2.position) return 1;
                return 0;
            }
        });

        int index = 0;
        int cont = 0;
        int itemsPerRow = this.getNbItems();
        ViewGroup tableRow = null;
        for (final Section section : visibleSections) {
            // index counts every visible section, including those skipped below; if the last
            // section is skipped, the trailing partial row is added after the loop.
            index++;
            // Sections with a negative position or of type "home" get no tile. The activity check
            // repeats the filter above, so it removes nothing further.
            if (section.position >= 0 && !section.type.equals("home")
                    && (this.valrerenContext.isDebugMode() || section.getActivityByType() != null)) {

                // A new row, styled through the homeSectionRow attribute, starts whenever cont is
                // 0; otherwise tiles go into the current row.
                tableRow = cont == 0 ? new LinearLayout(this, null, R.attr.homeSectionRow) : tableRow;

                View child = getLayoutInflater().inflate(R.layout.list_item_home, null);

                TextView badge = (TextView) child.findViewById(R.id.badge);
                // Each badge gets a drawable created from the badge resource's constant state,
                // which is then filled with the theme badge color.
                GradientDrawable background = (GradientDrawable) ((GradientDrawable) getResources().getDrawable(R.drawable.part_drawer_menu_item_bar_badge_background)).getConstantState().newDrawable();
                background.setColor(Color.parseColor(ColorFaker.PartDrawermenuItemBarBadgeBackgroundColor()));
                badge.setBackgroundDrawable(background);

                // The fixed 100dp height is only provisional: the layout pass replaces both width
                // and height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Tools.dpToPx(this, 100), 0);
                child.setLayoutParams(params);

                TextView title = (TextView) child.findViewById(R.id.name);
                // Single-word names are limited to one line; any other name may wrap to two.
                int maxLines = Tools.getNumWords(section.name) == 1 ? 1 : 2;
                title.setMaxLines(maxLines);
                title.setText(section.name);
                title.setTextColor(Color.parseColor(ColorFaker.get_theme_icons_text_color()));

                ImageView imageView = (ImageView) child.findViewById(R.id.image);

                // Icon choice: a built-in resource when the icon key is mapped; a downloaded image
                // shown at 56dp square for "icon_type_custom"; otherwise the default info icon.
                if (Section.iconResources.containsKey(section.icon)){
                    imageView.setImageResource(Section.iconResources.get(section.icon));
                }else if (section.icon.equals("icon_type_custom")){
                    BitmapCacheTask iconTask = new BitmapCacheTask(this, imageView, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                    if (!iconTask.isCached()) {
                        iconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.height = Tools.dpToPx(valrerenContext.getContext(), 56);
                    layoutParams.width = Tools.dpToPx(valrerenContext.getContext(), 56);
                }else{
                    imageView.setImageResource(R.drawable.ic_menu_item_dashboard_info);
                }

                // Sections with an icon URL and the colored flag are always tinted. Other sections
                // are tinted only when the MENU_ICON_COLORED config is true and their icon is not
                // custom.
                if (section.hasIconUrl() && section.hasColored()){
                    Tools.applyColor(imageView,Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                }else{
                    if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED")) {
                        if (!section.icon.equals("icon_type_custom")) {
                            Tools.applyColor(imageView, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                        }
                    }
                }
                final TextView finalBadge = badge;
                final SectionManager finalSm = sm;
                final AppEvent finalAppEvent = appEvent;
                // The runnable captures this tile's badge and section. A pending count above zero
                // shows the number; zero or less hides the badge.
                sectionsRunnable.put(section.type, new Runnable() {
                    @Override
                    public void run() {
                        int nbItems = finalSm.getNbItemsPending(section, finalAppEvent);
                        if (nbItems > 0) {
                            finalBadge.setVisibility(View.VISIBLE);
                            finalBadge.setText(String.valueOf(nbItems));
                        } else {
                            finalBadge.setVisibility(View.GONE);
                        }
                    }
                });

                // Running the refresher once right away gives the badge its correct state on first
                // display, before any bus event arrives.
                sectionsRunnable.get(section.type).run();

                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening a section is delegated to the section manager, which picks the
                        // target screen.
                        valrerenContext.getSectionManager().startActivitySection(HomeActivity.this, section);
                    }
                });

                tableRow.addView(child);
                cont++;

                // A row is added when it is full or when the last visible section has been placed.
                // Example with 3 per row and 7 eligible sections: rows of 3, 3 and 1. The last row
                // is added inside the loop and cont resets to 0, so the check after the loop does
                // not add it twice.
                if( cont == itemsPerRow || index >= visibleSections.size()){
                    tableLayout.addView(tableRow);
                    cont=0;
                }
            }

        }
        if (cont > 0) {
            tableLayout.addView(tableRow);
        }

        // A new listener is added on each render. Only the first callback after a resume styles
        // the tiles, because the flag is set at the end of every call.
        tableLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isRenderDashBoard(HomeActivity.this)) {
                    // Tile width is the row width minus 20dp, split evenly. Example: a 340px
                    // layout at density 1 with 3 per row gives (340 - 20) / 3 = 106px.
                    int width = (tableLayout.getWidth() - Tools.dpToPx(getApplicationContext(), 20)) / itemsPerRow;
                    Drawable background1 = getResources().getDrawable(R.drawable.dashboard_background_type1);
                    background1.setColorFilter(Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);
                    Drawable background2 = getResources().getDrawable(R.drawable.dashboard_background_type2);
                    background2.setColorFilter(Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);
                    Drawable background3 = getResources().getDrawable(R.drawable.dashboard_background_type3);
                    background3.setColorFilter(Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);

                    int rowsNumber = tableLayout.getChildCount();
                    for (int i = 0; i < rowsNumber; ++i) {

                        View row = tableLayout.getChildAt(i);
                        if (row instanceof LinearLayout) {
                            for (int j = 0; j < ((LinearLayout) row).getChildCount(); ++j) {
                                Drawable bg;
                                View cell = ((LinearLayout) row).getChildAt(j);
                                View container = cell.findViewById(R.id.itemContainerBorder);

                                ViewGroup.LayoutParams layoutParams = cell.getLayoutParams();
                                int minDimension = (int) getResources().getDimension(R.dimen.home_dashboard_icon_height);
                                // Height is the larger of the icon-height dimension and the width,
                                // so tiles are at least icon height and otherwise square.
                                int value = minDimension > width ? minDimension : width;
                                layoutParams.height = value;
                                layoutParams.width = width;

                                // In the last row, the rightmost cell gets no separator background
                                // and the others get type3. In earlier rows, the rightmost cell
                                // gets type2 and the rest type1. With 3 per row, cells 2 and 5
                                // count as rightmost.
                                if (checkLastRow(HomeActivity.this, i, rowsNumber)) {
                                    if (checkOnBorderRight(HomeActivity.this, j, itemsPerRow)) {
                                        //we don't set bg, there is no bg border in this cell
                                        continue;
                                    }
                                    bg = background3;
                                } else {
                                    if (checkOnBorderRight(HomeActivity.this, j, itemsPerRow)) {
                                        bg = background2;
                                    } else {
                                        bg = background1;
                                    }
                                }

                                container.setBackgroundDrawable(bg);

                                // The pressed state is added before the empty state set, which
                                // matches any state. A StateListDrawable uses the first match, so
                                // this order is what lets the pressed color show.
                                StateListDrawable states = new StateListDrawable();

                                GradientDrawable unPressed = new GradientDrawable();
                                unPressed.setColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));

                                GradientDrawable pressed = new GradientDrawable();
                                pressed.setColor(Color.parseColor("#40d9d9d9"));

                                states.addState(new int[]{android.R.attr.state_pressed}, pressed);
                                states.addState(new int[]{}, unPressed);

                                cell.setBackground(states);
                                cell.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                // Set after every callback, styled or not, so later layout passes leave the tiles
                // alone until the next resume resets the flag.
                setRenderDashBoard(HomeActivity.this, true);
            }
        });
    }

    private boolean userIsLogged(){
        User u = valrerenContext.getUserManager().getUser();
        return u.getLogged();
    }

    /**
     * True only for the final row index; for example, with 3 rows only index 2 qualifies.
     */
    private boolean isLastRow(int rowIndex, int rowsNumber) {

        if (rowIndex == rowsNumber - 1) {
            return true;
        }
        return false;
    }

    /**
     * A cell is rightmost when its one-based position is a multiple of itemsPerRow; for example,
     * with 3 per row, indices 2, 5 and 8.
     */
    private boolean isOnBorderRight(int cellIndex, int itemsPerRow) {
        if ((cellIndex + 1) % itemsPerRow == 0) {
            return true;
        }
        return false;
    }

    /**
     * Static forwarders to the instance helpers and the render flag; the anonymous layout listener
     * calls them with HomeActivity.this.
     */
    static boolean checkLastRow(HomeActivity context, int rowIndex, int rowsNumber) {
        return context.isLastRow(rowIndex, rowsNumber);
    }

    static boolean checkOnBorderRight(HomeActivity context, int cellIndex, int itemsPerRow) {
        return context.isOnBorderRight(cellIndex, itemsPerRow);
    }

    static boolean isRenderDashBoard(HomeActivity ctx) {
        return ctx.isRenderDashBoard;
    }

    static void setRenderDashBoard(HomeActivity ctx, boolean val) {
        ctx.isRenderDashBoard = val;
    }
}
