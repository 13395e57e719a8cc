/*
 * Lists speakers with a tag filter but no day filter, on top of ValrerenListActivity. When the
 * launching intent carries a HomeActivity category id, the tags are limited to that category. The
 * same id is forwarded to SpeakerDetailActivity when a speaker is tapped, which passes it to the
 * detail fragment.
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
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.fragment.SpeakerListFragment;
import com.valreren.app.model.base.IdInterface;

public class SpeakersListActivity extends ValrerenListActivity {
    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    /**
     * Tags come from the Tag2Speaker repository for the current event. When a category id is
     * present, they are narrowed to that category; otherwise every speaker tag of the event is
     * used.
     */
    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tma = new TagMenuAdapter(this);
        String categoryId=this.getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");

        if (categoryId!=null){
            tma.setItems(valrerenContext.getDatabaseManager().getTag2SpeakerRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id,categoryId));
        }
        else{
            tma.setItems(valrerenContext.getDatabaseManager().getTag2SpeakerRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }
        // The adapter is notified after its items are replaced, so a list already bound to it
        // redraws.
        tma.notifyDataSetChanged();

        return tma;
    }

    @Override
    protected Fragment getListFragment() {
        return new SpeakerListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SpeakerDetailFragment();
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped item must implement IdInterface; its id is what the detail fragment receives.
        args.putString("id", ((IdInterface) adapterView.getAdapter().getItem(position)).getId());
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        // Tags are the only enabled filter, which matches getTagAdapter returning a real adapter
        // while getDaysAdapter returns null.
        return true;
    }

    @Override
    public void onTaskFinished(Integer requestCode, Object data, ApiException apiException) {

    }

    @Override
    protected void initIntent(AdapterView<?> adapterView, View view, int position, long id) {

        Intent intent = this.getDetailIntent(this, SpeakerDetailActivity.class);
        intent.putExtra("id", ((IdInterface) adapterView.getAdapter().getItem(position)).getId());
        // The category id is passed through unchanged, and may be null. SpeakerDetailActivity maps
        // it to the fragment's category argument.
        intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID",this.getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));

        startActivity(intent);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
