/*
 * Lists the exhibitors of the current event, with a tag menu but no day menu. When a category id
 * arrives as an intent extra, the tag menu lists only that category's tags. Tapping a row either
 * fills arguments for an ExhibitorDetailFragment or starts ExhibitorDetailActivity. Both routes
 * carry the exhibitor's id, and the activity route also forwards the category extra.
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
import com.valreren.app.fragment.ExhibitorDetailFragment;
import com.valreren.app.fragment.ExhibitorListFragment;
import com.valreren.app.model.Exhibitor;

public class ExhibitorsListActivity extends ValrerenListActivity {

	@Override
	protected Fragment getListFragment() {
		return new ExhibitorListFragment();
	}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return new ExhibitorDetailFragment();
	}

	@Override
	public boolean isTagsEnabled() {
		return true;
	}

	@Override
	public boolean isDaysEnabled() {
		return false;
	}

	@Override
	protected ListAdapter getTagAdapter() {
		TagMenuAdapter adapter = new TagMenuAdapter(this);
		String categoryId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
		if (categoryId != null) {
			adapter.setItems(valrerenContext.getDatabaseManager().getTag2ExhibitorRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, categoryId));
		} else {
			adapter.setItems(valrerenContext.getDatabaseManager().getTag2ExhibitorRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
		}

		// Notifies observers right after replacing the items, so a view already bound to this
		// adapter redraws with the new tags.
		adapter.notifyDataSetChanged();

		return adapter;
	}

	@Override
	protected DayMenuAdapter getDaysAdapter() {
		// Returns null because isDaysEnabled() is false and no day menu is built for exhibitors.
		return null;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items are Exhibitor objects, so the row at position is cast to read its
		// id.
		arguments.putString("id", ((Exhibitor)parent.getAdapter().getItem(position)).id);
	}

	@Override
	protected void initIntent(AdapterView<?> parent, View view, int position, long rowId) {
		// ExhibitorDetailActivity reads these two extras back and copies them into its fragment's
		// arguments. The category id therefore reaches the detail fragment unchanged, or as null
		// when this screen had none.
		Intent detailIntent = getDetailIntent(this, ExhibitorDetailActivity.class);
		detailIntent.putExtra("id", ((Exhibitor)parent.getAdapter().getItem(position)).id);
		detailIntent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
		startActivity(detailIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTaskFinished(Integer taskId, Object data, ApiException error) {

	}

}
