package com.valreren.app.next.api.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;

import java.lang.reflect.Type;

/**
 * Reads the social nets of an exhibitor whether they come as an array, an object keyed by id or
 * empty.
 */
public class SocialNetsTypeAdapter implements JsonDeserializer<ExhibitorResponseItem.SocialNets> {

    @Override
    public ExhibitorResponseItem.SocialNets deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ExhibitorResponseItem.SocialNets socialNets = new ExhibitorResponseItem.SocialNets();
        for (JsonElement element : JsonLists.elements(json)) {
            socialNets.add((ExhibitorResponseItem.SocialNet) context.deserialize(element, ExhibitorResponseItem.SocialNet.class));
        }
        return socialNets;
    }
}
