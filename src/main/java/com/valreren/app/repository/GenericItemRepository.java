/*
 * Gives the generic items table the shared queries and writes of BaseRepository, with nothing
 * added.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.GenericItem;

public class GenericItemRepository extends BaseRepository {

	public GenericItemRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, GenericItem.class);
	}
}
