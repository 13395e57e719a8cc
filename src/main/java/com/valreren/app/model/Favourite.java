package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An item the user marked as favourite; type is "agenda_item", "speaker", "exhibitor",
 * "attendee" or "sponsor".
 */
@DatabaseTable
public class Favourite {

    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField
    public String itemId;
    @DatabaseField
    public String type;
    @DatabaseField
    public String appEventId;

    public Favourite() {
    }
}
