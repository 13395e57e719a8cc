/*
 * Lists the maps of the current app event in an adapter scoped to the category id from the
 * fragment's arguments, with a search filter and a single tag filter. The tag filter is stored
 * under the "FILTER_TYPE_TAG" key, so each new one replaces the previous one. updateList requeries
 * with every filter in the map and redraws.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.MapListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;

public class MapListFragment extends ValrerenListFragment {

    @Override
    protected ListAdapter getAdapter() {
        String categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new MapListAdapter(getActivity(), categoryId);
    }

    @Override
    protected boolean hasSearch()
    {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String term) {
        return new SearchFilter(term);
    }

    @Override
    public void initTagFilter(String value) {
        final String ekey = "FILTER_TYPE_TAG";
        filters.put(ekey, new Tag2Filter(valrerenContext.getDatabaseManager().getTag2MapRepository(), value));
    }

    public void updateList() {
        BaseListAdapter ba = (BaseListAdapter) listView.getAdapter();
        // Queries the current event with all filters in the map, then notifies the adapter.
        ba.setItems(valrerenContext.getDatabaseManager().getMapRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        ba.notifyDataSetChanged();
    }
}
