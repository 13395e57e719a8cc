/*
 * Holds one exhibitor row, which parseFromResponse fills from an item of the exhibitors API. It
 * serializes the photo, social nets, tags and map document back into JSON text for storage, and
 * keeps only the category's id. The getters hand that text to Photo, SocialNet and JsonItems when
 * asked. equals and hashCode compare only the API columns. So an exhibitor just parsed and a
 * stored one with the same API data are equal, whatever their appEventId or _search.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;

@DatabaseTable
public class Exhibitor extends BaseDocument implements IdInterface, SearchableInterface, Categorizable {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String email;
    @DatabaseField
    public String description;
    @DatabaseField
    public String url;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String photo;
    @DatabaseField
    public String socialNets;
    @DatabaseField
    public String tags;
    @DatabaseField
    public String mapDocument;
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String _search;

    /**
     * Created with the instance and refilled on each getPhotoObject call, so callers get the same
     * Photo object.
     */
    protected transient Photo photoObject = new Photo();

    public Exhibitor() {
    }

    /**
     * Fills this row from one exhibitor of the exhibitors API; sub-objects are kept as JSON text.
     */
    public void parseFromResponse(ExhibitorResponseItem item) {
        id = item.id;
        name = item.name;
        email = item.email;
        description = item.description;
        url = item.url;
        position = item.position;
        // A missing sub-object sets its column to null, clearing any earlier value, unlike
        // appEventId below.
        photo = item.photo != null ? item.photo.serialize() : null;
        socialNets = item.social_nets != null ? item.social_nets.serialize() : null;
        tags = item.tags != null ? item.tags.serialize() : null;
        mapDocument = item.map_document != null ? item.map_document.serialize() : null;
        categoryId = item.category != null ? item.category.id : null;
        // The detail's answer carries no event: the row keeps its own.
        if (item.getEventId() != null) {
            appEventId = item.getEventId();
        }
        // The tags text was just replaced, so the list built from the old tags is reset.
        tagsArrayList = null;
    }

    @Override
    public String getId() {
        return id;
    }

    public ArrayList<String> getMapsIds() {
        // The ids listed in the map document JSON text, extracted by JsonItems.
        return JsonItems.ids(mapDocument);
    }

    public Photo getPhotoObject() {
        photoObject.populate(photo);
        return photoObject;
    }

    public ArrayList<SocialNet> getSocialNetsObject() {
        return SocialNet.populateSocialNets(socialNets);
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

    /**
     * Equal when every column read from the API is equal (not the event or the search field,
     * which the API does not send).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Exhibitor)) {
            return false;
        }
        Exhibitor other = (Exhibitor) o;
        // Arrays.equals compares the columns in order with equals, so two null fields count as
        // equal.
        return Arrays.equals(columns(), other.columns());
    }

    @Override
    public int hashCode() {
        // Built from the same array as equals, so equal exhibitors always have equal hash codes.
        return Arrays.hashCode(columns());
    }

    /**
     * A new column read from the API must be added here too; otherwise equals and hashCode ignore
     * it.
     */
    private Object[] columns() {
        return new Object[]{id, name, email, description, url, position, photo, socialNets, tags, mapDocument, categoryId};
    }
}
