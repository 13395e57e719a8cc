/*
 * Holds a meetings state string with future intervals, attendee notes and meetings; only
 * getAllFutureIntervals replaces a null list with an empty one, so the notes and meetings getters
 * can return null.
 */
package com.valreren.app.next.api.entities;

import java.util.ArrayList;

public class Meetings {

    private String state;
    private ArrayList<MeetingInterval>  all_future_intervals;
    private ArrayList<MeetingNote> attendee_notes;
    private ArrayList<Meeting> meetings;

    public ArrayList getAllFutureIntervals() {
        return this.all_future_intervals == null ? new ArrayList<MeetingInterval>() : this.all_future_intervals;
    }

    public ArrayList getAttendeeNotes() {
        return attendee_notes;
    }

    public ArrayList getMeetings() {
        return meetings;
    }

    public String getState() {
        return state;
    }
}
