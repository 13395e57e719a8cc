/*
 * Asks the logged-in attendee which meeting time intervals they are available for, and sends the
 * choice to the server. launchIfAvailable fetches the attendee profile and starts this screen in
 * one of two modes, carried in the ask_for_new extra. The mode picks the texts, the confirmation
 * message and the action name sent on save. onCreate fetches the profile again to list the
 * intervals. The selection lives in selectedValues, which is shared with the adapter, kept across
 * recreation and sent by saveAvailability. Leaving by back or "not now" goes through a
 * confirmation that calls skipAvailability.
 */
package com.valreren.app.next.meetings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;

import app.network.ApiClient;
import app.network.ApiRetrofitClient;

import com.valreren.app.R;
import com.valreren.app.api.ApiAttendeeProfileTask;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.activity.LoadingDrawerActivity;
import com.valreren.app.next.api.entities.AttendeeProfile;
import com.valreren.app.next.app.section.meetings.TimeZoneView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import intervals.IntervalsAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AskForMeetingAvailabilityActivity extends LoadingDrawerActivity {
    RecyclerView listIntervals;

    private String getActionName() {
        // Sent with the selection: "addition" when only new intervals are asked about,
        // "replacement" when all future ones are.
        return (this.isAskingForNew()) ? "addition": "replacement";
    }

    private String getTimezone() {
        return ValrerenContext.getInstance().getApp().timezone;
    }

    /**
     * The same set instance goes to the adapter in onCreate and is later copied into the save
     * request and the saved state, so a restored set must replace it before setSelectedValues is
     * called.
     */
    HashSet selectedValues = new HashSet();

    private static boolean canAskForAvailability(Context context) {
        // Requires both a network connection and a logged-in user; otherwise no request is made.
        return AppUtils.isNetworkAvailable(context) && ValrerenContext.getInstance().getUserManager().getUser().getLogged();
    }

    public static void launchIfAvailable(final Context context) {
        if(canAskForAvailability(context)) {
            // Builds its own client from the API base URL plus a trailing slash, since this static
            // method has no activity controller to use.
            ApiRetrofitClient retrofitClient = new ApiRetrofitClient(AppUtils.getApiUrl2().concat("/"));

            ApiClient client = new ApiClient(retrofitClient, context, AppUtils.getAccessToken());

            Call<AttendeeProfile> call = client.getAttendeeProfile();

            // A failed request or an empty body starts nothing.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    AttendeeProfile profile = (AttendeeProfile)response.body();
                    if (profile == null) {
                        return;
                    }
                    // The all-future-intervals flag is checked first and wins; if neither flag is
                    // set, the screen is not shown.
                    if(profile.isNeedsToBeAskedForAllFutureIntervals()) {
                        Intent intent = new Intent(context, AskForMeetingAvailabilityActivity.class);
                        intent.putExtra("ask_for_new", false);

                        context.startActivity(intent);
                    } else if (profile.isNeedsToBeAskedForNewFutureIntervals()) {
                        Intent intent = new Intent(context, AskForMeetingAvailabilityActivity.class);
                        intent.putExtra("ask_for_new", true);

                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    private boolean isAskingForNew() {
        // Defaults to false, the all-future-intervals mode, when the extra is absent.
        return getIntent().getBooleanExtra("ask_for_new", false);
    }

    private void skipAvailability() {
        setLoading(true);

        ApiRetrofitClient retrofitClient = new ApiRetrofitClient(AppUtils.getApiUrl2().concat("/"));

        ApiClient client = new ApiClient(retrofitClient, getApplicationContext(), AppUtils.getAccessToken());

        Call call = client.skipMeetingAvailability();

        // The callback finishes the screen whether the skip request succeeds or fails.
        call.enqueue(new AvailabilityResponseCallback(this));
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    public void onBackPressed() {

        int messageID;
        if(this.isAskingForNew()) {
            messageID = R.string.meetings_select_availability_all_new_intervals_skip_confirmation_message;
        } else {
            messageID = R.string.meetings_select_availability_all_future_intervals_skip_confirmation_message;
        }

        AppUtils.showPermissionDialog(this, getString(messageID),
                getString(R.string.understood), new Runnable() {
                    @Override
                    public void run() {
                        skipAvailability();
                    }
                }, getString(R.string.go_back));
    }
    @Override
    protected Integer getDefaultLayout() {
        return R.layout.next_meetings_ask_for_meeting_availability_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) this.findViewById(R.id.title)).setText((this.isAskingForNew()) ? R.string.meetings_select_availability_all_new_intervals_title : R.string.meetings_select_availability_all_future_intervals_title);

        TextView subtitle = (TextView) findViewById(R.id.subtitle);

        if (isAskingForNew()) {
            subtitle.setText(R.string.meetings_select_availability_all_new_intervals_explanation);
        } else {
            subtitle.setText(R.string.meetings_select_availability_all_future_intervals_explanation);
        }

        TimeZoneView timeZone = (TimeZoneView)findViewById(R.id.timeZoneView);
        timeZone.setTimeZone(getTimezone());

        listIntervals = (RecyclerView)findViewById(R.id.listIntervals);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        listIntervals.setLayoutManager(layoutManager);
        listIntervals.setHasFixedSize(true);

        // Restores a selection saved by onSaveInstanceState before the adapter receives the set.
        if(savedInstanceState != null) {
            ArrayList<String> list = savedInstanceState.getStringArrayList(STATE_SELECTED_VALUES);
            if(list != null) {
                this.selectedValues = new HashSet(list);
            }
        }

        final IntervalsAdapter adapter = new IntervalsAdapter();
        adapter.setSelectedValues(this.selectedValues);

        getApiController().getAttendeeProfile().enqueue(new Callback() {
            public void onFailure(Call call, Throwable t) {
                // Without a profile there is nothing to list, so the screen closes.
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                AttendeeProfile profile = (AttendeeProfile)response.body();
                if (profile == null) {
                    finish();
                    return;
                }

                // When all future intervals are listed, every one starts selected unless choices
                // were restored; new intervals start with only restored choices. No intervals at
                // all means nothing to ask and the screen closes.
                if(profile.getAllFutureIntervals().size() > 0) {
                    AskForMeetingAvailabilityActivity.this.setLoading(false);
                    ArrayList intervals = profile.getAllFutureIntervals();
                    adapter.setIntervals(intervals);

                    // On a restore the saved choices are kept instead of selecting everything.
                    if (savedInstanceState == null) {
                        adapter.selectAll();
                    }
                    listIntervals.setAdapter(adapter);

                } else if(profile.getNewFutureIntervals().size() > 0) {
                    AskForMeetingAvailabilityActivity.this.setLoading(false);
                    ArrayList intervals = profile.getNewFutureIntervals();
                    adapter.setIntervals(intervals);

                    listIntervals.setAdapter(adapter);
                } else {
                    finish();
                }
            }
        });

        Button notNow = (Button)this.findViewById(R.id.notNowButton);
        notNow.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // "Not now" reuses the back flow, so it also asks for confirmation before
                // skipping.
                AskForMeetingAvailabilityActivity.this.onBackPressed();
            }
        });

        Button saveButton = (Button)this.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                AskForMeetingAvailabilityActivity.this.onSaveClicked(view);
            }
        });
    }

    private void onSaveClicked(View view) {
        // An empty selection is refused with a short toast (duration 0 is Toast.LENGTH_SHORT) and
        // nothing is sent.
        if(this.selectedValues.size() > 0) {
            this.saveAvailability();
        } else {
            Toast.makeText(this.getApplicationContext(), (CharSequence)this.getString(R.string.meetings_select_availability_error_at_least_one_required), 0).show();
        }
    }

    private void saveAvailability() {
        this.setLoading(true);
        // Sends a list copy of the set, so the order follows HashSet iteration, not the displayed
        // order.
        Call call = this.getApiController().saveMeetingAvailability(new ArrayList(this.selectedValues), this.getActionName());
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                // A network failure only clears loading, which leaves the screen open so the user
                // can try again.
                AskForMeetingAvailabilityActivity.this.setLoading(false);
            }

            public final void onResponse(Call call, Response response) {
                // Only a 200 response clears the cache, refreshes the attendee profile and closes;
                // any other result ends the loading.
                if(response.raw().code() == 200) {
                    getApiController().clearCache();
                    managerTask.addTask(new ApiAttendeeProfileTask(null));
                    managerTask.launch();
                    AskForMeetingAvailabilityActivity.this.finish();
                } else {
                    AskForMeetingAvailabilityActivity.this.setLoading(false);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a string list under STATE_SELECTED_VALUES and read back in onCreate.
        outState.putStringArrayList(STATE_SELECTED_VALUES, new ArrayList(this.selectedValues));
    }

    public static final String STATE_SELECTED_VALUES = "STATE_SELECTED_VALUES";
}
