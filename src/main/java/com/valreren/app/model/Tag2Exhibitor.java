package com.valreren.app.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Tag2 (tagId) to a Exhibitor (itemId) of an event.
 */
@DatabaseTable
public class Tag2Exhibitor extends Tag2Link {
}
