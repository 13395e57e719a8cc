package com.valreren.app.event;

/**
 * Posted on the bus with the number of new notifications found by a check.
 */
public class SynCheckNotificationEvent {

    private final int nbNotifications;

    public SynCheckNotificationEvent(int nbNotifications) {
        this.nbNotifications = nbNotifications;
    }

    public int getNbNotifications() {
        return nbNotifications;
    }
}
