/*
 * Stores one notification as an ORMLite row keyed by id, with a read flag that getRead and setRead
 * toggle. parseFromLinkedTreeMap fills the columns from a parsed JSON map and keeps custom_data as
 * a raw string. getCustomDataObject decodes that string with Gson on first use into a cached
 * CustomData that holds an object type and an object id. setSearchField builds the search column
 * from the title alone.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Notification implements IdInterface, SearchableInterface {
    @DatabaseField(columnName = FIELD_ID, id = true)
    public String id;
    @DatabaseField
    public String description;
    @DatabaseField
    public Boolean showInHome;
    @DatabaseField
    public String title;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateSend;
    @DatabaseField
    public String customData;
    @DatabaseField
    public String appEventId;

    /**
     * Defaults to false for a new instance, but parsing overwrites it with whatever is_read
     * yields.
     */
    @DatabaseField
    protected Boolean isRead = false;

    public static final String KEY_TITLE = "title";
    public static final String KEY_DATE_SEND = "dateSend";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_IS_READ = "isRead";
    @DatabaseField
    public String _search;

    /**
     * This field has no column annotation; it is built lazily from customData and cached.
     */
    protected CustomData customDataObject;

    public class CustomData {
        public String object_type;
        public String object_id;

        /**
         * A null map makes map.get throw NullPointerException, which is caught and leaves both
         * fields null. A non-string value would throw ClassCastException, which is not caught.
         */
        public void parseFromLinkedTreeMap(java.util.Map map) {
            try {
                object_type = (String) map.get("object_type");
                object_id = (String) map.get("object_id");
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Decodes only once, so later changes to customData are not reflected after the first call. It
     * returns null while customData is null.
     */
    public CustomData getCustomDataObject() {
        if (customDataObject == null && customData != null) {
            customDataObject = new CustomData();
            Gson gson = new Gson();
            // Gson returns null when the text is the JSON literal null; the caught
            // NullPointerException in parseFromLinkedTreeMap covers that case.
            java.util.Map<String, Object> info = gson.fromJson(customData, java.util.Map.class);
            customDataObject.parseFromLinkedTreeMap(info);
        }

        return customDataObject;
    }

    /**
     * appEventId is set only when appEvent is non-null; isRead takes the parsed value and replaces
     * its default.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        id = (String) BaseParser.getValue(map, "id");
        description = (String) BaseParser.getValue(map, "description");
        showInHome = (Boolean) BaseParser.getValue(map, "show_in_home");
        title = (String) BaseParser.getValue(map, "title");
        dateSend = BaseParser.getDateValue(map, "date_send");
        customData = (String) BaseParser.getValueJson(map, "custom_data");
        isRead = (Boolean) BaseParser.getValue(map, "is_read");

        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }

    }

    public Boolean getRead() {
        return isRead;
    }

    public void setRead(Boolean read) {
        isRead = read;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSearchField() {
        // Only the title is searchable; the description is not included.
        _search = Tools.createSearchField(title);
    }
}
