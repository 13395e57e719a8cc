package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;

/**
 * Surveys open now: dateFrom <= now <= dateTo, a missing date leaving that side open.
 */
public class SurveyInDateFilter extends Filter {

    public SurveyInDateFilter() {
    }

    @Override
    public void applyFilter(Where<?, ?> where) throws SQLException {
        Date now = new Date();
        Where w = where;
        w.or(w.isNull("dateFrom"), w.le("dateFrom", now));
        w.or(w.isNull("dateTo"), w.ge("dateTo", now));
        // the repository's clause and the two above
        w.and(3);
    }

    @Override
    public void applyFilter(QueryBuilder<?, ?> builder, Where<?, ?> where) throws SQLException {
    }

    @Override
    public String getValue() {
        return null;
    }
}
