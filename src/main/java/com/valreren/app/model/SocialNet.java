package com.valreren.app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A link to a social network, a web page or an email; icon names its type ("twitter", "web",
 * "email", ...).
 */
public class SocialNet implements Serializable {

    public String icon;
    public String url;

    public SocialNet() {
    }

    /**
     * Parses the stored social_nets JSON array ([{url, icon}]). Never returns null: a null or
     * invalid text gives the entries read so far.
     */
    public static ArrayList<SocialNet> populateSocialNets(String json) {
        ArrayList<SocialNet> result = new ArrayList<>();
        if (json == null) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                SocialNet socialNet = new SocialNet();
                socialNet.url = object.isNull("url") ? null : object.optString("url", null);
                socialNet.icon = object.isNull("icon") ? null : object.optString("icon", null);
                result.add(socialNet);
            }
        } catch (JSONException e) {
            // not an array ("null" included)
        }
        return result;
    }
}
