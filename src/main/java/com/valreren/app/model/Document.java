/*
 * Holds one document row, which parseFromLinkedTreeMap fills from the backend's parsed map. It
 * keeps the tags as JSON text and only the nested category's id. Through Openable it gives the url
 * and the suffix for a local copy. Through Categorizable it gives its category, with no color of
 * its own. Through getTags it passes the tags text to BaseDocument.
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

@DatabaseTable
public class Document extends BaseDocument implements IdInterface, SearchableInterface, Categorizable, Openable {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String url;
    @DatabaseField
    public String extension;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public String tags;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String _search;

    public Document() {
    }

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        id = (String) BaseParser.getValue(map, "id");
        name = (String) BaseParser.getValue(map, "name");
        description = (String) BaseParser.getValue(map, "description");
        url = (String) BaseParser.getValue(map, "url");
        extension = (String) BaseParser.getValue(map, "extension");
        position = BaseParser.getIntValue(map, "position");
        // Kept as JSON text and handed to BaseDocument through getTags.
        tags = BaseParser.getValueJson(map, "tags");
        Object objectTree = BaseParser.getValue(map, "category");
        // If the category is absent or null, categoryId keeps its current value.
        if (objectTree != null) {
            categoryId = (String) BaseParser.getValue(objectTree, "id");
        }
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * The suffix of the local copy: "." and the extension, else the url's own extension.
     */
    @Override
    public String getSuffix() {
        // An explicit extension wins: "pdf" gives ".pdf", and ".pdf" is kept as it is.
        if (extension != null && extension.length() > 0) {
            return extension.startsWith(".") ? extension : "." + extension;
        }
        if (url != null) {
            // Drops the query and fragment first, so "files/report.v2.pdf?x=1.5" gives ".pdf"; a
            // url without a query is kept whole.
            String path = url.split("[?#]")[0];
            int dot = path.lastIndexOf('.');
            // The dot must come after the last slash, so "dir.v1/file" gives no suffix; an empty
            // string is returned when nothing matches.
            if (dot >= 0 && dot > path.lastIndexOf('/')) {
                return path.substring(dot);
            }
        }
        return "";
    }

    @Override
    public String getCategory() {
        return categoryId;
    }

    @Override
    public String getColor() {
        // Documents have no color of their own.
        return null;
    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(name, description);
    }

    @Override
    protected String getTags() {
        return tags;
    }
}
