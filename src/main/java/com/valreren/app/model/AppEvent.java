/*
 * Holds one event as a stored row and fills it in two ways: parseFromLinkedTreeMap takes the
 * backend's parsed map, and parse copies another instance. parseFromLinkedTreeMap never touches
 * app_id, downloaded, synLogged, _search or previewCode, so refreshing server data keeps those
 * local values. parse copies all of them and then resets tagsArrayList, a BaseDocument field, so
 * it holds no value from before the copy. The photo and tags stay as JSON text: getPhotoObject
 * turns the photo into a Photo, and getTags hands the tags to BaseDocument. _search changes only
 * when setSearchField is called.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class AppEvent extends BaseDocument implements IdInterface, SearchableInterface {

    /**
     * Primary key, stored in column _id; getId returns the same string.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String app_id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    /**
     * DATE_LONG stores the date as a long number column rather than as text.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateTo;
    @DatabaseField
    public boolean downloaded;
    @DatabaseField
    public String timezone;
    @DatabaseField
    public String appLogo;
    @DatabaseField
    public String photo;
    /**
     * Boxed, unlike the other flags, so it can hold null; the cast in parseFromLinkedTreeMap
     * passes a null result straight through.
     */
    @DatabaseField
    public Boolean needs_introduce_download_code;
    @DatabaseField
    public boolean questions_to_speaker_with_voting;
    @DatabaseField
    public boolean synLogged;
    @DatabaseField
    public String hashtag;
    @DatabaseField
    public boolean showSponsorsOrderedAtHome;
    @DatabaseField
    public String tags;
    @DatabaseField
    public String _search;

    /**
     * Redeem code sent with the next sync; not stored.
     */
    public String previewCode;

    /**
     * Created with the instance and refilled on each getPhotoObject call, so every caller gets the
     * same Photo object; transient keeps it out of Java serialization and Gson.
     */
    protected transient Photo photoObject = new Photo();

    public AppEvent() {
    }

    /**
     * Reads the event object of the backend (snake_case keys, dates in seconds, photo and tags kept
     * as JSON text). app_id, downloaded and synLogged are local and stay as they were.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map) {
        // The casts throw ClassCastException if the backend sends a non-string for one of these
        // keys.
        id = (String) BaseParser.getValue(map, "id");
        name = (String) BaseParser.getValue(map, "name");
        description = (String) BaseParser.getValue(map, "description");
        dateFrom = BaseParser.getDateValue(map, "date_from");
        dateTo = BaseParser.getDateValue(map, "date_to");
        timezone = (String) BaseParser.getValue(map, "timezone");
        appLogo = (String) BaseParser.getValue(map, "app_logo");
        // Kept as JSON text and only turned into a Photo when getPhotoObject calls populate.
        photo = BaseParser.getValueJson(map, "photo");
        needs_introduce_download_code = (Boolean) BaseParser.getValue(map, "needs_introduce_download_code");
        // getBoolean fills primitive fields, unlike the boxed needs_introduce_download_code above.
        questions_to_speaker_with_voting = BaseParser.getBoolean(map, "questions_to_speaker_with_voting");
        hashtag = (String) BaseParser.getValue(map, "hashtag");
        showSponsorsOrderedAtHome = BaseParser.getBoolean(map, "show_sponsors_ordered_at_home");
        tags = BaseParser.getValueJson(map, "tags");
    }

    /**
     * Copies the event data of another instance (as the event-info and redeem tasks return it) into
     * this one.
     */
    public void parse(AppEvent event) {
        id = event.id;
        app_id = event.app_id;
        name = event.name;
        description = event.description;
        dateFrom = event.dateFrom;
        dateTo = event.dateTo;
        downloaded = event.downloaded;
        timezone = event.timezone;
        appLogo = event.appLogo;
        photo = event.photo;
        needs_introduce_download_code = event.needs_introduce_download_code;
        questions_to_speaker_with_voting = event.questions_to_speaker_with_voting;
        synLogged = event.synLogged;
        hashtag = event.hashtag;
        showSponsorsOrderedAtHome = event.showSponsorsOrderedAtHome;
        tags = event.tags;
        _search = event._search;
        previewCode = event.previewCode;
        // The tags text was just replaced, so a list built from the old tags must not stay.
        tagsArrayList = null;
    }

    public Photo getPhotoObject() {
        // populate runs on every call, so the shared Photo follows the current photo text even
        // after a later parse replaced it.
        photoObject.populate(photo);
        return photoObject;
    }

    /**
     * The event hashtag as shared text ("#hashtag"), or an empty text when the event has none.
     */
    public String getHashTagFormatted() {
        // For example, null or "   " gives "", " conf " gives "#conf", and "#conf" is returned as
        // "#conf".
        if (hashtag == null || hashtag.trim().length() == 0) {
            return "";
        }
        String tag = hashtag.trim();
        return tag.startsWith("#") ? tag : "#" + tag;
    }

    public boolean isShowSponsorsOrderedAtHome() {
        return showSponsorsOrderedAtHome;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSearchField() {
        // Only name and description are searchable; the search text changes only when this is
        // called.
        _search = Tools.createSearchField(name, description);
    }

    @Override
    protected String getTags() {
        // Gives BaseDocument the raw tags JSON text.
        return tags;
    }
}
