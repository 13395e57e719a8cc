package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A personal note of a user on an item (entity_type "speakers", "agenda", "sponsors", "exhibitor"
 * or "attendees"). The id is given on first save.
 */
@DatabaseTable
public class Note {

    @DatabaseField(id = true)
    public String id;
    /** Empty for a new note: NoteActivity edits and measures it at once. */
    @DatabaseField
    public String content = "";
    @DatabaseField
    public String entity_type;
    @DatabaseField
    public String entity_id;
    @DatabaseField
    public String user_id;
    @DatabaseField
    public long created_at;
    @DatabaseField
    public long updated_at;

    public Note() {
    }

    public boolean isNew() {
        return id == null;
    }
}
