/*
 * Lists the locally stored events whose downloaded flag is set, grouped by the app-event manager.
 * A tap opens an event and a confirmed long press removes it. onCreate wires the adapter, an
 * observer that toggles the empty-state text and icon, and both list listeners, then adds the
 * delete hint and the download action to a container. updateList re-queries the repository and
 * refreshes the adapter and the delete hint; it runs on create, on every resume and after each
 * removal. Incoming notifications are routed in processNotifications, which then strips
 * notification extras from getIntent() so a later onResume does not act on them again.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.AppEventAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.filter.Filter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class MyEventsActivity extends ValrerenDrawerActivity {
    AppEventAdapter appEventAdapter;
    ListView eventList;
    TextView noAppEventsInfo;
    private CustomImageView noitemImage;

    /**
     * Container of the delete hint, looked up only after renderDeleteInfo's view has been added;
     * until then it is null, which updateDeleteInfo checks for.
     */
    ViewGroup deletInfo;

    /**
     * Receives the delete hint first and the download action second, so they appear in that order.
     */
    ViewGroup downloadEventsContainer;

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getMyEventsSection();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_my_events;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.eventList = (ListView) findViewById(R.id.events_list);
        this.noAppEventsInfo = (TextView) findViewById(R.id.no_app_events_info);
        this.noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);
        AppEventAdapter appEventAdapter = new AppEventAdapter(MyEventsActivity.this);
        this.appEventAdapter = appEventAdapter;
        this.eventList.setAdapter(appEventAdapter);
        // Fires on every notifyDataSetChanged: a positive count hides the empty-state text and
        // icon, and zero shows them again.
        this.appEventAdapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                super.onChanged();
                if (MyEventsActivity.this.appEventAdapter.getCount() > 0) {
                    MyEventsActivity.this.noAppEventsInfo.setVisibility(View.GONE);
                    MyEventsActivity.this.noitemImage.setVisibility(View.GONE);
                    return;
                }
                MyEventsActivity.this.noAppEventsInfo.setVisibility(View.VISIBLE);
                MyEventsActivity.this.noitemImage.setVisibility(View.VISIBLE);
            }
        });
        // Runs after the observer is registered so the first load already sets the empty-state
        // views; deletInfo is still null here, so the delete hint is handled later, at
        // updateDeleteInfo below.
        updateList();
        this.eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // Only AppEvent rows react; any other item the adapter returns for a position is
                // ignored.
                Object itemAtPosition = adapterView.getItemAtPosition(index);
                if (itemAtPosition instanceof AppEvent) {
                    AppEvent appEvent = (AppEvent) itemAtPosition;
                    // The chosen event becomes current and its update check is reset before
                    // HomeActivity starts, so the next screen finds it.
                    MyEventsActivity.this.valrerenContext.setCurrentAppEvent(appEvent);
                    MyEventsActivity.this.valrerenContext.resetCheckForUpdates();
                    Intent intent = new Intent(MyEventsActivity.this, HomeActivity.class);
                    intent.addFlags(67108864);
                    MyEventsActivity.this.startActivity(intent);
                }
            }
        });
        this.eventList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
                Object itemAtPosition = adapterView.getItemAtPosition(index);
                if (itemAtPosition instanceof AppEvent) {
                    final AppEvent appEvent = (AppEvent) itemAtPosition;
                    MyEventsActivity myEventsActivity = MyEventsActivity.this;
                    // Confirmation dialog: the positive button clears the current event,
                    // unregisters the event with the API by id, uninstalls it locally, clears the
                    // user's first-open event and re-queries the list; the negative button does
                    // nothing.
                    UITools.alertUser(myEventsActivity, myEventsActivity.getString(R.string.delete_event), Boolean.valueOf(true), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MyEventsActivity.this.valrerenContext.setCurrentAppEvent(null);
                            MyEventsActivity.this.apiTaskFragment.unRegisterAppEvent(appEvent.id);
                            MyEventsActivity.this.valrerenContext.getAppEventManager().uninstallAppEvent(appEvent);
                            MyEventsActivity.this.valrerenContext.getUserManager().getUser().clearFirstOpenEvent();
                            MyEventsActivity.this.updateList();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                // Returning true consumes the long press, so the item-click listener does not also
                // fire for it.
                return true;
            }
        });
        this.downloadEventsContainer = (ViewGroup) findViewById(R.id.download_events_container);
        // The hint is inflated without a parent, and findViewById can only find its container once
        // the view is added, so these three steps must stay in this order.
        View renderDeleteInfo = renderDeleteInfo();
        this.downloadEventsContainer.addView(renderDeleteInfo);
        this.deletInfo = (ViewGroup) findViewById(R.id.part_delete_info_container);
        this.downloadEventsContainer.addView(renderDownloadEventsAction());
        // Now that deletInfo is found, the hint is shown or hidden to match the list filled
        // earlier.
        updateDeleteInfo();
    }

    private View renderDownloadEventsAction() {
        View inflate = getLayoutInflater().inflate(R.layout.part_action_type_1, (ViewGroup) null, false);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.part_action_type_1_image);
        TextView textView = (TextView) inflate.findViewById(R.id.part_action_type_1_text);
        imageView.setImageResource(R.drawable.ic_icon_download);
        // The download icon is tinted with the configured default icon colour.
        Tools.applyColor(imageView, Color.parseColor(ColorFaker.default_icon_color()));
        textView.setText(R.string.download_events);
        inflate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the full event list, from which more events can be downloaded.
                MyEventsActivity.this.startActivity(new Intent(MyEventsActivity.this, AllEventsActivity.class));
            }
        });
        return inflate;
    }

    private View renderDeleteInfo() {
        return getLayoutInflater().inflate(R.layout.part_delete_info, (ViewGroup) null, false);
    }

    private void updateList() {
        // The repository receives only a custom filter, which limits the result to downloaded
        // events.
        HashMap hashMap = new HashMap();
        hashMap.put("FILTER_CUSTOM", new DownloadedFilter());
        ArrayList arrayList = (ArrayList) this.valrerenContext.getDatabaseManager().getAppEventRepository().getAllByFilter(hashMap);
        // A null result keeps the previous items, but notifyDataSetChanged still runs so the
        // observer re-evaluates the empty state.
        if (arrayList != null) {
            this.appEventAdapter.setItems(this.valrerenContext.getAppEventManager().groupEvents(arrayList));
        }
        this.appEventAdapter.notifyDataSetChanged();
        updateDeleteInfo();
    }

    // Restricts the query to events that have been downloaded
    private class DownloadedFilter extends Filter {
        private DownloadedFilter() {
        }

        /**
         * This overload adds no condition; only the QueryBuilder/Where overload below restricts
         * the query.
         */
        public void applyFilter(Where<?, ?> builder) {
        }

        public String getValue() {
            return null;
        }

        /**
         * Adds downloaded = true to the where clause; an SQLException is printed and swallowed.
         */
        public void applyFilter(QueryBuilder builder, Where where) {
            try {
                where.and(where, where.eq("downloaded", Boolean.TRUE));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateDeleteInfo() {
        ViewGroup viewGroup = this.deletInfo;
        if (viewGroup != null) {
            // Uses the same count as the observer: the hint shows only while at least one event is
            // listed.
            if (this.eventList.getAdapter().getCount() > 0) {
                this.deletInfo.setVisibility(View.VISIBLE);
            } else {
                this.deletInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles a notification delivered while this activity is already running.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotifications(intent);
    }

    protected void onResume() {
        super.onResume();
        // Each resume handles pending launch notifications and reloads the list, then clears the
        // current event so no event stays selected on this screen.
        processNotifications(getIntent());
        updateList();
        this.valrerenContext.setCurrentAppEvent(null);
    }

    public void onTaskFinished(Integer action, Object data, ApiException e) {
    }

    private void processNotifications(Intent intent) {
        // An empty notification means the intent carries no notification extras, and nothing is
        // routed.
        Notification notification = Notification.getNotificationFromIntent(intent);
        if (!notification.isEmpty()) {
            AppEvent appEvent = null;
            // The event is looked up only when the notification carries an event id.
            if (notification.eventId != null) {
                appEvent = (AppEvent) this.valrerenContext.getDatabaseManager().getAppEventRepository().findOneById(notification.eventId);
            }
            // Only item type 2 is routed. With a found event, HomeActivity opens only if that
            // event is downloaded, so an undownloaded one does nothing. Without one (no id, or no
            // stored row), the global notifications list opens with its section id.
            if (notification.getItemType() == 2) {
                if (appEvent != null) {
                    if (appEvent.downloaded) {
                        this.valrerenContext.setCurrentAppEvent(appEvent);
                        Intent intent2 = new Intent(this, HomeActivity.class);
                        intent2.addFlags(67108864);
                        notification.populateIntent(intent2);
                        startActivity(intent2);
                    }
                } else {
                    Intent intent3 = new Intent(this, GlobalNotificationListActivity.class);
                    intent3.putExtra("section_id", this.valrerenContext.getSectionManager().getGlobalNotificationsSection().id);
                    notification.populateIntent(intent3);
                    startActivity(intent3);
                }
            }
        }
        // Always runs, even when nothing was routed.
        Notification.removeExtras(getIntent());
    }
}
