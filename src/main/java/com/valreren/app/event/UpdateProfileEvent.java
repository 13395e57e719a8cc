package com.valreren.app.event;

import com.valreren.app.model.Attendee;

import java.io.File;

/**
 * Result of a profile update: the attendee as the server returned it and the temporary photo file
 * that was sent, if any.
 */
public class UpdateProfileEvent {

    private final Attendee attendee;
    private final File file;

    public UpdateProfileEvent(Attendee attendee, File file) {
        this.attendee = attendee;
        this.file = file;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    /**
     * Deletes the temporary photo file that was sent with the update.
     */
    public void deleteFile() {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
