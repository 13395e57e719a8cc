/*
 * Tag links of videos: Tag2Video rows, with Video as the item class for category lookups.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Video;
import com.valreren.app.model.Tag2Video;

public class Tag2VideoRepository extends Tag2EntityBaseRepository {

	public Tag2VideoRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2Video.class, Video.class);
	}
}
