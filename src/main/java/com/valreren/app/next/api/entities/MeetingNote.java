package com.valreren.app.next.api.entities;

/**
 * The attendee's own note on a meeting.
 */
public class MeetingNote {

    private String meeting_id;
    private String text;

    public String getMeetingId() {
        return meeting_id;
    }

    public String getText() {
        return text;
    }
}
