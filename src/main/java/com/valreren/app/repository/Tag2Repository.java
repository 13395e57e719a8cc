/*
 * Plain repository of Tag2 rows, with only the queries of BaseRepository.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2;

public class Tag2Repository extends BaseRepository {

	public Tag2Repository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2.class);
	}
}
