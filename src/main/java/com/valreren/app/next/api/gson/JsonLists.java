package com.valreren.app.next.api.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Lists of the exhibitor API may come as a JSON array, as an object keyed by id (PHP arrays that
 * lost their order), or as an empty object / null; this gives the elements in all cases.
 */
final class JsonLists {

    private JsonLists() {
    }

    static JsonArray elements(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return new JsonArray();
        }
        if (json.isJsonArray()) {
            return json.getAsJsonArray();
        }
        JsonArray array = new JsonArray();
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                array.add(entry.getValue());
            }
        }
        return array;
    }
}
