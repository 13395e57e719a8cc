/*
 * Stores one link to an event's social media page as a database row, filled from the sync payload
 * by parseFromLinkedTreeMap. type selects the icon from the static iconResources table.
 * setSearchField fills _search from the name alone, so it reflects the name only when called after
 * parsing.
 */
package com.valreren.app.model;

import com.valreren.app.R;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

/**
 * A link to one of the event's social media pages; type names the network.
 */
@DatabaseTable
public class SocialMedia implements IdInterface, SearchableInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String type;
    @DatabaseField
    public String url;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String _search;

    /**
     * Network type to its icon.
     */
    public static HashMap<String, Integer> iconResources = new HashMap<>();

    static {
        // Keys are the stored type values; a type outside these seven, or a null type, gives null
        // from get.
        iconResources.put("facebook", R.drawable.social_media_facebook);
        iconResources.put("hashtag", R.drawable.social_media_hashtag);
        iconResources.put("instagram", R.drawable.social_media_instagram);
        iconResources.put("linkedin", R.drawable.social_media_linkedin);
        iconResources.put("other", R.drawable.social_media_other);
        iconResources.put("twitter", R.drawable.social_media_twitter);
        iconResources.put("youtube", R.drawable.social_media_youtube);
    }

    public SocialMedia() {
    }

    /**
     * Keeps the values as the payload gives them. position may be null, and without an event
     * appEventId keeps its current value.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        id = (String) BaseParser.getValue(map, "id");
        name = (String) BaseParser.getValue(map, "name");
        type = (String) BaseParser.getValue(map, "type");
        url = (String) BaseParser.getValue(map, "url");
        position = BaseParser.getIntValue(map, "position");
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSearchField() {
        // Only the name is searchable; url and type are not part of _search.
        _search = Tools.createSearchField(name);
    }
}
