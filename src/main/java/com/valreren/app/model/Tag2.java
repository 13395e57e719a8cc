package com.valreren.app.model;

import com.valreren.app.adapter.TagMenuAdapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tag of the event's contents (agenda items, speakers, exhibitors, ...); the Tag2* tables link
 * it to the tagged items.
 */
@DatabaseTable
public class Tag2 implements TagMenuAdapter.TagMenuAdapterInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String appEventId;

    public Tag2() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
