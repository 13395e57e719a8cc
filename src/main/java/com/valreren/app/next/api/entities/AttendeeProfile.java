/*
 * Wraps an attendee's meeting-availability record and exposes its future intervals and two
 * needs-to-be-asked flags. The nested Data and Attendee classes are private, with private fields
 * that no code here assigns, so their values come from reflective filling. The public methods
 * reach those fields through static accessors that take the instance. Each public call goes from
 * data to attendee to field, so both data and its attendee must be non-null or a
 * NullPointerException follows.
 */
package com.valreren.app.next.api.entities;

import java.util.ArrayList;

public class AttendeeProfile {

    private Data data;

    public ArrayList getAllFutureIntervals() {
        // A missing list becomes a new empty ArrayList, so callers get a non-null list; the
        // accessor is called twice, once for the check and once for the value.
        return Data.Attendee.getAllFutureIntervals(Data.getAttendee(data)) !=
                null ? Data.Attendee.getAllFutureIntervals(Data.getAttendee(data)) : new ArrayList<MeetingInterval>();
    }

    public ArrayList getNewFutureIntervals() {
        return Data.Attendee.getNewFutureIntervals(Data.getAttendee(data)) !=
                null ? Data.Attendee.getNewFutureIntervals(Data.getAttendee(data)) : new ArrayList<MeetingInterval>();
    }

    public boolean isNeedsToBeAskedForAllFutureIntervals() {
        return Data.Attendee.isNeedsToBeAskedForAllFutureIntervals(Data.getAttendee(data));
    }

    public boolean isNeedsToBeAskedForNewFutureIntervals() {
        return Data.Attendee.isNeedsToBeAskedForNewFutureIntervals(Data.getAttendee(data));
    }

    private static class Data {
        private Attendee attendee;

        static Attendee getAttendee(Data data) {
            return data.attendee;
        }


        private static class Attendee {

            private String id;
            private boolean can_request_meetings;
            private boolean needs_to_be_asked_for_meeting_availability_all_future_intervals;
            private boolean needs_to_be_asked_for_meeting_availability_new_future_intervals;
            private ArrayList<MeetingInterval> meeting_availability_all_future_intervals;
            private ArrayList<MeetingInterval> meeting_availability_new_future_intervals;

            static ArrayList getAllFutureIntervals(Attendee attendee) {
                return attendee.meeting_availability_all_future_intervals;
            }

            static ArrayList getNewFutureIntervals(Attendee attendee) {
                return attendee.meeting_availability_new_future_intervals;
            }

            static boolean isNeedsToBeAskedForAllFutureIntervals(Attendee attendee) {
                return attendee.needs_to_be_asked_for_meeting_availability_all_future_intervals;
            }

            static boolean isNeedsToBeAskedForNewFutureIntervals(Attendee attendee) {
                return attendee.needs_to_be_asked_for_meeting_availability_new_future_intervals;
            }
        }
    }
}
