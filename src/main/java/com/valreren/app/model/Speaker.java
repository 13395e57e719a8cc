/*
 * Models one speaker as an ORMLite row, filled either from a database Cursor or from a parsed JSON
 * map. The two paths use different key names: camelCase column names for the Cursor and snake_case
 * JSON keys for the map. Photo, tags and social networks are read with getValueJson and decoded on
 * demand. getPhotoObject refills a reused Photo on each call, while getSocialNetsObject builds a
 * cached list with the email and website entries placed first. The speaker also serves as a rating
 * target of type "speakers", and its search column is built from name, title and bio.
 */
package com.valreren.app.model;

import android.database.Cursor;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable
public class Speaker extends BaseDocument implements IdInterface, SearchableInterface, Serializable, Ratingable, Categorizable {

    @DatabaseField(columnName = KEY_ID)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String photo;
    @DatabaseField
    public String title;
    @DatabaseField
    public String email;
    @DatabaseField
    public String bio;
    @DatabaseField
    public String url;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String socialNets;
    @DatabaseField
    public String tags;
    @DatabaseField
    public String _search;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public Boolean hasRatings;

    /**
     * One Photo instance is reused by every getPhotoObject call and refilled from photo each time.
     */
    protected Photo photoObject = new Photo();

    public static final String KEY_NAME = "name";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ID = "_id";
    public static final String KEY_CATEGORY = "categoryId";

    /**
     * Reads the stored column names, such as "_id", "categoryId" and "hasRatings". appEventId is
     * not read, so it keeps its previous value.
     */
    public void parseFromCursor(Cursor itemCursor) {
        id = com.valreren.app.parser.BaseParser.getString(itemCursor, KEY_ID);
        name = com.valreren.app.parser.BaseParser.getString(itemCursor, KEY_NAME);
        // photo, tags and socialNets go through getValueJson, the same as on the JSON path, so
        // both sources produce the same string form.
        photo = com.valreren.app.parser.BaseParser.getValueJson(itemCursor, "photo");
        title = com.valreren.app.parser.BaseParser.getString(itemCursor, "title");
        email = com.valreren.app.parser.BaseParser.getString(itemCursor, "email");
        bio = com.valreren.app.parser.BaseParser.getString(itemCursor, "bio");
        url = com.valreren.app.parser.BaseParser.getString(itemCursor, "url");
        position = (Integer) com.valreren.app.parser.BaseParser.getIntValue(itemCursor, "position");
        tags = com.valreren.app.parser.BaseParser.getValueJson(itemCursor, "tags");
        socialNets = com.valreren.app.parser.BaseParser.getValueJson(itemCursor, "socialNets");
        categoryId = com.valreren.app.parser.BaseParser.getString(itemCursor, "categoryId");
        hasRatings = com.valreren.app.parser.BaseParser.getBoolean(itemCursor, "hasRatings");
    }

    /**
     * JSON keys here are snake_case ("social_nets", "has_ratings"), unlike the column names used
     * by parseFromCursor. categoryId and appEventId change only when their inputs are present.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        id = (String) com.valreren.app.parser.BaseParser.getValue(map, "id");
        name = (String) com.valreren.app.parser.BaseParser.getValue(map, "name");
        photo = (String) com.valreren.app.parser.BaseParser.getValueJson(map, "photo");
        title = (String) com.valreren.app.parser.BaseParser.getValue(map, "title");
        email = (String) com.valreren.app.parser.BaseParser.getValue(map, "email");
        bio = (String) com.valreren.app.parser.BaseParser.getValue(map, "bio");
        url = (String) com.valreren.app.parser.BaseParser.getValue(map, "url");
        position = (Integer) com.valreren.app.parser.BaseParser.getIntValue(map, "position");
        tags = (String) com.valreren.app.parser.BaseParser.getValueJson(map, "tags");
        socialNets = (String) com.valreren.app.parser.BaseParser.getValueJson(map, "social_nets");

        Object objectTree = com.valreren.app.parser.BaseParser.getValue(map, "category");
        if (objectTree != null) {
            categoryId = (String) com.valreren.app.parser.BaseParser.getValue(objectTree, "id");
        }
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }

        hasRatings = com.valreren.app.parser.BaseParser.getBoolean(map, "has_ratings");
    }

    public Photo getPhotoObject() {
        this.photoObject.populate(this.photo);

        return this.photoObject;
    }

    /**
     * This field has no column annotation; it is built once by getSocialNetsObject, which later
     * ignores changes to socialNets, url or email.
     */
    protected ArrayList<SocialNet> socialNetsArrayObject;

    /**
     * Both extra entries are inserted at index 0, with email inserted after url, so the list ends
     * up as email, web, then the parsed networks. For example, a url, an email and two networks
     * give [email, web, n1, n2]. The url must be non-blank after trimming, while email only needs
     * to be non-null, so an empty email still adds an entry.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {
        if (this.socialNetsArrayObject == null) {
            this.socialNetsArrayObject = SocialNet.populateSocialNets(this.socialNets);

            if (this.url != null && this.url.trim().length() > 0) {
                this.socialNetsArrayObject.add(0, this.getSocialNetUrl());
            }
            if (this.email != null) {
                this.socialNetsArrayObject.add(0, this.getSocialNetEmail());
            }
        }

        return this.socialNetsArrayObject;
    }

    @Override
    protected String getTags() {
        return tags;
    }

    @Override
    public String getCategory() {
        return categoryId;
    }

    @Override
    public String getColor() {

        return null;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getRatinableId() {
        // The rating target id is the speaker id itself.
        return getId();
    }

    @Override
    public String getRatingableObjectType() {
        // Fixed object type under which ratings for any speaker are grouped.
        return "speakers";
    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(name, title, bio);
    }

    /**
     * The website link is shown as a SocialNet with the "web" icon.
     */
    private SocialNet getSocialNetUrl() {
        SocialNet result = new SocialNet();
        result.icon = "web";
        result.url = this.url;

        return result;
    }

    /**
     * The email address is stored in the SocialNet url field with the "email" icon.
     */
    private SocialNet getSocialNetEmail() {
        SocialNet result = new SocialNet();
        result.icon = "email";
        result.url = this.email;

        return result;
    }

    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> result = new ArrayList<>();

        // Only the photo's list URL is added, so the result always holds exactly one element.
        result.add(this.getPhotoObject().list);

        return result;
    }

}
