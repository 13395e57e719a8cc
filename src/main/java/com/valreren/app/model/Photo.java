package com.valreren.app.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The renditions of an image, read from the JSON object a model keeps in its photo or image
 * column. Every field is an absolute URL, or null when the rendition is absent.
 */
public class Photo implements Serializable {

    public String list;
    @SerializedName("list_uncropped")
    public String listUncropped;
    @SerializedName("detail_big")
    public String detailBig;
    @SerializedName("detail_medium")
    public String detailMedium;
    @SerializedName("detail_medium_rect")
    public String detailMediumRect;
    @SerializedName("detail_small")
    public String detailSmall;
    @SerializedName("detail_carousel")
    public String detailCarousel;
    public String real;

    public Photo() {
    }

    /**
     * Refills every field from the JSON text; a null or invalid text leaves all fields null.
     */
    public void populate(String json) {
        list = null;
        listUncropped = null;
        detailBig = null;
        detailMedium = null;
        detailMediumRect = null;
        detailSmall = null;
        detailCarousel = null;
        real = null;

        if (json == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            list = getString(object, "list");
            listUncropped = getString(object, "list_uncropped");
            detailBig = getString(object, "detail_big");
            detailMedium = getString(object, "detail_medium");
            detailMediumRect = getString(object, "detail_medium_rect");
            detailSmall = getString(object, "detail_small");
            detailCarousel = getString(object, "detail_carousel");
            real = getString(object, "real");
        } catch (JSONException e) {
            // not an object ("null" included): no renditions
        }
    }

    private static String getString(JSONObject object, String key) {
        if (!object.has(key) || object.isNull(key)) {
            return null;
        }
        return object.optString(key, null);
    }
}
