package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * A condition a list adds to a repository query. The repository's where already holds a clause,
 * so filters go on with where.and(). The one-argument form adds conditions only; the two-argument
 * form may also join or order. getValue is the filter's value or label.
 */
public abstract class Filter {

    public abstract void applyFilter(Where<?, ?> where) throws SQLException;

    public abstract void applyFilter(QueryBuilder<?, ?> builder, Where<?, ?> where) throws SQLException;

    public abstract String getValue();
}
