/*
 * Shows and edits one note, either new and tied to an entity (speaker, agenda item, sponsor,
 * exhibitor or attendee) or loaded by its id. The two static intent builders choose between these
 * cases. A ViewSwitcher swaps a linkified preview for an editor, and editMode decides which menu
 * items show and whether back asks to save unsaved text. saveNote writes through NoteRepository,
 * assigning id, creation time and owner on first save. The note id and editMode survive recreation
 * through onSaveInstanceState, so a rotated screen reloads the saved note rather than building a
 * new one.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Note;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.google.android.material.textfield.TextInputEditText;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

public class NoteActivity extends AppCompatActivity {
    /**
     * The first three keys are intent extras; the two STATUS_ keys are for saved instance state.
     */
    private static final String ENTITY_ID = "com.valreren.app.activity.NoteActivity.ENTITY_ID";
    private static final String ENTITY_TYPE = "com.valreren.app.activity.NoteActivity.ENTITY_TYPE";
    private static final String NOTE_ID = "com.valreren.app.activity.NoteActivity.NOTE_ID";
    private static final String STATUS_EDIT_MODE = "com.valreren.app.activity.NoteActivity.STATUS_EDIT_MODE";
    private static final String STATUS_NOTE_ID = "com.valreren.app.activity.NoteActivity.STATUS_NOTE_ID";
    private Button editButton;
    /**
     * True while the editor is shown; restored on recreation, and onCreate then reopens the
     * editor.
     */
    private boolean editMode = false;
    Note note;
    TextInputEditText note_edit;
    TextView note_preview;
    /**
     * Id of the note to load: taken from the NOTE_ID extra or saved state, and set after a save so
     * recreation loads the stored note.
     */
    private String status_note_id = null;
    ViewSwitcher switcher;

    /**
     * No NOTE_ID extra is set, so onCreate builds a new note for this entity type and id.
     */
    public static Intent generateIntent(Context context, String entityType, String entityId) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra(ENTITY_ID, entityId);
        intent.putExtra(ENTITY_TYPE, entityType);
        return intent;
    }

    /**
     * Opens an existing note; onCreate loads it through NoteRepository by this id.
     */
    public static Intent generateIntent(Context context, String noteId) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra(NOTE_ID, noteId);
        return intent;
    }

    /**
     * Only edit mode with text differing from the stored content prompts: save then leave, or
     * discard and leave. Every other case leaves at once.
     */
    public void onBackPressed() {
        if (isEditMode()) {
            if (isModified()) {
                UITools.alertUser(this, getString(R.string.warning_change_without_saving), true, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NoteActivity.this.saveNote();
                        if (!NoteActivity.this.isEditMode()) {
                            NoteActivity.this.performBackPress();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NoteActivity.this.performBackPress();
                    }
                }, getString(R.string.save), getString(R.string.lost_changes_and_exit));
            } else {
                performBackPress();
            }
        } else {
            performBackPress();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_note);
        // On recreation the saved id wins over the NOTE_ID extra; for a note never saved the id is
        // null, so a new note is rebuilt from the intent's entity extras.
        if (savedInstanceState != null) {
            this.editMode = savedInstanceState.getBoolean(STATUS_EDIT_MODE);
            this.status_note_id = savedInstanceState.getString(STATUS_NOTE_ID);
        } else {
            this.status_note_id = getIntent().getStringExtra(NOTE_ID);
        }
        try {
            if (this.status_note_id == null) {
                Note note2 = new Note();
                this.note = note2;
                note2.entity_type = getIntent().getStringExtra(ENTITY_TYPE);
                this.note.entity_id = getIntent().getStringExtra(ENTITY_ID);
            } else {
                this.note = NoteRepository.findNoteById(getApplicationContext(), this.status_note_id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorFaker.action_bar_background_color())));
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorFaker.getConfig().theme_ui_color)));
        window.setStatusBarColor(Color.parseColor(ColorFaker.getConfig().theme_ui_color));
        // The title is the name or title of the entity the note belongs to, or empty if none is
        // found.
        setTitle(getSubjectForShare(this.note));
        this.note_edit = (TextInputEditText) findViewById(R.id.note_edit);
        this.note_preview = (TextView) findViewById(R.id.note_preview);
        this.switcher = (ViewSwitcher) findViewById(R.id.switcher);
        this.editButton = (Button) findViewById(R.id.editButton);
        this.editButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
        this.editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NoteActivity.this.editNote();
            }
        });
        this.note_preview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NoteActivity.this.editNote();
            }
        });
        this.note_edit.setText(this.note.content);
        this.note_preview.setText(this.note.content);
        // New notes and a restored edit mode open straight in the editor; otherwise only the
        // preview gets links added.
        if (this.note.isNew() || isEditMode()) {
            editNote();
        } else {
            Linkify.addLinks(this.note_preview, 1);
        }
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu show only save; the switcher moves to the
     * editor. The watcher re-adds links after each edit, the keyboard opens through a handler 100
     * ms later, and the cursor goes to the end of the content.
     */
    private void editNote() {
        setEditMode(true);
        this.editButton.setVisibility(View.GONE);
        invalidateOptionsMenu();
        this.switcher.showNext();
        this.note_edit.requestFocus();
        Linkify.addLinks(this.note_edit, 1);
        this.note_edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                Linkify.addLinks(s, 1);
            }
        });
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Tools.openKeyboard(NoteActivity.this.getApplicationContext(), NoteActivity.this.note_edit);
            }
        }, 100);
        this.note_edit.setSelection(this.note.content.length());
    }

    /**
     * Each branch matches one entity type and, when the repository finds the row, overwrites the
     * empty default. For example, type "agenda" with a stored item yields its title, while an
     * unmatched type or a missing row yields "". The attendee branch falls back to the same
     * default.
     */
    private String getSubjectForShare(Note note2) {
        Speaker speaker;
        String str = "";
        if (note2.entity_type.equals("speakers") && (speaker = ValrerenContext.getInstance().getDatabaseManager().getSpeakerRepository().findOneById(note2.entity_id)) != null) {
            str = speaker.name;
        }
        if (note2.entity_type.equals("agenda")) {
            AgendaItem agendaItem = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository().findOneById(note2.entity_id);
            if (agendaItem != null) {
                str = agendaItem.title;
            }
        }
        if (note2.entity_type.equals("sponsors")) {
            Sponsor sponsor = ValrerenContext.getInstance().getDatabaseManager().getSponsorRepository().findOneById(note2.entity_id);
            if (sponsor != null) {
                str = sponsor.name;
            }
        }
        if (note2.entity_type.equals("exhibitor")) {
            Exhibitor exhibitor = ValrerenContext.getInstance().getDatabaseManager().getExhibitorRepository().findOneById(note2.entity_id);
            if (exhibitor != null) {
                str = exhibitor.name;
            }
        }
        if (!note2.entity_type.equals("attendees")) {
            return str;
        }
        Attendee attendee = (Attendee) ValrerenContext.getInstance().getDatabaseManager().getAttendeeRepository().findOneById(note2.entity_id);
        return attendee != null ? attendee.name : str;
    }

    private String getNoteUserId() {
        // The note's owner is the attendee record of the current user; saveNote stores it only on
        // first save.
        return ValrerenContext.getInstance().getUserManager().getUser().getAttendee().id;
    }

    private boolean isEditMode() {
        return this.editMode;
    }

    private boolean isModified() {
        // Compares the editor text with the stored content; right after saveNote they are equal,
        // so back leaves without a prompt.
        return !this.note_edit.getEditableText().toString().equals(this.note.content);
    }

    private void performBackPress() {
        // Calls the superclass directly, so the unsaved-changes check in the override is not run
        // again.
        super.onBackPressed();
    }

    /**
     * The preview and the note take the editor text. A new note gets a random UUID id, a creation
     * time in milliseconds and the user's id; updated_at is set on every save before
     * createOrUpdate. On an SQLException the editor stays open with the previous content kept and
     * the user is told.
     */
    private void saveNote() {
        setEditMode(false);
        this.editButton.setVisibility(View.VISIBLE);
        String previousContent = this.note.content;
        this.note_preview.setText(this.note_edit.getEditableText().toString());
        this.note.content = this.note_edit.getEditableText().toString();
        try {
            if (this.note.isNew()) {
                this.note.id = UUID.randomUUID().toString();
                this.note.created_at = new Date().getTime();
                this.note.user_id = getNoteUserId();
            }
            this.note.updated_at = new Date().getTime();
            NoteRepository.createOrUpdate(this, this.note);
        } catch (SQLException e) {
            e.printStackTrace();
            setEditMode(true);
            this.editButton.setVisibility(View.GONE);
            this.note.content = previousContent;
            this.note_preview.setText(previousContent);
            Toast.makeText(this, R.string.note_save_error, Toast.LENGTH_LONG).show();
            return;
        }
        // Recording the id means a later recreation loads this saved note instead of building a
        // new one.
        this.status_note_id = this.note.id;
        Linkify.addLinks(this.note_preview, 1);
        // The switcher moves back to the preview, and the menu is rebuilt for view mode.
        this.switcher.showNext();
        invalidateOptionsMenu();
        Tools.closekeyboard(this, this.note_edit);
    }

    private void setEditMode(boolean editMode2) {
        this.editMode = editMode2;
    }

    /**
     * Edit mode shows only save; view mode shows delete and share instead.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note, menu);
        MenuItem findItem = menu.findItem(R.id.delete);
        MenuItem findItem2 = menu.findItem(R.id.save);
        MenuItem findItem3 = menu.findItem(R.id.share);
        if (isEditMode()) {
            findItem2.setVisible(true);
            findItem.setVisible(false);
            findItem3.setVisible(false);
        } else {
            findItem2.setVisible(false);
            findItem.setVisible(true);
            findItem3.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home button goes through onBackPressed, so it gets the same unsaved-changes
            // prompt.
            onBackPressed();
        } else if (id == R.id.save) {
            saveNote();
        } else if (id == R.id.delete) {
            // The confirm button, labelled with the apps_uninstall string, deletes the note and
            // closes the screen; the other button does nothing.
            UITools.alertUser(this, getString(R.string.warning_delete), true, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    NoteActivity noteActivity = NoteActivity.this;
                    noteActivity.deleteNote(noteActivity.note);
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }, getString(R.string.apps_uninstall));
        } else if (id == R.id.share) {
            // Shares through an ACTION_SEND chooser-less intent typed text/html, with the entity
            // name as subject and the note content as text.
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/html");
            intent.putExtra("android.intent.extra.SUBJECT", getSubjectForShare(this.note));
            intent.putExtra("android.intent.extra.TEXT", this.note.content);
            startActivity(intent);
        }
        // Every menu item counts as handled, including ids not matched above.
        return true;
    }

    private void deleteNote(Note note2) {
        try {
            NoteRepository.deleteNote(this, note2);
            finish();
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.note_delete_error, Toast.LENGTH_LONG).show();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        // Only the mode and note id are kept; on recreation the text is reloaded from the stored
        // note, or left empty for an unsaved new one.
        outState.putBoolean(STATUS_EDIT_MODE, this.editMode);
        outState.putString(STATUS_NOTE_ID, this.status_note_id);
        super.onSaveInstanceState(outState);
    }
}
