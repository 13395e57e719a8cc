/*
 * Maps a video to an ORMLite table row and fills it from a parsed JSON map. parseFromLinkedTreeMap
 * copies scalar values through BaseParser, links the row to an event and reduces the nested
 * category object to its id. setSearchField then derives the _search column from the name, so it
 * belongs after name is set.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Video implements IdInterface, SearchableInterface, Categorizable {

    public static final String KEY_NAME = "name";

    /**
     * Stored in the column named _id rather than id.
     */
    @DatabaseField(columnName = "_id")
    public String id;


    @DatabaseField
    public String name;

    @DatabaseField
    public String url;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String categoryId; // categoria

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String tags;

    @DatabaseField
    public String _search;


    @Override
    public String getColor() {
        return null;
    }

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> object, AppEvent appEvent) {
        this.id = (String) BaseParser.getValue(object, "id");
        this.name = (String) BaseParser.getValue(object, KEY_NAME);
        this.url = (String) BaseParser.getValue(object, "url");
        this.tags = BaseParser.getValueJson(object, "tags");
        this.position = BaseParser.getIntValue(object, "position");
        // With a null event, appEventId keeps whatever value it already had.
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }
        Object category = BaseParser.getValue(object, "category");
        // Without a category object, categoryId is left unchanged.
        if (category != null) {
            this.categoryId = (String) BaseParser.getValue(category, "id");
        }
    }



    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getCategory() {
        return categoryId;
    }


    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(name);
    }
}
