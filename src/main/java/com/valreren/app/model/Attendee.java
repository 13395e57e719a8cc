/*
 * Holds an attendee as a table row, plus profile fields that are not stored: isExternal,
 * valrerenAccessId, forceChangePassword, documents, customProperties, eventsToAssist and ratings.
 * parseFromLinkedTreeMap fills all of these and every column except _search. It keeps photo,
 * social nets, match lists and documents as JSON text. The getters hand that text to Photo,
 * SocialNet and JsonItems only when asked. The social net getters share one private lookup, which
 * scans the parsed nets for a single icon type.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An attendee: a table row (attendee list) and, through User, the logged user's profile kept as
 * Gson JSON. eventsToAssist and ratings come from the profile only.
 */
@DatabaseTable
public class Attendee implements IdInterface {

    /**
     * Primary key in column _id; AttendeeEvent's foreign attendeeId column points at this value.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String title;
    @DatabaseField
    public String company;
    @DatabaseField
    public String email;
    @DatabaseField
    public String bio;
    @DatabaseField
    public String telephone;
    @DatabaseField
    public String url;
    @DatabaseField
    public String photo;
    @DatabaseField
    public String socialNets;
    @DatabaseField
    public boolean hasLogged;
    @DatabaseField
    public boolean canReceiveMeetings;
    @DatabaseField
    public String match_offer;
    @DatabaseField
    public String match_search;
    @DatabaseField
    public String _search;

    public boolean isExternal;
    public String valrerenAccessId;
    public boolean forceChangePassword;
    /**
     * Starts empty so the collection getters never see null on a new instance;
     * parseFromLinkedTreeMap assigns a new list rather than clearing this one, so a list a caller
     * got earlier is left unchanged.
     */
    public ArrayList<String> eventsToAssist = new ArrayList<>();
    /**
     * The attendee's personal documents, as JSON ([{id, name, url, extension}]).
     */
    public String documents;
    public HashMap<String, String> customProperties = new HashMap<>();
    public HashMap<String, Rating> ratings = new HashMap<>();

    /**
     * Created lazily by getPhotoObject; transient keeps it out of Java serialization and Gson.
     */
    protected transient Photo photoObject;

    /**
     * The attendee's rating of one item.
     */
    public static class Rating {
        public float value;
    }

    public Attendee() {
    }

    /**
     * Reads the attendee object of the profile and register answers (snake_case keys; photo,
     * social_nets, match_offer and match_search kept as JSON text).
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap map) {
        id = (String) BaseParser.getValue(map, "id");
        name = (String) BaseParser.getValue(map, "name");
        title = (String) BaseParser.getValue(map, "title");
        company = (String) BaseParser.getValue(map, "company");
        email = (String) BaseParser.getValue(map, "email");
        bio = (String) BaseParser.getValue(map, "bio");
        telephone = (String) BaseParser.getValue(map, "telephone");
        url = (String) BaseParser.getValue(map, "url");
        photo = BaseParser.getValueJson(map, "photo");
        socialNets = BaseParser.getValueJson(map, "social_nets");
        hasLogged = BaseParser.getBoolean(map, "has_logged");
        canReceiveMeetings = BaseParser.getBoolean(map, "can_receive_meetings");
        match_offer = BaseParser.getValueJson(map, "match_offer");
        match_search = BaseParser.getValueJson(map, "match_search");
        isExternal = BaseParser.getBoolean(map, "is_external");
        valrerenAccessId = (String) BaseParser.getValue(map, "valreren_access_id");
        forceChangePassword = BaseParser.getBoolean(map, "force_change_password");

        documents = BaseParser.getValueJson(map, "documents");

        // A fresh map on every parse, so properties from an earlier parse do not linger.
        customProperties = new HashMap<>();
        Object properties = BaseParser.getValue(map, "custom_properties");
        // An absent, null or non-object value leaves the map empty. Entries with null values are
        // skipped, and the rest become strings, so a number Gson read as Double 3.0 is stored as
        // "3.0".
        if (properties instanceof Map) {
            for (Object entry : ((Map) properties).entrySet()) {
                Map.Entry propertyEntry = (Map.Entry) entry;
                if (propertyEntry.getValue() != null) {
                    customProperties.put(String.valueOf(propertyEntry.getKey()), String.valueOf(propertyEntry.getValue()));
                }
            }
        }

        eventsToAssist = new ArrayList<>();
        Object events = BaseParser.getValue(map, "events_to_assist");
        // Each element is either an object, whose "id" is taken, or a plain value used through
        // toString; for example [{"id":"e1"}, "e2"] gives ["e1", "e2"].
        if (events instanceof List) {
            for (Object event : (List) events) {
                if (event != null) {
                    eventsToAssist.add(event instanceof Map ? String.valueOf(((Map) event).get("id")) : event.toString());
                }
            }
        }

        ratings = new HashMap<>();
        Object ratingsTree = BaseParser.getValue(map, "ratings");
        if (ratingsTree instanceof Map) {
            for (Object entry : ((Map) ratingsTree).entrySet()) {
                Map.Entry ratingEntry = (Map.Entry) entry;
                // Only object entries with a numeric "value" are kept: {"r1":{"value":4}} stores
                // 4.0 under "r1", while {"r2":{"value":"4"}} and {"r3":4} are dropped.
                Object value = ratingEntry.getValue() instanceof Map ? ((Map) ratingEntry.getValue()).get("value") : null;
                if (value instanceof Number) {
                    Rating rating = new Rating();
                    rating.value = ((Number) value).floatValue();
                    ratings.put(String.valueOf(ratingEntry.getKey()), rating);
                }
            }
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public Photo getPhotoObject() {
        // Created on first use and then refilled from photo on each call, so the same Photo
        // instance is returned every time.
        if (photoObject == null) {
            photoObject = new Photo();
        }
        photoObject.populate(photo);
        return photoObject;
    }

    public ArrayList<SocialNet> getSocialNetsObject() {
        return SocialNet.populateSocialNets(socialNets);
    }

    public ArrayList<String> getMatchOfferIds() {
        // The ids listed in the match_offer JSON text, extracted by JsonItems.
        return JsonItems.ids(match_offer);
    }

    public ArrayList<String> getMatchSearchIds() {
        // The ids listed in the match_search JSON text, extracted by JsonItems.
        return JsonItems.ids(match_search);
    }

    /**
     * The attendee's personal documents; never null.
     */
    public ArrayList<AttendeeDocument> getDocumentsObject() {
        ArrayList<AttendeeDocument> result = new ArrayList<>();
        for (org.json.JSONObject object : JsonItems.objects(documents)) {
            AttendeeDocument document = new AttendeeDocument();
            // isNull is true both for a missing key and for a JSON null, so both become Java null.
            // Any other value becomes its text form; for example the number 12 gives "12".
            document.id = object.isNull("id") ? null : object.optString("id", null);
            document.name = object.isNull("name") ? null : object.optString("name", null);
            document.url = object.isNull("url") ? null : object.optString("url", null);
            document.extension = object.isNull("extension") ? null : object.optString("extension", null);
            result.add(document);
        }
        return result;
    }

    /**
     * The attendee's value of a custom property, or null.
     */
    public String getCustomProperty(String name) {
        // The field is public and may have been set to null, hence the guard.
        return customProperties == null ? null : customProperties.get(name);
    }

    public String getValrerenAccessId() {
        return valrerenAccessId;
    }

    public String getSocialNetTwitter() {
        return getSocialNetUrl("twitter");
    }

    public String getSocialNetLInkedin() {
        return getSocialNetUrl("linkedin");
    }

    public String getSocialNetFacebook() {
        return getSocialNetUrl("facebook");
    }

    public String getSocialNetInstagram() {
        return getSocialNetUrl("instagram");
    }

    public String getSocialNetYoutube() {
        return getSocialNetUrl("youtube");
    }

    public String getSocialNetOther() {
        return getSocialNetUrl("other");
    }

    /**
     * The url of the first social net with this icon type, or null.
     */
    private String getSocialNetUrl(String icon) {
        // Parses the social nets again on every lookup and returns the first match; calling equals
        // on icon avoids a NullPointerException when a net has no icon.
        for (SocialNet socialNet : getSocialNetsObject()) {
            if (icon.equals(socialNet.icon)) {
                return socialNet.url;
            }
        }
        return null;
    }
}
