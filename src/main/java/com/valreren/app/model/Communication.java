/*
 * Holds one communication row, which parseFromLinkedTreeMap fills from the backend's parsed map.
 * From the nested category object it keeps only the id, and from appEvent only its id. hasFile
 * tells whether file names an attachment. _search is filled only when setSearchField runs, from
 * title, subtitle and description.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A communication (news item) of a section, in a category; file is the id of an attached
 * Document.
 */
@DatabaseTable
public class Communication implements Serializable, SearchableInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String title;
    @DatabaseField
    public String subtitle;
    @DatabaseField
    public String description;
    @DatabaseField
    public String file;
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public String sectionId;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String _search;

    public Communication() {
    }

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        id = (String) BaseParser.getValue(map, "id");
        title = (String) BaseParser.getValue(map, "title");
        subtitle = (String) BaseParser.getValue(map, "subtitle");
        description = (String) BaseParser.getValue(map, "description");
        // The attachment is stored as an id only; the Document itself is looked up elsewhere.
        file = (String) BaseParser.getValue(map, "file");
        sectionId = (String) BaseParser.getValue(map, "section_id");
        position = BaseParser.getIntValue(map, "position");
        Object objectTree = BaseParser.getValue(map, "category");
        // If the category is absent or null, categoryId keeps its current value instead of being
        // cleared.
        if (objectTree != null) {
            categoryId = (String) BaseParser.getValue(objectTree, "id");
        }
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }
    }

    public boolean hasFile() {
        // Null, empty or whitespace-only ids all mean no attachment.
        return file != null && file.trim().length() > 0;
    }

    @Override
    public void setSearchField() {
        // Unlike Document and Exhibitor, the subtitle is searchable here too.
        _search = Tools.createSearchField(title, subtitle, description);
    }
}
