/*
 * Finishes the availability screen after the skip request. On any response, including non-200
 * ones, it clears the API cache first; on failure it finishes without clearing.
 */
package com.valreren.app.next.meetings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AvailabilityResponseCallback implements Callback {

    final AskForMeetingAvailabilityActivity activity;

    @Override
    public void onFailure(Call call, Throwable t) {
        activity.finish();
    }

    @Override
    public void onResponse(Call call, Response response) {
        activity.getApiController().clearCache();

        activity.finish();
    }

    AvailabilityResponseCallback(AskForMeetingAvailabilityActivity activity) {
        this.activity = activity;
    }
}
