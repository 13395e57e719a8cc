package com.valreren.app.next.api.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;

import java.lang.reflect.Type;

/**
 * Reads the tags of an exhibitor whether they come as an array, an object keyed by id or empty.
 */
public class TagsTypeAdapter implements JsonDeserializer<ExhibitorResponseItem.Tags> {

    @Override
    public ExhibitorResponseItem.Tags deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ExhibitorResponseItem.Tags tags = new ExhibitorResponseItem.Tags();
        for (JsonElement element : JsonLists.elements(json)) {
            tags.add((ExhibitorResponseItem.Tag) context.deserialize(element, ExhibitorResponseItem.Tag.class));
        }
        return tags;
    }
}
