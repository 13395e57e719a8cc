/*
 * Lists the user's favourites, which mix speakers, agenda items, exhibitors, attendees and
 * sponsors in one adapter. Each tap maps the item's runtime class to a type number through
 * FavouriteListAdapter.classType. That number picks both the detail fragment and the detail
 * activity. There is no fixed detail fragment, tag menu or day menu. Embedded detail covers only
 * speakers, agenda items and exhibitors, while separate detail activities cover all five types.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.FavouriteListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ExhibitorDetailFragment;
import com.valreren.app.fragment.FavouriteListFragment;
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;

public class FavouriteListActivity extends ValrerenListActivity {

	@Override
	public void onTaskFinished(Integer taskId, Object data, ApiException error) {

	}

	@Override
	protected Fragment getListFragment() {
		return new FavouriteListFragment();
	}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		// Returns null because the detail fragment depends on the tapped item's type; initDetail
		// builds it instead.
		return null;
	}

	@Override
	protected DayMenuAdapter getDaysAdapter() {
		return null;
	}

	@Override
	protected ListAdapter getTagAdapter() {
		return null;
	}

	@Override
	public boolean isTagsEnabled() {
		return false;
	}

	@Override
	public boolean isDaysEnabled() {
		return false;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	// Item types: 1 speaker, 2 agenda item, 3 exhibitor, 4 attendee, 5 sponsor
	@Override
	protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
		// Reads the item through getItemAtPosition and looks up its class, so the cast in each
		// case matches the object actually shown in that row.
		Object item = parent.getItemAtPosition(position);

		int type = FavouriteListAdapter.classType.get(item.getClass());

		switch (type) {
		// Only the three types that have an embedded detail fragment get an "id" argument.
		// Attendees and sponsors leave the bundle empty.
		case 1: {
			arguments.putString("id", ((Speaker)parent.getAdapter().getItem(position)).id);
			break;
		}
		case 2: {
			arguments.putString("id", ((AgendaItem)parent.getAdapter().getItem(position)).id);
			break;
		}
		case 3: {
			arguments.putString("id", ((Exhibitor)parent.getAdapter().getItem(position)).id);
			break;
		}
		case 4: {
			break;
		}
		case 5: {
			break;
		}
		}
	}

	@Override
	protected void initDetail(AdapterView<?> parent, View view, int position, long rowId) {
		Object item = parent.getItemAtPosition(position);

		int type = FavouriteListAdapter.classType.get(item.getClass());
		Fragment newFragment = null;

		switch (type) {
		case 1: {
			newFragment = new SpeakerDetailFragment();
			break;
		}
		case 2: {
			newFragment = new AgendaDetailFragment();
			break;
		}
		case 3: {
			newFragment = new ExhibitorDetailFragment();
			break;
		}
		// Attendees and sponsors have no embedded fragment here, so newFragment stays null and the
		// container is left as it was.
		case 4: {
			break;
		}
		case 5: {
			break;
		}
		}

		if (newFragment != null) {
			Bundle arguments = new Bundle();
			// Arguments come from populateArguments, so both methods must agree on which type
			// numbers carry an id.
			populateArguments(arguments, parent, view, position, rowId);
			newFragment.setArguments(arguments);

			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment dynamicFragment = fragmentManager.findFragmentById(R.id.detail_fragment);

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// Adds when the container is still empty and replaces otherwise, so only one detail
			// fragment occupies it.
			if (dynamicFragment == null) {
				fragmentTransaction.add(R.id.detail_fragment, newFragment);
			} else {
				fragmentTransaction.replace(R.id.detail_fragment, newFragment);
			}

			fragmentTransaction.commit();
		}
	}

	@Override
	protected void initIntent(AdapterView<?> parent, View view, int position, long rowId) {
		Object item = parent.getItemAtPosition(position);

		int type = FavouriteListAdapter.classType.get(item.getClass());

		switch (type) {
		case 1: {
			Intent intent = getDetailIntent(this, SpeakerDetailActivity.class);
			intent.putExtra("id", ((Speaker)parent.getAdapter().getItem(position)).id);
			startActivity(intent);
			break;
		}
		case 2: {
			Intent intent = getDetailIntent(this, AgendaDetailActivity.class);
			intent.putExtra("id", ((AgendaItem)parent.getAdapter().getItem(position)).id);
			// Agenda and exhibitor details also receive this screen's "section_type" extra, which
			// may be null if it was not supplied.
			intent.putExtra("section_type", getIntent().getStringExtra("section_type"));
			startActivity(intent);
			break;
		}
		case 3: {
			Intent detailIntent = getDetailIntent(this, ExhibitorDetailActivity.class);
			detailIntent.putExtra("id", ((Exhibitor)parent.getAdapter().getItem(position)).id);
			detailIntent.putExtra("section_type", getIntent().getStringExtra("section_type"));
			startActivity(detailIntent);
			break;
		}
		case 4: {
			Intent intent = getDetailIntent(this, AttendeeDetailActivity.class);
			intent.putExtra("id", ((Attendee)parent.getAdapter().getItem(position)).id);
			startActivity(intent);
			break;
		}
		case 5: {
			Intent detailintent = getDetailIntent(this, SponsorDetailActivity.class);
			detailintent.putExtra("id", ((Sponsor)parent.getAdapter().getItem(position)).id);
			startActivity(detailintent);
			break;
		}
		}
	}
}
