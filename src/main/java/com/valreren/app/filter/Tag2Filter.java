/*
 * Restricts an ORMLite query to rows whose _id is among the item ids that the Tag2 repository
 * links to the held tag ids; those ids are looked up anew each time the QueryBuilder overload
 * runs, and the Where-only overload adds nothing.
 */
package com.valreren.app.filter;

import com.valreren.app.repository.Tag2EntityBaseRepository;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Rows tagged with the tag (or any of the tags), through the entity's Tag2 link table.
 */
public class Tag2Filter extends Filter {

    protected Tag2EntityBaseRepository repository;
    protected ArrayList<String> tagIds;

    public Tag2Filter(Tag2EntityBaseRepository repository, String tagId) {
        this.repository = repository;
        this.tagIds = new ArrayList<>();
        this.tagIds.add(tagId);
    }

    public Tag2Filter(Tag2EntityBaseRepository repository, ArrayList<String> tagIds) {
        this.repository = repository;
        this.tagIds = tagIds;
    }

    @Override
    public void applyFilter(Where<?, ?> where) throws SQLException {
    }

    @Override
    public void applyFilter(QueryBuilder<?, ?> builder, Where<?, ?> where) throws SQLException {
        where.and().in("_id", repository.findItemIdsByTags(tagIds));
    }

    @Override
    public String getValue() {
        // Only a single-tag filter reports its tag id; with two or more ids, or none, the value is
        // null.
        return tagIds.size() == 1 ? tagIds.get(0) : null;
    }
}
