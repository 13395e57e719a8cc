/*
 * Holds one meeting time slot with its allowed channels and picks title and availability string
 * resources from the first channel.
 */
package com.valreren.app.next.api.entities;

import com.valreren.app.R;

import java.util.ArrayList;

public class MeetingInterval {

    private String id;
    private String start_time;
    private String end_time;
    private ArrayList<String> allowed_channels;

    public ArrayList getAllowedChannels() {
        return allowed_channels;
    }

    public int getAvailabilityTextRes() {
        // Only the first channel is checked: ["online","in-person"] gives the online text, and an
        // empty or null list throws.
        if (getAllowedChannels().get(0).equals("in-person")) {
            return R.string.meetings_availability_to_meet_face_to_face;
        }
        return R.string.meetings_online_availability;
    }

    public int getTitleRes() {
        if (getAllowedChannels().get(0).equals("in-person")) {
            return R.string.meeting_in_person;
        }
        return R.string.meeting_online;
    }

    public String getEndTime() {
        return end_time;
    }

    public String getId() {
        return id;
    }

    public String getStartTime() {
        return start_time;
    }
}
