/*
 * Tag links of generic items: Tag2GenericItem rows with GenericItem as the item class. Adds a
 * lookup of the tags that a section lists itself.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Section;
import java.util.ArrayList;
import java.sql.SQLException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.utils.Tools;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Tag2GenericItem;

public class Tag2GenericItemRepository extends Tag2EntityBaseRepository {

	public Tag2GenericItemRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Tag2GenericItem.class, GenericItem.class);
	}

	/**
	 * The tags of the section's own tag list, by name.
	 */
	public ArrayList<?> findAllTag2(Section section, String appEventId) {
		try {
			// Uses the section's own tag id list instead of link rows. The result is still limited
			// to the event and sorted by name.
			return findTags(appEventId, section.getTagsObject());
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return new ArrayList<>();
	}
}
