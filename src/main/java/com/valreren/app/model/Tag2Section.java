package com.valreren.app.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Tag2 (tagId) to a Section (itemId) of an event.
 */
@DatabaseTable
public class Tag2Section extends Tag2Link {
}
