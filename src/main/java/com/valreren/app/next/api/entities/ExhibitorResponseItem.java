/*
 * Describes one exhibitor as received in a response, with nested types for its photo sizes, social
 * links, tags, map document, videos, category, documents and linked attendees. Fields are public
 * except eventId, which has a getter and setter. Several nested types offer serialize, which turns
 * the object into a JSON string with Gson. SocialNets and Tags extend ArrayList, so they serialize
 * as JSON arrays.
 */
package com.valreren.app.next.api.entities;

import com.valreren.app.next.response.ResponseInterface;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ExhibitorResponseItem implements ResponseInterface {

    public String id;
    public String name;
    private String eventId;
    public String email;
    public String description;
    public String url;
    public String admin_url;
    public Photo photo;
    public SocialNets social_nets;
    public Tags tags;
    /**
     * Map here is the nested class below, not java.util.Map.
     */
    public Map map_document;
    public ArrayList<Video> videos;
    public Category category;
    public Integer position;
    public ArrayList<Document> documents;
    public ArrayList<Attendee> attendees;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String id) {
        this.eventId = id;
    }

    public static class Category {

        public String id;
    }

    /**
     * Pairs an order with the attendee it points to; the attendee details sit in AttendeeObject.
     */
    public static class Attendee {

        public String id;
        public Integer order;
        public AttendeeObject attendee;
    }

    public static class AttendeeObject {

        public String id;
        public String name;
        public String company;
        public String title;
        public Photo photo;
    }

    public static class Tag {

        public String id;
        public String name;
    }

    public static class Document {

        public String id;
        public Integer order;
        public String title;
        public String description;
        public String url;
    }

    public static class Video {

        public String id;
        public Integer order;
        public String title;
        public String iframe;
    }

    public static class Map {

        public String id;
        public String name;
        public String description;

        public String serialize() {
            return new Gson().toJson(this);
        }
    }

    public static class SocialNet {

        public String url;
        public String icon;
    }

    public static class SocialNets extends ArrayList<SocialNet> {

        /**
         * Gson writes this list as a JSON array of url and icon objects, for example
         * [{"url":"u","icon":"i"}].
         */
        public String serialize() {
            return new Gson().toJson(this);
        }
    }

    public static class Photo {

        public String list;
        public String list_uncropped;
        public String detail_big;
        public String detail_medium;
        public String detail_medium_rect;
        public String detail_small;
        public String detail_carousel;
        public String real;

        /**
         * Gson skips null fields by default, so sizes that were never set do not appear in the
         * output.
         */
        public String serialize() {
            return new Gson().toJson(this);
        }
    }

    public static class Tags extends ArrayList<ExhibitorResponseItem.Tag> {

        public String serialize() {
            return new Gson().toJson(this);
        }
    }
}
