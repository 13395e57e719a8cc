/*
 * An ORMLite row for one sponsor of an event. parseFromLinkedTreeMap fills its columns from one
 * sync map, keeping the nested values as raw JSON text. The object getters parse that text again
 * on every call: the photo into a reused Photo, the social nets into a new SocialNet list, and the
 * map document into a list of ids. _search stays unset until setSearchField runs, so that call has
 * to come after name and description are set.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable
public class Sponsor extends BaseDocument implements IdInterface, SearchableInterface, Categorizable {

    /**
     * The server id is the primary key in the "_id" column and is not generated, so it must come
     * from the payload before the row is saved.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String photo;
    /**
     * This is raw JSON text; getSocialNetsObject parses it into a new list on each call, and null
     * or invalid text gives an empty list.
     */
    @DatabaseField
    public String socialNets;
    @DatabaseField
    public String mapDocument;
    @DatabaseField
    public String tags;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public boolean showInHome;
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public String appEventId;
    /**
     * Only setSearchField fills this column, from name and description; a parse leaves it as it
     * was.
     */
    @DatabaseField
    public String _search;

    /**
     * The photo object is transient, so it is neither persisted nor serialized, and getPhotoObject
     * refills it from the photo text.
     */
    protected transient Photo photoObject = new Photo();

    public Sponsor() {
    }

    /**
     * Reads a sponsor of the sync payload (photo, social_nets, map_document and tags kept as JSON
     * text).
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        id = (String) BaseParser.getValue(map, "id");
        name = (String) BaseParser.getValue(map, "name");
        description = (String) BaseParser.getValue(map, "description");
        photo = BaseParser.getValueJson(map, "photo");
        socialNets = BaseParser.getValueJson(map, "social_nets");
        mapDocument = BaseParser.getValueJson(map, "map_document");
        tags = BaseParser.getValueJson(map, "tags");
        position = BaseParser.getIntValue(map, "position");
        showInHome = BaseParser.getBoolean(map, "show_in_home");
        // Category comes as a nested object and only its id is kept; without one, categoryId keeps
        // its previous value, which is null on a fresh instance.
        Object objectTree = BaseParser.getValue(map, "category");
        if (objectTree != null) {
            categoryId = (String) BaseParser.getValue(objectTree, "id");
        }
        // With no event given, appEventId is left unchanged rather than cleared.
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public Photo getPhotoObject() {
        // The photo is repopulated on every call, so a changed photo string is picked up; callers
        // share this one instance.
        photoObject.populate(photo);
        return photoObject;
    }

    public ArrayList<SocialNet> getSocialNetsObject() {
        return SocialNet.populateSocialNets(socialNets);
    }

    public ArrayList<String> getMapsIds() {
        return JsonItems.ids(mapDocument);
    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(name, description);
    }

    @Override
    public String getCategory() {
        return categoryId;
    }

    @Override
    public String getColor() {
        return null;
    }

    @Override
    protected String getTags() {
        return tags;
    }
}
