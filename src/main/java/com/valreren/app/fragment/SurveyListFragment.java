/*
 * Lists the current event's surveys through SurveyListAdapter, with search support. Each
 * updateList call first stores a SurveyInDateFilter in filters under a fixed key, so the date
 * filter is always part of the query alongside any search filter. Tag filtering is a no-op.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.SurveyListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.SurveyInDateFilter;

import java.util.List;

public class SurveyListFragment extends ValrerenListFragment {

	@Override
	protected ListAdapter getAdapter() {
		return new SurveyListAdapter(getActivity());
	}

	@Override
	protected Filter getQueryFilter(String query) {
		return new SearchFilter(query);
	}

	@Override
	public void initTagFilter(String tag) {
	}

	@Override
	public void updateList() {
		// Added on every refresh before the query, so the date filter cannot be left out of any
		// listing.
		this.filters.put("FILTER_TYPE_SURVEY_IN_DATE", new SurveyInDateFilter());
		BaseListAdapter listAdapter = (BaseListAdapter) this.listView.getAdapter();
		List<?> items = this.valrerenContext.getDatabaseManager().getSurveyRepository().getAllByFilter(this.valrerenContext.getCurrentAppEvent().id, filters);
		listAdapter.setItems(items);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected boolean hasSearch() {
		return true;
	}
}
