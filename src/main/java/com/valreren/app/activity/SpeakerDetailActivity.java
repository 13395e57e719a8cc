/*
 * Shows one speaker in a detail fragment and adds menu actions for favourites and notes. The
 * speaker id, and an optional category id, come from the launching intent. The menu shows or hides
 * the note action and sets the favourite icon. Selecting an item either toggles the stored
 * favourite or opens the attendee's note for this speaker. Errors from request code 32 are shown
 * to the user.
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
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.model.Note;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.UITools;

import java.sql.SQLException;

public class SpeakerDetailActivity extends ValrerenDetailActivity {

	/**
	 * The category id arrives under HomeActivity's key and is copied into the fragment's argument
	 * key, so the fragment gets it under its own name.
	 */
	@Override
	protected ValrerenDetailFragment getDetailFragment() {

        SpeakerDetailFragment fragment = new SpeakerDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id",getIntent().getStringExtra("id"));
		arguments.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID",getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        fragment.setArguments(arguments);
        return fragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.speaker, menu);
		MenuItem menuItem = menu.findItem(R.id.action_note);

		// The note action stays hidden whenever notes are not active.
		if (!notesActive()) {
			menuItem.setVisible(false);
		}
		MenuItem addFavourite = menu.findItem(R.id.action_add_favourite);
		// The favourite item's state is set from the stored favourite for this id with type
		// "speaker".
		toogleFavourite(addFavourite,getIntent().getStringExtra("id"),"speaker");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_favourite:
                // The stored favourite is toggled before the menu item is refreshed, so the icon
                // shows the new state.
                valrerenContext.getFavouriteManager().toggleFavourite(getIntent().getStringExtra("id"), "speaker", valrerenContext.getCurrentAppEvent().id);
				toogleFavourite(item,getIntent().getStringExtra("id"),"speaker");
                break;
            case R.id.action_note:

                try {
                    String elementId = getIntent().getStringExtra("id");

                    // If the current attendee already has a note for this speaker, that note is
                    // opened. Otherwise a new note is started for element type "speakers".
                    Note note = NoteRepository.findFirstNote(this, valrerenContext.getUserManager().getUser().getAttendee().id, elementId);

                    if (note != null) {
                        startActivity(NoteActivity.generateIntent(this, note.id));
                    } else {
                        startActivity(NoteActivity.generateIntent(this, "speakers", elementId));

                    }
                } catch (SQLException e) {
                    // A failed lookup is printed, and a toast says no note screen opens.
                    e.printStackTrace();
                    Toast.makeText(this, R.string.note_open_error, Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
		}
		// The base class is still called after a handled item, so its own handling, such as up
		// navigation, still runs.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void processTaskFinishError(Integer requestCode, Object result, ApiException apiException) {
		super.processTaskFinishError(requestCode, result, apiException);

		// Only request code 32 triggers an alert, and only when the exception asks for one. The
		// alert shows the exception message with a single OK button.
		if (requestCode == 32 && apiException.mustAlertUser()) {
			UITools.alertUser(this, apiException.getMessage(), true, null, null, this.getString(R.string.ok));
		}
	}
}
