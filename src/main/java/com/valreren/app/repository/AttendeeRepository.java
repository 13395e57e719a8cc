package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import java.util.HashMap;
import java.util.ArrayList;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.Attendee;

public class AttendeeRepository extends BaseRepository {

	public AttendeeRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Attendee.class);
	}

	@Override
	public Attendee findOneById(String id) {
		return (Attendee) super.findOneById(id);
	}

	/**
	 * Attendees belong to no single event (AttendeeEvent links them), so the event is not part of
	 * the condition.
	 */
	@Override
	public ArrayList<?> findByIds(String appEventId, ArrayList<String> ids, HashMap<String, Filter> filters) {
		return findByIds(ids, filters);
	}
}
