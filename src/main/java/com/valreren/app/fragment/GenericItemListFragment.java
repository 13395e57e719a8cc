/*
 * Lists the generic items of the current app event, with a search filter per term and a tag
 * filter. Every filter lives in the shared filters map, and the tag filter always uses the key
 * "FILTER_TYPE_TAG", so each new one replaces the last. updateList picks the tag filter from the
 * section: the active tag, or all section tags, or, when the section has no tags, only untagged
 * items. It then reloads the adapter with every filter in the map.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.GenericItemListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.repository.Tag2EntityInterface;
import com.valreren.app.repository.Tag2GenericItemRepository;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

public class GenericItemListFragment extends ValrerenListFragment {

    @Override
    protected ListAdapter getAdapter() {
        return new GenericItemListAdapter(getActivity());
    }

    protected boolean hasSearch()
    {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String term) {
        // Builds a fresh SearchFilter for each search term.
        return new SearchFilter(term);
    }

    @Override
    public void initTagFilter(String value) {
        // Shares its key with updateList, so only one tag filter is ever applied.
        final String ekey = "FILTER_TYPE_TAG";
        filters.put(
                ekey,
                new Tag2Filter(
                        valrerenContext.getDatabaseManager().getTag2GenericItemRepository(),
                        value));
    }

    public void updateList() {
        // The host must be a GenericItemListActivity, or the cast throws ClassCastException.
        ValrerenActionBarActivity activity = (GenericItemListActivity) getActivity();
        BaseListAdapter ba = (BaseListAdapter) listView.getAdapter();
        final String eventSectionType = getActivity().getIntent().getStringExtra("section_type");
        BaseDocument section = activity.getSection();
        if (section.getTagsObject().size() != 0) {
            // The active tag is looked up by the section_type extra of the activity's intent; null
            // means no tag is selected.
            String tagName = valrerenContext.getTagManager().getActiveTag(eventSectionType);
            final String ekey = "FILTER_TYPE_TAG";
            if (tagName != null) {
                filters.put(ekey, new Tag2Filter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), tagName));
            } else {
                ArrayList<String> tags = section.getTagsObject();
                filters.put(ekey, new Tag2Filter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository(), tags));
            }
        } else {
            final String ekey = "FILTER_TYPE_TAG";
            // A section with no tags lists only the items that have no tag link in the current
            // event.
            filters.put(ekey, new GenericItemFilter(valrerenContext.getDatabaseManager().getTag2GenericItemRepository()));
        }
        // Replaces the adapter's items with a fresh query using all filters in the map, then asks
        // the list to redraw.
        ba.setItems(valrerenContext.getDatabaseManager().getGenericItemRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        ba.notifyDataSetChanged();
    }

    // Keeps only the items that have no tag assigned
    private class GenericItemFilter extends Filter {
        private Tag2GenericItemRepository repository;

        public GenericItemFilter(Tag2GenericItemRepository repository) {
            this.repository = repository;
        }

        /**
         * This overload adds no condition; only the Where overload below narrows the query.
         */
        @Override
        public void applyFilter(QueryBuilder builder, Where where) {
        }

        /**
         * Returns one item id per tag link, so an item with several tags appears more than once,
         * which notIn accepts.
         */
        private ArrayList<String> idsFromList(ArrayList<Tag2EntityInterface> list) {
            ArrayList<String> ids = new ArrayList<String>();
            for (Tag2EntityInterface listEntry :
                    list) {
                ids.add(listEntry.getItemId());
            }
            return ids;
        }

        @Override
        public void applyFilter(Where where) throws SQLException {
            // Loads every tag-to-item link for the current event; the cast requires the repository
            // to return an ArrayList. The notIn on _id then excludes any item with at least one
            // link. For example, links (A,t1), (A,t2) and (B,t1) give [A, A, B], so only items
            // other than A and B remain.
            ArrayList<Tag2EntityInterface> all = (ArrayList<Tag2EntityInterface>) repository.getAll(valrerenContext.getCurrentAppEvent().id);
            ArrayList<String> ids = idsFromList(all);
            where.and().notIn("_id", ids);
        }

        @Override
        public String getValue() {
            // This filter carries no value.
            return null;
        }
    }
}
