/*
 * Lists the current event's videos for one category, with search and tag filtering. The category
 * id is read from the fragment arguments when the adapter is created. initTagFilter stores a
 * Tag2Filter backed by the tag-to-video repository. updateList queries videos with every current
 * filter and gives the result to the adapter.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.VideoListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.fragment.base.ValrerenBaseFragment;

import java.util.List;

public class VideoListFragment extends ValrerenListFragment {

	@Override
	protected ListAdapter getAdapter() {
		// The fragment must be created with arguments. getArguments() returns null otherwise, and
		// this call throws.
		String categoryId = getArguments().getString(ValrerenBaseFragment.ARG_CATEGORY_ID);
		return new VideoListAdapter(getActivity(), categoryId);
	}

	@Override
	public void initTagFilter(String tag) {
		// The tag filter is stored under the key FILTER_TYPE_TAG. It takes effect on the next
		// updateList call.
		this.filters.put("FILTER_TYPE_TAG", new Tag2Filter(this.valrerenContext.getDatabaseManager().getTag2VideoRepository(), tag));
	}

	@Override
	protected Filter getQueryFilter(String query) {
		return new SearchFilter(query);
	}

	@Override
	public void updateList() {
		BaseListAdapter listAdapter = (BaseListAdapter) this.listView.getAdapter();
		List<?> items = this.valrerenContext.getDatabaseManager().getVideoRepository().getAllByFilter(this.valrerenContext.getCurrentAppEvent().id, filters);
		listAdapter.setItems(items);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected boolean hasSearch() {
		return true;
	}
}
