/*
 * Looks up the categories of one section of an event, keeping only the top-level ones; errors are
 * logged instead of thrown.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Section;
import com.valreren.app.model.AppEvent;
import java.util.ArrayList;
import java.sql.SQLException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.utils.Tools;
import com.valreren.app.model.Category;

public class CategoryRepository extends BaseRepository {

	public CategoryRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Category.class);
	}

	/**
	 * The first top-level category of the section, by position.
	 */
	public Category findFirstCategory(String appEventId, Section section) {
		try {
			QueryBuilder<Category, String> qb = dao.queryBuilder();
			// A null parent marks a top-level category, so subcategories, which carry a parent,
			// are left out.
			qb.where().eq("appEventId", appEventId).and().eq("sectionId", section.id).and().isNull("parent");
			// applyOrder sorts by whichever of dateFrom, position and name or title the table has,
			// so the first row is the lowest by these.
			applyOrder(qb);
			return qb.queryForFirst();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		// Unlike getCategoriesBySection, which gives an empty list, this gives null both on error
		// and when no category matches.
		return null;
	}

	/**
	 * The top-level categories of the section, by position.
	 */
	public ArrayList<Category> getCategoriesBySection(AppEvent appEvent, Section section) {
		try {
			QueryBuilder<Category, String> qb = dao.queryBuilder();
			qb.where().eq("appEventId", appEvent.id).and().eq("sectionId", section.id).and().isNull("parent");
			applyOrder(qb);
			return new ArrayList<>(qb.query());
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return new ArrayList<>();
	}
}
