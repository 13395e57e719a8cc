/*
 * Builds the queries behind the app lists: upcoming, running, finished, downloaded and searched.
 * Most return a raw Android Cursor taken from the ORMLite iterator's underlying results, so it can
 * feed cursor-based views directly. The iterator is not closed here, so the cursor stays open
 * until the caller closes it. Each method prints or swallows SQLException and returns null
 * instead.
 */
package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.App;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppRepository extends BaseRepository{

	public AppRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, App.class);
	}

	/**
	 * Upcoming apps are those not downloaded, shown in the container, and starting at or after the
	 * current instant, sorted by start date, then title. An event starting tomorrow is included;
	 * one that started an hour ago falls under findCurrentApps instead.
	 */
	public Cursor findCommingApps() {
		Cursor cursor = null;

		try {
			Where<App, String> w;
			QueryBuilder<App, String> pqb = dao.queryBuilder();

			w = pqb.where().eq("downloaded", false)
					.and().eq("show_in_container",true)
					.and().ge("event_date_from",(new Date()));

			pqb.setWhere(w);

			pqb.orderBy("event_date_from", true);
			pqb.orderBy("title", true);

			cursor = ((AndroidDatabaseResults) dao.iterator(pqb.prepare()).getRawResults()).getRawCursor();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Running apps start at or before now and end at or after now. Each new Date() is taken
	 * separately, so the two bounds can differ by a few milliseconds.
	 */
	public Cursor findCurrentApps() {
		Cursor cursor = null;

		Where<App, String> w;
		try {

			QueryBuilder<App, String> pqb = dao.queryBuilder();
			w = pqb.where().eq("downloaded", false)
					.and().eq("show_in_container",true)
					.and().le("event_date_from",(new Date()))
					.and().ge("event_date_to",(new Date()));

			pqb.setWhere(w);

			pqb.orderBy("event_date_from", true);
			pqb.orderBy("title", true);

			cursor = ((AndroidDatabaseResults) dao.iterator(pqb.prepare()).getRawResults()).getRawCursor();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * The cast to ArrayList holds only if dao.query returns an ArrayList. A ClassCastException
	 * would not be caught, since only SQLException is handled.
	 */
	public ArrayList<App> findDownloadedByCode() {

		QueryBuilder<App, String> pqb = dao.queryBuilder();
		List<App> result;
		try {
			Where<App, String> w = pqb.where().eq("downloaded_by_code",true);

			pqb.setWhere(w);
			result = (List<App>) dao.query(pqb.prepare());
			return (ArrayList<App>) result;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Finished apps are those whose end date is already past. They are sorted newest start first,
	 * and by title when start dates tie.
	 */
	public Cursor findFinishedApps() {
		Where<App, String> w;
		Cursor cursor = null;
		try {

			QueryBuilder<App, String> pqb = dao.queryBuilder();
			w = pqb.where().eq("downloaded", false)
					.and().eq("show_in_container",true)
					.and().lt("event_date_to",(new Date()));

			pqb.setWhere(w);

			pqb.orderBy("event_date_from", false);
			pqb.orderBy("title", true);

			cursor = ((AndroidDatabaseResults) dao.iterator(pqb.prepare()).getRawResults()).getRawCursor();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Lists downloaded apps without the show_in_container or date conditions the other lists use.
	 * The most recently opened come first, then by start date and title.
	 */
	public Cursor findMyApps() {

		QueryBuilder<App, String> pqb = dao.queryBuilder();
		Cursor cursor = null;

		try {
			Where<App, String> w = pqb.where().eq("downloaded",true);

			pqb.setWhere(w);
			pqb.orderBy("last_opened", false);
			pqb.orderBy("event_date_from", true);
			pqb.orderBy("title", true);

			cursor = ((AndroidDatabaseResults) dao.iterator(pqb.prepare()).getRawResults()).getRawCursor();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Exact match on name. Returns the first row found, or null both when nothing matches and on a
	 * query failure.
	 */
	public App findOneByName(String name) {
		QueryBuilder<App, String> pqb = dao.queryBuilder();
		List<App> result;
		try {
			Where<App, String> w = pqb.where().eq("name",name);

			pqb.setWhere(w);
			pqb.limit((long) 1);
			result = (List<App>) dao.query(pqb.prepare());
			if (result.size() > 0)
				return result.get(0);
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	public Cursor searchApps(String query) {
		Cursor cursor = null;

		// A null or whitespace-only query returns null without touching the database, so a null
		// result means either a blank query or a failed one.
		if (query == null || query.trim().equals(""))
			return null;

		Where<App, String> w;
		try {

			QueryBuilder<App, String> pqb = dao.queryBuilder();
			// Substring match on the _search column, limited to apps shown in the container; no
			// ordering is applied.
			w = pqb.where().like("_search", "%" + query + "%").and().eq("show_in_container",true);

			pqb.setWhere(w);

			cursor = ((AndroidDatabaseResults) dao.iterator(pqb.prepare()).getRawResults()).getRawCursor();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cursor;

	}

}
