/*
 * Holds one map location as an ORMLite row. parseFromLinkedTreeMap copies its fields from a parsed
 * JSON map and links the row to an event and a category. The getters then expose it through the
 * id, search, category and tag interfaces. Coordinates are kept as strings, so hasLocation also
 * treats the text "null" as missing. The image column is read with getValueJson; getImageObject
 * turns it into a reused Photo on each call, and getUrlsDownloables takes the uncropped list URL
 * from that Photo.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable
public class Map extends BaseDocument implements IdInterface, SearchableInterface, Categorizable {

    @DatabaseField(columnName = "_id")
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String image;
    @DatabaseField
    public String longitude;
    @DatabaseField
    public String latitude;
    @DatabaseField
    public String address;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public String tags;
    @DatabaseField
    public Integer position;
    /**
     * Filled only by setSearchField, from name and description; it stays null until that is
     * called.
     */
    @DatabaseField
    public String _search;
    /**
     * One Photo instance is reused by every getImageObject call and refilled from image each time,
     * so a caller holding it sees later refills.
     */
    protected Photo imageObject = new Photo();
    public static final String KEY_NAME = "name";

    /**
     * True only when both coordinates are non-null and neither reads "null"; for example, latitude
     * "40.4" with longitude "null" gives false. Empty strings are not checked and count as
     * present.
     */
    public boolean hasLocation() {
        // Coordinates are stored via String.valueOf, so a missing value becomes "null"
        if (latitude != null && longitude != null) {
            // Both values are lowercased first, so "NULL" or "Null" also counts as missing.
            if (latitude.toLowerCase().equals("null") == false && longitude.toLowerCase().equals("null") == false) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every scalar field is reassigned from the map, so a reused instance keeps none of its old
     * values except appEventId and categoryId, which change only when their inputs are present.
     */
    public void parseFromLinkedTreeMap(java.util.Map map, AppEvent appEvent) {
        id = (String) BaseParser.getValue(map, "id");
        name = (String) BaseParser.getValue(map, "name");
        description = (String) BaseParser.getValue(map, "description");
        image = (String) BaseParser.getValueJson(map, "image");
        // String.valueOf turns a numeric JSON value into its text form, which is why the
        // coordinates are plain strings rather than numbers.
        longitude = String.valueOf(BaseParser.getValue(map, "longitude"));
        latitude = String.valueOf(BaseParser.getValue(map, "latitude"));
        address = (String) BaseParser.getValue(map, "address");
        position = (Integer) BaseParser.getIntValue(map, "position");
        tags = (String) BaseParser.getValueJson(map, "tags");

        // With a null appEvent, appEventId keeps whatever value it had before.
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }

        // The category arrives as a nested object, and only its id is stored.
        Object objectTree = BaseParser.getValue(map, "category");
        if (objectTree != null) {
            categoryId = (String) BaseParser.getValue(objectTree, "id");
        }

    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(name, description);
    }

    @Override
    public String getId() {
        return id;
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

    public Photo getImageObject() {
        this.imageObject.populate(this.image);

        return this.imageObject;
    }

    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> result = new ArrayList<>();

        // Only listUncropped is added, so the returned list always has exactly one element.
        result.add(this.getImageObject().listUncropped);

        return result;
    }
}
