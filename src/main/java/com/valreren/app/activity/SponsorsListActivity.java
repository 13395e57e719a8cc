/*
 * Lists the event's sponsors on top of ValrerenListActivity. The list may hold String entries as
 * well as Sponsor entries. Tapping a Sponsor opens SponsorDetailActivity with its id, while
 * tapping a String does nothing.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SponsorDetailFragment;
import com.valreren.app.fragment.SponsorListFragment;
import com.valreren.app.model.Sponsor;

public class SponsorsListActivity extends ValrerenListActivity {
    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tma = new TagMenuAdapter(this);
        // The repository builds the tag list for the current event and receives the localized
        // all_tags label to include among the tags.
        tma.setItems(valrerenContext.getDatabaseManager().getSponsorRepository().getAllTagsForFilter(valrerenContext.getCurrentAppEvent().id, getString(R.string.all_tags)));
        // The adapter is notified after its items are set, so a bound list redraws.
        tma.notifyDataSetChanged();

        return tma;
    }

    @Override
    protected Fragment getListFragment() {
        return new SponsorListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SponsorDetailFragment();
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> adapterView, View view, int position, long id) {

        // The item is cast directly to Sponsor, so this works only for Sponsor entries.
        args.putString("id", ((Sponsor) adapterView.getAdapter().getItem(position)).id);
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        // Both filter menus are reported disabled, even though getTagAdapter builds a tag adapter.
        return false;
    }

    @Override
    public void onTaskFinished(Integer requestCode, Object data, ApiException apiException) {

    }

    @Override
    protected void initIntent(AdapterView<?> adapterView, View view, int position, long id) {

        // String entries in the adapter are skipped, so only Sponsor items lead to the detail
        // screen.
        if (!(adapterView.getAdapter().getItem(position) instanceof String)) {
            Intent intent = this.getDetailIntent(this, SponsorDetailActivity.class);
            intent.putExtra("id", ((Sponsor) adapterView.getAdapter().getItem(position)).id);
            startActivity(intent);
        }

    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
