/*
 * List of social media entries for the current app event, filtered by text search; tag filtering
 * is not supported.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.SocialMediaListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;

public class SocialMediaListFragment extends ValrerenListFragment
{

  @Override
  public void updateList()
  {
    // Reuses the adapter already on the list view, replaces its items with entries that match the
    // current event id and the active filters, then tells the view to redraw.
    BaseListAdapter listAdapter = (BaseListAdapter) listView.getAdapter();
    listAdapter.setItems(valrerenContext.getDatabaseManager().getSocialMediaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
    listAdapter.notifyDataSetChanged();
  }

  @Override
  protected ListAdapter getAdapter()
  {
    return new SocialMediaListAdapter(getActivity());
  }

  @Override
  protected Filter getQueryFilter(String query)
  {
    // The raw query is wrapped in a SearchFilter.
    return new SearchFilter(query);
  }

  @Override
  protected boolean hasSearch()
  {
    return true;
  }

  @Override
  public void initTagFilter(String tagId)
  {
    // No tag filtering for social media.
  }
}
