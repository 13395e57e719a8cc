package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.NotificationListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.AppEvent;

/**
 * Searchable notification list for the current event, with no tag filter.
 */
public class NotificationListFragment extends ValrerenListFragment {
    @Override
	public void initTagFilter(final String sectionId){
		// notifications have no tag filter
	}

	@Override
	protected Filter getQueryFilter(final String query) {
		return new SearchFilter(query);
	}

	@Override
	protected ListAdapter getAdapter() {
		return new NotificationListAdapter(getActivity());
	}

	@Override
	protected boolean hasSearch() {
		return true;
	}

	@Override
	protected String getNoItemsMessage() {
		ValrerenListActivity valrerenListActivity = (ValrerenListActivity)getActivity();
		if(valrerenListActivity.getSection()!=null){
			return super.getNoItemsMessage();
		}else{
			// The global message is used only when the hosting list activity has no section.
			return getString(R.string.no_items_message_global_notifications);
		}

	}

	@Override
	public void updateList() {
		// The adapter is read back from the list view, so this assumes it is the BaseListAdapter
		// built by getAdapter; the items are reloaded for the current event using the active
		// filters. The global list (no section of its own) asks for no event: global notifications.
		baseListAdapter=listView.getAdapter();
		AppEvent appEvent = ((ValrerenListActivity) getActivity()).getSection() != null ? valrerenContext.getCurrentAppEvent() : null;
		((BaseListAdapter)baseListAdapter).setItems(valrerenContext.getDatabaseManager().getNotificationRepository().getAllByFilter(appEvent != null ? appEvent.id : null, filters));
		((BaseListAdapter)baseListAdapter).notifyDataSetChanged();
	}

}
