/*
 * Gives the maps table the shared queries and writes, with findOneById narrowed to return a Map.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Map;

public class MapRepository extends BaseRepository {

	public MapRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Map.class);
	}

	@Override
	public Map findOneById(String id) {
		return (Map) super.findOneById(id);
	}
}
