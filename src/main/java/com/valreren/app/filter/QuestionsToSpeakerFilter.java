/*
 * Limits a query to rows whose hasQuestions column is true by ANDing an equality onto the caller's
 * where; the builder overload adds nothing and getValue gives null.
 */
package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Agenda items that take questions to their speakers.
 */
public class QuestionsToSpeakerFilter extends Filter {

    public QuestionsToSpeakerFilter() {
    }

    @Override
    public void applyFilter(Where<?, ?> where) throws SQLException {
        where.and().eq("hasQuestions", true);
    }

    @Override
    public void applyFilter(QueryBuilder<?, ?> builder, Where<?, ?> where) throws SQLException {
    }

    @Override
    public String getValue() {
        return null;
    }
}
