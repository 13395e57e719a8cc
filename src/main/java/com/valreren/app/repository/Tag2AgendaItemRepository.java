/*
 * Tag links of agenda items: Tag2AgendaItem rows, with AgendaItem as the item class used for
 * category lookups.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Tag2AgendaItem;

public class Tag2AgendaItemRepository extends Tag2EntityBaseRepository {

	public Tag2AgendaItemRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2AgendaItem.class, AgendaItem.class);
	}
}
