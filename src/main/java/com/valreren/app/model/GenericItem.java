/*
 * Holds a general content item (title, text, links, photo, documents and place) as one database
 * row, filled from the sync payload by parseFromLinkedTreeMap. Nested values are stored as JSON
 * text and decoded only when a getter asks for them: the photo into a reused Photo, social nets
 * through SocialNet, documents through JsonItems and the map through org.json. The id, type,
 * videos and appEventId fields it assigns are inherited from BaseGenericItem. setSearchField
 * derives _search from title, description and address, so it only holds current text when called
 * after parsing.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

@DatabaseTable
public class GenericItem extends BaseGenericItem implements IdInterface, SearchableInterface, Categorizable {

    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    @DatabaseField
    public String url;
    @DatabaseField
    public String address;
    @DatabaseField
    public String photo;
    @DatabaseField
    public boolean roundPhoto;
    @DatabaseField
    public String socialNets;
    @DatabaseField
    public String documents;
    @DatabaseField
    public String map;
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public String tags;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String _search;

    /**
     * Transient, so Java serialization leaves it out; its content is rebuilt from photo on every
     * getPhotoObject call.
     */
    protected transient Photo photoObject = new Photo();

    public GenericItem() {
    }

    /**
     * Reads a generic item of the sync payload (photo, social_nets, videos, documents, map and
     * tags kept as JSON text).
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        id = (String) BaseParser.getValue(map, "id");
        Integer typeValue = BaseParser.getIntValue(map, "type");
        // A missing type becomes 0 instead of null.
        type = typeValue != null ? typeValue : 0;
        title = (String) BaseParser.getValue(map, "title");
        description = (String) BaseParser.getValue(map, "description");
        url = (String) BaseParser.getValue(map, "url");
        address = (String) BaseParser.getValue(map, "address");
        photo = BaseParser.getValueJson(map, "photo");
        roundPhoto = BaseParser.getBoolean(map, "round_photo");
        socialNets = BaseParser.getValueJson(map, "social_nets");
        videos = BaseParser.getValueJson(map, "videos");
        documents = BaseParser.getValueJson(map, "documents");
        // The parameter named map hides the field of the same name, so the field must be reached
        // through this.
        this.map = BaseParser.getValueJson(map, "map");
        tags = BaseParser.getValueJson(map, "tags");
        position = BaseParser.getIntValue(map, "position");
        // categoryId comes from the nested category object's id; without that object the field
        // keeps its current value.
        Object objectTree = BaseParser.getValue(map, "category");
        if (objectTree != null) {
            categoryId = (String) BaseParser.getValue(objectTree, "id");
        }
        // Without an event, appEventId keeps its current value.
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public Photo getPhotoObject() {
        // populate clears every rendition before reading, so the one shared Photo always mirrors
        // the current photo text; a caller that keeps the returned object sees it change on the
        // next call.
        photoObject.populate(photo);
        return photoObject;
    }

    public boolean hasPhotoObject() {
        // Only real, detail_medium and detail_medium_rect count, so a photo that holds only a list
        // rendition gives false.
        Photo photoObject = getPhotoObject();
        return photoObject.real != null || photoObject.detailMedium != null || photoObject.detailMediumRect != null;
    }

    public boolean isRoundPhoto() {
        return roundPhoto;
    }

    public ArrayList<SocialNet> getSocialNetsObject() {
        return SocialNet.populateSocialNets(socialNets);
    }

    public ArrayList<Video> getVideosArray() {
        return getVideos();
    }

    /**
     * The documents kept as JSON ([{id, name, description, url, extension, position}]).
     */
    public ArrayList<Document> getDocumentsArray() {
        ArrayList<Document> result = new ArrayList<>();
        // JsonItems.objects accepts a single object, an array of objects or plain ids; a plain id
        // such as 7 becomes a document whose id is "7" and whose other fields are null.
        for (JSONObject object : JsonItems.objects(documents)) {
            Document document = new Document();
            document.id = object.isNull("id") ? null : object.optString("id", null);
            // isNull is also true for an absent key, so the name falls back to title:
            // {"title":"Guide"} gives the name "Guide".
            document.name = object.isNull("name") ? (object.isNull("title") ? null : object.optString("title", null)) : object.optString("name", null);
            document.description = object.isNull("description") ? null : object.optString("description", null);
            document.url = object.isNull("url") ? null : object.optString("url", null);
            document.extension = object.isNull("extension") ? null : object.optString("extension", null);
            // An absent or null position stays null, while a value that is not a number gives 0
            // through optInt.
            document.position = object.has("position") && !object.isNull("position") ? object.optInt("position") : null;
            document.appEventId = appEventId;
            result.add(document);
        }
        return result;
    }

    /**
     * The place kept as JSON ({latitude, longitude}); without both numbers it has no location.
     */
    public BaseGenericItem.Map getMapObject() {
        BaseGenericItem.Map result = new BaseGenericItem.Map();
        if (map == null) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(map);
            // Both coordinates must be present and non-null; if one cannot be read as a number,
            // getDouble throws, the catch returns the result, and located stays unset.
            if (!object.isNull("latitude") && !object.isNull("longitude")) {
                result.latitude = object.getDouble("latitude");
                result.longitude = object.getDouble("longitude");
                result.located = true;
            }
        } catch (JSONException e) {
            // no location
        }
        return result;
    }

    @Override
    public String getCategory() {
        return categoryId;
    }

    @Override
    public String getColor() {
        // Generic items carry no colour of their own.
        return null;
    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(title, description, address);
    }
}
