/*
 * Plain repository of TagAttendee rows, bound to that class, with only the BaseRepository queries.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.TagAttendee;

public class TagAttendeeRepository extends BaseRepository {

	public TagAttendeeRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, TagAttendee.class);
	}
}
