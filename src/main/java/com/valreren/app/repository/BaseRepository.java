package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Queries shared by every table. Rows are looked up by the "_id" column (some tables declare it
 * without id = true). No method throws: errors are logged and give null (or false, 0).
 */
public class BaseRepository {

    protected DatabaseHelper databaseHelper;
    protected Class clazz;
    protected Dao dao;

    /**
     * Rows that carry the ids of their tags (the tags JSON column).
     */
    public static interface TagInterface {
        ArrayList<String> getTagsObject();
    }

    public BaseRepository(DatabaseHelper databaseHelper, Class clazz) {
        this.databaseHelper = databaseHelper;
        this.clazz = clazz;
        try {
            this.dao = databaseHelper.getDao(clazz);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    public Dao getDao() {
        return dao;
    }

    protected boolean hasColumn(String columnName) {
        return dao instanceof BaseDaoImpl && ((BaseDaoImpl) dao).getTableInfo().hasColumnName(columnName);
    }

    /**
     * Default list order: by date for dated rows, then position, then name or title.
     */
    protected void applyOrder(QueryBuilder qb) {
        if (hasColumn("dateFrom")) {
            qb.orderBy("dateFrom", true);
        }
        if (hasColumn("position")) {
            qb.orderBy("position", true);
        }
        if (hasColumn("name")) {
            qb.orderByRaw("name COLLATE NOCASE");
        } else if (hasColumn("title")) {
            qb.orderByRaw("title COLLATE NOCASE");
        }
    }

    protected void applyFilters(QueryBuilder qb, Where where, HashMap<String, Filter> filters) throws SQLException {
        if (filters != null) {
            for (Map.Entry<String, Filter> entry : filters.entrySet()) {
                entry.getValue().applyFilter(where);
                entry.getValue().applyFilter(qb, where);
            }
        }
    }

    /**
     * The query with the filters applied to where, where set as its condition, in list order.
     */
    private QueryBuilder filtered(QueryBuilder qb, Where where, HashMap<String, Filter> filters) throws SQLException {
        applyFilters(qb, where, filters);
        qb.setWhere(where);
        applyOrder(qb);
        return qb;
    }

    protected ArrayList query(QueryBuilder qb) throws SQLException {
        return new ArrayList(dao.query(qb.prepare()));
    }

    public <T> T findOneById(String id) {
        try {
            return (T) dao.queryBuilder().where().eq("_id", id).queryForFirst();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    /**
     * The first row of the table, or null.
     */
    public Object findOne() {
        try {
            return dao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    public List<?> getAll() {
        try {
            return new ArrayList(dao.queryForAll());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    /**
     * The rows of one event, in list order.
     */
    public List<?> getAll(String appEventId) {
        try {
            QueryBuilder qb = dao.queryBuilder();
            qb.where().eq("appEventId", appEventId);
            applyOrder(qb);
            return query(qb);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    /**
     * The rows of one event that pass every filter (filters may be null), in list order.
     */
    public ArrayList<?> getAllByFilter(String appEventId, HashMap<String, Filter> filters) {
        try {
            QueryBuilder qb = dao.queryBuilder();
            return query(filtered(qb, qb.where().eq("appEventId", appEventId), filters));
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    /**
     * The rows of every event that pass the filters.
     */
    public ArrayList<?> getAllByFilter(HashMap<String, Filter> filters) {
        try {
            QueryBuilder qb = dao.queryBuilder();
            // one clause for the filters' where.and() to join
            return query(filtered(qb, qb.where().isNotNull("_id"), filters));
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    /**
     * As getAllByFilter, as the raw cursor of an open iterator (the caller closes it); null on
     * error.
     */
    public Cursor getAllByFilterCursor(String appEventId, HashMap<String, Filter> filters) {
        try {
            QueryBuilder qb = dao.queryBuilder();
            filtered(qb, qb.where().eq("appEventId", appEventId), filters);
            return ((AndroidDatabaseResults) dao.iterator(qb.prepare()).getRawResults()).getRawCursor();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    /**
     * The rows of the event whose id is in ids and that pass the filters (may be null).
     */
    public ArrayList<?> findByIds(String appEventId, ArrayList<String> ids, HashMap<String, Filter> filters) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder qb = dao.queryBuilder();
            return query(filtered(qb, qb.where().in("_id", ids).and().eq("appEventId", appEventId), filters));
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    /**
     * The rows whose id is in ids, of any event.
     */
    public ArrayList<?> findByIds(ArrayList<String> ids, HashMap<String, Filter> filters) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder qb = dao.queryBuilder();
            return query(filtered(qb, qb.where().in("_id", ids), filters));
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    public ArrayList<?> findByIds(ArrayList<String> ids) {
        return findByIds(ids, null);
    }

    /**
     * The tags used by the rows of the table (all events).
     */
    public List<?> getAllTagsForFilter(String allTagsLabel) {
        return getAllTagsForFilter(null, allTagsLabel);
    }

    /**
     * The tags (Tag2 rows) used by the rows of the event, by name. The "all tags" row
     * (allTagsLabel) is added by TagMenuAdapter itself, so it is not part of the list.
     */
    public List<?> getAllTagsForFilter(String appEventId, String allTagsLabel) {
        List<?> rows = appEventId == null ? getAll() : getAll(appEventId);
        ArrayList<Tag2> result = new ArrayList<>();
        if (rows == null) {
            return result;
        }
        LinkedHashSet<String> tagIds = new LinkedHashSet<>();
        for (Object row : rows) {
            if (row instanceof TagInterface) {
                tagIds.addAll(((TagInterface) row).getTagsObject());
            }
        }
        if (tagIds.isEmpty()) {
            return result;
        }
        try {
            Dao<Tag2, String> tagDao = databaseHelper.getDao(Tag2.class);
            QueryBuilder<Tag2, String> qb = tagDao.queryBuilder();
            qb.distinct().where().in("_id", new ArrayList<>(tagIds));
            qb.orderByRaw("name COLLATE NOCASE");
            // the same tag id may be stored once per event
            LinkedHashSet<String> seen = new LinkedHashSet<>();
            for (Tag2 tag : tagDao.query(qb.prepare())) {
                if (seen.add(tag.id)) {
                    result.add(tag);
                }
            }
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return result;
    }

    public int create(Object item) {
        return write(() -> dao.create(item));
    }

    public int update(Object item) {
        return write(() -> dao.update(item));
    }

    public int delete(Object item) {
        return write(() -> dao.delete(item));
    }

    public int deleteAll() {
        return write(() -> dao.deleteBuilder().delete());
    }

    private interface Write {
        int run() throws SQLException;
    }

    /**
     * The count the write gives, or 0 (logged) on error.
     */
    private int write(Write write) {
        try {
            return write.run();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return 0;
    }
}
