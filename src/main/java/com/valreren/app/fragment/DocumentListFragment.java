/*
 * Shows the current event's documents: updateList passes the event id and the shared filters map
 * to the document repository, getQueryFilter turns a search term into a SearchFilter, and
 * initTagFilter stores a Tag2Filter under the tag key. The adapter's executeCompare orders
 * documents by position and each row is built through getRow.
 */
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
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Document;
import com.valreren.app.utils.Tools;

/**
 * List of the current event's documents, with search and tag filters. Rows look like the related
 * documents PartUtil draws in detail screens.
 */
public class DocumentListFragment extends ValrerenListFragment {

    static class DocumentListAdapter extends BaseListAdapter {

        DocumentListAdapter(Context context) {
            super(context);
        }

        @Override
        protected int executeCompare(Object o1, Object o2) {
            // Documents without a position go last.
            Integer p1 = ((Document) o1).position;
            Integer p2 = ((Document) o2).position;
            // Null becomes Integer.MAX_VALUE so it sorts after every set position; for positions
            // 3, null and 1 the order is 1, 3, null. Comparing instead of subtracting avoids
            // overflow when one side is MAX_VALUE.
            int i1 = p1 == null ? Integer.MAX_VALUE : p1;
            int i2 = p2 == null ? Integer.MAX_VALUE : p2;
            return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getRow(context, convertView, parent, ((Document) getItem(position)).name);
        }

        /**
         * A document row: the name beside the document icon in the theme colour. Also used by
         * AttendeeDocumentListFragment.
         */
        static View getRow(Context context, View convertView, ViewGroup parent, String name) {
            View view = convertView;
            if (view == null) {
                // Inflates only when no recycled row is given; a recycled one is refilled below.
                view = LayoutInflater.from(context).inflate(R.layout.part_detail_list_item_type_1, parent, false);
            }
            ((TextView) view.findViewById(R.id.title)).setText(name);
            // Document rows have no subtitle, so it is hidden each time, also on recycled rows.
            view.findViewById(R.id.subtitle).setVisibility(View.GONE);

            ImageView image = (ImageView) view.findViewById(R.id.image);
            image.setImageResource(R.drawable.page_html);
            // The tint comes from the theme colour string, parsed each time a row is bound.
            Tools.applyColor(image, Color.parseColor(ColorFaker.get_theme_ui_color()));
            return view;
        }
    }

    @Override
    protected ListAdapter getAdapter() {
        return new DocumentListAdapter(getActivity());
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String term) {
        return new SearchFilter(term);
    }

    @Override
    public void initTagFilter(String value) {
        // The fixed key means a new tag replaces the previous tag filter instead of adding a
        // second one.
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2DocumentRepository(), value));
    }

    /**
     * Reloads the documents of the current event with the search, tag and category filters set.
     */
    public void updateList() {
        BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
        // Needs a current event, whose id the repository gets along with the filters.
        adapter.setItems(valrerenContext.getDatabaseManager().getDocumentRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        adapter.notifyDataSetChanged();
    }
}
