/*
 * Queries and deletes AppEvent rows through the base dao. Every method catches SQLException and
 * falls back to null or false, so failures reach callers only as those values.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AppEventRepository extends BaseRepository{

	public AppEventRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, AppEvent.class);
	}

	/**
	 * Has no orderBy, so the single row returned is whichever one the database yields first.
	 * Returns null when the table is empty or the query fails.
	 */
	@Override
	public Object findOne() {
		QueryBuilder<AppEvent, String> pqb;
		try {
			pqb = dao.queryBuilder();
			pqb.limit((long) 1);
			List<AppEvent> result;

			result = dao.query(pqb.prepare());

			if (result.size() == 0)
				return null;

			return result.get(0);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	public AppEvent findOneByAppId(String appId) {
		QueryBuilder<AppEvent, String> pqb;
		try {
			pqb = dao.queryBuilder();
			pqb.limit((long) 1);
			
			// Matches on the app_id column with the limit of 1, so at most one event per app is
			// returned.
			pqb.where().eq("app_id", appId);
			List<AppEvent> result = dao.query(pqb.prepare());

			if (result.size() == 0)
				return null;

			return result.get(0);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Counts rows flagged downloaded; any positive count gives true. A query failure also yields
	 * false.
	 */
	public boolean hasEventsDownloaded() {
		boolean result = false;
		try {
			result = dao.queryBuilder().where().eq("downloaded", true).countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}


	/**
	 * Returns the number of deleted rows for the app. On failure it returns null, so unboxing the
	 * result into an int would throw.
	 */
	public Integer deleteAllForAppId(String appId) {
		DeleteBuilder<AppEvent, String> deleteBuilder;
		try {
			deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("app_id", appId);
			return dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns every AppEvent regardless of app, or null on failure.
	 */
	@Override
	public List<?> getAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
