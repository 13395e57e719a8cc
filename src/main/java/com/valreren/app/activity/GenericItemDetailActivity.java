/*
 * Shows one generic item in a GenericItemDetailFragment. The item id and the tag flag come from
 * the launching intent; the drawer flag is passed on (false when absent, as GenericItemSingleActivity
 * does) because the fragment forwards it when the item is a link.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.GenericItemDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class GenericItemDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        GenericItemDetailFragment fragment = new GenericItemDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        arguments.putBoolean(GenericItemDetailFragment.SHOW_TAGS, getIntent().getBooleanExtra(GenericItemDetailFragment.SHOW_TAGS, true));
        arguments.putBoolean(ValrerenDrawerActivity.ACTIVE_DRAWER, getIntent().getBooleanExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, false));
        fragment.setArguments(arguments);
        return fragment;
    }
}
