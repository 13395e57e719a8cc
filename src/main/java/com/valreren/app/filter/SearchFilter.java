/*
 * Narrows an ORMLite query with an AND-ed LIKE on _search, the text wrapped in % wildcards and
 * bound through a SelectArg rather than written into the SQL.
 */
package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Rows whose _search column contains the text.
 */
public class SearchFilter extends Filter {

    protected String text;

    public SearchFilter(String text) {
        this.text = text;
    }

    /**
     * Adds nothing; the match comes only from the QueryBuilder overload.
     */
    @Override
    public void applyFilter(Where<?, ?> where) throws SQLException {
    }

    @Override
    public void applyFilter(QueryBuilder<?, ?> builder, Where<?, ?> where) throws SQLException {
        where.and().like("_search", new com.j256.ormlite.stmt.SelectArg("%" + text + "%"));
    }

    @Override
    public String getValue() {
        return text;
    }
}
