/*
 * Shows one attendee in detail. It passes the attendee id and the list filter type to
 * AttendeeDetailFragment. When a current event exists, the options menu offers a favourite toggle
 * and, if notes are active, a note action. The note action opens the user's existing note on this
 * attendee or starts a new one.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.AttendeeDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Note;
import com.valreren.app.repository.NoteRepository;

import java.sql.SQLException;

public class AttendeeDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		ValrerenDetailFragment fragment = new AttendeeDetailFragment();
		Bundle args = new Bundle();
		args.putString("id", getIntent().getStringExtra("id"));
		// Defaults to 0 when the launching screen did not send a filter type.
		args.putInt("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", getIntent().getIntExtra("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", 0));

		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is only added when there is a current event, because the favourite toggle uses
        // that event's id.
        if (valrerenContext.getCurrentAppEvent() != null) {
            getMenuInflater().inflate(R.menu.attendee, menu);
            toogleFavourite(menu.findItem(R.id.action_add_favourite), getIntent().getStringExtra("id"), "attendee");
            MenuItem noteMenuItem = menu.findItem(R.id.action_note);
            if (!notesActive()) {
                noteMenuItem.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_favourite) {
            // Changes the stored favourite first, then re-runs the same toogleFavourite call used
            // when the menu was built, so the item follows the new state.
            valrerenContext.getFavouriteManager().toggleFavourite(getIntent().getStringExtra("id"), "attendee", valrerenContext.getCurrentAppEvent().id);
            toogleFavourite(item, getIntent().getStringExtra("id"), "attendee");
        } else if (id == R.id.action_note) {
            try {
                String idAttendee = getIntent().getStringExtra("id");
                // Looks up a note by the logged-in user's attendee id and the viewed attendee's
                // id, so each user has their own note.
                Note myNote = NoteRepository.findFirstNote(this, valrerenContext.getUserManager().getUser().getAttendee().id, idAttendee);
                Intent intent;
                if (myNote != null) {
                    intent = NoteActivity.generateIntent(this, myNote.id);
                } else {
                    // With no existing note, the intent targets the "attendees" type and this
                    // attendee, so a new note is created.
                    intent = NoteActivity.generateIntent(this, "attendees", idAttendee);
                }
                startActivity(intent);
            } catch (SQLException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.note_open_error, Toast.LENGTH_SHORT).show();
            }
        }
        // Always falls through to super, so base handling such as home navigation still runs.
        return super.onOptionsItemSelected(item);
    }
}
