package com.valreren.app.next.api.entities;

/**
 * Short attendee data of the meetings API (meeting organizer/guest, attendee info list).
 */
public class Attendee {

    private String id;
    private String name;
    private String title;
    private Photo photo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never null; an attendee without photo gives a Photo whose url is null.
     */
    public Photo getPhoto() {
        return photo != null ? photo : new Photo();
    }

    public static class Photo {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
