/*
 * Single-pane host of SurveyDetailFragment (description of one survey and its start button, which
 * opens SurveyDoActivity). The survey id comes in the "id" extra.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.SurveyDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class SurveyDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        SurveyDetailFragment fragment = new SurveyDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        fragment.setArguments(arguments);
        return fragment;
    }
}
