/*
 * Turns the JSON text kept in model columns into lists: objects accepts one object, an array of
 * objects or an array of plain values, and ids and values read a single key from each of those
 * objects.
 */
package com.valreren.app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * Reads the JSON text columns that hold one object or a list of objects ({id, name, ...}) or of
 * plain ids. A null or invalid text gives an empty list.
 */
class JsonItems {

    private JsonItems() {
    }

    static ArrayList<JSONObject> objects(String json) {
        ArrayList<JSONObject> result = new ArrayList<>();
        if (json == null) {
            return result;
        }
        try {
            // nextValue reads only the first value, so a bare scalar such as 5 matches neither
            // branch and gives an empty list.
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                result.add((JSONObject) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    Object element = array.get(i);
                    if (element instanceof JSONObject) {
                        result.add((JSONObject) element);
                    } else if (element != null && element != JSONObject.NULL) {
                        JSONObject idOnly = new JSONObject();
                        idOnly.put("id", element.toString());
                        result.add(idOnly);
                    }
                }
            }
        } catch (JSONException e) {
            // invalid text: nothing
        }
        return result;
    }

    static ArrayList<String> ids(String json) {
        return values(json, "id");
    }

    static ArrayList<String> values(String json, String key) {
        ArrayList<String> result = new ArrayList<>();
        for (JSONObject object : objects(json)) {
            // Objects without the key, or with null under it, are skipped; optString turns numbers
            // into text.
            if (object.has(key) && !object.isNull(key)) {
                result.add(object.optString(key));
            }
        }
        return result;
    }
}
