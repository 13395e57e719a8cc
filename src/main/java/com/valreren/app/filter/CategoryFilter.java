package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Rows of one category.
 */
public class CategoryFilter extends Filter {

    protected String categoryId;

    public CategoryFilter(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void applyFilter(Where<?, ?> where) throws SQLException {
    }

    @Override
    public void applyFilter(QueryBuilder<?, ?> builder, Where<?, ?> where) throws SQLException {
        where.and().eq("categoryId", new com.j256.ormlite.stmt.SelectArg(categoryId));
    }

    @Override
    public String getValue() {
        return categoryId;
    }
}
