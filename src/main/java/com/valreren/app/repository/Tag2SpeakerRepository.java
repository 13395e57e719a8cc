/*
 * Tag links of speakers: Tag2Speaker rows, with Speaker as the item class used for category
 * lookups.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Tag2Speaker;

public class Tag2SpeakerRepository extends Tag2EntityBaseRepository {

	public Tag2SpeakerRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2Speaker.class, Speaker.class);
	}
}
