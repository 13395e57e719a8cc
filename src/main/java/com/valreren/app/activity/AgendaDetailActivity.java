/*
 * Detail screen for one agenda item, identified by the "id" intent extra, with menu actions that
 * add it to the device calendar, mark it in the user's agenda, or open its note. getDetailFragment
 * hands the id and the category to an AgendaDetailFragment. The favourite menu item is kept in
 * step with FavouriteManager: every toggle is followed by toogleFavourite, which reads the new
 * state and resets the title and icon. Adding an item that overlaps one already in the agenda
 * needs confirmation in a dialog, while removing goes straight through.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Note;
import com.valreren.app.model.Section;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.UITools;

import java.sql.SQLException;

public class AgendaDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {

        AgendaDetailFragment fragment = new AgendaDetailFragment();

        Bundle arguments = new Bundle();
        // The category is read under the HomeActivity key and stored under the fragment's argument
        // key, so each string must keep matching the code that reads it.
        arguments.putString("id", getIntent().getStringExtra("id"));
        arguments.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled()
    {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.agenda, menu);

        final MenuItem item = menu.findItem(R.id.action_add_favourite);

        MenuItem noteItem = menu.findItem(R.id.action_note);

        // With the agenda feature disabled in config, the favourite item is hidden instead of
        // being given its title and icon.
        if (!valrerenContext.getConfigBoolean("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
            item.setVisible(false);
        } else {
            toogleFavourite(menu.findItem(R.id.action_add_favourite), getIntent().getStringExtra("id"), "agenda_item");
        }

        if (!notesActive()) {
            noteItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_agenda) {

            valrerenContext.getAgendaItemManager().addToCalendar(this, getIntent().getStringExtra("id"));

        } else if (id == R.id.action_add_favourite) {

            final String itemId = getIntent().getStringExtra("id");

            // Removal is toggled at once; the overlap check below runs only when adding.
            if (valrerenContext.getFavouriteManager().isFavourite("agenda_item", itemId)) {

                valrerenContext.getFavouriteManager().toggleFavourite(itemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);

                toogleFavourite(item, getIntent().getStringExtra("id"), "agenda_item");

            } else if (valrerenContext.getFavouriteManager().isAgendaItemOverlap(itemId)) {

                // An overlapping add is left to the dialog, which toggles only from its positive
                // button.
                warningToAddFavourite(itemId, item);

            } else {

                valrerenContext.getFavouriteManager().toggleFavourite(itemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);

                toogleFavourite(item, getIntent().getStringExtra("id"), "agenda_item");
            }
        } else if (id == R.id.action_note) {
            try {
                String agendaItemId = getIntent().getStringExtra("id");

                // The first note of this attendee for the item is opened by its id when one
                // exists; otherwise NoteActivity gets the "agenda" type and the item id so it can
                // start a new one.
                Note note = NoteRepository.findFirstNote(this, valrerenContext.getUserManager().getUser().getAttendee().id, agendaItemId);
                if (note != null) {
                    startActivity(NoteActivity.generateIntent(this, note.id));
                } else {
                    startActivity(NoteActivity.generateIntent(this, "agenda", agendaItemId));
                }

            } catch (SQLException e) {
                // On a database error the stack trace is printed and a toast says no note opens.
                e.printStackTrace();
                Toast.makeText(this, R.string.note_open_error, Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskFinished(Integer type, Object result, ApiException exception) {
        super.onTaskFinished(type, result, exception);
    }

    @Override
    protected void processTaskFinishError(Integer taskCode, Object result, ApiException exception) {
        super.processTaskFinishError(taskCode, result, exception);

        // Agenda loading task
        if (taskCode == 32) {
            // Only exceptions flagged by mustAlertUser are shown, with a single OK button; the
            // rest are handled by the base class alone.
            if (exception.mustAlertUser()) {
                UITools.alertUser(this, exception.getMessage(), true, null, null, getString(R.string.ok));
            }
        }
    }

    /**
     * Runs after each toggle, so it sets the item from the current favourite state instead of
     * flipping it: not a favourite shows the add title and add icon, a favourite shows the remove
     * title and the plain agenda icon.
     */
    @Override
    protected void toogleFavourite(MenuItem item, String id, String type) {
        final Section section = getSection();

        if (!valrerenContext.getFavouriteManager().isFavourite(type, id)) {
            // Without a section only the icon changes, since the title needs the section name:
            // e.g. a section named Talks fills my_agenda, whose text then fills add_to_my_agenda.
            if (section != null) {
                item.setTitle(String.format(getString(R.string.add_to_my_agenda),
                        String.format(getString(R.string.my_agenda), getSection().name)));
            }
            item.setIcon(R.drawable.ic_add_my_agenda_button);

        } else {
            if (section != null) {
                item.setTitle(String.format(getString(R.string.remove_from_my_agenda),
                        String.format(getString(R.string.my_agenda), getSection().name)));
            }
            item.setIcon(R.drawable.ic_my_agenda_button);
        }
    }

    /**
     * Builds the overlap warning from the section name; the positive button labelled add performs
     * the same toggle and refresh as a normal add, and the negative button does nothing.
     */
    private void warningToAddFavourite(final String itemId, final MenuItem item) {
        final Section section = getSection();
        UITools.alertUser(this, String.format(getString(R.string.my_agenda_coincident_item), section != null ? section.name : ""), true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        valrerenContext.getFavouriteManager().toggleFavourite(itemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);

                        toogleFavourite(item, getIntent().getStringExtra("id"), "agenda_item");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                }, getString(R.string.add));
    }
}
