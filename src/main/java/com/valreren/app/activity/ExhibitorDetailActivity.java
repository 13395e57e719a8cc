/*
 * Shows one exhibitor's details and its menu actions. The exhibitor id and optional category id
 * arrive as intent extras and are copied into the detail fragment's arguments. The menu lets the
 * user toggle the exhibitor as a favourite for the current event. It also opens the attendee's
 * note on the exhibitor, or starts a new one.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ExhibitorDetailFragment;
import com.valreren.app.model.Note;
import com.valreren.app.repository.NoteRepository;

import java.sql.SQLException;

public class ExhibitorDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		ExhibitorDetailFragment fragment = new ExhibitorDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putString("id", getIntent().getStringExtra("id"));
		arguments.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The favourite item is set up by the same toogleFavourite call that runs after a toggle,
		// so its first state matches the stored favourite.
		getMenuInflater().inflate(R.menu.exhibitor, menu);
		toogleFavourite(menu.findItem(R.id.action_add_favourite), getIntent().getStringExtra("id"), "exhibitor");
		MenuItem action_note = menu.findItem(R.id.action_note);
		// The note action stays in the inflated menu and is only hidden, so its handler below is
		// reachable only when notesActive() returns true.
		if (!notesActive()){
			action_note.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == R.id.action_add_favourite) {
			// The toggle is stored under the current event's id, with "exhibitor" as the type
			// string shared with toogleFavourite.
			valrerenContext.getFavouriteManager().toggleFavourite(getIntent().getStringExtra("id"), "exhibitor", valrerenContext.getCurrentAppEvent().id);
			toogleFavourite(item, getIntent().getStringExtra("id"), "exhibitor");
		} else if (itemId == R.id.action_note) {
			try {
				String exhibitorId = getIntent().getStringExtra("id");
				// Looks up an existing note by the logged-in user's attendee id and this exhibitor
				// id. If one exists it is reopened by note id; otherwise NoteActivity gets the
				// type "exhibitor" and the exhibitor id to create one.
				Note note = NoteRepository.findFirstNote(this, valrerenContext.getUserManager().getUser().getAttendee().id, exhibitorId);
				if(note!=null) {
					startActivity(NoteActivity.generateIntent(this, note.id));
				} else {
					startActivity(NoteActivity.generateIntent(this, "exhibitor", exhibitorId));
                }
			} catch (SQLException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.note_open_error, Toast.LENGTH_SHORT).show();
			}
		}
		// Both handled items still fall through to the superclass, which receives every selection.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTaskFinished(Integer taskId, Object data, ApiException error) {

	}

}
