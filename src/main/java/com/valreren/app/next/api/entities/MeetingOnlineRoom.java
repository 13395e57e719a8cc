/*
 * Exposes the url of a nested room object; a null room makes getUrl throw NullPointerException.
 */
package com.valreren.app.next.api.entities;

public class MeetingOnlineRoom {

    MeetingOnlineRoom.Room room;

    public String getUrl() {
        return Room.getUrl(this.room);
    }

    private static class Room {
        private String url;

        private static String getUrl(MeetingOnlineRoom.Room room) {
            return room.url;
        }
    }
}
