package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an attendee tag to an attendee; both columns are foreign, so tag and attendee queries can
 * be joined through this table.
 */
@DatabaseTable
public class TagAttendee {

    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField(columnName = "tag_id", foreign = true)
    public Tag tag;
    @DatabaseField(columnName = "attendee_id", foreign = true)
    public Attendee attendee;
    @DatabaseField
    public String appEventId;

    public TagAttendee() {
    }
}
