/*
 * Lists the current event's maps and opens a chosen one in detail, with a tag menu for filtering.
 * initIntent builds a MapsDetailActivity launch for a tapped row. populateArguments puts the same
 * map id into a bundle. getTagAdapter fills the tag menu from the map tag repository of the
 * current event, narrowed to a category when the launching intent carries one.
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
import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.MapListFragment;
import com.valreren.app.model.Map;

public class MapsListActivity extends ValrerenListActivity {

    @Override
    protected void initIntent(final AdapterView<?> adapter, View view, int arg2, long arg3) {
        Intent intent = getDetailIntent(this, MapsDetailActivity.class);
        Map map = (Map) adapter.getAdapter().getItem(arg2);
        intent.putExtra("id", map.id);
        // The category extra is copied from this activity's own intent, so the detail screen gets
        // the same category this list was opened with, or null when none was passed.
        intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID",
                getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle args, final AdapterView<?> adapter, View view, int arg2, long arg3) {
        // Only the map id goes into args here; unlike initIntent, the category is not forwarded on
        // this path.
        Map map = (Map) adapter.getAdapter().getItem(arg2);
        args.putString("id", map.id);
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        String category_id = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
        // With a category, tags come from findAllTag2ByCategory for the current event; without
        // one, every tag of the event is listed. Both branches read the current event's id
        // directly, so a current event must exist.
        if (category_id != null) {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2MapRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, category_id));
        } else {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2MapRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // Returning null matches isDaysEnabled returning false below.
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new MapListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new MapDetailFragment();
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

    /**
     * Finished task results are ignored on this screen.
     */
    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException error) {
    }
}
