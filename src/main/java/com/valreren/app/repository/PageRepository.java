/*
 * Keeps Page rows through BaseRepository; findOneById only casts the base lookup's result to Page
 * for callers.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Page;

public class PageRepository extends BaseRepository {

	public PageRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Page.class);
	}

	@Override
	public Page findOneById(String id) {
		return (Page) super.findOneById(id);
	}
}
