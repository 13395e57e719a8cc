/*
 * An ORMLite row for one attendee tag, keyed by the server id in "_id" and tied to its event by
 * appEventId; TagMenuAdapter reads its id and name through its interface.
 */
package com.valreren.app.model;

import com.valreren.app.adapter.TagMenuAdapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An attendee tag of an event.
 */
@DatabaseTable
public class Tag implements TagMenuAdapter.TagMenuAdapterInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String appEventId;

    public Tag() {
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
