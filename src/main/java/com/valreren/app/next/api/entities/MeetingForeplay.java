/*
 * Holds whether a meeting is possible, an error code returned as the reason, and the available
 * slots, which getIntervals returns sorted by start time.
 */
package com.valreren.app.next.api.entities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class MeetingForeplay {

    private Foreplay foreplay;

    public Foreplay getForeplay() {
        return foreplay;
    }


    public static class Foreplay{

        private boolean is_meeting_possible;
        private String error_code;

        private ArrayList<MeetingInterval> available_slots;

        private static int compareStartTimes(MeetingInterval interval1, MeetingInterval interval2) {
            // A new local formatter per comparison keeps a SimpleDateFormat from being shared
            // between threads; parse reads from the start of the text and ignores anything after
            // the seconds.
            final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
            DateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
            try {
                Date dateStart1 = df.parse(interval1.getStartTime());
                Date dateStart2 = df.parse(interval2.getStartTime());
                return dateStart1.compareTo(dateStart2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;

        }

        public ArrayList getIntervals(){
            // Sorts the stored list in place, so slots at 10:30 and 09:00 on one day come back
            // with 09:00 first; a null list throws.
            Collections.sort(available_slots, (MeetingInterval interval1, MeetingInterval interval2) -> compareStartTimes(interval1, interval2));
            return available_slots;
        }

        public String getReason() {
            return error_code;
        }

        public boolean isPossible() {
            return is_meeting_possible;
        }
    }

}
