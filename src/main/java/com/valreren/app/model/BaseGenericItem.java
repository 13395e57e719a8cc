package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The part of a generic item the lists need: its id, its type and its videos. Types: 0 photo and
 * text, 1 documents, 2 videos, 3 url, 4 map and text.
 */
public abstract class BaseGenericItem {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public int type;
    @DatabaseField
    public String videos;
    @DatabaseField
    public String appEventId;

    public int getTypeInt() {
        return type;
    }

    /**
     * The videos kept as JSON ([{id, name or title, url}]), as Video objects of the item's event.
     */
    public ArrayList<Video> getVideos() {
        ArrayList<Video> result = new ArrayList<>();
        for (JSONObject object : JsonItems.objects(videos)) {
            Video video = new Video();
            video.id = object.isNull("id") ? null : object.optString("id", null);
            video.name = object.isNull("name") ? (object.isNull("title") ? null : object.optString("title", null)) : object.optString("name", null);
            video.url = object.isNull("url") ? null : object.optString("url", null);
            video.appEventId = appEventId;
            result.add(video);
        }
        return result;
    }

    /**
     * A place on the map.
     */
    public static class Map {
        public double latitude;
        public double longitude;
        protected boolean located;

        public boolean hasLocation() {
            return located;
        }
    }
}
