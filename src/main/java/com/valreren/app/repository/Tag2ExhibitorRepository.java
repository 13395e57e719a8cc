/*
 * Tag links of exhibitors: Tag2Exhibitor rows, with Exhibitor as the item class used for category
 * lookups.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Tag2Exhibitor;

public class Tag2ExhibitorRepository extends Tag2EntityBaseRepository {

	public Tag2ExhibitorRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2Exhibitor.class, Exhibitor.class);
	}
}
