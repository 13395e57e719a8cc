package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an attendee to an event, with the attendee's list columns copied in, since the attendee
 * list is a cursor over this table.
 */
@DatabaseTable
public class AttendeeEvent {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    /**
     * Foreign link (column attendeeId holds the attendee id), so attendee queries can be joined.
     */
    @DatabaseField(columnName = "attendeeId", foreign = true)
    public Attendee attendee;
    @DatabaseField
    public String name;
    @DatabaseField
    public String title;
    @DatabaseField
    public String company;
    @DatabaseField
    public String photo;
    @DatabaseField
    public String _search;

    public AttendeeEvent() {
    }
}
