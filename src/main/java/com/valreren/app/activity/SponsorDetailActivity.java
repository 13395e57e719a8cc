/*
 * Shows one sponsor in a detail fragment, built from the "id" extra of the launching intent. Menu
 * actions toggle the sponsor as a favourite and open or create the attendee's note for it. The
 * note action is hidden when notes are not active.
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
import com.valreren.app.fragment.SponsorDetailFragment;
import com.valreren.app.model.Note;
import com.valreren.app.repository.NoteRepository;

import java.sql.SQLException;

public class SponsorDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        // Only the sponsor id is passed; no category argument is set, unlike
        // SpeakerDetailActivity.
        SponsorDetailFragment fragment = new SponsorDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onTaskFinished(Integer requestCode, Object data, ApiException apiException) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sponsor, menu);

        MenuItem addFavourite = menu.findItem(R.id.action_add_favourite);
        // The favourite icon reflects the stored favourite for this id with type "sponsor".
        toogleFavourite(addFavourite, getIntent().getStringExtra("id"), "sponsor");
        MenuItem menuNote = menu.findItem(R.id.action_note);
        if (!notesActive()) {
            menuNote.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_favourite:
                // The stored favourite is toggled first, so the icon refresh on the next line
                // reads the new state.
                valrerenContext.getFavouriteManager().toggleFavourite(getIntent().getStringExtra("id"), "sponsor", valrerenContext.getCurrentAppEvent().id);
                toogleFavourite(item, getIntent().getStringExtra("id"), "sponsor");
                break;
            case R.id.action_note:

                try {
                    String elementId = getIntent().getStringExtra("id");

                    // An existing note for this sponsor by the current attendee is reopened.
                    // Otherwise a new note is started for element type "sponsors".
                    Note note = NoteRepository.findFirstNote(this, valrerenContext.getUserManager().getUser().getAttendee().id, elementId);

                    if (note != null) {
                        startActivity(NoteActivity.generateIntent(this, note.id));
                    } else {
                        startActivity(NoteActivity.generateIntent(this, "sponsors", elementId));

                    }
                } catch (SQLException e) {
                    // On a failed lookup the stack trace is printed, a toast tells the user and no
                    // activity starts.
                    e.printStackTrace();
                    Toast.makeText(this, R.string.note_open_error, Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
        // The base handler runs for every item, including handled ones.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
