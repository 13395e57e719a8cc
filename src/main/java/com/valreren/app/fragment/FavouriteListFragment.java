/*
 * Builds one list of the user's favourites across four kinds: speakers, exhibitors, attendees and
 * sponsors, in that order. Each non-empty group starts with a header named after the event's
 * section of that type, or a default string when no such section exists. Groups with no favourites
 * are left out entirely, and the current search text filters every group.
 */
package com.valreren.app.fragment;

import android.view.Menu;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.adapter.FavouriteListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Section;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;

import net.sf.junidecode.Junidecode;

import java.util.ArrayList;

public class FavouriteListFragment extends ValrerenListFragment {
	@Override
	protected ListAdapter getAdapter() {
		return new FavouriteListAdapter(getActivity());
	}

	@Override
	protected Filter getQueryFilter(String query) {
		// Returns null; the query filter is built in updateList from textSearch instead.
		return null;
	}

	@Override
	protected boolean hasSearch() {
		return true;
	}

	@Override
	public void initTagFilter(String ids) {		
	}

	@Override
	public void updateList() {
		BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
		ArrayList<Object> items = new ArrayList<Object>();
        // Search text is transliterated to ASCII with Junidecode, so a search for "Café" matches
        // as "Cafe". It is placed under the same key before each group with the same value.
        filters.put("FILTER_TYPE_QUERY", new SearchFilter(Junidecode.unidecode(textSearch)));		
		ArrayList<Speaker> speakers = valrerenContext.getSpeakerManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, filters);
		// A header is added only when the group has items, followed by each favourite in the order
		// the manager returned them.
		if(speakers.size()>0) {
			Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("speakers", valrerenContext.getCurrentAppEvent().id);
			items.add(new Header(section!=null?section.name:getString(R.string.speakers)));
			for(Speaker speaker:speakers) {
				items.add(speaker);
			}			
		}
        filters.put("FILTER_TYPE_QUERY", new SearchFilter(Junidecode.unidecode(textSearch)));
		ArrayList<Exhibitor> exhibitors = valrerenContext.getExhibitorManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, filters);
		if(exhibitors.size()>0) {
			// The section type here is "exhibitor", singular, unlike the plural types used for the
			// other groups.
			Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("exhibitor", valrerenContext.getCurrentAppEvent().id);
			items.add(new Header(section!=null?section.name:getString(R.string.exhibitors)));
			for(Exhibitor exhibitor:exhibitors) {
				items.add(exhibitor);
			}			
		}
        filters.put("FILTER_TYPE_QUERY", new SearchFilter(Junidecode.unidecode(textSearch)));
		ArrayList<Attendee> attendees = valrerenContext.getAttendeeManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, filters);
		if(attendees.size()>0) {
			Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("attendees", valrerenContext.getCurrentAppEvent().id);
			items.add(new Header(section!=null?section.name:getString(R.string.attendees)));
			for(Attendee attendee:attendees) {
				items.add(attendee);
			}			
		}		
        filters.put("FILTER_TYPE_QUERY", new SearchFilter(Junidecode.unidecode(textSearch)));
		ArrayList<Sponsor> sponsors = valrerenContext.getSponsorManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, filters);
		if(sponsors.size()>0) {
			Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("sponsors", valrerenContext.getCurrentAppEvent().id);
			items.add(new Header(section!=null?section.name:getString(R.string.sponsors)));
			for(Sponsor sponsor:sponsors) {
				items.add(sponsor);
			}			
		}		
		// With no favourites at all the list is empty, and the no-items message below applies.
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}
	@Override
	protected String getNoItemsMessage() {
		// Text shown when the favourites list is empty.
		return getString(R.string.no_favorites_warning);
	}

	@Override
	protected void configureCABMenu(Menu menu) {
		super.configureCABMenu(menu);
		// Hides the first item of the contextual action menu set up by the parent class.
		menu.getItem(0).setVisible(false);
	}
}
