/*
 * Lists the videos of a "videos" section on top of ValrerenListActivity, with tags but no day
 * filter. Tags come from the tag-to-video repository. A tap opens VideoDetailActivity (there is no
 * video detail fragment, so two-pane layouts open it too).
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
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.VideoListFragment;
import com.valreren.app.model.Video;

/**
 * Days are switched off for videos: getDaysAdapter gives no adapter and isDaysEnabled returns
 * false.
 */
public class VideoListActivity extends ValrerenListActivity {

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        // Only the tags of the current event are listed; notifyDataSetChanged runs right after
        // setItems, so the menu shows the new tags at once.
        tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2VideoRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Fragment getListFragment() {
        return new VideoListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return null;
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> parent, View view, int position, long id) {
        // The Video's id goes under "id", the same key that VideoDetailActivity reads back.
        args.putString("id", ((Video) parent.getAdapter().getItem(position)).id);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting a row skips any fragment step and goes straight to initIntent, so every
        // selection opens the detail screen.
        initIntent(parent, view, position, id);
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        // When there is no connection the user gets the alert and nothing opens, since the video
        // plays from its URL.
        if (existsConnectionOrAlertUser()) {
            Intent intent = getDetailIntent(this, VideoDetailActivity.class);
            // VideoDetailActivity looks this "id" up in the video repository and uses the video's
            // name and URL at once, so the key must match on both sides.
            intent.putExtra("id", ((Video) parent.getAdapter().getItem(position)).id);
            startActivity(intent);
        }
    }
}
