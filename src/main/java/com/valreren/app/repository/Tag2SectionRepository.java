/*
 * Tag links of sections: Tag2Section rows, with Section as the item class used for category
 * lookups.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Section;
import com.valreren.app.model.Tag2Section;

public class Tag2SectionRepository extends Tag2EntityBaseRepository {

	public Tag2SectionRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2Section.class, Section.class);
	}
}
