/*
 * Queries the event's sponsors in two ways: those flagged showInHome, either ordered or shuffled,
 * and those whose mapDocument text contains a map's id. Both methods sort with applyOrder and
 * return a fresh list, which is empty when the query fails.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import java.util.Collections;
import com.valreren.app.model.Map;
import java.util.ArrayList;
import java.sql.SQLException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.utils.Tools;
import com.valreren.app.model.Sponsor;

public class SponsorRepository extends BaseRepository {

	public SponsorRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Sponsor.class);
	}

	@Override
	public Sponsor findOneById(String id) {
		return (Sponsor) super.findOneById(id);
	}

	/**
	 * The sponsors shown on the home strip: by position when ordered, else shuffled.
	 */
	public ArrayList<Sponsor> getAllForHome(String appEventId, boolean ordered) {
		try {
			QueryBuilder<Sponsor, String> qb = dao.queryBuilder();
			qb.where().eq("appEventId", appEventId).and().eq("showInHome", true);
			applyOrder(qb);
			ArrayList<Sponsor> result = new ArrayList<>(qb.query());
			// The shuffle runs after the query, on the copied list, so each call can give a
			// different order. The applyOrder sort is kept only when ordered is true.
			if (!ordered) {
				Collections.shuffle(result);
			}
			return result;
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		// The SQL error is only logged; the caller still gets a usable empty list.
		return new ArrayList<>();
	}

	/**
	 * Sponsors whose map document holds the map's id.
	 */
	public ArrayList<Sponsor> findByMap(Map map, String appEventId) {
		try {
			QueryBuilder<Sponsor, String> qb = dao.queryBuilder();
			qb.where().like("mapDocument", "%" + map.id + "%").and().eq("appEventId", appEventId);
			applyOrder(qb);
			return new ArrayList<>(qb.query());
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return new ArrayList<>();
	}
}
