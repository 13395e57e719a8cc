/*
 * Lists the current event's sponsors, grouped under each sponsor's first tag. updateList queries
 * the repository with the current filters. It then builds one flat list that mixes String header
 * items with Sponsor rows, and hands that list to SponsorListAdapter. A search query becomes a
 * SearchFilter. initTagFilter is empty, so tag filtering has no effect here.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.SponsorListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Sponsor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SponsorListFragment extends ValrerenListFragment {

	@Override
	protected ListAdapter getAdapter() {
		return new SponsorListAdapter(getActivity());
	}

	@Override
	public void initTagFilter(String tag) {
	}

	@Override
	protected Filter getQueryFilter(String query) {
		return new SearchFilter(query);
	}

	@Override
	public void updateList() {
		BaseListAdapter listAdapter = (BaseListAdapter) this.listView.getAdapter();
		List<?> items = this.valrerenContext.getDatabaseManager().getSponsorRepository().getAllByFilter(this.valrerenContext.getCurrentAppEvent().id, filters);

		List<Object> itemsPopulated = new LinkedList<Object>();

		LinkedHashMap<String, ArrayList<Sponsor>> sponsors = new LinkedHashMap<String, ArrayList<Sponsor>>();
		List<Sponsor> sponsorsWithoutTags = new LinkedList<Sponsor>();
		// Records whether any tag header will be emitted. This decides whether the separator is
		// added before the untagged sponsors.
		boolean hasTaggedSponsors = false;

		for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
			Sponsor sponsor = (Sponsor) iterator.next();
			if (sponsor.getTagsObject() != null && sponsor.getTagsObject().size() > 0) {
				hasTaggedSponsors = true;
				// Only the first tag counts. A sponsor tagged [a, b] appears once, under a.
				String tagId = (String) sponsor.getTagsObject().get(0);

				ArrayList<Sponsor> sponsorList;
				if (sponsors.containsKey(tagId)) {
					sponsorList = sponsors.get(tagId);
				} else {
					sponsorList = new ArrayList<>();
				}
				sponsorList.add(sponsor);
				// Putting again under an existing key keeps that key's original position in the
				// LinkedHashMap, so groups appear in the order their tags were first seen. For
				// example, X(b), Y(a), Z(b) becomes b: X, Z and then a: Y.
				sponsors.put(tagId, sponsorList);

			} else {
				sponsorsWithoutTags.add(sponsor);
			}
		}


		for (Map.Entry<String, ArrayList<Sponsor>> entrySponsors : sponsors.entrySet()) {
			// The header item is the tag id string itself. The adapter must tell String items
			// apart from Sponsor items.
			itemsPopulated.add(entrySponsors.getKey());
			for (Sponsor sponsor : entrySponsors.getValue()) {
				itemsPopulated.add(sponsor);
			}
		}

		// An empty-string item separates the untagged sponsors, but only when tagged groups exist.
		// Continuing the example with an untagged W gives "b", X, Z, "a", Y, "", W. If every
		// sponsor is untagged, the list is just the sponsors with no separator.
		if (hasTaggedSponsors && sponsorsWithoutTags.size() > 0) {
			itemsPopulated.add("");
		}

		for (Sponsor sponsor : sponsorsWithoutTags) {
			itemsPopulated.add(sponsor);
		}

		((SponsorListAdapter) listAdapter).setItems(itemsPopulated);
		// The adapter is notified only after the new list is set, so the view redraws from the
		// grouped items.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected boolean hasSearch() {
		return true;
	}
}
