/*
 * Looks up Section rows by type, either within one event or across all events, and by the voting
 * track a section carries. Each lookup takes the first match in the base order from applyOrder.
 * Query errors are logged and give null.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.VotingTrack;
import java.util.List;
import java.util.ArrayList;
import java.sql.SQLException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.utils.Tools;
import com.valreren.app.model.Section;

public class SectionRepository extends BaseRepository {

	public SectionRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Section.class);
	}

	/**
	 * Returns the first section of the type in this event, or null when there is none or the query
	 * fails.
	 */
	public Section findOneByType(String type, String appEventId) {
		try {
			QueryBuilder<Section, String> qb = dao.queryBuilder();
			qb.where().eq("type", type).and().eq("appEventId", appEventId);
			applyOrder(qb);
			return qb.queryForFirst();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}

	/**
	 * The first section of the type in any event.
	 */
	public Section findOneByType(String type) {
		try {
			QueryBuilder<Section, String> qb = dao.queryBuilder();
			qb.where().eq("type", type);
			applyOrder(qb);
			return qb.queryForFirst();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}

	/**
	 * The id of the event's voting-track section that opens this voting track, or null.
	 */
	public String findSectionIdByVotingTrack(String appEventId, String votingTrackId) {
		List<Section> sections = getAll(appEventId);
		// A null list or a null voting track id gives null. The scan stops at the first section
		// whose voting track data has the same id, so with duplicates the earliest one in getAll
		// order wins.
		if (sections != null && votingTrackId != null) {
			for (Section section : sections) {
				VotingTrack votingTrack = section.getVotingTrackData();
				if (votingTrack != null && votingTrackId.equals(votingTrack.getId())) {
					return section.id;
				}
			}
		}
		return null;
	}

	@Override
	public List<Section> getAll(String appEventId) {
		return (List<Section>) super.getAll(appEventId);
	}
}
