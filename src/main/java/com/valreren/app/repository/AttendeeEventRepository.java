/*
 * Manages the links between attendees and events: pruning them, looking one up, producing a
 * filtered and sorted cursor of an event's attendees, and listing the tags used in an event. It
 * reaches the other repositories through ValrerenContext's database manager to build joined
 * queries. Failures are logged and turned into null.
 */
package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeeEventRepository extends BaseRepository {

	public AttendeeEventRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, AttendeeEvent.class);
	}

	/**
	 * Deletes the links of this event whose attendeeId is not in eventAttendees, so only the
	 * listed attendees stay linked. It logs and returns the number removed, or null on failure.
	 */
	public Integer deleteByAppEventAndAttendee(AppEvent appEvent, ArrayList<String> eventAttendees) {
		try {
			DeleteBuilder<AttendeeEvent, String> db = dao.deleteBuilder();
			
			Where<AttendeeEvent, String> w = db.where().eq("appEventId", appEvent.id).and().notIn("attendeeId", eventAttendees); 
			
			db.setWhere(w);
			
			int ret = dao.delete(db.prepare());
			Tools.logMessage(String.format("borrados %s attendeeEvents", ret));
			return ret;
		} catch (SQLException e) {
			e.printStackTrace();
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}

	/**
	 * Returns the single link for this event and attendee, or null when none exists or the query
	 * fails.
	 */
	public AttendeeEvent findByAttendeeAndAppEvent(AppEvent appEvent, String attendeeId) {
		QueryBuilder<AttendeeEvent, String> pqb;
		try {
			pqb = dao.queryBuilder();

			Where<AttendeeEvent, String> w = pqb.where().eq("appEventId", appEvent.id).and().eq("attendeeId", attendeeId);

			pqb.setWhere(w);
			pqb.limit((long) 1);

			List<AttendeeEvent> result = dao.query(pqb.prepare());

			if (result.size() > 0)
				return result.get(0);

		} catch (SQLException e) {
			e.printStackTrace();
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}

	/**
	 * Starts from an appEventId condition and lets each Filter add its own clauses to the same
	 * builder and where. The order of filters therefore follows the HashMap's iteration order.
	 * attendeesOrder must be non-null, because intValue would throw on null.
	 */
	public Cursor getAllByFilterCursor(String appEventId, HashMap<String, Filter> filters, Integer attendeesOrder) {
		try {

			QueryBuilder<AttendeeEvent, String> pbq = dao.queryBuilder();
			Where<AttendeeEvent, String> where =  pbq.where().eq("appEventId", appEventId);

			if (filters != null)
				for (Map.Entry<String, Filter> entry : filters.entrySet()) {
					entry.getValue().applyFilter(pbq, where);
				}

			pbq.setWhere(where);
			if (attendeesOrder.intValue() == 1) {
				// Value 1 sorts by company first, then by _search. COLLATE NOCASE applies only to
				// _search, so company keeps its default case-sensitive ordering. Any other value
				// sorts by _search alone.
				pbq.orderByRaw("company, _search COLLATE NOCASE");
			} else {
				pbq.orderByRaw("_search COLLATE NOCASE");
			}

			// Writes the generated SQL through the error logger on every call, not only on
			// failure.
			Tools.logErrorMessage(pbq.prepareStatementString());
			
			return ((AndroidDatabaseResults) dao.iterator(pbq.prepare()).getRawResults()).getRawCursor();

		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}

	/**
	 * Chains left joins from the event's attendee links to attendees, then to tag-attendee rows,
	 * then to tags. ORMLite links each pair through their foreign fields. It then returns the
	 * distinct name, _id and appEventId of the tags belonging to this event. Raw QueryBuilder
	 * types are used because the builders come from other repositories' daos.
	 */
	public List<?> getAllTagsForFilter(AppEvent event) {
		try {

			QueryBuilder qbTagAttendee = ValrerenContext.getInstance().getDatabaseManager().getTagAttendeeRepository().getDao().queryBuilder();

			QueryBuilder qbTags = ValrerenContext.getInstance().getDatabaseManager().getTagRepository().getDao().queryBuilder();
			
			QueryBuilder qbAttendee = ValrerenContext.getInstance().getDatabaseManager().getAttendeeRepository().getDao().queryBuilder();

			QueryBuilder<AttendeeEvent, String> qbEvent = dao.queryBuilder();

			qbEvent.where().eq("appEventId", event.id);
			
			qbAttendee.leftJoin(qbEvent);
			qbTagAttendee.leftJoin(qbAttendee);
			qbTags.leftJoin(qbTagAttendee);

			qbTags.distinct().selectColumns("name", "_id", "appEventId").where().eq("appEventId", event.id);

			return qbTags.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

}
