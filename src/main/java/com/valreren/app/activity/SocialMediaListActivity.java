/*
 * Lists the event's social media entries without day or tag filters. ValrerenListActivity drives
 * the list through these hooks. Tapping an item opens the entry's url in EmbedBrowserActivity with
 * the drawer turned off, while populateArguments supplies the id for a SocialMediaDetailFragment.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.activity.embedbrowser.EmbedBrowserActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SocialMediaDetailFragment;
import com.valreren.app.fragment.SocialMediaListFragment;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.base.IdInterface;

public class SocialMediaListActivity extends ValrerenListActivity {
    /**
     * Both filter adapters are null, and isDaysEnabled and isTagsEnabled return false for both
     * menus.
     */
    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new SocialMediaListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SocialMediaDetailFragment();
    }

    /**
     * The tapped item is cast to IdInterface and its id is stored under "id". An item that does
     * not implement IdInterface throws ClassCastException here.
     */
    @Override
    protected void populateArguments(Bundle args, AdapterView<?> adapterView, View view, int position, long id) {
        args.putString("id", ((IdInterface) adapterView.getAdapter().getItem(position)).getId());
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
    public void onTaskFinished(Integer requestCode, Object data, ApiException apiException) {

    }

    /**
     * The same adapter item is cast to SocialMedia here and to IdInterface in populateArguments,
     * so list items must satisfy both. The url goes under the "com.valreren.app.activity" key, and
     * the drawer flag is false, so the embedded browser opens without the drawer.
     */
    @Override
    protected void initIntent(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = this.getDetailIntent(this, EmbedBrowserActivity.class);
        intent.putExtra("com.valreren.app.activity", (((SocialMedia) adapterView.getAdapter().getItem(position)).url));
        intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
        startActivity(intent);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
