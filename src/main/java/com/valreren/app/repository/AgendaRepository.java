/*
 * Reads AgendaItem rows through the generic dao set up by BaseRepository for AgendaItem.class. The
 * overrides only cast the base results to AgendaItem types. The custom finders either scan one
 * event's items in memory or run a LIKE query that is always narrowed to one appEventId.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Speaker;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgendaRepository extends BaseRepository{
	@Override
	public AgendaItem findOneById(String id) {
		return (AgendaItem) super.findOneById(id);
	}

	@Override
	public ArrayList<AgendaItem> getAllByFilter(String appEventId,
			HashMap<String, Filter> filters) {
		return (ArrayList<AgendaItem>) super.getAllByFilter(appEventId, filters);
	}
	

	/**
	 * Loads every item of the event and returns the first whose voting track id equals trackId, or
	 * null. Both the track and its id are null-checked before equals. For example, with trackId
	 * "t2" and items whose tracks are null, "t1" and "t2", the third item is returned.
	 */
	public AgendaItem findAgendaItemByVotingTrack(String eventId, String trackId) {
		List<AgendaItem> agenda = getAll(eventId);
		for (AgendaItem item: agenda) {
			if (item.getVotingTrack() != null && item.getVotingTrack().getId() != null && item.getVotingTrack().getId().equals(trackId))
				return item;
		}
		return null;
	}

	@Override
	public List<AgendaItem> getAll(String appEventId) {
		return (List<AgendaItem>) super.getAll(appEventId);
	}



	/**
	 * These keys are plain column-name strings; only KEY_TITLE is visible outside the class.
	 */
	private static final String KEY_DATE_TO = "dateTo";
	private static final String KEY_DATE_FROM = "dateFrom";
	public static final String KEY_TITLE = "title";


	public AgendaRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, AgendaItem.class);
	}


	/**
	 * Matches any row whose mapDocument text contains map.id anywhere, because of the surrounding
	 * % wildcards, within the given event. On an SQLException the trace is printed and null is
	 * returned, so callers must handle null as well as an empty list.
	 */
	public List findByMap(Map map, String appEventId) {
		QueryBuilder<AgendaItem, String> pqb = null;
		try {
			pqb = dao.queryBuilder();
			pqb.setWhere(pqb.where().like("mapDocument", "%" + map.id + "%").and().eq("appEventId", appEventId));

			return dao.query(pqb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Works like findByMap, but looks for speaker.id as a substring of the session column.
	 */
	public List findBySpeaker(Speaker speaker, String appEventId) {
		QueryBuilder<AgendaItem, String> pqb = null;
		try {
			pqb = dao.queryBuilder();
			pqb.setWhere(pqb.where().like("session", "%" + speaker.id + "%").and().eq("appEventId", appEventId));

			return dao.query(pqb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	
}
