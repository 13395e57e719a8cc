/*
 * Plain repository of Video rows, using only the queries that BaseRepository offers.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Video;

public class VideoRepository extends BaseRepository {

	public VideoRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Video.class);
	}
}
