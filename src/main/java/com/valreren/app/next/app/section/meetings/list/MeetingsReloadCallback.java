/*
 * Retrofit callback that clears the activity's API cache and then calls its loadMeetings, both on
 * a response and on a failure, whatever the status code.
 */
package com.valreren.app.next.app.section.meetings.list;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MeetingsReloadCallback implements Callback {

    final MeetingsValrerenActivity activity;

    MeetingsReloadCallback(MeetingsValrerenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The cache is cleared before the reload starts, which is the same order as in every other
        // reload path of the activity.
        this.activity.getApiController().clearCache();

        this.activity.loadMeetings();
    }

    /**
     * Failures also drop the cached data and reload the list.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        this.activity.getApiController().clearCache();

        this.activity.loadMeetings();
    }
}
