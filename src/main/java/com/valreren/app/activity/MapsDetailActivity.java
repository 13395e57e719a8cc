/*
 * Shows one map in a MapDetailFragment. The map id and the optional category id (under
 * HomeActivity's key) come from the launching intent.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.base.ValrerenBaseFragment;

public class MapsDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        MapDetailFragment fragment = new MapDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        arguments.putString(ValrerenBaseFragment.ARG_CATEGORY_ID, getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        fragment.setArguments(arguments);
        return fragment;
    }
}
