/*
 * Keeps SocialMedia rows through BaseRepository; findOneById only casts the base lookup's result
 * to SocialMedia.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.SocialMedia;

public class SocialMediaRepository extends BaseRepository {

	public SocialMediaRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, SocialMedia.class);
	}

	@Override
	public SocialMedia findOneById(String id) {
		return (SocialMedia) super.findOneById(id);
	}
}
