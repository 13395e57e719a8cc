package com.valreren.app.event;

import com.valreren.app.service.Notification;

/**
 * Posted on the bus when a push notification arrives while an activity is visible.
 */
public class NotificationEvent {

    private final Notification notification;

    public NotificationEvent(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }
}
