/*
 * Lists the surveys of a "surveys" section that are open now, with search and no tag or day
 * filters. A tap shows the survey's SurveyDetailFragment (description and start button) in the
 * detail pane, or on phones in SurveyDetailActivity.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.fragment.SurveyDetailFragment;
import com.valreren.app.fragment.SurveyListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Survey;

public class SurveyListActivity extends ValrerenListActivity {

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        return null;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        return false;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Fragment getListFragment() {
        return new SurveyListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SurveyDetailFragment();
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> parent, View view, int position, long id) {
        args.putString("id", ((Survey) parent.getAdapter().getItem(position)).id);
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getDetailIntent(this, SurveyDetailActivity.class);
        intent.putExtra("id", ((Survey) parent.getAdapter().getItem(position)).id);
        startActivity(intent);
    }
}
