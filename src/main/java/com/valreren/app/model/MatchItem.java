package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An item of the matchmaking list (what attendees offer or search).
 */
@DatabaseTable
public class MatchItem {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;

    public MatchItem() {
    }
}
