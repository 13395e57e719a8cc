/*
 * Tag links of maps: Tag2Map rows, with Map as the item class for category lookups.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Map;
import com.valreren.app.model.Tag2Map;

public class Tag2MapRepository extends Tag2EntityBaseRepository {

	public Tag2MapRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2Map.class, Map.class);
	}
}
