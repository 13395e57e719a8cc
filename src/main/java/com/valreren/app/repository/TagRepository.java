/*
 * Plain repository of Tag rows, with only the queries of BaseRepository.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag;

public class TagRepository extends BaseRepository {

	public TagRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag.class);
	}
}
