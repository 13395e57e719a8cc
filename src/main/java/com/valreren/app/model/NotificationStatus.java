/*
 * Records, per notification id (the primary key), whether the user has read that notification,
 * kept in the local database.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local read mark of a notification.
 */
@DatabaseTable
public class NotificationStatus {

    @DatabaseField(id = true)
    public String notificationId;
    @DatabaseField(columnName = "read")
    public boolean read;

    public NotificationStatus() {
    }
}
