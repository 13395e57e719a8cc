/*
 * Tag links of documents: Tag2Document rows, with Document as the item class that category lookups
 * query.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Document;
import com.valreren.app.model.Tag2Document;

public class Tag2DocumentRepository extends Tag2EntityBaseRepository {

	public Tag2DocumentRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2Document.class, Document.class);
	}
}
