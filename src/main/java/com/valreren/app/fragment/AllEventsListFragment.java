/*
 * Lists the events that have not been downloaded yet, grouped by the app event manager, with
 * search and tag filters. Each updateList call puts NotDownloadedFilter into the shared filters
 * map under FILTER_CUSTOM, replacing any earlier entry. It then queries the event repository with
 * the whole map and loads the grouped result into the list view's adapter.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.AppEventAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.AppEvent;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;

public class AllEventsListFragment extends ValrerenListFragment{

    @Override
    protected ListAdapter getAdapter() {
        return new AppEventAdapter(getActivity());
    }

    @Override
    public void updateList() {
        filters.put("FILTER_CUSTOM", new NotDownloadedFilter());
        ArrayList<AppEvent> appEvents = (ArrayList<AppEvent>) valrerenContext.getDatabaseManager().getAppEventRepository().getAllByFilter(filters);
        LinkedList list = valrerenContext.getAppEventManager().groupEvents(appEvents);
        // The adapter is taken from listView rather than from a field, so it must already be
        // attached before updateList runs.
        BaseListAdapter adapter = ((BaseListAdapter) listView.getAdapter());
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    @Override
    public void initTagFilter(String currentTag) {
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2AppEventRepository(), currentTag));
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }
    /**
     * Only the two-argument applyFilter adds anything: it ANDs downloaded = false onto the
     * existing where clause and sorts ascending by dateFrom. If an SQLException occurs, it is
     * printed and the query goes on without these conditions.
     */
    private class NotDownloadedFilter extends Filter {

        @Override
        public void applyFilter(Where where) {

        }

        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) {
            try {
                where.and(where,
                        where.eq("downloaded", false)
                );
                queryBuilder.orderBy("dateFrom", true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getValue() {
            return null;
        }
    }

}
