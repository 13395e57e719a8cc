package com.valreren.app.next.api.gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valreren.app.next.api.entities.ExhibitorListResponse;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;

import java.lang.reflect.Type;

/**
 * Reads the exhibitor list (an array, or an object keyed by id) item by item with the given Gson,
 * which already knows the Tags and SocialNets adapters.
 */
public class ExhibitorListResponseTypeAdapter implements JsonDeserializer<ExhibitorListResponse> {

    private final Gson gson;

    public ExhibitorListResponseTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public ExhibitorListResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ExhibitorListResponse list = new ExhibitorListResponse();
        for (JsonElement element : JsonLists.elements(json)) {
            list.add(gson.fromJson(element, ExhibitorResponseItem.class));
        }
        return list;
    }
}
