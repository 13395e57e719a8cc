/*
 * Agenda list screen on top of ValrerenListActivity, which calls these overrides to get the layout,
 * the day and tag menus, and the list and detail fragments. The tag menu is limited to the
 * category passed from HomeActivity when there is one. Selecting an agenda item either replaces
 * the detail fragment beside the list when the layout has a detail_fragment pane, or opens
 * AgendaDetailActivity with the item id and category. For one package id the tag filter texts
 * switch to group wording.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.AgendaListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AgendaItem;

public class AgendaListActivity extends ValrerenListActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_list_agenda;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return new DayMenuAdapter(this);
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new AgendaDetailFragment();
    }

    @Override
    protected String getFilterTagDefaultTitle() {
        // Only for this package id is the filter title replaced; every other build keeps the base
        // class title.
        if (getApplicationContext().getPackageName().equals("com.example.clientapp")) {
            return "Filter by group";
        }
        return super.getFilterTagDefaultTitle();
    }

    @Override
    protected Fragment getListFragment() {
        return new AgendaListFragment();
    }

    @Override
    protected ListAdapter getTagAdapter() {
        AgendaTagMenuAdapter agendaTagMenuAdapter = new AgendaTagMenuAdapter(this);

        // With a category id the tags come from findAllTag2ByCategory for the current event,
        // otherwise from findAllTag2 for the whole event.
        String categoryId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");

        if (categoryId != null) {
            agendaTagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2AgendaItemRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, categoryId));
        } else {
            agendaTagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2AgendaItemRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }

        // Items were set directly, so observers are notified before the adapter is handed back.
        agendaTagMenuAdapter.notifyDataSetChanged();

        return agendaTagMenuAdapter;
    }

    @Override
    protected void initIntent(final AdapterView<?> parent, final View view, final int position, final long id) {
        Intent detailIntent = getDetailIntent(this, AgendaDetailActivity.class);
        // Precondition: the row at position is an AgendaItem, which onItemSelected checks before
        // calling this.
        AgendaItem item = (AgendaItem) parent.getAdapter().getItem(position);
        detailIntent.putExtra("id", item.id);
        // Forwards the category so AgendaDetailActivity can pass it on to its fragment.
        detailIntent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        startActivity(detailIntent);
    }

    @Override
    public boolean isDaysEnabled() {
        return true;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Rows that are not AgendaItem objects are ignored, which also guards the casts below.
        if (!(parent.getItemAtPosition(position) instanceof AgendaItem)) {
            return;
        }
        // A detail_fragment view in the current layout selects the two-pane path.
        if (findViewById(R.id.detail_fragment) != null) {
            // Two-pane mode: show the detail fragment next to the list.

            FragmentManager fragmentManager = getSupportFragmentManager();

            Fragment detailFragment = fragmentManager.findFragmentById(R.id.detail_fragment);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Bundle arguments = new Bundle();

            arguments.putString("id",
                    ((AgendaItem) parent.getAdapter().getItem(position)).id);

            AgendaDetailFragment arguementsFragment = new AgendaDetailFragment();
            arguementsFragment.setArguments(arguments);

            // add is used while the pane is still empty, replace once it already holds a fragment.
            if (detailFragment == null) {
                fragmentTransaction.add(R.id.detail_fragment, arguementsFragment);
            } else {
                fragmentTransaction.replace(R.id.detail_fragment, arguementsFragment);
            }

            fragmentTransaction.commit();
        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            initIntent(parent, view, position, id);
        }
    }

    @Override
    public void onTaskFinished(Integer type, Object result, ApiException exception) {

    }

    @Override
    protected void populateArguments(final Bundle arguments, final AdapterView<?> parent, final View view,
                                     final int position, final long id) {
        // Fills the id argument the base class passes to the detail fragment; the row is again
        // taken to be an AgendaItem.
        arguments.putString("id",
                ((AgendaItem) parent.getAdapter().getItem(position)).id);
    }

    /**
     * Tag menu adapter whose all-tags label reads "All groups" for the same package id as
     * getFilterTagDefaultTitle, keeping the base label otherwise.
     */
    public class AgendaTagMenuAdapter extends TagMenuAdapter {
        public AgendaTagMenuAdapter(final Context context) {
            super(context);
        }

        @Override
        protected String getDefaultAllTagsName() {
            if (AgendaListActivity.this.getApplicationContext().getPackageName().equals("com.example.clientapp")) {
                return "All groups";
            }
            return super.getDefaultAllTagsName();
        }
    }
}
