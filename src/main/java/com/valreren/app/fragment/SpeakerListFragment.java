/*
 * Cursor-backed speaker list for the current app event, with text search and an optional tag
 * filter that limits the list to speakers carrying a given tag.
 */
package com.valreren.app.fragment;

import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import com.valreren.app.adapter.SpeakerListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;

public class SpeakerListFragment extends ValrerenListFragment
{

  Cursor    cursor;

  /**
   * Queries speakers for the current event and the active filters, then swaps the new cursor in
   * with changeCursor, which closes the previous cursor.
   */
  @Override
  public void updateList()
  {
    ((CursorAdapter) baseListAdapter).changeCursor(valrerenContext.getDatabaseManager().getSpeakerRepository().getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, filters));
  }

  @Override
  protected ListAdapter getAdapter()
  {
    // The page's category id is read from the arguments and passed to the adapter.
    String page_category_id = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
    return new SpeakerListAdapter(getActivity(), cursor, 0, true, page_category_id);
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
    // Restricts the list to speakers linked to tagId through the tag-to-speaker repository, stored
    // under the FILTER_TYPE_TAG key of filters.
    filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2SpeakerRepository(), tagId));
  }

}
