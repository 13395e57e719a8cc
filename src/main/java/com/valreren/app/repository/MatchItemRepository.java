/*
 * Gives the match items table the shared queries and writes of BaseRepository, unchanged.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.MatchItem;

public class MatchItemRepository extends BaseRepository {

	public MatchItemRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, MatchItem.class);
	}
}
