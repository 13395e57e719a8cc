/*
 * Shows one attendee, chosen by an id in the launching intent, together with what meeting booking
 * with them allows. onCreate starts a chain: the attendee is fetched and the header filled, then
 * that attendee's meeting foreplay is fetched. showForeplayState then fills contentContainer with
 * either a tappable interval list or an error view that may carry a follow-up action. Tapping an
 * interval opens a confirmation dialog, and confirming sends the request; RequestCallback handles
 * the result and reruns the whole chain through reloadForeplay when the slot is already taken. The
 * follow-up actions open the availability or message screens and finish this one.
 */
package com.valreren.app.next.app.section.meetings.foreplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.MessageCreateActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.next.activity.LoadingDrawerActivity;
import com.valreren.app.next.api.entities.Attendee;
import com.valreren.app.next.api.entities.MeetingForeplay;
import com.valreren.app.next.api.entities.MeetingInterval;
import com.valreren.app.next.app.ImageLoader;
import com.valreren.app.next.app.section.meetings.configure.ConfigureMeetingAvailabilityActivity;

import meetingui.MeetingConfirmView;
import meetingui.MeetingErrorView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.common.AppUtils;

public class MeetingsForeplayActivity extends LoadingDrawerActivity {

    /**
     * Read once, when the class is first initialized, so every instance uses the zone the app held
     * at that moment. Later changes to it aren't seen here.
     */
    private static String timezone = ValrerenContext.getInstance().getApp().timezone;
    /**
     * Holder whose children are all replaced on each showForeplayState call.
     */
    private ViewGroup contentContainer;

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.next_app_section_meetings_meetings_foreplay;
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title stays blank until the attendee's name arrives.
        setTitle("");
        contentContainer = (ViewGroup) findViewById(R.id.contentView);
        findViewById(R.id.attendeeContainer).setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        loadAttendeeForeplay();
    }

    /**
     * Package-level entry point, so RequestCallback can rerun the private load chain after a
     * conflict.
     */
    static void reloadForeplay(MeetingsForeplayActivity activity) {
        activity.loadAttendeeForeplay();
    }

    /**
     * Loading is turned off by either failure path here or by loadForeplay's callbacks, which end
     * the chain. On a successful attendee load it stays on through the second request.
     */
    private void loadAttendeeForeplay() {
        setLoading(true);

        AttendeeLoadListener listener = new AttendeeLoadListener() {
            @Override
            public void onAttendeeLoaded(Attendee attendee) {
                setTitle(attendee.getName());
                showAttendeeHeader(attendee);

                // Foreplay is requested only after the attendee has loaded. The lambda keeps the
                // attendee for the actions built in showForeplayState.
                loadForeplay(foreplay -> showForeplayState(foreplay, attendee), attendee.getId());
            }

            @Override
            public void onLoadFailed() {
                // A failed attendee load only ends loading, with no message, and the content is
                // left as it was.
                setLoading(false);
            }
        };

        // Asks for a list holding the single id from the intent and uses its first element, so an
        // empty result is treated as a failed load.
        getApiController()
            .getAttendees(AppUtils.getCurrentEventId(), new ArrayList() {{ add(getIntent().getStringExtra("MeetingsForeplayActivity.STATE_ATTENDEE_ID")); }})
            .enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    ArrayList<Attendee> attendees = (ArrayList<Attendee>) response.body();
                    if (attendees == null || attendees.isEmpty()) {
                        listener.onLoadFailed();
                        return;
                    }
                    listener.onAttendeeLoaded(attendees.get(0));
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                listener.onLoadFailed();
            }
        });
    }

    /**
     * Only a non-null response body reaches the given callback.
     */
    private void loadForeplay(ForeplayCallback foreplayRequest, String attendeeId) {
        getApiController().getMeetingForeplay(attendeeId).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Turned off before the body is read. A failed request turns it off in onFailure.
                setLoading(false);

                MeetingForeplay foreplay = (MeetingForeplay) response.body();
                // With no body, loading is already off and the current content stays.
                if (foreplay == null) {
                    return;
                }

                foreplayRequest.onForeplayLoaded(foreplay);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                setLoading(false);
            }
        });
    }

    /**
     * Reads attendee.getPhoto().getUrl() directly, so the attendee must carry a photo object.
     */
    private void showAttendeeHeader(Attendee attendee) {
        ImageLoader.loadImage(
            (ImageView) findViewById(R.id.photo),
            100,
            attendee.getPhoto().getUrl(),
            R.drawable.default_avatar,
            -1
        );

        ((TextView) findViewById(R.id.name)).setText(attendee.getName());
        ((TextView) findViewById(R.id.title)).setText(attendee.getTitle());
    }

    private void showForeplayState(MeetingForeplay foreplay, Attendee attendee) {
        // Clearing first lets a reload replace the old list or error view instead of adding
        // another one under it.
        contentContainer.removeAllViews();

        // When booking is possible only the list is added, because every check below needs
        // isPossible to be false.
        if (isSchedulable(foreplay)) {
            MeetingIntervalListView intervals = new MeetingIntervalListView(this, null);
            intervals.setIntervals(foreplay.getForeplay().getIntervals(), timezone);
            intervals.setOnItemClickListener(interval -> onIntervalSelected(attendee, interval));
            contentContainer.addView(intervals);
        }

        // Each remaining branch matches one reason string. The requester cases offer the
        // availability screen, the receiver cases offer a message to the attendee, and
        // no_usable_slots offers no action. A reason matching none of them leaves the container
        // empty.
        if (isNoUsableSlots(foreplay)) {
            MeetingErrorView error = new MeetingErrorView(this, null);
            error.setError(getErrorMessage(foreplay));
            contentContainer.addView(error);
            return;
        }

        if (isRequesterWithoutSlots(foreplay)) {
            MeetingErrorView error = new MeetingErrorView(this, null);
            error.setError(getErrorMessage(foreplay));
            error.setAction(getString(R.string.meetings_select_my_availability), this::openAvailabilityEditor);
            contentContainer.addView(error);
            return;
        }

        if (isReceiverWithoutSlots(foreplay)) {
            MeetingErrorView error = new MeetingErrorView(this, null);
            error.setError(getErrorMessage(foreplay));
            error.setAction(getString(R.string.message_send), view -> onSendMessageClick(attendee, view));
            contentContainer.addView(error);
            return;
        }

        if (isRequesterNotSelected(foreplay)) {
            MeetingErrorView error = new MeetingErrorView(this, null);
            error.setError(getErrorMessage(foreplay));
            error.setAction(getString(R.string.meetings_select_my_availability), this::openAvailabilitySetup);
            contentContainer.addView(error);
            return;
        }

        if (isReceiverNotSelected(foreplay)) {
            MeetingErrorView error = new MeetingErrorView(this, null);
            error.setError(getErrorMessage(foreplay));
            error.setAction(getString(R.string.message_send), view -> onSendReplyClick(attendee, view));
            contentContainer.addView(error);
        }
    }

    /**
     * openAvailabilitySetup and openAvailabilityEditor lead to the same screen; they differ only
     * in which branch wires them.
     */
    private void openAvailabilitySetup(View view) {
        openConfigureAvailability();
    }

    private void onSendReplyClick(Attendee attendee, View view) {
        openMessageCreate(attendee.getId());
    }

    private void openAvailabilityEditor(View view) {
        openConfigureAvailability();
    }

    private void onSendMessageClick(Attendee attendee, View view) {
        openMessageCreate(attendee.getId());
    }

    private void onIntervalSelected(Attendee attendee, MeetingInterval interval) {
        confirmRequest(interval, attendee);
    }

    /**
     * Builds a dialog around a MeetingConfirmView for the interval in the class-wide time zone.
     * Cancel only closes the dialog, and confirm sends the request.
     */
    private void confirmRequest(MeetingInterval interval, Attendee attendee) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        MeetingConfirmView confirmView = new MeetingConfirmView(this, null);
        confirmView.setInterval(interval, timezone);
        builder.setView(confirmView);
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.meetings_confirm), (dialogInterface, i) -> sendMeetingRequest(attendee, interval, dialogInterface, i));
        builder.show();
    }

    /**
     * Sends the interval's start time string as the server gave it. Loading stays on until
     * RequestCallback answers.
     */
    private void sendMeetingRequest(Attendee attendee, MeetingInterval interval, DialogInterface dialogInterface, int i) {
        setLoading(true);

        getApiController().requestMeeting(attendee.getId(), interval.getStartTime()).enqueue(new RequestCallback(this));
    }

    /**
     * The five reason checks share one shape: booking not possible, a non-null reason, and an
     * exact, case-sensitive match on one reason string. Since one reason can equal only one of
     * these strings, at most one check is true.
     */
    private boolean isNoUsableSlots(MeetingForeplay foreplay) {
        return !foreplay.getForeplay().isPossible() && foreplay.getForeplay().getReason() != null && foreplay.getForeplay().getReason().equals("no_usable_slots");
    }

    private boolean isRequesterWithoutSlots(MeetingForeplay foreplay) {
        return !foreplay.getForeplay().isPossible() && foreplay.getForeplay().getReason() != null && foreplay.getForeplay().getReason().equals("requester_without_available_slots");
    }

    private boolean isReceiverWithoutSlots(MeetingForeplay foreplay) {
        return !foreplay.getForeplay().isPossible() && foreplay.getForeplay().getReason() != null && foreplay.getForeplay().getReason().equals("receiver_without_available_slots");
    }

    private boolean isSchedulable(MeetingForeplay foreplay) {
        return foreplay.getForeplay().isPossible();
    }

    private boolean isReceiverNotSelected(MeetingForeplay foreplay) {
        return !foreplay.getForeplay().isPossible() && foreplay.getForeplay().getReason() != null && foreplay.getForeplay().getReason().equals("receiver_has_not_selected_availability");
    }

    private boolean isRequesterNotSelected(MeetingForeplay foreplay) {
        return !foreplay.getForeplay().isPossible() && foreplay.getForeplay().getReason() != null && foreplay.getForeplay().getReason().equals("requester_has_not_selected_availability");
    }

    private interface ForeplayCallback {
        void onForeplayLoaded(MeetingForeplay foreplay);
    }

    private interface AttendeeLoadListener {
        void onAttendeeLoaded(Attendee attendee);

        void onLoadFailed();
    }

    /**
     * Picks the localized message in the same order as showForeplayState. Example: the reason
     * "receiver_without_available_slots" returns the receiver-without-slots string. Any other
     * reason is returned raw, and a null reason gives an empty string.
     */
    private String getErrorMessage(MeetingForeplay foreplay) {
        if (isNoUsableSlots(foreplay)) {
            return getString(R.string.meeting_request_not_possible_no_usable_slots);
        }

        if (isRequesterWithoutSlots(foreplay)) {
            return getString(R.string.meeting_request_not_possible_requester_without_available_slots);
        }

        if (isReceiverWithoutSlots(foreplay)) {
            return getString(R.string.meeting_request_not_possible_receiver_without_available_slots);
        }

        if (isRequesterNotSelected(foreplay)) {
            return getString(R.string.meeting_request_not_possible_requester_has_not_selected_availability);
        }

        if (isReceiverNotSelected(foreplay)) {
            return getString(R.string.meeting_request_not_possible_receiver_has_not_selected_availability);
        }

        return foreplay.getForeplay().getReason() != null ? foreplay.getForeplay().getReason() : "";
    }

    /**
     * Finishes this screen after starting the next one, so going back from the availability screen
     * doesn't return here.
     */
    private void openConfigureAvailability() {
        startActivity(new Intent(this, ConfigureMeetingAvailabilityActivity.class));
        finish();
    }

    /**
     * Passes the attendee id under the "id" extra, then finishes this screen.
     */
    private void openMessageCreate(String attendeeId) {
        Intent intent = new Intent(this, MessageCreateActivity.class);
        intent.putExtra("id", attendeeId);
        startActivity(intent);
        finish();
    }

}
