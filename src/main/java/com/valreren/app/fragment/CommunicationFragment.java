/*
 * Lists the categories and communications that sit under one parent category of a section. Without
 * a parent argument, the section's first category becomes the parent and the drawer stays enabled;
 * with one, the drawer is disabled and the activity is titled with that category. The host
 * activity must implement CommunicationInterface, which receives the drawer setting and every item
 * click. Between onStart and onStop a bus listener is registered: it redraws the list when a
 * document download finishes and swaps the items when a search event arrives.
 */
package com.valreren.app.fragment;

import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.adapter.CommunicationAdapter;
import com.valreren.app.api.ApiDownloadDocumentTask;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Category;
import com.valreren.app.model.Section;
import com.valreren.app.repository.CategoryRepository;
import com.valreren.app.repository.CommunicationRepository;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CommunicationFragment extends Fragment {

	public static final String ARG_SECTION = "com.valreren.app.fragment.CommunicationFragment" +
			".ARG_SECTION";
	public static final String ARG_PARENT = "com.valreren.app.fragment.CommunicationFragment" +
			".ARG_PARENT";
	private static final String CATEGORY_SECTION_FILTER = "com.valreren.app.fragment" +
			".CommunicationFragment.CATEGORY_SECTION_FILTER";

	private static final String SEARCH_FILTER = "com.valreren.app.fragment" +
			".CommunicationFragment.SEARCH_FILTER";
	/**
	 * Repositories are taken from the shared context when the fragment is constructed.
	 */
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	CategoryRepository categoryRepository = valrerenContext.getDatabaseManager()
	               .getCategoryRepository();
	CommunicationRepository communicationRepository = valrerenContext.getDatabaseManager()
	                         .getCommunicationRepository();
	Listener listener = new Listener();
	CommunicationAdapter communicationAdapter;
	TextView noItemsMessage;
	Boolean disableDrawer = false;
	Section section;
	String parent;
	AppEvent appEvent;

	public CommunicationFragment() {
	}

	/**
	 * Categories matching the section and parent come first, and the parent's communications are
	 * appended after them in one list.
	 */
	private ArrayList<Object> getItems() {

		HashMap groups = new HashMap<String, Filter>();
		groups.put(CATEGORY_SECTION_FILTER, new SectionFilter(section, parent));

		ArrayList<Object> listItems =
				(ArrayList) categoryRepository.getAllByFilter(appEvent.id, groups);
		listItems.addAll((Collection) communicationRepository
		                       .findAllByCategory(parent, section, appEvent));
		return listItems;
	}

	private void setTitle(String parent) {
		Category parentCategory = (Category) categoryRepository.findOneById(parent);
		getActivity()
				.setTitle(parentCategory.title);
	}

	/**
	 * The empty message names the section and appears only when the adapter has no items.
	 */
	private void updateNoItemsMessage() {
		if (communicationAdapter.getCount() > 0) {
			noItemsMessage.setVisibility(View.GONE);
		} else {
			noItemsMessage.setVisibility(View.VISIBLE);
			noItemsMessage.setText(
					String.format(getString(R.string.no_items_info), section.name));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((CommunicationInterface) getActivity()).disableDrawer(disableDrawer);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view =
				inflater.inflate(R.layout.fragment_communication, container, false);
		appEvent = valrerenContext.getCurrentAppEvent();

		section = (Section) getArguments().getSerializable(ARG_SECTION);
		parent = getArguments().getString(ARG_PARENT);
		// With no parent argument, the section's first category stands in as parent, so getItems
		// always has one.
		if (parent == null) {
			parent = categoryRepository.findFirstCategory(appEvent.id, section).id;
			disableDrawer = false;
		} else {
			disableDrawer = true;
			setTitle(parent);
		}

		ListView lv = (ListView) view.findViewById(R.id.communicationsList);

		noItemsMessage = (TextView) view.findViewById(R.id.no_items_message);
		communicationAdapter = new CommunicationAdapter(getActivity());
		ArrayList<Object> items = getItems();
		communicationAdapter.setItems(items);
		// The observer keeps the empty message in step with every later notifyDataSetChanged.
		communicationAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				updateNoItemsMessage();
			}
		});
		lv.setAdapter(communicationAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
			                        long id) {
				((CommunicationInterface) getActivity())
						.onClickItem(adapterView.getItemAtPosition(position));
			}
		});

		// Needed for the initial items, because the observer only reacts to later changes.
		updateNoItemsMessage();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop.
		ValrerenApplication.bus.register(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on each resume so rows reflect anything that changed while the fragment was
		// away.
		communicationAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
		ValrerenApplication.bus.unregister(listener);
	}

	public interface CommunicationInterface {

		void disableDrawer(boolean isDisable);

		void onClickItem(Object item);
	}

	private class Listener {

		@Subscribe
		public void onFinishDownload(ApiDownloadDocumentTask.FinishDownloadEvent event) {
			communicationAdapter.notifyDataSetChanged();
		}

		@Subscribe
		public void onSearchEvent(CommunicationActivity.SearchEvent event) {
			String filter = event.getText();
			ArrayList list;
			// Non-blank text searches the whole section; null or blank text, such as "  " which
			// trims to empty, restores the parent's normal listing.
			if (filter != null && filter.trim().length() > 0) {
				list = (ArrayList)
						communicationRepository.search(appEvent.id, section, filter);
			} else {
				list = getItems();
			}

			communicationAdapter.setItems(list);
			communicationAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Limits category queries to one section and to one parent, or to top-level rows when parent
	 * is null.
	 */
	private static class SectionFilter extends Filter {

		String parent;
		Section section;

		public SectionFilter(Section section, String parent) {
			this.section = section;
			this.parent = parent;
		}

		@Override
		public void applyFilter(QueryBuilder builder, Where where) {

		}

		/**
		 * Each clause is chained with and() onto whatever the where already holds, so the caller's
		 * own conditions stay in force.
		 */
		@Override
		public void applyFilter(Where where) throws SQLException {
			where.and().eq("sectionId", section.id);
			if (parent != null) {
				where.and().eq("parent", parent);
			} else {
				where.and().isNull("parent");
			}

		}

		@Override
		public String getValue() {
			return null;
		}
	}
}
