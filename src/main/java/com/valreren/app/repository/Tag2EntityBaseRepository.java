/*
 * Holds the shared queries of the tag link tables; each subclass passes its link row class and its
 * item class. The public lookups select link rows by event, by item, by item category or by tag.
 * tagIdsOf turns those rows into distinct tag ids, and findTags loads the matching Tag2 rows of
 * the event, sorted by name. Link rows are cast to Tag2EntityInterface, so every link class must
 * implement it. SQL errors are logged and give empty lists.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A Tag2 link table (tagId, itemId, appEventId) of one kind of item (itemClass).
 */
public abstract class Tag2EntityBaseRepository extends BaseRepository {

    /**
     * The model class of the tagged items. Only findAllTag2ByCategory uses it, to get that class's
     * DAO.
     */
    protected Class itemClass;

    public Tag2EntityBaseRepository(DatabaseHelper databaseHelper, Class clazz, Class itemClass) {
        super(databaseHelper, clazz);
        this.itemClass = itemClass;
    }

    /**
     * The tags of one item.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> getTags(String appEventId, String itemId) {
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> result = new ArrayList<>();
        try {
            QueryBuilder qb = dao.queryBuilder();
            qb.where().eq("appEventId", appEventId).and().eq("itemId", itemId);
            // Before the Tag2 rows are loaded, links with a null tagId are dropped and repeated
            // tag ids are merged.
            result.addAll(findTags(appEventId, tagIdsOf(dao.query(qb.prepare()))));
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return result;
    }

    /**
     * Every tag used by this kind of item in the event, by name.
     */
    public ArrayList<?> findAllTag2(String appEventId) {
        try {
            QueryBuilder qb = dao.queryBuilder();
            qb.where().eq("appEventId", appEventId);
            return findTags(appEventId, tagIdsOf(dao.query(qb.prepare())));
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * The tags used by the event's items of one category.
     */
    public ArrayList<?> findAllTag2ByCategory(String appEventId, String categoryId) {
        try {
            Dao itemDao = databaseHelper.getDao(itemClass);
            QueryBuilder itemQb = itemDao.queryBuilder();
            // This subquery selects the _id of the event's items in the category, and the link
            // query below keeps only links whose itemId is among them. The item class therefore
            // needs appEventId and categoryId columns.
            itemQb.selectColumns("_id").where().eq("appEventId", appEventId).and().eq("categoryId", categoryId);

            QueryBuilder qb = dao.queryBuilder();
            qb.where().eq("appEventId", appEventId).and().in("itemId", itemQb);
            return findTags(appEventId, tagIdsOf(dao.query(qb.prepare())));
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * The ids of the items linked to any of the tags.
     */
    public ArrayList<String> findItemIdsByTags(List<String> tagIds) {
        ArrayList<String> result = new ArrayList<>();
        // Empty or null input returns at once, so no IN clause is ever built with an empty list.
        if (tagIds == null || tagIds.isEmpty()) {
            return result;
        }
        try {
            QueryBuilder qb = dao.queryBuilder();
            qb.where().in("tagId", tagIds);
            // Repeated item ids are dropped while the order of the returned links is kept. For
            // example, links (t1, a), (t2, a), (t2, b) give [a, b].
            LinkedHashSet<String> ids = new LinkedHashSet<>();
            for (Object link : dao.query(qb.prepare())) {
                ids.add(((Tag2EntityInterface) link).getItemId());
            }
            result.addAll(ids);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return result;
    }

    /**
     * Returns the distinct non-null tag ids of the link rows, in the order they were first seen.
     */
    private ArrayList<String> tagIdsOf(List links) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (Object link : links) {
            String tagId = ((Tag2EntityInterface) link).getTagId();
            if (tagId != null) {
                ids.add(tagId);
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * The Tag2 rows of the event with these ids, by name.
     */
    protected ArrayList<Tag2> findTags(String appEventId, List<String> tagIds) throws SQLException {
        // An empty id list returns an empty list without running any query.
        if (tagIds.isEmpty()) {
            return new ArrayList<>();
        }
        Dao<Tag2, String> tagDao = databaseHelper.getDao(Tag2.class);
        QueryBuilder<Tag2, String> qb = tagDao.queryBuilder();
        qb.where().in("_id", tagIds).and().eq("appEventId", appEventId);
        // SQLite's NOCASE collation sorts names without regard to case, so "apple" comes before
        // "Banana".
        qb.orderByRaw("name COLLATE NOCASE");
        return new ArrayList<>(tagDao.query(qb.prepare()));
    }
}
