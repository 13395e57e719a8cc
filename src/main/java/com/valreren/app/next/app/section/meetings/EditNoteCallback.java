/*
 * Completion handler for deleting a meeting note. It always stops the loading state; on a successful
 * HTTP response it also clears the API cache, sets RESULT_OK and finishes MeetingsEditNoteActivity.
 */
package com.valreren.app.next.app.section.meetings;

import android.app.Activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class EditNoteCallback implements Callback {

    final MeetingsEditNoteActivity noteActivity;

    EditNoteCallback(MeetingsEditNoteActivity activity) {
        this.noteActivity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        noteActivity.setLoading(false);
        if (!response.isSuccessful()) {
            return;
        }
        noteActivity.getApiController().clearCache();
        noteActivity.setResult(Activity.RESULT_OK);
        noteActivity.finish();
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        noteActivity.setLoading(false);
    }
}
