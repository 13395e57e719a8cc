/*
 * Shows the current event's attendees, sorted or filtered by name, company or logged-in state, and
 * optionally limited to attendees who can receive meetings. The sort mode lives in filterType and
 * the list type in selectedListTypeItem. Both come from the fragment arguments, change through the
 * sort submenu and the list-type switch, and are saved and restored with the instance state. On
 * each change, updateList pushes the mode into the AttendeTagFilter kept under "FILTER_TYPE_TAG"
 * in the filters map. It then swaps in a new cursor from the attendee-event repository. The
 * meetings switch is shown only when both an attendees section and a meetings section exist.
 */
package com.valreren.app.fragment;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import app.common.AppUtils;
import app.common.DatabaseHelper2;

import com.valreren.app.R;
import com.valreren.app.adapter.AttendeeListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Section;
import com.valreren.app.model.Tag;
import com.valreren.app.next.app.AppInfoView;
import com.valreren.app.next.ui.ListTypeView;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeListFragment extends ValrerenListFragment {

	/**
	 * Mode codes held in filterType; they select the menu icon, the clauses AttendeTagFilter adds,
	 * and the mode passed to the repository query.
	 */
	public static final int ATTENDEE_LIST_FILTER_TYPE_NAME = 0;
	public static final int ATTENDEE_LIST_FILTER_TYPE_COMPANY = 1;
	public static final int ATTENDEE_LIST_FILTER_TYPE_LOGIN = 2;
	public static final String FILTER_TYPE = "com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE";
	public static final String SELECTED_LIST_TYPE_ITEM = "com.valreren.app.fragment.AttendeeListFragment.SELECTED_LIST_TYPE_ITEM";
	/**
	 * item3 is created only when show_logged_filter_in_attendee is set, and every later use of it
	 * checks the same flag.
	 */
	MenuItem item1, item2, item3;
	Tag tag;
	Cursor cursor;
	Integer filterType = ATTENDEE_LIST_FILTER_TYPE_NAME;
	private AppInfoView listTypeInfoView;
	private ListTypeView listTypeView;
	/**
	 * Either "default" or "meetings"; "meetings" adds a canReceiveMeetings clause to the query
	 * and, in portrait, shows the info view.
	 */
	private String selectedListTypeItem = "default";

	public AttendeeListFragment() {

	}

	/**
	 * Takes the first Section row whose type is "attendees"; a SQL error is printed and counts as
	 * no section, which keeps the list-type switch from being enabled.
	 */
	private boolean attendeeSectionExists() {
		OrmLiteSqliteOpenHelper openHelper =
				DatabaseHelper2.getInstance(getContext(), AppUtils.getDatabaseName());

		Section attendeeSection = null;
		try {
			attendeeSection = openHelper.getDao(Section.class)
					.queryBuilder()
					.where()
					.eq("type", "attendees")
					.queryForFirst();
		}
		catch (SQLException sqlException) {
			sqlException.printStackTrace();
		}

		return (attendeeSection != null);
	}

	@Override
	protected ListAdapter getAdapter() {
		// Built on the cursor field; updateList later replaces the adapter's cursor with each new
		// query result.
		return new AttendeeListAdapter(getActivity(), cursor, 0);
	}

	public int getFilterType() {
		return filterType;
	}

	@Override
	protected Filter getQueryFilter(String value) {
		return new SearchFilter(value);
	}

	@Override
	protected int getTemplate() {
		return R.layout.next_app_section_attendee_list_fragment;
	}

	@Override
	protected boolean hasSearch() {
		return true;
	}

	@Override
	protected boolean hashSubMenu() {
		return true;
	}

	@Override
	public void initTagFilter(String tag) {
		// The tag is found by id and wrapped in a filter under the same key updateList reuses, so
		// it stays in every later query.
		this.tag = (Tag) valrerenContext.getDatabaseManager().getTagRepository().findOneById(tag);
		filters.put("FILTER_TYPE_TAG", new AttendeTagFilter(this.tag));
		((AttendeTagFilter) filters.get("FILTER_TYPE_TAG")).setType(filterType);
	}

	/**
	 * True only when a "meetings_valreren" section exists; a SQL error is printed and reads as
	 * inactive.
	 */
	private boolean isMeetingsActive() {
		OrmLiteSqliteOpenHelper openHelper =
				DatabaseHelper2.getInstance(getContext(), AppUtils.getDatabaseName());

		Section meetingSection = null;
		try {
			meetingSection = openHelper.getDao(Section.class)
					.queryBuilder()
					.where()
					.eq("type", "meetings_valreren")
					.queryForFirst();

		}
		catch (SQLException sqlException) {
			sqlException.printStackTrace();
		}

		return (meetingSection != null);
	}

	@Override
	protected void onCreateOptionsMenuSubmenuCustom(Menu menu, MenuItem subMenu) {

		subMenu.setIcon(R.drawable.ic_action_sort);

		item1 = subMenu.getSubMenu().add(R.string.atttende_order_menu_alphabetical);

		try {
			// A field named "company" titles item2 with that field's own title.
			JSONArray attendeeFormFields = new JSONArray(
					valrerenContext.getApp().attendee_form_fields);
			// If more than one form field is named "company", each adds its own menu entry and
			// item2 ends up pointing at the last one added.
			int length = attendeeFormFields.length();
			for (int attendeeFormFieldIndex = 0;
				 attendeeFormFieldIndex < length; attendeeFormFieldIndex++) {
				JSONObject formField = (JSONObject) attendeeFormFields.get(attendeeFormFieldIndex);
				if (formField.get("field_name").equals("company")) {
					item2 = subMenu.getSubMenu()
							.add(String.format(getString(R.string.sort_by), (String) formField.get("title")));
				}
			}
		} catch (JSONException e) {
			// When the form-field JSON fails to parse, the generic company label is used instead.
			item2 = subMenu.getSubMenu().add(R.string.atttende_order_menu_by_company);
		}
		// Also covers valid JSON that has no "company" field.
		if (item2 == null) {
			item2 = subMenu.getSubMenu().add(R.string.atttende_order_menu_by_company);
		}

		if (valrerenContext.getApp().show_logged_filter_in_attendee) {
			item3 = subMenu.getSubMenu().add(R.string.attendee_filter_by_logged_in);
		}

		// Marks the entry for the restored or argument-supplied mode before any listener exists,
		// so the menu opens with the right item flagged.
		updateSelectedItemMenu();

		if (valrerenContext.getApp().show_logged_filter_in_attendee) {
			item3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Each sort listener repeats the same order: store the mode, copy it into the
					// tag filter, refresh the icons, then re-query. It relies on the filter
					// already being in the map, put there by initTagFilter or updateList.
					filterType = ATTENDEE_LIST_FILTER_TYPE_LOGIN;
					((AttendeTagFilter) filters.get("FILTER_TYPE_TAG")).setType(filterType);
					updateSelectedItemMenu();
					updateList();
					return true;
				}
			});
		}

		item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				filterType = ATTENDEE_LIST_FILTER_TYPE_COMPANY;
				((AttendeTagFilter) filters.get("FILTER_TYPE_TAG")).setType(filterType);
				updateSelectedItemMenu();
				updateList();
				return true;
			}
		});

		item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				filterType = ATTENDEE_LIST_FILTER_TYPE_NAME;
				((AttendeTagFilter) filters.get("FILTER_TYPE_TAG")).setType(filterType);
				updateSelectedItemMenu();
				updateList();
				return true;
			}
		});

		// Called only after the three entries exist, so the base class sees the finished submenu.
		super.onCreateOptionsMenuSubmenuCustom(menu, subMenu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Arguments seed both state fields; a missing filter type falls back to sorting by name
		// and a missing list type to "default".
		filterType = getArguments().getInt(FILTER_TYPE, ATTENDEE_LIST_FILTER_TYPE_NAME);

		selectedListTypeItem = getArguments().getString(SELECTED_LIST_TYPE_ITEM,
				"default");

		listTypeInfoView = (AppInfoView) view.findViewById(R.id.listTypeInfoView);
		listTypeView = (ListTypeView) view.findViewById(R.id.listTypeView);
		listTypeView.setItems(new ArrayList<ListTypeView.Option>() {
			{
				add(new ListTypeView.Option("default",
						getString(R.string.attendee_list_button),
						R.drawable.next_app_section_attendee_list_type_default_icon,
						false));

				add(new ListTypeView.Option("meetings",
						getString(R.string.attendee_list_meetings_button),
						R.drawable.meetings,
						true));
			}
		});

		// The saved choice is selected even when the switch stays hidden; the filter still reads
		// selectedListTypeItem.
		listTypeView.setSelectedItem(selectedListTypeItem);

		// Both sections must exist for the switch to appear. Picking an option stores its id,
		// updates the info view and re-queries, so the meetings clause is applied or dropped at
		// once.
		if (isMeetingsActive() && attendeeSectionExists()) {
			listTypeView.setVisibility(View.VISIBLE);
			listTypeView.setOnClickOptionListener(option -> {
				selectedListTypeItem = option;
				updateTypeListInfoVisibility();
				updateList();
			});
			updateTypeListInfoVisibility();
		}

		return view;
	}

	private void updateSelectedItemMenu() {
		// Exactly one entry gets the active icon and the others are cleared; item3 is only touched
		// when the logged-in option was added.
		switch (filterType) {
			case ATTENDEE_LIST_FILTER_TYPE_NAME:
				item1.setIcon(R.drawable.ic_tag_active);
				item2.setIcon(null);

				if (valrerenContext.getApp().show_logged_filter_in_attendee) {
					item3.setIcon(null);
				}
				break;
			case ATTENDEE_LIST_FILTER_TYPE_COMPANY:
				item2.setIcon(R.drawable.ic_tag_active);
				item1.setIcon(null);

				if (valrerenContext.getApp().show_logged_filter_in_attendee) {
					item3.setIcon(null);
				}
				break;
			case ATTENDEE_LIST_FILTER_TYPE_LOGIN:
				if (valrerenContext.getApp().show_logged_filter_in_attendee) {
					item3.setIcon(R.drawable.ic_tag_active);
				}

				item1.setIcon(null);
				item2.setIcon(null);
				break;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These two keys are read back in onViewStateRestored.
		outState.putInt(FILTER_TYPE, filterType);
		outState.putString(SELECTED_LIST_TYPE_ITEM, selectedListTypeItem);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) {
			// A missing key reads as 0, which is the name mode.
			filterType = savedInstanceState.getInt(FILTER_TYPE);
			selectedListTypeItem = savedInstanceState.getString(SELECTED_LIST_TYPE_ITEM);
			// Runs after onCreateView, so saved values override the argument values and the switch
			// is re-selected to match.
			listTypeView.setSelectedItem(selectedListTypeItem);
			updateTypeListInfoVisibility();
		}
	}

	private void updateTypeListInfoVisibility() {
		// The info view is visible only in portrait with "meetings" selected; landscape always
		// hides it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (selectedListTypeItem.equals("meetings")) {
				listTypeInfoView.setVisibility(View.VISIBLE);
			}
			else {
				listTypeInfoView.setVisibility(View.GONE);
			}
		}
		else {
			listTypeInfoView.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateList() {

		// If initTagFilter has not run, an untagged filter is added so the mode and meetings
		// clauses still apply; both branches refresh the mode.
		if (!filters.containsKey("FILTER_TYPE_TAG")) {
			filters.put("FILTER_TYPE_TAG", new AttendeTagFilter(null));
			((AttendeTagFilter) filters.get("FILTER_TYPE_TAG")).setType(filterType);
		}
		else {
			((AttendeTagFilter) filters.get("FILTER_TYPE_TAG")).setType(filterType);
		}

		AttendeeListAdapter listAdapter = (AttendeeListAdapter) baseListAdapter;
		// The list is emptied and marked invalid before the new query result is attached.
		listAdapter.changeCursor(null);
		listAdapter.notifyDataSetInvalidated();

		// Queries by current event id, every filter in the map and the mode; the two-argument
		// changeCursor also receives the mode.
		listAdapter.changeCursor(valrerenContext.getDatabaseManager().getAttendeeEventRepository()
				.getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, filters,
						filterType), filterType);
	}

	/**
	 * Builds an attendee subquery from the tag, the mode and the list type, and left-joins it onto
	 * the caller's query builder.
	 */
	public class AttendeTagFilter extends Filter {

		Tag tag;
		Integer type;

		public AttendeTagFilter(Tag tag) {
			this.tag = tag;
		}

		@Override
		public void applyFilter(Where where) {
		}

		@Override
		public void applyFilter(QueryBuilder builder, Where where)
				throws SQLException {

			Dao attendeeDao = valrerenContext.getDatabaseManager()
					.getAttendeeRepository().getDao();
			Dao tagAttendeDao = valrerenContext.getDatabaseManager()
					.getTagAttendeeRepository().getDao();

			QueryBuilder queryBuilderAttendee = attendeeDao.queryBuilder();
			QueryBuilder queryBuilderTagAttendee = tagAttendeDao
					.queryBuilder();

			// With a tag, only tag-attendee rows for that tag_id are joined in; without one, no
			// tag join is made.
			if (tag != null) {
				queryBuilderTagAttendee.where().eq("tag_id", tag.getId());
				queryBuilderAttendee.leftJoin(queryBuilderTagAttendee);
			}
			Where attendeeWhere = null;
			// Counts the attendee clauses because ORMLite's and(n) merges the last n clauses. For
			// example, logged-in plus meetings gives 2, so and(2) requires hasLogged and
			// canReceiveMeetings together; a single clause needs no merge.
			int attendeeClauses = 0;
			if (type == ATTENDEE_LIST_FILTER_TYPE_LOGIN) {
				attendeeWhere = queryBuilderAttendee.where();
				attendeeWhere.eq("hasLogged", true);
				attendeeClauses++;
			}

			// Reads the enclosing fragment's current list type each time the query is built.
			if (selectedListTypeItem.equals("meetings")) {
				if (attendeeWhere == null) {
					attendeeWhere = queryBuilderAttendee.where();
				}
				attendeeWhere.eq("canReceiveMeetings", true);
				attendeeClauses++;
			}

			if (type != null && type == ATTENDEE_LIST_FILTER_TYPE_COMPANY) {
				if (attendeeWhere == null) {
					attendeeWhere = queryBuilderAttendee.where();
				}
				attendeeWhere.isNotNull("company");
				attendeeClauses++;
			}
			if (attendeeClauses > 1) {
				attendeeWhere.and(attendeeClauses);
			}
			// Joining the attendee subquery is what applies its where clauses to the outer query.
			builder.leftJoin(queryBuilderAttendee);
		}

		@Override
		public String getValue() {
			return tag.getName();
		}

		public void setType(Integer type) {
			this.type = type;
		}

	}
}
