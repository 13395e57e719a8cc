/*
 * Shows one stored page in a PageDetailFragment, with the same arguments SinglePageActivity builds:
 * the page id, the drawer flag (the fragment forwards it when the page is a link) and the section id
 * when a section is present.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.PageDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Section;

public class PageDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        PageDetailFragment fragment = new PageDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        arguments.putBoolean(ValrerenDrawerActivity.ACTIVE_DRAWER, isActiveDrawer());
        Section section = getSection();
        if (section != null) {
            arguments.putString("section_id", section.id);
        }
        fragment.setArguments(arguments);
        return fragment;
    }
}
