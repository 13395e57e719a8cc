/*
 * Forwards to the survey screen without showing anything itself. On creation it starts
 * SurveyDetail2Activity with the section's survey id and the section id, then finishes at once.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;

public class SingleSurveyActivity extends ValrerenDrawerActivity {

    FragmentManager fragmentManager;

    public SingleSurveyActivity() {
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_detail_basic;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager.findFragmentById(R.id.detail_fragment);

        Intent intent = new Intent(this, SurveyDetail2Activity.class);
        intent.putExtra("id", getSection().getSurveyData().getSurveyId());
        intent.putExtra("section_id", getSection().id);
        startActivity(intent);
        // Finishing here removes this activity from the back stack, so pressing back from the
        // survey does not return to an empty screen.
        finish();

    }


    @Override
    public void onTaskFinished(Integer requestCode, Object data, ApiException apiException) {

    }
}
