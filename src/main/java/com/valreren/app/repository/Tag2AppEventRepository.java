/*
 * Tag links of app events: Tag2AppEvent rows, with AppEvent as the item class used by
 * findAllTag2ByCategory.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Tag2AppEvent;

public class Tag2AppEventRepository extends Tag2EntityBaseRepository {

	public Tag2AppEventRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2AppEvent.class, AppEvent.class);
	}
}
