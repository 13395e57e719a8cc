/*
 * Holds future intervals and the ids of selected ones; a null interval list is returned as a new
 * empty list, while the id list is returned as stored.
 */
package com.valreren.app.next.api.entities;

import java.util.ArrayList;

public class MeetingsAvailability {

    private ArrayList<MeetingInterval> all_future_intervals;
    private ArrayList<String> selected_intervals_ids;

    public ArrayList getAllFutureIntervals() {
        return all_future_intervals == null ? new ArrayList<>() : (ArrayList<MeetingInterval>) all_future_intervals;
    }

    public ArrayList getSelectedIntervalsIds() {
        return selected_intervals_ids;
    }
}
