/*
 * Gives SurveyAnswer rows the shared BaseRepository queries and writes, adding and overriding
 * nothing.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.SurveyAnswer;

public class SurveyAnswerRepository extends BaseRepository {

	public SurveyAnswerRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, SurveyAnswer.class);
	}
}
