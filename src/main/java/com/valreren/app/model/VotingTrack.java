package com.valreren.app.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A voting track ({id, name, url}) kept as JSON in an agenda item or a section; the url is opened
 * in VotingTrackActivity.
 */
public class VotingTrack implements Serializable {

    public String id;
    public String name;
    public String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns null when the text is null or not a JSON object.
     */
    public static VotingTrack parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            VotingTrack votingTrack = new VotingTrack();
            votingTrack.id = object.isNull("id") ? null : object.optString("id", null);
            votingTrack.name = object.isNull("name") ? null : object.optString("name", null);
            votingTrack.url = object.isNull("url") ? null : object.optString("url", null);
            return votingTrack;
        } catch (JSONException e) {
            return null;
        }
    }
}
