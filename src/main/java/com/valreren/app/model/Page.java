/*
 * Stores one content page as an ORMLite row tied to an event and an optional category: its title,
 * HTML body, URL, tags and position. parseFromLinkedTreeMap copies these values from a parsed JSON
 * map, and setSearchField builds the search column from the title.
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
public class Page implements IdInterface, SearchableInterface, Categorizable {
    @DatabaseField(columnName = "_id")
    public String id;
    @DatabaseField
    public String title;
    @DatabaseField
    public String html;
    @DatabaseField
    public String url;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public String tags;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String _search;

    public static final String KEY_TITLE = "title";

    @Override
    public String getId() {
        return id;
    }

    public String getCategory() {
        return categoryId;
    }

    /**
     * There is no per-page color, so this always returns null.
     */
    public String getColor() {
        return null;
    }

    /**
     * appEvent must be non-null here, because its id is read without a check.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        id = (String) BaseParser.getValue(map, "id");
        title = (String) BaseParser.getValue(map, "title");
        html = (String) BaseParser.getValue(map, "html");
        url = (String) BaseParser.getValue(map, "url");
        tags = (String) BaseParser.getValueJson(map, "tags");
        position = (Integer) BaseParser.getIntValue(map, "position");
        this.appEventId = appEvent.id;

        // categoryId is overwritten only when a category object is present, so a reused instance
        // otherwise keeps its old category.
        Object objectTree = BaseParser.getValue(map, "category");
        if (objectTree != null) {
            categoryId = (String) com.valreren.app.parser.BaseParser.getValue(objectTree, "id");
        }
    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(title);
    }
}
