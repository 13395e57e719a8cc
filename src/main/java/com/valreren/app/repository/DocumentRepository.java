/*
 * Gives the documents table the shared queries and writes of BaseRepository, with nothing added.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Document;

public class DocumentRepository extends BaseRepository {

	public DocumentRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Document.class);
	}
}
