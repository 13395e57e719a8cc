/*
 * Finds exhibitors by id, or by the map they are placed on within one event.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Map;
import java.util.ArrayList;
import java.sql.SQLException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.utils.Tools;
import com.valreren.app.model.Exhibitor;

public class ExhibitorRepository extends BaseRepository {

	public ExhibitorRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Exhibitor.class);
	}

	@Override
	public Exhibitor findOneById(String id) {
		// Narrows the base lookup's result to Exhibitor; a row that is not found, or a query
		// error, gives null.
		return (Exhibitor) super.findOneById(id);
	}

	/**
	 * Exhibitors whose map document holds the map's id (a substring match, as in AgendaRepository).
	 */
	public ArrayList<Exhibitor> findByMap(Map map, String appEventId) {
		try {
			QueryBuilder<Exhibitor, String> qb = dao.queryBuilder();
			qb.where().like("mapDocument", "%" + map.id + "%").and().eq("appEventId", appEventId);
			// Sorted by the base list order; on error the method gives an empty list rather than
			// null.
			applyOrder(qb);
			return new ArrayList<>(qb.query());
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return new ArrayList<>();
	}
}
