/*
 * Lists the surveys of a "surveys" section that are open now, with search and no tag or day
 * filters. A tap shows the survey's SurveyDetailFragment (description and start button) in the
 * detail pane, or on phones in SurveyDetailActivity.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.valreren.app.fragment.SurveyDetailFragment;
import com.valreren.app.fragment.SurveyListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class SurveyListActivity extends SearchOnlyListActivity {

    @Override
    protected Fragment getListFragment() {
        return new SurveyListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SurveyDetailFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getDetailIntent(this, SurveyDetailActivity.class);
        intent.putExtra("id", getItemId(parent, position));
        startActivity(intent);
    }
}
