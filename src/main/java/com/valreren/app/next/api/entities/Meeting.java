package com.valreren.app.next.api.entities;

/**
 * One meeting of the attendee, as listed by GET api/meetings. Dates are
 * "yyyy-MM-dd'T'HH:mm:ss" without an offset.
 */
public class Meeting {

    private String id;
    private String start_date;
    private String end_date;
    private String status;
    private Attendee organizer;
    private Attendee guest;
    private boolean joinable;
    private String channels;
    private String place;

    public String getId() {
        return id;
    }

    public String getStartDate() {
        return start_date;
    }

    public String getEndDate() {
        return end_date;
    }

    /**
     * "confirmed" or "cancelled".
     */
    public String getStatus() {
        return status;
    }

    public Attendee getOrganizer() {
        return organizer;
    }

    public Attendee getGuest() {
        return guest;
    }

    public boolean isJoinable() {
        return joinable;
    }

    public String getChannels() {
        return channels;
    }

    /**
     * Room of an in-person meeting; null when none.
     */
    public String getPlace() {
        return place;
    }
}
