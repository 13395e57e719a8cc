package com.valreren.app.parser.gson;

import java.util.ArrayList;

/**
 * One page of the images posted in a comments thread (Gson): content holds them, metadata the
 * total count and the URL of the next page (null on the last one). created_at is in seconds.
 */
public class CommentsImageParser {

    public ArrayList<Image> content = new ArrayList<>();
    public Metadata metadata = new Metadata();

    public static class Image {
        public String id;
        public String body;
        public long created_at;
        public Photo image;
    }

    public static class Photo {
        public String list;
        public String real;
    }

    public static class Metadata {
        public int total_count;
        public Links links = new Links();
    }

    public static class Links {
        public String next;
    }
}
