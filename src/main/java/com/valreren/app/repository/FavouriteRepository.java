/*
 * Looks up the user's favourites by type, item and event; isFavourite is a yes-or-no answer built
 * on findOneByTypeAndItem.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import java.util.ArrayList;
import java.sql.SQLException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.utils.Tools;
import com.valreren.app.model.Favourite;

public class FavouriteRepository extends BaseRepository {

	public FavouriteRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Favourite.class);
	}

	/**
	 * The favourites of one type ("agenda_item", "speaker", ...) in the event.
	 */
	public ArrayList<Favourite> findAllByTypeAndEvent(String type, String appEventId) {
		try {
			QueryBuilder<Favourite, Integer> qb = dao.queryBuilder();
			qb.where().eq("type", type).and().eq("appEventId", appEventId);
			// No ordering is applied, so rows come in whatever order the database returns them.
			return new ArrayList<>(qb.query());
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return new ArrayList<>();
	}

	public Favourite findOneByTypeAndItem(String type, String itemId, String appEventId) {
		try {
			QueryBuilder<Favourite, Integer> qb = dao.queryBuilder();
			qb.where().eq("type", type).and().eq("itemId", itemId).and().eq("appEventId", appEventId);
			// If several rows match, only the first is returned.
			return qb.queryForFirst();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}

	public boolean isFavourite(String itemId, String type, String appEventId) {
		// The argument order differs: item comes before type here, but type comes before item in
		// the call. A query error gives null above, so it reads as not a favourite.
		return findOneByTypeAndItem(type, itemId, appEventId) != null;
	}
}
