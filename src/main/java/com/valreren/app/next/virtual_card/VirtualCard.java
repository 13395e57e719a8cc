/*
 * Public-field holder for a scanned contact card. getPhotoOrDefault hands back a fresh empty Photo
 * when none is set, so callers read null URLs instead of dereferencing a null Photo.
 */
package com.valreren.app.next.virtual_card;

public class VirtualCard {

    public String name;
    public String company;
    public String title;
    public Photo photo;
    public String email;
    public String telephone;

    public Photo getPhotoOrDefault() {
        if (photo == null) {
            return new Photo();
        }
        return photo;
    }

    public static class Photo {

        private String thumbnail;
        private String url;

        public String getUrl() {
            return url;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }

}
