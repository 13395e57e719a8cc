/*
 * Meetings screen that fetches the user's meetings, reads the state string in the response and
 * shows one of four state views: the meeting list, no future intervals, no intervals, or an
 * availability picker. loadMeetings is the common reload path, so cancelling a meeting, saving
 * availability and returning from a note edit all clear the API cache and call it again.
 * selectedValues holds the picked interval ids across recreation, and saveAvailability sends it
 * once validateAndSave finds a shown interval selected. Each request turns loading on, and its
 * callbacks or the reload it starts turn loading off again.
 */
package com.valreren.app.next.app.section.meetings.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.network.ApiClient;

import com.valreren.app.R;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.activity.LoadingDrawerActivity;
import com.valreren.app.next.api.entities.Attendee;
import com.valreren.app.next.api.entities.Meeting;
import com.valreren.app.next.api.entities.MeetingInterval;
import com.valreren.app.next.api.entities.MeetingNote;
import com.valreren.app.next.api.entities.MeetingOnlineRoom;
import com.valreren.app.next.api.entities.Meetings;
import com.valreren.app.next.app.section.meetings.MeetingsEditNoteActivity;
import com.valreren.app.next.app.section.meetings.configure.ConfigureMeetingAvailabilityActivity;
import dialog.InfoDialogView;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingsValrerenActivity extends LoadingDrawerActivity {

    private MeetingsStateOkView okView;
    private MeetingsStateNoFutureIntervalsView noFutureIntervalsView;
    private MeetingsStateAttendeeNeedsToSelectAvailabilityView attendeeNeedsAvailabilityView;
    private MeetingsStateNotIntervalsView noIntervalsView;
    /**
     * Ids of the ticked intervals. The set is passed to the availability view, kept across
     * recreation through the saved instance state, and sent by saveAvailability.
     */
    HashSet selectedValues = new HashSet();
    /**
     * Holds the last state string passed to showState.
     */
    private String state;

    /**
     * This is a static field, so it is read from the app context once, when the class is
     * initialised, and later changes to the app's timezone are not seen here.
     */
    private static String timezone = ValrerenContext.getInstance().getApp().timezone;

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.next_app_section_meetings_list_meetings;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3000 is the request code that openEditNote starts the note editor with, so a successful
        // note edit triggers a fresh fetch of the meetings and their notes.
        if (requestCode == 3000 && resultCode == RESULT_OK) {
            getApiController().clearCache();
            loadMeetings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        okView = (MeetingsStateOkView) findViewById(R.id.meetingsStateOkView);
        noFutureIntervalsView = (MeetingsStateNoFutureIntervalsView) findViewById(R.id.meetingsStateNoFutureIntervalsView);
        attendeeNeedsAvailabilityView = (MeetingsStateAttendeeNeedsToSelectAvailabilityView) findViewById(R.id.meetingsStateAttendeeNeedsToSelectAvailabilityView);
        noIntervalsView = (MeetingsStateNotIntervalsView) findViewById(R.id.meetingsStateNotIntervalsView);

        // State
        if (savedInstanceState != null) {
            ArrayList temp = savedInstanceState.getStringArrayList("STATE_SELECTED_VALUES");
            if (temp != null) selectedValues = new HashSet(temp);
        }

        // The first load runs after the restore, so the availability view receives the restored
        // selection.
        loadMeetings();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State
        outState.putStringArrayList("STATE_SELECTED_VALUES", new ArrayList(selectedValues));
    }

    /**
     * This is a linear scan that returns the first note whose meeting id equals the given id, or
     * null when none match or the list is empty.
     */
    private MeetingNote findNote(ArrayList<MeetingNote> list, String meetingId) {
        for (MeetingNote n : list) {
            if (n.getMeetingId().equals(meetingId)) return n;
        }

        return null;
    }

    private String getTimezone() {
        return timezone;
    }

    /**
     * Método que abre el enlace de la videollamada
     *
     * @param meeting
     */
    private void openOnlineRoom(Meeting meeting) {
        setLoading(true);

        getApiController().getMeetingOnlineRoom(meeting.getId()).enqueue(new Callback<MeetingOnlineRoom>() {
            @Override
            public void onResponse(Call<MeetingOnlineRoom> call, Response<MeetingOnlineRoom> response) {
                // Only 409 and 200 are handled. Any other status shows nothing and just clears the
                // loading state below.
                switch (response.raw().code()) {
                    case 409: {
                        showInfoDialog();
                    }
                    break;

                    case 200: {
                        // Abre el link en el navegador web
                        String url = response.body().getUrl();

                        // ACTION_VIEW with the parsed URL hands the link to whichever installed
                        // app handles it.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                    break;
                }

                setLoading(false);
            }

            // On a network failure the loading state is cleared.
            @Override
            public void onFailure(Call<MeetingOnlineRoom> call, Throwable t) {
                setLoading(false);
            }
        });
    }

    /**
     * Método para cancelar una reunión.
     *
     * @param meeting  Reunión
     * @param dialog   Dialogo otorgado por el cuadro de alerta de android
     * @param location posición que selecciona el usuario.
     */
    private void cancelMeeting(Meeting meeting, DialogInterface dialog, int location) {
        setLoading(true);

        // Loading stays on until the reload started by MeetingsReloadCallback finishes, and that
        // happens whether the cancel succeeds or fails.
        getApiController().cancelMeeting(meeting.getId()).enqueue(new MeetingsReloadCallback(this));
    }

    private void validateAndSave(final ArrayList<MeetingInterval> intervals) {
        // Only ids of the intervals passed in count. For example, with selectedValues {a, b} and
        // intervals [c, d], the error toast is shown and no request is sent.
        if (hasSelectedInterval(intervals)) {
            saveAvailability();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.meetings_select_availability_error_at_least_one_required), Toast.LENGTH_SHORT).show();
        }
    }

    void loadMeetings() {
        setLoading(true);


        getApiController().getMeetings().enqueue(new Callback<Meetings>() {
            @Override
            public void onResponse(Call<Meetings> call, Response<Meetings> response) {
                // The loading indicator is cleared whatever the status code; an unknown state string leaves
                // every view as it was.
                if (response.raw().code() == 200) {
                    Meetings meetingsResponse = response.body();

                    // The state string is checked against each of the four values in turn, and at
                    // most one check matches; showState then picks the view on its own.
                    if(meetingsResponse.getState().equals("ok")){
                        showState("ok", meetingsResponse);
                    }
                    if(meetingsResponse.getState().equals("no_future_intervals")){
                        showState("no_future_intervals", meetingsResponse);
                    }
                    if(meetingsResponse.getState().equals("attendee_needs_to_select_availability")){
                        showState("attendee_needs_to_select_availability", meetingsResponse);
                    }
                    if(meetingsResponse.getState().equals("no_intervals")){
                        showState("no_intervals", meetingsResponse);
                    }
                }
                setLoading(false);
            }

            @Override
            public void onFailure(Call<Meetings> call, Throwable t) {
                setLoading(false);
            }
        });

    }

    private MeetingsStateOkView.ScreenActionListener createOkListener(final Meetings meetings) {
        return new MeetingsStateOkView.ScreenActionListener() {
            @Override
            public void onCancelMeeting(Meeting meeting) {
                showCancelDialog(meeting);
            }

            @Override
            public void onJoinMeeting(Meeting meeting) {
                openOnlineRoom(meeting);
            }

            @Override
            public void onNotesMeeting(Meeting meeting) {
                // The meetings captured when the list was bound supply the notes, so the lookup
                // uses the same response the user is looking at.
                openEditNote(meetings.getAttendeeNotes(), meeting);
            }

            @Override
            public void onAttendeeClick(Attendee attendee) {
                com.valreren.app.model.Attendee attendeeDB = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(attendee.getId());
                // The detail screen opens only when the attendee exists in the local database;
                // otherwise the tap is ignored.
                if (attendeeDB != null) {

                    Intent i = new Intent(MeetingsValrerenActivity.this, AttendeeDetailActivity.class);
                    i.putExtra("id", attendee.getId());
                    MeetingsValrerenActivity.this.startActivity(i);
                }
            }

            @Override
            public void onConfigure() {
                Intent i = new Intent(getApplicationContext(), ConfigureMeetingAvailabilityActivity.class);
                i.putExtra("section_id", MeetingsValrerenActivity.this.getSection().id);
                MeetingsValrerenActivity.this.startActivity(i);
            }

            @Override
            public void onNewMeeting() {
                // Mostramos la lista de asistentes para poder solicitar una reunión nueva
                Intent i = valrerenContext.getSectionManager().getIntentForSection(MeetingsValrerenActivity.this.section, AttendeeListActivity.class);
                i.putExtra("com.valreren.app.fragment.AttendeeListFragment.SELECTED_LIST_TYPE_ITEM", "meetings");
                MeetingsValrerenActivity.this.startActivity(i);
                // The activity finishes after starting the attendee list, so going back from that
                // list does not return to this screen.
                MeetingsValrerenActivity.this.finish();
            }
        };
    }

    private MeetingsStateAttendeeNeedsToSelectAvailabilityView.SaveListener createSaveListener(final ArrayList<MeetingInterval> intervals) {
        // The captured intervals are the future intervals of the response that was shown, and
        // validation checks the selection against that list.
        return () -> validateAndSave(intervals);
    }

    private void saveAvailability() {
        setLoading(true);
        ApiClient apiClient = MeetingsValrerenActivity.this.getApiController();
        // The whole selected set is sent as a list with the "replacement" argument. On 200 the
        // cache is cleared, a confirmation is shown and loadMeetings takes over the loading
        // indicator; any other outcome clears loading here.
        apiClient.saveMeetingAvailability(new ArrayList<>(selectedValues), "replacement").enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.raw().code() == 200) {
                    apiClient.clearCache();

                    alert(getString(R.string.meetings_availability_saved));
                    loadMeetings();
                } else {
                    setLoading(false);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                setLoading(false);
            }
        });
    }

    private void showState(String newState, Meetings meetings) {

        // The state is stored even when no branch matches. Each branch makes exactly one view
        // visible and hides the other three, and an unknown state leaves every view as it was.
        this.state = newState;

        if (state.equals("ok")) {
            MeetingsValrerenActivity.this.okView.setVisibility(View.VISIBLE);
            MeetingsValrerenActivity.this.okView.bind(getTimezone(), createOkListener(meetings), meetings.getMeetings());

            noFutureIntervalsView.setVisibility(View.GONE);
            attendeeNeedsAvailabilityView.setVisibility(View.GONE);
            noIntervalsView.setVisibility(View.GONE);
        } else if (state.equals("no_future_intervals")) {
            MeetingsValrerenActivity.this.okView.setVisibility(View.GONE);

            noFutureIntervalsView.setVisibility(View.VISIBLE);
            attendeeNeedsAvailabilityView.setVisibility(View.GONE);
            noIntervalsView.setVisibility(View.GONE);
        } else if (state.equals("no_intervals")) {
            MeetingsValrerenActivity.this.okView.setVisibility(View.GONE);
            noFutureIntervalsView.setVisibility(View.GONE);

            attendeeNeedsAvailabilityView.setVisibility(View.GONE);

            noIntervalsView.setVisibility(View.VISIBLE);
        } else if (state.equals("attendee_needs_to_select_availability")) {
            MeetingsValrerenActivity.this.okView.setVisibility(View.GONE);

            noFutureIntervalsView.setVisibility(View.GONE);
            attendeeNeedsAvailabilityView.setVisibility(View.VISIBLE);
            // getAllFutureIntervals is called twice, once for the rows and once for the save
            // listener's validation list.
            attendeeNeedsAvailabilityView.showIntervals(meetings.getAllFutureIntervals(), selectedValues, createSaveListener(meetings.getAllFutureIntervals()));

            noIntervalsView.setVisibility(View.GONE);
        }

    }

    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        InfoDialogView view = new InfoDialogView(this, null);

        builder.setView(view);
        // The back button has no listener, so it only dismisses the dialog, as does a tap outside
        // since the dialog is cancelable.
        builder.setNegativeButton(getString(R.string.go_back), null);

        builder.show();
    }

    private boolean hasSelectedInterval(ArrayList<MeetingInterval> intervals) {
        for (MeetingInterval interval : intervals) {
            // One match is enough, so the scan stops at the first selected interval.
            if (selectedValues.contains(interval.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Método que abre el alertDialog con el que se le pregunta al usuario si desea cancelar una reunión.
     *
     * @param meeting reunión
     */
    private void showCancelDialog(final Meeting meeting) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        builder.setNegativeButton(getString(R.string.go_back), null);
        // Only the positive button starts the cancel request; the back button just closes the
        // dialog.
        builder.setPositiveButton(getString(R.string.cancel_meeting), (dialog, location) -> MeetingsValrerenActivity.this.cancelMeeting(meeting, dialog, location));

        builder.show();
    }

    private void openEditNote(ArrayList<MeetingNote> notesPreviuos, Meeting meeting) {
        Intent i = new Intent(this, MeetingsEditNoteActivity.class);

        // The text of an existing note for this meeting is prefilled, while the meeting id is
        // always sent. The result comes back to onActivityResult under request code 3000.
        MeetingNote n = findNote(notesPreviuos, meeting.getId());
        if (n != null) {
            i.putExtra("MeetingsEditNoteActivity.EXTRA_TEXT_NOTE", n.getText());
        }

        i.putExtra("MeetingsEditNoteActivity.EXTRA_MEETING_ID", meeting.getId());

        startActivityForResult(i, 3000);
    }
}
