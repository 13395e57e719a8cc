/*
 * Configures the generic-list base activity for generic-item sections: day filtering is off and
 * the tag filter draws on the section's tag relations. Item taps open a detail screen, or for a
 * single-video item that video directly. The base ValrerenListActivity calls these hooks;
 * getListFragment and getDetailFragment supply its fragments, and populateArguments gives the
 * detail fragment the item id.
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
import com.valreren.app.fragment.GenericItemDetailFragment;
import com.valreren.app.fragment.GenericItemListFragment;
import com.valreren.app.model.BaseGenericItem;
import com.valreren.app.model.Section;
import com.valreren.app.model.Video;

public class GenericItemListActivity extends ValrerenListActivity {

	@Override
	public void onTaskFinished(Integer progress, Object result, ApiException e) {

	}


	/**
	 * Null is enough because isDaysEnabled always returns false.
	 */
	@Override
	protected DayMenuAdapter getDaysAdapter() {
		//Nothing
		return null;
	}

	@Override
	protected ListAdapter getTagAdapter() {
		TagMenuAdapter adapter = new TagMenuAdapter(this);
		final Section section = getSection();

		// Tag relations are loaded only when the section has tags; with none, the adapter stays
		// empty.
		if (this.section.getTagsObject().size() != 0)
			adapter.setItems(valrerenContext.getDatabaseManager().getTag2GenericItemRepository()
					.findAllTag2(section, valrerenContext.getCurrentAppEvent().id));

		adapter.notifyDataSetChanged();
		return adapter;
	}

	@Override
	public boolean isDaysEnabled() {
		return false;
	}

	@Override
	public boolean isTagsEnabled() {
		// The tag filter is shown unless the section has exactly one tag; zero tags still counts
		// as enabled.
		return section.getTagsObject().size() != 1;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	@Override
	protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = getDetailIntent(this, GenericItemDetailActivity.class);
		BaseGenericItem genericItem = (BaseGenericItem) parent.getAdapter().getItem(position);

		// An item of type 2 with exactly one video skips the item detail and opens that video,
		// only when existsConnectionOrAlertUser returns true. Every other item opens the generic
		// detail with its id and the tag flag.
		if(2 == genericItem.getTypeInt() && genericItem.getVideos().size() == 1){
			if (existsConnectionOrAlertUser()){
				Video video = (Video) genericItem.getVideos().get(0);
				Intent intentVideo = getDetailIntent(this, VideoDetailActivity.class);
				intentVideo.putExtra("id", video.id);
				startActivity(intentVideo);
			}
		}else{
			intent.putExtra("id", genericItem.id);
            intent.putExtra("show_tags", isTagsEnabled());
			startActivity(intent);
		}
	}

	@Override
	protected void populateArguments(Bundle args, AdapterView<?> parent,
			View view, int position, long id) {

		BaseGenericItem item = (BaseGenericItem) parent.getAdapter().getItem(position);

		args.putString("id", item.id);
	}

	@Override
	protected Fragment getListFragment() {
		return new GenericItemListFragment();
	}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return new GenericItemDetailFragment();
	}
}
