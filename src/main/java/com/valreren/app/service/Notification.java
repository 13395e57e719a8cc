/*
 * Moves a push payload in and out of Intent extras. populateIntent writes the five string fields
 * under fixed keys, getNotificationFromIntent reads them back, and removeExtras deletes them from
 * the intent. getItemType and hasValidType read the type text as one of the two known numbers.
 */
package com.valreren.app.service;

import android.content.Intent;

/**
 * Push notification payload, carried from the push service to the screens as Intent extras.
 */
public class Notification {

    /**
     * These are the numbers that itemType holds as text; hasValidType accepts only these two.
     */
    public static final int TYPE_MESSAGES = 1;
    public static final int TYPE_NOTIFICATIONS = 2;

    /**
     * Each key uses the full class name as a prefix. Writing and reading must use the same keys,
     * so a change here affects both directions.
     */
    private static final String EXTRA_MESSAGE = "com.valreren.app.service.Notification.message";
    private static final String EXTRA_NOTIFICATION_ID = "com.valreren.app.service.Notification.notificationId";
    private static final String EXTRA_EVENT_ID = "com.valreren.app.service.Notification.eventId";
    private static final String EXTRA_ITEM_TYPE = "com.valreren.app.service.Notification.itemType";
    private static final String EXTRA_APP_ID = "com.valreren.app.service.Notification.appId";

    public String message;
    public String notificationId;
    public String eventId;
    public String itemType;
    public String appId;

    public Notification() {
    }

    /**
     * Reads the notification extras of the intent; an intent without them gives an empty
     * notification.
     */
    public static Notification getNotificationFromIntent(Intent intent) {
        Notification notification = new Notification();
        if (intent != null) {
            notification.message = intent.getStringExtra(EXTRA_MESSAGE);
            notification.notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
            notification.eventId = intent.getStringExtra(EXTRA_EVENT_ID);
            notification.itemType = intent.getStringExtra(EXTRA_ITEM_TYPE);
            notification.appId = intent.getStringExtra(EXTRA_APP_ID);
        }
        return notification;
    }

    /**
     * A null intent is ignored. Fields of a Notification already read from the intent are not
     * changed.
     */
    public static void removeExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.removeExtra(EXTRA_MESSAGE);
        intent.removeExtra(EXTRA_NOTIFICATION_ID);
        intent.removeExtra(EXTRA_EVENT_ID);
        intent.removeExtra(EXTRA_ITEM_TYPE);
        intent.removeExtra(EXTRA_APP_ID);
    }

    /**
     * The item type as a number (1 messages, 2 notifications); 0 when missing or not a number.
     */
    public int getItemType() {
        if (itemType == null) {
            return 0;
        }
        try {
            // Whitespace around the number is allowed: " 2 " gives 2, while "abc" gives 0.
            return Integer.parseInt(itemType.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean hasValidType() {
        int type = getItemType();
        return type == TYPE_MESSAGES || type == TYPE_NOTIFICATIONS;
    }

    /**
     * True only when all five fields are null, as for an intent that carried none of the extras.
     */
    public boolean isEmpty() {
        return message == null && notificationId == null && eventId == null && itemType == null && appId == null;
    }

    /**
     * Null fields are still written, as extras holding null. The intent itself must not be null.
     */
    public void populateIntent(Intent intent) {
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_ITEM_TYPE, itemType);
        intent.putExtra(EXTRA_APP_ID, appId);
    }
}
