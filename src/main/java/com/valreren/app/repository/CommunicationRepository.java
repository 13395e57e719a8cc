/*
 * Reads the communications of a section in an event, either those of one category or those whose
 * stored search text matches a query. Both queries use the base list order and give an empty list,
 * not null, on error.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.j256.ormlite.stmt.SelectArg;
import com.valreren.app.model.Section;
import com.valreren.app.model.AppEvent;
import java.util.ArrayList;
import java.sql.SQLException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.utils.Tools;
import com.valreren.app.model.Communication;

public class CommunicationRepository extends BaseRepository {

	public CommunicationRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Communication.class);
	}

	/**
	 * The communications of one category of the section.
	 */
	public ArrayList<Communication> findAllByCategory(String parentCategoryId, Section section, AppEvent appEvent) {
		try {
			QueryBuilder<Communication, String> qb = dao.queryBuilder();
			// All three conditions must hold, so a category id from another section or event gives
			// no rows.
			qb.where().eq("appEventId", appEvent.id).and().eq("sectionId", section.id).and().eq("categoryId", parentCategoryId);
			applyOrder(qb);
			return new ArrayList<>(qb.query());
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return new ArrayList<>();
	}

	/**
	 * The communications of the section whose text contains text.
	 */
	public ArrayList<Communication> search(String appEventId, Section section, String text) {
		try {
			QueryBuilder<Communication, String> qb = dao.queryBuilder();
			// The pattern goes in through a SelectArg, so it is bound as a parameter rather than
			// written into the SQL. The % on each side lets the term match anywhere in _search.
			qb.where().eq("appEventId", appEventId).and().eq("sectionId", section.id)
					.and().like("_search", new SelectArg("%" + Tools.createSearchField(text) + "%"));
			applyOrder(qb);
			return new ArrayList<>(qb.query());
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return new ArrayList<>();
	}
}
