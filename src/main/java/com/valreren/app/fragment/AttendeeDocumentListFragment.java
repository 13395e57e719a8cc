package com.valreren.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeDocument;
import com.valreren.app.utils.Tools;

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
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.part_detail_list_item_type_1, parent, false);
            }
            AttendeeDocument document = (AttendeeDocument) getItem(position);

            ((TextView) view.findViewById(R.id.title)).setText(document.name);
            view.findViewById(R.id.subtitle).setVisibility(View.GONE);

            ImageView image = (ImageView) view.findViewById(R.id.image);
            image.setImageResource(R.drawable.page_html);
            Tools.applyColor(image, Color.parseColor(ColorFaker.get_theme_ui_color()));
            return view;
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
        adapter.setItems(attendee != null ? attendee.getDocumentsObject() : new ArrayList<AttendeeDocument>());
        adapter.notifyDataSetChanged();
    }
}
