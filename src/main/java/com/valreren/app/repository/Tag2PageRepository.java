/*
 * Tag links of pages: Tag2Page rows, with Page as the item class that category lookups query.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Page;
import com.valreren.app.model.Tag2Page;

public class Tag2PageRepository extends Tag2EntityBaseRepository {

	public Tag2PageRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2Page.class, Page.class);
	}
}
