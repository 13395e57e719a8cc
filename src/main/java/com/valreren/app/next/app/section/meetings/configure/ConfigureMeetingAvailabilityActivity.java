/*
 * Lets the user pick which upcoming meeting intervals they are available for, and saves that
 * choice. onCreate fetches the current availability, fills the shared selectedIds set from it, and
 * hands that same set with the future intervals to ConfigureMeetingView; when there are no future
 * intervals it shows the empty-state view instead. The view's save button calls back into
 * onSaveClicked with its adapter. At least one selected id must match a listed interval before
 * saveAvailability sends the whole set to the server. Each load and save branch turns loading off,
 * except a successful save, which closes the screen instead.
 */
package com.valreren.app.next.app.section.meetings.configure;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.activity.LoadingDrawerActivity;
import com.valreren.app.next.api.entities.MeetingInterval;
import com.valreren.app.next.api.entities.MeetingsAvailability;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import intervals.IntervalsAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigureMeetingAvailabilityActivity extends LoadingDrawerActivity {

    /**
     * Ids of the intervals the user has picked, and null until the first availability response
     * arrives. The same set object is handed to the adapter in showAvailability and read again in
     * hasSelectedInterval and saveAvailability.
     */
    HashSet selectedIds = null;

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.next_app_section_meetings_configure_meeting_availability;
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    /**
     * True when any interval currently in the adapter has its id in selectedIds. Ids in the set
     * that match no listed interval don't count, and an empty list or an empty set gives false.
     */
    private boolean hasSelectedInterval(IntervalsAdapter adapter) {
        List<MeetingInterval> intervals = (List<MeetingInterval>) adapter.getItems();

        for (MeetingInterval interval : intervals) {
            if (selectedIds.contains(interval.getId())) {
                return true;
            }
        }

        return false;
    }

    private String currentTimezone() {
        return ValrerenContext.getInstance().getApp().timezone;
    }

    /**
     * This is the only caller of saveAvailability, so an availability with no listed interval
     * selected is stopped here with a short toast and never sent.
     */
    private void onSaveClicked(IntervalsAdapter adapter) {
        if (hasSelectedInterval(adapter)) {
            saveAvailability();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.meetings_select_availability_error_at_least_one_required), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveAvailability() {
        setLoading(true);

        // Sends the selected ids as a new list built from the set, along with the mode string
        // "replacement". The set itself stays with the activity.
        getApiController().saveMeetingAvailability(new ArrayList<>(selectedIds), "replacement").enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only an HTTP 200 clears the cached API data, shows the confirmation and closes
                // the screen. Any other status, or a transport failure, leaves the screen open,
                // stops loading and shows a message so the save can be tried again.
                if (response.raw().code() == 200) {
                    getApiController().clearCache();

                    alert(getString(R.string.meetings_availability_saved));
                    finish();
                } else {
                    setLoading(false);
                    alert(getString(R.string.error_connecting));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                setLoading(false);
                alert(getString(R.string.error_connecting));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.meetings_configure_my_availability);

        final ConfigureMeetingView configureView = (ConfigureMeetingView) findViewById(R.id.configureMeetingsView);
        configureView.setTimeZone(currentTimezone());
        final ConfigureMeetingsNotItemsView noItemsView = (ConfigureMeetingsNotItemsView) findViewById(R.id.configureMeetingsNoItemsView);

        getApiController().getMeetingAvailability().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                MeetingsAvailability availability = (MeetingsAvailability) response.body();
                // A missing body is handled like a failed request: the form is hidden and an error
                // is shown. The no-items view is left as it was.
                if (availability == null) {
                    configureView.setVisibility(View.GONE);
                    setLoading(false);
                    alert(getString(R.string.error_connecting));
                    return;
                }

                // The set is built from the server's ids only while it is still null, so a set
                // that already holds the user's choices isn't replaced.
                if (selectedIds == null) {
                    selectedIds = new HashSet<>(availability.getSelectedIntervalsIds());
                }

                ArrayList<MeetingInterval> allFutureIntervals = availability.getAllFutureIntervals();
                // Example: a response with three future intervals shows the list and hides the
                // empty view, while zero intervals does the reverse.
                if (allFutureIntervals.size() > 0) {
                    configureView.showAvailability(selectedIds, allFutureIntervals);
                    configureView.setVisibility(View.VISIBLE);
                    noItemsView.setVisibility(View.GONE);
                } else {
                    configureView.setVisibility(View.GONE);
                    noItemsView.setVisibility(View.VISIBLE);
                }

                setLoading(false);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                configureView.setVisibility(View.GONE);
                setLoading(false);
                alert(getString(R.string.error_connecting));
            }
        });

        // The listener is registered at once, before the availability request answers. The adapter
        // it receives is null until showAvailability has run.
        configureView.setOnSaveButtonClick(this::onSaveClicked);
    }
}
