package com.valreren.app.parser.gson;

import java.util.ArrayList;

/**
 * One page of gallery images (Gson): content holds the images, metadata the total count and the
 * URL of the next page (null on the last one).
 */
public class GalleryImagesParser {

    public ArrayList<Image> content = new ArrayList<>();
    public Metadata metadata = new Metadata();

    public static class Image {
        public String id;
        public String title;
        public int order;
        public Photo photo;
        public Category category;
    }

    public static class Photo {
        public String list;
        public String real;
    }

    public static class Category {
        public String id;
        public String title;
    }

    public static class Metadata {
        public int total_count;
        public Links links = new Links();
    }

    public static class Links {
        public String next;
    }
}
