/*
 * Holds one category row, which parseFromLinkedTreeMap fills from the backend's parsed map. The
 * appEvent argument only supplies appEventId. If it is null, appEventId keeps its current value.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A category of a section's contents; parent is the id of the parent category (null at the top).
 */
@DatabaseTable
public class Category {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String title;
    @DatabaseField
    public String color;
    @DatabaseField
    public String sectionId;
    @DatabaseField
    public String parent;
    /**
     * Boxed, so the position column can hold null.
     */
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String appEventId;

    public Category() {
    }

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        id = (String) BaseParser.getValue(map, "id");
        title = (String) BaseParser.getValue(map, "title");
        color = (String) BaseParser.getValue(map, "color");
        sectionId = (String) BaseParser.getValue(map, "section_id");
        parent = (String) BaseParser.getValue(map, "parent");
        position = BaseParser.getIntValue(map, "position");
        // With a null appEvent, a category parsed into a new object keeps appEventId null.
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }
    }
}
