package com.valreren.app.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Tag2 (tagId) to an AppEvent (itemId) of the app's event list.
 */
@DatabaseTable
public class Tag2AppEvent extends Tag2Link {
}
