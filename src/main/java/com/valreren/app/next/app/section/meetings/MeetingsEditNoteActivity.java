/*
 * Edits the note attached to a meeting, using the note screen behavior of AbstractNoteActivity.
 * The note text and meeting id come from intent extras read in onCreate. Saving sends the text to
 * the server for that meeting. Deleting, after confirmation, sends an empty note through
 * EditNoteCallback, which also closes the screen. On a response, both paths clear the API cache
 * and set RESULT_OK.
 */
package com.valreren.app.next.app.section.meetings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valreren.app.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingsEditNoteActivity extends AbstractNoteActivity {

    /**
     * Intent extra keys under which callers put the current note text and the meeting id before
     * starting this activity.
     */
    public static final String EXTRA_TEXT_NOTE = "MeetingsEditNoteActivity.EXTRA_TEXT_NOTE";
    public static final String EXTRA_MEETING_ID = "MeetingsEditNoteActivity.EXTRA_MEETING_ID";

    private String meetingId;

    @Override
    protected boolean isValidNote(String note) {
        // Any text, including an empty one, is accepted, so saveNote always goes on to call
        // saveNoteToServer.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.notes_my_notes));

        // Runs after super.onCreate because setNoteText updates views the parent looks up there.
        // The intent text is only used on a fresh start, so text the parent restored from saved
        // state is kept.
        if (savedInstanceState == null) {
            setNoteText(getIntent().getStringExtra(EXTRA_TEXT_NOTE));
        }
        this.meetingId = getIntent().getStringExtra(EXTRA_MEETING_ID);
    }

    @Override
    protected void saveNoteToServer(String note) {
        Call call = getApiController().addMeetingNote(meetingId, note);

        setLoading(true);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                setLoading(false);
                if (!response.isSuccessful()) {
                    alert(getString(R.string.error_connecting));
                    return;
                }
                // Unlike deletion, a successful save keeps the screen open; the parent has already
                // switched back to preview mode before this call started.
                getApiController().clearCache();
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                setLoading(false);
            }
        });
    }

    @Override
    protected void showDeleteDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);

        dialogBuilder.setTitle(R.string.warning_delete);

        // Only the positive button triggers deletion; the negative button just dismisses the
        // dialog.
        dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> onDeleteConfirmed(dialog, which));
        dialogBuilder.setNegativeButton(getString(R.string.go_back), null);
        dialogBuilder.show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // deleting a note is saving an empty one
        Call call = getApiController().addMeetingNote(meetingId, "");

        setLoading(true);
        call.enqueue(new EditNoteCallback(this));
    }


}
