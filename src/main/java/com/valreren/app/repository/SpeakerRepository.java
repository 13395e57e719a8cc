/*
 * Keeps Speaker rows through BaseRepository; findOneById only casts the base lookup's result to
 * Speaker, so callers get the model type.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Speaker;

public class SpeakerRepository extends BaseRepository {

	public SpeakerRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Speaker.class);
	}

	@Override
	public Speaker findOneById(String id) {
		return (Speaker) super.findOneById(id);
	}
}
