/*
 * Handles the server's answer to a meeting request sent from MeetingsForeplayActivity. A success
 * closes the activity with RESULT_OK, and a 409 reloads the attendee and foreplay so that another
 * slot can be picked. Other error statuses and transport failures end loading, and a transport
 * failure also shows a toast.
 */
package com.valreren.app.next.app.section.meetings.foreplay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.valreren.app.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RequestCallback implements Callback {
    final MeetingsForeplayActivity activity;

    RequestCallback(MeetingsForeplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Cached API data is cleared for every HTTP response, success or not, before the status is
        // checked.
        activity.getApiController().clearCache();

        if (response.isSuccessful()) {
            Intent i = new Intent();
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
        } else {
            // 409 gets a toast, then a reload so that the taken slot drops out of the list. Other
            // error statuses only end the loading.
            if (response.raw().code() == 409) {
                // timeslot taken
                Toast.makeText(activity.getApplicationContext(), R.string.meetings_time_selected_not_avaible_anymore, Toast.LENGTH_LONG).show();
                MeetingsForeplayActivity.reloadForeplay(activity);
            } else {
                activity.setLoading(false);
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        activity.setLoading(false);
        Toast.makeText(activity.getApplicationContext(), R.string.error_connecting, Toast.LENGTH_LONG).show();
    }
}
