/*
 * Lists the logged user's attendee documents straight from the attendee object instead of a
 * database query; search is off, no query filter is built and tag values are ignored, so
 * updateList only swaps in that list.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeDocument;

import java.util.ArrayList;

/**
 * The logged attendee's personal documents, as they came with the attendee profile. No search and
 * no tags.
 */
public class AttendeeDocumentListFragment extends ValrerenListFragment {

    static class AttendeeDocumentListAdapter extends BaseListAdapter {

        AttendeeDocumentListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses DocumentListAdapter's row builder, so both lists draw the same row with the
            // document name.
            return DocumentListFragment.DocumentListAdapter.getRow(context, convertView, parent, ((AttendeeDocument) getItem(position)).name);
        }
    }

    @Override
    protected ListAdapter getAdapter() {
        return new AttendeeDocumentListAdapter(getActivity());
    }

    @Override
    protected boolean hasSearch() {
        return false;
    }

    @Override
    protected Filter getQueryFilter(String query) {
        return null;
    }

    @Override
    public void initTagFilter(String tag) {
    }

    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();
        // Without an attendee for the user the list is set empty rather than left with stale
        // items.
        adapter.setItems(attendee != null ? attendee.getDocumentsObject() : new ArrayList<AttendeeDocument>());
        adapter.notifyDataSetChanged();
    }
}
