/*
 * Base screen for viewing and editing a single text note. It switches between a read-only preview
 * with links and an edit field. editMode and noteText are its only state, and every change goes
 * through updateViews. updateViews copies noteText into both views, shows the one that matches the
 * mode, handles focus and keyboard, and rebuilds the options menu. Subclasses supply isValidNote,
 * saveNoteToServer and showDeleteDialog, and may call setNoteText once onCreate has found the
 * views. Both state fields are saved and restored when the activity is recreated.
 */
package com.valreren.app.next.app.section.meetings;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.next.activity.LoadingDrawerActivity;
import com.valreren.app.utils.Tools;
import com.google.android.material.textfield.TextInputEditText;

public abstract class AbstractNoteActivity extends LoadingDrawerActivity {
    /**
     * Bundle keys for the two fields written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_EDIT_MODE = "AbstractNoteActivity.STATE_EDIT_MODE";

    private static final String STATE_NOTE_TEXT = "AbstractNoteActivity.STATE_NOTE_TEXT";

    private TextInputEditText editText;
    private TextView previewView;
    private Button editButton;

    private boolean editMode = false;
    /**
     * The last loaded or saved text. updateViews writes it into both views, so any unsaved typing
     * is replaced whenever updateViews runs.
     */
    private String noteText;

    private void onDeleteRequested() {
        showDeleteDialog();
    }

    private void showKeyboard() {
        Tools.openKeyboard(getApplicationContext(), editText);
    }

    protected abstract boolean isValidNote(String note);

    /**
     * Runs Linkify again after every edit so that URLs typed into the field become links.
     */
    private TextWatcher createLinkifyWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Linkify.addLinks(editable, Linkify.WEB_URLS);
            }
        };
    }

    /**
     * Must be called only after onCreate has assigned the views, since updateViews dereferences
     * them.
     */
    protected void setNoteText(String noteText) {
        this.noteText = noteText;
        updateViews();
    }

    private void saveNote() {
        // Reads the live field text; noteText still holds the previous value at this point.
        String editText = this.editText.getText().toString();

        //validate the edittext for "being" a valid note
        if (!isValidNote(editText)) {
            return;
        }

        //cache to restore state if the app gets killed
        noteText = editText;
        // Save is only offered in edit mode, so this toggles back to preview, and updateViews
        // shows the new noteText before the server call starts.
        toggleEditMode();
        saveNoteToServer(editText);
    }

    protected abstract void showDeleteDialog();

    protected abstract void saveNoteToServer(String editText);

    private void toggleEditMode() {
        editMode = !editMode;
        updateViews();
    }

    private void updateViews() {
        // Setting text here also triggers the linkify watcher once it has been attached in
        // onCreate.
        editText.setText(noteText);
        previewView.setText(noteText);


        if (editMode) {
            editButton.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            editText.requestFocus();

            previewView.setVisibility(View.GONE);

            //open the keyboard after a short delay
            final AbstractNoteActivity activity = this;
            // The 100 ms delay gives the field time to become visible and focused before the
            // keyboard is requested.
            new Handler().postDelayed(() -> activity.showKeyboard(), 100);

            //move the cursor at the end
            int len = editText.getText().toString().length();
            // Puts the cursor after the last character. For example, a 12-character note gives
            // selection index 12.
            editText.setSelection(len);
        } else {
            editButton.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            previewView.setVisibility(View.VISIBLE);

            Tools.closekeyboard(this, editText);
        }

        // Links are added after setText because new text does not keep the previous link spans.
        Linkify.addLinks(editText, Linkify.WEB_URLS);
        Linkify.addLinks(previewView, Linkify.WEB_URLS);

        // Rebuilds the menu so that save or delete matches the new mode.
        invalidateOptionsMenu();
    }

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.next_app_section_meetings_edit_note_layout;
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored before the views are found; the updateViews call below then shows the
            // restored mode and text.
            editMode = savedInstanceState.getBoolean(STATE_EDIT_MODE, false);
            noteText = savedInstanceState.getString(STATE_NOTE_TEXT, null);
        }

        previewView = findViewById(R.id.note_preview);
        editText = findViewById(R.id.note_edit);
        editButton = (Button) findViewById(R.id.editButton);

        // The theme color string from ColorFaker is parsed with Color.parseColor, which throws
        // IllegalArgumentException for an unparseable value.
        ColorStateList fabColor = ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color()));
        editButton.setBackgroundTintList(fabColor);

        final AbstractNoteActivity activity = this;
        editButton.setOnClickListener(view -> activity.toggleEditMode());
        previewView.setOnClickListener(this::onPreviewClicked);

        // Loading is cleared before updateViews so that the menu rebuilt through
        // invalidateOptionsMenu gets its items.
        setLoading(false);

        updateViews();
        // The watcher is attached after the first updateViews, so the initial setText does not go
        // through it; updateViews linkifies that text directly.
        editText.addTextChangedListener(createLinkifyWatcher());
    }

    /**
     * If the user clicks on the preview, move to edit mode
     */
    private void onPreviewClicked(View view) {
        toggleEditMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While loading, the menu stays empty, which hides save and delete during a server call.
        if (!isLoading()) {
            getMenuInflater().inflate(R.menu.menu_note, menu);

            MenuItem delete = menu.findItem(R.id.delete);
            MenuItem save = menu.findItem(R.id.save);
            MenuItem share = menu.findItem(R.id.share);

            share.setVisible(false);

            // Edit mode shows only save, and preview mode shows only delete; share is always
            // hidden.
            if (editMode) {
                save.setVisible(true);
                delete.setVisible(false);
            } else {
                save.setVisible(false);
                delete.setVisible(true);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save) {
            saveNote();
        } else if (id == R.id.delete) {
            onDeleteRequested();
        } else if (id == android.R.id.home) {
            // Home, the up arrow, behaves like the back button.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_EDIT_MODE, editMode);
        outState.putString(STATE_NOTE_TEXT, noteText);
    }
}
