package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table behind SurveyAnswerRepository; no present code reads or writes it.
 */
@DatabaseTable
public class SurveyAnswer {

    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField
    public String surveyId;
    @DatabaseField
    public String appEventId;

    public SurveyAnswer() {
    }
}
