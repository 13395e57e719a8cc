/*
 * Lists the attendees of the current event, with tag filtering and navigation to
 * AttendeeDetailActivity. An event-bus listener reloads the list when an AttendeeSynEvent arrives.
 * It is registered in onResume and unregistered in onStop. onResume starts a sync at most once a
 * minute. When the user may attend, a bottom button switches between attending and not attending.
 * Its task results refresh the button and force an attendee sync.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.AttendeeSynEvent;
import com.valreren.app.fragment.AttendeeDetailFragment;
import com.valreren.app.fragment.AttendeeListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Attendee;
import com.valreren.app.ui.widget.button.ButtonType3View;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

public class AttendeeListActivity extends ValrerenListActivity {

    private class AttendeeListener {
        @Subscribe
        public void onAttendeeSynEvent(AttendeeSynEvent attendeeSynEvent) {
            listFragment.updateList();
            Tools.debugMessage(getApplicationContext(), "updated attendees");
        }
    }

    /**
     * A single instance, so the register and unregister calls pair on the same object.
     */
    AttendeeListener attendeeListener = new AttendeeListener();

	@Override
	protected void populateArguments(Bundle args, AdapterView<?> parent, View v, int position, long id) {
        // The id comes from the Attendee at the clicked position in the list adapter.
        args.putString("id", ((Attendee) parent.getAdapter().getItem(position)).id);
    }


    private ButtonType3View assistButton;
    private ViewGroup bottomActions;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * True for a logged-in user when the app is multi-event or does not auto-attend users on
     * registration. For example, a logged-in user in a single-event app with
     * usersAttendToEventWhenRegistering true gets false and sees no button.
     */
    private boolean canAssist(){
        return (valrerenContext.isMultiEvent()  && valrerenContext.getUserManager().getUser().getLogged()) || (valrerenContext.getUserManager().getUser().getLogged() && !valrerenContext.getApp().usersAttendToEventWhenRegistering);
    }

    /**
     * The two states swap the same pair of colors and change the label and icon, so the button
     * reflects whether the user attends the current event.
     */
    private void updateAssistButton(){
        if (valrerenContext.getUserManager().getUser().isAttendEvent(valrerenContext.getCurrentAppEvent())) {
            assistButton.configure(getString(R.string.attending_to_event), getResources().getColor(R.color.final_color_1), Color.parseColor(ColorFaker.get_theme_ui_color()), getResources().getDrawable(R.drawable.check));

        } else {
            assistButton.configure(getString(R.string.attend_to_event), Color.parseColor(ColorFaker.get_theme_ui_color()), getResources().getColor(R.color.final_color_1), getResources().getDrawable(R.drawable.ic_menu_item_drawer_register));
        }
    }

    @Override
	protected ValrerenDetailFragment getDetailFragment() {
		return new AttendeeDetailFragment();
	}

	@Override
	protected Fragment getListFragment() {
		return new AttendeeListFragment();
	}

	@Override
	protected ListAdapter getTagAdapter() {
		TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
		// Obtener las posibles opciones de filtro del repositorio
		tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getAttendeeEventRepository()
				.getAllTagsForFilter(valrerenContext.getCurrentAppEvent()));
		tagMenuAdapter.notifyDataSetChanged();	
		return tagMenuAdapter;
	}

	@Override
	public boolean isTagsEnabled() {
		return true;
	}

	@Override
	protected DayMenuAdapter getDaysAdapter() {
		return null;
	}

	@Override
	public boolean isDaysEnabled() {
		return false;
	}
	
	@Override
	protected void initIntent(AdapterView<?> parent, View v, int position,
			long id) {
		Intent i = getDetailIntent(this, AttendeeDetailActivity.class);
		i.putExtra("id", ((Attendee) parent.getAdapter().getItem(position)).id);
        // Uses the filter type of the list fragment on screen, so the detail view opens with the
        // same filter.
        i.putExtra("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", ((AttendeeListFragment) getObjectListFragment()).getFilterType());
		startActivity(i);
	}

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException error) {
    	// Both IDs are handled the same way and error is not checked, so even a failed attend
    	// request refreshes the button and forces a sync.
    	switch (taskId) {
			case 16:
			case 30:
                // assistButton exists only when canAssist was true in onCreate, and this check
                // keeps it from being used when it is null.
                if (canAssist()){
                    updateAssistButton();
                }
				// true forces the sync here, unlike the periodic call in onResume, which passes
				// false.
				apiTaskFragment.syncAttendees(valrerenContext.getCurrentAppEvent(), true);
				break;
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked once at creation, so a later login does not add the button until the activity is
        // rebuilt.
        if (canAssist()){
            bottomActions = (ViewGroup)findViewById(R.id.bottomActions);
            bottomActions.setVisibility(View.VISIBLE);
            assistButton = new ButtonType3View(this);
            assistButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            bottomActions.addView(assistButton);
            assistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sends attend or unattend based on the current state, and the label updates
                    // only once the task result arrives.
                    if (!valrerenContext.getUserManager().getUser().isAttendEvent(valrerenContext.getCurrentAppEvent())) {
                        apiTaskFragment.eventAttend(valrerenContext.getCurrentAppEvent());
                    } else {
                        apiTaskFragment.eventUnAttend(valrerenContext.getCurrentAppEvent());
                    }
                }
            });

            updateAssistButton();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Throttled under the key "task_4": 1000 * 60 = 60000 ms, so revisits within a minute do
        // not start a new sync.
        if (managerTask.passTimeForRelaunch("task_4", 1000 * 60)) {
        	apiTaskFragment.syncAttendees(valrerenContext.getCurrentAppEvent(), false);
        }
        register(attendeeListener);

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregister(attendeeListener);
    }

	@Override
	protected void setFragmentArguments(Bundle args) {
		super.setFragmentArguments(args);
		// getExtras() must be non-null here. A missing filter type reads as 0, and a missing list
		// type becomes "default".
		args.putInt("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", getIntent().getExtras().getInt("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE"));
		args.putString("com.valreren.app.fragment.AttendeeListFragment.SELECTED_LIST_TYPE_ITEM", getIntent().getExtras().getString("com.valreren.app.fragment.AttendeeListFragment.SELECTED_LIST_TYPE_ITEM", "default"));
	}
}
