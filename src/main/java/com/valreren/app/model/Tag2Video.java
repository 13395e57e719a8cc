package com.valreren.app.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Tag2 (tagId) to a Video (itemId) of an event.
 */
@DatabaseTable
public class Tag2Video extends Tag2Link {
}
